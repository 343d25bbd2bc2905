/*
 * Runs the compose screen's logic: it validates a new or edited article, sends it through the
 * forum service, and loads the boards a user may choose. The selected board and the nickname
 * choice are held here and read when the request body is built, so setCurrentBoard and
 * setUseNickname must come before handleCompose. Network calls run on the IO scheduler and report
 * back on the main thread. There, success clears the cached draft, posts an EventBus event and
 * hands control back to the view. The view saves and removes drafts; the presenter only forwards
 * those calls.
 */
package com.velririo.clickmoney.screen.forum.compose;

import android.content.Context;
import android.text.TextUtils;

import com.velririo.clickmoney.event.ForumArticleComposed;
import com.velririo.clickmoney.event.ForumArticleUpdated;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.ForumBoard;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.rest.model.body.ArticleComposeBody;
import com.velririo.clickmoney.rest.model.response.ArticleComposeResponse;
import com.velririo.clickmoney.rest.model.response.ArticleEditResponse;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.ForumStandAloneHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

class ForumComposePresenter implements ForumComposeContract.Presenter {

    private ForumComposeContract.View mView;
    /**
     * Null until setCurrentBoard is called; handleCompose refuses to post without it.
     */
    private ForumBoard mCurrentBoard;
    /**
     * Sent with every compose and edit body; stays false unless setUseNickname changes it.
     */
    private boolean useNickname = false;

    ForumComposePresenter(ForumComposeContract.View view) {
        mView = view;
    }

    @Override
    public void handleCompose(
            final String token, final String title, final String content, String text,
            final String replyId) {
        // Checks run in a fixed order and only the first failure is shown: board, title, text,
        // length, images, then time since the last post. The checks use title and text, while
        // content is what gets sent.
        if (mCurrentBoard == null) {
            mView.showNoBoardSelectError();
        } else if (TextUtils.isEmpty(title.trim())) {
            mView.showNoTitleError();
        } else if (TextUtils.isEmpty(text.trim())) {
            mView.showNoContentError();
        } else if (TextUtils.isEmpty(text.trim()) ||
                text.replace(" ", "").length() < 20) {
            mView.showMinCharacterLimitError(20);
        } else if (!mView.allImagesUploaded()) {
            mView.showImageUploadNotCompleted();
        } else if (!isComposeArticleIntervalValid()) {
            mView.showComposeIntervalTooShort();
        } else {
            // Posting waits for the user to accept the rule dialog; only onPositive continues.
            mView.showComposeRuleDialog(new ForumComposeContract.DialogCallback() {
                @Override
                public void onPositive() {
                    // When images are included, the view rewrites the title prefix. Newlines are
                    // then turned into spaces, so a two-line title "A\nB" is sent as "A B".
                    final String h1Title = mView.includingImages() ?
                            mView.handleTitlePrefix(title) : title;
                    final String sanitizedTitle = h1Title.replace("\n", " ");
                    compose(token, sanitizedTitle, content, replyId);
                }
            });
        }
    }

    /**
     * Compose article mush have 1 minute interval no matter with board A user typed in 2 minutes ago
     * or board B user typed in 2 hours ago.
     *
     * @return Whether type article interval is valid.
     */
    private boolean isComposeArticleIntervalValid() {
        // Uses the time stored after the last successful post, whatever board it was on. For
        // example, a post 45 seconds ago gives 45000, which is not over 60000, so it is rejected;
        // exactly 60 seconds also fails because the check is strictly greater.
        final long interval =
                System.currentTimeMillis() - mView.getPrefsHelper().getLastComposeArticleTime();
        return interval > 60 * 1000;
    }

