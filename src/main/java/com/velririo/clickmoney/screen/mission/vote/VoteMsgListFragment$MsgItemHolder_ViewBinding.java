/*
 * Binds the views of one message row into a MsgItemHolder. The constructor looks up each view by
 * id in the given root and assigns it to the matching holder field. unbind clears those fields
 * again and must be called once after construction; a second call throws, because the stored
 * target has already been set to null.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoteMsgListFragment$MsgItemHolder_ViewBinding implements Unbinder {
  private VoteMsgListFragment.MsgItemHolder target;

  public VoteMsgListFragment$MsgItemHolder_ViewBinding(VoteMsgListFragment.MsgItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and its
    // message names the field, so the row layout must contain all six ids.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.attach_image, "field 'attachImage'", ImageView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'likeView'", TextView.class);
  }

  @Override
  public void unbind() {
    VoteMsgListFragment.MsgItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind hits the check above instead of touching the
    // holder again.
    this.target = null;

    target.avatar = null;
    target.nickname = null;
    target.msg = null;
    target.timestamp = null;
    target.attachImage = null;
    target.likeView = null;
  }
}
