/*
 * Connects the comment pager fragment to its two views. The constructor looks up the pager and the
 * tab strip by id, and fails if either view is absent or of the wrong type.
 */
package com.velririo.clickmoney.screen.forum.pager.comment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ForumCommentPagerFragment_ViewBinding implements Unbinder {
  private ForumCommentPagerFragment target;

  public ForumCommentPagerFragment_ViewBinding(ForumCommentPagerFragment target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SmartTabLayout.class);
  }

  @Override
  public void unbind() {
    ForumCommentPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a repeated unbind hits the null check and throws, instead of
    // nulling the fields a second time.
    this.target = null;

    target.mPager = null;
    target.mTabLayout = null;
  }
}
