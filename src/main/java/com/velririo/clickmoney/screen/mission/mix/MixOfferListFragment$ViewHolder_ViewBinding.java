/*
 * Fills a list row holder's four views by id, using the platform ids icon, text1 and text2 plus
 * the app's right_text. unbind clears them again and throws if called twice.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MixOfferListFragment$ViewHolder_ViewBinding implements Unbinder {
  private MixOfferListFragment.ViewHolder target;

  public MixOfferListFragment$ViewHolder_ViewBinding(MixOfferListFragment.ViewHolder target,
      View source) {
    this.target = target;

    // A row layout that lacks any of these ids makes the holder constructor throw.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.takenCount = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'takenCount'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'points'", TextView.class);
  }

  @Override
  public void unbind() {
    MixOfferListFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.takenCount = null;
    target.points = null;
  }
}
