/*
 * Dialog for requesting a refund on an auction item: the user types a reason and uploads an image,
 * and Send passes the item number, reason and image URL to a subclass through
 * onPositiveButtonClicked. Callers set the item number with setItemNo before showing the dialog,
 * and it is saved to and restored from the instance state. AbstractUploadImageDialogFragment
 * handles image picking and upload and calls onSuccess with the URL. The Send button stays
 * disabled until the dialog has both a non-blank reason and an uploaded URL.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.common.AbstractUploadImageDialogFragment;
import com.squareup.picasso.Picasso;

abstract public class RequestRefundDialogFragment extends AbstractUploadImageDialogFragment {
    private static final String KEY_ITEM_NO = "key_item_no";

    /**
     * These views are assigned in onCreateDialog and are null before then, which checkAppealable
     * guards against.
     */
    View appealPositiveAction;
    EditText reasonInput;
    ImageView uploadedImageView;

    String mItemNo;
    String mUploadedImageUrl;

    /**
     * Returns this so the call can be chained before the dialog is shown.
     */
    public RequestRefundDialogFragment setItemNo(String itemNo) {
        mItemNo = itemNo;
        return RequestRefundDialogFragment.this;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // mItemNo is overwritten only when the key was saved, so a value set through setItemNo
        // survives a bundle without it.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ITEM_NO)) {
            mItemNo = savedInstanceState.getString(KEY_ITEM_NO);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ITEM_NO, mItemNo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.text_auction_item_request_refund)
                .customView(R.layout.dialog_report_input_reason, true)
                .positiveText(R.string.text_action_send)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The reason is read at click time and passed untrimmed, although the
                        // enable check trims it; the image URL is the last one reported by
                        // onSuccess.
                        onPositiveButtonClicked(mItemNo, reasonInput.getText().toString(), mUploadedImageUrl);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();
        this.appealPositiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        this.reasonInput = (EditText) dialog.getCustomView().findViewById(R.id.reason);
        this.reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every edit, so clearing the text disables Send again.
                checkAppealable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.uploadedImageView = (ImageView) dialog.getCustomView().findViewById(R.id.appeal_image);
        this.uploadedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the base class's photo selection; the result arrives through onSuccess.
                handleChoosePhoto();
            }
        });
        // Send starts disabled because there is no reason or image yet.
        this.appealPositiveAction.setEnabled(false);
        return dialog;
    }

    private void checkAppealable() {
        // A whitespace-only reason does not count; for example, "  " trims to length 0 and keeps
        // the button off.
        boolean appealable = reasonInput != null &&
                reasonInput.getText().toString().trim().length() > 0 &&
                !TextUtils.isEmpty(mUploadedImageUrl);
        if (appealPositiveAction != null) {
            appealPositiveAction.setEnabled(appealable);
        }
    }

    @Override
    protected void onSuccess(final String imageUrl) {
        // The image is shown only while the fragment is attached, but the URL is recorded either
        // way.
        if (getActivity() != null) {
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .placeholder(R.drawable.progress_anim)
                    .into(this.uploadedImageView);
        }

        // The URL is stored before the check so Send can enable as soon as a reason is already
        // present.
        mUploadedImageUrl = imageUrl;
        checkAppealable();
    }

    /**
     * Called on Send with the values the dialog collected; mItemNo is null if setItemNo was never
     * called.
     */
    abstract protected void onPositiveButtonClicked(String itemNo, String reason, String imageUrl);
}
