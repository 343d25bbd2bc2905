/*
 * Connects the board pager fragment to its two views. The constructor looks up the pager and the
 * tab strip by id in the inflated view, and fails if either is absent or of the wrong type; unbind
 * clears both fields.
 */
package com.velririo.clickmoney.screen.forum.pager.board;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ForumListPagerFragment_ViewBinding implements Unbinder {
  private ForumListPagerFragment target;

  public ForumListPagerFragment_ViewBinding(ForumListPagerFragment target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SmartTabLayout.class);
  }

  @Override
  public void unbind() {
    ForumListPagerFragment target = this.target;
    // After the first unbind the target is null, so a second call throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTabLayout = null;
  }
}
