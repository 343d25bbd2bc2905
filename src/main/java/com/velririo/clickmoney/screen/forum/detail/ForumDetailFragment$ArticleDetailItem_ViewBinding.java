/*
 * Wires the article header row's views into the fields of a ForumDetailFragment.ArticleDetailItem.
 * The constructor looks up each view by id under source and assigns it. unbind clears the same
 * fields, and calling it a second time throws IllegalStateException.
 */
package com.velririo.clickmoney.screen.forum.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.editor.RichViewer;

public class ForumDetailFragment$ArticleDetailItem_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here means the bindings are already
   * cleared.
   */
  private ForumDetailFragment.ArticleDetailItem target;

  public ForumDetailFragment$ArticleDetailItem_ViewBinding(ForumDetailFragment.ArticleDetailItem target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or, for the AsType calls, if
    // the view has another class; the quoted text names the field in that error.
    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", TextView.class);
    target.articleTitle = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'articleTitle'", TextView.class);
    target.articleBody = Utils.findRequiredViewAsType(source, R.id.article_body, "field 'articleBody'", RichViewer.class);
    target.countRead = Utils.findRequiredViewAsType(source, R.id.count_read, "field 'countRead'", TextView.class);
    target.countHeart = Utils.findRequiredViewAsType(source, R.id.count_heart, "field 'countHeart'", TextView.class);
    target.countReply = Utils.findRequiredViewAsType(source, R.id.count_reply, "field 'countReply'", TextView.class);
    target.replySeparator = Utils.findRequiredView(source, R.id.replySeparator, "field 'replySeparator'");
    target.tvEmptyComment = Utils.findRequiredView(source, R.id.tvEmptyComment, "field 'tvEmptyComment'");
    // The view under btn_follow must be a ToggleButton, otherwise the cast fails while the row is
    // being bound.
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", ToggleButton.class);
    // The field name differs from the id (tvName from name), and likewise relatedContainer from
    // containerRelatedArticles below.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
    target.viewRePostArticle = Utils.findRequiredView(source, R.id.view_repost_article, "field 'viewRePostArticle'");
    target.tvSorter = Utils.findRequiredViewAsType(source, R.id.tvSorter, "field 'tvSorter'", TextView.class);
    target.sectionRelatedArticles = Utils.findRequiredView(source, R.id.sectionRelatedArticles, "field 'sectionRelatedArticles'");
    // The LinearLayout type lets callers use that class's own methods on this field without
    // casting.
    target.relatedContainer = Utils.findRequiredViewAsType(source, R.id.containerRelatedArticles, "field 'relatedContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local first, so the fields can still be cleared after the binding
    // drops its own reference.
    ForumDetailFragment.ArticleDetailItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor field for field; keep both lists in step when the layout changes.
    target.icGender = null;
    target.date = null;
    target.tag = null;
    target.articleTitle = null;
    target.articleBody = null;
    target.countRead = null;
    target.countHeart = null;
    target.countReply = null;
    target.replySeparator = null;
    target.tvEmptyComment = null;
    target.btnFollow = null;
    target.tvName = null;
    target.vCrown = null;
    target.viewRePostArticle = null;
    target.tvSorter = null;
    target.sectionRelatedArticles = null;
    target.relatedContainer = null;
  }
}
