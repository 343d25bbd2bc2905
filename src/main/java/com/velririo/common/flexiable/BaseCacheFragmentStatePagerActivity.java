package com.velririo.common.flexiable;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.velririo.clickmoney.R;
import com.velririo.common.FragmentItemInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * BasePagerActivity for pages under a flexible header. Its adapter keeps the created pages so the
 * activity can reach each one (getItemAt), and hands the last header scroll position to pages
 * created later.
 */
public abstract class BaseCacheFragmentStatePagerActivity extends AppCompatActivity {

    protected ViewPager mPager;
    protected SmartTabLayout mTabLayout;

    protected CachePagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same order as BasePagerActivity: content view, home button, pager with its pages, then
        // the tabs, so SmartTabLayout builds one tab per page.
        setupContentViews();
        setupHomeButton();

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new CachePagerAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();

        mTabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        mTabLayout.setViewPager(mPager);
    }

    protected void setupHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    protected void setupContentViews() {
        // The layout must contain R.id.pager and R.id.tabs. The toolbar is optional.
        setContentView(getLayoutResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_dark_05));
        }
    }

    protected abstract int getLayoutResId();

    protected abstract List<FragmentItemInfo> getFragmentItemInfoList();

    protected static class CachePagerAdapter extends CacheFragmentStatePagerAdapter {
        private final ArrayList<FragmentItemInfo> mItems = new ArrayList<>();
        private final Context mContext;
        /**
         * Header scroll position for pages created from now on; 0 leaves them at the top.
         */
        private int mScrollY;

        CachePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        /**
         * Only appends. The caller must notify the adapter.
         */
        void addItems(List<FragmentItemInfo> items) {
            mItems.addAll(items);
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            // Built by class name, so each page class needs a public no-argument constructor.
            Fragment f = Fragment.instantiate(mContext, mItems.get(position).fragmentName);
            f.setArguments(mItems.get(position).bundle);
            if (0 < mScrollY && f instanceof SpaceFlexible) {
                ((SpaceFlexible) f).setScrollYArguments(mScrollY);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mItems.get(position).titleResId);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }
}
