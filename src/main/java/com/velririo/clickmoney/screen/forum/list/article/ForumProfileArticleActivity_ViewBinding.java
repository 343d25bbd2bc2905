/*
 * Finds each view named by the activity's @BindView fields in a root view and assigns it to that
 * field; unbind sets the fields back to null. findRequiredViewAsType fails when a view is missing
 * or has the wrong type, and the quoted field name appears in that error.
 */
package com.velririo.clickmoney.screen.forum.list.article;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ForumProfileArticleActivity_ViewBinding implements Unbinder {
  private ForumProfileArticleActivity target;

  public ForumProfileArticleActivity_ViewBinding(ForumProfileArticleActivity target) {
    // With no root given, the window's decor view is searched, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ForumProfileArticleActivity_ViewBinding(ForumProfileArticleActivity target, View source) {
    this.target = target;

    target.headerGender = Utils.findRequiredViewAsType(source, R.id.headerGender, "field 'headerGender'", CircleImageView.class);
    target.headerName = Utils.findRequiredViewAsType(source, R.id.headerName, "field 'headerName'", TextView.class);
    target.headerDescription = Utils.findRequiredViewAsType(source, R.id.headerDescription, "field 'headerDescription'", TextView.class);
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btnFollow, "field 'btnFollow'", ToggleButton.class);
    target.collapsingLayout = Utils.findRequiredViewAsType(source, R.id.collapsingLayout, "field 'collapsingLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    ForumProfileArticleActivity target = this.target;
    // Unbinding works only once; the target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerGender = null;
    target.headerName = null;
    target.headerDescription = null;
    target.btnFollow = null;
    target.collapsingLayout = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;
  }
}
