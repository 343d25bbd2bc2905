/*
 * Connects the layout's button to onCheckContentClicked on the fragment through a debounced click
 * listener, and undoes that link in unbind.
 */
package com.velririo.clickmoney.screen.forum.lock;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

public class ForumArticleLockedFragment_ViewBinding implements Unbinder {
  private ForumArticleLockedFragment target;

  private View view1455;

  public ForumArticleLockedFragment_ViewBinding(final ForumArticleLockedFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the inflated layout has no view with R.id.button, naming the method in the
    // message.
    view = Utils.findRequiredView(source, R.id.button, "method 'onCheckContentClicked'");
    view1455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckContentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of silently passing, since target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view1455.setOnClickListener(null);
    view1455 = null;

  }
}
