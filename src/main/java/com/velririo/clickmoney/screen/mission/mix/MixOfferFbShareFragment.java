/*
 * Displays one share-for-points offer, lets the user copy its share text, gets a Facebook token
 * through FacebookPermissionActivity, and then shares either the offer link or its thumbnail
 * images through Facebook's ShareDialog. onActivityCreated must create callbackManager and
 * shareDialog before any activity result can arrive. Control then runs from the share button,
 * through the token request in onActivityResult, to openFbShareDialog, which calls shareLink or
 * sharePhoto. Facebook's success callback leads to doVerifyFbShare, which asks the server to
 * confirm the share. mOfferItem, atomicCounter and targetList are state shared by these steps.
 */
package com.velririo.clickmoney.screen.mission.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.MixOfferItemUpdated;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.MixOfferOperation;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.mission.mix.auth.FacebookPermissionActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MixOfferFbShareFragment extends Fragment implements FacebookCallback<Sharer.Result> {

    /**
     * getLaunchIntent stores the offer under this key, and onActivityCreated reads it back from
     * getArguments(), so the host must hand its extras on as fragment arguments.
     */
    public static final String KEY_MIX_OFFER_ITEM = "key_offer_item";

    @BindView(R.id.shareText)
    TextView shareTextView;

    @BindView(R.id.ad_title)
    TextView titleTextView;

    @BindView(R.id.ad_captain)
    TextView captainTextView;

    @BindView(R.id.image)
    ImageView coverImageView;

    protected MixOfferOperation.MixOffer mOfferItem;
    protected CallbackManager callbackManager;
    protected ShareDialog shareDialog;

    @BindView(R.id.btnFbShare)
    Button btnFbShare;

    @BindView(R.id.step_header)
    TextView stepHeader;

    /**
     * Lets onActivityResult tell the token activity's result apart from results meant for
     * Facebook's share dialog.
     */
    private static final int REQUEST_CODE_GET_FB_TOKEN = 50123;

    /**
     * Holds the Picasso targets of the current photo batch until their callbacks run; sharePhoto
     * clears it at the start of each batch.
     */
    private ArrayList<Target> targetList = new ArrayList<>();

    /**
     * The host CommonLightActivity receives this fragment's class name and a title resource, and
     * the offer travels as a Parcelable extra.
     */
    public static Intent getLaunchIntent(Context context, MixOfferOperation.MixOffer offerItem) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_fragment_name",
                MixOfferFbShareFragment.class.getName());
        intent.putExtra("key_title_res_id", R.string.text_mission_detail);
        intent.putExtra(KEY_MIX_OFFER_ITEM, offerItem);

        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mix_offer_fb_share_detail,
                container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Routes the share dialog's outcome to this fragment's onSuccess, onCancel and onError
        // once callbackManager is fed results.
        shareDialog.registerCallback(callbackManager, this);

        // getArguments() must be non-null here, otherwise this line throws a NullPointerException.
        mOfferItem = getArguments().getParcelable(KEY_MIX_OFFER_ITEM);
        setupUi();
    }

    /**
     * With a null offer nothing is filled in and the layout's default text stays; for example, a
     * point value of 50 is formatted into the step header string.
     */
    private void setupUi() {
        if (mOfferItem != null) {
            shareTextView.setText(mOfferItem.shareText);
            titleTextView.setText(mOfferItem.name);
            captainTextView.setText(mOfferItem.caption);
            stepHeader.setText(String.format(getString(R.string.text_fb_share_step_header),
                    mOfferItem.point));

            if (!TextUtils.isEmpty(mOfferItem.coverUrl)) {
                Picasso.with(getActivity()).load(mOfferItem.coverUrl).into(coverImageView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is passed to callbackManager, which is how the share dialog's
        // result reaches onSuccess.
        if (requestCode != REQUEST_CODE_GET_FB_TOKEN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // The share only opens when the activity returned RESULT_OK and a token is stored;
            // otherwise the same network error toast is shown.
            if (resultCode == Activity.RESULT_OK) {
                String fbToken = PrefsHelper.getFbToken(getActivity());
                if (fbToken != null) {
                    openFbShareDialog();
                } else {
                    CommonUtils.showToast(R.string.toast_error_network, getActivity());
                }
            } else {
                CommonUtils.showToast(R.string.toast_error_network, getActivity());
            }
        }
    }

    /**
     * This is the only code here that enables the share button, and it does so after the share
     * text is on the clipboard; returning true consumes the long press.
     */
    @OnLongClick(R.id.shareTextGroup)
    protected boolean onShareTextLongClicked() {
        if (mOfferItem != null) {
            Utils.copyToClipboard(getActivity(), mOfferItem.shareText);
            btnFbShare.setEnabled(true);
        }

        return true;
    }

    @OnClick(R.id.btnFbShare)
    protected void onShareButtonClicked() {
        getFbPermissionToken();
    }

    /**
     * The token arrives through the separate activity, and its result comes back in
     * onActivityResult under REQUEST_CODE_GET_FB_TOKEN.
     */
    private void getFbPermissionToken() {
        Intent intent = new Intent(getActivity(), FacebookPermissionActivity.class);
        startActivityForResult(intent, REQUEST_CODE_GET_FB_TOKEN);
    }

    /**
     * A non-empty shareUrl wins over thumbnails; if the offer has neither, nothing is shown and no
     * message appears.
     */
    private void openFbShareDialog() {
        if (mOfferItem != null) {
            if (!TextUtils.isEmpty(mOfferItem.shareUrl)) {
                shareLink(mOfferItem.shareUrl);
            } else if (mOfferItem.thumbnailUrlList != null && !mOfferItem.thumbnailUrlList.isEmpty()) {
                sharePhoto(mOfferItem.thumbnailUrlList);
            }
        }
    }

    private void shareLink(String url) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        shareDialog.show(content);
    }

    /**
     * Counts image loads still pending in the current batch; success and failure each decrement it
     * once, and whichever callback brings it below 1 finishes the batch.
     */
    AtomicInteger atomicCounter = new AtomicInteger();

    /**
     * Only called with a non-empty list, so the counter starts at 1 or more; for example, with
     * three URLs where two load and one fails, the third callback sees 0 and shows a dialog with
     * two photos.
     */
    private void sharePhoto(List<String> thumbnailUrlList) {
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();

        final SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        // Drops targets from any earlier batch so only this batch's loads are kept alive.
        targetList.clear();

        atomicCounter.set(thumbnailUrlList.size());

        for (String url : thumbnailUrlList) {
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    builder.addPhoto(photo);

                    // Only the last load to finish builds the content, so the dialog is shown once
                    // per batch.
                    if (atomicCounter.decrementAndGet() < 1) {
                        shareDialog.show(builder.build());

                        // A dismiss that throws IllegalStateException is caught and printed, so
                        // the share dialog stays shown.
                        try {
                            dialog.dismiss();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // The last callback can be a failure, so the photos that did load are still
                    // shared; if every load failed the content is empty and a toast replaces the
                    // dialog.
                    if (atomicCounter.decrementAndGet() < 1) {
                        SharePhotoContent content = builder.build();
                        if (content.getPhotos().isEmpty()) {
                            CommonUtils.showToast(R.string.toast_error_network, getActivity());
                        } else {
                            shareDialog.show(content);
                        }

                        try {
                            dialog.dismiss();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // keep a strong reference so Picasso's weakly held target is not collected
            targetList.add(target);
            Picasso.with(getActivity()).load(url).into(target);
        }
    }

    /**
     * Facebook reported a completed share, so the server is asked to confirm it before points are
     * awarded.
     */
    @Override
    public void onSuccess(Sharer.Result result) {
        doVerifyFbShare();
    }

    /**
     * verifyOffer runs off the UI thread with the access token, the offer number and the Facebook
     * token, and it dereferences mOfferItem. Status 1 posts MixOfferItemUpdated, which makes
     * MixOfferListFragment refresh, then shows the under-review toast and finishes the activity.
     * Any other status shows the server's reason, and a null result or an exception shows the
     * network error toast.
     */
    private void doVerifyFbShare() {
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        dialog.show();

        Tasks.executeInBackground(getActivity(), new BackgroundWork<Base>() {

            @Override
            public Base doInBackground() throws Exception {
                return MixOfferOperation.verifyOffer(PrefsHelper.getAccessToken(getActivity()),
                        mOfferItem.no, PrefsHelper.getFbToken(getActivity()));
            }
        }, new Completion<Base>() {

            @Override
            public void onSuccess(Context context, Base result) {
                try {
                    dialog.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                if (result != null) {
                    if (result.getStatus() == 1) {
                        EventBus.getDefault().post(new MixOfferItemUpdated());
                        CommonUtils.showToast(R.string.text_mission_waiting_review, getActivity());
                        getActivity().finish();
                    } else {
                        CommonUtils.showToast(result.getReason(), (Activity) context);
                    }
                } else {
                    CommonUtils.showToast(R.string.toast_error_network, (Activity) context);
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                try {
                    dialog.dismiss();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

                CommonUtils.showToast(R.string.toast_error_network, (Activity) context);
            }
        });
    }

    /**
     * A cancelled or failed Facebook share is ignored; the user sees no message and can press the
     * share button again.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

}
