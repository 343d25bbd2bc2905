/*
 * Binds the incoming photo-message holder's avatar, timestamp and image fields from a row view,
 * and releases them on unbind.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatMessageListFragment$MsgPhotoInItemHolder_ViewBinding implements Unbinder {
  private ChatMessageListFragment.MsgPhotoInItemHolder target;

  public ChatMessageListFragment$MsgPhotoInItemHolder_ViewBinding(ChatMessageListFragment.MsgPhotoInItemHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'avatar'", CircleImageView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.timestamp, "field 'timestamp'", TextView.class);
    // The outgoing photo binding looks up the same image id, so both photo layouts must put an
    // ImageView at it or binding fails.
    target.attachImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'attachImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatMessageListFragment.MsgPhotoInItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored reference first makes any later unbind throw; the nulling below then
    // drops the views the holder kept.
    this.target = null;

    target.avatar = null;
    target.timestamp = null;
    target.attachImage = null;
  }
}
