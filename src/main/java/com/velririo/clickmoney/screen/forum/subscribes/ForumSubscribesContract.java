/*
 * Joins a load-more list of followed forum users to a presenter that pages
 * ListResponse<SubscribedForumUser> and follows or unfollows a user.
 */
package com.velririo.clickmoney.screen.forum.subscribes;

import com.velririo.clickmoney.rest.model.SubscribedForumUser;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

interface ForumSubscribesContract {

    interface View extends IBaseLoadMoreListView {
    }

    interface Presenter extends IBaseListPresenter<ListResponse<SubscribedForumUser>> {

        /**
         * Both calls take the caller's access token and the target user id.
         */
        void followNickname(String accessToken, String userId);

        void unFollowNickname(String accessToken, String userId);
    }
}
