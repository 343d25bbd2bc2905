/*
 * Connects a vote option row's holder to its progress bar, letter header, status text, indicator
 * and title views, and clears them again. ButterKnife.bind in the holder's constructor finds this
 * class by name, so this constructor runs once per inflated option row. A lookup fails with an
 * exception naming the field when a view is missing. unbind nulls the five fields and throws if it
 * is called a second time.
 */
package com.velririo.clickmoney.screen.mission.vote;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class VoteDetailFragment$OptionViewHolder_ViewBinding implements Unbinder {
  private VoteDetailFragment.OptionViewHolder target;

  public VoteDetailFragment$OptionViewHolder_ViewBinding(VoteDetailFragment.OptionViewHolder target,
      View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'ivHeader'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'tvStatus'", TextView.class);
    target.ivIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'ivIndicator'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    VoteDetailFragment.OptionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.ivHeader = null;
    target.tvStatus = null;
    target.ivIndicator = null;
    target.tvTitle = null;
  }
}
