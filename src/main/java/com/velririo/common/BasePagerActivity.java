/*
 * Base activity for tabbed screens. Subclasses supply a layout and a list of FragmentItemInfo
 * entries, and onCreate turns these into pages of a ViewPager with a SmartTabLayout strip. The
 * layout must contain views with the pager and tabs ids; a toolbar is optional and, when present,
 * becomes the action bar with an up button. Each page fragment is instantiated by class name, with
 * the entry's Bundle as its arguments.
 */
package com.velririo.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velririo.clickmoney.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerActivity extends AppCompatActivity {

    protected ViewPager mPager;
    protected SmartTabLayout mTabLayout;

    private BasePagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById. The toolbar must also be installed as
        // the action bar before setupHomeButton asks for it.
        setupContentViews();
        setupHomeButton();

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new BasePagerAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        // Pages are added after the adapter is attached and before the tab strip is bound, so the
        // tabs are built from the full list of titles.
        setupFragments();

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
        setContentView(getLayoutResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_dark_05));
        }
    }

    private void setupFragments() {
        mAdapter.addItems(getFragmentItemInfoList());
        mAdapter.notifyDataSetChanged();
    }

    protected abstract int getLayoutResId();

    protected abstract List<FragmentItemInfo> getFragmentItemInfoList();

    /**
     * Copies all intent extras into a new Bundle for use as fragment arguments. A null intent, or
     * one without extras, yields an empty Bundle, never null.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    private class BasePagerAdapter extends FragmentPagerAdapter {
        /**
         * Items are only ever appended, and positions in this list are the page positions.
         */
        private ArrayList<FragmentItemInfo> mItems;
        private Context mContext;

        public BasePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mItems = new ArrayList<>();
            mContext = context;
        }

        public void addItems(List<FragmentItemInfo> items) {
            mItems.addAll(items);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mItems.get(position).titleResId);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Creates a fresh fragment from the stored class name. FragmentPagerAdapter asks for
            // this only for positions whose fragment it has not already added to the manager.
            Fragment f = Fragment.instantiate(mContext, mItems.get(i).fragmentName);
            f.setArguments(mItems.get(i).bundle);
            return f;
        }
    }
}
