/*
 * Ties a load-more comment preview list view to a presenter whose pages arrive as
 * CommentPreviewListResponse; neither side adds methods.
 */
package com.velririo.clickmoney.screen.forum.list.comment;

import com.velririo.clickmoney.rest.model.response.CommentPreviewListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

interface ForumCommentListContract {

    interface View extends IBaseLoadMoreListView {
    }

    interface Presenter extends IBaseListPresenter<CommentPreviewListResponse> {
    }
}
