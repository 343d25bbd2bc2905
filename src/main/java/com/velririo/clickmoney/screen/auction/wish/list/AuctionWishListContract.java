package com.velririo.clickmoney.screen.auction.wish.list;

import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

/**
 * The view is raw, like AbsRecyclerViewFragment's IBaseLoadMoreListView, which the list fragment
 * inherits.
 */
interface AuctionWishListContract {

  interface View extends IBaseLoadMoreListView {
  }

  interface Presenter extends IBaseListPresenter<ListResponse<AuctionWish>> {
  }
}
