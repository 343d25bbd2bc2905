/*
 * Lists every comment one user left on an article, and opens any referenced floor in a dialog. A
 * like tap in the list or in the dialog flips the comment's id in the liked-id list the presenter
 * returns. It then adjusts the local like count, sends the like or unlike request and redraws the
 * row. Each changed comment is recorded in the host activity's intent together with the liked ids,
 * and that intent is set as the OK result so the caller can apply the changes.
 */
package com.velririo.clickmoney.screen.forum.usercomments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailContract;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;

import java.util.ArrayList;
import java.util.HashSet;

public class ForumUserCommentsFragment extends AbsBaseRecyclerViewFragment<ArticleComment> implements ForumUserCommentsContract.View {

    /**
     * Holds the ids of comments already placed in the result list, so a second change to the same
     * comment replaces its entry instead of adding a duplicate.
     */
    private HashSet<String> updatedCommentId = new HashSet<>();

    /**
     * The article id, max floor, author id, liked ids and current comment stored here are read
     * back later by the activity header, the presenter and this fragment under the same keys.
     */
    public static Intent getLaunchIntent(Context context, String articleId, String articleAuthorId, ArrayList<String> likedCommentIds, int maxFloors,
                                         ArticleComment article) {
        Intent intent = new Intent(context, ForumUserCommentsActivity.class);
        intent.putExtra("key_fragment_name", ForumUserCommentsFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_forum_user_all_comments);
        intent.putExtra("key_article_id", articleId);
        intent.putExtra("key_max_floors", maxFloors);
        intent.putExtra("key_article_author_id", articleAuthorId);
        intent.putStringArrayListExtra("key_liked_article_ids", likedCommentIds);
        intent.putExtra("key_current_comment", article);
        return intent;
    }

    @Override
    protected ForumUserCommentsContract.Presenter getPresenter() {
        return (ForumUserCommentsContract.Presenter) super.getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(v);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        return v;
    }

    @Override
    protected AdapterItem createListItem(int position) {
        // Every row gets the article author id, the logged-in user id and the presenter as its
        // source of liked ids. A floor tap fetches that floor and shows it in a dialog.
        return new ForumDetailFragment.ArticleCommentItem(getArguments().getString("key_article_author_id"),
                ForumManager.getUser(getActivity()).id,
                (ForumDetailContract.LikedCommentIdsWrapper) getPresenter(),
                new ForumDetailFragment.FloorClickCallback() {
                    @Override
                    public void onClick(int floor) {
                        getPresenter().getSingleComment(getArguments().getString("key_article_id"), floor);
                    }
                }, new ForumDetailFragment.CommentBtnsCallback() {
            @Override
            public void onLikeClick(String commentId, int floor) {
                // Reads the row at the given index so the changed comment can be written back to
                // the same slot.
                ArticleComment currentComment = getData().get(floor);

                // The like toggles. If the id is already liked it is removed and the count drops,
                // so 5 likes becomes 4. Otherwise the id is added and 5 becomes 6. The count
                // changes locally before the request's outcome is known.
                if (getPresenter().getLikedCommentId().contains(commentId)) {
                    getPresenter().getLikedCommentId().remove(commentId);
                    getPresenter().unlikeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    currentComment.likes--;
                } else {
                    getPresenter().getLikedCommentId().add(commentId);
                    getPresenter().likeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    currentComment.likes++;
                }
                getData().set(floor, currentComment);
                notifyItemChanged(floor);
                notifyCommentUpdated(currentComment);
            }

            @Override
            public void onReplyClick(ArticleComment comment) {

            }

            @Override
            public void reportComment(String commentId) {

            }

            @Override
            public void removeComment(String commentId, final int index) {

            }

            @Override
            public void editComment(String commentId, int index, final String content, boolean isPublic) {

            }

            @Override
            public void adminDeleteComment(String commentId, int index) {

            }

            @Override
            public void onAvatarClick(ArticleComment comment) {

            }
        }) {
            @Override
            public void handleData(ArticleComment data, int position) {
                // After the shared binding, rows in this list hide the avatar and the action
                // buttons and keep only the floor label. A deleted comment shows the deleted text,
                // which depends on whether an admin removed it.
                super.handleData(data, position);
                hideAvatar();
                hideControlSection();
                if (data.deleted()) {
                    showDeletedContent(data.deletedByAdmin());
                }
                showFloorOnly();
            }
        };
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new ForumUserCommentsPresenter(this);
    }

