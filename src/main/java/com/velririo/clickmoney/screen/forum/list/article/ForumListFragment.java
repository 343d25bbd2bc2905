/*
 * Shows forum articles in a DualListRecyclerViewFragment whose presenter is a ForumListPresenter
 * given this fragment as its view. The arguments come from getBundle, getMyArticleBundle or
 * getUserArticleBundle. Only the layout key is read in this file, and the other keys are
 * package-visible. From onCreate to onDestroy the fragment listens for ForumArticleRemoved and
 * ForumArticleUpdated, and drops or patches the matching rows in place without fetching again.
 * Each row is drawn by an ArticleItem, which picks a gender icon, a pinned or featured tag, a
 * display name and a relative time.
 */
package com.velririo.clickmoney.screen.forum.list.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumArticleRemoved;
import com.velririo.clickmoney.event.ForumArticleUpdated;
import com.velririo.clickmoney.rest.model.Article;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.DualListRecyclerViewFragment;
import com.velririo.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * A list of articles: one board's hot, latest or featured articles, one user's articles, or the
 * results of a search. Pinned articles of the first page are shown on top.
 */
public class ForumListFragment extends DualListRecyclerViewFragment<Article> implements ForumListContract.View {

    /**
     * These keys are package-visible, so other classes in this package can read the arguments.
     * KEY_LAYOUT_RES is private and is read only in onCreateView.
     */
    static final String KEY_TYPE = "key_type";
    static final String KEY_BOARD_ID = "key_board_id";
    static final String KEY_USER_ID = "key_user_id";
    static final String KEY_NICKNAME = "key_nickname";
    static final String KEY_QUERY = "key_query";
    private static final String KEY_LAYOUT_RES = "key_layout_res";

    /**
     * type is Article.TYPE_RANK, TYPE_LATEST or TYPE_FEATURE; a null boardId lists every board.
     */
    public static Bundle getBundle(String type, String boardId) {
        // Puts only the type and the board, and leaves the user, nickname and query keys absent.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_BOARD_ID, boardId);
        return bundle;
    }

    /**
     * The user's own articles: the anonymous ones when nickname is null, else those posted under
     * the nickname. layoutRes 0 uses the plain list layout.
     */
    public static Bundle getMyArticleBundle(String userId, String nickname, int layoutRes) {
        // Builds on getUserArticleBundle and adds only the layout resource.
        Bundle bundle = getUserArticleBundle(userId, nickname);
        bundle.putInt(KEY_LAYOUT_RES, layoutRes);
        return bundle;
    }

