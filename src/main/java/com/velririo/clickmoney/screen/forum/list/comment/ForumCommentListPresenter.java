/*
 * Supplies pages of comment previews to the list. It calls the anonymous or the nickname comment
 * endpoint, chosen by the fragment arguments. Each call passes the view's access token, the
 * key_user_id argument and the page number.
 */
package com.velririo.clickmoney.screen.forum.list.comment;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.CommentPreview;
import com.velririo.clickmoney.rest.model.response.CommentPreviewListResponse;
import com.velririo.clickmoney.screen.base.BaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

import rx.Observable;

class ForumCommentListPresenter extends BaseListPresenter<CommentPreview, CommentPreviewListResponse>
        implements ForumCommentListContract.Presenter {

    ForumCommentListPresenter(IBaseLoadMoreListView<CommentPreview> view) {
        super(view);
    }

    @Override
    public Observable<CommentPreviewListResponse> getListResponse(int page) {
        if (isAnonymous()) {
            return RetrofitManager.getForumService().getAnonymousCommentList(getView().getForumAccessToken(),
                    getView().getArguments().getString("key_user_id"), page);
        } else {
            return RetrofitManager.getForumService().getNicknameCommentList(getView().getForumAccessToken(),
                    getView().getArguments().getString("key_user_id"), page);
        }
    }

    /**
     * Defaults to true when the flag is absent, so arguments without it use the anonymous
     * endpoint.
     */
    private boolean isAnonymous() {
        return getView().getArguments().getBoolean("key_is_anonymous", true);
    }
}
