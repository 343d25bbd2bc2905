/*
 * Looks up the four text views of one comment row inside the given row view and assigns them to a
 * CommentListItem; unbind sets them back to null and may be called only once.
 */
package com.velririo.clickmoney.screen.forum.list.comment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumCommentListFragment$CommentListItem_ViewBinding implements Unbinder {
  private ForumCommentListFragment.CommentListItem target;

  /**
   * The source is the row's root view, not a window, so only views inside that row are found.
   */
  public ForumCommentListFragment$CommentListItem_ViewBinding(
      ForumCommentListFragment.CommentListItem target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvFloors = Utils.findRequiredViewAsType(source, R.id.tvFloors, "field 'tvFloors'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ForumCommentListFragment.CommentListItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.tvFloors = null;
    target.tvTime = null;
  }
}
