/*
 * Supplies the gift catalogue request to the shared list presenter logic, using the view's access
 * token.
 */
package com.velririo.clickmoney.screen.gift.list;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.GiftItem;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

import rx.Observable;

public class GiftListPresenter extends BaseListPresenter<GiftItem, ListResponse<GiftItem>>
        implements GiftListContract.Presenter {

    public GiftListPresenter(IBaseLoadMoreListView<GiftItem> view) {
        super(view);
    }

    @Override
    public Observable<ListResponse<GiftItem>> getListResponse(int page) {
        // The page argument is ignored, so each call fetches the full list; this matches
        // GiftListFragment returning false from supportLoadMore.
        return RetrofitManager.getUserService().getGiftList(getView().getAccessToken());
    }
}
