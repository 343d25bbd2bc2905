/*
 * A dialog fragment base that lets the user pick one image, compresses it and uploads it. The
 * returned link goes to the subclass's onSuccess, or a reason goes to onUploadError. The chosen
 * path travels from onActivityResult through onImageChosen to uploadImage. If the fragment is
 * detached or recreated in between, the path is saved under "uploading_path" and
 * handlePendingUploadingImage starts the upload from onActivityCreated. The path is cleared once
 * an upload starts so it isn't sent twice, and onDetach stops a running upload and closes its
 * dialog.
 */
package com.velririo.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.UploadResult;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.imagepicker.ImagePicker;

import id.zelory.compressor.Compressor;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AbstractUploadImageDialogFragment extends DialogFragment {

    /**
     * Results with other request codes go to the superclass; a pick that is not RESULT_OK is
     * ignored.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    private String uploadingImagePath; // set when intent result
    /**
     * Set in onAttach and cleared in onDetach; null means detached, which postpones the upload.
     */
    private Activity mContext;
    private Subscription uploadSubscription;
    private MaterialDialog uploadDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                onImageChosen(ImagePicker.getPickedImagePath(data));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onRestoreInstanceState(savedInstanceState);
        handlePendingUploadingImage();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("uploading_path")) {
                uploadingImagePath = savedInstanceState.getString("uploading_path");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a pending path is saved; once an upload has started the field is null and nothing
        // is stored.
        if (!TextUtils.isEmpty(uploadingImagePath)) {
            outState.putString("uploading_path", uploadingImagePath);
        }
        super.onSaveInstanceState(outState);
    }

    public void handleChoosePhoto() {
        ImagePicker.from(this)
                .singleChoice()
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }

    private void onImageChosen(String path) {
        uploadingImagePath = path;
        // While detached the path is kept, so it is saved with instance state and uploaded from
        // onActivityCreated once the fragment is attached again.
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, since the fragment may be detached before
                    // it runs.
                    if (mContext != null && !TextUtils.isEmpty(uploadingImagePath)) {
                        uploadImage(uploadingImagePath);
                        uploadingImagePath = null;
                    }
                }
            });
        }
    }

    private void handlePendingUploadingImage() {
        if (!TextUtils.isEmpty(uploadingImagePath) && mContext != null) {
            uploadImage(uploadingImagePath);
            uploadingImagePath = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
            uploadSubscription = null;
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        mContext = null;
    }

    /**
     * Upload image to backend
     *
     * @param path file path to the image
     */
    private void uploadImage(String path) {
        final Activity activity = getActivity();
        // Touching outside does not cancel this dialog; a cancel by other means runs the listener
        // set below.
        final MaterialDialog pd = new MaterialDialog.Builder(activity)
                .content(R.string.text_action_uploading)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .build();
        uploadDialog = pd;

        // Compression and upload run on the io scheduler and the result arrives on the main
        // thread; the dialog is shown when the chain is subscribed, before compression starts.
        final Subscription subscription = getCompressedFile(new File(path))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<File, Observable<UploadResult>>() {
                    @Override
                    public Observable<UploadResult> call(File file) {
                        // The compressed file is sent as the request body together with the user's
                        // stored access token.
                        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
                        return RetrofitManager.getAuctionService().uploadImage(PrefsHelper.getAccessToken(activity), body);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        pd.show();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pd.dismiss();

                        // Both failure paths report through onUploadError, with either the
                        // exception message or the server's reason; onCompleted has nothing to do
                        // because onNext already handled the single result.
                        onUploadError(e.getMessage());
                    }

                    @Override
                    public void onNext(UploadResult result) {
                        pd.dismiss();

                        if (result.success()) {
                            onSuccess(result.link);
                        } else {
                            onUploadError(result.getReason());
                        }
                    }
                });

        uploadSubscription = subscription;
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unsubscribing stops the result callbacks from firing; the canceled text is then
                // reported as an error.
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                onUploadError(getString(R.string.text_canceled));
            }
        });
    }

    private Observable<File> getCompressedFile(File file) {
        // Scales the image to fit within 1080 by 1920 and writes it as JPEG at quality 90,
        // emitting the resulting file.
        return new Compressor.Builder(getContext())
                .setMaxWidth(1080f)
                .setMaxHeight(1920f)
                .setQuality(90)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .build()
                .compressToFileAsObservable(file);

    }

    /**
     * By default the reason is shown as a toast; subclasses can override this.
     */
    protected void onUploadError(String reason) {
        CommonUtils.showToast(reason, getActivity());
    }

    protected abstract void onSuccess(String link);
}
