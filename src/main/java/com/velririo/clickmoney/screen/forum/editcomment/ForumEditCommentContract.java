/*
 * Declares the calls between the comment edit screen and its presenter: edit takes the token,
 * comment id and new content, and completeEdit gives the view the new content and the nickname
 * setting.
 */
package com.velririo.clickmoney.screen.forum.editcomment;

import com.velririo.clickmoney.screen.base.IBaseView;

interface ForumEditCommentContract {

    interface View extends IBaseView {

        void completeEdit(String newContent, boolean useNickname);

        void showNoContentError();

        void showImageUploadNotCompleted();

        boolean allImagesUploaded();
    }

    interface Presenter {

        void edit(String accessToken, String commentId, String newContent);

        void setUseNickname(boolean useNickname);
    }
}
