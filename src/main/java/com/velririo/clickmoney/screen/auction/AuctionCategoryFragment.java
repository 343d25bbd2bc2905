/*
 * The category screen is built from one background call that returns both the banners and the
 * categories. onCreateView binds the slider and the row container and keeps the content hidden.
 * onActivityCreated then triggers the first onRefresh, and pulling to refresh calls it again. Each
 * successful answer clears both views and rebuilds them from the lists, so repeated refreshes
 * never stack rows. Failures only stop the spinner and show a toast, which leaves whatever was
 * shown before.
 */
package com.velririo.clickmoney.screen.auction;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.common.BasePullRefreshFragment;

import java.util.List;

/**
 * The market tab: the banners, then one row per category with its item count. A row opens the
 * category's pager; the menu searches the market or opens the chat list.
 */
public class AuctionCategoryFragment extends BasePullRefreshFragment {

  /**
   * Rebuilt on each successful refresh by setupBanners.
   */
  private SliderLayout mBannerSlider;
  /**
   * Holds one inflated row per category; setupCategories clears it first.
   */
  private ViewGroup mCategoryList;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_auction_category, container, false);
    // The base class's content references are set up before hideContent uses them.
    setupContentReference(view);
    mBannerSlider = (SliderLayout) view.findViewById(R.id.banner_slider);
    mCategoryList = (ViewGroup) view.findViewById(R.id.category_list);
    // The content stays hidden until the first successful load reaches displayContent.
    hideContent(false);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load waits until the activity exists, because the task and the row inflater both
    // use getActivity().
    onRefresh();
  }

  @Override public void onRefresh() {
    // The token is read here, on the calling thread, and captured as final so the background work
    // can use it.
    final String token = getAccessToken();
    Tasks.executeInBackground(getActivity(), new BackgroundWork<Auction.AuctionCategoryMainOperation>() {
      @Override public Auction.AuctionCategoryMainOperation doInBackground() throws Exception {
        return Auction.AuctionCategoryMainOperation.getCategoryMain(token);
      }
    }, new Completion<Auction.AuctionCategoryMainOperation>() {
      @Override public void onSuccess(Context context, Auction.AuctionCategoryMainOperation result) {
        // The answer may come after the tab has left its activity.
        if (getActivity() == null) return;
        // The spinner is stopped on every path: a null result, a refusal, a success, or an
        // exception.
        setRefreshing(false);
        // A null result gives a generic toast, and a refusal shows the server's reason. In both
        // cases the lists are left untouched.
        if (result == null) {
          showUnknownErrorToast();
        } else if (!result.success()) {
          showToast(result.getReason());
        } else {
          setupBanners(result.bannerList);
          setupCategories(result.categoryList);
          displayContent();
        }
      }

      @Override public void onError(Context context, Exception e) {
        if (getActivity() == null) return;
        setRefreshing(false);
        showToast(e.getMessage());
      }
    });
  }

  /**
   * A banner with a url opens it in the browser. With no banner the slider is hidden.
   */
  private void setupBanners(List<Auction.AuctionBanner> banners) {
    // Clearing first keeps refreshes from piling up slides; three banners loaded twice still give
    // three slides, not six.
    mBannerSlider.removeAllSliders();
    // Both a null and an empty list hide the slider. A null list returns at once, and an empty
    // list simply loops zero times.
    mBannerSlider.setVisibility(banners == null || banners.isEmpty() ? View.GONE : View.VISIBLE);
    if (banners == null) return;
    for (final Auction.AuctionBanner banner : banners) {
      DefaultSliderView sliderView = new DefaultSliderView(getActivity());
      sliderView.image(banner.imgUrl);
      sliderView.description(banner.title);
      sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
        @Override public void onSliderClick(BaseSliderView slider) {
          // A banner with a null or empty url ignores the tap.
          if (!TextUtils.isEmpty(banner.url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
          }
        }
      });
      mBannerSlider.addSlider(sliderView);
    }
  }

  private void setupCategories(List<Auction.AuctionCategory> categories) {
    // Same clearing as the banners, so a refresh replaces the rows instead of adding to them.
    mCategoryList.removeAllViews();
    if (categories == null) return;
    for (final Auction.AuctionCategory category : categories) {
      // The row is inflated against the container for its layout params but not attached; addView
      // below attaches it.
      View row = getActivity().getLayoutInflater().inflate(R.layout.list_item_auction_category, mCategoryList, false);
      ((ImageView) row.findViewById(android.R.id.icon)).setImageResource(getIconResId(category.name));
      ((TextView) row.findViewById(android.R.id.text1)).setText(
          !TextUtils.isEmpty(category.chineseName) ? category.chineseName : category.name);
      ((TextView) row.findViewById(android.R.id.text2)).setText(
          String.format(getString(R.string.text_auction_category_count), category.count));
      row.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The pager gets the raw category name plus a title resource, which may be 0.
          startActivity(LaunchUtils.getLaunchAuctionCategoryPagerActivityIntent(
              getActivity(), category.name, getTitleResId(category.name)));
        }
      });
      mCategoryList.addView(row);
    }
  }

  /**
   * An unknown category gets the misc icon.
   */
  private int getIconResId(String category) {
    // Only "line", "game" and "store" have their own icons, so "other" falls through to the misc
    // icon even though it has a title.
    if ("line".equals(category)) return R.drawable.ic_auction_category_list_sticker;
    if ("game".equals(category)) return R.drawable.ic_auction_category_list_game;
    if ("store".equals(category)) return R.drawable.ic_auction_category_list_coupon;
    return R.drawable.ic_auction_category_list_misc;
  }

  /**
   * 0 (an unknown category) leaves the pager's default title.
   */
  private int getTitleResId(String category) {
    if ("line".equals(category)) return R.string.text_auction_category_line;
    if ("game".equals(category)) return R.string.text_auction_category_game;
    if ("store".equals(category)) return R.string.text_auction_category_store;
    if ("other".equals(category)) return R.string.text_auction_category_other;
    // Any name besides the four above, null included, gives 0.
    return 0;
  }

  /**
   * The search view hands its query to AuctionSearchActivity through its searchable
   * configuration, as AuctionListFragment's does.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_auction_category, menu);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    // The searchable info is looked up for AuctionSearchActivity's component, so a query submitted
    // here opens that activity.
    searchView.setSearchableInfo(
        searchManager.getSearchableInfo(new ComponentName(getActivity(), AuctionSearchActivity.class)));
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Only the chat action is handled here; every other item goes to the superclass.
    if (item.getItemId() == R.id.action_chat) {
      LaunchUtils.launchChatListActivity(getActivity());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
