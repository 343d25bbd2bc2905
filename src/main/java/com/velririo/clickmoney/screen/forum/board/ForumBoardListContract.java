/*
 * Pairs the forum board list view, a raw IBaseLoadMoreListView, with a presenter that pages
 * ListResponse<ForumBoard> replies into it.
 */
package com.velririo.clickmoney.screen.forum.board;

import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

interface ForumBoardListContract {

    interface View extends IBaseLoadMoreListView {
    }

    interface Presenter extends IBaseListPresenter<ListResponse<ForumBoard>> {
    }
}
