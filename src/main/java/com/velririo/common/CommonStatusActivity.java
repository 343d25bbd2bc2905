/*
 * Adds a status text view whose show and hide calls may come from any thread, because each change
 * is posted through runOnUiThread.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;

public class CommonStatusActivity extends CommonLightActivity {

	private TextView mStatusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up once after the layout is set; the show and hide methods rely on it being
		// found.
		mStatusText = (TextView) findViewById(R.id.status_text);
	}

	public void showStatusText(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// resId must be a string resource id.
				mStatusText.setText(resId);
				mStatusText.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideStatusText() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStatusText.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return com.velririo.clickmoney.R.layout.activity_main_indicator;
	}
}
