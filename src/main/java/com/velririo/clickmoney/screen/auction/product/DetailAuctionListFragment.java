/*
 * Shows the user's auction listings as detailed rows and lets the user filter the list by kind.
 * The fragment reuses the list handling of AuctionListFragment, supplying a
 * DetailedAuctionAdapterItem for each row and an optional filter menu. Picking a filter writes the
 * inherited mFilter and calls onRefresh so the list reloads. Each row item is bound to its views
 * first; then handleData fills in the title, buyer, number, points, dates, status text and payment
 * line, and sets the icon to either a remote avatar or a category drawable.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.common.AdapterItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class DetailAuctionListFragment extends AuctionListFragment {

    /**
     * Argument key that decides whether the filter menu is shown; when the key is absent the menu
     * is shown.
     */
    public static final String KEY_SHOW_MENU = "key_show_menu";

    /**
     * Index of the last chosen filter, used to preselect that entry the next time the dialog
     * opens; it starts at 0, which maps to Auction.FILTER_ALL.
     */
    private int mCurrentChoice = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle even when that Bundle lacks KEY_SHOW_MENU.
        setHasOptionsMenu(getArguments().getBoolean(KEY_SHOW_MENU, true));
    }

    @Override
    protected AdapterItem createListItem(int position) {
        // The position is ignored; every row gets a new item that uses the hosting activity as its
        // Context.
        return new DetailAuctionListFragment.DetailedAuctionAdapterItem(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter action opens the dialog but still falls through to super, so the base class
        // also sees the selection and its return value is what the framework receives.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        // Reports the menu press to the app's analytics tracker before the dialog is shown; the
        // host application must be the app's Application class for this cast to succeed.
        Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("拍賣")
                .setAction("我的拍賣")
                .setLabel("按篩選MENU")
                .build());
        new MaterialDialog.Builder(getActivity())
                .title(R.string.text_action_filter)
                .items(R.array.auction_item_filter_list)
                .itemsCallbackSingleChoice(mCurrentChoice, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mCurrentChoice = which;
                        mFilter = getFilterStringByPos(which);
                        onRefresh();
                        return true;
                    }
                })
                .show();
    }

    /**
     * Maps a dialog row index to a filter value, so the order here must match the entries of
     * R.array.auction_item_filter_list. For example, index 3 yields "remove", while 0 and any
     * index outside 0–6 yield Auction.FILTER_ALL.
     */
    private String getFilterStringByPos(int pos) {
        switch (pos) {
            case 0:
                return Auction.FILTER_ALL;
            case 1:
                return "deal";
            case 2:
                return "review";
            case 3:
                return "remove";
            case 4:
                return "report";
            case 5:
                return "cancel";
            case 6:
                return "refund";
            default:
                return Auction.FILTER_ALL;
        }
    }

    /**
     * Holds the views for one Auction.AuctionItem row. bindViews fills the fields before
     * handleData runs, and every setter assumes those views are non-null.
     */
    static class DetailedAuctionAdapterItem implements AdapterItem<Auction.AuctionItem> {
        /**
         * Context from the fragment's activity, used for string formats, colours and Picasso.
         */
        private Context context;

        @BindView(android.R.id.icon)
        CircleImageView icon;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.points)
        TextView points;
        @BindView(R.id.number)
        TextView number;
        @BindView(R.id.buyer)
        TextView buyer;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.sold_timestamp)
        TextView soldTimestamp;
        @BindView(R.id.pay_status)
        TextView payStatusView;
        @BindView(R.id.pay_timestamp)
        TextView payTimeView;

        public DetailedAuctionAdapterItem(Context context) {
            this.context = context;
        }

        /**
         * Uses the misc drawable for "other" and for any unknown category. A null category throws
         * NullPointerException, because a Java string switch calls hashCode on the value.
         */
        public void setIconByCategory(String category) {
            switch (category) {
                case "game":
                    this.icon.setImageResource(R.drawable.ic_auction_category_list_game);
                    break;
                case "line":
                    this.icon.setImageResource(R.drawable.ic_auction_category_list_sticker);
                    break;
                case "store":
                    this.icon.setImageResource(R.drawable.ic_auction_category_list_coupon);
                    break;
                case "other":
                    this.icon.setImageResource(R.drawable.ic_auction_category_list_misc);
                    break;
                default:
                    this.icon.setImageResource(R.drawable.ic_auction_category_list_misc);
                    break;
            }
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        /**
         * The price, number and buyer setters each fill a format string resource with the given
         * text, so each of those resources needs one string placeholder.
         */
        public void setPoints(String points, Context context) {
            this.points.setText(String.format(context.getString(R.string.text_auction_item_detail_price), points));
        }

        public void setNumber(String number, Context context) {
            this.number.setText(String.format(context.getString(R.string.text_auction_item_detail_number), number));
        }

        public void setBuyer(String buyer, Context context) {
            this.buyer.setText(String.format(context.getString(R.string.text_auction_item_detail_buyer), buyer));
        }

        /**
         * Chooses the payment line from the auction status code passed in. Codes -9 and 2 show the
         * paid text with the payment date, 3 shows the unpaid text with a relative time, and every
         * other code shows the N/A text with "-". The timestamp is in seconds and is multiplied by
         * 1000 to get milliseconds for Date; for example, 1500 becomes 1500000 ms.
         */
        public void setPayStatus(int status, long timestamp, Context context) {
            switch (status) {
                case -9:
                case 2:
                    // 已付款
                    this.payStatusView.setText(R.string.text_auction_item_detail_pay_status_yes);
                    // Formats only a two-digit month and day joined by a dot, in the device's
                    // locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.getDefault());
                    format.setTimeZone(TimeZone.getDefault());
                    String timeString = format.format(new Date(timestamp * 1000L));
                    this.payTimeView.setText(String.format(context.getString(R.string.text_auction_item_detail_pay_time), timeString));
                    break;
                case 3:
                    // 未付款
                    this.payStatusView.setText(R.string.text_auction_item_detail_pay_status_no);
                    // PrettyTime describes the distance from now in words in the device locale, so
                    // the due time reads as a relative phrase rather than a calendar date.
                    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
                    String dateDue = prettyTime.format(new Date(timestamp * 1000L));
                    this.payTimeView.setText(String.format(context.getString(R.string.text_auction_item_detail_pay_time), dateDue));
                    break;
                default:
                    // N/A
                    this.payStatusView.setText(R.string.text_auction_item_detail_pay_status_na);
                    this.payTimeView.setText(String.format(context.getString(R.string.text_auction_item_detail_pay_time), "-"));
                    break;
            }
        }

        public void setTimestamp(long timestamp, Context context) {
            // A timestamp of zero or less is treated as unset and shown as "-" rather than as a
            // date at the start of the epoch.
            if (timestamp > 0) {
                SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.getDefault());
                format.setTimeZone(TimeZone.getDefault());
                String timeString = format.format(new Date(timestamp * 1000L));
                this.timestamp.setText(String.format(context.getString(R.string.text_auction_item_detail_create_time), timeString));
            } else {
                this.timestamp.setText(String.format(context.getString(R.string.text_auction_item_detail_create_time), "-"));
            }
        }

        /**
         * Handled the same way as setTimestamp, but uses the item's shipping time and the
         * deal-time label.
         */
        public void setSoldTimestamp(long timestamp, Context context) {
            if (timestamp > 0) {
                SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.getDefault());
                format.setTimeZone(TimeZone.getDefault());
                String timeString = format.format(new Date(timestamp * 1000L));
                this.soldTimestamp.setText(String.format(context.getString(R.string.text_auction_list_item_detail_deal_time), timeString));
            } else {
                this.soldTimestamp.setText(String.format(context.getString(R.string.text_auction_list_item_detail_deal_time), "-"));
            }
        }

        /**
         * Each known code sets both the label and its colour. A code not listed leaves whatever
         * text and colour the view already had from an earlier call.
         */
        private void setStatusText(int status, Context context) {
            switch (status) {
                case -4:
                    this.status.setText(R.string.text_auction_status_be_appealed);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -6:
                    this.status.setText(R.string.text_auction_status_cservice_requested);
                    this.status.setTextColor(context.getResources().getColor(R.color.red_700));
                    break;
                case -5:
                    this.status.setText(R.string.text_auction_status_appealed);
                    this.status.setTextColor(context.getResources().getColor(R.color.red_700));
                    break;
                case -9:
                    this.status.setText(R.string.text_auction_status_appeal_failed);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -8:
                    this.status.setText(R.string.text_auction_status_call_police);
                    this.status.setTextColor(context.getResources().getColor(R.color.red_700));
                    break;
                case -7:
                    this.status.setText(R.string.text_auction_status_refunded);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -2:
                    this.status.setText(R.string.text_auction_status_rejected);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -1:
                    this.status.setText(R.string.text_auction_status_removed);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -3:
                    this.status.setText(R.string.text_auction_status_expired);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case 4:
                    this.status.setText(R.string.text_auction_status_waiting_delivery);
                    this.status.setTextColor(context.getResources().getColor(R.color.green_300));
                    break;
                case 2:
                    this.status.setText(R.string.text_auction_status_sold);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case 0:
                    this.status.setText(R.string.text_in_review);
                    this.status.setTextColor(context.getResources().getColor(R.color.green_300));
                    break;
                case 1:
                    this.status.setText(R.string.text_auction_status_normal);
                    this.status.setTextColor(context.getResources().getColor(R.color.green_300));
                    break;
                case 3:
                    this.status.setText(R.string.text_auction_status_shipped);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
                case -10:
                    this.status.setText(R.string.text_auction_status_canceled);
                    this.status.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                    break;
            }
        }

        @Override
        public void bindViews(View root) {
            // Must run before handleData; it fills the @BindView fields through the matching
            // _ViewBinding class.
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View view) {

        }

        @Override
        public void handleData(Auction.AuctionItem item, int position) {
            setTitle(item.name);
            // A null buyer name is replaced with "-"; the other values are passed through as they
            // are.
            setBuyer(item.buyerName == null ? "-" : item.buyerName, context);
            setNumber(item.no, context);
            // Points are converted with String.valueOf so they fit the string placeholder.
            setPoints(String.valueOf(item.points), context);
            setTimestamp(item.timestamp, context);
            setSoldTimestamp(item.shipTime, context);
            setStatusText(item.status, context);
            // The payment line is driven by item.status, with item.payTime supplying the time.
            setPayStatus(item.status, item.payTime, context);
            // A non-empty target user image URL is loaded into the icon, with the avatar
            // placeholder shown meanwhile and no fade-in.
            if (!TextUtils.isEmpty(item.targetUserImg)) {
                Picasso.with(context)
                        .load(item.targetUserImg)
                        .placeholder(R.drawable.icon_avatar)
                        .noFade()
                        .into(icon);
            } else {
                // Cancels any pending Picasso load into this icon first, so that load cannot
                // finish later and replace the category drawable set next.
                Picasso.with(context).cancelRequest(icon);
                setIconByCategory(item.category);
            }
        }

        @Override
        public int getLayoutResId() {
            // Layout whose IDs must match the @BindView fields above.
            return R.layout.list_item_auction_in_detail;
        }
    }
}
