/*
 * ButterKnife-style binder for one notification row: the constructor looks up the row's icon, two
 * text views and container inside the inflated row view and stores them in the item's fields.
 * unbind nulls those fields and allows a single call per binding.
 */
package com.velririo.clickmoney.screen.forum.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumNotificationListFragment$NotificationItem_ViewBinding implements Unbinder {
  private ForumNotificationListFragment.NotificationItem target;

  @UiThread
  public ForumNotificationListFragment$NotificationItem_ViewBinding(ForumNotificationListFragment.NotificationItem target,
      View source) {
    this.target = target;

    // The required-view lookups fail at once with an error naming the field if the row layout
    // lacks one of these ids, instead of leaving a null for handleData to trip over later.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'timestamp'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    ForumNotificationListFragment.NotificationItem target = this.target;
    // The target is cleared first, so a second unbind on the same binding throws instead of
    // running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.timestamp = null;
    target.container = null;
  }
}
