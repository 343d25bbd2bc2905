/*
 * Fills the header of the user comments screen from the comment passed in the launch intent. The
 * gender icon and replies count are drawn by the shared comment item helper. The name label shows
 * either the comment's nickname with a crown or one of three anonymous labels.
 */
package com.velririo.clickmoney.screen.forum.usercomments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.ArticleComment;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;

public class ForumUserCommentsActivity extends ForumBaseActivity {

    @BindView(R.id.ic_gender) ImageView icGender;
    @BindView(R.id.tvReplies) TextView tvReplies;
    @BindView(R.id.tvFloors) TextView tvFloors;
    @BindView(R.id.crown) View vCrown;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forum_user_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, because the binding looks the views up in the window
        // and every bound view is required.
        ButterKnife.bind(this);
        setupHeaderView();
    }

    private void setupHeaderView() {
        ArticleComment commentArticle = getIntent().getParcelableExtra("key_current_comment");

        ForumDetailFragment.ArticleCommentItem.handleAvatarViews(commentArticle, icGender, tvReplies);

        if (!TextUtils.isEmpty(commentArticle.nickname)) {
            tvFloors.setText(commentArticle.nickname);
            vCrown.setVisibility(View.VISIBLE);
        } else {
            ForumUser loginUser = ForumManager.getUser(this);
            String authorId = getIntent().getStringExtra("key_article_author_id");
            int resId;
            // The checks run in this order, so a logged-in user who also wrote the article gets
            // the myself label, not the author label; anyone else gets the plain anonymous name.
            if (commentArticle.userId.equals(loginUser.id)) {
                resId = R.string.text_anonymous_name_myself;
            } else if (commentArticle.userId.equals(authorId)) {
                resId = R.string.text_anonymous_author;
            } else {
                resId = R.string.text_anonymous_name;
            }
            tvFloors.setText(resId);
            vCrown.setVisibility(View.GONE);
        }
    }
}
