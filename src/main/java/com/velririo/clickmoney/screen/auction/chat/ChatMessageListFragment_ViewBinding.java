/*
 * The constructor assigns each of the fragment's view fields from the source view and attaches
 * debounced click listeners to the send and attach buttons. Both button views are also kept in
 * this object so unbind can detach their listeners later. unbind nulls every field it set and
 * releases the target, and it may run only once.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

/**
 * Every field is required, so base_list_chat_input_text must hold all seven views. attach_button
 * is both a required field and the optional onAttachBtnClicked target.
 */
public class ChatMessageListFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the bindings as already cleared.
   */
  private ChatMessageListFragment target;

  /**
   * Holds the send button so unbind can remove its click listener.
   */
  private View view2131362503;

  /**
   * Holds the attach button so unbind can remove its click listener.
   */
  private View view2131361914;

  public ChatMessageListFragment_ViewBinding(final ChatMessageListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with this description in the message, if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'btnSend' and method 'onSendBtnClicked'");
    target.btnSend = view;
    view2131362503 = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps calls onSendBtnClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendBtnClicked();
      }
    });
    target.mMsgInput = Utils.findRequiredViewAsType(source, R.id.msgInput, "field 'mMsgInput'", EditText.class);
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.privateMsgView = Utils.findRequiredView(source, R.id.privateMsg, "field 'privateMsgView'");
    target.inputContainer = Utils.findRequiredView(source, R.id.input_container, "field 'inputContainer'");
    target.attachDivider = Utils.findRequiredView(source, R.id.attach_divider, "field 'attachDivider'");
    view = Utils.findRequiredView(source, R.id.attach_button, "field 'attachButton' and method 'onAttachBtnClicked'");
    target.attachButton = view;
    view2131361914 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChatMessageListFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSend = null;
    target.mMsgInput = null;
    target.rootView = null;
    target.privateMsgView = null;
    target.inputContainer = null;
    target.attachDivider = null;
    target.attachButton = null;

    // Removing the listeners means the views no longer hold callbacks that reach the fragment.
    view2131362503.setOnClickListener(null);
    view2131362503 = null;
    view2131361914.setOnClickListener(null);
    view2131361914 = null;
  }
}
