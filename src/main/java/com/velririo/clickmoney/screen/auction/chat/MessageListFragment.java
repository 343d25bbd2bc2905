/*
 * Shows the message thread of one auction item, named by fNo, as a paged list with a text box for
 * leaving new messages. The base list fragment drives loading through getListResponse and builds
 * each row with a MsgItemHolder, while this class adds sending. A text send goes through
 * onLeaveMsg, through a confirm dialog when private mode is on, and then through doLeaveMsg.
 * doLeaveMsg posts to the auction service, puts the new message at the top on success and
 * broadcasts a LeaveMessage event. A photo send takes a detour: a ChooseImageDialogFragment posts
 * a SendMsgInstruction on the EventBus, and the fragment acts on it only if the item number and
 * uniqueTimestamp match its own.
 */
package com.velririo.clickmoney.screen.auction.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.LeaveMessage;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.Message;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.MessageListResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;
import com.velririo.common.LeavePhotoDialogFragment;
import com.velririo.common.PhotoViewFragment;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import org.ocpsoft.prettytime.PrettyTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 留言列表
 */
public class MessageListFragment extends BaseRecyclerViewFragment<Message, MessageListResponse> {
    /**
     * Argument key, and saved-state key, for the item number this list belongs to.
     */
    public static final String KEY_FNO = "KEY_FNO";
    /**
     * Saved-state key for uniqueTimestamp, so that a recreated fragment still matches instructions
     * posted by a photo dialog it opened earlier.
     */
    private static final String KEY_UNI_TIMESTAMP = "key_uni_timestamp";
    /**
     * Item number used for loading, sending and filtering events; it stays null until
     * onActivityCreated assigns it.
     */
    protected String fNo;

    @BindView(R.id.msgInput) protected EditText mMsgInput;
    @BindView(R.id.send_button) View btnSend;
    /**
     * Optional in the layout. When it is absent, no click handler is wired for it and the field
     * stays null.
     */
    @BindView(R.id.privateMsg) @Nullable protected ImageView indicatorPrivate;

    /**
     * Flipped by the private indicator. onLeaveMsg reads it to decide whether to ask for
     * confirmation before sending.
     */
    private boolean isPrivateMsg = false;

    /**
     * Shared with every row holder so that times are shown relative to now in the device locale.
     */
    protected PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
    /**
     * Zero until a photo dialog is opened. It is then set and passed to that dialog, and
     * SendMsgInstruction events that carry any other value are ignored.
     */
    private long uniqueTimestamp;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here covers both onEvent overloads. The unregister in onDestroy pairs with
        // it, so a destroyed fragment gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新留言列表
     * @param leaveMessage event
     */
    public void onEvent(LeaveMessage leaveMessage) {
        //only reload when the event is for this item
        if(leaveMessage.shouldReloadNow() && leaveMessage.getFNo().equals(fNo)) {
            triggerGetData();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //record unique timestamp for identify the fragment receiving the leave message instruction
        outState.putLong(KEY_UNI_TIMESTAMP, uniqueTimestamp);
        outState.putString(KEY_FNO, fNo);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        // Saved state wins, so a recreated fragment keeps its uniqueTimestamp and item number. On
        // a fresh start the arguments must hold KEY_FNO.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_UNI_TIMESTAMP)) {
            uniqueTimestamp = savedInstanceState.getLong(KEY_UNI_TIMESTAMP);
            fNo = savedInstanceState.getString(KEY_FNO);
        } else {
            fNo = getArguments().getString(KEY_FNO);
        }
        // Because fNo is assigned first, getListResponse already has the item number if loading
        // starts during the super call.
        super.onActivityCreated(savedInstanceState);
        sendGATrackEvent();
    }

