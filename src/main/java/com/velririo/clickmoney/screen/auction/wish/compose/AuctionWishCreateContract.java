package com.velririo.clickmoney.screen.auction.wish.compose;

import com.velririo.clickmoney.screen.base.IBaseView;

/**
 * Contract between the wish compose form and its presenter.
 */
interface AuctionWishCreateContract {

  interface View extends IBaseView {

    void showInReviewMessage();

    void showComposeSuccessMessage();
  }

  interface Presenter {

    void compose(String title, String description, String selectedCategory);
  }
}
