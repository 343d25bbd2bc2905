/*
 * Connects a ProfilePagerActivity to its layout and click handlers, and undoes that in unbind. The
 * constructor finds each required view by id under the source view and stores it in the matching
 * field on the activity. It also attaches debouncing click listeners to four buttons, and each
 * listener forwards to one of the activity's handler methods. The four clicked views are kept in
 * this object so unbind can detach their listeners. unbind clears the activity's view fields and
 * these listeners, and it works only once.
 */
package com.velririo.clickmoney.screen.auction.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velririo.clickmoney.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfilePagerActivity_ViewBinding implements Unbinder {
  /**
   * Also serves as the bound/unbound marker: unbind sets it to null, and a null value means
   * bindings are already cleared.
   */
  private ProfilePagerActivity target;

  /**
   * These views hold listeners that reference the activity. They are stored so unbind can remove
   * those listeners.
   */
  private View btnFriendClickView;
  private View btnOnSaleView;
  private View btnSoldView;
  private View btnBeAppealedView;

  public ProfilePagerActivity_ViewBinding(ProfilePagerActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity window. The content view must already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public ProfilePagerActivity_ViewBinding(final ProfilePagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted string names the field in that error message.
    target.appBarImageView = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'appBarImageView'", ImageView.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'profileImageView'", CircleImageView.class);
    target.tvCountOnSale = Utils.findRequiredViewAsType(source, R.id.tv_count_onsale, "field 'tvCountOnSale'", TextView.class);
    target.tvCountSold = Utils.findRequiredViewAsType(source, R.id.tv_count_sold, "field 'tvCountSold'", TextView.class);
    target.tvCountBeAppealed = Utils.findRequiredViewAsType(source, R.id.tv_count_be_appealed, "field 'tvCountBeAppealed'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    // btnFriend is both a field and a click target. It is found once as a plain View, cast for the
    // field, and the same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.btnFriend, "field 'btnFriend' and method 'onBtnFriendClicked'");
    target.btnFriend = Utils.castView(view, R.id.btnFriend, "field 'btnFriend'", Button.class);
    btnFriendClickView = view;
    // doClick forwards the click straight to the activity's handler. The listener captures the
    // final target parameter, not this binding's field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFriendClicked();
      }
    });
    // These fields are typed as plain View, so no class check or cast is done.
    target.overlayView = Utils.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    target.backgroundView = Utils.findRequiredView(source, R.id.background, "field 'backgroundView'");
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.profileContainer = Utils.findRequiredView(source, R.id.profileContainer, "field 'profileContainer'");
    target.blackListIndicator = Utils.findRequiredView(source, R.id.blacklist_indicator, "field 'blackListIndicator'");
    // btn_on_sale and the two buttons after it have only a handler and no field. The view is stored
    // solely so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_on_sale, "method 'onBtnOnSaleClicked'");
    btnOnSaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOnSaleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sold, "method 'onBtnSoldClicked'");
    btnSoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSoldClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_be_appealed, "method 'onBtnBeAppealedClicked'");
    btnBeAppealedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBeAppealedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfilePagerActivity target = this.target;
    // Reading and clearing target first makes unbind single use: a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the activity's references to views lets the view tree be released after unbinding.
    target.appBarImageView = null;
    target.profileImageView = null;
    target.tvCountOnSale = null;
    target.tvCountSold = null;
    target.tvCountBeAppealed = null;
    target.tvName = null;
    target.btnFriend = null;
    target.overlayView = null;
    target.backgroundView = null;
    target.toolbarTitle = null;
    target.profileContainer = null;
    target.blackListIndicator = null;

    // The anonymous listeners hold the activity, so detaching them breaks the path from the views
    // back to it.
    btnFriendClickView.setOnClickListener(null);
    btnFriendClickView = null;
    btnOnSaleView.setOnClickListener(null);
    btnOnSaleView = null;
    btnSoldView.setOnClickListener(null);
    btnSoldView = null;
    btnBeAppealedView.setOnClickListener(null);
    btnBeAppealedView = null;
  }
}
