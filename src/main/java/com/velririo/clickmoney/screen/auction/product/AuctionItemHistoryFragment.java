/*
 * Shows the paged auction history of a single item. getLaunchIntent builds an Intent for
 * CommonLightActivity that carries a title resource, this class's name and the item number.
 * onActivityCreated restores that number and sends one analytics screen view. doGetDataInBg
 * fetches one page of history per call for the base list class. getView then renders each entry
 * through a recycled row holder.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseSimpleListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AuctionItemHistoryFragment extends BaseSimpleListFragment
{
    /**
     * Extra key for the item number, shared by getLaunchIntent and onActivityCreated.
     */
    public static final String KEY_FNO = "KEY_FNO";

    private String fNo;

    /**
     * Uses the device's default locale and time zone. For example, 14:05:09 on a given day renders
     * with four-digit year, month and day, then the time in 24-hour form.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * The string keys below must match the ones CommonLightActivity reads. fNo may be null, in
     * which case doGetDataInBg skips the request.
     */
    public static Intent getLaunchIntent(Context context, String fNo)
    {
        Intent i = new Intent();
        i.setClass(context, CommonLightActivity.class);
        i.putExtra("key_title_res_id", R.string.title_auction_history);
        i.putExtra("key_fragment_name", AuctionItemHistoryFragment.class.getName());

        i.putExtra(KEY_FNO, fNo);

        return i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; container only supplies layout parameters.
        View v = inflater.inflate(R.layout.base_list, container, false);

        setupContentReference(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Throws if the fragment was created without arguments. Read before super starts the
        // background load, which reads it.
        fNo = getArguments().getString(KEY_FNO);

        super.onActivityCreated(savedInstanceState);

        // GA
        if (getActivity() != null)
        {
            // The cast requires the app's Application object to be this project's Application
            // class.
            Tracker tracker = ((Application) getActivity().getApplication()).getTracker();
            tracker.setScreenName("商品歷史紀錄");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Returns null when fNo is empty, the activity is gone, the fragment is detached or the
     * request fails. It returns an empty list when the request succeeds without entries, and
     * otherwise a copy of the page. pageCount is passed through unchanged.
     */
    @Override
    protected ArrayList<?> doGetDataInBg(Bundle extras, int pageCount)
    {
        if (!TextUtils.isEmpty(fNo) && getActivity() != null && !isDetached())
        {
            Auction.AuctionHistoryOperation op = Auction.AuctionHistoryOperation.fetchHistoryList(PrefsHelper.getAccessToken(getActivity()), fNo, pageCount);
            // Only status 1 is treated as success; any other status, or a null result, shows the
            // network error toast.
            if (op != null && op.getStatus() == 1)
            {
                if (op.getHistoryList() != null)
                {
                    // Copies the entries into a new ArrayList, so the returned list is a separate
                    // object from the operation's list.
                    return new ArrayList<>(op.getHistoryList());
                }
                return new ArrayList<>();
            }
            else
            {
                CommonUtils.showToast(getString(R.string.toast_error_network), getActivity());
            }
        }

        return null;
    }

    @Override
    protected boolean supportLoadMore()
    {
        // Tells the base list to request further pages beyond the first.
        return true;
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent)
    {
        // Assumes every item returned by doGetDataInBg is an AuctionHistory.
        return setupItemView(convertView, (Auction.AuctionHistoryOperation.AuctionHistory) getItem(position));
    }
    // UI

    private View setupItemView(View convertView, Auction.AuctionHistoryOperation.AuctionHistory data)
    {
        ViewHolder holder;

        View v = convertView;
        // A new row is inflated and stores its holder in the tag; a recycled row reuses the holder
        // from its tag.
        if (v == null)
        {
            v = View.inflate(getActivity(), R.layout.base_list_item_two_line_text, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }

        holder.title.setText(data.msg);
        // The timestamp is in seconds. Multiplying by 1000L makes the product a long, so
        // 2,000,000,000 seconds becomes 2,000,000,000,000 milliseconds without int overflow.
        holder.time.setText(mDateFormat.format(new Date(data.timestamp * 1000L)));

        return v;
    }

    /**
     * Caches a row's two text views so a recycled row needs no new lookups.
     */
    static class ViewHolder
    {
        @BindView(android.R.id.text1) TextView title;
        @BindView(android.R.id.text2) TextView time;

        public ViewHolder(View v)
        {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Tapping a history row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
    }
}
