/*
 * Binds a group header holder to its icon, title and expand-arrow views by id, and releases them
 * on unbind so the holder no longer references the row's views.
 */
package com.velririo.clickmoney.screen.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class BillingFragment$GroupHolder_ViewBinding implements Unbinder {
	private BillingFragment.GroupHolder target;

	@UiThread
	public BillingFragment$GroupHolder_ViewBinding(BillingFragment.GroupHolder target, View source) {
		this.target = target;

		target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
		target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
		// The arrow view is what GroupHolder.setExpanded swaps between the up and down images.
		target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BillingFragment.GroupHolder target = this.target;
		// Throws when called twice, since the first call already dropped the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.icon = null;
		target.title = null;
		target.arrow = null;
	}
}
