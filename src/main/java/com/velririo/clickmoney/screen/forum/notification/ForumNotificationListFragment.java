/*
 * Lists the signed-in user's forum notifications, marks them read and routes each tap to the
 * screen for its kind. The base recycler fragment pages rows in through ForumNotificationPresenter
 * and builds one NotificationItem per row. A tap asks the presenter to mark that row read and,
 * without waiting for the answer, opens the target article or page. The presenter then calls back
 * updateNotificationToRead or updateNotificationAllRead, which change the loaded data in place and
 * redraw. Opening the screen resets the stored unread count to zero and posts
 * ForumNotificationChanged on the event bus.
 */
package com.velririo.clickmoney.screen.forum.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.ForumNotificationChanged;
import com.velririo.clickmoney.rest.model.ForumNotification;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;
import com.velririo.clickmoney.screen.forum.ForumManager;
import com.velririo.clickmoney.screen.forum.detail.ForumDetailFragment;
import com.velririo.clickmoney.screen.forum.pager.mine.ForumMyArticlePagerFragment;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class ForumNotificationListFragment extends AbsBaseRecyclerViewFragment<ForumNotification> implements ForumNotificationContract.View {

    /**
     * These strings are matched against ForumNotification.type, both for the navigation switch in
     * onItemClicked and for the icon switch in getIconResIdByType.
     */
    private static final String TYPE_REA_COMMENT = "replied_comment"; // tinyUrl參數:commentId
    private static final String TYPE_COMMENT = "comment";
    private static final String TYPE_REPLIED_ARTICLE = "replied_article";
    private static final String TYPE_ACHIEVED_LIKE = "achieved_like";
    private static final String TYPE_TAGGED_COMMENT = "tagged_comment"; // tinyUrl參數:commentId
    private static final String TYPE_INVITE_NICKNAME = "invited_nickname";
    private static final String TYPE_FEATURED_ARTICLE = "featured_article";
    private static final String TYPE_ANNOUNCE = "announce";
    private static final String TYPE_SUBSCRIBED_ARTICLE = "subscribed_article";
    private static final String TYPE_REMOVED_COMMENT = "removed_comment";
    private static final String TYPE_REMOVED_ARTICLE = "removed_article";


    public ForumNotificationListFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment is hosted inside ForumBaseActivity, which gets the fragment class name and the
     * toolbar title resource through these two extras.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, ForumBaseActivity.class);
        intent.putExtra("key_fragment_name", ForumNotificationListFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.title_forum_notification);
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called and the mark-all-read action does
        // not appear.
        setHasOptionsMenu(true);
        // getActivity can be null if the fragment is detached, so the screen-view hit is skipped
        // in that case.
        if (getActivity() != null) {
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("論壇通知中心");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_forum_notification_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.read_all:
                getPresenter().setNotificationAllRead();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume zeroes the stored count and posts the change event, even when unread rows
        // are still listed.
        ForumManager.storeCurrentNotificationCount(getActivity(), 0);
        EventBus.getDefault().post(new ForumNotificationChanged());
    }

    @Override
    protected AdapterItem createListItem(int i) {
        // Each row gets its own PrettyTime instance to format its relative timestamp.
        return new NotificationItem(new PrettyTime());
    }

    @Override
    protected ForumNotificationContract.Presenter initPresenter() {
        return new ForumNotificationPresenter(this);
    }

    @Override
    protected ForumNotificationContract.Presenter getPresenter() {
        return (ForumNotificationContract.Presenter) super.getPresenter();
    }

    @Override
    protected void onItemClicked(int position, ForumNotification notification) {
        // 先標記已讀再導頁
        if (!notification.hasRead()) {
            // The read request runs asynchronously and only changes the row on success. The
            // navigation below happens right away, whatever the request's outcome.
            getPresenter().setNotificationRead(position, notification.id);
        }

        // 根據type決定要去哪一頁
        switch (notification.type) {
            case TYPE_REA_COMMENT: // 在文章中被人回文
            case TYPE_TAGGED_COMMENT: // 在文章中被人tag
                try {
                    // commentId
                    int commentId = Integer.valueOf(notification.metadata);
                    startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), notification.targetParentId, getString(R.string.title_forum_notification), commentId));

                } catch (NumberFormatException e) {
                    startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), notification.targetParentId, getString(R.string.title_forum_notification)));
                }
                break;
            case TYPE_ANNOUNCE: // 公告
            case TYPE_REPLIED_ARTICLE: // 關注的文章被回文
            case TYPE_SUBSCRIBED_ARTICLE: // 關注的文章解鎖隱藏內容
            case TYPE_REMOVED_ARTICLE:
                // These kinds navigate by targetId rather than targetParentId, and a tap does
                // nothing when targetId is null or empty.
                if (!TextUtils.isEmpty(notification.targetId)) {
                    startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), notification.targetId, getString(R.string.title_forum_notification)));
                }
                break;
            case TYPE_FEATURED_ARTICLE: // 文章入選精華
            case TYPE_ACHIEVED_LIKE: // 文章達到N人喜歡
            case TYPE_REMOVED_COMMENT: // 文章底下的留言被刪除
            case TYPE_COMMENT: // 文章被回覆
                startActivity(ForumDetailFragment.getLaunchIntent(getActivity(), notification.targetParentId, getString(R.string.title_forum_notification)));
                break;

            case TYPE_INVITE_NICKNAME: // 某文章被票選為You're KING 邀請點擊者設定暱稱
                // The 1 is passed through unchanged as the second argument of
                // ForumMyArticlePagerFragment's launch intent.
                startActivity(ForumMyArticlePagerFragment.getLaunchIntent(getActivity(), 1));
                break;

            // Unknown types open nothing, though they were still marked read above.
            default:
                break;
        }
    }

    @Override
    public void updateNotificationToRead(int position) {
        // position is the adapter index captured at tap time. It assumes the loaded list has not
        // been reordered or reloaded before the server answered.
        getData().get(position).setRead();
        notifyItemChanged(position);
    }

    @Override
    public void updateNotificationAllRead() {
        List<ForumNotification> data = getData();
        for (ForumNotification notification : data) {
            notification.setRead();
        }
        // Every loaded row changed, so a full redraw replaces per-item notifications.
        notifyDataSetChanged();
    }

    @Override
    public boolean supportLoadMore() {
        // Returning true lets the base list request further pages, each passed as the page number
        // to getListResponse.
        return true;
    }

    /**
     * Row renderer that the base list creates through createListItem. bindViews must run before
     * handleData, because handleData uses the bound views.
     */
    static class NotificationItem implements AdapterItem<ForumNotification> {

        @BindView(android.R.id.icon)
        ImageView icon;
        @BindView(android.R.id.text1)
        TextView title;
        @BindView(android.R.id.text2)
        TextView timestamp;
        @BindView(R.id.container)
        View container;
        private PrettyTime prettyTime;

        NotificationItem(PrettyTime prettyTime) {
            this.prettyTime = prettyTime;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_forum_notification;
        }

        @Override
        public void bindViews(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void setViews(View view) {

        }

        @Override
        public void handleData(ForumNotification notification, int position) {
            // Read rows clear the background, and unread rows get a fixed light tint. Both
            // branches are needed because row views are recycled between notifications.
            if (notification.hasRead()) {
                ViewCompat.setBackground(container, null);
            } else {
                container.setBackgroundColor(Color.rgb(231, 242, 242));
            }
            icon.setImageResource(getIconResIdByType(notification.type));

            // html解析
            title.setText(Html.fromHtml(notification.title));

            // prettyTime套件
            timestamp.setText(prettyTime.format(new Date(notification.timestamp * 1000L)));
        }

        /**
         * Related kinds share an icon, such as both removal types using the deleted icon. Any
         * unlisted type falls back to the announcement icon.
         */
        private int getIconResIdByType(String type) {
            switch (type) {
                case TYPE_ANNOUNCE:
                    return R.drawable.ic_forum_notification_announce;
                case TYPE_COMMENT:
                    return R.drawable.ic_forum_notification_msg;
                case TYPE_REPLIED_ARTICLE:
                    return R.drawable.ic_forum_notification_repost;
                case TYPE_REA_COMMENT:
                case TYPE_TAGGED_COMMENT:
                    return R.drawable.ic_forum_notification_tag;
                case TYPE_FEATURED_ARTICLE:
                case TYPE_ACHIEVED_LIKE:
                    return R.drawable.ic_forum_notification_achievement;
                case TYPE_INVITE_NICKNAME:
                    return R.drawable.ic_forum_notification_king;
                case TYPE_SUBSCRIBED_ARTICLE:
                    return R.drawable.ic_forum_notification_crown;
                case TYPE_REMOVED_ARTICLE:
                case TYPE_REMOVED_COMMENT:
                    return R.drawable.ic_forum_notification_deleted;
                default:
                    return R.drawable.ic_forum_notification_announce;
            }
        }
    }
}
