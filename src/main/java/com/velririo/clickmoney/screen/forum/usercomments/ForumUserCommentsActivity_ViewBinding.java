/*
 * Looks up the four header views of the user comments activity and stores them in its fields, then
 * clears those fields again on unbind.
 */
package com.velririo.clickmoney.screen.forum.usercomments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumUserCommentsActivity_ViewBinding implements Unbinder {
  private ForumUserCommentsActivity target;

  public ForumUserCommentsActivity_ViewBinding(ForumUserCommentsActivity target) {
    // The window's decor view is the root, so the lookups search the whole activity layout, and a
    // missing required view makes binding fail.
    this(target, target.getWindow().getDecorView());
  }

  public ForumUserCommentsActivity_ViewBinding(ForumUserCommentsActivity target, View source) {
    this.target = target;

    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.tvReplies = Utils.findRequiredViewAsType(source, R.id.tvReplies, "field 'tvReplies'", TextView.class);
    target.tvFloors = Utils.findRequiredViewAsType(source, R.id.tvFloors, "field 'tvFloors'", TextView.class);
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
  }

  @Override
  public void unbind() {
    ForumUserCommentsActivity target = this.target;
    // A second unbind finds the target already null and throws, so the bindings can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icGender = null;
    target.tvReplies = null;
    target.tvFloors = null;
    target.vCrown = null;
  }
}
