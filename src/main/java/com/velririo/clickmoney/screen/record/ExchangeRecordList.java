/*
 * Lists a user's exchanged items; when the list is the user's own, it adds expiry dates, a
 * used/unused toggle per row and a filter menu. The base list fragment loads pages through
 * doGetDataInBg, which sends the fragment arguments plus the current filter as "redeem", and draws
 * rows through getView and a ViewHolder cached in each view's tag. Toggling a row calls the server
 * through setExchangedItemUsed; on success it updates the cached record, and on failure it calls
 * onRefresh. A "notify_no" argument is marked read through the message handler, and tapping a row
 * may open a detail screen chosen by the item's type.
 */
package com.velririo.clickmoney.screen.record;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.ExchangeRecordOperation;
import com.velririo.clickmoney.model.Notify;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.auction.product.AuctionDetailFragment;
import com.velririo.clickmoney.screen.auction.profile.ProfilePagerActivity;
import com.velririo.clickmoney.screen.gift.exchange.record.GiftRecordDetailFragment;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.flexiable.FlexibleSpaceWithImageListFragment;
import com.velririo.common.view.SmoothCheckBox;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExchangeRecordList extends FlexibleSpaceWithImageListFragment {
    /**
     * Message code sent in onActivityCreated and handled in doHandleMessageInBackground.
     */
    private static final int MSG_DECREASE_NOTIFICATION_COUNT = 1000;
    /**
     * Argument key read by onItemClick; when it is absent, details are shown.
     */
    public static String KEY_SUPPORT_ITEM_DETAIL = "key_support_detail";

    SimpleDateFormat mDateFormat;
    /**
     * Set in onActivityCreated: true when the arguments have no "user_no" or it is "0".
     */
    boolean isMyOwnRecord = false;
    /**
     * Position of the last filter dialog choice, preselected when the dialog opens again; mFilter
     * holds the value sent as "redeem", -1 until a filter is chosen.
     */
    private int mCurrentChoice = 0;
    private int mFilter = -1;

    /**
     * A user_no of 0 is left out, so the list counts as the caller's own record; e.g. (42, null,
     * false) gives user_no "42", no type and details turned off.
     */
    public static Bundle getExchangeGiftBundle(long user_no, String type, boolean showItemDetail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SUPPORT_ITEM_DETAIL, showItemDetail);
        if (user_no != 0) {
            bundle.putString("user_no", String.valueOf(user_no));
        }
        if (type != null) {
            bundle.putString("type", type);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale l = Locale.getDefault();
        // Dates show as year.month.day in the device's default time zone, and this format is used
        // for both the exchange and expiry dates.
        mDateFormat = new SimpleDateFormat("yyyy.MM.dd", l);
        mDateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_list, container, false);
        setupContentReference(view);
        // The flexible space setup is done only when the host is ProfilePagerActivity, using that
        // activity's flexible space height.
        if (getActivity() instanceof ProfilePagerActivity) {
            ProfilePagerActivity parent = (ProfilePagerActivity) getActivity();
            flexibleStuffInject(view, parent.getFlexibleSpaceHeight());
        }
        return view;
    }

    @Override
    protected ArrayList<ExchangeRecordOperation.ExchangeRecord> doGetDataInBg(Bundle args, int pageNumber) {
        Bundle extra = getArguments();
        // Writes the filter into the fragment's own arguments, so it stays there for later pages
        // and reloads.
        extra.putInt("redeem", mFilter);
        ExchangeRecordOperation data = ExchangeRecordOperation.getRecordExchangeList(
                PrefsHelper.getAccessToken(getActivity()),
                extra, pageNumber);
        if (data != null) {
            // Only status 1 yields data; any other status shows the server's reason, and a null
            // result shows the network error, and both cases return null.
            if (data.getStatus() == 1) {
                return new ArrayList<>(data.recordList);
            }

            CommonUtils.showToast(data.getReason(), getActivity());
        } else {
            CommonUtils.showToast(R.string.toast_error_network, getActivity());
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String notify_no = getArguments().getString("notify_no");

        // With no user_no argument the default "0" applies, so a bundle built for user 0 counts as
        // the own record and gets the filter menu.
        isMyOwnRecord = getArguments().getString("user_no", "0").equals("0");
        // A non-empty notify_no is handed to the message handler rather than handled here.
        if (!TextUtils.isEmpty(notify_no)) {
            sendMessage(MSG_DECREASE_NOTIFICATION_COUNT);
        }

        if (isMyOwnRecord) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        sendGATrackEvent();
    }

    protected void sendGATrackEvent() {
        if (getActivity() != null) {
            Tracker t = ((Application) getActivity().getApplication()).getTracker();
            // The own record and another user's record are reported under two different screen
            // names.
            if (isMyOwnRecord) {
                t.setScreenName("我的禮品");
            } else {
                t.setScreenName("兌換紀錄");
            }

            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the filter action, which appears only when onActivityCreated turned the options
        // menu on.
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFilterDialog() {
        // Logs a filter button event before opening the single choice dialog.
        Tracker t = ((Application) getActivity().getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("禮品")
                .setAction("我的禮品")
                .setLabel("按篩選MENU").build());
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_action_filter)
                .items(R.array.my_gift_filter_list)
                .itemsCallbackSingleChoice(mCurrentChoice, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View itemView, int i, CharSequence charSequence) {
                        mCurrentChoice = i;
                        mFilter = getFilterByPos(i);
                        onRefresh();
                        return true;
                    }
                })
                .show();
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        switch (msg.what) {
            case MSG_DECREASE_NOTIFICATION_COUNT:
                // Removes notify_no after marking it read, so onActivityCreated finds none if it
                // runs again with the same arguments.
                String notify_no = getArguments().getString("notify_no");
                Notify.setNotificationRead(getActivity(), notify_no);
                getArguments().remove("notify_no");
                break;
            default:
                super.doHandleMessageInBackground(msg);
                break;
        }
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        ExchangeRecordOperation.ExchangeRecord data = (ExchangeRecordOperation.ExchangeRecord) getItem(position);
        return setupItemView(convertView, data);
    }

    private View setupItemView(View convertView, ExchangeRecordOperation.ExchangeRecord item) {
        ExchangeRecordList.ViewHolder holder;
        // Views are recycled: a new row gets a holder whose toggle callback calls
        // setExchangedItemUsed, and the holder is stored in the view tag; a reused row takes its
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.list_item_inventory_record, null);
            holder = new ExchangeRecordList.ViewHolder(convertView, new UsageClickCallback() {
                @Override
                public void onClick(String no, boolean used) {
                    setExchangedItemUsed(no, used);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ExchangeRecordList.ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.name);

        // Exchange time is in seconds and is scaled to milliseconds before formatting.
        String timeString = mDateFormat.format(new Date(item.exchangedTimestamp * 1000L));
        holder.time.setText(String.format(getString(R.string.prefix_got_date), timeString));

        // show expire date view only in my own gift page
        if (isMyOwnRecord) {
            holder.usageView.setVisibility(View.VISIBLE);
            holder.expireTime.setVisibility(View.VISIBLE);
            // Every field is set on each pass, because a reused row may still hold another item's
            // text, color or visibility.
            holder.expireTime.setTextColor(getResources().getColor(android.R.color.darker_gray));

            // An expiry of 0 shows the "none" text; a past expiry shows the expired text instead
            // of a date.
            if (item.expireTime != 0L) { // has expire date
                if (isItemExpired(item.expireTime)) {
                    holder.expireTime.setText(String.format(getString(R.string.prefix_expire_date),
                            getString(R.string.text_expired)));
                } else {
                    String expireTimeString = mDateFormat.format(new Date(item.expireTime * 1000L));
                    holder.expireTime.setText(String.format(getString(R.string.prefix_expire_date), expireTimeString));
                }

            } else { // no expire date
                holder.expireTime.setText(String.format(getString(R.string.prefix_expire_date),
                        getString(R.string.text_none)));
            }

        } else { // it's not my own record
            holder.expireTime.setVisibility(View.GONE);
            holder.usageView.setVisibility(View.GONE);
        }


        // A row without an image URL cancels any pending load for its reused icon, so an earlier
        // item's image cannot land on it, and then shows the default image.
        if (!TextUtils.isEmpty(item.img_url)) {
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(item.img_url)
                    .placeholder(R.drawable.ic_gift_no_image)
                    .into(holder.icon);
        } else {
            Picasso.with(getActivity()).cancelRequest(holder.icon);
            holder.icon.setImageResource(R.drawable.ic_gift_no_image);
        }

        // Sets the used state without animation on each bind; the tag carries the item number that
        // the toggle listener reads on click.
        holder.setViewUsed(item.used == 1, false);
        holder.usageView.setTag(item.no);
        return convertView;
    }

    private boolean isItemExpired(long expireTimestamp) {
        // The expiry is in seconds; e.g. 1000 becomes 1,000,000 ms, and the item counts as expired
        // once the current time in ms is past that.
        return expireTimestamp * 1000L - System.currentTimeMillis() < 0;
    }

    private void setExchangedItemUsed(final String itemNo, final boolean setToUsed) {
        // Sends 1 for used and 0 for unused; the call runs on the io scheduler and results arrive
        // on the main thread.
        RetrofitManager.getUserService().setGiftUsed(PrefsHelper.getAccessToken(getActivity()),
                itemNo, (setToUsed ? 1 : 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Base>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(Base base) {
                        // A null response or a status other than 1 shows a message and calls
                        // onRefresh, leaving the cached record untouched.
                        if (base == null || base.getStatus() != 1) {
                            if (base != null) {
                                CommonUtils.showToast(base.getReason(), getActivity());
                            } else {
                                CommonUtils.showToast(R.string.toast_error_network, getActivity());
                            }
                            onRefresh();
                            return;
                        }
                        // On success the matching cached record takes the new used value, so the
                        // row keeps it when redrawn; the cast through raw List assumes every entry
                        // is an ExchangeRecord, and only the first match is changed.
                        for (ExchangeRecordOperation.ExchangeRecord r : (List<ExchangeRecordOperation.ExchangeRecord>) (List) getDataList()) {
                            if (r.no.equals(itemNo)) {
                                r.used = setToUsed ? 1 : 0;
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Holds one row's views, bound by ButterKnife in the constructor, plus the row's used state;
     * the toggle and setViewUsed keep used and the checkbox in step.
     */
    static class ViewHolder {
        @BindView(android.R.id.icon)
        ImageView icon;
        @BindView(android.R.id.text1)
        TextView title;
        @BindView(R.id.text3)
        TextView expireTime;
        @BindView(android.R.id.text2)
        TextView time;
        @BindView(R.id.usage_view)
        View usageView;
        @BindView(R.id.checkbox)
        SmoothCheckBox checkBox;
        @BindView(R.id.check_text)
        TextView checkText;

        boolean used = false;
        // notified when the usage view is toggled
        private UsageClickCallback mCallback;

        public ViewHolder(View view, UsageClickCallback cb) {
            ButterKnife.bind(this, view);
            mCallback = cb;

            usageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the state with animation first, so the callback receives the new value
                    // read from used.
                    setViewUsed(!used, true);
                    if (mCallback != null) {
                        // The item number comes from the tag set at bind time, so a recycled row
                        // reports the item it now shows.
                        String no = (String) usageView.getTag();
                        mCallback.onClick(no, used);
                    }
                }
            });
            // The checkbox gets no click listener of its own; the used state changes through
            // usageView and setViewUsed.
            checkBox.setOnClickListener(null);
        }

        /**
         * Sets the checkbox, the text and the text color together: the primary color when used,
         * grey when not.
         */
        void setViewUsed(boolean isUsed, boolean shouldAnimate) {
            used = isUsed;
            checkBox.setChecked(isUsed, shouldAnimate);
            checkText.setText(isUsed ? R.string.text_already_used : R.string.text_not_used_yet);

            int color = isUsed ? ContextCompat.getColor(checkText.getContext(), R.color.colorPrimary)
                    : ContextCompat.getColor(checkText.getContext(), R.color.text_grey);
            checkText.setTextColor(color);
        }
    }

    interface UsageClickCallback {
        void onClick(String itemNo, boolean isUsedNow);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
        // decided if the detail needs to be shown or not in fragment arguments
        if (getArguments() != null && getArguments().getBoolean(KEY_SUPPORT_ITEM_DETAIL, true)) {
            ExchangeRecordOperation.ExchangeRecord item = (ExchangeRecordOperation.ExchangeRecord) getItem(position);
            // if it's a auction product, link to AuctionDetail
            if ("product".equals(item.type)) {
                startActivity(AuctionDetailFragment.getLaunchIntent(item, getActivity()));
            }

            if ("gift_serials".equals(item.type)) {
                startActivity(GiftRecordDetailFragment.getLaunchIntent(getActivity(), String.valueOf(item.fNo)));
            }

            if ("coupon_serial".equals(item.type)) {
                startActivity(CouponDetailFragment.getLaunchIntent(getActivity(), String.valueOf(item.fNo)));
            }
        }
    }

    private int getFilterByPos(int position) {
        // Maps dialog positions to filter values: 0 gives -1, 1 gives 0, 2 gives 1, and any other
        // position also gives -1.
        switch (position) {
            case 0:
                return -1;
            case 1:
                return 0;
            case 2:
                return 1;
        }
        return -1;
    }

    @Override
    protected boolean supportLoadMore() {
        return true;
    }
}
