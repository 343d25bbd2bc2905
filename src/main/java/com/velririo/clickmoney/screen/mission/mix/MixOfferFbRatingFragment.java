/*
 * Detail screen for a Facebook-rating offer. It displays the offer's share text, title, caption,
 * point header and cover image, lets the user open the offer's URL in the Facebook app, and then
 * asks the server to verify the task. getLaunchIntent builds an intent for CommonLightActivity
 * that carries this class name, a title resource and the offer. onActivityCreated reads the offer
 * back from the fragment arguments under the same key and fills the views. The Facebook button
 * enables Verify only after the view intent has started. Verify shows a progress dialog, runs
 * verifyOffer in the background, and on status 1 posts MixOfferItemUpdated, shows a
 * waiting-for-review toast and closes the activity.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.MixOfferItemUpdated;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.MixOfferOperation;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class MixOfferFbRatingFragment extends Fragment {
    public final static String KEY_MIX_OFFER_ITEM = "key_offer_item";

    @BindView(R.id.shareText) TextView shareTextView; // text to copy
    @BindView(R.id.ad_title) TextView titleTextView;
    @BindView(R.id.ad_captain) TextView captainTextView;
    @BindView(R.id.image) ImageView coverImageView;
    @BindView(R.id.step_header) TextView stepHeader;
    @BindView(R.id.btnVerify) Button btnVerify;

    /**
     * Set in onActivityCreated. When it is absent, setupUi, the long click and the Facebook button
     * do nothing.
     */
    protected MixOfferOperation.MixOffer mOfferItem;

    /**
     * The offer is put under KEY_MIX_OFFER_ITEM, the key onActivityCreated reads from
     * getArguments, alongside the fragment class name and a title string resource for
     * CommonLightActivity.
     */
    public static Intent getLaunchIntent(Context context, MixOfferOperation.MixOffer offerItem){
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name", MixOfferFbRatingFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra(KEY_MIX_OFFER_ITEM, offerItem);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_mix_offer_fb_rating_detail, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOfferItem = getArguments().getParcelable(KEY_MIX_OFFER_ITEM);
        setupUi();
    }

    private void setupUi() {
        if (mOfferItem != null){
            shareTextView.setText(mOfferItem.shareText);
            titleTextView.setText(mOfferItem.name);
            captainTextView.setText(mOfferItem.caption);
            // The offer's point value fills the format placeholder of the step-header string, so
            // the header states the reward for this offer.
            stepHeader.setText( String.format(getString(R.string.text_fb_share_step_header), mOfferItem.point) );
            // The cover is loaded asynchronously only for a non-empty URL. Otherwise the image
            // view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(mOfferItem.coverUrl)) {
                Picasso.with(getActivity()).load(mOfferItem.coverUrl).into(coverImageView);
            }
        }
    }


    @OnLongClick(R.id.shareTextGroup)
    protected boolean onShareTextLongClicked() {
        if (mOfferItem != null) {
            Utils.copyToClipboard(getActivity(), mOfferItem.shareText);
        }
        // Returning true consumes the long press, so the copy happens without a regular click
        // being delivered afterward.
        return true;
    }

    @OnClick(R.id.btnFbGo)
    protected void onFbGoButtonClicked() {
        if (mOfferItem != null) {
            try {
                // throws if the Facebook app is not installed
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                // Opens the offer's objectUrl with the generic VIEW action. Verify is enabled only
                // if the package check passes and startActivity returns without throwing.
                Intent fb = new Intent("android.intent.action.VIEW", Uri.parse(mOfferItem.objectUrl));
                startActivity(fb);
                btnVerify.setEnabled(true);
            } catch (Exception ee) {
                CommonUtils.showToast(R.string.text_facebook_app_required, getActivity());
            }
        }
    }

    @OnClick(R.id.btnVerify)
    protected void onFbVerifyBtnClicked() {
        doVerifyFbRating();
    }

    private void doVerifyFbRating() {
        // The dialog blocks the screen while the request runs, and each completion path dismisses
        // it before reporting the result.
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();

        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {
            @Override
            public Base doInBackground() throws Exception {
                // Runs off the main thread and reads the access token and Facebook token from
                // preferences at call time, sending them with the offer's no.
                return MixOfferOperation.verifyOffer(PrefsHelper.getAccessToken(getActivity()), mOfferItem.no , PrefsHelper.getFbToken(getActivity()));
            }
        }, new Completion<Base>() {
            @Override
            public void onSuccess(Context context, Base result) {
                // The IllegalStateException from dismiss is caught so the result is still reported
                // even when the dialog cannot be closed cleanly.
                try {
                    dialog.dismiss();
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }
                if (result != null) {
                    // Status 1 is the only accepted outcome. Any other status shows the server's
                    // reason text and keeps the screen open, and a null result is reported as a
                    // network error.
                    if (result.getStatus() == 1){
                        // Posted on the default EventBus so any subscriber to MixOfferItemUpdated
                        // learns the offer changed before this activity finishes.
                        EventBus.getDefault().post(new MixOfferItemUpdated());
                        CommonUtils.showToast(R.string.text_mission_waiting_review, getActivity());
                        getActivity().finish();
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity)context);
                    }
                }
                else
                    CommonUtils.showToast(R.string.toast_error_network, (Activity)context);
            }

            @Override
            public void onError(Context context, Exception e) {
                try {
                    dialog.dismiss();
                } catch (IllegalStateException ex){
                    ex.printStackTrace();
                }
                // Any exception from the background call, including a server or parsing failure,
                // is shown as the same network-error toast.
                CommonUtils.showToast(R.string.toast_error_network, (Activity)context);
            }
        });
    }
}
