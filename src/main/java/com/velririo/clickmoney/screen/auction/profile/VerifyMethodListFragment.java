/*
 * Shows a fixed list of account verification and upgrade rows; each row takes its title, badge and
 * enabled state from the user info kept in preferences. triggerGetData posts a background message
 * that fetches the profile from the server, copies three limits into the stored user and then
 * posts message 100, while doGetDataInBg supplies the rows from getItemList. The rows are redrawn
 * when the stored user info preference changes and reloaded when a coupon upgrade event arrives. A
 * click is handed to that row's own onClicked, which may open another screen, a dialog or a toast.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.CouponUpgraded;
import com.velririo.clickmoney.model.ProfileOperation;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.screen.webview.WebViewActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AbstractSimpleFragment;
import com.velririo.common.Utils;
import com.velririo.common.drawable.TextDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class VerifyMethodListFragment extends AbstractSimpleFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Message code that doHandleMessageInBackground routes to refreshUserProfile; it must differ
     * from 100, the code refreshUserProfile posts when done, or each fetch would start another.
     */
    private static final int MSG_GET_PROFILE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list, container, false);
        setupContentReference(view);

        return view;
    }

    @Override
    protected boolean supportLoadMore() {
        // The list is not paged: doGetDataInBg always returns the six rows built by getItemList.
        return false;
    }

    @Override
    protected ArrayList<?> doGetDataInBg(Bundle param) {
        // The rows are built locally and param is ignored; each row reads the stored user when it
        // is drawn, so the values shown follow the preferences at draw time rather than at load
        // time.
        return getItemList();
    }

    @Override
    protected void triggerGetData() {
        // The isLoading flag keeps a second profile fetch from being queued while it is set; this
        // method only sets it.
        if (!isLoading) {
            sendMessage(MSG_GET_PROFILE);
            isLoading = true;
        }
    }

    @Override
    protected void doHandleMessageInBackground(Message message) {
        // Only MSG_GET_PROFILE is handled here; every other code goes to the superclass handler.
        switch (message.what) {
            case MSG_GET_PROFILE:
                refreshUserProfile();
                break;
            default:
                super.doHandleMessageInBackground(message);
                break;
        }
    }

    private void refreshUserProfile() {
        // The background message can run after the fragment is detached; without an activity there
        // is no context for reading preferences.
        if (getActivity() == null) {
            // Removed from activity
            return;
        }

        User user = PrefsHelper.getUserInfo(getActivity());
        // With no stored user there is no token, so nothing is fetched and message 100 is not
        // posted.
        if (user == null) return;

        // Synchronous server call on the background handler; status 1 means success, and on a null
        // result or any other status the stored user is left unchanged.
        ProfileOperation op = ProfileOperation.getProfile(user.getAccessToken(), user.getUserNo());
        if (op != null && op.getStatus() == 1) {
            User ret = op.getUser();

            // Only the auction max price, sell slot count and friend max count are copied onto the
            // stored user, so its other stored fields, such as the access token, are kept.
            user.setAuctionMaxPrice(ret.getAuctionMaxPrice());
            user.setAuctionSellSlot(ret.getAuctionSellSlot());
            user.setFriendMaxCount(ret.getFriendMaxCount());
            PrefsHelper.storeUserInfo(getActivity(), user);

        }
        // Posted whether or not the fetch succeeded, so the next step also runs after a failure.
        sendMessage(100);
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and given a ViewHolder only when no old view is
        // passed in, and otherwise the holder saved in the tag is reused, so the code below must
        // reset all three views on every call.
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.base_list_item_checkbox_two_lines, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VerifyMethodItem verifyItem = (VerifyMethodItem) getItem(position);
        holder.title.setText(verifyItem.getTitle());

        // A disabled row only gets a grey title; it still receives clicks, and each item's
        // onClicked decides what to do with them.
        if (verifyItem.isEnabled()) {
            holder.title.setTextColor(Color.BLACK);
        } else {
            holder.title.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }

        holder.subTitle.setText(verifyItem.getSubTitle());

        // Checked rows get the green badge and all others the grey one.
        if (verifyItem.isChecked()) {
            holder.icon.setImageDrawable(getCheckedIcon(verifyItem.getIconText()));
        } else {
            if (verifyItem.isEnabled()) {
                holder.icon.setImageDrawable(getUncheckedIcon(verifyItem.getIconText()));
            } else {
                holder.icon.setImageDrawable(getUncheckedIcon(verifyItem.getIconText()));
            }
        }

        return convertView;
    }

    /**
     * Green round badge with a border and 16sp text; a null or empty text, which the rows whose
     * getIconText returns null produce, falls back to the done string.
     */
    private Drawable getCheckedIcon(String text) {
        return TextDrawable.builder()
                .beginConfig()
                .textColor(getResources().getColor(R.color.green_300))
                .fontSize(Utils.convertSpToPx(getActivity(), 16))
                .withBorder(Utils.convertDpToPx(getActivity(), 2.0f))
                .borderColor(getResources().getColor(R.color.green_300))
                .endConfig()
                .buildRound(TextUtils.isEmpty(text) ? getString(R.string.text_status_done) : text, 0);
    }

    /**
     * Grey counterpart of getCheckedIcon, with 14sp text and the not-finished string as its
     * fallback.
     */
    private Drawable getUncheckedIcon(String text) {
        return TextDrawable.builder()
                .beginConfig()
                .textColor(getResources().getColor(android.R.color.darker_gray))
                .fontSize(Utils.convertSpToPx(getActivity(), 14))
                .withBorder(Utils.convertDpToPx(getActivity(), 2.0f))
                .borderColor(getResources().getColor(android.R.color.darker_gray))
                .endConfig()
                .buildRound(TextUtils.isEmpty(text) ? getString(R.string.text_status_not_finished_two_line) : text, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((VerifyMethodItem) getItem(position)).onClicked();
    }

    /**
     * The row order is fixed: account binding, SMS verification, fast pass, sell slots, friend
     * limit, auction max price. Each item does its own gating: SMS needs a bound account, and fast
     * pass needs a bound account and a verified phone.
     */
    private ArrayList<VerifyMethodItem> getItemList() {
        ArrayList<VerifyMethodItem> itemList = new ArrayList<>();
        // The binding row is a static class and cannot reach the fragment's showBindAccountDialog,
        // so its click goes through this callback, which opens the dialog only while the account
        // is unbound.
        itemList.add(new SocialBindingItem(getActivity(), new ClickCallback() {
                    @Override
                    public void onClick() {
                        if (!PrefsHelper.isUserAccountBound(getActivity())) {
                            showBindAccountDialog();
                        }
                    }
                })
        );
        itemList.add(new SmsVerifyItem(getActivity()));
        itemList.add(new AuctionFastPassItem(getActivity()));
        itemList.add(new AuctionSlotItem(getActivity()));
        itemList.add(new FriendMaxItem(getActivity()));
        itemList.add(new AuctionMaxPrice(getActivity()));
        return itemList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check keeps a repeated onActivityCreated from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Feeds onSharedPreferenceChanged; onDestroy removes the listener again.
        PreferenceManager.getDefaultSharedPreferences((getActivity())).registerOnSharedPreferenceChangeListener(this);

        // Sends one screen view hit to the application's analytics tracker under a fixed screen
        // name.
        if (getActivity() != null) {
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("帳號認證列表");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preference listener is removed only while an activity is still attached.
        if (getActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences((getActivity())).unregisterOnSharedPreferenceChangeListener(this);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers CouponUpgraded here by the method's name and parameter type; onRefresh
     * reloads the list after an upgrade.
     */
    public void onEvent(CouponUpgraded event) {
        onRefresh();
    }

    /**
     * Called when a shared preference is changed, added, or removed. This
     * may be called even if a preference is set to its existing value.
     * <p/>
     * <p>This callback will be run on your main thread.
     *
     * @param sharedPreferences The {@link SharedPreferences} that received
     *                          the change.
     * @param key               The key of the preference that was changed,
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the stored user info key matters, and a redraw is enough: each row reads the
        // preferences again when getView draws it, so no new fetch is needed.
        if ("pref_user_info".equals(key)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Row contract: getIconText may return null to get the default badge text, isEnabled only
     * changes the title colour, and isChecked picks the badge style.
     */
    private interface VerifyMethodItem {
        String getTitle();
        String getSubTitle();
        String getIconText();
        boolean isEnabled();
        boolean isChecked();
        void onClicked();
    }

    /**
     * SMS verification row; it is enabled once the account is bound and checked once the stored
     * user has a verified phone.
     */
    private static class SmsVerifyItem implements VerifyMethodItem {
        Context mContext;

        public SmsVerifyItem(Context context) {
            mContext = context;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.title_sms_verify);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_sms_verify);
        }

        @Override
        public String getIconText() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return PrefsHelper.isUserAccountBound(mContext);
        }

        @Override
        public boolean isChecked() {
            User user = PrefsHelper.getUserInfo(mContext);
            return user.isPhoneVerified();
        }

        @Override
        public void onClicked() {
            // SMS verification opens only for a bound account whose phone is not verified yet; an
            // unbound account gets a toast instead. The cast needs the context from getItemList to
            // be an Activity.
            if (PrefsHelper.isUserAccountBound(mContext)) {
                if (!PrefsHelper.isUserPhoneVerified(mContext)) {
                    LaunchUtils.launchSmsVerifyActivity(mContext);
                }
            } else {
                CommonUtils.showToast(mContext.getString(R.string.toast_have_to_bind_first), (Activity) mContext);
            }
        }
    }

    private static class AuctionFastPassItem implements VerifyMethodItem {
        /**
         * The access token is appended right after the token parameter to build the page address.
         */
        private static final String URL = "https://fastpass.example/apage/fastpass?token=";
        Context mContext;

        public AuctionFastPassItem(Context context) {
            mContext = context;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.title_fast_auction_verify);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_fast_auction_verify);
        }

        @Override
        public String getIconText() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            // Needs both a bound account and a verified phone, so in practice it becomes usable
            // only after the SMS row is done.
            return PrefsHelper.isUserAccountBound(mContext) && PrefsHelper.isUserPhoneVerified(mContext);
        }

        @Override
        public boolean isChecked() {
            User user = PrefsHelper.getUserInfo(mContext);
            return user != null && user.isAuctionFastPass();
        }

        @Override
        public void onClicked() {
            // A click does nothing when the row is disabled, when the fast pass is already
            // granted, or when no access token is stored; otherwise it opens a web view with the
            // row title and the address plus token as extras.
            if (!isEnabled()) {
                return;
            }

            if (isChecked()) {
                return;
            }

            String token = PrefsHelper.getAccessToken(mContext);

            if (!TextUtils.isEmpty(token)) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("key_title", mContext.getString(R.string.title_fast_auction_verify));
                intent.putExtra("key_url", URL + token);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Upgrade row for sell slots; it is always enabled and checked, so it always shows the green
     * badge with the current count, and a click opens UpgradeInputFragment for the
     * auction_sell_slot key.
     */
    private static class AuctionSlotItem implements VerifyMethodItem {
        Context mContext;

        public AuctionSlotItem(Context context) {
            mContext = context;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.title_auction_slot);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_auction_slot);
        }

        @Override
        public String getIconText() {
            // The badge shows the stored slot count as plain digits, so 3 shows as "3";
            // refreshUserProfile keeps this value current.
            User user = PrefsHelper.getUserInfo(mContext);
            return String.valueOf(user.getAuctionSellSlot());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isChecked() {
            return true;
        }

        @Override
        public void onClicked() {
            Intent intent = UpgradeInputFragment.getLaunchIntent(mContext, "auction_sell_slot", R.string.title_auction_slot);
            mContext.startActivity(intent);
        }
    }

    /**
     * Upgrade row for the friend limit; it works like AuctionSlotItem, with the badge showing the
     * stored friend max count and the friend_max key.
     */
    private static class FriendMaxItem implements VerifyMethodItem {
        private Context mContext;

        public FriendMaxItem(Context context) {
            mContext = context;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.title_friend_max);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_friend_max);
        }

        @Override
        public String getIconText() {
            User user = PrefsHelper.getUserInfo(mContext);
            return String.valueOf(user.getFriendMaxCount());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isChecked() {
            return true;
        }

        @Override
        public void onClicked() {
            Intent intent = UpgradeInputFragment.getLaunchIntent(mContext, "friend_max", R.string.title_friend_max);
            mContext.startActivity(intent);
        }
    }

    /**
     * Upgrade row for the highest auction price; it is always enabled and checked, and a click
     * opens UpgradeInputFragment for the auction_max_price key.
     */
    private static class AuctionMaxPrice implements VerifyMethodItem {
        private Context mContext;

        public AuctionMaxPrice(Context context) {
            mContext = context;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.title_auction_max_price);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_auction_max_price);
        }

        @Override
        public String getIconText() {
            User user = PrefsHelper.getUserInfo(mContext);
            int auctionMax = user.getAuctionMaxPrice();
            // Values above 1000 are shown in whole thousands, cut off by integer division: 2500
            // gives "2K" and 1999 gives "1K", while exactly 1000 stays "1000" because the test is
            // strictly greater than 1000.
            if (auctionMax > 1000) {
                return (auctionMax / 1000) + "K";
            } else {
                return String.valueOf(auctionMax);
            }
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isChecked() {
            return true;
        }

        @Override
        public void onClicked() {
            Intent intent = UpgradeInputFragment.getLaunchIntent(mContext, "auction_max_price", R.string.title_auction_max_price);
            mContext.startActivity(intent);
        }
    }

    /**
     * Account binding row; it is always enabled, checked once an account is bound, and its click
     * goes to the callback the fragment supplies.
     */
    private static class SocialBindingItem implements VerifyMethodItem {
        Context mContext;
        private ClickCallback mCallback;

        SocialBindingItem(Context context, ClickCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.item_title_binding);
        }

        @Override
        public String getSubTitle() {
            return mContext.getString(R.string.subtitle_account_verify);
        }

        @Override
        public String getIconText() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isChecked() {
            return PrefsHelper.isUserAccountBound(mContext);
        }

        @Override
        public void onClicked() {
            mCallback.onClick();
        }
    }

    /**
     * Lets the static binding row call back into the fragment instance.
     */
    interface ClickCallback {
        void onClick();
    }

    /**
     * Holds the three views of one row; the fields must not be private, because the companion
     * ViewBinding class assigns them directly.
     */
    protected class ViewHolder {
        @BindView(android.R.id.text1)
        TextView title;
        @BindView(android.R.id.text2)
        TextView subTitle;
        @BindView(android.R.id.icon)
        ImageView icon;

        public ViewHolder(View view) {
            // Looks up text1, text2 and icon in the row view; the holder is then kept in the row's
            // tag, so it lives as long as that row view.
            ButterKnife.bind(this, view);
        }
    }
}
