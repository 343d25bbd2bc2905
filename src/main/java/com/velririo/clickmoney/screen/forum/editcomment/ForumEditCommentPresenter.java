/*
 * Checks an edited comment and sends it to the forum service. First, a body that trims to empty is
 * rejected (for example "   " becomes "", so no request is sent). Next, the send is refused while
 * the view reports images still uploading. Otherwise a progress dialog is shown, the request runs
 * on the IO scheduler and the response is delivered on the main thread to completeEdit. The view
 * must call setUseNickname before edit, because the flag is read when the body is built and again
 * on success.
 */
package com.velririo.clickmoney.screen.forum.editcomment;

import android.text.TextUtils;

import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.body.CommentBody;
import com.velririo.clickmoney.rest.model.response.ArticleEditCommentResponse;
import com.velririo.clickmoney.screen.forum.ForumBaseSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ForumEditCommentPresenter implements ForumEditCommentContract.Presenter {

  private ForumEditCommentContract.View mView;
  private boolean useNickname = false;

  ForumEditCommentPresenter(ForumEditCommentContract.View view) {
    mView = view;
  }

  @Override
  public void edit(String accessToken, String commentId, String newContent) {
    // Calls trim() on newContent, so it must not be null.
    if (TextUtils.isEmpty(newContent.trim())) {
      // show toast right away
      mView.showNoContentError();
    } else if (!mView.allImagesUploaded()) {
      mView.showImageUploadNotCompleted();
    } else {
      mView.showProgressDialog(true);
      RetrofitManager
          .getForumService()
          .editComment(
              accessToken,
              commentId,
              new CommentBody(null, newContent.trim(), useNickname))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ForumBaseSubscriber<ArticleEditCommentResponse>(mView, true) {
            @Override
            protected void onSuccess(ArticleEditCommentResponse response) {
              // Passes along the same flag that was sent, so the view attaches a nickname only
              // when the server was asked to use one.
              mView.completeEdit(response.newContent, useNickname);
            }
          });
    }
  }

  @Override
  public void setUseNickname(boolean useNickname) {
    this.useNickname = useNickname;
  }
}
