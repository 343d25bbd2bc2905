/*
 * Plugs the forum service's board list request into BaseListPresenter for the board list screen.
 */
package com.velririo.clickmoney.screen.forum.board;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;

import rx.Observable;

class ForumBoardListPresenter
        extends BaseListPresenter<ForumBoard, ListResponse<ForumBoard>>
        implements ForumBoardListContract.Presenter {

    ForumBoardListPresenter(ForumBoardListContract.View view) {
        super(view);
    }

    @Override
    protected ForumBoardListFragment getView() {
        // Narrows the base view to the fragment type. The cast succeeds only when the presenter
        // was built with a ForumBoardListFragment, as initPresenter does.
        return (ForumBoardListFragment) super.getView();
    }

    @Override
    public Observable<ListResponse<ForumBoard>> getListResponse(int page) {
        // page is ignored, so every call fetches the whole board list.
        return RetrofitManager.getForumService().getBoardList();
    }
}
