/*
 * Shows an indeterminate progress dialog while an image for an item is uploaded. The upload flow
 * lives in AbstractUploadImageDialogFragment and the subclass's doAfterAttached. The item number
 * and timestamp survive recreation through the saved state. A successful upload passes the URL to
 * onSubmit and closes the dialog, and a cancelled activity result or an upload error closes it as
 * well.
 */
package com.velririo.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.velririo.clickmoney.util.CommonUtils;

public abstract class LeavePhotoDialogFragment extends AbstractUploadImageDialogFragment{
    private static final String KEY_ITEM_NO = "key_item_no";
    private static final String KEY_UNI_TIMESTAMP = "key_uni_timestamp";

    protected String mItemNo;
    protected long uniqueTimestamp;

    protected boolean isPrivate = false;

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Returns this so the setters can be chained when building the fragment.
     */
    public LeavePhotoDialogFragment setItemNo(String itemNo) {
        this.mItemNo = itemNo;
        return this;
    }

    public LeavePhotoDialogFragment setUniqueTimestamp(long timestamp) {
        this.uniqueTimestamp = timestamp;
        return this;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is read only when it is present, so a missing key leaves the field as it was.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ITEM_NO)) {
            mItemNo = savedInstanceState.getString(KEY_ITEM_NO);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_UNI_TIMESTAMP)) {
            uniqueTimestamp = savedInstanceState.getLong(KEY_UNI_TIMESTAMP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_ITEM_NO, mItemNo);
        outState.putLong(KEY_UNI_TIMESTAMP, uniqueTimestamp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on first creation; a recreated dialog restores its saved state and does not
        // start the flow again.
        if(savedInstanceState == null){
            doAfterAttached();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result closes the dialog, whatever the request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return CommonUtils.getIndeterminatedProgressDialog(getActivity());
    }

    protected abstract void doAfterAttached();

    @Override
    protected void onSuccess(String url) {
        // No description is sent from here: desc is always null.
        onSubmit(mItemNo, null, url ,  isPrivate);
        dismiss();
    }

    @Override
    public void onUploadError(String error) {
        super.onUploadError(error);
        dismiss();
    }

    protected abstract void onSubmit(String itemNo, String desc, String imagePath, boolean isPrivate);
}