    public static Bundle getUserArticleBundle(String userId, String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, userId);
        bundle.putString(KEY_NICKNAME, nickname);
        return bundle;
    }

    /**
     * Stays null when the chosen layout has no android.R.id.empty, which is why
     * switchToSearchEmptyStyle checks for null.
     */
    private TextView mEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must have arguments, or getArguments() returns null and this line throws.
        // The default of 0 applies to bundles from getBundle and getUserArticleBundle. Both of
        // those, and an explicit 0, fall back to base_recyclerview.
        int layoutRes = getArguments().getInt(KEY_LAYOUT_RES, 0);
        View view = inflater.inflate(layoutRes != 0 ? layoutRes : R.layout.base_recyclerview, container, false);
        mEmptyText = (TextView) view.findViewById(android.R.id.empty);
        setupContentReference(view);
        return view;
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new ForumListPresenter(this);
    }

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    protected AdapterItem createListItem(int itemType) {
        return new ArticleItem();
    }

    @Override
    protected void onItemClicked(int position, Article article) {
        // Opens the detail screen through an intent carrying the article's id and title.
        startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), article.id, article.title));
    }

    /**
     * The search screen starts with an empty query, so the empty view asks for one.
     */
    public void switchToSearchEmptyStyle() {
        if (mEmptyText != null) {
            mEmptyText.setText(R.string.text_forum_search_hint);
        }
    }

    @Override
    public void removeItemIfExists(String articleId) {
        // Edits the list returned by getData directly, so that list must be the one the adapter
        // shows for the notification to match. Only the first row with the id is removed.
        List<Article> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id.equals(articleId)) {
                data.remove(i);
                // Sent after the removal, so that the adapter's positions agree with the shortened
                // list.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * An onEvent method is called by EventBus on the thread that posted the event, not necessarily
     * the main thread.
     */
    public void onEvent(ForumArticleRemoved event) {
        removeItemIfExists(event.articleId);
    }

    public void onEvent(ForumArticleUpdated event) {
        // Unlike removal, this loop does not stop at the first match. Every row with the id is
        // patched and notified separately.
        List<Article> data = getData();
        for (int i = 0; i < data.size(); i++) {
            Article article = data.get(i);
            if (article.id.equals(event.articleId)) {
                // The Article objects are changed in place, and only the title and preview are
                // updated; the other shown fields keep their old values.
                article.title = event.title;
                article.preview = event.preview;
                notifyItemChanged(i);
            }
        }
    }

    static class ArticleItem implements AdapterItem<Article> {

        ImageView icGender;
        TextView tvTitle;
        TextView tvTag;
        TextView tvName;
        TextView tvBoard;
        TextView tvContent;
        TextView tvReplies;
        TextView tvHot;
        TextView tvTime;

        /**
         * Each ArticleItem holds its own PrettyTime, which formats times relative to the moment
         * format is called.
         */
        private PrettyTime prettyTime = new PrettyTime();

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_article;
        }

        @Override
        public void bindViews(View root) {
            icGender = (ImageView) root.findViewById(R.id.ic_gender);
            tvTitle = (TextView) root.findViewById(R.id.tvTitle);
            tvTag = (TextView) root.findViewById(R.id.tvTag);
            tvName = (TextView) root.findViewById(R.id.name);
            tvBoard = (TextView) root.findViewById(R.id.tvBoard);
            tvContent = (TextView) root.findViewById(R.id.tvContent);
            tvReplies = (TextView) root.findViewById(R.id.tvReplies);
            tvHot = (TextView) root.findViewById(R.id.tvHot);
            tvTime = (TextView) root.findViewById(R.id.tvTime);
        }

        @Override
        public void setViews(View root) {
        }

        @Override
        public void handleData(Article article, int position) {
            // Checked in order male, female, pig. An article matching none of these gets the
            // any-gender icon.
            if (article.isMale()) {
                icGender.setImageResource(R.drawable.ic_avatar_male);
            } else if (article.isFemale()) {
                icGender.setImageResource(R.drawable.ic_avatar_female);
            } else if (article.isPig()) {
                icGender.setImageResource(R.drawable.ic_avatar_pig);
            } else {
                icGender.setImageResource(R.drawable.ic_avatar_any_gender);
            }
            tvTitle.setText(Utils.unescapeHtml(article.title));
            // isTop is checked first, so an article that is both pinned and featured shows only
            // the pinned tag. Setting GONE otherwise stops a recycled row from keeping an earlier
            // tag.
            if (article.isTop) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(R.string.text_pinned);
            } else if (article.isFeature) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(R.string.text_featured);
            } else {
                tvTag.setVisibility(View.GONE);
            }
            // A null or empty nickname shows the anonymous name.
            if (TextUtils.isEmpty(article.nickname)) {
                tvName.setText(R.string.text_anonymous_name);
            } else {
                tvName.setText(article.nickname);
            }
            tvBoard.setText(article.boardName);
            tvContent.setText(Utils.unescapeHtml(article.preview));
            tvReplies.setText(String.valueOf(article.comments));
            tvHot.setText(String.valueOf(article.likes));
            // The timestamp is in seconds and is turned into milliseconds. The 1000L makes the
            // product a long, so 1,500,000,000 seconds gives 1,500,000,000,000 ms instead of
            // wrapping past the int maximum of 2,147,483,647. Spaces are then stripped from the
            // text, so "5 minutes ago" becomes "5minutesago".
            tvTime.setText(prettyTime.format(new Date(article.timestamp * 1000L)).replace(" ", ""));
        }
    }
}