    @Override
    public void showSingleComment(final ArticleComment comment) {
        // The item starts with no callbacks because both of them need the dialog, which is built
        // next from the item's own layout.
        final ForumDetailFragment.ArticleCommentItem commentItem = new ForumDetailFragment.ArticleCommentItem(getArguments().getString("key_article_author_id"),
                ForumManager.getUser(getActivity()).id,
                ((ForumDetailContract.LikedCommentIdsWrapper) getPresenter()),
                null, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(commentItem.getLayoutResId(), true)
                .build();
        commentItem.setFloorCallback(new ForumDetailFragment.FloorClickCallback() {
            @Override
            public void onClick(int floor) {
                // Tapping a floor inside the dialog requests that floor and closes the current
                // dialog, and the result opens in a new dialog. For a floor past the maximum the
                // presenter makes no request, so only the dismissal happens.
                getPresenter().getSingleComment(getArguments().getString("key_article_id"), floor);
                dialog.dismiss();
            }
        });
        commentItem.setBtnsCallback(new ForumDetailFragment.CommentBtnsCallback() {
            @Override
            public void onLikeClick(String commentId, int floor) {
                if (getPresenter().getLikedCommentId().contains(commentId)) {
                    getPresenter().getLikedCommentId().remove(commentId);
                    getPresenter().unlikeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    comment.likes--;
                    commentItem.toggleLikeState(false, comment.likes);
                } else {
                    getPresenter().getLikedCommentId().add(commentId);
                    getPresenter().likeComment(ForumManager.getAccessToken(getActivity()), commentId);
                    comment.likes++;
                    commentItem.toggleLikeState(true, comment.likes);
                }
                // The dialog's comment may not be in the list, so the row is found by floor. With
                // no match the index stays -1, no row is redrawn, and only the result intent is
                // updated.
                int index = -1;
                for (int i = 0; i < getData().size(); i++) {
                    if (getData().get(i).floor == floor) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    getData().set(index, comment);
                    notifyItemChanged(index);
                }
                notifyCommentUpdated(comment);
            }

            @Override
            public void onReplyClick(ArticleComment comment) {

            }

            @Override
            public void reportComment(String commentId) {

            }

            @Override
            public void removeComment(String commentId, int index) {

            }

            @Override
            public void editComment(String commentId, int index, String content, boolean isPublic) {

            }

            @Override
            public void adminDeleteComment(String commentId, int index) {

            }

            @Override
            public void onAvatarClick(ArticleComment comment) {

            }
        });

        View dialogView = dialog.getCustomView();
        commentItem.bindViews(dialogView);
        commentItem.setViews(dialogView);
        commentItem.handleData(comment, comment.floor);
        commentItem.hideControlSection();
        commentItem.resetRootPadding();
        dialog.show();
    }

    /**
     * Adds a comment to the result list the first time its id changes and replaces that entry on
     * later changes. The liked ids and RESULT_OK are written again on every call.
     */
    private void notifyCommentUpdated(ArticleComment comment) {
        if (!updatedCommentId.contains(comment.id)) {
            updatedCommentId.add(comment.id);
            ArrayList<ArticleComment> updatedComments = getActivity().getIntent().getParcelableArrayListExtra("key_updated_comments");
            // No list is in the intent until the first change, so one is created and stored there
            // before the comment is added to it.
            if (updatedComments == null) {
                updatedComments = new ArrayList<>();
                getActivity().getIntent().putParcelableArrayListExtra("key_updated_comments", updatedComments);
            }
            updatedComments.add(comment);
        } else {
            ArrayList<ArticleComment> updatedComments = getActivity().getIntent().getParcelableArrayListExtra("key_updated_comments");
            // A repeat change relies on the list already being in the intent, where the first
            // change for this id put it.
            for (int i = 0; i < updatedComments.size(); i++) {
                if (comment.id.equals(updatedComments.get(i).id)) {
                    updatedComments.set(i, comment);
                }
            }
        }
        // Bundle.getStringArrayList returns an ArrayList, so this cast holds for the list the
        // presenter returns.
        getActivity().getIntent().putStringArrayListExtra("key_liked_article_ids", (ArrayList<String>) getPresenter().getLikedCommentId());
        // The activity's own intent becomes its result, carrying the updated comments and the
        // liked ids back to the screen that started it.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
    }
}
