/*
 * Builds the tabs of an auction pager for one category and, optionally, one user.
 * getFragmentItemInfoList reads the category and user number from the launching intent. It calls
 * shouldShowInDetail to decide whether the viewer is looking at their own items. If so, it builds
 * seven tabs: an "all" tab, five status filters (each a DetailAuctionListFragment), then the wish
 * list. Otherwise it builds three: serial, non-serial and the wish list. The same check picks the
 * analytics screen name in onCreate, and both back and toolbar-up leave with the swipe-back
 * transition.
 */
package com.velririo.clickmoney.screen.auction;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.auction.product.AuctionListFragment;
import com.velririo.clickmoney.screen.auction.product.DetailAuctionListFragment;
import com.velririo.clickmoney.screen.auction.wish.list.AuctionWishListFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BasePagerActivity;
import com.velririo.common.FragmentItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AuctionCategoryPagerActivity extends BasePagerActivity {

  /**
   * Intent extra key for the category; the same key carries it into the arguments of every tab.
   */
  public static final String KEY_CATEGORY = "key_category";

  @Override protected int getLayoutResId() {
    return R.layout.activity_base_pager;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing title extra yields 0, which keeps the default title.
    int titleResId = getIntent().getIntExtra("key_title_res_id", 0);
    if (titleResId != 0) setTitle(titleResId);
    // The screen name follows the same own-items check as the tab list, so analytics and tabs
    // agree.
    sendGATrackScreen(shouldShowInDetail() ? "我的拍賣商品" : "拍賣商品");
  }

  protected void sendGATrackScreen(String screenName) {
    Tracker tracker = ((com.velririo.clickmoney.Application) getApplication()).getTracker();
    tracker.setScreenName(screenName);
    tracker.send(
        new HitBuilders.ScreenViewBuilder().build()
    );
  }

  @Override protected List<FragmentItemInfo> getFragmentItemInfoList() {
    // Both extras may be absent: a null category is passed through as is, and a null or empty user
    // number simply leaves the user key out of each bundle.
    String category = getIntent().getStringExtra(KEY_CATEGORY);
    String userNo = getIntent().getStringExtra("key_user_no");
    boolean showInDetail = shouldShowInDetail();
    List<FragmentItemInfo> fragmentItemInfoList = new ArrayList<>();

    // Own-items view: every tab uses product type "all" and narrows its content by key_filter
    // instead of by product type.
    if (showInDetail) {
      Bundle baseBundle = new Bundle();
      baseBundle.putString(KEY_CATEGORY, category);
      baseBundle.putString("key_product_type", "all");
      if (!TextUtils.isEmpty(userNo)) {
        // The user number must be numeric here, since Long.parseLong throws NumberFormatException
        // on anything else.
        baseBundle.putLong("key_user_no", Long.parseLong(userNo));
      }
      // Defaults for the status tabs are no menu and no floating button; the tabs below opt back
      // in on their own copies.
      baseBundle.putBoolean("key_show_menu", false);
      baseBundle.putBoolean("key_show_fab", false);

      // new Bundle(baseBundle) copies the mappings, so later puts on one tab never reach the
      // shared base or another tab. The "all" tab is the only one with both menu and button.
      Bundle allBundle = new Bundle(baseBundle);
      allBundle.putBoolean("key_show_menu", true);
      allBundle.putBoolean("key_show_fab", true);
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_all_redeemed, DetailAuctionListFragment.class.getName(), allBundle)
      );

      Bundle waitingBundle = new Bundle(baseBundle);
      waitingBundle.putString("key_filter", "waiting");
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_auction_status_waiting_delivery, DetailAuctionListFragment.class.getName(), waitingBundle)
      );

      Bundle saleBundle = new Bundle(baseBundle);
      saleBundle.putString("key_filter", "sale");
      // Of the filter tabs, only the for-sale one shows the floating button.
      saleBundle.putBoolean("key_show_fab", true);
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_auction_status_normal, DetailAuctionListFragment.class.getName(), saleBundle)
      );

      Bundle shippingBundle = new Bundle(baseBundle);
      shippingBundle.putString("key_filter", "shipping");
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_auction_status_shipped, DetailAuctionListFragment.class.getName(), shippingBundle)
      );

      Bundle appealingBundle = new Bundle(baseBundle);
      appealingBundle.putString("key_filter", "appealing");
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_auction_status_appealed, DetailAuctionListFragment.class.getName(), appealingBundle)
      );

      Bundle judgeBundle = new Bundle(baseBundle);
      judgeBundle.putString("key_filter", "judge");
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.text_auction_status_cservice_requested, DetailAuctionListFragment.class.getName(), judgeBundle)
      );
    } else {
      // Browsing view: two plain lists split by product type, serial first, each with its own
      // bundle.
      Bundle serialBundle = new Bundle();
      serialBundle.putString(KEY_CATEGORY, category);
      serialBundle.putString("key_product_type", "serial");
      if (!TextUtils.isEmpty(userNo)) {
        serialBundle.putLong("key_user_no", Long.parseLong(userNo));
      }
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.title_auction_serial_product, AuctionListFragment.class.getName(), serialBundle)
      );
      Bundle nonSerialBundle = new Bundle();
      nonSerialBundle.putString(KEY_CATEGORY, category);
      nonSerialBundle.putString("key_product_type", "nonserial");
      if (!TextUtils.isEmpty(userNo)) {
        nonSerialBundle.putLong("key_user_no", Long.parseLong(userNo));
      }
      fragmentItemInfoList.add(
          new FragmentItemInfo(
              R.string.title_auction_non_serial_product, AuctionListFragment.class.getName(), nonSerialBundle)
      );
    }

    Bundle interestBundle = new Bundle();
    interestBundle.putString(KEY_CATEGORY, category);
    // The wish list receives the user number as the original string rather than as a long.
    if (!TextUtils.isEmpty(userNo)) interestBundle.putString("key_user_no", userNo);
    // The two flags are inverses: a menu only when browsing, detail mode only when viewing one's
    // own items.
    interestBundle.putBoolean("key_has_menu", !showInDetail);
    interestBundle.putBoolean("key_in_detail", showInDetail);
    fragmentItemInfoList.add(
        new FragmentItemInfo(
            R.string.title_auction_wish, AuctionWishListFragment.class.getName(), interestBundle)
    );

    // List order is tab order, and the wish list is last in both branches.
    return fragmentItemInfoList;
  }

  /**
   * True only when a user is stored and their number, rendered by String.valueOf, equals the extra
   * exactly. For example, a stored 1024 with extra "1024" is true, while "01024" or a missing
   * extra is false.
   */
  protected boolean shouldShowInDetail() {
    String userNo = getIntent().getStringExtra("key_user_no");
    User user = PrefsHelper.getUserInfo(this);
    return user != null && String.valueOf(user.getUserNo()).equals(userNo);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Set right after super so that the swipe-back animation is used for the closing transition.
    overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Toolbar up is routed through onBackPressed so it gets the same exit animation.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
