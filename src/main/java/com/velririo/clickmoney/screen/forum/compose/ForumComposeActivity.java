/*
 * Compose screen activity that, when the user leaves, can ask whether to keep or discard the
 * draft. The flag and the presenter are both set from outside. showFinishConfirmDialog calls into
 * the presenter, so setPresenter must come before the dialog can be shown, and
 * shouldShowConfirmDialog reports the flag through the base activity's override.
 */
package com.velririo.clickmoney.screen.forum.compose;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.forum.ForumBaseActivity;

public class ForumComposeActivity extends ForumBaseActivity {

    /**
     * Starts false, so nothing asks for confirmation until a caller turns it on.
     */
    private boolean mShouldShowConfirmDialog = false;
    private ForumComposeContract.Presenter mPresenter;

    public void setShouldShowConfirmDialog(boolean mShouldShowConfirmDialog) {
        this.mShouldShowConfirmDialog = mShouldShowConfirmDialog;
    }

    public void setPresenter(ForumComposeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean shouldShowConfirmDialog() {
        return mShouldShowConfirmDialog;
    }

    @Override
    protected void showFinishConfirmDialog() {
        // Save keeps the draft through the presenter, and Remove (the neutral button, in red)
        // deletes the cached draft; both then finish the activity. Cancel does nothing and leaves
        // the user on the screen.
        new MaterialDialog.Builder(this)
                .content(R.string.dialog_content_save_article_confirm)
                .positiveText(R.string.text_menu_save)
                .neutralColorRes(R.color.red_0)
                .neutralText(R.string.dialog_text_remove)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mPresenter.saveArticle();
                        ForumComposeActivity.this.finish();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mPresenter.removeCachedArticle();
                        ForumComposeActivity.this.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .show();
    }
}
