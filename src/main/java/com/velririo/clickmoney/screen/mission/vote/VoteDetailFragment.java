/*
 * Shows one poll task with its creator, question, image, vote counts, options and latest messages,
 * and lets the user vote, like messages and open the full message list. A load goes through
 * sendMessage to doHandleMessageInBackground, which fetches the detail and hands it to setupUi on
 * the UI thread. setupUi then fills the status, the options and the messages in turn. Voting takes
 * two taps on the same option, after which the detail is reloaded and a VoteItemUpdated event is
 * posted. The user_no argument decides whether messages can be liked.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.LeaveMessage;
import com.velririo.clickmoney.event.VoteItemUpdated;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.VoteMsgOperation;
import com.velririo.clickmoney.model.VoteOperation;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.chat.MessageListActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseHandlerFragment;
import com.velririo.common.PhotoViewFragment;
import com.velririo.common.Utils;
import com.velririo.common.drawable.TextDrawable;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * 任務-問卷調查-詳細頁
 */
public class VoteDetailFragment extends BaseHandlerFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the poll number; getLaunchIntent writes it and doGetDetail reads it to
     * request the detail.
     */
    public static final String KEY_TASK_NO = "key_no";
    /**
     * The only message code this fragment sends to its handler; the first load, pull-to-refresh,
     * resume, new-message events and a successful vote all use it.
     */
    private static final int MSG_GET_DETAIL = 100;

    /**
     * Builds an intent that hosts this fragment in CommonLightActivity, using the fragment class
     * name and title id extras. fromUserNo is stored as user_no; a value of 0 enables likes and
     * the trailing dot after message times.
     */
    public static Intent getLaunchIntent(Context context, String vNo, long fromUserNo) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name", VoteDetailFragment.class.getName());
        intent.putExtra(KEY_TASK_NO, vNo);
        intent.putExtra("key_title_res_id", R.string.mission_title_vote_detail);
        intent.putExtra("user_no", fromUserNo);
        return intent;
    }

    @BindView(R.id.image)
    ImageView imageView;

    @BindView(R.id.name)
    TextView tvName;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.voted_count)
    TextView tvVotedCount;
    @BindView(R.id.votes_left)
    TextView tvVotesLeft;
    @BindView(R.id.status)
    TextView tvStatus;
    @BindView(R.id.options_container)
    LinearLayout optionsContainer;
    @BindView(R.id.base_contentContainer)
    SwipeRefreshLayout mPullDownLayout;
    @BindView(R.id.msg_separator)
    TextView tvMsgSeparator;
    @BindView(R.id.msgGroup)
    ViewGroup msgGroup;
    @BindView(R.id.report_stub)
    ViewStub reportStub;

    /**
     * Poll number taken from the loaded detail, not from the arguments; it stays null until the
     * first setupUi, so LeaveMessage events that arrive earlier never match.
     */
    private String mTaskNo;
    /**
     * Creator's user number from the detail; it is 0 until the detail loads, so avatar taps before
     * then do nothing.
     */
    private long mCreatorUserNo;
    /**
     * Message numbers the user has liked. setupUi replaces the list with the server's when one is
     * given, and like taps add or remove entries locally.
     */
    private List<String> userLikedMsgNo = new ArrayList<>();

    /**
     * Set by a LeaveMessage that asks for a deferred reload; onResume consumes it and clears it.
     */
    private boolean reloadWhenForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent keeps receiving events while
        // the fragment is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPullDownLayout != null) {
            // The spinner shows at once because the first load starts below; setupUi or
            // stopRefreshingOnUi turns it off.
            mPullDownLayout.setRefreshing(true);
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        sendMessage(MSG_GET_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vote_detail, container, false);
        setupContentReference(root);
        ButterKnife.bind(this, root);
        // Content starts hidden and is displayed only when a load ends, either by setupUi or by
        // stopRefreshingOnUi after a failure.
        hideContent(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a reload that a LeaveMessage event deferred while the fragment was not in front.
        if (reloadWhenForeground) {
            sendMessage(MSG_GET_DETAIL);
            reloadWhenForeground = false;
        }

    }

    /**
     * EventBus delivers each posted LeaveMessage here by method name; events for other polls are
     * ignored.
     */
    public void onEvent(LeaveMessage message) {
        // 這個投票有新留言時，立即或回到前景時重新載入
        if (message.getFNo().equals(mTaskNo)) {
            if (message.shouldReloadNow()) {
                sendMessage(MSG_GET_DETAIL);
                reloadWhenForeground = false;
            } else {
                reloadWhenForeground = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        // Any message code other than MSG_GET_DETAIL is ignored.
        if (msg.what == MSG_GET_DETAIL) {
            doGetDetail();
        }
    }

    private void doGetDetail() {
        // Returns early when the fragment is detached, since the arguments, the access token and
        // the toasts all need the activity.
        if (getActivity() == null || !isAdded()) return;
        String no = getArguments().getString(KEY_TASK_NO);
        // A missing poll number is reported as a network error, and the spinner stops so the
        // content stays open for a pull-to-refresh retry.
        if (TextUtils.isEmpty(no)) {
            CommonUtils.showToast(R.string.toast_error_network, getActivity());
            stopRefreshingOnUi();
            return;
        }

        // user_no defaults to 0 when absent and is passed to the detail request.
        long fromUserNo = (getArguments() != null) ? getArguments().getLong("user_no", 0) : 0;
        VoteOperation operation = VoteOperation.getDetail(PrefsHelper.getAccessToken(getActivity()), no, fromUserNo);
        if (operation != null) {
            // Status 1 is success, and the UI is built through runOnUiThread. Any other status
            // shows the server's reason, and a null result is reported as a network error.
            if (operation.getStatus() == 1) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupUi(operation);
                        }
                    });
                }

            } else {
                CommonUtils.showToast(operation.getReason(), getActivity());
                stopRefreshingOnUi();
            }
        } else {
            CommonUtils.showToast(R.string.toast_error_network, getActivity());
            stopRefreshingOnUi();
        }

    }

    private void stopRefreshingOnUi() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPullDownLayout != null) {
                    mPullDownLayout.setRefreshing(false);
                    // The pull-down layout is the content container, so it must show to take a retry.
                    displayContent();
                }
            }
        });
    }

    /**
     * Counts as voted only when the server returned a log option with a non-empty option number.
     */
    private boolean iHaveVoted(VoteOperation operation) {
        return operation.myLogOption != null && !TextUtils.isEmpty(operation.myLogOption.optionNo);
    }

    private boolean isStatusNormal (VoteOperation operation) {
        // Status 1 is the only state in which option clicks are accepted; setupStatus shows -2 as
        // rejected and -1 as in review.
        return operation.detail.status == 1;
    }

    private boolean isVoteFinished(VoteOperation operation) {
        return operation.finished;
    }

    @OnClick(R.id.avatar)
    protected void onUserAvatarClicked() {
        // 查看個人資訊
        if (mCreatorUserNo != 0) {
            // Opens the creator's profile and sends an analytics event.
            LaunchUtils.launchProfileActivity(getActivity(), mCreatorUserNo);
            Application application = (Application) getActivity().getApplication();
            Tracker t = application.getTracker(); // Get tracker.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("投票")
                    .setAction("查看個人資料")
                    .setLabel("從發起人")
                    .build());
        }
    }

    private void setupUi(final VoteOperation operation) {
        // Both numbers are cached here because later avatar taps, likes and the full message list
        // use them after this method returns.
        mCreatorUserNo = operation.detail.userNo;
        mTaskNo = operation.detail.no;
        if (operation.myLog.userLikedMsgNo != null) {
            userLikedMsgNo = operation.myLog.userLikedMsgNo;
        }
        tvName.setText(String.format(getString(R.string.text_prefix_asked), operation.detail.userName));
        // The title arrives as HTML and is converted to plain text, so any styling is dropped.
        tvTitle.setText(Html.fromHtml(operation.detail.title).toString());
        if (!TextUtils.isEmpty(operation.detail.avatarUrl)) {
            Picasso.with(getActivity()).load(operation.detail.avatarUrl).placeholder(R.drawable.icon_avatar).noFade().into(ivAvatar);
        }
        // Without an image URL the image view is removed from the layout instead of being left
        // empty.
        if (!TextUtils.isEmpty(operation.detail.imgUrl)) {
            Picasso.with(getActivity()).load(operation.detail.imgUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        tvVotedCount.setText(String.format(getString(R.string.n_people_voted), operation.detail.votedCount));
        // Remaining votes are the cap minus the votes cast; a cap of 100 with 37 cast shows 63.
        tvVotesLeft.setText(String.format(getString(R.string.left_n_votes), (operation.detail.maxCount - operation.detail.votedCount)));

        // Status, options and messages are rebuilt from scratch on every load, so repeated
        // refreshes do not duplicate rows.
        setupStatus(operation);
        setupOptions(operation);
        setupMessages(operation);

        // The report block appears only when a refuse reason is present, and at most once per
        // fragment.
        handleReportReason(operation.detail.refuseReason, null);

        // A successful load ends here; failed loads end in stopRefreshingOnUi instead.
        mPullDownLayout.setRefreshing(false);
        displayContent();
    }

    private void setupStatus(VoteOperation operation) {
        // Checks run in priority order: a finished poll shows the limit text even if the user
        // voted, and having voted outranks the rejected (-2) and in-review (-1) states.
        if (isVoteFinished(operation)) {
            tvStatus.setText(R.string.text_reach_limit);
        } else if (iHaveVoted(operation)) {
            tvStatus.setText(R.string.i_have_voted);
        } else if (operation.detail.status == -2) {
            tvStatus.setText(R.string.text_poll_reject);
        } else if (operation.detail.status == -1) {
            tvStatus.setText(R.string.text_in_review);
        } else {
            tvStatus.setText(R.string.not_voted_yet);
        }
    }

    private void setupOptions(final VoteOperation operation) {

        // The total and the fractions to round up are computed once before the loop, so each
        // option can claim one round-up entry as its row is built.
        int total = getTotalVotes(operation.optionList);
        List<Float> roundUpNums = getRoundUpValueList(operation.optionList);

        optionsContainer.removeAllViews();

        // One row is inflated per option; the holder is stored as the row's tag so
        // handleOptionViewClicked can restyle rows it finds in the container.
        for (final VoteOperation.Option option : operation.optionList) {
            View item = View.inflate(getActivity(), R.layout.item_vote_option, null);
            final OptionViewHolder holder = new OptionViewHolder(item);
            item.setTag(holder);
            holder.tvTitle.setText(Html.fromHtml(option.title).toString());

            TextDrawable layerDrawable;
            // The header has three looks: the user's own choice gets yellow text with a border on
            // white, other options of a finished or already voted poll get dark text with a
            // border, and options still open get white text on grey.
            if (operation.myLogOption != null && option.no.equals(operation.myLogOption.optionNo)) {
                item.setActivated(true);
                layerDrawable = TextDrawable.builder().beginConfig()
                        .textColor(getResources().getColor(R.color.yellow)).fontSize(Utils.convertSpToPx(getActivity(), 16))
                        .withBorder(Utils.convertDpToPx(getActivity(), 1)).endConfig().buildRound(option.prefix, Color.WHITE);
            } else if (isVoteFinished(operation) || (operation.myLogOption != null && !TextUtils.isEmpty(operation.myLogOption.optionNo))) {
                layerDrawable = TextDrawable.builder().beginConfig()
                        .textColor(getResources().getColor(R.color.text_dark_05)).fontSize(Utils.convertSpToPx(getActivity(), 16))
                        .withBorder(Utils.convertDpToPx(getActivity(), 1)).endConfig().buildRound(option.prefix, Color.WHITE);
            } else {
                layerDrawable = TextDrawable.builder().beginConfig()
                        .textColor(Color.WHITE).endConfig()
                        .buildRound(option.prefix, getResources().getColor(R.color.grey_03));
            }
            holder.ivHeader.setImageDrawable(layerDrawable);
            holder.ivHeader.setTag(option.prefix); // 保存選項字母，重繪 header 時使用
            // Percentages appear only when results are public, meaning the poll is finished or the
            // user has voted. They are skipped when no votes exist, which avoids dividing by zero.
            if (total != 0 && (isVoteFinished(operation) || (operation.myLogOption != null
                    && !TextUtils.isEmpty(operation.myLogOption.optionNo)))) {

                // Integer division floors the share. If this option's fraction is still in
                // roundUpNums, the option gains one point and that entry is removed, so each equal
                // fraction is used only as often as needed. With votes 1, 1, 1 each option floors
                // to 33 and there is one entry of 0.333..., so the first option shows 34% and the
                // others 33%, which sums to 100.
                int percentage = option.totalVotes * 100 / total;
                if (roundUpNums.remove((option.totalVotes * 100f / total) - percentage)) {
                    percentage++;
                }

                // The progress target is the percentage times 100, so 34% animates to 3400, and
                // the animator is wrapped in an exponential ease-out curve.
                ObjectAnimator animator = ObjectAnimator.ofInt(holder.progress, "progress", percentage * 100);
                animator.setDuration(2000);
                Glider.glide(Skill.ExpoEaseOut, 1200, animator).start();
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(percentage + "%");
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row gets this listener; handleOptionViewClicked decides whether a
                    // click does anything.
                    handleOptionViewClicked(view, option, operation);
                }
            });
            optionsContainer.addView(item);
        }
    }

    /**
     * Returns the fractions that must be rounded up so the floored percentages add up to exactly
     * 100. Each option's floor is subtracted from 100, and as many of the largest fractions as
     * points remain are kept. With votes 2 and 1, the floors are 66 and 33 with fractions 0.667
     * and 0.333; 1 point remains, so only 0.667 is returned and the first option becomes 67%. With
     * no votes the list is empty.
     */
    private List<Float> getRoundUpValueList(List<VoteOperation.Option> list) {
        List<Float> diff = new ArrayList<>();

        int total = getTotalVotes(list);
        if(total == 0)
            return new ArrayList<>();

        int percentage;
        int remaining = 100;
        for (VoteOperation.Option option: list) {
            percentage = option.totalVotes * 100 / total;
            diff.add((option.totalVotes * 100f / total) - percentage);
            remaining -= percentage;
        }

        // Descending order puts the largest fractions first. setupOptions computes the same float
        // expression, so its remove matches these entries exactly.
        Collections.sort(diff, Collections.reverseOrder());
        //得到要進位的數值
        return diff.subList(0, remaining);
    }

    //計算出整個投票人數
    private int getTotalVotes(List<VoteOperation.Option> list) {
        int total = 0;
        for (VoteOperation.Option option: list) {
            total += option.totalVotes;
        }
        return total;
    }

    private void handleOptionViewClicked(View view, VoteOperation.Option option, VoteOperation operation) {
        // Clicks do nothing once the poll is finished, is not in normal status, or already has the
        // user's vote.
        if (isVoteFinished(operation) || !isStatusNormal(operation) || (operation.myLogOption != null && !TextUtils.isEmpty(operation.myLogOption.optionNo))) {
            return;
        }

        if (view.isActivated()) { // 再點一次已選的選項即投票
            doVote(operation.detail.no, option.no);
        } else {
            //先處理原來選的
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                View v = optionsContainer.getChildAt(i);
                if (v.isActivated()) {
                    v.setActivated(false);
                    OptionViewHolder holder = ((OptionViewHolder) v.getTag());
                    holder.tvStatus.setVisibility(View.GONE);
                    holder.ivIndicator.setVisibility(View.GONE);
                    // The previously selected row gets a grey header, a hidden indicator and
                    // status, and a dark title. Its letter comes from the header's tag because the
                    // option object is not reachable here.
                    TextDrawable drawable = TextDrawable.builder().beginConfig()
                            .textColor(Color.WHITE).fontSize(Utils.convertSpToPx(getActivity(), 16)).endConfig()
                            .buildRound(holder.ivHeader.getTag().toString(), getResources().getColor(R.color.grey_02));
                    holder.ivHeader.setImageDrawable(drawable);
                    holder.ivIndicator.clearAnimation();
                    holder.ivIndicator.setVisibility(View.GONE);
                    holder.tvStatus.setVisibility(View.GONE);
                    holder.tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_dark_05));
                }
            }


            // The tapped row becomes the only activated one, with a yellow header and title, a
            // shaking indicator and the vote label, so the next tap on it calls doVote.
            view.setActivated(true);
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(Color.WHITE).fontSize(Utils.convertSpToPx(getActivity(), 16)).endConfig()
                    .buildRound(option.prefix, getResources().getColor(R.color.yellow));

            OptionViewHolder holder = (OptionViewHolder) view.getTag();
            holder.ivHeader.setImageDrawable(drawable);
            holder.ivIndicator.setVisibility(View.VISIBLE);
            holder.ivIndicator.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake));
            holder.tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(R.string.action_vote);
        }
    }

    private void doVote(final String taskNo, final String optionNo) {
        // The dialog blocks further taps while the request runs, and both completion callbacks
        // dismiss it.
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                // Tasks.executeInBackground runs this off the UI thread and passes the result or
                // exception to the Completion callbacks below.
                return VoteOperation.doVote(PrefsHelper.getAccessToken(getActivity()), taskNo, optionNo);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (result != null) {
                    // On success the detail is reloaded, which redraws the options with
                    // percentages, and VoteItemUpdated is posted with this poll's number.
                    if (result.getStatus() == 1) {
                        onRefresh();
                        EventBus.getDefault().post(new VoteItemUpdated(taskNo));
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    // A null result is reported as a network error.
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                // An exception from the request is shown as its message text.
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }

    @Override
    public void onRefresh() {
        sendMessage(MSG_GET_DETAIL);
    }

    private void setupMessages(VoteOperation operation) {
        // The separator shows the server's total message count, which may be larger than the
        // number of messages returned.
        tvMsgSeparator.setText(String.format(getString(R.string.n_messages), operation.detail.msgCount));
        msgGroup.removeAllViews();

        if (operation.detail.msgCount > 0) {
            List<com.velririo.clickmoney.model.Message> messageList = operation.msgList;
            if (messageList != null) {
                for (com.velririo.clickmoney.model.Message msg : messageList) {
                    View msgView = setupAndObtainMsgView(msg);
                    if (msgView != null) {
                        msgGroup.addView(msgView);
                    }
                }

                // 留言數多於已載入的留言時，顯示「查看更多」
                if (operation.detail.msgCount > messageList.size()) {
                    // Returning here skips only the show-more row; the loaded messages were
                    // already added.
                    if (getActivity() == null) {
                        return;
                    }
                    // The reference is kept in a field, and tapping it opens the same full list as
                    // the show_messages button.
                    showMoreView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.auction_detail_show_more_msg, null);
                    showMoreView.setText(String.format(getString(R.string.text_auction_msg_show_more), operation.detail.msgCount));
                    msgGroup.addView(showMoreView);
                    showMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onLeaveMsgButtonClicked();
                        }
                    });
                }
            }
        } else {
            // Placeholder row for a poll without messages.
            View msgView = getActivity().getLayoutInflater().inflate(R.layout.auction_detail_no_msg, null);
            msgGroup.addView(msgView);
        }
    }

    /**
     * Inflates and fills one message row; returns null when the fragment has no activity, and
     * setupMessages then skips that message.
     */
    private View setupAndObtainMsgView(final com.velririo.clickmoney.model.Message item) {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.auction_msg_detail_item, null);
            MsgItemHolder holder = new MsgItemHolder(view);
            // The avatar falls back to the default icon both when there is no URL and when the
            // download fails.
            if (!TextUtils.isEmpty(item.imgUrl)) {
                Picasso.with(getActivity()).load(item.imgUrl).placeholder(R.drawable.icon_avatar).error(R.drawable.icon_avatar).noFade().into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.icon_avatar);
            }
            if (!TextUtils.isEmpty(item.msgImgUrl)) {
                Picasso.with(getActivity()).load(item.msgImgUrl).placeholder(R.drawable.progress_anim).into(holder.attachImage);
                // The image URL is stored as the view's tag; MsgItemHolder's click listener opens
                // it in the photo viewer, and a null tag makes taps do nothing.
                holder.attachImage.setTag(item.msgImgUrl);
            } else {
                holder.attachImage.setVisibility(View.GONE);
                holder.attachImage.setTag(null);
            }

            long fromUserNo = (getArguments() != null) ? getArguments().getLong("user_no", 0) : 0;

            if (!TextUtils.isEmpty(item.userName)) {
                holder.nickname.setText(item.userName);
            } else {
                holder.nickname.setText(R.string.text_anonymous);
            }
            holder.msg.setText(Html.fromHtml(item.msg));
            // The timestamp is in seconds and is multiplied by 1000 for Date; the cast to long
            // comes before the multiplication, so the product is computed in long arithmetic.
            String timeAgo = new PrettyTime(Locale.getDefault()).format(new Date((long) item.timestamp * 1000));
            // Private messages get a red suffix after the relative time; the span covers only the
            // appended suffix, from offset to the end.
            if (item.isPrivate()) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(timeAgo);
                int offset = sb.length();
                sb.append(getString(R.string.text_private_tail));
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_700)), offset, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The trailing dot separates the time from the like view, which is set up only
                // when user_no is 0.
                if (fromUserNo == 0) {
                    sb.append("・");
                }
                holder.timestamp.setText(sb);
            } else {
                if (fromUserNo == 0) {
                    holder.timestamp.setText(timeAgo + "・");
                } else {
                    holder.timestamp.setText(timeAgo);
                }
            }

            if (fromUserNo == 0) {
                // 只有 user_no 為 0 時才能按讚
                setupLikeView(holder.likeView, item.likeCount, isLiked(item.no));
                holder.likeView.setTag(item);
                holder.likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.velririo.clickmoney.model.Message msg = (com.velririo.clickmoney.model.Message) v.getTag();
                        if (msg != null) {
                            if (isLiked(msg.no)) {
                                // The count and the liked list change locally first and the view
                                // is redrawn at once; doLikeMsg then sends the new state without
                                // waiting for a reply.
                                msg.likeCount--;
                                userLikedMsgNo.remove(msg.no);
                            } else {
                                msg.likeCount++;
                                userLikedMsgNo.add(msg.no);
                            }
                            setupLikeView((TextView) v, msg.likeCount, isLiked(msg.no));
                            v.setTag(msg);

                            doLikeMsg(mTaskNo, msg.no, isLiked(msg.no));
                        }
                    }
                });
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the author's profile and logs an analytics event labelled as coming
                    // from a message.
                    LaunchUtils.launchProfileActivity(getActivity(), item.userNo);

                    Application application = (Application) getActivity().getApplication();
                    Tracker t = application.getTracker(); // Get tracker.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("投票")
                            .setAction("查看個人資料")
                            .setLabel("從留言")
                            .build());
                }
            });
        }
        return view;
    }

    /**
     * The show-more row most recently added by setupMessages; each rebuild replaces it.
     */
    TextView showMoreView;

    private void doLikeMsg(final String taskNo, final String msgNo, final boolean isLike) {
        // 要call api，所以在非 UI thread 執行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the request if the fragment has lost its activity, since the access token
                // is read through it; the outcome of the request is not checked.
                if (getActivity() != null) {
                    VoteMsgOperation.likeMessage(PrefsHelper.getAccessToken(getActivity()), taskNo, msgNo, isLike);
                }
            }
        }).start();

    }

    private boolean isLiked(String msgNo) {
        return userLikedMsgNo.contains(msgNo);
    }

    /**
     * Sets the thumb icon and text colour for the liked state, then shows the count, or the plain
     * like label when the count is zero or less.
     */
    private void setupLikeView(TextView likeView, int likeCount, boolean userLiked) {
        likeView.setVisibility(View.VISIBLE);

        Drawable drawable;
        if (userLiked) {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thumb_up_activated, null);
            likeView.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thumb_up_deactivated, null);
            likeView.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is applied
        // first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        likeView.setCompoundDrawables(drawable, null, null, null);

        if (likeCount > 0) {
            likeView.setText(String.valueOf(likeCount));
        } else {
            likeView.setText(R.string.text_like);
        }
    }

    /**
     * Guards handleReportReason, because a ViewStub can only be inflated once.
     */
    boolean isInflated = false;

    private void handleReportReason(final String reason, String status) {
        // 沒有原因或已經顯示過就不出現
        if (!TextUtils.isEmpty(reason) && getActivity() != null && !isInflated) {
            // ui thread上 inflate report view
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The inflated layout takes the stub's place; its button opens the fan page
                    // and its text shows the reason.
                    View inflated = reportStub.inflate();
                    isInflated = true;

                    View reportButton = inflated.findViewById(R.id.btnReport);
                    reportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LaunchUtils.launchFanPageAcitvity(getActivity());
                        }
                    });
                    TextView tvReason = inflated.findViewById(R.id.report_description);
                    tvReason.setText(reason);
                }
            });
        }

    }

    // 查看全部留言
    @OnClick(R.id.show_messages)
    protected void onLeaveMsgButtonClicked() {
        // Opens the full message list with this poll's number, a copy of the liked list so that
        // screen starts with the same like states, and the same user_no.
        Intent intent = new Intent();
        intent.setClass(getActivity(), MessageListActivity.class);
        intent.putExtra("key_title_res_id", R.string.text_all_messages);
        intent.putExtra("KEY_FNO", mTaskNo);
        intent.putExtra("key_fragment_name", VoteMsgListFragment.class.getName());
        intent.putExtra("key_like_msg_list", new ArrayList<>(userLikedMsgNo));
        long fromUserNo = (getArguments() != null) ? getArguments().getLong("user_no", 0) : 0;
        intent.putExtra("user_no", fromUserNo);
        // SINGLE_TOP reuses the list activity if it is already on top instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * One instance is created per option row in setupOptions, and its binding class fills the
     * fields.
     */
    class OptionViewHolder {
        @BindView(R.id.progress)
        ProgressBar progress;
        @BindView(R.id.header)
        ImageView ivHeader;
        @BindView(R.id.status)
        TextView tvStatus;
        @BindView(R.id.indicator)
        ImageView ivIndicator;
        @BindView(R.id.title)
        TextView tvTitle;

        OptionViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for one message row; besides binding its views, it makes the attached image open a
     * photo viewer.
     */
    static class MsgItemHolder {
        @BindView(R.id.circleView)
        CircleImageView avatar;
        @BindView(R.id.nickname)
        TextView nickname;
        @BindView(R.id.msg)
        TextView msg;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.attach_image)
        ImageView attachImage;
        @BindView(R.id.like_view)
        TextView likeView;

        public MsgItemHolder(View view) {
            ButterKnife.bind(this, view);
            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof ImageView) {
                        // Only a String tag, which is set when the message has an image, leads to
                        // the photo viewer.
                        if (view.getTag() != null && view.getTag() instanceof String) {
                            Intent intent = PhotoViewFragment.getLaunchIntent(view.getContext(), String.valueOf(view.getTag()));
                            view.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }

    }
}
