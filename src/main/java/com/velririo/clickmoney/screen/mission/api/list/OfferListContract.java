/*
 * Pairs the offer list view, which also reports whether it shows extra offers, with a list
 * presenter typed to GetOfferListResponse pages.
 */
package com.velririo.clickmoney.screen.mission.api.list;

import com.velririo.clickmoney.rest.model.response.GetOfferListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

public interface OfferListContract {

  interface View extends IBaseLoadMoreListView {

    boolean isExtraOffer();
  }

  interface Presenter extends IBaseListPresenter<GetOfferListResponse> {

  }
}
