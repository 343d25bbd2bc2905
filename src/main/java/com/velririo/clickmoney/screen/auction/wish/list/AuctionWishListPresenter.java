/*
 * Builds the request for one page of auction wishes, filtered by the category and user number
 * taken from the view's arguments.
 */
package com.velririo.clickmoney.screen.auction.wish.list;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

import rx.Observable;

class AuctionWishListPresenter extends BaseListPresenter<AuctionWish, ListResponse<AuctionWish>> implements AuctionWishListContract.Presenter {

    AuctionWishListPresenter(IBaseLoadMoreListView<AuctionWish> view) {
        super(view);
    }

    @Override
    public Observable<ListResponse<AuctionWish>> getListResponse(int page) {
        // Only creates the Observable, so nothing is sent until it is subscribed; the fixed "wish"
        // argument goes along with the page number, and an argument key that is absent is passed
        // as null.
        return RetrofitManager.getAuctionService()
                .getWishList(getView().getAccessToken(),
                        getView().getArguments().getString("key_category"),
                        getView().getArguments().getString("key_user_no"),
                        "wish", page);
    }
}
