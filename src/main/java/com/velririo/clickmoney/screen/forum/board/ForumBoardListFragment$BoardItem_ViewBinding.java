/*
 * Looks up a board row's name and count text views in the inflated item view and stores them on
 * the BoardItem, then clears them on unbind. unbind works once: target is nulled first, so a
 * second call throws IllegalStateException.
 */
package com.velririo.clickmoney.screen.forum.board;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumBoardListFragment$BoardItem_ViewBinding implements Unbinder {
  private ForumBoardListFragment.BoardItem target;

  public ForumBoardListFragment$BoardItem_ViewBinding(ForumBoardListFragment.BoardItem target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and puts the
    // quoted field name in the message.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ForumBoardListFragment.BoardItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvCount = null;
  }
}
