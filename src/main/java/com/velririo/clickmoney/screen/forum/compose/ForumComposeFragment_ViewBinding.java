/*
 * Binds the compose fragment's views by id, routes its two button clicks to fragment methods, and
 * tears all of it down on unbind. The board button is both a field and a click target. The
 * attach-image button is only a click target, so its view is kept here just so unbind can clear
 * its listener. Clicks go through DebouncingOnClickListener, which drops rapid repeat taps.
 */
package com.velririo.clickmoney.screen.forum.compose;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.editor.RichTextEditor;

public class ForumComposeFragment_ViewBinding implements Unbinder {
  private ForumComposeFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View btnBoardClickView;

  private View btnAttachImageClickView;

  public ForumComposeFragment_ViewBinding(final ForumComposeFragment target, View source) {
    this.target = target;

    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'tvDate'", TextView.class);
    target.editArticleTitle = Utils.findRequiredViewAsType(source, R.id.edit_article_title, "field 'editArticleTitle'", EditText.class);
    View view;
    // One lookup serves both the field and the listener. The message names both, so a missing id
    // shows everything that depended on it.
    view = Utils.findRequiredView(source, R.id.btn_board, "field 'btnBoard' and method 'onBtnBoardClicked'");
    // castView checks that the found view is a Button before storing it.
    target.btnBoard = Utils.castView(view, R.id.btn_board, "field 'btnBoard'", Button.class);
    btnBoardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBoardClicked();
      }
    });
    target.mRichEditor = Utils.findRequiredViewAsType(source, R.id.richEditor, "field 'mRichEditor'", RichTextEditor.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.stubRePostArticle = Utils.findRequiredViewAsType(source, R.id.stub_repost_article, "field 'stubRePostArticle'", ViewStub.class);
    // This view has no field; only the click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_attach_image, "method 'onAttachImageClicked'");
    btnAttachImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachImageClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ForumComposeFragment target = this.target;
    // A second unbind throws, because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icGender = null;
    target.tvName = null;
    target.vCrown = null;
    target.tvDate = null;
    target.editArticleTitle = null;
    target.btnBoard = null;
    target.mRichEditor = null;
    target.scrollView = null;
    target.stubRePostArticle = null;

    // Detaching the listeners stops later taps from calling into a fragment whose fields are now
    // null.
    btnBoardClickView.setOnClickListener(null);
    btnBoardClickView = null;
    btnAttachImageClickView.setOnClickListener(null);
    btnAttachImageClickView = null;
  }
}
