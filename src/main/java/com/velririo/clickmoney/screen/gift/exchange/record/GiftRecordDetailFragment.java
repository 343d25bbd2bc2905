/*
 * Builds the launch intent for a screen that shows one past gift exchange record inside
 * CommonLightActivity. The screen reuses the gift exchange view but supplies
 * GiftRecordDetailPresenter to load that record.
 */
package com.velririo.clickmoney.screen.gift.exchange.record;

import android.content.Context;
import android.content.Intent;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.gift.exchange.GiftExchangeContract;
import com.velririo.clickmoney.screen.gift.exchange.GiftExchangeFragment;

public class GiftRecordDetailFragment extends GiftExchangeFragment {

    public static Intent getLaunchIntent(Context context, String gno) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_exchange);
        intent.putExtra("key_fragment_name", GiftRecordDetailFragment.class.getName());

        // The "key_gno" key must match the one GiftRecordDetailPresenter.start reads from the
        // fragment arguments.
        intent.putExtra("key_gno", gno);
        return intent;
    }

    @Override
    protected GiftExchangeContract.Presenter getPresenter() {
        return new GiftRecordDetailPresenter(this);
    }
}
