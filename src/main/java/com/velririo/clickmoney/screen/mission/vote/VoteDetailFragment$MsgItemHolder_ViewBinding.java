/*
 * Connects a message row's holder fields to the views in its layout and later clears them. The
 * constructor looks up each view by id under the given root and assigns it to the matching holder
 * field. The lookup fails with an exception naming the field if a view is absent or has another
 * type. unbind nulls every field and the stored target, so the holder no longer keeps those views.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoteDetailFragment$MsgItemHolder_ViewBinding implements Unbinder {
  private VoteDetailFragment.MsgItemHolder target;

  public VoteDetailFragment$MsgItemHolder_ViewBinding(VoteDetailFragment.MsgItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.attach_image, "field 'attachImage'", ImageView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'likeView'", TextView.class);
  }

  @Override
  public void unbind() {
    VoteDetailFragment.MsgItemHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nickname = null;
    target.msg = null;
    target.timestamp = null;
    target.attachImage = null;
    target.likeView = null;
  }
}
