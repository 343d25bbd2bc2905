/*
 * Looks up the seven views of an exchange record row by id, some by platform android.R ids and
 * some by the app's own, checks each against its expected type, and stores them into an
 * ExchangeRecordList.ViewHolder; a missing or mistyped view makes the lookup fail. unbind clears
 * all seven fields and the stored target.
 */
package com.velririo.clickmoney.screen.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;
import com.velririo.common.view.SmoothCheckBox;

public class ExchangeRecordList$ViewHolder_ViewBinding implements Unbinder {
  private ExchangeRecordList.ViewHolder target;

  public ExchangeRecordList$ViewHolder_ViewBinding(ExchangeRecordList.ViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.expireTime = Utils.findRequiredViewAsType(source, R.id.text3, "field 'expireTime'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'time'", TextView.class);
    // usageView is taken as a plain View, so no type check applies to it.
    target.usageView = Utils.findRequiredView(source, R.id.usage_view, "field 'usageView'");
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", SmoothCheckBox.class);
    target.checkText = Utils.findRequiredViewAsType(source, R.id.check_text, "field 'checkText'", TextView.class);
  }

  @Override
  public void unbind() {
    ExchangeRecordList.ViewHolder target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.expireTime = null;
    target.time = null;
    target.usageView = null;
    target.checkBox = null;
    target.checkText = null;
  }
}
