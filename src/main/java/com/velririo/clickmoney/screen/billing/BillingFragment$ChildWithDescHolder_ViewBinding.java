/*
 * Fills a description-style product row holder with its icon, title, description container, price
 * and bonus views found by id, and nulls all five on unbind. The constructor is marked for the UI
 * thread, and a missing id or a wrong view type fails at construction instead of leaving a field
 * null.
 */
package com.velririo.clickmoney.screen.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class BillingFragment$ChildWithDescHolder_ViewBinding implements Unbinder {
	private BillingFragment.ChildWithDescHolder target;

	@UiThread
	public BillingFragment$ChildWithDescHolder_ViewBinding(BillingFragment.ChildWithDescHolder target, View source) {
		this.target = target;

		target.ivIcon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'ivIcon'", ImageView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'tvTitle'", TextView.class);
		target.descContainer = Utils.findRequiredViewAsType(source, R.id.desc_container, "field 'descContainer'", LinearLayout.class);
		target.tvPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'tvPrice'", TextView.class);
		target.tvBonus = Utils.findRequiredViewAsType(source, R.id.bonus, "field 'tvBonus'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BillingFragment.ChildWithDescHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Dropping the stored target before clearing the fields makes any later unbind call throw
		// instead of silently doing nothing.
		this.target = null;

		target.ivIcon = null;
		target.tvTitle = null;
		target.descContainer = null;
		target.tvPrice = null;
		target.tvBonus = null;
	}
}
