/*
 * Supplies the page observable for the offer list. Extra-offer lists call getFeatureExtraList with
 * the token and page, while other lists also pass an sa value read from preferences to
 * getFeatureList.
 */
package com.velririo.clickmoney.screen.mission.api.list;

import com.velririo.clickmoney.model.MissionList;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.GetOfferListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.util.PrefsHelper;

import rx.Observable;

public class OfferListPresenter extends BaseListPresenter<MissionList.Offer, GetOfferListResponse>
    implements OfferListContract.Presenter {

  OfferListPresenter(OfferListContract.View view) {
    super(view);
  }

  @Override
  protected OfferListFragment getView() {
    // The cast requires the view given to the constructor to be an OfferListFragment, although the
    // constructor accepts any OfferListContract.View.
    return (OfferListFragment) super.getView();
  }

  @Override
  public Observable<GetOfferListResponse> getListResponse(int page) {
    if (getView().isExtraOffer()) {
      return RetrofitManager.getMissionService()
          .getFeatureExtraList(getView().getAccessToken(), page);
    } else {
      int saValue = PrefsHelper.getSaValue(getView().getActivity());
      return RetrofitManager.getMissionService()
          .getFeatureList(getView().getAccessToken(), page, saValue);
    }
  }
}
