/*
 * A chooser screen for creating an auction entry. The user picks a serial product, a non-serial
 * product, or a wish, and each choice opens its own creation screen. getLaunchIntent and
 * getPrivateProductLaunchIntent build intents that host this fragment inside CommonLightActivity
 * by class name. The fragment reads the category and private user number from its arguments. When
 * a private user number is present, a product choice is returned to the caller as an activity
 * result instead of being started.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.wish.compose.AuctionWishCreateFragment;

public class AuctionCreateChooser extends Fragment {
    /**
     * These keys name the intent extras that the launch helpers write and the argument entries
     * that getCategory and getPrivateUserNo read back.
     */
    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_PRODUCT_NO = "key_product_no";
    public static final String KEY_PRIVATE_USER_NO = "key_private_user_no";

    public AuctionCreateChooser() {
    }

    /**
     * A null or empty category is left out of the intent, so getCategory later yields null for
     * both cases.
     */
    public static Intent getLaunchIntent(Context context, String category) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_create_auction_item);
        intent.putExtra("key_fragment_name", AuctionCreateChooser.class.getName());
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra(KEY_CATEGORY, category);
        }

        return intent;
    }

    /**
     * Passes a null category, so this intent never carries KEY_CATEGORY; the private user number
     * is added unchecked, even when it is null.
     */
    public static Intent getPrivateProductLaunchIntent(Context context, String privateUserNo) {
        Intent intent = getLaunchIntent(context, null);
        intent.putExtra(KEY_PRIVATE_USER_NO, privateUserNo);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_create_product_picker, container, false);
        // Binding connects the three buttons in this layout to the @OnClick methods below, so
        // those ids must exist in the layout.
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.serialProduct)
    protected void onCreateSerialProductClicked() {
        Intent intent = AuctionCreateFragment.getLaunchIntent(getActivity(), getCategory());
        String privateUserNo = getPrivateUserNo();
        // With a private user number, the serial-product intent plus that number goes back to
        // whoever started this screen through setResult, and this screen closes without opening
        // anything itself.
        if (privateUserNo != null) {
            intent.putExtra(KEY_PRIVATE_USER_NO, privateUserNo);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            startActivity(intent);
        }
    }

    @OnClick(R.id.nonSerialProduct)
    protected void onCreateNonSerialProductClicked() {
        Intent intent = AuctionCreateNonSerialFragment.getLaunchIntent(getActivity(), getCategory());
        String privateUserNo = getPrivateUserNo();
        // Same result-or-start split as the serial branch, but it builds the non-serial creation
        // intent.
        if (privateUserNo != null) {
            intent.putExtra(KEY_PRIVATE_USER_NO, privateUserNo);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            startActivity(intent);
        }
    }

    @OnClick(R.id.auction_wish)
    protected void onWantedClicked() {
        // open add wish
        Intent createWishIntent = AuctionWishCreateFragment.getLaunchIntent(getActivity(), null);
        startActivity(createWishIntent);
    }

    /**
     * Returns null when the fragment has no arguments or no category entry, which the launch
     * intents pass on unchanged.
     */
    private String getCategory() {
        if (getArguments() != null) {
            return getArguments().getString(KEY_CATEGORY, null);
        }
        return null;
    }

    /**
     * Null here selects the direct-start branch in both product click handlers.
     */
    private String getPrivateUserNo() {
        if (getArguments() != null) {
            return getArguments().getString(KEY_PRIVATE_USER_NO, null);
        }
        return null;
    }
}
