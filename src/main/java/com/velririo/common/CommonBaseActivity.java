/*
 * Generic activity that hosts a single fragment named in its intent. onCreate, and onNewIntent for
 * later intents, set the title: first from a resource id, then from a string extra, which wins
 * because it is applied last. onCreateFragment builds the fragment from its class name and keeps
 * it so activity results can be forwarded. Pressing back either finishes normally or, when the
 * intent asks for it, first shows a yes/no dialog.
 */
package com.velririo.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;

public class CommonBaseActivity extends BaseActivity {

    /**
     * Fully qualified class name of the fragment to host.
     */
    public static final String KEY_FRAGMENT_NAME = "key_fragment_name";

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TITLE_RES_ID = "key_title_res_id";
    public static final String KEY_SHOW_CONFIRM_DIALOG_WHEN_EXIT = "key_confirm_dialog_when_exit";
    public static final String KEY_ENABLE_SWIPE_BACK = "key_enable_swipe_back";

	protected Fragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int titleResId = getIntent().getIntExtra(KEY_TITLE_RES_ID, 0);
		if (titleResId != 0) {
			setTitle(titleResId);
		}

		String title = getIntent().getStringExtra(KEY_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int titleResId = intent.getIntExtra(KEY_TITLE_RES_ID, 0);
		if (titleResId != 0) {
			setTitle(titleResId);
		}

		String title = intent.getStringExtra(KEY_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
	}

	@Override
	protected Fragment onCreateFragment(Intent intent) {
		String fragmentName = intent.getStringExtra(KEY_FRAGMENT_NAME);
		// The name must refer to a Fragment subclass with a public no-argument constructor, or
		// Fragment.instantiate throws.
		mFragment = Fragment.instantiate(this, fragmentName);
		return mFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes with upper bits set belong to fragment requests, which super already
		// delivered to the fragment.
		if (mFragment != null && (requestCode & 0xffff0000) == 0) {
			// For example, request code 5 gives 5 & 0xffff0000 == 0 and is forwarded, while
			// 0x10005 is not.
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean shouldShowConfirmDialog() {
		// Defaults to false, so back finishes normally unless the extra is set.
		return getIntent().getBooleanExtra(KEY_SHOW_CONFIRM_DIALOG_WHEN_EXIT, false);
	}
	
	protected void showFinishConfirmDialog() {
		new MaterialDialog.Builder(this)
				.content(R.string.dialog_content_confirm_exit)
				.positiveText(android.R.string.yes)
				.negativeText(android.R.string.no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction which) {
						// Only the positive button finishes the activity; the negative one just
						// closes the dialog.
						finish();
					}
				}).show();
	}

    @Override
    public void onBackPressed() {
        if (shouldShowConfirmDialog()) {
            showFinishConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }
}
