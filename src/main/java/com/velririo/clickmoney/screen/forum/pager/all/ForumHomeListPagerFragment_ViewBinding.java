/*
 * ButterKnife-style binder that looks up the pager and tab views by id in the fragment's inflated
 * layout and stores them in its fields. unbind nulls both fields and throws if the binding was
 * already cleared.
 */
package com.velririo.clickmoney.screen.forum.pager.all;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ForumHomeListPagerFragment_ViewBinding implements Unbinder {
  private ForumHomeListPagerFragment target;

  @UiThread
  public ForumHomeListPagerFragment_ViewBinding(ForumHomeListPagerFragment target, View source) {
    this.target = target;

    // A missing or wrongly typed view fails here with an error naming the field, before
    // onActivityCreated can use it.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", SmartTabLayout.class);
  }

  @Override
  public void unbind() {
    ForumHomeListPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTabLayout = null;
  }
}
