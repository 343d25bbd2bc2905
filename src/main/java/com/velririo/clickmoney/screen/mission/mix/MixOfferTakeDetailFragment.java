/*
 * Shows one mix-offer mission and lets the user take it. The offer number arrives in the
 * arguments. onActivityCreated and each pull-to-refresh send MSG_GET_DETAIL, whose handler fetches
 * the detail with the stored access token and keeps it in mDetailItem. setupDetail then fills the
 * views on the UI thread and sets the take button by status. Taking runs takeOffer as a background
 * task behind a progress dialog; on success the local status becomes 1, which opens the page for
 * the offer type, and preregister offers come back here for a result and refresh on RESULT_OK.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.MixOfferOperation;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseHandlerFragment;
import com.velririo.common.HtmlImageGetter;
import com.velririo.common.HtmlTagHandler;
import com.velririo.common.Utils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

/**
 * Mission detail fragment
 */
public class MixOfferTakeDetailFragment extends BaseHandlerFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message code routed through sendMessage to doHandleMessageInBackground to load the offer
     * detail.
     */
    private static final int MSG_GET_DETAIL = 100;

    /**
     * Extra key shared by getLaunchIntent and the argument read in onActivityCreated.
     */
    public static final String KEY_OFFER_NO = "key_offer_no";

    @BindView(R.id.base_contentContainer)
    protected SwipeRefreshLayout mPullDownLayout;

    @BindView(R.id.title)
    protected TextView mMissionTitleView;

    @BindView(R.id.description)
    protected TextView mMissionDescription;

    @BindView(R.id.btnTake)
    protected Button btnTake;

    @BindView(R.id.points)
    protected TextView tvPoints;

    /**
     * Set once from the arguments and sent with both the detail request and the take request.
     */
    protected String mOfferNo;
    /**
     * Detail from the last successful load, null before it; its status is changed locally after a
     * take succeeds.
     */
    protected MixOfferOperation.MixOffer mDetailItem;

    /**
     * Builds an intent for CommonLightActivity carrying this fragment's class name, the title
     * resource and the offer number under KEY_OFFER_NO.
     */
    public static Intent getLaunchIntent(Context context, String offerNo){
        Intent intent = new Intent();

        intent.setClass(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra("key_fragment_name", MixOfferTakeDetailFragment.class.getName());

        intent.putExtra(KEY_OFFER_NO, offerNo);

        return intent;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_mix_offer_take_detail, container, false);
        ButterKnife.bind(this, rootView);

        setupContentReference(rootView);

        // Content stays hidden until setupDetail calls displayContent after a successful load.
        hideContent(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPullDownLayout != null) {
            // The spinner shows at once because the first load starts below without a user swipe.
            mPullDownLayout.setRefreshing(true);
            mPullDownLayout.setOnRefreshListener(this);
            mPullDownLayout.setColorSchemeColors(Utils.getPrimaryColor(getActivity()));
        }

        // Read before the message is sent so the handler has the offer number to request.
        mOfferNo = getArguments().getString(KEY_OFFER_NO);

        // get msg detail
        sendMessage(MSG_GET_DETAIL);
    }

    @Override
    protected void doHandleMessageInBackground(Message msg) {
        switch (msg.what){
            case MSG_GET_DETAIL:
                doGetMsgDetail();
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Re-runs the same load as the first open, replacing mDetailItem and the views with the
        // new detail.
        sendMessage(MSG_GET_DETAIL);
    }

    private void doGetMsgDetail() {
        // Stops when there is no activity, since the token lookup and the error path both need it.
        if(getActivity() == null) return ;

        MixOfferOperation operation = MixOfferOperation.getOfferDetail( PrefsHelper.getAccessToken(getActivity()), mOfferNo);

        // Accepted only when the response exists, its status is 1 and it carries a detail;
        // anything else is reported as a network error.
        if(operation != null && operation.getStatus() == 1 && operation.offerDetail != null){
            // update UI
            mDetailItem = operation.offerDetail;
            setupDetail();

        }else{
            CommonUtils.showToast(R.string.toast_error_network, getActivity());
            // Any failed load closes the host screen, a failed refresh included.
            getActivity().finish();
        }
    }

    private void setupDetail() {
        if(getActivity() == null) return ;

        // View updates are posted with runOnUiThread so they run on the main thread whichever
        // thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can lose its activity between posting and
                // running.
                if (getActivity() == null || isDetached()) return;

                mMissionTitleView.setText(mDetailItem.name);
                // The instruction is rendered as HTML, with the project's image getter and tag
                // handler passed to fromHtml.
                mMissionDescription.setText(Html.fromHtml(mDetailItem.instruction,
                        new HtmlImageGetter(mMissionDescription),
                        new HtmlTagHandler()));

                // For example a point value of 50 shows as "+50".
                tvPoints.setText("+" + String.valueOf(mDetailItem.point));

                // Sets the button before the spinner stops; a status of 1 here also opens the
                // offer page straight away.
                handleOfferStatus();

                mPullDownLayout.setRefreshing(false);

                displayContent();
            }
        });
    }

    //------------------
    // Handling actions
    //------------------
    @OnClick(R.id.btnTake)
    protected void onTakeButtonClicked(){

        // Taking needs a verified phone; otherwise a dialog offers to start verification instead.
        if(PrefsHelper.isUserPhoneVerified(getActivity())) {
            doTakeMission();
        } else {
            // ask the user to verify the phone first
            showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_sms_verify_required);
        }
    }

    /**
     * Only the positive button acts, opening the verification method list; cancel or a tap outside
     * just closes the dialog.
     */
    protected void showAccountAuthenticationRequiredDialog(Context context, int resId){
        new MaterialDialog.Builder(context)
                .content(resId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        LaunchUtils.launchVerifyMethodListActivity( getActivity());
                    }
                })
                .cancelable(true)
                .show();
    }

    protected void doTakeMission() {
        // Shown before the request and dismissed in both onSuccess and onError.
        final MaterialDialog progressDialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        progressDialog.show();


        Tasks.executeInBackground(getActivity(), new BackgroundWork<MixOfferOperation>(){

            @Override
            public MixOfferOperation doInBackground() throws Exception {

                // The access token is read here from preferences through the fragment's activity.
                return MixOfferOperation.takeOffer(
                        PrefsHelper.getAccessToken(getActivity()),
                        mOfferNo);
            }
        }, new Completion<MixOfferOperation>() {
            @Override
            public void onSuccess(Context context, MixOfferOperation result) {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                // A null result is reported as a network error, a status other than 1 shows the
                // server's reason, and only status 1 counts as taken.
                if(result!=null) {
                    if(result.getStatus()==1){

                        onMissionTakeCompleted();

                    }else{
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                }else {
                    CommonUtils.showToast(getString(R.string.msg_error_network_error), (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                progressDialog.dismiss();
                // The exception's message becomes the toast text.
                CommonUtils.showToast(e.getMessage(), (Activity) context);
            }
        });

    }

    private void onMissionTakeCompleted(){
        // The status is set locally instead of reloading, so handleOfferStatus disables the button
        // and opens the offer page right away.
        mDetailItem.status = 1;
        handleOfferStatus();
    }

    //----------------
    // Handling status
    //----------------

    private void handleOfferStatus(){
        // Each known status keeps the button visible: 0 is enabled to take, while 1 taken, 2 done
        // and 3 in review are disabled; any other value leaves the button as it was.
        if(mDetailItem != null){
            switch(mDetailItem.status){
                case 0:
                    btnTake.setVisibility(View.VISIBLE);
                    btnTake.setEnabled(true);
                    btnTake.setText(R.string.text_take_mission);
                    break;

                case 1:
                    btnTake.setVisibility(View.VISIBLE);
                    btnTake.setEnabled(false);
                    btnTake.setText(R.string.text_taken);
                    // Only status 1 moves on to the offer's own page.
                    startObjectPage();
                    break;
                case 2:
                    btnTake.setVisibility(View.VISIBLE);
                    btnTake.setEnabled(false);
                    btnTake.setText(R.string.text_done);
                    break;
                case 3:
                    btnTake.setVisibility(View.VISIBLE);
                    btnTake.setEnabled(false);
                    btnTake.setText(R.string.text_in_review);
                    break;
            }
        }
    }

    private void startObjectPage() {
        // Stays -1 for an unknown type string, so no page opens.
        int type = -1;



        String typeString = mDetailItem.type;

        // 0: post, 1: share, 2: fbrating, 3: preregister
        switch(typeString){
            case "post": type = 0; break;
            case "share": type = 1; break;
            case "fbrating": type = 2; break;
            case "preregister": type = 3; break;
        }

        // Example: "share" maps to 1, so the web view opens with its flag true and this screen
        // finishes; "post" maps to 0 and does the same with false.
        switch(type){
            // For post, share and fbrating the detail screen is finished, so back does not return
            // here. A post goes from its object page to review, a share on to the share page.
            case 0:
            case 1:

                startActivity(MixOfferObjectWebViewFragment
                        .getLaunchIntent(getActivity(), mDetailItem, type == 1));

                getActivity().finish();

                break;

            case 2:

                startActivity(MixOfferFbRatingFragment.getLaunchIntent(getActivity(), mDetailItem));
                getActivity().finish();

                break;

            case 3:

                // Preregister keeps this screen open and waits for the web view's result under
                // REQUEST_CODE_TARGET_URL.
                startActivityForResult(MixOfferObjectWebViewFragment
                        .getLaunchIntent(getActivity(), mDetailItem, false), REQUEST_CODE_TARGET_URL);

                break;

        }
    }

    private static final int REQUEST_CODE_TARGET_URL = 100;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case REQUEST_CODE_TARGET_URL:   // done mission
                // Only RESULT_OK reloads the detail so the new status shows; any other result
                // leaves the screen as it is.
                if(resultCode == Activity.RESULT_OK){
                    onRefresh();
                }
                break;
        }
    }
}
