/*
 * Declares the calls between the article compose screen and its presenter. The view side offers
 * one show method for each rejected case, such as a missing board, title or content, a too-short
 * text, unfinished image uploads or a too-short posting interval. It also covers the board
 * dropdown, cached drafts, and the two ways of ending: opening the new article or completing an
 * edit.
 */
package com.velririo.clickmoney.screen.forum.compose;

import android.content.Context;

import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.screen.base.IBaseView;

import java.util.List;

interface ForumComposeContract {

    interface View extends IBaseView {

        void showNoBoardSelectError();

        void showNoTitleError();

        void showNoContentError();

        void showMinCharacterLimitError(int min);

        boolean allImagesUploaded();

        void showImageUploadNotCompleted();

        void showComposeIntervalTooShort();

        /**
         * The view shows this dialog and calls callback.onPositive when the user confirms, so the
         * presenter continues only after confirmation.
         */
        void showComposeRuleDialog(DialogCallback callback);

        boolean includingImages();

        String handleTitlePrefix(String oldTitle);

        void unsubscribeArticleSaveEvent();

        void launchDetailPageAndFinish(String articleId);

        void completeEdit();

        void setLoadingDropdownList(boolean isLoading);

        void onLoadBoardError(String errorMsg);

        void showBoardListDropdown(List<ForumBoard> list);

        void setCurrentBoardName(String forumName);

        void setCurrentBoardRule(String rule);

        void setDefaultHint();

        void saveArticle();

        void removeCachedArticle();
    }

    interface Presenter {

        /**
         * content is what gets sent; text is its plain text, used for the checks.
         */
        void handleCompose(String token, String title, String content, String text, String replyId);

        /**
         * Takes content and text in the same roles as handleCompose, but targets an existing
         * articleId instead of a replyId.
         */
        void edit(String token, String articleId, String title, String content, String text);

        void loadBoardList(Context context);

        void setCurrentBoard(ForumBoard currentBoard);

        void saveArticle();

        void removeCachedArticle();

        void setUseNickname(boolean useNickname);
    }

    /**
     * A single confirm hook, used to resume composing after showComposeRuleDialog.
     */
    interface DialogCallback {
        void onPositive();
    }
}
