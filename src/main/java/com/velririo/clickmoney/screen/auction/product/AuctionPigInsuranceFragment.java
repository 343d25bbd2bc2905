/*
 * Shows the auction transaction protection screen inside CommonLightActivity and, when its button
 * is pressed, logs an analytics event and opens the fan page activity. getLaunchIntent passes this
 * fragment's class name and the title resource as extras.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.LaunchUtils;

public class AuctionPigInsuranceFragment extends Fragment {
    @SuppressWarnings("unused")
    public static Intent getLaunchIntent(Context context) {
        // The host is told which fragment to show by its class name under key_fragment_name, with
        // the screen title as a string resource id under key_title_res_id.
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name", AuctionPigInsuranceFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.text_auction_pig_insurance);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, then bound so the button click reaches onPigButtonClicked.
        View v = inflater.inflate(R.layout.fragment_auction_pig_insurance, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.btnPigService)
    protected void onPigButtonClicked() {
        Application application = (Application) getActivity().getApplication();
        Tracker t = application.getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("拍賣")
                .setAction("詢問小豬客服")
                .setLabel("交易保障機制")
                .build());

        LaunchUtils.launchFanPageAcitvity(getActivity());
    }

}
