/*
 * Lists a forum user's comment previews in a recycler view. Each row shows the article title, the
 * preview, the floor count and a relative time. Tapping a row opens the article detail with its
 * id, title and floor. The presenter reads the user id and the anonymous flag from the fragment
 * arguments. A static helper chooses between this list and the my-comments pager.
 */
package com.velririo.clickmoney.screen.forum.list.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.CommentPreview;
import com.velririo.clickmoney.rest.model.ForumUser;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyCommentPagerFragment;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class ForumCommentListFragment extends AbsBaseRecyclerViewFragment<CommentPreview>
        implements ForumCommentListContract.View {

    /**
     * Returns null when no forum user is stored, so callers must check. A user with no nickname
     * gets this list in anonymous mode for their id; a user with a nickname gets
     * ForumMyCommentPagerFragment instead, and no user id is put in the intent.
     */
    public static Intent getMyCommentsPreviewLaunchIntent(Context context) {
        ForumUser user = PrefsHelper.getForumUser(context);
        if (user == null) {
            return null;
        }
        Intent intent = new Intent(context, ForumBaseActivity.class);
        if (TextUtils.isEmpty(user.nickname)) {
            intent.putExtra("key_fragment_name", ForumCommentListFragment.class.getName());
            intent.putExtra("key_user_id", user.id);
            intent.putExtra("key_is_anonymous", true);
        } else {
            intent.putExtra("key_fragment_name", ForumMyCommentPagerFragment.class.getName());
        }
        intent.putExtra("key_title_res_id", R.string.title_my_comments_preview);
        return intent;
    }

    /**
     * Builds the arguments that ForumCommentListPresenter reads to pick the endpoint and the user.
     */
    public static Bundle getLaunchBundle(String userId, boolean isAnonymous) {
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", userId);
        bundle.putBoolean("key_is_anonymous", isAnonymous);
        return bundle;
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new ForumCommentListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_comment_list, container, false);
        setupContentReference(view);
        return view;
    }

    @Override
    protected AdapterItem createListItem(int viewType) {
        // Every row uses the same item type, whatever viewType is.
        return new CommentListItem();
    }

    @Override
    protected void onItemClicked(int position, CommentPreview commentPreview) {
        startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), commentPreview.articleId,
                commentPreview.articleTitle, commentPreview.floor));
    }

    static class CommentListItem implements AdapterItem<CommentPreview> {
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvContent)
        TextView tvContent;
        @BindView(R.id.tvFloors)
        TextView tvFloors;
        @BindView(R.id.tvTime)
        TextView tvTime;

        /**
         * Each row holder keeps one formatter and reuses it on every bind.
         */
        private PrettyTime prettyTime;

        public CommentListItem() {
            prettyTime = new PrettyTime();
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_comment;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View view) {

        }

        @Override
        public void handleData(CommentPreview commentPreview, int position) {
            // Title and preview arrive HTML-escaped and are unescaped before display.
            tvTitle.setText(Utils.unescapeHtml(commentPreview.articleTitle));
            tvContent.setText(Utils.unescapeHtml(commentPreview.preview));
            tvFloors.setText(String.format(tvFloors.getContext().getString(R.string.count_floors), commentPreview.floor));

            // The timestamp is in seconds; multiplying by the long 1000L turns it into
            // milliseconds without int overflow, for example 1700000000 becomes 1700000000000.
            long milliseconds = commentPreview.timestamp * 1000L;
            String timeString = prettyTime.format(new Date(milliseconds));
            // Every space is removed from the relative time, so "5 minutes ago" shows as
            // "5minutesago".
            timeString = timeString.replace(" ", "");
            tvTime.setText(timeString);
        }


    }

}
