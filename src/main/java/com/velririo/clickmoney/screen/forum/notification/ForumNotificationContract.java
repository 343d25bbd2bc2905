/*
 * Joins a load-more list of forum notifications to a presenter that also marks one or all
 * notifications read and reports back so the view can update its rows.
 */
package com.velririo.clickmoney.screen.forum.notification;

import com.velririo.clickmoney.rest.model.ForumNotification;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.base.IBaseLoadMoreListView;

interface ForumNotificationContract {

    interface View extends IBaseLoadMoreListView {

        /**
         * position is the row passed to setNotificationRead.
         */
        void updateNotificationToRead(int position);

        void updateNotificationAllRead();
    }

    interface Presenter extends IBaseListPresenter<ListResponse<ForumNotification>> {

        void setNotificationRead(int position, String notificationId);

        void setNotificationAllRead();
    }
}
