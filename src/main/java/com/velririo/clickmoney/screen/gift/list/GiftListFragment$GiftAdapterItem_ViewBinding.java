/*
 * Connects a gift list row holder to its views. The constructor looks up the icon, the two text
 * lines and the cost view in the row and stores them in the holder's fields, and unbind clears
 * those fields again.
 */
package com.velririo.clickmoney.screen.gift.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class GiftListFragment$GiftAdapterItem_ViewBinding implements Unbinder {
  private GiftListFragment.GiftAdapterItem target;

  public GiftListFragment$GiftAdapterItem_ViewBinding(GiftListFragment.GiftAdapterItem target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitle'", TextView.class);
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
  }

  @Override
  public void unbind() {
    GiftListFragment.GiftAdapterItem target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.subtitle = null;
    target.cost = null;
  }
}
