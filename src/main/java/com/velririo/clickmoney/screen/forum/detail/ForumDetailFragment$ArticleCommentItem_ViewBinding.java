/*
 * Wires one comment row's views into the fields of a ForumDetailFragment.ArticleCommentItem. The
 * constructor looks up each view by id under the given source view and assigns it to a field, and
 * unbind later nulls the same fields. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.velririo.clickmoney.screen.forum.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.editor.RichViewer;

public class ForumDetailFragment$ArticleCommentItem_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs, and its null value is how unbind detects that it has already been
   * called.
   */
  private ForumDetailFragment.ArticleCommentItem target;

  public ForumDetailFragment$ArticleCommentItem_ViewBinding(ForumDetailFragment.ArticleCommentItem target,
      View source) {
    this.target = target;

    // Butter Knife's findRequiredView throws IllegalStateException when the id is missing under
    // source, and the AsType variant also throws when the view is of another class; the quoted
    // string names the field in that message.
    target.icGender = Utils.findRequiredViewAsType(source, R.id.ic_gender, "field 'icGender'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The field name and the id differ here (tvFloor from floor), as with vHot from tvHot below,
    // so search by id when editing the layout.
    target.tvFloor = Utils.findRequiredViewAsType(source, R.id.floor, "field 'tvFloor'", TextView.class);
    target.vArrow = Utils.findRequiredView(source, R.id.arrow, "field 'vArrow'");
    target.vCrown = Utils.findRequiredView(source, R.id.crown, "field 'vCrown'");
    target.vInfoContainer = Utils.findRequiredView(source, R.id.infoContainer, "field 'vInfoContainer'");
    target.vNameContainer = Utils.findRequiredView(source, R.id.nameContainer, "field 'vNameContainer'");
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Uses the platform id android.R.id.text1 rather than an app id, so the row layout must give
    // its RichViewer that id.
    target.content = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'content'", RichViewer.class);
    target.countHeart = Utils.findRequiredViewAsType(source, R.id.count_heart, "field 'countHeart'", TextView.class);
    target.btnMenu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'btnMenu'", ImageView.class);
    target.btnHeart = Utils.findRequiredView(source, R.id.btn_heart, "field 'btnHeart'");
    target.btnReply = Utils.findRequiredViewAsType(source, R.id.btn_reply, "field 'btnReply'", TextView.class);
    target.icHeart = Utils.findRequiredViewAsType(source, R.id.ic_heart, "field 'icHeart'", ImageView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.tvReplies = Utils.findRequiredViewAsType(source, R.id.tvReplies, "field 'tvReplies'", TextView.class);
    target.vHeartCount = Utils.findRequiredView(source, R.id.vHeartCount, "field 'vHeartCount'");
    target.vHot = Utils.findRequiredView(source, R.id.tvHot, "field 'vHot'");
    target.vControls = Utils.findRequiredView(source, R.id.controls, "field 'vControls'");
    target.vContainerAuthorReply = Utils.findRequiredView(source, R.id.containerAuthorReply, "field 'vContainerAuthorReply'");
    target.vAuthorReply = Utils.findRequiredViewAsType(source, R.id.tvAuthorReply, "field 'vAuthorReply'", RichViewer.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the views can still be nulled
    // on it after this binding has forgotten it.
    ForumDetailFragment.ArticleCommentItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so any field added there must be added here too, or
    // the item keeps a stale view reference.
    target.icGender = null;
    target.name = null;
    target.tvFloor = null;
    target.vArrow = null;
    target.vCrown = null;
    target.vInfoContainer = null;
    target.vNameContainer = null;
    target.date = null;
    target.content = null;
    target.countHeart = null;
    target.btnMenu = null;
    target.btnHeart = null;
    target.btnReply = null;
    target.icHeart = null;
    target.root = null;
    target.tvReplies = null;
    target.vHeartCount = null;
    target.vHot = null;
    target.vControls = null;
    target.vContainerAuthorReply = null;
    target.vAuthorReply = null;
  }
}