    private void compose(String token, final String title, String content, String replyId) {
        mView.showProgressDialog(true);
        RetrofitManager.getForumService()
                .postArticle(token,
                        new ArticleComposeBody(title.trim(),
                                content.trim(),
                                mCurrentBoard.id,
                                replyId,
                                useNickname))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ForumBaseSubscriber<ArticleComposeResponse>(mView, true) {
                    @Override
                    public void onSuccess(ArticleComposeResponse response) {
                        // The interval clock restarts only on success, so a failed post does not
                        // block a retry.
                        mView.getPrefsHelper()
                                .storeLastComposeArticleTime(System.currentTimeMillis());

                        // After a post succeeds, draft saving stops and the cached draft is
                        // cleared. Listeners then get a ForumArticleComposed for the board posted
                        // to before the view moves to the new article.
                        mView.unsubscribeArticleSaveEvent();
                        removeCachedArticle();

                        EventBus.getDefault().post(new ForumArticleComposed(mCurrentBoard));
                        mView.launchDetailPageAndFinish(response.articleId);
                    }
                });
    }

    @Override
    public void edit(final String token,
                     final String articleId,
                     final String title,
                     final String content,
                     String text) {
        // Edit skips the board and interval checks. Its length check counts raw text including
        // spaces, unlike handleCompose, so 18 letters plus 2 spaces pass here.
        if (TextUtils.isEmpty(title.trim())) {
            mView.showNoTitleError();
        } else if (TextUtils.isEmpty(text.trim())) {
            mView.showNoContentError();
        } else if (TextUtils.isEmpty(text.trim()) ||
                text.length() < 20) {
            mView.showMinCharacterLimitError(20);
        } else if (!mView.allImagesUploaded()) {
            mView.showImageUploadNotCompleted();
        } else {
            // Unlike compose, no rule dialog is shown and the title is not trimmed. Board id and
            // reply id are sent as null.
            final String h1Title = mView.includingImages() ? mView.handleTitlePrefix(title) : title;

            mView.showProgressDialog(true);
            final String finalTitle = h1Title.replace("\n", " ");
            RetrofitManager.getForumService()
                    .editArticle(token,
                            articleId,
                            new ArticleComposeBody(finalTitle, content.trim(), null, null,
                                    useNickname))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ForumBaseSubscriber<ArticleEditResponse>(mView, true) {
                        @Override
                        public void onSuccess(ArticleEditResponse response) {
                            removeCachedArticle();

                            // The event carries the title after newline replacement, the content
                            // as given, and the server's new preview.
                            EventBus.getDefault()
                                    .post(new ForumArticleUpdated(articleId, finalTitle, content, response.newPreview));
                            mView.completeEdit();
                        }
                    });
        }
    }

    @Override
    public void loadBoardList(final Context context) {
        // doOnSubscribe turns on the dropdown's loading state when the subscription starts; onNext
        // turns it off once the boards are filtered.
        ForumManager.getBoards(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mView.setLoadingDropdownList(true);
                    }
                })
                .subscribe(new Subscriber<List<ForumBoard>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message text reaches the view, and it may be null.
                        mView.onLoadBoardError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<ForumBoard> boards) {
                        final ForumUser user = ForumManager.getUser(context);

                        // Board "1" is removed when there is no user or the user is not female.
                        // remove relies on equals, so whether it matches depends on how ForumBoard
                        // compares instances built from an id.
                        if (user == null || !user.isFemale()) {
                            // board "1" is not shown to non-female users
                            boards.remove(new ForumBoard("1", null));
                        }

                        // filter out boards that are standalone
                        List<ForumBoard> sanitizedBoards = new ArrayList<>();
                        // Stand-alone boards are left out of the dropdown. For example, ids "1",
                        // "28" and "5" for a female user yield "1" and "5".
                        for (ForumBoard board : boards) {
                            if (!ForumStandAloneHelper.isBoardStandAlone(board.id)) {
                                sanitizedBoards.add(board);
                            }
                        }

                        mView.setLoadingDropdownList(false);
                        mView.showBoardListDropdown(sanitizedBoards);
                    }
                });
    }

    @Override
    public void setCurrentBoard(ForumBoard currentBoard) {
        // currentBoard must be non-null. Its title fills the board name, and its rules, if
        // non-empty, replace the default hint.
        mCurrentBoard = currentBoard;

        mView.setCurrentBoardName(currentBoard.title);
        if (!TextUtils.isEmpty(currentBoard.rules)) {
            mView.setCurrentBoardRule(currentBoard.rules);
        } else {
            mView.setDefaultHint();
        }
    }

    @Override
    public void saveArticle() {
        // Both draft calls only forward to the view, which owns the cached article.
        mView.saveArticle();
    }

    @Override
    public void removeCachedArticle() {
        mView.removeCachedArticle();
    }

    @Override
    public void setUseNickname(boolean useNickname) {
        this.useNickname = useNickname;
    }
}
