/*
 * Looks up the four views of a plain product row by id and stores them in the given ChildHolder's
 * fields, then clears them again on unbind. Each lookup is required, so a layout that lacks one of
 * these ids, or holds a view of another type there, fails when the binding is constructed rather
 * than later with a null field.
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

public class BillingFragment$ChildHolder_ViewBinding implements Unbinder {
	private BillingFragment.ChildHolder target;

	@UiThread
	public BillingFragment$ChildHolder_ViewBinding(BillingFragment.ChildHolder target, View source) {
		this.target = target;

		target.ivIcon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'ivIcon'", ImageView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'tvTitle'", TextView.class);
		target.tvPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'tvPrice'", TextView.class);
		target.tvBonus = Utils.findRequiredViewAsType(source, R.id.bonus, "field 'tvBonus'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BillingFragment.ChildHolder target = this.target;
		// A second unbind finds the target already null and throws, so each binding can be
		// released only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivIcon = null;
		target.tvTitle = null;
		target.tvPrice = null;
		target.tvBonus = null;
	}
}
