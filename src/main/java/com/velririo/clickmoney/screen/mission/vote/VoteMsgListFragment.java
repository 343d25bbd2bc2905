/*
 * Shows the message list of a vote task and lets the user post messages and like them.
 * getListResponse fetches pages through the vote service, optionally narrowed to one user.
 * createListItem builds a MsgItemHolder for each row, and the holder renders the avatar, name,
 * text, relative time and like toggle. Likes are tracked in one list of message numbers that the
 * fragment shares with every holder it creates; a toggle updates that list in place and is then
 * sent on a new thread. A new message is sent by an AsyncTask and, on status 1, inserted at the
 * top and announced as a LeaveMessage event.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.LeaveMessage;
import com.velririo.clickmoney.model.Message;
import com.velririo.clickmoney.model.VoteMsgOperation;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.MessageListResponse;
import com.velririo.clickmoney.screen.auction.chat.MessageListFragment;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.PhotoViewFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import rx.Observable;

public class VoteMsgListFragment extends MessageListFragment {

    /**
     * Argument key for the message numbers the user has already liked; it is read in
     * onActivityCreated.
     */
    public static final String KEY_LIKED_NO_LIST = "key_like_msg_list";

    /**
     * The same list instance is passed to every row holder, which adds and removes message numbers
     * in place when a like is toggled.
     */
    private List<String> userLikedMsgNo = new ArrayList<>();

    /**
     * One formatter is shared by all rows and produces relative times in the device locale.
     */
    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the initial empty list with the argument list, so holders created afterwards
        // share that instance.
        userLikedMsgNo = getArguments().getStringArrayList(KEY_LIKED_NO_LIST);
    }

    @Override
    protected Observable<MessageListResponse> getListResponse(int startFrom) {
        // A user_no of 0 or absent means no user filter. Both optional values are sent as null
        // when not positive; for example, startFrom 0 is sent as null.
        long user = 0;
        if (getArguments() != null) {
            user = getArguments().getLong("user_no", 0L);
        }
        return RetrofitManager.getVoteService().getMessageList(
                PrefsHelper.getAccessToken(getActivity()),
                fNo,
                user > 0 ? user : null,
                startFrom > 0 ? startFrom : null
        );
    }

    @Override
    protected void sendGATrackEvent() {
        // Skipped when detached, because the tracker is reached through the activity's
        // Application.
        if (getActivity() != null) {
            Tracker t = ((com.velririo.clickmoney.Application) getActivity().getApplication()).getTracker();
            t.setScreenName("投票留言列表");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected AdapterItem createListItem(int position) {
        // Rows show like controls only when no user_no filter is set (user == 0).
        long user = 0;
        if (getArguments() != null) {
            user = getArguments().getLong("user_no", 0L);
        }
        return new MsgItemHolder(getActivity(), prettyTime, user == 0, userLikedMsgNo, new LikeCallback() {
            @Override
            public void likePressed(String msgNo, boolean value) {
                doLikeMsg(fNo, msgNo, value);
            }
        });
    }

    /**
     * Sends a like or unlike on a plain background thread, and the returned value is not used. The
     * holder has already updated the count and the shared list before this runs.
     */
    private void doLikeMsg(final String taskNo, final String msgNo, final boolean value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is checked inside the thread because the fragment may detach
                // between the click and the thread running.
                if (getActivity() != null) {
                    VoteMsgOperation.likeMessage(
                            PrefsHelper.getAccessToken(getActivity()),
                            taskNo,
                            msgNo,
                            value
                    );
                }
            }
        }).start();
    }

    @Override
    protected void doLeaveMsg(final String msg, final String imgUrl, final boolean isPrivate) {
        // Shows a progress dialog while addMessage runs off the main thread, then handles the
        // result in onPostExecute on the main thread.
        new AsyncTask<Void, Void, VoteMsgOperation>() {

            ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

            @Override
            protected void onPreExecute() {
                pd.setMessage(getString(R.string.loading));
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                // show is wrapped because Dialog.show can throw when the activity's window is
                // gone.
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected VoteMsgOperation doInBackground(Void... params) {
                return VoteMsgOperation.addMessage(
                        PrefsHelper.getAccessToken(getActivity()),
                        fNo,
                        msg,
                        imgUrl
                );
            }

            @Override
            protected void onPostExecute(VoteMsgOperation response) {
                // Dismiss is guarded the same way, since the activity may have gone while the
                // request ran.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    // A null response is treated as a network failure. Status 1 means success, and
                    // any other status shows the reason text from the response.
                    if (response != null) {
                        if (response.getStatus() == 1) {
                            animatedAdd();
                            EventBus.getDefault().post(LeaveMessage.newInstance(false, fNo));
                        } else {
                            Toast.makeText(getActivity(), response.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Builds the new row locally from the sent text, image and privacy flag instead of
            // reloading the list. It inserts the row at index 0 and scrolls there so the new
            // message is visible.
            private void animatedAdd() {
                if (getActivity() != null) {
                    // The Handler is created on the main thread, because onPostExecute runs there,
                    // so the insert runs on a later pass of the main loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            com.velririo.clickmoney.model.Message msgItem = com.velririo.clickmoney.model.Message.newInstance(getActivity(), msg, imgUrl, isPrivate);
                            addData(0, msgItem);
                            mRecyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        }.execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_message_pure_input_text;
    }

    /**
     * Renders one message row. bindViews fills the fields through the generated binding, setViews
     * attaches the attachment click, and handleData redraws the row for each item.
     */
    static class MsgItemHolder implements AdapterItem<Message> {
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

        Context context;
        PrettyTime prettyTime;
        boolean showLike;
        /**
         * Shared with the fragment and changed here whenever a like is toggled.
         */
        List<String> userLikedMsgNo;
        LikeCallback likeCallback;

        public MsgItemHolder(Context context, PrettyTime prettyTime, boolean showLike, List<String> userLikedMsgNo, LikeCallback likeCallback) {
            this.context = context;
            this.prettyTime = prettyTime;
            this.showLike = showLike;
            this.userLikedMsgNo = userLikedMsgNo;
            this.likeCallback = likeCallback;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.auction_msg_list_item;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {
            // Opens the photo viewer only when the tag holds a URL string. setupMsgItemView sets
            // the tag to the attachment URL or to null, so a click on a row without an attachment
            // does nothing.
            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof ImageView) {
                        if (v.getTag() != null && v.getTag() instanceof String) {
                            v.getContext().startActivity(PhotoViewFragment.getLaunchIntent(v.getContext(), String.valueOf(v.getTag())));
                        }
                    }
                }
            });
        }

        @Override
        public void handleData(Message item, int position) {
            setupMsgItemView(item);
        }

        protected void setupMsgItemView(final Message item) {

            if (!TextUtils.isEmpty(item.imgUrl)) {
                Picasso.with(context)
                        .load(item.imgUrl)
                        .placeholder(R.drawable.icon_avatar)
                        .error(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                // Cancelling the pending load keeps an earlier request for this view from
                // overwriting the default avatar.
                Picasso.with(context).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
                attachImage.setTag(null);
            }

            if (!TextUtils.isEmpty(item.msgImgUrl)) {
                attachImage.setVisibility(View.VISIBLE);
                attachImage.setTag(item.msgImgUrl);
                Picasso.with(context)
                        .load(item.msgImgUrl)
                        .placeholder(R.drawable.progress_anim)
                        .into(attachImage);
            } else {
                attachImage.setTag(null);
                attachImage.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.userName)) {
                nickname.setText(item.userName);
            } else {
                nickname.setText(R.string.text_anonymous);
            }

            // Only messages with no object type, or with type product, show their text, parsed as
            // HTML; other types show a fixed notice.
            if (supportedObjectType(item.objectType)) {
                if (!TextUtils.isEmpty(item.msg)) {
                    msg.setText(Html.fromHtml(item.msg));
                } else {
                    msg.setText("");
                }
            } else {
                msg.setText(R.string.text_unsupported_msg_type);
            }

            // The timestamp is in seconds. Multiplying by 1000L converts it to milliseconds in
            // long arithmetic, for example 60 becomes 60000.
            String time = prettyTime.format(new Date(item.timestamp * 1000L));
            if (item.isPrivate()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(time);
                // start marks where the private suffix begins, so only the suffix is coloured red.
                int start = ssb.length();
                ssb.append(context.getString(R.string.text_private_tail));
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_700)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                timestamp.setText(ssb);
            } else {
                timestamp.setText(time);
            }

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LaunchUtils.launchProfileActivity(context, item.userNo);
                }
            });

            if (showLike && likeView != null) {
                // The separator is appended after the time only when the like view is shown.
                timestamp.append("・");
                setupLikeView(likeView, item.likeCount, isLiked(item.no));
                // The item is kept in the tag so that the click handler updates the item bound at
                // the time of the click.
                likeView.setTag(item);
                likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = (Message) v.getTag();
                        if (msg != null) {
                            // The toggle is applied locally first: the count and the shared list
                            // change, the view is redrawn, and then the callback reports the new
                            // state. For example, an unliked message with likeCount 3 becomes 4,
                            // and its number is added to the list.
                            if (isLiked(msg.no)) {
                                --msg.likeCount;
                                userLikedMsgNo.remove(msg.no);
                            } else {
                                ++msg.likeCount;
                                userLikedMsgNo.add(msg.no);
                            }
                            setupLikeView((TextView) v, msg.likeCount, isLiked(msg.no));
                            v.setTag(msg);
                            likeCallback.likePressed(msg.no, isLiked(msg.no));
                        }
                    }
                });
            }
        }

        private boolean isLiked(String msgNo) {
            return userLikedMsgNo.contains(msgNo);
        }

        private void setupLikeView(TextView likeView, int likeCount, boolean checked) {
            likeView.setVisibility(View.VISIBLE);
            Drawable d = null;
            if (checked) {
                d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_thumb_up_activated, null);
                likeView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_thumb_up_deactivated, null);
                likeView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            }
            // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon
            // would have zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            likeView.setCompoundDrawables(d, null, null, null);
            // A count of 0 or less shows the like label instead of a number.
            if (likeCount > 0) {
                likeView.setText(String.valueOf(likeCount));
            } else {
                likeView.setText(R.string.text_like);
            }
        }

        /**
         * A null or empty type counts as supported; otherwise only product is supported.
         */
        private boolean supportedObjectType(String objectType) {
            if (!TextUtils.isEmpty(objectType)) {
                if ("product".equals(objectType)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Lets holders report toggles without holding a reference to the fragment.
     */
    private interface LikeCallback {
        void likePressed(String msgNo, boolean value);
    }
}
