/*
 * Connects each @BindView field of the edit-comment fragment to its view in the inflated layout,
 * and routes clicks on the attach button to onAttachImageClicked. unbind reverses this work. Every
 * lookup is required, so a missing id or a view of the wrong type throws, and the message names
 * the field or method involved.
 */
package com.velririo.clickmoney.screen.forum.editcomment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.editor.RichTextEditor;

public class ForumEditCommentFragment_ViewBinding implements Unbinder {
  private ForumEditCommentFragment target;

  /**
   * The button is kept so that unbind can detach its click listener.
   */
  private View btnAttachImage;

  public ForumEditCommentFragment_ViewBinding(final ForumEditCommentFragment target,
      View source) {
    this.target = target;

    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.mRichEditor = Utils.findRequiredViewAsType(source, R.id.edit_comment_content, "field 'mRichEditor'", RichTextEditor.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.vInfoContainer = Utils.findRequiredView(source, R.id.infoContainer, "field 'vInfoContainer'");
    target.vNameContainer = Utils.findRequiredView(source, R.id.nameContainer, "field 'vNameContainer'");
    target.tvFloor = Utils.findRequiredViewAsType(source, R.id.floor, "field 'tvFloor'", TextView.class);
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
    View view;
    view = Utils.findRequiredView(source, R.id.btnAttachImage, "method 'onAttachImageClicked'");
    btnAttachImage = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the image
    // picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ForumEditCommentFragment target = this.target;
    // Clearing target first makes a second unbind call fail with this exception instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icGender = null;
    target.tvName = null;
    target.mRichEditor = null;
    target.mScrollView = null;
    target.vInfoContainer = null;
    target.vNameContainer = null;
    target.tvFloor = null;
    target.vCrown = null;

    btnAttachImage.setOnClickListener(null);
    btnAttachImage = null;
  }
}
