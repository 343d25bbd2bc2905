/*
 * Copies the three row views of a notification list item into a ViewHolder's fields, then clears
 * them on unbind. The constructor does the binding, and unbind reverses it once.
 */
package com.velririo.clickmoney.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NotificationListFragment$ViewHolder_ViewBinding implements Unbinder {
  private NotificationListFragment.ViewHolder target;

  /**
   * Each lookup fails with an exception if the view is absent or not of the requested class, so a
   * layout missing icon, text1 or text2 cannot produce a half-bound holder.
   */
  public NotificationListFragment$ViewHolder_ViewBinding(NotificationListFragment.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'timestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationListFragment.ViewHolder target = this.target;
    // A second unbind call throws here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.icon = null;
    target.title = null;
    target.timestamp = null;
  }
}
