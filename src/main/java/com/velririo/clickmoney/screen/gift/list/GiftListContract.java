package com.velririo.clickmoney.screen.gift.list;

import com.velririo.clickmoney.rest.model.GiftItem;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

/**
 * The gift catalogue. The view is raw, like AbsRecyclerViewFragment's IBaseLoadMoreListView, which
 * GiftListFragment inherits.
 */
interface GiftListContract {

    interface View extends IBaseLoadMoreListView {
    }

    interface Presenter extends IBaseListPresenter<ListResponse<GiftItem>> {
    }
}
