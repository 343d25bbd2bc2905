package com.velririo.clickmoney.screen.auction.wish.detail;

import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.screen.base.IBaseView;

/**
 * Contract between the wish detail screen and its presenter.
 */
interface AuctionWishDetailContract {

  interface View extends IBaseView {

    String getUserNo();

    void setMsgBtnVisibility(boolean visible);

    void setupDetailView(AuctionWish wish);

    void showItemRemoveSuccessMessage();

    void showReportSuccessMessage();
  }

  /**
   * Every member but getDetail reads the wish getDetail loaded.
   */
  interface Presenter {

    void getDetail(String wishNo);

    void removeItem();

    void submitReportIllegal(String reason);

    AuctionWish getCurrentWish();

    boolean iAmCreator();
  }
}
