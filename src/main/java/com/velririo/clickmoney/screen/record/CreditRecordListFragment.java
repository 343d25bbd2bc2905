/*
 * Shows a paged list of credit point records, one row per record with a title, a relative time and
 * a signed point amount. The base recycler fragment asks getListResponse for each page and builds
 * rows through createListItem. Each ListItem binds its views and then maps a record's type, name
 * and factory to a title string. Fragment arguments carry optional "type" and "user_no" values for
 * the request, and an optional "notify_no" that is marked read in onActivityCreated, followed by a
 * screen view hit to the analytics tracker.
 */
package com.velririo.clickmoney.screen.record;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Notify;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.CreditRecord;
import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import rx.Observable;

public class CreditRecordListFragment extends BaseRecyclerViewFragment<CreditRecord, ListResponse<CreditRecord>> {

    /**
     * One formatter in the device's default locale, created with the fragment and handed to every
     * row built by createListItem.
     */
    PrettyTime prettyTime;
    public CreditRecordListFragment() {
        super();
        prettyTime = new PrettyTime(Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared recycler layout and passes it to setupContentReference before
        // returning it.
        View view = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(view);
        return view;
    }

    @Override
    protected Observable<ListResponse<CreditRecord>> getListResponse(int page) {
        // Missing arguments, or a missing key, leave type and user_no null, and those nulls are
        // passed to getCreditRecordList as they are.
        Bundle args = getArguments();
        String type = null;
        String user_no = null;
        if (args != null) {
            type = args.getString("type");
            user_no = args.getString("user_no", null);
        }

        // Returns the service Observable unsubscribed, with the access token from preferences and
        // the page number given by the caller.
        return RetrofitManager.getUserService()
                .getCreditRecordList(PrefsHelper.getAccessToken(getActivity()), page, type, user_no);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps run after super.onActivityCreated; the notification step returns at once when
        // there is no notify_no.
        decreaseNotificationCount();
        sendGATrackEvent();
    }

    protected void sendGATrackEvent() {
        // Skips the hit when the fragment has no activity; otherwise the Application's tracker
        // sends one screen view under a fixed screen name.
        if (getActivity() != null) {
            Tracker t = ((Application) getActivity().getApplication()).getTracker();
            t.setScreenName("點數紀錄");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Does nothing without fragment arguments. Marks the notification read on a worker thread, then
     * removes "notify_no" so a later call does nothing.
     */
    private void decreaseNotificationCount() {
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("notify_no"))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String notifyNo = getArguments().getString("notify_no");
                Notify.setNotificationRead(getActivity(), notifyNo);
                getArguments().remove("notify_no");
            }
        }).start();
    }

    @Override
    protected AdapterItem createListItem(int viewType) {
        // Each call builds a new row object; all rows share the fragment's prettyTime and use the
        // activity as the context for string lookup.
        return new ListItem(getActivity(), prettyTime);
    }

    @Override
    protected boolean supportLoadMore() {
        return true;
    }

    /**
     * One row of the list: bindViews attaches the three text views, after which handleData fills
     * them for each record, and setViews leaves them as bound.
     */
    static class ListItem implements AdapterItem<CreditRecord> {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.timestamp)
        TextView timestamp;
        @BindView(R.id.points)
        TextView points;
        Context context;
        PrettyTime prettyTime;

        ListItem(Context context, PrettyTime prettyTime) {
            this.context = context;
            this.prettyTime = prettyTime;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_point_record;
        }

        @Override
        public void bindViews(View root) {
            // Fills title, timestamp and points through the matching view binding; this must
            // happen before handleData touches them.
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {
            // do nothing
        }

        @Override
        public void handleData(CreditRecord item, int position) {
            setupItemView(context, item);
        }

        /**
         * Chooses the title by exact match on the record type, then sets the points text and color
         * and the relative time. Types not listed, and a null type, fall to the last branch and
         * show the generic mission text.
         */
        private void setupItemView(Context context, CreditRecord item) {
            if ("mission".equals(item.getType())) {
                String mName;
                // A mission with an empty name is titled by its factory instead, e.g. name "" and
                // factory "abc" gives the mission template filled with "abc".
                if (TextUtils.isEmpty(item.getName())) {
                    mName = item.getFactory();
                } else {
                    mName = item.getName();
                }
                title.setText(String.format(context.getString(R.string.record_type_mission_template), mName));
            } else if ("mission_day".equals(item.getType())) {
                // The "signuptask" factory and an empty factory both give the fixed daily text;
                // any other factory is put into the daily template.
                if (!TextUtils.isEmpty(item.getFactory())) {
                    if ("signuptask".equals(item.getFactory())) {
                        title.setText(R.string.record_type_mission_daily);
                    } else {
                        String displayName = String.format(context.getString(R.string.record_type_mission_daily_template),
                                item.getFactory());
                        title.setText(displayName);
                    }
                } else {
                    title.setText(R.string.record_type_mission_daily);
                }
            } else if ("exchange".equals(item.getType())) {
                // Factory "product" picks the auction buy template; any other factory, including
                // null, picks the plain exchange template, both filled with the name.
                if ("product".equals(item.getFactory())) {
                    title.setText(String.format(context.getString(R.string.record_type_auction_buy), item.getName()));
                } else {
                    title.setText(String.format(context.getString(R.string.record_type_exchange), item.getName()));
                }
            } else if ("invite".equals(item.getType())) {
                title.setText(R.string.record_type_invite);
            } else if ("invited".equals(item.getType())) {
                title.setText(R.string.record_type_be_invited);
            } else if ("mission_mb".equals(item.getType())) {
                title.setText(R.string.record_type_mission_mb);
            } else if ("newuser".equals(item.getType())) {
                title.setText(R.string.record_type_new_user);
            } else if ("gift".equals(item.getType())) {
                title.setText(R.string.record_type_gift);
            } else if ("task_option".equals(item.getType())) {
                // The name may hold HTML markup; it is parsed and only its plain text goes into
                // the template, while an empty name becomes an empty string.
                String tName = TextUtils.isEmpty(item.getName()) ? "" : Html.fromHtml(item.getName()).toString();
                title.setText(String.format(context.getString(R.string.record_type_option), tName));
            } else if ("create_task".equals(item.getType())) {
                title.setText(R.string.record_type_create_option);
            } else if ("reject_task".equals(item.getType())) {
                title.setText(R.string.record_type_task_reject);
            } else if ("deposit".equals(item.getType())) {
                title.setText(R.string.record_type_deposit);
            } else if ("auction_sell".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_auction_sold), item.getName()));
            } else if ("auction_refund".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_refund), item.getName()));
            } else if ("auction_margin".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_auction_margin), item.getName()));
            } else if ("auction_margin_back".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_auction_margin_back), item.getName()));
            } else if ("auction_fee".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_auction_fee), item.getName()));
            } else if ("product_refund".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_auction_product_refund), item.getName()));
            } else if ("auction_msg_fee".equals(item.getType())) {
                // Unlike its neighbours, this type shows the string as it is, with no name put in.
                title.setText(context.getString(R.string.record_type_auction_private_msg_fee));
            } else if ("coupon_bonus".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_extra_bonus), item.getName()));
            } else if ("point_modify".equals(item.getType())) {
                title.setText(String.format(context.getString(R.string.record_type_point_modify), item.getName()));
            } else {
                title.setText(R.string.record_type_mission);
            }
            // The sign comes from action, not from the points value: action 1 with points 30 shows
            // "+30" in red, while action 0 or below with points 30 shows "-30" in green.
            points.setText(((item.getAction() > 0) ? "+" : "-") + item.getPoints());
            if (item.getAction() > 0) {
                points.setTextColor(ContextCompat.getColor(points.getContext(), R.color.points_red));
            } else {
                points.setTextColor(ContextCompat.getColor(points.getContext(), R.color.points_green));
            }

            // The timestamp is in seconds, so it is scaled to milliseconds; 90 becomes 90,000 ms
            // after the epoch. The text is relative to the current time and comes from a new
            // PrettyTime in the default locale.
            timestamp.setText(new PrettyTime(Locale.getDefault()).format(new Date(item.getTimestamp() * 1000L)));
        }
    }
}