    /** Send screen name to Google Analytics */
    protected void sendGATrackEvent() {
        // Skipped when the fragment is detached, because the tracker comes from the activity's
        // application.
        if (getActivity() != null) {
            // The cast throws unless the app's application object is this Application subclass.
            Application application = (Application) getActivity().getApplication();
            Tracker tracker = application.getTracker();

            //Set screen name
            tracker.setScreenName("商品留言列表");
            //Send a screen view
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId, so subclasses can swap it. The root goes to
        // setupContentReference before the annotated fields are bound.
        View root = inflater.inflate(getLayoutResId(), container, false);
        setupContentReference(root);
        ButterKnife.bind(this, root);
        mMsgInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For the Enter key, IME_NULL arrives with both a down and an up event, so
                // checking ACTION_DOWN sends once per press. Returning true consumes every editor
                // action either way.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
                    onLeaveMsg(v.getText().toString());
                return true;
            }
        });
        // Sets the starting state of the button. The watcher below only reacts to later edits, so
        // together they keep the button enabled exactly while the box holds text.
        btnSend.setEnabled(mMsgInput.getText().length() != 0);
        mMsgInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnSend.setEnabled(editable.length() != 0);
            }
        });
        return root;
    }

    /** Return the empty view shown when the data list is empty. */
    @Override protected View getEmptyView(View parentView){
        // Uses the layout's own empty-text stub when it has one, and falls back to the base
        // class's empty view when it does not.
        ViewStub emptyStub = (ViewStub) parentView.findViewById(R.id.stub_empty_text);
        if(emptyStub != null) {
            return emptyStub.inflate();
        }
        return super.getEmptyView(parentView);
    }

    @Override protected AdapterItem createListItem(int i) {
        // Each row gets its own holder that shares the fragment's activity and PrettyTime. The
        // position argument is not used.
        return new MsgItemHolder(getActivity(), prettyTime);
    }

    @Override protected Observable<MessageListResponse> getListResponse(int index) {
        // Fetches one page by index for the current item, using the stored access token.
        // supportLoadMore below turns on further pages.
        return RetrofitManager.getAuctionService().getAuctionItemMessages(
                PrefsHelper.getAccessToken(getActivity()), fNo, index);
    }

    @Override protected boolean supportLoadMore(){
        return true;
    }

    /**
     * Receive send msg instruction from ChooseImageDialogFragment
     */
    public void onEvent(SendMsgInstruction sendMsgInstruction) {
        // fNo is checked for null first because an instruction can arrive before onActivityCreated
        // sets it. Both the item number and the timestamp this fragment handed to its dialog must
        // match.
        if (fNo != null && fNo.equals(sendMsgInstruction.no) && uniqueTimestamp == sendMsgInstruction.uniqueTimestamp) {
            doLeaveMsg(sendMsgInstruction.msg, sendMsgInstruction.imgUrl,
                    sendMsgInstruction.isPrivate);
        }
    }

    /**
     * A subclass may return another layout, but that layout must contain msgInput and send_button,
     * because the binding requires both.
     */
    protected int getLayoutResId() {
        return R.layout.base_list_chat_input_text;
    }

    /**
     * Handle click action for send new message
     */
    @OnClick(R.id.send_button) protected void onSendBtnClicked() {
        onLeaveMsg(mMsgInput.getText().toString());
    }

    /**
     * Handle click action for set a message is private or public
     */
    @OnClick(R.id.privateMsg) @Optional protected void onPrivateIndicatorClicked() {
        // Flips the mode and swaps the lock icon to match. onLeaveMsg also calls this, which is
        // only reached with private mode on after the indicator has been clicked, so
        // indicatorPrivate exists then.
        isPrivateMsg = !isPrivateMsg;
        indicatorPrivate.setImageResource(isPrivateMsg ?
                R.drawable.ic_msg_private_lock : R.drawable.ic_msg_private_unlock);
    }

    @Optional @OnClick(R.id.attach_button)
    protected void onAttachBtnClicked() {
        // Offers the attachment menu. The chosen item id goes to onAttachedMenuSelected, which a
        // subclass can override.
        new BottomSheet.Builder(getActivity())
                .title(R.string.title_send_a_message)
                .sheet(R.menu.menu_chat_only_photo)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAttachedMenuSelected(which);
                    }
                })
                .show();
    }

    protected boolean onAttachedMenuSelected(int which) {
        switch (which) {
            case R.id.attach_photo:
                // A fresh timestamp for each dialog ties the later photo instruction back to this
                // fragment. onSaveInstanceState stores it, so the match survives recreation.
                uniqueTimestamp = System.currentTimeMillis();
                new ChooseImageDialogFragment().setItemNo(fNo)
                        .setUniqueTimestamp(uniqueTimestamp)
                        .show(getFragmentManager(), "tag");
                return true;


            // Returns false for ids it does not know, so a caller or override can tell the item
            // went unhandled.
            default:
                return false;
        }
    }

    protected void onLeaveMsg(String msg) {
        // Empty text does nothing.
        if (!TextUtils.isEmpty(msg)) {
            //show dialog to confirm sending a private message
            if (isPrivateMsg) {
                // In private mode the text stays in the box, because the confirm dialog reads it
                // again when confirmed. The mode is switched back to public right away, before the
                // user answers.
                showPrivateMsgConfirmDialog();
                onPrivateIndicatorClicked();
            } else {
                // Public messages go out at once, and the box is cleared without waiting for the
                // server's reply.
                doLeaveMsg(msg, null, false);
                mMsgInput.setText("");
            }
        }
    }

    private void showPrivateMsgConfirmDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_leave_private_msg)
                .content(R.string.note_leave_private_msg)
                .positiveText(R.string.text_action_send)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    // Sends whatever the box holds at confirm time as a private message, then
                    // clears it. Cancelling leaves the text in place.
                    @Override public void onPositive(MaterialDialog dialog) {
                        doLeaveMsg(mMsgInput.getText().toString(), null, true);
                        mMsgInput.setText("");
                    }
                })
                .show();
    }

    protected void doLeaveMsg(final String msg, final String imgUrl, final boolean isPrivate) {
        // The user can cancel the progress dialog, but that only hides it. The request is not
        // unsubscribed, and its result is still handled.
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.setCancelable(true);
        RetrofitManager.getAuctionService()
                .addMessage(PrefsHelper.getAccessToken(getActivity()), fNo, msg, imgUrl,
                        isPrivate ? "1":"0")
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override public void call() {
                        dialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override public void onCompleted() {
                    }

                    // On a failed request the dialog is dismissed and the exception's message is
                    // shown.
                    @Override public void onError(Throwable e) {
                        dialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override public void onNext(Base response) {
                        dialog.dismiss();
                        // The reply can arrive after the fragment is detached. The dialog is still
                        // dismissed, but nothing else touches the UI.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null) {
                            // Status 1 counts as sent and status 2 shows the not-enough-points
                            // message. Any other status shows the server's reason text.
                            if (response.getStatus() == 1) {
                                Toast.makeText(getActivity(), R.string.text_action_sent, Toast.LENGTH_SHORT).show();
                                // Instead of reloading, the list gets a message built locally from
                                // the sent values, inserted at index 0 and scrolled into view.
                                Message retMsg = Message.newInstance(getActivity(), msg, imgUrl, isPrivate);
                                addData(0, retMsg);
                                mRecyclerView.scrollToPosition(0);
                                //notify other listeners that a message was left for this item
                                EventBus.getDefault().post(LeaveMessage.newInstance(false, fNo));
                            } else if (response.getStatus() == 2) {
                                Toast.makeText(getActivity(), R.string.msg_error_gift_not_enough_points, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), response.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null reply is reported as a network error.
                            Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Choose image dialog fragment
     */
    public static class ChooseImageDialogFragment extends LeavePhotoDialogFragment {
        /**
         * Starts photo picking as soon as the dialog is attached.
         */
        @Override protected void doAfterAttached() {
            handleChoosePhoto();
        }
        /**
         * The dialog does not send anything itself. It posts the values with the uniqueTimestamp
         * it was given, so only the fragment that opened it sends them.
         */
        @Override protected void onSubmit(String no, String msg, String imgUrl, boolean isPrivate){
            EventBus.getDefault().post(new SendMsgInstruction(no, msg, imgUrl, isPrivate, uniqueTimestamp));
        }
    }


    /**
     * EventBus payload from ChooseImageDialogFragment to MessageListFragment. no is the item
     * number, and uniqueTimestamp identifies the fragment that opened the dialog.
     */
    public static class SendMsgInstruction {
        public String no;
        public String imgUrl;
        public String msg;
        public boolean isPrivate;
        public long uniqueTimestamp;
        public SendMsgInstruction(String no, String msg, String imgUrl, boolean isPrivate, long uniqueTimestamp) {
            this.no = no;
            this.imgUrl = imgUrl;
            this.msg = msg;
            this.isPrivate = isPrivate;
            this.uniqueTimestamp = uniqueTimestamp;
        }
    }

    /**
     * Message list item holder for  {@link BaseRecyclerViewFragment }
     */
    static class MsgItemHolder implements AdapterItem<Message> {
        @BindView(R.id.circleView) CircleImageView avatar;
        @BindView(R.id.nickname) TextView nickname;
        @BindView(R.id.msg) TextView msg;
        @BindView(R.id.timestamp) TextView timestamp;
        @BindView(R.id.attach_image) ImageView attachImage;
        /**
         * The fragment's activity, used to load images, read strings and colors, and launch the
         * profile screen.
         */
        Context context;
        PrettyTime prettyTime;

        public MsgItemHolder(Context context, PrettyTime prettyTime) {
            this.context = context;
            this.prettyTime = prettyTime;
        }

        /**
         * Binds the annotated row views. It has to run before setViews and handleData, since both
         * use these fields.
         */
        @Override public void bindViews(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Listeners are attached once per row view and read their data from view tags.
         * setupMsgItemView refreshes those tags for each message bound to the row.
         */
        @Override public void setViews(View view) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar's tag holds the author's user number as a Long; setupMsgItemView
                    // sets it last.
                    LaunchUtils.launchProfileActivity(context,
                            (Long)v.getTag());
                }
            });

            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is null when the message has no picture, so a tap then does nothing.
                    // Otherwise the tag holds the picture URL, which is passed to the photo
                    // viewer.
                    if (v instanceof ImageView
                            && v.getTag() != null
                            && (v.getTag() instanceof String)) {
                        v.getContext().startActivity(PhotoViewFragment.getLaunchIntent(
                                v.getContext(), String.valueOf(v.getTag())
                        ));
                    }
                }
            });
        }

        @Override public void handleData(Message msgData, int i) {
            setupMsgItemView(msgData);
        }

        protected void setupMsgItemView(Message item) {
            //load avatar
            if (!TextUtils.isEmpty(item.imgUrl)) {
                Picasso.with(context).load(item.imgUrl)
                        .placeholder(R.drawable.icon_avatar)
                        .error(R.drawable.icon_avatar)
                        .noFade()
                        .into(avatar);
            } else {
                // Cancelling first stops a load still pending for an earlier row on this reused
                // view from landing here after the default icon is set.
                Picasso.with(context).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.icon_avatar);
                attachImage.setTag(null);
            }
            //load attached image
            if (!TextUtils.isEmpty(item.msgImgUrl)) {
                // Visibility and tag are set in both branches because the view is reused across
                // rows. A stale tag would otherwise open the wrong picture.
                attachImage.setVisibility(View.VISIBLE);
                attachImage.setTag(item.msgImgUrl);
                Picasso.with(context).load(item.msgImgUrl)
                        .placeholder(R.drawable.progress_anim)
                        .into(attachImage);
            } else {
                attachImage.setTag(null);
                attachImage.setVisibility(View.GONE);
            }
            //set nick name
            if (!TextUtils.isEmpty(item.userName)) {
                nickname.setText(item.userName);
            } else {
                nickname.setText(R.string.text_anonymous);
            }
            //set message content
            if (supportedObjectType(item.objectType)) {
                if (!TextUtils.isEmpty(item.msg)) {
                    msg.setText(Html.fromHtml(item.msg));
                } else {
                    msg.setText("");
                }
            } else {
                msg.setText(R.string.text_unsupported_msg_type);
            }
            //set timestamp
            String time = prettyTime.format(new Date(item.timestamp * 1000L));
            if (item.isPrivate()) {
                // The private tail is appended after the time. start holds the time's length, so
                // if the time has 13 characters, only characters 13 to the end are colored red.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(time);
                int start = ssb.length();
                ssb.append(context.getString(R.string.text_private_tail));
                int color = context.getResources().getColor(R.color.red_700);
                ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                timestamp.setText(ssb);
            } else {
                timestamp.setText(time);
            }
            //user number used by the avatar click listener
            avatar.setTag(Long.valueOf(item.userNo));
        }

        /**
         * Returns true for a null, empty or product type and false for anything else. For example,
         * product gives true and auction gives false.
         */
        private boolean supportedObjectType(String objectType) {
            if (!TextUtils.isEmpty(objectType)) {
                if ("product".equals(objectType)) {
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * Row layout. It must contain the five views the holder's binding requires.
         */
        @Override public int getLayoutResId() {
            return R.layout.auction_msg_list_item;
        }
    }
}
