/*
 * Hosts the form for creating an auction wish from a title, a description and a category picked in
 * a radio group. The launch intent opens a shared host activity, which builds this fragment by
 * class name and may carry a category to preselect. On submit, the input is checked here first and
 * then handed to the presenter, which reports back through the two toast methods.
 */
package com.velririo.clickmoney.screen.auction.wish.compose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.common.BaseFragment;

public class AuctionWishCreateFragment extends BaseFragment
    implements AuctionWishCreateContract.View {

  /**
   * The same key is used to write the launch intent extra and to read the fragment arguments.
   */
  private static final String KEY_CATEGORY = "key_category";

  @BindView(R.id.name) TextInputEditText editTitle;
  @BindView(R.id.description) TextInputEditText editDescription;
  @BindView(R.id.inputLayoutName) TextInputLayout inputLayoutName;
  @BindView(R.id.inputLayoutDescription) TextInputLayout inputLayoutDescription;

  @BindView(R.id.category_group) RadioGroup mCategoryGroup;

  private AuctionWishCreateContract.Presenter mPresenter;

  /**
   * The category extra is added only when it is non-empty, so a null or empty category leaves
   * every radio button unchecked.
   */
  public static Intent getLaunchIntent(Context context, String category) {
    Intent intent = new Intent(context, CommonLightActivity.class);
    intent.putExtra("key_confirm_dialog_when_exit", true);
    intent.putExtra("key_title_res_id", R.string.title_auction_wish_create);
    intent.putExtra("key_fragment_name", AuctionWishCreateFragment.class.getName());
    if (!TextUtils.isEmpty(category)) {
      intent.putExtra(KEY_CATEGORY, category);
    }
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPresenter = new AuctionWishCreatePresenter(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_auction_wish_create, container, false);
    ButterKnife.bind(this, contentView);
    return contentView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      String category = bundle.getString(KEY_CATEGORY);
      // getResIdByCategory returns 0 for an unknown string, and 0 matches none of the category
      // buttons.
      if (!TextUtils.isEmpty(category)) {
        mCategoryGroup.check(getResIdByCategory(category));
      }
    }
  }

  @Override public void showInReviewMessage() {
    showToast(R.string.toast_auction_wish_created);
  }

  @Override public void showComposeSuccessMessage() {
    showToast(R.string.toast_auction_wish_deployed);
  }

  /**
   * The checks run in order and stop at the first failure. An over-long title is checked first,
   * then an over-long description; both are trimmed, compared with the layout's counter limit, and
   * answered only by focusing the field. Next come an empty title and then a missing category. For
   * example, a title of three spaces trims to length 0 and shows the title-required toast. The
   * presenter receives the untrimmed text.
   */
  @OnClick(R.id.button) protected void onSubmitButtonClicked() {
    if (editTitle.getText().toString().trim().length() > inputLayoutName.getCounterMaxLength()) {
      editTitle.requestFocus();
    } else if (editDescription.getText().toString().trim().length() > inputLayoutDescription.getCounterMaxLength()) {
      editDescription.requestFocus();
    } else if (editTitle.getText().toString().trim().length() == 0) {
      showToast(R.string.text_error_wish_title_required);
    } else if (getSelectedCategory() == null) {
      showToast(getString(R.string.toast_error_category_required));
    } else {
      mPresenter.compose(
          editTitle.getText().toString(),
          editDescription.getText().toString(),
          getSelectedCategory());
    }
  }

  /**
   * Maps the checked button to the category code that is sent on. Nothing checked gives null,
   * which onSubmitButtonClicked treats as a missing category.
   */
  private String getSelectedCategory() {
    switch (mCategoryGroup.getCheckedRadioButtonId()) {
      case R.id.radio_category_misc:
        return "other";
      case R.id.radio_category_game:
        return "game";
      case R.id.radio_category_sticker:
        return "line";
      case R.id.radio_category_coupon:
        return "store";
    }
    return null;
  }

  /**
   * The inverse of getSelectedCategory; null or an unknown code gives 0.
   */
  private int getResIdByCategory(String category) {
    if (category == null) return 0;

    switch (category) {
      case "game":
        return R.id.radio_category_game;
      case "line":
        return R.id.radio_category_sticker;
      case "store":
        return R.id.radio_category_coupon;
      case "other":
        return R.id.radio_category_misc;
      default:
        return 0;
    }
  }
}
