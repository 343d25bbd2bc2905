/*
 * Connects ShareInviteFragment to its inflated layout. The constructor looks up each annotated
 * view by id and stores it in the matching fragment field. It also attaches a click listener to
 * the copy button that calls onCopyInviteCodeButtonClick. unbind undoes both steps exactly once.
 */
package com.velririo.clickmoney.screen.mission.invite;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ShareInviteFragment_ViewBinding implements Unbinder {
  private ShareInviteFragment target;

  private View copyInviteCodeButtonView;

  public ShareInviteFragment_ViewBinding(final ShareInviteFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field description if the id is missing from the layout or the view is
    // not a TextView, so a layout mismatch fails at bind time.
    target.tvInviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'tvInviteCode'", TextView.class);
    target.tvInviteDescription = Utils.findRequiredViewAsType(source, R.id.text_invite_description, "field 'tvInviteDescription'", TextView.class);
    target.tvInviteInfo = Utils.findRequiredViewAsType(source, R.id.text_invite_info, "field 'tvInviteInfo'", TextView.class);
    target.tvInviteCount = Utils.findRequiredViewAsType(source, R.id.invite_count, "field 'tvInviteCount'", TextView.class);
    target.tvInviteCredits = Utils.findRequiredViewAsType(source, R.id.invite_credits, "field 'tvInviteCredits'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_copy_invite_code, "method 'onCopyInviteCodeButtonClick'");
    copyInviteCodeButtonView = view;
    // The debouncing listener filters rapid repeated taps, so a double tap sends one analytics
    // event and one copy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyInviteCodeButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ShareInviteFragment target = this.target;
    // A second unbind call fails loudly instead of silently nulling fields that have already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInviteCode = null;
    target.tvInviteDescription = null;
    target.tvInviteInfo = null;
    target.tvInviteCount = null;
    target.tvInviteCredits = null;

    // Removing the listener drops the anonymous class's reference to the fragment, so the button
    // no longer keeps it reachable.
    copyInviteCodeButtonView.setOnClickListener(null);
    copyInviteCodeButtonView = null;
  }
}
