/*
 * Connects a MessageListFragment to its inflated layout. The input field and send button are
 * required, while the private-message indicator and attach button are looked up optionally and get
 * click listeners only when present. Each click reaches the matching fragment handler through a
 * debouncing listener. unbind reverses this by clearing the fragment's fields and detaching each
 * listener it set, so it can run only once.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  /**
   * Views kept only so unbind can remove their click listeners. The two optional ones stay null
   * when the layout lacks them.
   */
  private View view2131362503;

  private View view2131362414;

  private View view2131361914;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    target.mMsgInput = Utils.findRequiredViewAsType(source, R.id.msgInput, "field 'mMsgInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_button, "field 'btnSend' and method 'onSendBtnClicked'");
    target.btnSend = view;
    view2131362503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendBtnClicked();
      }
    });
    view = source.findViewById(R.id.privateMsg);
    // A missing indicator is not an error here: the field is set to null and no listener is
    // attached.
    target.indicatorPrivate = Utils.castView(view, R.id.privateMsg, "field 'indicatorPrivate'", ImageView.class);
    if (view != null) {
      view2131362414 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPrivateIndicatorClicked();
        }
      });
    }
    view = source.findViewById(R.id.attach_button);
    if (view != null) {
      view2131361914 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAttachBtnClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMsgInput = null;
    target.btnSend = null;
    target.indicatorPrivate = null;

    view2131362503.setOnClickListener(null);
    view2131362503 = null;
    if (view2131362414 != null) {
      view2131362414.setOnClickListener(null);
      view2131362414 = null;
    }
    if (view2131361914 != null) {
      view2131361914.setOnClickListener(null);
      view2131361914 = null;
    }
  }
}
