/*
 * Binds the floating search view of a ForumSearchActivity into its searchView field, using the
 * window's decor view as lookup root when no source is given; unbind clears the field and throws
 * if called a second time.
 */
package com.velririo.clickmoney.screen.forum;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.velririo.clickmoney.R;

public class ForumSearchActivity_ViewBinding implements Unbinder {
  private ForumSearchActivity target;

  public ForumSearchActivity_ViewBinding(ForumSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForumSearchActivity_ViewBinding(ForumSearchActivity target, View source) {
    this.target = target;

    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", FloatingSearchView.class);
  }

  @Override
  public void unbind() {
    ForumSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
  }
}
