/*
 * Wires the four view fields of a HomeActivity.AccountHolder to the views with matching ids inside
 * a list row, and clears them again on unbind. The constructor fails at once if any id is missing
 * or holds a view of the wrong type.
 */
package com.velririo.clickmoney.screen;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeActivity$AccountHolder_ViewBinding implements Unbinder {
  private HomeActivity.AccountHolder target;

  @UiThread
  public HomeActivity$AccountHolder_ViewBinding(HomeActivity.AccountHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'email'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'avatar'", CircleImageView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity.AccountHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently;
    // the holder's fields are nulled only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.email = null;
    target.avatar = null;
    target.points = null;
  }
}
