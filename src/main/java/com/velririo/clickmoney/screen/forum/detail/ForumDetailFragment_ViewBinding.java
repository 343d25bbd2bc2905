/*
 * Binds the fragment's own views and click handlers. The constructor assigns each required view to
 * a fragment field and attaches a debouncing listener to six clickable views, each of which calls
 * one fragment method. It keeps those six views in private fields so unbind can detach the
 * listeners after nulling the fragment fields. unbind may run once only.
 */
package com.velririo.clickmoney.screen.forum.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.editor.RichTextEditor;
import com.velririo.common.widget.heart.HeartLayout;

public class ForumDetailFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the already-unbound flag, because unbind nulls it on its first run.
   */
  private ForumDetailFragment target;

  /**
   * Holds views with click listeners so unbind can remove those listeners later.
   */
  private View btnActionView;

  private View bottomBtnHeartView;

  private View bottomBtnFlagView;

  private View btnAuthorReplyView;

  /**
   * This view and the attach-image view below get a listener but no fragment field, so these
   * private fields are the only place that keeps them for unbind.
   */
  private View btnCloseAuthorReplyView;

  private View btnAttachImageView;

  /**
   * target is final because each anonymous click listener below captures it.
   */
  public ForumDetailFragment_ViewBinding(final ForumDetailFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.ivGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'ivGender'", ImageView.class);
    target.inputContainer = Utils.findRequiredView(source, R.id.input_container, "field 'inputContainer'");
    target.msgInput = Utils.findRequiredViewAsType(source, R.id.msgInput, "field 'msgInput'", RichTextEditor.class);
    // One local is reused for every clickable view, both to cast it into a field and to attach its
    // listener.
    View view;
    // The description mentions both the field and the handler method, so a missing id names both
    // in the thrown IllegalStateException.
    view = Utils.findRequiredView(source, R.id.btnAction, "field 'btnAction' and method 'onBtnActionClicked'");
    target.btnAction = Utils.castView(view, R.id.btnAction, "field 'btnAction'", TextView.class);
    btnActionView = view;
    // Butter Knife's debouncing listener ignores further clicks, on this or any other debounced
    // view, until a re-enable it has posted runs, so a fast double tap calls onBtnActionClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnActionClicked();
      }
    });
    target.tvFloor = Utils.findRequiredViewAsType(source, R.id.floor, "field 'tvFloor'", TextView.class);
    target.tvReplyName = Utils.findRequiredViewAsType(source, R.id.reply_name, "field 'tvReplyName'", TextView.class);
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
    target.vNameContainer = Utils.findRequiredView(source, R.id.nameContainer, "field 'vNameContainer'");
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'tvEmpty'", TextView.class);
    target.controls = Utils.findRequiredView(source, R.id.controls, "field 'controls'");
    target.realInputContent = Utils.findRequiredView(source, R.id.realInputContent, "field 'realInputContent'");
    target.inputLabel = Utils.findRequiredViewAsType(source, R.id.inputLabel, "field 'inputLabel'", TextView.class);
    target.labelLayout = Utils.findRequiredView(source, R.id.labelLayout, "field 'labelLayout'");
    target.msgScroller = Utils.findRequiredViewAsType(source, R.id.msgScroller, "field 'msgScroller'", ScrollView.class);
    // Same pattern for the heart button: the view is cast to ImageView for the field and kept raw
    // for unbind.
    view = Utils.findRequiredView(source, R.id.bottomBtnHeart, "field 'bottomBtnHeart' and method 'onBottomBtnHeartClicked'");
    target.bottomBtnHeart = Utils.castView(view, R.id.bottomBtnHeart, "field 'bottomBtnHeart'", ImageView.class);
    bottomBtnHeartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomBtnHeartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottomBtnFlag, "field 'bottomBtnFlag' and method 'onBottomBtnFlagClicked'");
    target.bottomBtnFlag = Utils.castView(view, R.id.bottomBtnFlag, "field 'bottomBtnFlag'", ImageView.class);
    bottomBtnFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBottomBtnFlagClicked();
      }
    });
    target.inputLayout = Utils.findRequiredView(source, R.id.inputLayout, "field 'inputLayout'");
    target.authorReplyContainer = Utils.findRequiredView(source, R.id.authorReplyContainer, "field 'authorReplyContainer'");
    target.tvLabelAuthorReply = Utils.findRequiredViewAsType(source, R.id.tvLabelAuthorReply, "field 'tvLabelAuthorReply'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAuthorReply, "field 'btnAuthorReply' and method 'onAuthorReplyButtonClicked'");
    target.btnAuthorReply = Utils.castView(view, R.id.btnAuthorReply, "field 'btnAuthorReply'", TextView.class);
    btnAuthorReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAuthorReplyButtonClicked();
      }
    });
    target.authorReplyScroller = Utils.findRequiredViewAsType(source, R.id.authorReplyScroller, "field 'authorReplyScroller'", ScrollView.class);
    target.authorReplyInput = Utils.findRequiredViewAsType(source, R.id.authorReplyInput, "field 'authorReplyInput'", RichTextEditor.class);
    // The heart animation layout must be a HeartLayout; any other class makes the cast throw.
    target.mHeartLayout = Utils.findRequiredViewAsType(source, R.id.heartLayout, "field 'mHeartLayout'", HeartLayout.class);
    // Only a method is bound here: the fragment has no field for the close button, so the listener
    // is the view's sole link to the fragment.
    view = Utils.findRequiredView(source, R.id.authorReplyCrossBtn, "method 'onAuthorReplyCloseBtnClicked'");
    btnCloseAuthorReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAuthorReplyCloseBtnClicked();
      }
    });
    // The attach-image button is bound the same way, with a handler and no field.
    view = Utils.findRequiredView(source, R.id.btnAttachImage, "method 'onAttachImageClicked'");
    btnAttachImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // On a second call the check below throws before anything is cleared, so the listener fields,
    // already null by then, are never dereferenced.
    ForumDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared first; the listeners removed below are a separate step, since each one
    // still holds the fragment through its captured target.
    target.rootView = null;
    target.ivGender = null;
    target.inputContainer = null;
    target.msgInput = null;
    target.btnAction = null;
    target.tvFloor = null;
    target.tvReplyName = null;
    target.vCrown = null;
    target.vNameContainer = null;
    target.tvEmpty = null;
    target.controls = null;
    target.realInputContent = null;
    target.inputLabel = null;
    target.labelLayout = null;
    target.msgScroller = null;
    target.bottomBtnHeart = null;
    target.bottomBtnFlag = null;
    target.inputLayout = null;
    target.authorReplyContainer = null;
    target.tvLabelAuthorReply = null;
    target.btnAuthorReply = null;
    target.authorReplyScroller = null;
    target.authorReplyInput = null;
    target.mHeartLayout = null;

    // Removing each listener drops the reference from that view to the fragment, and nulling the
    // field lets this binding release the view.
    btnActionView.setOnClickListener(null);
    btnActionView = null;
    bottomBtnHeartView.setOnClickListener(null);
    bottomBtnHeartView = null;
    bottomBtnFlagView.setOnClickListener(null);
    bottomBtnFlagView = null;
    btnAuthorReplyView.setOnClickListener(null);
    btnAuthorReplyView = null;
    btnCloseAuthorReplyView.setOnClickListener(null);
    btnCloseAuthorReplyView = null;
    btnAttachImageView.setOnClickListener(null);
    btnAttachImageView = null;
  }
}
