/*
 * Connects a ForumMyCommentPagerFragment to its inflated view: the constructor finds the pager and
 * the tab layout by id and assigns them to the fragment's fields, and unbind clears them again.
 */
package com.velririo.clickmoney.screen.forum.pager.mine;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ForumMyCommentPagerFragment_ViewBinding implements Unbinder {
  private ForumMyCommentPagerFragment target;

  public ForumMyCommentPagerFragment_ViewBinding(ForumMyCommentPagerFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist under that id with the given type, and the quoted
    // field name identifies it if the lookup fails.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SmartTabLayout.class);
  }

  @Override
  public void unbind() {
    ForumMyCommentPagerFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTabLayout = null;
  }
}
