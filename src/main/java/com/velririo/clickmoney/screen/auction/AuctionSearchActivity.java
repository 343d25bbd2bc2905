/*
 * Search results screen that hosts a single AuctionListFragment, titles itself with the submitted
 * query, and reports one analytics screen view per creation. A search intent arriving while the
 * activity is already open updates the title through onNewIntent.
 */
package com.velririo.clickmoney.screen.auction;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.product.AuctionListFragment;

public class AuctionSearchActivity extends CommonLightActivity {

  @Override protected Fragment onCreateFragment(Intent intent) {
    // Instantiated without arguments; the same instance is also kept in mFragment.
    mFragment = Fragment.instantiate(this, AuctionListFragment.class.getName());
    return mFragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
    Tracker tracker = ((com.velririo.clickmoney.Application) getApplication()).getTracker();
    tracker.setScreenName("商品搜尋列表");
    tracker.send(
        new HitBuilders.ScreenViewBuilder().build()
    );
  }

  @Override public void onNewIntent(Intent intent) {
    // A repeated search can reuse this instance, so the title is refreshed here from the new
    // intent.
    handleIntent(intent);
    super.onNewIntent(intent);
  }

  private void handleIntent(Intent intent) {
    // Only ACTION_SEARCH intents change the title. For example, query "watch" gives the platform's
    // search-go label, a space, then "watch".
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      setTitle(getString(android.R.string.search_go) + " " + query);
    }
  }
}
