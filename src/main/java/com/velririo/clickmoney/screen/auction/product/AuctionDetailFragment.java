/*
 * Shows one auction item, loaded by the product number in the fragment arguments. It turns the
 * item's status and the viewer's role (seller, buyer or neither) into the action buttons, the
 * appeal block, the help rows and the message list. getItemDetail fetches the item through
 * Retrofit, setupValueByItem copies its fields into member state, and setupItemDetail renders that
 * state; pull-to-refresh, onResume and EventBus events re-run the same path. Button handlers
 * switch on the same status values to open confirmation dialogs. Their background calls
 * (nanotasks, AsyncTask or RxJava) then either change mStatus and re-run setButtonState, or post a
 * list-reload event and finish the activity. EventBus registration lasts from onCreate to
 * onDestroy, so the onEvent methods only receive events in that window.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.gms.analytics.HitBuilders;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.LeaveMessage;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.ExchangeRecordOperation;
import com.velririo.clickmoney.model.Notify;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.AuctionDetailResponse;
import com.velririo.clickmoney.rest.model.response.CancelShippingResponse;
import com.velririo.clickmoney.screen.auction.chat.ChatMessageListFragment;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.socket.model.ChatMessage;
import com.velririo.clickmoney.socket.model.ChatUser;
import com.velririo.clickmoney.socket.model.Room;
import com.velririo.clickmoney.socket.model.event.ChatMessageChanged;
import com.velririo.clickmoney.socket.model.response.ChatMessageResponse;
import com.velririo.clickmoney.socket.model.response.UserInfo;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseHandlerFragment;
import com.velririo.common.PhotoViewFragment;
import com.velririo.common.Utils;
import com.velririo.common.slider.CustomSliderLayout;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.ocpsoft.prettytime.PrettyTime;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuctionDetailFragment extends BaseHandlerFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key for the product number. onCreate reads it with getLong, so whatever fills it must store
     * a long; a missing or differently typed value reads back as 0.
     */
    static String KEY_PNO = "key_pno";
    /**
     * Optional boolean argument read in onActivityCreated, defaulting to true. When false, every
     * branch of setButtonState that offers a private message to the seller hides that primary
     * button.
     */
    static String KEY_SHOW_MSG_BTN = "key_show_msg_btn";

    /**
     * Saved-state key for isBeingAppealDialogShowed, so a recreated fragment does not pop the
     * appeal dialog a second time.
     */
    private static final String KEY_SHOWED_APPEALED_DIALOG = "key_showed_appealed_dialog";
    /**
     * Handler message code passed to sendMessage in onActivityCreated and matched in
     * doHandleMessageInBackground to mark the opening notification as read.
     */
    private static final int MSG_DECREASE_NOTIFICATION_COUNT = 200;

    private String mTitle;
    private String mAvatarUrl;
    private int mPrice;
    private String mNickname;
    private String mPreviewImageUrl;
    private String mProductUrl;
    /**
     * Kept equal to mAuctionItem.status. Every action callback that changes the status locally
     * writes both before calling setButtonState(mStatus).
     */
    private int mStatus;
    private String mSellerNo;
    private String mDesc;
    /**
     * Expiry as seconds since the epoch, multiplied by 1000 in handleExpireText; zero or a
     * negative value renders the no-expiry text.
     */
    private long mExpireTimeInSec;
    /**
     * Compared with "serial" and "nonserial" to choose the single-image or slider layout and the
     * matching edit screen; any other value leaves the image area and the edit launch untouched.
     */
    private String mProductType;
    private long mProductNo;
    /**
     * URL currently loaded into mProductImageView, equal to either mProductUrl or
     * mPreviewImageUrl; onImageSwitchBtnClicked compares it against both to decide which one to
     * load next.
     */
    private String currentImageUrl;
    /**
     * Null until the first successful load. Handlers that run before then check it, but onEvent,
     * the leave-message button and several dialog callbacks read it directly and expect a loaded
     * item.
     */
    private Auction.AuctionItem mAuctionItem;
    private boolean mShowMsgBtn = true;
    /**
     * Set by onEvent(LeaveMessage) when a reload is deferred; onResume consumes it and clears it.
     */
    private boolean reloadWhenForeground = false;
    /**
     * False while the image slider is being dragged or settling. The scroll listener and the
     * slider listener both read it to keep pull-to-refresh off during horizontal swipes.
     */
    private boolean isSliderIdling = true;
    /**
     * Guards the report ViewStub. A stub can be inflated only once, and a refresh calls
     * handleReportReason again.
     */
    private boolean isInflated = false;

    /**
     * True once showBeingAppealedDialog has run; it survives recreation through
     * onSaveInstanceState so refreshes and rotations do not reshow the dialog.
     */
    private boolean isBeingAppealDialogShowed = false;

    /**
     * Builds an explicit intent for AuctionDetailActivity carrying the exchange record's fNo under
     * KEY_PNO; no other extra is set, so the message-button flag and notification number take
     * their absent-value paths.
     */
    public static Intent getLaunchIntent(ExchangeRecordOperation.ExchangeRecord record, Context packageContext) {
        Intent intent = new Intent();
        intent.setClass(packageContext, AuctionDetailActivity.class);
        intent.putExtra(KEY_PNO, record.fNo);
        return intent;
    }

    /**
     * Registers on the EventBus before any view exists, so onEvent handlers can run while the
     * fragment is alive even if no item has loaded yet. getArguments must be non-null here,
     * because the product number is read without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
        mProductNo = getArguments().getLong(KEY_PNO);
    }

    /**
     * Only the appeal-dialog flag is saved; item data is fetched again by onActivityCreated after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWED_APPEALED_DIALOG, isBeingAppealDialogShowed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Views
    @BindView(R.id.base_contentContainer)
    SwipeRefreshLayout mPullDownLayout;
    @BindView(R.id.circleView)
    CircleImageView mAvatarView;
    @BindView(R.id.buyerBlock)
    View mBuyerBlockView;
    @BindView(R.id.buyerName)
    TextView mBuyerNameView;
    @BindView(R.id.buyTime)
    TextView mBuyTimeView;
    @BindView(R.id.buyerAvatar)
    CircleImageView mBuyerAvatar;
    @BindView(R.id.buyerSeparator)
    View mBuyerSeparator;
    @BindView(R.id.nickname)
    TextView mNicknameView;
    @BindView(R.id.price)
    TextView mPriceView;
    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.description)
    TextView mDescView;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.expireBlock)
    View mExpireBlock;
    @BindView(R.id.expireDate)
    TextView mExpireText;

    @BindView(R.id.report_stub)
    ViewStub reportStub;

    @BindView(R.id.auction_detail_image_stub)
    ViewStub mImageStub;
    @BindView(R.id.auction_detail_image_slide_stub)
    ViewStub mImageSliderStub;
    @BindView(R.id.auction_detail_no_image_view_stub)
    ViewStub mImageEmptyViewStub;
    @BindView(R.id.btnImageSwitch)
    View mBtnImageSwitch;
    @BindView(R.id.imageIndicator)
    TextView mImageIndicator;
    /**
     * Not bound by ButterKnife. It stays null until setupSingleProductImageView inflates its stub,
     * and the image-switch code checks it before loading into it.
     */
    ImageView mProductImageView;
    /**
     * Filled by setupImageEmptyView only for a "nonserial" item with no images.
     */
    View mImageEmptyView;
    /**
     * Filled by setupImageSlideView only for a "nonserial" item with images; hideImageSlideView
     * tolerates null.
     */
    CustomSliderLayout mImageSlider;

    @BindView(R.id.btnDescription)
    LinearLayout mBtnDescContainer;

    @BindView(R.id.primary_button)
    AppCompatButton mPrimaryButton;
    @BindView(R.id.secondary_button)
    AppCompatButton mSecondaryButton;

    @BindView(R.id.appealBlock)
    View mAppealBlock;
    @BindView(R.id.appealTitle)
    TextView mAppealTitle;
    @BindView(R.id.appealDesc)
    TextView mAppealDesc;
    @BindView(R.id.btnAppeal)
    Button mAppealButton;
    @BindView(R.id.appealSeparator)
    View mAppealSeparator;

    @BindView(R.id.response_time)
    TextView mResponseTimeView;
    @BindView(R.id.onlineTime)
    TextView mOnlineTimeView;
    @BindView(R.id.sold_count)
    TextView mSoldCountView;

    @BindView(R.id.msgText)
    TextView mMsgText;
    @BindView(R.id.msgGroup)
    ViewGroup msgGroup;

    /**
     * Views must be bound before handleScrollViewSwipeStuff, which reads mScrollView and
     * mPullDownLayout. The content is hidden here and setupItemDetail calls displayContent once
     * the first item arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_item_detail, container, false);

        ButterKnife.bind(this, view);

        setupContentReference(view);

        handleScrollViewSwipeStuff();

        hideContent(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is restored before getItemDetail is started, so the first render after
        // recreation already knows whether the appeal dialog was shown.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SHOWED_APPEALED_DIALOG)) {
            isBeingAppealDialogShowed = savedInstanceState.getBoolean(KEY_SHOWED_APPEALED_DIALOG);
        }
        if (mPullDownLayout != null) {
            // The spinner starts on and stays on until setupItemDetail turns it off after a
            // successful load. An error or a non-success response does not reach that line.
            mPullDownLayout.setRefreshing(true);
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }
        getItemDetail();
        String notifyNo = getArguments().getString("notify_no");
        // Read after the request starts, but the response is delivered on the main thread, which
        // this method occupies, so mShowMsgBtn is set before setButtonState can use it.
        mShowMsgBtn = getArguments().getBoolean(KEY_SHOW_MSG_BTN, true);
        if (!TextUtils.isEmpty(notifyNo)) {
            // Only when the screen was opened from a notification; the message is handled in
            // doHandleMessageInBackground, which also removes the argument so a recreated fragment
            // does not mark it again.
            sendMessage(MSG_DECREASE_NOTIFICATION_COUNT);
        }
    }

    // 留言有變動但尚未重新載入時，回到前景再重新抓取一次資料
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after starting the reload, so one resume consumes one deferred
        // reload.
        if (reloadWhenForeground) {
            getItemDetail();
            reloadWhenForeground = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int reportId = R.id.auction_report_illegal;
        MenuItem reportItem = menu.findItem(reportId);
        if (reportItem != null) {
            // Reporting is enabled only for a loaded, available item viewed by someone other than
            // its seller; before the first load mAuctionItem is null and the item stays disabled.
            reportItem.setEnabled(mAuctionItem != null && mAuctionItem.isAvailable() && !iAmSeller());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_auction_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.auction_history) {
            // History is keyed by the product number as text, so it works even before the item has
            // loaded.
            startActivity(AuctionItemHistoryFragment.getLaunchIntent(getActivity(), String.valueOf(mProductNo)));
            return true;
        } else if (item.getItemId() == R.id.auction_report_illegal) {
            // The report path opens a dialog and then falls through to the superclass result
            // instead of returning true.
            onReportIllegalSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a single-choice list of reasons with nothing preselected (index -1). The chosen item's
     * text becomes the reason string; with no choice the text is null and no confirmation follows.
     */
    private void onReportIllegalSelected() {
        new MaterialDialog.Builder(getActivity()).title(R.string.dialog_title_report_illegal).titleColorRes(R.color.colorPrimary).positiveText(R.string.text_action_send)
                .items(R.array.dialog_report_illegal_reasons).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                if (charSequence != null) {
                    showReportIllegalConfirmDialog(charSequence.toString());
                }

                return true;
            }
        }).show();
    }

    /**
     * Second step of reporting. On yes it re-checks both the reason and a loaded item number,
     * because the item could still be null when the dialog was opened.
     */
    private void showReportIllegalConfirmDialog(final String text) {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_title_report_illegal_warning).positiveText(android.R.string.yes).negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (!TextUtils.isEmpty(text) && mAuctionItem != null && !TextUtils.isEmpty(mAuctionItem.no)) {
                            doSubmitReportIllegal(text);
                        }
                    }
                }).show();
    }

    /**
     * Sends the report through nanotasks, which runs doInBackground off the main thread and
     * delivers the result to the Completion. Status 1 shows a done toast, any other status shows
     * the server's reason, a null result shows a network error, and a thrown exception shows its
     * message.
     */
    private void doSubmitReportIllegal(final String reason) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                // mAuctionItem.no is read on the background thread at run time, not captured when
                // the dialog was confirmed.
                return Auction.reportIllegal(PrefsHelper.getAccessToken(getActivity()), mAuctionItem.no, reason);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        CommonUtils.showToast(R.string.text_done, getActivity());
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }

    /**
     * Pull-to-refresh is allowed only when the scroll view is at the very top (scrollY 0) and the
     * slider is idle. Otherwise a downward scroll or a horizontal swipe over the slider would
     * start a refresh.
     */
    private void handleScrollViewSwipeStuff() {
        if (mScrollView != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = mScrollView.getScrollY();
                    mPullDownLayout.setEnabled(scrollY == 0 && isSliderIdling);
                }
            });
        }
    }

    // 這邊抓到資料後要設定基本資料
    private void setupItemDetail() {
        // Guards against a response that arrives after the fragment lost its activity; everything
        // below needs getActivity and bound views.
        if (getActivity() != null && !isDetached()) {
            getActivity().setTitle(mAuctionItem.name);
            // This second setTitle replaces the one just above, so the toolbar ends up showing the
            // formatted item number.
            getActivity().setTitle(String.format(getString(R.string.text_auction_item_no), mAuctionItem.no));
            // Html.fromHtml followed by toString keeps only the text, dropping tags and styling
            // from the server's title.
            mTitleView.setText(Html.fromHtml(mTitle).toString());
            // An empty or null description falls back to a fixed placeholder string instead of
            // being passed to Html.fromHtml.
            mDescView.setText(!TextUtils.isEmpty(mDesc) ? Html.fromHtml(mDesc).toString() : getString(R.string.text_auction_no_description));
            mNicknameView.setText(mNickname);

            if (!TextUtils.isEmpty(mAvatarUrl)) {
                Picasso.with(getActivity()).load(mAvatarUrl).noFade().error(R.drawable.icon_avatar).into(mAvatarView);
            } else {
                mAvatarView.setImageResource(R.drawable.icon_avatar);
            }

            // Seller info loads asynchronously and fills its views later; buyer info below is
            // filled at once from the item.
            handleSellerInfo();
            handleBuyerInfo();

            mPriceView.setText(String.valueOf(mPrice));

            handleProductImage();

            // setButtonState relies on mSellerNo and mAuctionItem set by setupValueByItem, so that
            // call must precede this render.
            setButtonState(mStatus);

            handleExpireText();

            setupMessages();

            displayContent();
            // Turning the spinner off only here means a failed load leaves it spinning until the
            // next successful refresh.
            mPullDownLayout.setRefreshing(false);

            // 當賣家進來而且商品狀態為申訴中，顯示預設dialog
            if (iAmSeller() && mStatus == -5 && !isBeingAppealDialogShowed) {
                // The dialog is shown only for the seller, only for status -5 and only once per
                // fragment state.
                showBeingAppealedDialog();
            }
        }
    }

    private void handleBuyerInfo() {
        // The buyer block is shown only to the seller and only when a buyer name exists; anyone
        // else gets the block and its separator hidden.
        if (iAmSeller() && !TextUtils.isEmpty(mAuctionItem.buyerName)) {
            mBuyerBlockView.setVisibility(View.VISIBLE);
            mBuyerSeparator.setVisibility(View.VISIBLE);
            mBuyerNameView.setText(mAuctionItem.buyerName);
            mBuyTimeView.setText(String.format(getString(R.string.text_auction_item_buy_time),
                    new PrettyTime(Locale.getDefault()).format(new Date(mAuctionItem.buyTime * 1000L))));

            if (!TextUtils.isEmpty(mAuctionItem.buyerProfileUrl)) {
                // Without a buyer profile URL the avatar view keeps whatever image it already had.
                Picasso.with(getActivity()).load(mAuctionItem.buyerProfileUrl).noFade().placeholder(R.drawable.icon_avatar).into(mBuyerAvatar);
            }
        } else {
            mBuyerBlockView.setVisibility(View.GONE);
            mBuyerSeparator.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.buyerAvatar)
    protected void onBuyerAvatarClicked() {
        if (mAuctionItem != null && !TextUtils.isEmpty(mAuctionItem.buyerNo)) {
            // Long.valueOf requires buyerNo to be numeric text; the empty check only rules out
            // null and "".
            LaunchUtils.launchProfileActivity(getActivity(), Long.valueOf(mAuctionItem.buyerNo));
        }
    }

    @OnClick(R.id.sellerMsg)
    protected void onChatWithBuyerClicked() {
        // Same condition as handleBuyerInfo, so the chat opens only when the buyer block would be
        // visible; the analytics event is sent before launching the chat.
        if (iAmSeller() && !TextUtils.isEmpty(mAuctionItem.buyerName)) {
            ((Application) getActivity().getApplication())
                    .getTracker()
                    .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("私訊買家").setLabel("從商品內容").build());

            startActivity(ChatMessageListFragment.getLaunchIntent(getActivity(), mAuctionItem.buyerNo, mAuctionItem.buyerName));
        }
    }

    private void handleSellerInfo() {
        // Fetches the seller's chat profile on an io thread and delivers it on the main thread. A
        // failure writes the no-data text into all three seller fields.
        ChatManager.getUserInfo(mSellerNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mOnlineTimeView.setText(R.string.text_no_data_yet);
                        mResponseTimeView.setText(R.string.text_no_data_yet);
                        mSoldCountView.setText(R.string.text_no_data_yet);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        mOnlineTimeView.setText(getOnlineTimeString(userInfo.onlineTime, userInfo.offlineTime));
                        mResponseTimeView.setText(getAverageTimeString(userInfo.averageResponseTime));
                        // Sold count comes from the auction item, not from the chat profile, even
                        // though it is written in the profile callback.
                        mSoldCountView.setText(String.format(getString(R.string.text_auction_seller_sold_count), mAuctionItem.sellerSoldCount));
                    }
                });
    }

    /**
     * A zero start time means no data, a zero end time means the seller is online now, and
     * otherwise the end time is rendered relatively. Unlike buyTime, endTime is passed to Date as
     * milliseconds with no scaling.
     */
    private String getOnlineTimeString(long startTime, long endTime) {
        String ret = "";

        if (startTime == 0) {
            ret = getString(R.string.text_no_data_yet);
        } else if (endTime == 0) {
            ret = getString(R.string.text_auction_seller_online_now);
        } else {
            ret = new PrettyTime(Locale.getDefault()).format(new Date(endTime));
        }

        return ret;
    }

    /**
     * average is in milliseconds and each bucket rounds up. For example, 90,000 ms is 1.5 minutes
     * and becomes 2 minutes; 3,600,000 ms reaches the hour bucket as 1 hour; anything from 1 to
     * 59,999 ms uses the fixed seconds text; 604,800,000 ms (seven days) and above use the
     * seven-days text.
     */
    private String getAverageTimeString(long average) {
        String ret = "";

        if (average == 0) {
            ret = getString(R.string.text_no_data_yet);
        } else if (average < 60000L) {
            ret = getString(R.string.text_auction_seller_response_average_second);
        } else if (average < 3600000L) {
            ret = String.format(getString(R.string.text_auction_seller_response_average_minutes),
                    (int) Math.ceil((double) average / 60000.0));
        } else if (average < 86400000L) {
            ret = String.format(getString(R.string.text_auction_seller_response_average_hour),
                    (int) Math.ceil((double) average / 3600000.0));
        } else if (average < 604800000L) {
            ret = String.format(getString(R.string.text_auction_seller_response_average_day),
                    (int) Math.ceil((double) average / 86400000.0));
        } else {
            // > 7 days
            ret = getString(R.string.text_auction_seller_response_average_7_days);
        }

        return ret;
    }

    private void handleExpireText() {
        mExpireBlock.setVisibility(View.VISIBLE);
        if (mExpireTimeInSec > 0) {
            // Seconds are scaled to milliseconds and printed as yyyy/MM/dd in Joda's default time
            // zone; for example, 86,400 seconds prints as 1970/01/02 in UTC.
            DateTime dt = new DateTime(mExpireTimeInSec * 1000L);
            DateTimeFormatter format = DateTimeFormat.forPattern("yyyy/MM/dd");
            String dateText = format.print(dt);
            mExpireText.setText(dateText);
        } else {
            mExpireText.setText(R.string.text_will_not_expire);
        }
    }

    private void handleProductImage() {
        // The string constants are compared with equals on the literal, so a null product type
        // falls through both branches without error.
        if ("serial".equals(mProductType)) {
            // 單一商品
            setupSingleProductImageView();
            setupImageSwitchStatus(mPreviewImageUrl, mProductUrl);
        } else if ("nonserial".equals(mProductType)) {
            // 多項商品支援
            handleMultiProductImages();
        }
    }

    // 單一商品圖片顯示
    private void setupSingleProductImageView() {
        // After inflation the stub has no parent, so only the first call inflates and wires
        // listeners; later refreshes reuse mProductImageView.
        if (mImageStub != null && mImageStub.getParent() != null) {
            mProductImageView = (ImageView) mImageStub.inflate();
            mProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProductImageClicked();
                }
            });

            mProductImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The long-click result is passed back so a press is consumed only when there
                    // is an original image to save.
                    return onProductImageLongClicked();
                }
            });
        }
    }

    // 多重商品圖片顯示
    private void handleMultiProductImages() {
        // Any non-empty list shows the slider and hides the empty view; an empty list does the
        // reverse. The serial image switch bar is hidden in both cases.
        if (mAuctionItem.imageList.size() > 0) {
            // 有圖片，顯示圖片slider
            setupImageSlideView();
            if (mImageEmptyView != null) {
                mImageEmptyView.setVisibility(View.GONE);
            }

            if (mImageSlider != null) {
                mImageSlider.setVisibility(View.VISIBLE);
            }
        } else {
            // 沒有圖片，只是顯示圖案
            hideImageSlideView();
            setupImageEmptyView();
            if (mImageEmptyView != null) {
                mImageEmptyView.setVisibility(View.VISIBLE);
            }
        }

        hideImageSwitches();
    }

    private void setupImageEmptyView() {
        // The stub's parent check limits inflation to the first call; later calls only change
        // visibility through mImageEmptyView.
        if (mImageEmptyViewStub != null && mImageEmptyViewStub.getParent() != null) {
            mImageEmptyView = mImageEmptyViewStub.inflate();
        }
    }

    // 多重商品圖片顯示
    private void setupImageSlideView() {
        // Everything in this method, including adding the slides, runs only on the call that
        // inflates the stub; later calls add nothing.
        if (mImageSliderStub != null && mImageSliderStub.getParent() != null) {
            mImageSlider = (CustomSliderLayout) mImageSliderStub.inflate();
            mImageSlider.setIndicatorFillColor(Utils.getPrimaryColor(getActivity()));
            mImageSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // The slider's drag state drives isSliderIdling, and pull-to-refresh is
                    // switched directly here as well as in the scroll listener.
                    isSliderIdling = (i == ViewPager.SCROLL_STATE_IDLE);
                    mPullDownLayout.setEnabled(isSliderIdling);
                }
            });

            if (mAuctionItem.imageList != null) {
                if (mAuctionItem.imageList.size() == 1) {
                    // With exactly one image the page indicator is hidden, since there is nothing
                    // to page between.
                    mImageSlider.hideIndicator();
                }
                // Each slide captures its own URL in the final loop variable, so tapping a slide
                // opens that image full screen.
                for (final String imageUrl : mAuctionItem.imageList) {
                    DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                    sliderView.image(imageUrl);
                    sliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                    sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            startActivity(PhotoViewFragment.getLaunchIntent(getActivity(), imageUrl));
                        }
                    });
                    mImageSlider.addSlider(sliderView);
                }
            }
        }
    }

    private void hideImageSlideView() {
        if (mImageSlider != null) {
            mImageSlider.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the original image when one exists, otherwise the preview, and records which one in
     * currentImageUrl. The switch bar appears only when both URLs exist; for example, both present
     * shows the original with the original label, while only a preview shows it with the bar
     * hidden.
     */
    private void setupImageSwitchStatus(final String previewUrl, final String mainUrl) {
        int StringResId = 0;

        // 先決定要顯示哪張圖
        if (!TextUtils.isEmpty(mainUrl)) {
            // 有真實圖片
            if (mProductImageView != null) {
                // 顯示原圖
                currentImageUrl = mainUrl;
                Picasso.with(getActivity()).load(mainUrl).placeholder(R.drawable.progress_anim).fit().centerInside().into(mProductImageView);
                StringResId = R.string.text_auction_item_original_photo;
            }
        } else if (!TextUtils.isEmpty(previewUrl) && mProductImageView != null) {
            currentImageUrl = previewUrl;
            Picasso.with(getActivity()).load(previewUrl).placeholder(R.drawable.progress_anim).fit().centerInside().into(mProductImageView);
            StringResId = R.string.text_auction_item_preview_photo;
        }

        // 真實圖片與預覽圖片都在，才顯示切換條
        if (!TextUtils.isEmpty(mainUrl) && !TextUtils.isEmpty(previewUrl)) {
            mBtnImageSwitch.setVisibility(View.VISIBLE);
            mImageIndicator.setVisibility(View.VISIBLE);
            mImageIndicator.setText(StringResId);
        } else {
            // 沒有預覽圖的話，或只有預覽圖的話，不要顯示切換圖示列
            mBtnImageSwitch.setVisibility(View.GONE);
            mImageIndicator.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnImageSwitch)
    protected void onImageSwitchBtnClicked() {
        // Toggles by matching currentImageUrl against the two URLs. If it matches neither, for
        // example before any image loaded, the click does nothing.
        if (currentImageUrl != null && currentImageUrl.equals(mProductUrl)) {
            // 顯示模糊圖
            if (mProductImageView != null && !TextUtils.isEmpty(mPreviewImageUrl)) {
                currentImageUrl = mPreviewImageUrl;
                Picasso.with(getActivity()).load(mPreviewImageUrl).placeholder(R.drawable.progress_anim).fit().centerInside().into(mProductImageView);
                mImageIndicator.setText(R.string.text_auction_item_preview_photo);
            }
        } else if (currentImageUrl != null && currentImageUrl.equals(mPreviewImageUrl)) {
            // 顯示原圖
            if (mProductImageView != null && !TextUtils.isEmpty(mProductUrl)) {
                currentImageUrl = mProductUrl;
                Picasso.with(getActivity()).load(mProductUrl).placeholder(R.drawable.progress_anim).fit().centerInside().into(mProductImageView);
                mImageIndicator.setText(R.string.text_auction_item_original_photo);
            }
        }
    }

    private void hideImageSwitches() {
        // Used for "nonserial" items, which page through the slider instead of switching between
        // original and preview.
        mBtnImageSwitch.setVisibility(View.GONE);
        mImageIndicator.setVisibility(View.GONE);
    }

    // 如果有檢舉原因，顯示介面
    private void handleReportReason(final String reportReason, final String reportImage) {
        // Runs from the main-thread response, so runOnUiThread executes the block immediately;
        // isInflated prevents a second inflate of the stub on a refresh.
        if (!TextUtils.isEmpty(reportReason) && getActivity() != null && !isInflated) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = reportStub.inflate();
                    isInflated = true;
                    Button button = (Button) view.findViewById(R.id.btnReport);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The report banner's button opens the fan page through LaunchUtils
                            // rather than any in-app flow.
                            LaunchUtils.launchFanPageAcitvity(getActivity());
                        }
                    });

                    TextView reportDesc = (TextView) view.findViewById(R.id.report_description);
                    reportDesc.setText(reportReason);
                }
            });
        }
    }

    // 利用 mProductNo 抓取商品
    private void getItemDetail() {
        // Runs the request on an io thread and handles the response on the main thread, with
        // toolbar progress shown on subscribe and hidden in onNext. Status 1 with an item
        // re-renders the screen; another status shows the reason and finishes the activity; a null
        // response shows a network error and finishes it. Transport errors only show a toast.
        RetrofitManager.getAuctionService()
                .getItemDetail(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mProductNo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showToolbarProgress(true);
                    }
                })
                .subscribe(new Observer<AuctionDetailResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(AuctionDetailResponse response) {
                        showToolbarProgress(false);

                        if (response != null) {
                            if (response.getStatus() == 1) {
                                Auction.AuctionItem item = response.getItem();
                                if (item != null) {
                                    // Member state must be filled before setupItemDetail renders
                                    // it; the report banner is handled last and independently.
                                    setupValueByItem(item);
                                    setupItemDetail();
                                    handleReportReason(item.reportReason, item.reportImage);
                                }
                            } else {
                                // The fragment may have been detached while the request was in
                                // flight; finishing needs a live activity.
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                CommonUtils.showToast(response.getReason(), getActivity());
                                getActivity().finish();
                            }
                        } else {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            CommonUtils.showToast(getString(R.string.toast_error_network), getActivity());
                            getActivity().finish();
                        }
                    }
                });
    }

    // 用 api 回傳的商品帶進資料成員供 ui 使用
    private void setupValueByItem(Auction.AuctionItem item) {
        // The item object itself is kept, so later local status updates (for example
        // mAuctionItem.status = 3) change this same object.
        mAuctionItem = item;
        mPrice = item.points;
        mTitle = item.name;
        mStatus = item.status;
        mNickname = item.sellerName;
        mAvatarUrl = item.sellerAvatarUrl;
        mProductUrl = item.imgUrl;
        mPreviewImageUrl = item.maskImgUrl;
        mSellerNo = item.userNo;
        mDesc = item.description;
        mExpireTimeInSec = item.expireTime;
        mProductType = item.productType;
    }

    /**
     * Shown when the account is not bound; OK opens the verification method list using the passed
     * context. The dialog can be cancelled.
     */
    private void showAccountAuthenticationRequiredDialog(final Context context, int content) {
        new MaterialDialog.Builder(context).content(content).positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                LaunchUtils.launchVerifyMethodListActivity(context);
            }
        }).cancelable(true).show();
    }

    private void chatWithSeller() {
        // Messaging the seller requires a bound account; otherwise the upgrade prompt is shown
        // instead of the chat.
        if (PrefsHelper.isUserAccountBound(getActivity())) {
            ((Application) getActivity()
                    .getApplication())
                    .getTracker()
                    .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("私訊賣家").setLabel("從商品內容").build());

            startActivity(ChatMessageListFragment.getLaunchIntent(getActivity(), mSellerNo, mAuctionItem.sellerName));
        } else {
            showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
        }
    }

    /**
     * Sends an analytics event, then opens the transaction-protection screen; it does not depend
     * on the item being loaded.
     */
    @OnClick(R.id.btnInsurance)
    protected void onBtnInsuranceClicked() {
        ((Application) getActivity()
                .getApplication())
                .getTracker()
                .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("查看交易保障機制").setLabel("從商品內容").build());
        startActivity(AuctionPigInsuranceFragment.getLaunchIntent(getActivity()));
    }

    /**
     * Dispatches on the same status values that setButtonState uses to label this button, so the
     * two switches must stay in step. Statuses not listed, and roles a case does not handle, do
     * nothing. For example, status 2 refunds for the seller and confirms receipt for the buyer.
     */
    @OnClick(R.id.primary_button)
    protected void onPrimaryButtonClicked() {
        // Reads mAuctionItem.status, which action callbacks update together with mStatus, so the
        // dispatch matches the labels after a local change.
        if (mAuctionItem != null) {
            switch (mAuctionItem.status) {
                case -6:
                    if (iAmSeller()) {
                        showRefundConfirmDialog();
                    }
                    break;
                case -5:
                    if (iAmSeller()) {
                        showRefundConfirmDialog();
                    } else if (iAmBuyer()) {
                        chatWithSeller();
                    }
                    break;
                case 0:
                    if (iAmSeller()) {
                        onModifyButtonClicked();
                    }
                    break;
                case 1:
                    if (iAmSeller()) {
                        onModifyButtonClicked();
                    } else {
                        chatWithSeller();
                    }
                    break;
                case 2:
                    if (iAmSeller()) {
                        showRefundConfirmDialog();
                    } else if (iAmBuyer()) {
                        showAllGoodConfirmDialog();
                    }
                    break;
                case 3:
                    if (iAmBuyer()) {
                        chatWithSeller();
                    }
                    break;
                case 4:
                    if (iAmSeller()) {
                        showCancelDeliveryDialog(String.valueOf(mProductNo));
                    } else if (iAmBuyer()) {
                        chatWithSeller();
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.secondary_button)
    protected void onSecondaryButtonClicked() {
        // Same pairing with setButtonState as the primary button. Case -5 has no role check
        // because both seller and buyer see the customer-service button in that state; in case 1 a
        // non-seller purchases only with a bound account.
        if (mAuctionItem != null) {
            switch (mAuctionItem.status) {
                case -5:
                    showRequestCustomerServiceDialog();
                    break;
                case 0:
                    if (iAmSeller()) {
                        onRemoveButtonClicked();
                    }
                    break;
                case 1:
                    if (iAmSeller()) {
                        onRemoveButtonClicked();
                    } else if (PrefsHelper.isUserAccountBound(getActivity())) {
                        showPurchaseConfirmDialog();
                    } else {
                        showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
                    }
                    break;
                case 3:
                    if (iAmBuyer()) {
                        showAllGoodConfirmDialog();
                    }
                    break;
                case 4:
                    if (iAmSeller()) {
                        showItemDeliveredConfirmDialog(String.valueOf(mProductNo));
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.btnAppeal)
    protected void onAppealButtonClicked() {
        // The appeal button is acted on only by the buyer: status 3 starts a refund request and
        // status -5 cancels an existing one.
        if (mAuctionItem != null) {
            switch (mAuctionItem.status) {
                case 3:
                    if (iAmBuyer()) {
                        showRequestRefundConfirmDialogFragment();
                    }
                    break;
                case -5:
                    if (iAmBuyer()) {
                        showRefundCancelConfirmDialog();
                    }
                    break;
            }
        }
    }

    /**
     * The item number is read from mAuctionItem when the confirm button is pressed, not when the
     * dialog is built.
     */
    private void showAllGoodConfirmDialog() {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_item_good).positiveText(R.string.text_button_confirm_all_good)
                .negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                doAllGoodConfirmation(mAuctionItem.no);
            }
        }).show();
    }

    /**
     * Calls the pay endpoint in the background. Status 1 toasts and finishes the activity, status
     * 0 is treated as a network error, other statuses show the server reason, a null result shows
     * a generic network error, and exceptions show their message.
     */
    private void doAllGoodConfirmation(final String itemNo) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                return Auction.AuctionPurchase.pay(PrefsHelper.getAccessToken(getActivity()), itemNo);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        // 成功
                        CommonUtils.showToast(getString(R.string.toast_auction_seller_got_credits), (Activity) context);
                        getActivity().finish();
                    } else if (result.getStatus() == 0) {
                        // network error
                        CommonUtils.showToast(getString(R.string.toast_error_network), (Activity) context);
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }

    /**
     * Asks the seller to confirm before marking the item as delivered.
     */
    private void showItemDeliveredConfirmDialog(final String itemId) {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_delivered).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        doItemDelivered(itemId);
                    }
                }).show();
    }

    /**
     * The progress dialog is shown from doOnSubscribe and dismissed in both onNext and onError. On
     * success the status is set to 3 locally instead of refetching, a list reload is posted, and
     * the buttons are re-rendered; for a seller, status 3 hides both buttons.
     */
    private void doItemDelivered(final String itemId) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        RetrofitManager.getAuctionService()
                .itemDelivered(PrefsHelper.getAccessToken(getActivity()), itemId)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(e.getMessage(), getActivity());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(Base base) {
                        progressDialog.dismiss();
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        mAuctionItem.status = 3;
                        mStatus = 3;
                        setButtonState(mStatus);
                        Toast.makeText(getActivity(), R.string.toast_notified_buyer_shipped, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks the seller to confirm before cancelling the delivery.
     */
    private void showCancelDeliveryDialog(final String itemNo) {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_cancel).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        doCancelDelivery(itemNo);
                    }
                }).show();
    }

    /**
     * The new status comes from the server response and is applied locally, but the activity is
     * finished right after, so the re-render is visible only briefly.
     */
    private void doCancelDelivery(final String itemNo) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        RetrofitManager.getAuctionService()
                .itemCancelDelivery(PrefsHelper.getAccessToken(getActivity()), itemNo)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CancelShippingResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(CancelShippingResponse response) {
                        progressDialog.dismiss();
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        mAuctionItem.status = response.newStatus;
                        mStatus = response.newStatus;
                        setButtonState(mStatus);
                        Toast.makeText(getActivity(), R.string.toast_notified_buyer_canceled, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
    }

    /**
     * The confirmation passes the loaded item's number to the customer-service request.
     */
    private void showRequestCustomerServiceDialog() {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_item_request_customer_service).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        doRequestCustomerService(mAuctionItem.no);
                    }
                }).show();
    }

    /**
     * Status 1 switches the item to -6 locally, posts a list reload and re-renders; in that state
     * the seller sees a refund button and a disabled customer-service label. Status 0 and null are
     * network errors; other statuses show the reason.
     */
    private void doRequestCustomerService(final String itemNo) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                return Auction.AuctionReport.involve(PrefsHelper.getAccessToken(getActivity()), itemNo);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        mAuctionItem.status = -6;
                        mStatus = -6;
                        setButtonState(mStatus);
                        CommonUtils.showToast(getString(R.string.toast_auction_request_cservice_complete), (Activity) context);
                    } else if (result.getStatus() == 0) {
                        // network error
                        CommonUtils.showToast(getString(R.string.toast_error_network), (Activity) context);
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }

    /**
     * Confirmation for the seller's refund action, reached from statuses -6, -5 and 2; cancel does
     * nothing.
     */
    private void showRefundConfirmDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).content(R.string.text_auction_refund_confirm_dialog).positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        doRefund();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();
        dialog.show();
    }

    /**
     * Runs the refund in an AsyncTask with a cancelable progress dialog. show and dismiss are
     * wrapped in try/catch so a window that is gone does not crash the task. Status 1 toasts,
     * posts a reload and finishes, -2 shows the not-enough-points message, and anything else is
     * shown as a network error.
     */
    @SuppressLint("StaticFieldLeak")
    private void doRefund() {
        new AsyncTask<Void, Void, Auction.AuctionRefund>() {
            private ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

            @Override
            protected void onPreExecute() {
                pd.setMessage(getString(R.string.loading));
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Auction.AuctionRefund doInBackground(Void... voids) {
                return Auction.AuctionRefund.refund(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mProductNo));
            }

            @Override
            protected void onPostExecute(Auction.AuctionRefund result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The activity is checked only after dismissing the dialog, so the dialog is
                // cleaned up even when the screen is gone.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        Toast.makeText(getActivity(), R.string.toast_auction_refund_complete, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        getActivity().finish();
                    } else if (result.getStatus() == -2) {
                        Toast.makeText(getActivity(), R.string.msg_error_gift_not_enough_points, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void showBeingAppealedDialog() {
        // The buyer's name is formatted into the dialog text; OK scrolls the page to the message
        // section.
        new MaterialDialog.Builder(getActivity()).title(R.string.dialog_title_auction_be_appealed)
                .content(String.format(getString(R.string.dialog_content_auction_be_appealed), mAuctionItem.buyerName)).positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        scrollToMsgSection();
                    }
                }).show();
        // The flag is set as soon as the dialog is shown, not when it is dismissed, so a refresh
        // while it is open does not stack a second one.
        isBeingAppealDialogShowed = true;
    }

    private void scrollToMsgSection() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so that the top of msgGroup, measured in its parent's coordinates,
                    // reaches the top of the scroll view.
                    mScrollView.smoothScrollTo(0, msgGroup.getTop());
                }
            });
        }
    }

    private void showPurchaseConfirmDialog() {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_auction_buy_warning).positiveText(R.string.text_auction_item_purchase).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // A new DoExchangeTask is created per confirmation, since an AsyncTask
                        // instance can execute only once.
                        new DoExchangeTask().execute();
                    }
                }).build().show();
    }

    private void showRequestRefundConfirmDialogFragment() {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_item_request_refund).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Second step of the refund request; the dialog fragment receives the item
                        // number and reports its result back through EventBus.
                        new MyRequestRefundDialogFragment().setItemNo(mAuctionItem.no)
                                .show(getFragmentManager(), "requestrefund");
                    }
                }).show();
    }

    /**
     * Static, so it keeps no reference to this fragment. Its positive button posts an event
     * carrying the item number, message and image, and onEvent below matches it to this fragment.
     */
    public static class MyRequestRefundDialogFragment extends RequestRefundDialogFragment {
        @Override
        protected void onPositiveButtonClicked(String no, String message, String image) {
            EventBus.getDefault().post(new RequestRefundButtonClickMessage(no, message, image));
        }
    }

    /**
     * Plain event carrying the item number, message text and image URL from the refund dialog to
     * onEvent.
     */
    private static class RequestRefundButtonClickMessage {
        public String no;
        public String msg;
        public String imgUrl;

        public RequestRefundButtonClickMessage(String no, String msg, String image) {
            this.no = no;
            this.msg = msg;
            this.imgUrl = image;
        }
    }

    public void onEvent(RequestRefundButtonClickMessage event) {
        // Only events for the currently loaded item trigger an appeal, so another detail screen's
        // dialog cannot file against this item; mAuctionItem must already be loaded.
        if (mAuctionItem.no != null && mAuctionItem.no.equals(event.no)) {
            doAppeal(event.msg, event.imgUrl);
        }
    }

    /**
     * Files the appeal for mProductNo with the buyer's text and image. Status 1 toasts, posts a
     * list reload and finishes; other statuses show the server reason; null shows a network error.
     */
    @SuppressLint("StaticFieldLeak")
    private void doAppeal(final String content, final String imgUrl) {
        new AsyncTask<Void, Void, Auction.AuctionReport>() {
            private ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

            @Override
            protected void onPreExecute() {
                pd.setMessage(getString(R.string.loading));
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Auction.AuctionReport doInBackground(Void... voids) {
                return Auction.AuctionReport.report(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mProductNo), content, imgUrl);
            }

            @Override
            protected void onPostExecute(Auction.AuctionReport result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        Toast.makeText(getActivity(), R.string.toast_auction_appeal_sent, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), result.getReason(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void onProductImageClicked() {
        // Opens the original image full screen when there is one, otherwise the preview, and does
        // nothing when neither exists.
        if (!TextUtils.isEmpty(mProductUrl)) {
            startActivity(PhotoViewFragment.getLaunchIntent(getActivity(), mProductUrl));
        } else if (!TextUtils.isEmpty(mPreviewImageUrl)) {
            startActivity(PhotoViewFragment.getLaunchIntent(getActivity(), mPreviewImageUrl));
        }
    }

    private boolean onProductImageLongClicked() {
        // Saving is offered only for the original image; returning false leaves the long press
        // unconsumed.
        if (!TextUtils.isEmpty(mProductUrl)) {
            showSaveImageConfirmDialog();
            return true;
        }
        return false;
    }

    private void showSaveImageConfirmDialog() {
        new MaterialDialog.Builder(getActivity()).content(R.string.text_save_to_storage).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Saves mProductUrl as it is when the button is pressed, not the URL
                        // currently displayed.
                        CommonUtils.saveImageToStorage(getActivity(), mProductUrl);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build().show();
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        switch (msg.what) {
            case MSG_DECREASE_NOTIFICATION_COUNT:
                // The argument is removed after marking, so onActivityCreated finds no
                // notification number on recreation and does not send the message again.
                String notifyNo = getArguments().getString("notify_no");
                Notify.setNotificationRead(getActivity(), notifyNo);
                getArguments().remove("notify_no");
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh simply re-runs the full load; setupItemDetail stops the spinner when it
        // finishes.
        getItemDetail();
    }

    // Helper methods

    private boolean iAmSeller() {
        // Compares the stored user's number, as decimal text, with mSellerNo; user 42 matches "42"
        // but not "042". Returns false without an activity, without a stored user, or before the
        // seller number is known.
        if (getActivity() != null) {
            User user = PrefsHelper.getUserInfo(getActivity());
            if (user != null && !TextUtils.isEmpty(mSellerNo)) {
                return String.valueOf(user.getUserNo()).equals(mSellerNo);
            }
        }
        return false;
    }

    private boolean iAmBuyer() {
        // Same comparison against the item's buyerNo; it returns false before the item loads or
        // when no buyer is recorded.
        if (getActivity() != null && mAuctionItem != null) {
            User user = PrefsHelper.getUserInfo(getActivity());
            if (user != null && !TextUtils.isEmpty(mAuctionItem.buyerNo)) {
                return String.valueOf(user.getUserNo()).equals(mAuctionItem.buyerNo);
            }
        }
        return false;
    }

    private View getButtonDescriptionView(int titleId, int contentId) {
        // Inflates a fresh two-line row on each call with a null parent; callers clear
        // mBtnDescContainer first so rows do not pile up across re-renders.
        View view = View.inflate(getActivity(), R.layout.item_two_line_text, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        title.setText(titleId);
        content.setText(contentId);

        return view;
    }

    private void setButtonState(int status) {
        // Each case sets the visibility, text, colour and enabled state of the two buttons, the
        // appeal block and the description rows for one status and role. An element a branch
        // leaves untouched keeps whatever an earlier call set, which matters because action
        // callbacks re-run this after local status changes.
        switch (status) {
            case -10:
                // 賣家與買家只看到不能按的文字
                if (iAmSeller()) {
                    // The seller and the buyer each see a disabled explanatory label; other
                    // viewers see no buttons.
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setText(R.string.text_auction_item_you_canceled);
                    mPrimaryButton.setEnabled(false);
                    mSecondaryButton.setVisibility(View.GONE);
                } else if (iAmBuyer()) {
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setText(R.string.text_auction_item_seller_canceled);
                    mPrimaryButton.setEnabled(false);
                    mSecondaryButton.setVisibility(View.GONE);
                } else {
                    mPrimaryButton.setVisibility(View.GONE);
                    mSecondaryButton.setVisibility(View.GONE);
                }
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            // These statuses share one layout: no buttons, no help rows, no appeal block.
            case -9:
            case -8:
            case -7:
            case -4:
            case -3:
            case -2:
            case -1:
                mPrimaryButton.setVisibility(View.GONE);
                mSecondaryButton.setVisibility(View.GONE);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                setAppealBlockShown(false);
                break;
            case -6:
                // The seller gets an enabled refund button beside a disabled customer-service
                // label; everyone else gets only the disabled label.
                if (iAmSeller()) {
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setText(getString(R.string.text_auction_item_seller_ship_refund));
                    setButtonYellow(mPrimaryButton);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setText(R.string.text_auction_status_cservice_requested);
                    mSecondaryButton.setEnabled(false);
                    setAppealBlockShown(false);

                    mBtnDescContainer.setVisibility(View.VISIBLE); // Description block
                    mBtnDescContainer.removeAllViews();
                    View refundDescView = getButtonDescriptionView(R.string.text_auction_item_seller_ship_refund, R.string.text_auction_item_button_desc_refund);
                    mBtnDescContainer.addView(refundDescView);
                    break;
                }
                mPrimaryButton.setVisibility(View.VISIBLE);
                mPrimaryButton.setText(R.string.text_auction_status_cservice_requested);
                mPrimaryButton.setEnabled(false);
                mSecondaryButton.setVisibility(View.GONE);
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            case -5:
                // The seller may refund or escalate. The buyer may message the seller, escalate,
                // or cancel the appeal through the appeal button. Other viewers see nothing.
                if (iAmSeller()) {
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setText(getString(R.string.text_auction_item_seller_ship_refund));
                    setButtonBlue(mPrimaryButton);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_request_customer_service));
                    setButtonRed(mSecondaryButton);
                    mSecondaryButton.setEnabled(true);
                    setAppealBlockShown(false);

                    mBtnDescContainer.setVisibility(View.VISIBLE); // Description block
                    mBtnDescContainer.removeAllViews();

                    View descView2 = getButtonDescriptionView(R.string.text_auction_item_seller_ship_refund, R.string.text_auctoin_item_button_desc_appeal_refund);
                    mBtnDescContainer.addView(descView2);

                    View descView3 = getButtonDescriptionView(R.string.text_auction_item_request_customer_service, R.string.text_auction_item_button_desc_cservice);
                    mBtnDescContainer.addView(descView3);
                    break;
                }
                if (iAmBuyer()) {
                    // 買家可以取消申訴
                    mPrimaryButton.setVisibility(mShowMsgBtn ? View.VISIBLE : View.GONE);
                    mPrimaryButton.setText(getString(R.string.text_private_msg_to_seller));
                    setButtonBlue(mPrimaryButton);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_request_customer_service));
                    setButtonRed(mSecondaryButton);
                    mSecondaryButton.setEnabled(true);
                    // Only the appeal button is made visible here, not the whole block through
                    // setAppealBlockShown.
                    mAppealButton.setVisibility(View.VISIBLE);
                    mAppealButton.setText(getString(R.string.text_auction_item_request_refund_cancel));
                    mAppealTitle.setText(R.string.text_auction_item_request_refund_cancel);
                    mAppealDesc.setText(R.string.text_auction_item_button_desc_cancel_appeal);

                    mBtnDescContainer.setVisibility(View.VISIBLE); // Description block
                    mBtnDescContainer.removeAllViews();
                    View descView2 = getButtonDescriptionView(R.string.text_auction_item_request_customer_service, R.string.text_auction_item_button_desc_cservice);
                    mBtnDescContainer.addView(descView2);
                    break;
                }
                mPrimaryButton.setVisibility(View.GONE);
                mSecondaryButton.setVisibility(View.GONE);
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            case 0:
                // Status 0 shows update and remove without a role check; onPrimaryButtonClicked
                // and onSecondaryButtonClicked act only for the seller.
                mPrimaryButton.setText(getString(R.string.text_auction_item_update));
                setButtonBlue(mPrimaryButton);
                mPrimaryButton.setVisibility(View.VISIBLE);
                mPrimaryButton.setEnabled(true);
                mSecondaryButton.setText(getString(R.string.text_auction_item_remove));
                setButtonRed(mSecondaryButton);
                mSecondaryButton.setVisibility(View.VISIBLE);
                mSecondaryButton.setEnabled(true);
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            case 1:
                // The seller can update or remove the listing; anyone else can message the seller
                // and purchase, with a help row explaining the purchase.
                if (iAmSeller()) {
                    // Seller
                    //
                    mPrimaryButton.setText(getString(R.string.text_auction_item_update));
                    setButtonBlue(mPrimaryButton);
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_remove));
                    setButtonRed(mSecondaryButton);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setEnabled(true);

                    mBtnDescContainer.setVisibility(View.GONE); // Description block
                } else {
                    setButtonBlue(mPrimaryButton);
                    mPrimaryButton.setText(getString(R.string.text_private_msg_to_seller));
                    mPrimaryButton.setVisibility(mShowMsgBtn ? View.VISIBLE : View.GONE);
                    mPrimaryButton.setEnabled(true);

                    setButtonYellow(mSecondaryButton);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_purchase));
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setEnabled(true);

                    mBtnDescContainer.setVisibility(View.VISIBLE); // Description block
                    mBtnDescContainer.removeAllViews();
                    View descView = getButtonDescriptionView(R.string.text_auction_item_purchase, R.string.text_auction_item_button_desc_purchase);
                    mBtnDescContainer.addView(descView);
                }
                setAppealBlockShown(false);
                break;
            case 2:
                // Only the seller gets a button here (refund); the buyer's receipt confirmation
                // for status 2 in onPrimaryButtonClicked has no visible button in this layout.
                if (iAmSeller()) {
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    setButtonRed(mPrimaryButton);
                    mPrimaryButton.setText(getString(R.string.text_auction_item_seller_refund));
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.GONE);

                    mBtnDescContainer.setVisibility(View.VISIBLE); // Description Block
                    mBtnDescContainer.removeAllViews();
                    View refundDescView = getButtonDescriptionView(R.string.text_auction_item_seller_refund, R.string.text_auction_item_button_desc_refund);
                    mBtnDescContainer.addView(refundDescView);
                } else {
                    mPrimaryButton.setVisibility(View.GONE);
                    mSecondaryButton.setVisibility(View.GONE);
                    mBtnDescContainer.setVisibility(View.GONE); // Description Block
                }
                setAppealBlockShown(false);
                break;
            case 3:
                // The buyer can message the seller, confirm receipt, or open the appeal block to
                // request a refund; the seller and others see nothing.
                if (iAmBuyer()) {
                    // Buyer - 收到貨就按確認，有問題就按申訴
                    //
                    mPrimaryButton.setVisibility(mShowMsgBtn ? View.VISIBLE : View.GONE);
                    mPrimaryButton.setEnabled(true);
                    mPrimaryButton.setText(getString(R.string.text_private_msg_to_seller));
                    setButtonBlue(mPrimaryButton);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setEnabled(true);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_good));
                    setButtonYellow(mSecondaryButton);

                    setAppealBlockShown(true);
                    mAppealButton.setText(getString(R.string.text_auction_item_request_refund));
                    mAppealTitle.setText(R.string.text_auction_item_request_refund);
                    mAppealDesc.setText(R.string.text_auction_item_button_desc_appeal);

                    // Description Block
                    mBtnDescContainer.setVisibility(View.VISIBLE);
                    mBtnDescContainer.removeAllViews();

                    View descView3 = getButtonDescriptionView(R.string.text_auction_item_good, R.string.text_auction_item_button_desc_confirm);
                    mBtnDescContainer.addView(descView3);
                    break;
                }
                if (iAmSeller()) {
                    mPrimaryButton.setVisibility(View.GONE);
                    mSecondaryButton.setVisibility(View.GONE);
                    setAppealBlockShown(false);
                    mBtnDescContainer.setVisibility(View.GONE); // Description block
                    break;
                }
                mPrimaryButton.setVisibility(View.GONE);
                mSecondaryButton.setVisibility(View.GONE);
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            case 4:
                // The seller can cancel the order or mark it delivered; the buyer sees a message
                // button and a disabled waiting label; others see nothing.
                if (iAmSeller()) {
                    mPrimaryButton.setVisibility(View.VISIBLE);
                    mPrimaryButton.setText(getString(R.string.text_auction_item_seller_cancel_order));
                    setButtonRed(mPrimaryButton);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setText(getString(R.string.text_auction_item_seller_already_deliver));
                    setButtonYellow(mSecondaryButton);
                    mSecondaryButton.setEnabled(true);
                    setAppealBlockShown(false);

                    mBtnDescContainer.setVisibility(View.VISIBLE);// Description Block
                    mBtnDescContainer.removeAllViews();
                    View sellerCancelDescView = getButtonDescriptionView(R.string.text_auction_item_seller_cancel_order, R.string.text_auction_item_button_desc_cancel_ship);
                    mBtnDescContainer.addView(sellerCancelDescView);

                    View sellerNotifyDescView = getButtonDescriptionView(R.string.text_auction_item_seller_already_deliver, R.string.text_auction_item_button_desc_notify_ship);
                    mBtnDescContainer.addView(sellerNotifyDescView);
                    break;
                }
                if (iAmBuyer()) {
                    // Buyer
                    //
                    mPrimaryButton.setVisibility(mShowMsgBtn ? View.VISIBLE : View.GONE);
                    mPrimaryButton.setText(R.string.text_private_msg_to_seller);
                    setButtonBlue(mPrimaryButton);
                    mPrimaryButton.setEnabled(true);
                    mSecondaryButton.setVisibility(View.VISIBLE);
                    mSecondaryButton.setText(R.string.text_auction_item_waiting_delivery);
                    mSecondaryButton.setEnabled(false);
                    setAppealBlockShown(false);

                    mBtnDescContainer.setVisibility(View.GONE);// Description Block
                    break;
                }
                mPrimaryButton.setVisibility(View.GONE);
                mSecondaryButton.setVisibility(View.GONE);
                setAppealBlockShown(false);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                break;
            default:
                // Unknown status values hide every action element.
                mPrimaryButton.setVisibility(View.GONE);
                mSecondaryButton.setVisibility(View.GONE);
                mBtnDescContainer.setVisibility(View.GONE); // Description block
                setAppealBlockShown(false);
                break;
        }
    }

    private void setButtonBlue(AppCompatButton button) {
        // Replaces the whole background drawable, so any state-based styling must live in the
        // drawable itself.
        button.setBackgroundResource(R.drawable.bg_button_common_blue);
    }

    private void setButtonRed(AppCompatButton button) {
        button.setBackgroundResource(R.drawable.bg_button_common_red);
    }

    private void setButtonYellow(AppCompatButton button) {
        button.setBackgroundResource(R.drawable.bg_button_common_yellow);
    }

    private void setAppealBlockShown(boolean shown) {
        // The block, its button and its separator are toggled together so they cannot get out of
        // step.
        mAppealBlock.setVisibility(shown ? View.VISIBLE : View.GONE);
        mAppealButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        mAppealSeparator.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void onItemPurchased(Auction.AuctionPurchase purchase) {
        // The screen is re-rendered from the purchase response only when the returned item carries
        // an original image URL; otherwise the view keeps its pre-purchase state.
        if (purchase.getItem() != null && !TextUtils.isEmpty(purchase.getItem().imgUrl)) {
            setupValueByItem(purchase.getItem());
            setupItemDetail();

            if ("nonserial".equals(mProductType)) {
                // Only "nonserial" purchases notify the seller through chat.
                sendPurchaseSuccessMsg();
            }
        }
    }

    private void sendPurchaseSuccessMsg() {
        // Chains check connection, join the seller's room, cache the room, post a purchase
        // message, and update the local delivery state. subscribeOn puts the whole chain's
        // subscription on an io thread, and results come back on the main thread. A failure offers
        // a retry that re-runs this whole method with a new progress dialog.
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        ChatManager.checkConnection()
                .flatMap(new Func1<Void, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(Void aVoid) {
                        return ChatManager.joinRoom(mSellerNo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Room, Observable<Room>>() {
                    @Override
                    public Observable<Room> call(final Room room) {
                        return ChatManager.cacheRoom(getActivity(), room);
                    }
                })
                .flatMap(new Func1<Room, Observable<ChatMessageResponse>>() {
                    @Override
                    public Observable<ChatMessageResponse> call(Room room) {
                        // The stored user must be present; its avatar, name and number identify
                        // the sender in the chat message.
                        User me = PrefsHelper.getUserInfo(getActivity());

                        ChatUser chatUser = new ChatUser();
                        chatUser.setImgUrl(me.getAvatarUrl());
                        chatUser.setName(me.getName());
                        chatUser.setId(String.valueOf(me.getUserNo()));

                        // The message carries the product number in its text and as a field, plus
                        // name, price and the joined room's id.
                        ChatMessage message = ChatMessage.getProductBuyInstance(
                                String.format(getString(R.string.text_buy_product_notification_message), String.valueOf(mProductNo)),
                                String.valueOf(mProductNo),
                                mAuctionItem.name,
                                mAuctionItem.points,
                                room.getId(),
                                chatUser);

                        return ChatManager.addMessage(message);
                    }
                })
                .flatMap(new Func1<ChatMessageResponse, Observable<ChatMessage>>() {
                    @Override
                    public Observable<ChatMessage> call(ChatMessageResponse response) {
                        return ChatManager.getUpdateLocalMsgDeliverStateObservable(getActivity(), response.message);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressDialog.show();
                    }
                })
                .subscribe(new Subscriber<ChatMessage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new Exception(e).printStackTrace();

                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.dialog_resent_buy_notify_message)
                                .positiveText(R.string.text_retry)
                                .negativeText(R.string.dialog_button_skip)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        sendPurchaseSuccessMsg();
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                            }
                        }).show();
                    }

                    @Override
                    public void onNext(ChatMessage message) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (message != null) {
                            // Notifies chat screens that this room changed before opening the
                            // conversation with the seller.
                            EventBus.getDefault().post(new ChatMessageChanged(message.getRoomId()));
                        }

                        startActivity(ChatMessageListFragment.getLaunchIntent(getActivity(), mSellerNo, mAuctionItem.sellerName));
                    }
                });
    }

    private void onRemoveButtonClicked() {
        showRemoveConfirmDialog();
    }

    private void showRemoveConfirmDialog() {
        // The button roles are swapped: positive is labelled cancel and does nothing, while
        // negative is labelled yes and runs the deletion.
        new MaterialDialog.Builder(getActivity()).content(R.string.text_auction_item_remove_confirmation).positiveText(android.R.string.cancel).negativeText(android.R.string.yes)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        doRemoveItem();
                    }
                }).build().show();
    }

    @SuppressLint("StaticFieldLeak")
    private void doRemoveItem() {
        new AsyncTask<Void, Void, Auction.AuctionDelete>() {
            ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

            @Override
            protected void onPreExecute() {
                pd.setMessage(getString(R.string.loading));
                pd.setCancelable(true);
                pd.setIndeterminate(true);
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPreExecute();
            }

            @Override
            protected Auction.AuctionDelete doInBackground(Void... params) {
                return Auction.AuctionDelete.delete(PrefsHelper.getAccessToken(getActivity()), mProductNo);
            }

            @Override
            protected void onPostExecute(Auction.AuctionDelete result) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        mAuctionItem.status = -1;
                        result.setItem(mAuctionItem);
                        EventBus.getDefault().post(result);
                        Toast.makeText(getActivity(), R.string.toast_auciton_item_removed, Toast.LENGTH_SHORT).show();

                        CommonUtils.sendReloadUserIntent(getActivity());
                        getActivity().finish();
                    } else if (result.getStatus() == -4) {
                        Toast.makeText(getActivity(), R.string.msg_error_gift_already_sold, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.msg_error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void onModifyButtonClicked() {
        launchCreatePageInEditMode();
    }

    private void launchCreatePageInEditMode() {
        // Opens the edit screen that matches the product type with the current item; the activity
        // is finished afterwards in every case, even when the type matches neither and nothing
        // opens.
        if ("serial".equals(mProductType)) {
            startActivity(AuctionCreateFragment.getLaunchEditModeIntent(getActivity(), mProductNo, mAuctionItem));
        } else if ("nonserial".equals(mProductType)) {
            startActivity(AuctionCreateNonSerialFragment.getLaunchEditModeIntent(getActivity(), mProductNo, mAuctionItem));
        }
        getActivity().finish();
    }

    // 設定留言
    private void setupMessages() {
        // Clearing first keeps a reload from duplicating rows. The count header is set from
        // msgCount even when the message list itself is null.
        msgGroup.removeAllViews();
        mMsgText.setText(String.format(getString(R.string.text_leave_msg_count), mAuctionItem.msgCount));
        if (mAuctionItem.msgCount > 0) {
            List<com.velririo.clickmoney.model.Message> messages = mAuctionItem.getMessages();
            if (messages != null) {
                for (com.velririo.clickmoney.model.Message item : messages) {
                    View itemView = setupAndObtainMsgView(item);
                    if (itemView != null) {
                        msgGroup.addView(itemView);
                    }
                }
            }
        }
    }

    private View setupAndObtainMsgView(final com.velririo.clickmoney.model.Message item) {
        // Inflates one message row with a null parent and fills it through MsgItemHolder; returns
        // null without an activity, and setupMessages skips null rows.
        if (getActivity() != null) {
            View ret = getActivity().getLayoutInflater().inflate(R.layout.auction_msg_detail_item, null);
            MsgItemHolder holder = new MsgItemHolder(ret);

            if (!TextUtils.isEmpty(item.imgUrl)) {
                Picasso.with(getActivity()).load(item.imgUrl).error(R.drawable.icon_avatar).noFade().into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.icon_avatar);
            }

            if (!TextUtils.isEmpty(item.msgImgUrl)) {
                Picasso.with(getActivity()).load(item.msgImgUrl).placeholder(R.drawable.progress_anim).into(holder.attachImage);
                // The attachment URL is kept in the view tag for the holder's click listener; a
                // null tag marks a row with no attachment.
                holder.attachImage.setTag(item.msgImgUrl);
            } else {
                holder.attachImage.setVisibility(View.GONE);
                holder.attachImage.setTag(null);
            }

            // 沒有使用者名稱時顯示匿名
            if (!TextUtils.isEmpty(item.userName)) {
                holder.nickname.setText(item.userName);
            } else {
                holder.nickname.setText(R.string.text_anonymous);
            }
            holder.msg.setText(item.msg);

            // Message timestamps are seconds and are scaled by 1000 before PrettyTime renders them
            // relatively.
            String timestampText = new PrettyTime(Locale.getDefault()).format(new Date(item.timestamp * 1000L));
            if (item.isPrivate()) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(timestampText);

                // start and end bracket only the appended private suffix, so just that suffix is
                // coloured red.
                int start = builder.length();
                builder.append(getString(R.string.text_private_tail));
                int end = builder.length();

                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_700)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.timestamp.setText(builder);
            } else {
                holder.timestamp.setText(timestampText);
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the author's profile first, then records the analytics event.
                    LaunchUtils.launchProfileActivity(getActivity(), item.userNo);

                    ((Application) getActivity()
                            .getApplication())
                            .getTracker()
                            .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("查看個人資料").setLabel("從留言").build());
                }
            });

            return ret;
        } else {
            return null;
        }
    }

    @OnClick(R.id.btnMsg)
    protected void onLeaveMsgButtonClicked() {
        ((Application) getActivity()
                .getApplication())
                .getTracker()
                .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("我要留言").setLabel("從商品內容").build());
        // Analytics is sent first; opening the message screen needs the item number, so the item
        // must already be loaded.
        LaunchUtils.launchAuctionMsgActivity(getActivity(), mAuctionItem.no);
    }

    @OnClick(R.id.avatar)
    protected void onAvatarClicked() {
        ((Application) getActivity()
                .getApplication())
                .getTracker()
                .send(new HitBuilders.EventBuilder().setCategory("拍賣").setAction("查看個人資料").setLabel("從商品內容").build());

        // Long.parseLong needs mSellerNo to be numeric text; after opening the profile, a
        // preference records that the user has seen the detailed profile.
        LaunchUtils.launchProfileActivity(getActivity(), Long.parseLong(mSellerNo));
        PrefsHelper.setUserLearnedDetailProfile(getActivity());
    }

    public void onEvent(LeaveMessage message) {
        // Only events for the loaded item count. A message asking for an immediate reload
        // refetches now and clears any pending reload; otherwise the reload waits for onResume.
        if (message.getFNo().equals(mAuctionItem.no)) {
            if (message.shouldReloadNow()) {
                getItemDetail();
                reloadWhenForeground = false;
            } else {
                reloadWhenForeground = true;
            }
        }
    }

    /**
     * Confirmation for the buyer cancelling a pending refund request on status -5.
     */
    private void showRefundCancelConfirmDialog() {
        new MaterialDialog.Builder(getActivity()).content(R.string.dialog_content_auction_request_refund_cancel).positiveText(android.R.string.yes).negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        doRefundCancel(mAuctionItem.no);
                    }
                }).show();
    }

    /**
     * Cancels the appeal in the background. Status 1 toasts, posts a list reload and finishes; 0
     * and null are network errors; other statuses show the server reason; exceptions show their
     * message.
     */
    private void doRefundCancel(final String itemNo) {
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();
        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                return Auction.AuctionReport.cancel(PrefsHelper.getAccessToken(getActivity()), itemNo);
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    if (result.getStatus() == 1) {
                        CommonUtils.showToast(getString(R.string.toast_auction_seller_got_credits), (Activity) context);
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList(true));
                        getActivity().finish();
                    } else if (result.getStatus() == 0) {
                        // network error
                        CommonUtils.showToast(getString(R.string.toast_error_network), (Activity) context);
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });
    }

    // Holder for a single message item view
    static class MsgItemHolder {
        @BindView(R.id.attach_image)
        ImageView attachImage;
        @BindView(R.id.circleView)
        CircleImageView avatar;
        @BindView(R.id.nickname)
        TextView nickname;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.msg)
        TextView msg;

        /**
         * Binding must come before attachImage is used. The click listener launches the
         * full-screen viewer only when the tag holds a String URL, so rows without an attachment
         * ignore taps.
         */
        public MsgItemHolder(View view) {
            ButterKnife.bind(this, view);

            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof ImageView && view.getTag() != null && view.getTag() instanceof String) {
                        view.getContext().startActivity(PhotoViewFragment.getLaunchIntent(view.getContext(), String.valueOf(view.getTag())));
                    }
                }
            });
        }
    }

    /**
     * Buys the item for mProductNo off the main thread. Status 1 posts the purchase result,
     * re-renders through onItemPurchased and sends the purchase-complete intent; -2, -1 and -3
     * show specific messages, and -3 also refreshes; other statuses show the server reason.
     */
    private class DoExchangeTask extends AsyncTask<Void, Void, Auction.AuctionPurchase> {

        @Override
        protected void onPreExecute() {
            // The purchase button is disabled before the request starts so a second tap cannot buy
            // twice.
            mSecondaryButton.setEnabled(false);
        }

        @Override
        protected Auction.AuctionPurchase doInBackground(Void... params) {
            // Without an activity there is no access token, so the task returns null, which the
            // post step treats as a network error if the activity has come back.
            if (getActivity() != null) {
                return Auction.AuctionPurchase.purchaseItem(PrefsHelper.getAccessToken(getActivity()), String.valueOf(mProductNo));
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Auction.AuctionPurchase exchange) {
            if (getActivity() != null) {
                // Disabled again before handling the result; a successful purchase then re-renders
                // the buttons through onItemPurchased, which may change this button again.
                mSecondaryButton.setEnabled(false);
                if (exchange != null) {
                    if (exchange.getStatus() == 1) {
                        // purchase success
                        EventBus.getDefault().post(exchange);
                        onItemPurchased(exchange);
                        // Runs after onItemPurchased, so mPrice holds the points of the item
                        // returned by the purchase when that item was applied.
                        CommonUtils.sendPurchaseCompleteIntent(getActivity(), mPrice);
                    } else if (exchange.getStatus() == -2) {
                        Toast.makeText(getActivity(), R.string.msg_error_gift_already_bought, Toast.LENGTH_SHORT).show();
                    } else if (exchange.getStatus() == -1) {
                        Toast.makeText(getActivity(), R.string.msg_error_gift_not_enough_points, Toast.LENGTH_SHORT).show();
                    } else if (exchange.getStatus() == -3) {
                        Toast.makeText(getActivity(), R.string.msg_error_gift_already_sold, Toast.LENGTH_SHORT).show();
                        onRefresh();
                    } else {
                        Toast.makeText(getActivity(), exchange.getReason(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.msg_error_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
