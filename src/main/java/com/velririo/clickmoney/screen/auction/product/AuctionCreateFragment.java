/*
 * Lets the user build an auction item from an image pair, a name, a description, a price in
 * points, an expiry choice and a category, then send it to the server as a new item or as an
 * update to an existing one. The flow starts with an image pick, then a crop screen that returns a
 * cropped original and a painted mask. Both files are uploaded one after the other, and their
 * remote URLs are kept in fields that submission requires. The `expireTimeInMillis` field is
 * shared by the radio handlers, the date picker, state saving and both background tasks. Arguments
 * decide the mode: a nonzero item number means update, and a private user number means private
 * mode.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.UploadResult;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.screen.auction.CropPhotoFragment;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.Utils;
import com.velririo.common.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 *
 * auction_create: 建立/編輯   賞品
 */
public class AuctionCreateFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument key for the item number. A nonzero value sends `onSubmit` down the update path
     * instead of the publish path.
     */
    public static final String KEY_PNO = "key_pno";
    /**
     * Argument key for a parcelable `AuctionItem` whose values prefill the form and switch the
     * screen into edit mode.
     */
    public static final String KEY_AUCTION_ITEM = "key_item";
    /**
     * Result extras returned only in private mode. They carry the title and price exactly as
     * typed, as strings.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_PRICE  = "key_price";

    /**
     * Toggle shown only when both a mask URL and an original URL are known. Clicking it alternates
     * the displayed image.
     */
    @BindView(R.id.btnImageSwitch)
    View mBtnImageSwitch;

    @BindView(R.id.image)
    ImageView mProductImageview;

    @BindView(R.id.button)
    Button mButton;

    @BindView(R.id.description)
    EditText mDescriptionInput;

    @BindView(R.id.name)
    EditText mNameInput;

    @BindView(R.id.nameInputLayout)
    TextInputLayout mNameInputLayout;

    @BindView(R.id.descriptionInputLayout)
    TextInputLayout mDescriptionInputLayout;

    @BindView(R.id.category_group)
    RadioGroup mCategoryGroup;

    @BindView(R.id.radio_will_expire)
    RadioButton mExpireRadioButton;

    @BindView(R.id.radio_wont_expire)
    RadioButton mNotExpireRadioButton;

    @BindView(R.id.price)
    EditText mPriceInput;

    @BindView(R.id.priceLabel)
    TextView mPriceLabel;

    @BindView(R.id.imageIndicator)
    TextView mImageIndicator;

    @BindView(R.id.label_auction_category)
    View mLabelCategory;

    @BindView(R.id.auction_item_margin)
    TextView mMarginText;

    /**
     * Remote URL of the uploaded original image. It comes either from the edited item or from the
     * second upload, and `onSubmit` refuses to continue while it is empty.
     */
    private String mProductUrl;             //   原圖 url
    @BindView(R.id.image_title_hint)
    TextView mImageTitleHint;
    /**
     * Remote URL of the uploaded painted (mask) image. It is set from the edited item or after the
     * first of the two sequential uploads.
     */
    private String mMaskProductUrl;         // 時尚家完稿
    /**
     * Stays 0 unless the arguments carry `KEY_PNO`. Zero means create mode.
     */
    private long mPno;
    /**
     * URL currently loaded into the image view. `onImageSwitchBtnClicked` compares it against both
     * stored URLs to pick the other one.
     */
    private String currentImageUrl;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";

    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    /**
     * Expiry state: -1 means not chosen yet and blocks submission, 0 means the item never expires,
     * and a positive value is the epoch milliseconds of local midnight on the chosen day.
     */
    private long expireTimeInMillis = -1;
    /**
     * Set only when an item argument is present. While it is true, no click listener is attached
     * to the image, so the images cannot be replaced.
     */
    private boolean isInEditMode = false;
    /**
     * Checkbox inside the first-use dialog. It is assigned each time that dialog is built.
     */
    private CheckBox dontShowAgainCheckBox;
    @BindView(R.id.image_title)
    TextView mOriginalImageTitle;
    /**
     * Positive button of the first-use dialog. Its enabled state follows the checkbox.
     */
    private View positiveButton;

    /**
     * Builds an intent for `CommonLightActivity` that names this fragment by class. The category
     * extra is added only when it is non-empty, and `onActivityCreated` reads the same
     * `key_category` key from the fragment arguments.
     */
    public static Intent getLaunchIntent(Context packageContext, String category) {
        Intent intent = new Intent(packageContext, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_auction_serial_product);
        intent.putExtra("key_fragment_name", AuctionCreateFragment.class.getName());
        intent.putExtra("key_enable_swipe_back", false);
        intent.putExtra("key_confirm_dialog_when_exit", true);
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra("key_category", category);
        }
        return intent;
    }

    /**
     * Reuses the create intent with no category, then adds the item number and the item. The
     * item's own category is applied later in `setupInputValueByItem`.
     */
    public static Intent getLaunchEditModeIntent(Context packageContext, long pno, Auction.AuctionItem item) {
        Intent intent = getLaunchIntent(packageContext, null);
        intent.putExtra(KEY_PNO, pno);
        intent.putExtra(KEY_AUCTION_ITEM, item);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_item_create, container, false);
        ButterKnife.bind(this, view);
        // The maximum is read once, when the view is created. The validator below keeps using this
        // captured value for as long as the view lives.
        final int maxPrice = PrefsHelper.getUserInfo(inflater.getContext()).getAuctionMaxPrice();
        // Marks the price field with an error without blocking input. With a maximum of 5000, the
        // text "6000" shows the too-high error, "50" shows the too-low error, and "150" clears the
        // error.
        mPriceInput.addTextChangedListener(new TextValidator(mPriceInput) {
            @Override
            public void validate(TextView textView, String text) {
                try {
                    // Text that is not an integer, such as "12.5" or a value beyond the int range,
                    // throws `NumberFormatException` and falls through to the generic error.
                    if ((!TextUtils.isEmpty(text)) && Integer.parseInt(text) > maxPrice) {
                        textView.setError(String.format(getString(R.string.text_error_auciton_price_too_high), maxPrice));
                    } else if (!TextUtils.isEmpty(text) && Integer.parseInt(text) < 100) {
                        textView.setError(getString(R.string.text_error_auciton_price_too_low));
                    } else {
                        textView.setError(null);
                    }
                } catch (NumberFormatException e) {
                    textView.setError("error!");
                }
            }
        });

        // Second watcher on the same field. It recomputes the displayed margin from the price on
        // every edit.
        mPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        // The margin is 5% of the price, rounded. A price of 250 gives 12.5 and
                        // shows 13, and a price of 10 gives 0.5 and shows 1. Empty text skips the
                        // update.
                        float m = Float.parseFloat(s.toString()); // 點數
                        mMarginText.setText(String.format(getString(R.string.text_auction_item_margin_num),
                                Math.round(m * 5.0f / 100.0f)));
                    }
                } catch(NumberFormatException e) {
                    Log.e("magic", "format error  "+s.toString());
                }
            }
        });

        // Initial margin of 0, shown until the first edit. Prefilling the price in edit mode
        // triggers the watchers and replaces it.
        mMarginText.setText(String.format(getString(R.string.text_auction_item_margin_num), 0));
        mPriceLabel.setText(String.format(getString(R.string.text_auction_item_price), PrefsHelper.getUserInfo(getActivity()).getAuctionMaxPrice()));

        // In private mode the category is neither shown nor required. `onSubmit` skips the
        // category check there as well.
        if (isPrivateMode()) {
            mLabelCategory.setVisibility(View.GONE);
            mCategoryGroup.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps the checked radio button to the server's category code. The result is null when nothing
     * is checked, and the create path treats null as a missing category.
     */
    private String getSelectedCategory() {
        switch (mCategoryGroup.getCheckedRadioButtonId())  {
            case R.id.radio_category_sticker:
                return "line";
            case R.id.radio_category_game:
                return "game";
            case R.id.radio_category_coupon:
                return "store";
            case R.id.radio_category_misc:
                return "other";
        }
        return null;
    }

    /**
     * Inverse of `getSelectedCategory`. It returns 0 for a null or unknown code, and callers treat
     * 0 as no match.
     */
    private int getResIdByCategory(String category) {
        if (category != null) {
            switch (category) {
                case "line":
                    return R.id.radio_category_sticker;
                case "game":
                    return R.id.radio_category_game;
                case "store":
                    return R.id.radio_category_coupon;
                case "other":
                    return R.id.radio_category_misc;
            }
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved expiry before the arguments are read. In edit mode
        // `setupInputValueByItem` then overwrites it with the item's own expiry.
        onRestoreInstanceState(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0, meaning create mode, when `KEY_PNO` is absent.
            mPno = getArguments().getLong(KEY_PNO, 0);
            // 有傳入另外的賞品  更新模式
            setupInputValueByItem((Auction.AuctionItem) getArguments().getParcelable(KEY_AUCTION_ITEM));
            // Applied after the item prefill, so a `key_category` argument wins over the item's
            // category. The edit intent never sets it.
            final String category = getArguments().getString("key_category");
            if (!TextUtils.isEmpty(category)) {
                mCategoryGroup.check(getResIdByCategory(category));
            }
        }
        // Must run after `setupInputValueByItem`, because it reads the `isInEditMode` flag that
        // call sets.
        setupButtonAndEditText();
        if (getActivity() != null) {
            // Sends an analytics screen view. This is skipped when the fragment has no activity.
            Tracker mTracker = ((Application) getActivity().getApplication()).getTracker();
            mTracker.setScreenName("建立商品");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Private mode means the arguments hold a non-empty private user number. That number is also
     * passed to the publish call.
     */
    private boolean isPrivateMode() {
        return getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_private_user_no", null));
    }

    private String getPrivateUserNo() {
        if (getArguments() != null) {
            return getArguments().getString("key_private_user_no", null);
        }
        return null;
    }

    /**
     *  @param item  如果有帶傳入物件 則使用 item 內容直接編輯 否則 建立新商品
     */
    private void setupInputValueByItem(Auction.AuctionItem item) {
        // A null item leaves every field at its default, which is create mode.
        if (item != null) {
            isInEditMode = true;
            mNameInput.setText(item.name);
            mDescriptionInput.setText(item.description);
            // Setting the text fires both price watchers, so the validation error and the margin
            // reflect the stored points.
            mPriceInput.setText(String.valueOf(item.points));
            mOriginalImageTitle.setText(R.string.text_auction_item_photo);
            mImageTitleHint.setVisibility(View.GONE);
            mProductUrl = item.imgUrl;
            mMaskProductUrl = item.maskImgUrl;
            // Shows the mask image first when it exists, and enables the toggle only if both URLs
            // are present.
            setupImageSwitchStatus(item.maskImgUrl, item.imgUrl);

            mButton.setText(getString(R.string.text_auction_item_update));
            // The server value is in seconds, so 86400 becomes 86,400,000 ms. A value of 0 selects
            // "won't expire". A negative value checks neither radio and leaves a negative expiry,
            // so submission stays blocked until the user picks one.
            expireTimeInMillis = item.expireTime * 1000L;
            if (expireTimeInMillis > 0) {
                mExpireRadioButton.setChecked(true);
                setExpireText(new DateTime(expireTimeInMillis));
            } else if (expireTimeInMillis == 0) {
                mNotExpireRadioButton.setChecked(true);
            }
            // An unknown or missing category leaves the radio group as it is.
            final int resId = getResIdByCategory(item.category);
            if (resId != 0) {
                mCategoryGroup.check(resId);
            }
        }
    }

    private void setupButtonAndEditText() {
        if (!isInEditMode) {
            // Image picking is wired only in create mode. Edit mode keeps the item's existing
            // image URLs.
            mProductImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePicker.from(AuctionCreateFragment.this).singleChoice().forResult(REQUEST_CODE_PICK_IMAGE);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the image picker, and 400 is the crop screen started from
        // `launchCropPhotoActivity`. Any other code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    String filePath = ImagePicker.getPickedImagePath(data);
                    // The picked file path is handed to the crop screen. The upload happens only
                    // after that screen returns.
                    launchCropPhotoActivity(filePath);
                }
                break;
            case 400: // crop / paint result
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop screen returns two local file URIs: the cropped original and the
                    // painted version used as the mask.
                    final String originalUri = data.getStringExtra(CropPhotoFragment.KEY_CROPPED_FILE_URI);
                    final String maskUri = data.getStringExtra(CropPhotoFragment.KEY_PAINTED_FILE_URI);
                    onReceiveImageUrl(maskUri, originalUri);
                }
                break;
        }
    }

    private void onReceiveImageUrl(final String maskUri, final String originalUri) {
        // Both files are required. If either URI is empty, nothing is uploaded and the fields stay
        // unchanged.
        if (!TextUtils.isEmpty(maskUri) && !TextUtils.isEmpty(originalUri)) {
            if (mProductImageview != null) {
                mOriginalImageTitle.setText(R.string.text_auction_item_photo);
                mImageTitleHint.setVisibility(View.GONE);
                // The uploads are chained. The original is sent only from inside the mask's
                // success callback. If the mask upload fails, `mProductUrl` keeps its old value,
                // so a fresh create still fails the image check in `onSubmit`.
                uploadImage(maskUri, new ImageUploadCallback() {
                    @Override
                    public void onImageUploaded(String maskUrl) {
                        mMaskProductUrl = maskUrl;
                        // Each local temporary file is deleted only after its own upload succeeds.
                        // A failed upload leaves the file in place.
                        CommonUtils.deleteFileInBg(maskUri);
                        uploadImage(originalUri, new ImageUploadCallback() {
                            @Override
                            public void onImageUploaded(String originalUrl) {
                                CommonUtils.deleteFileInBg(originalUri);
                                mProductUrl = originalUrl;
                                // Runs only after both uploads succeed, so the preview and toggle
                                // always reflect a matching pair.
                                setupImageSwitchStatus(mMaskProductUrl, mProductUrl);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Displays the mask when present, otherwise the original, and records the shown URL in
     * `currentImageUrl`. The indicator text `res` matters only when both URLs exist, because
     * otherwise the indicator is hidden.
     */
    private void setupImageSwitchStatus(String maskUrl, String originalUrl) {
        int res = 0;

        // 先顯示時尚家完稿
        if (!TextUtils.isEmpty(maskUrl)) {
            if (mProductImageview != null) {
                res = R.string.text_auction_item_preview_photo;
                currentImageUrl = maskUrl;
                Picasso.with(getActivity())
                        .load(maskUrl)
                        .placeholder(R.drawable.progress_anim)
                        .fit()
                        .centerInside()
                        .into(mProductImageview);
                mProductImageview.setBackgroundResource(R.drawable.bg_auction_product_repeat);
            }
        } else if (!TextUtils.isEmpty(originalUrl)) {
            if (mProductImageview != null) {
                res = R.string.text_auction_item_original_photo;
                currentImageUrl = originalUrl;
                Picasso.with(getActivity())
                        .load(originalUrl)
                        .placeholder(R.drawable.progress_anim)
                        .fit()
                        .centerInside()
                        .into(mProductImageview);
                mProductImageview.setBackgroundResource(R.drawable.bg_auction_product_repeat);
            }
        }

        // With only one URL there is nothing to switch between, so both the toggle and its label
        // are hidden.
        if (TextUtils.isEmpty(originalUrl) || TextUtils.isEmpty(maskUrl)) {
            mBtnImageSwitch.setVisibility(View.GONE);
            mImageIndicator.setVisibility(View.GONE);
        } else {
            mBtnImageSwitch.setVisibility(View.VISIBLE);
            mImageIndicator.setVisibility(View.VISIBLE);
            mImageIndicator.setText(res);
        }
    }

    @OnClick(R.id.btnImageSwitch)
    protected void onImageSwitchBtnClicked() {

        // Swaps to whichever stored URL is not shown. If `currentImageUrl` is null, or matches
        // neither URL, a click does nothing. If both URLs are equal, the first branch is always
        // taken.
        if (currentImageUrl != null && currentImageUrl.equals(mProductUrl)) {
            if (mProductImageview != null && !TextUtils.isEmpty(mMaskProductUrl)) {
                currentImageUrl = mMaskProductUrl;
                Picasso.with(getActivity())
                        .load(mMaskProductUrl)
                        .placeholder(R.drawable.progress_anim)
                        .fit()
                        .centerInside()
                        .into(mProductImageview);
                mImageIndicator.setText(R.string.text_auction_item_preview_photo);
            }
        } else if (currentImageUrl != null && currentImageUrl.equals(mMaskProductUrl)) {
            if (mProductImageview != null && !TextUtils.isEmpty(mProductUrl)) {
                currentImageUrl = mProductUrl;
                Picasso.with(getActivity())
                        .load(mProductUrl)
                        .placeholder(R.drawable.progress_anim)
                        .fit()
                        .centerInside()
                        .into(mProductImageview);
                mImageIndicator.setText(R.string.text_auction_item_original_photo);
            }
        }
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the expiry only when the key was saved. Otherwise the field keeps its initial
        // value of -1.
        if (savedInstanceState != null && savedInstanceState.containsKey("expireDate")) {
            expireTimeInMillis = savedInstanceState.getLong("expireDate");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the expiry so a chosen date or the "won't expire" choice survives recreation. The
        // radio labels are not saved.
        outState.putLong("expireDate", expireTimeInMillis);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the crop screen inside `CommonLightActivity` by naming its fragment class. The result
     * arrives in `onActivityResult` under request code 400.
     */
    private void launchCropPhotoActivity(String filePath) {
        Intent intent = new Intent();
        intent.setClassName("com.velririo.clickmoney", CommonLightActivity.class.getName());
        intent.putExtra("key_fragment_name", CropPhotoFragment.class.getName());
        intent.putExtra(CropPhotoFragment.KEY_FILE_URI, filePath);
        intent.putExtra("key_enable_swipe_back", false);
        startActivityForResult(intent, 400);
    }

    /**
     * Uploads one file and calls back with the returned link, but only when the server status is
     * 1. Both a non-1 status and an error show a toast and end the chain without calling the
     * callback.
     */
    private void uploadImage(String path, final ImageUploadCallback callback) {
        final File file = new File(path);
        final MaterialDialog pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.text_action_uploading)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .canceledOnTouchOutside(false)
                .build();

        // The file is streamed as the request body with a generic image media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        final Subscription subscription = RetrofitManager.getAuctionService().uploadImage(PrefsHelper.getAccessToken(getActivity()), requestBody)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        pd.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        pd.dismiss();
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(UploadResult s) {
                        pd.dismiss();
                        if (s.getStatus() == 1) {
                            callback.onImageUploaded(s.link);
                        } else {
                            CommonUtils.showToast(s.getReason(), getActivity());
                        }
                    }
                });

        // Cancelling the progress dialog unsubscribes from the request, so no callback fires for
        // that upload and the next chained upload never starts.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                CommonUtils.showToast(R.string.text_canceled, getActivity());
            }
        });
    }

    @OnClick(R.id.radio_wont_expire)
    public void onWontExpireBtnClicked() {
        // Zero marks "never expires". The other radio's label is reset to its generic text because
        // it may still show a previously chosen date.
        expireTimeInMillis = 0;
        mExpireRadioButton.setText(getString(R.string.text_will_expire));
    }

    @OnClick(R.id.radio_will_expire)
    public void onExpireBtnClicked() {
        // The expiry falls back to -1 until a date is chosen. Dismissing the picker without a
        // choice leaves it at -1, and `onSubmit` then asks for an expiry.
        expireTimeInMillis = -1;
        launchDatePicker();
    }

    private void launchDatePicker() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The picker opens on today, and its minimum is set to now, so earlier days cannot be
        // picked.
        DateTime now = DateTime.now();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                now.getYear(),
                now.getMonthOfYear() - 1,
                now.getDayOfMonth());
        datePickerDialog.setAccentColor(Utils.getPrimaryColor(getActivity()));
        datePickerDialog.vibrate(false);
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(now.getMillis());
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds local midnight of the chosen day in the default time zone. A picker month of 11
        // becomes Joda month 12. The resulting epoch milliseconds become the expiry.
        DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, DateTimeZone.getDefault());
        expireTimeInMillis = date.getMillis();
        setExpireText(date);
    }

    private void setExpireText(DateTime date) {
        // The date is shown as year, month and day in the radio button's own label.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy/MM/dd");
        String str = fmt.print(date);
        mExpireRadioButton.setText(str);
    }

    @OnClick(R.id.button)
    public void onSubmit() {
        // Checks run in order, and only the first failure is reported. The order is original
        // image, mask image, name, price, expiry, then length limits.
        if (TextUtils.isEmpty(mProductUrl)) {
            showToast(getString(R.string.text_error_image_required));
        } else if (TextUtils.isEmpty(mMaskProductUrl)) {
            showToast(getString(R.string.text_error_image_required));
        } else if (TextUtils.isEmpty(mNameInput.getText().toString())) {
            showToast(getString(R.string.text_error_title_required));
        } else if (TextUtils.isEmpty(mPriceInput.getText().toString()) || parsePriceOrZero(mPriceInput.getText().toString()) <= 0) {
            showToast(getString(R.string.text_error_price_required));
        }
        else if (expireTimeInMillis < 0) {
            showToast(getString(R.string.text_error_set_expire_date));
        } else if (mNameInput.getText().length() > mNameInputLayout.getCounterMaxLength() ||
                mDescriptionInput.getText().length() > mDescriptionInputLayout.getCounterMaxLength()) {
            CommonUtils.showToast(R.string.text_error_length_exceed, getActivity());
        } else {
            // The update path skips the category requirement and the first-use dialog, and sends
            // no image URLs.
            if (mPno != 0) { // 編輯模式
                new UpdateItemTask().execute();
            } else {
                // A category is required only when creating outside private mode.
                if (!isPrivateMode() && getSelectedCategory() == null) {
                    showToast(getString(R.string.toast_error_category_required));
                    return;
                }
                // Until the user has confirmed the first-use dialog with "don't show again", every
                // create goes through that dialog, and its OK button starts the submit.
                if (!PrefsHelper.isUserLearnedAuctionCreate(getActivity())) {
                    showFirstUseDialog();
                } else {
                    new SubmitItemTask().execute();
                }
            }
        }
    }

    /**
     * Returns 0 for empty, non-numeric or out-of-range text, such as "abc" or "99999999999".
     * `onSubmit` treats 0 as a missing price.
     */
    static int parsePriceOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread. It does nothing once
     * the fragment is detached.
     */
    private void showToast(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The OK button starts disabled, and the checkbox listener enables it only while "don't show
     * again" is checked. OK records the learned flag when the box is checked, then starts the
     * submit.
     */
    private void showFirstUseDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_user_first_auction_create, true)
                .title(R.string.dialog_title_auction_create_remind)
                .positiveText(android.R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // 不再顯示後，記錄使用者對該功能性的操作瞭解
                        if (dontShowAgainCheckBox != null && dontShowAgainCheckBox.isChecked()) {
                            PrefsHelper.setUserLearnedAuctionCreate(getActivity());
                        }
                        new SubmitItemTask().execute();
                    }
                })
                .build();
        // The checkbox is taken from the dialog's custom layout before the positive button is
        // fetched. The listener therefore null-checks `positiveButton`.
        dontShowAgainCheckBox = (CheckBox) dialog.getCustomView().findViewById(R.id.dontShowConfirm);
        dontShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (positiveButton != null) {
                    positiveButton.setEnabled(isChecked);
                }
            }
        });
        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
        positiveButton.setEnabled(false);
        dialog.show();
    }

    /**
     * Receives the remote link of a successfully uploaded file. It is used to chain the mask
     * upload into the original upload.
     */
    private interface ImageUploadCallback {
        void onImageUploaded(String uploadedUrl);
    }

    /**
     * Validator with a TextView
     */
    private abstract class TextValidator implements TextWatcher {
        private final TextView textView;

        TextValidator(TextView textView) {
            this.textView = textView;
        }

        @Override
        final public void afterTextChanged(Editable s) {
            String text = textView.getText().toString();
            validate(textView, text);
        }

        @Override
        final public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        final public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public abstract void validate(TextView textView, String text);
    }

    /**
     * Sends the edited name, description, price, expiry and selected category for item `mPno`. A
     * null result is treated as a network error.
     */
    private class UpdateItemTask extends AsyncTask<Void, Void, Auction.AuctionUpdate> {
        /**
         * Created when the task object is constructed, which happens on the UI thread inside
         * `onSubmit`.
         */
        ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        @Override
        protected Auction.AuctionUpdate doInBackground(Void... params) {
            return Auction.AuctionUpdate.update(
                    PrefsHelper.getAccessToken(getActivity()),
                    mPno,
                    mNameInput.getText().toString(),
                    mDescriptionInput.getText().toString(),
                    mPriceInput.getText().toString(),
                    expireTimeInMillis,
                    getSelectedCategory());
        }

        @Override
        protected void onPreExecute(){
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            try {
                pd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The submit button stays disabled while the request runs, so it cannot be fired
            // twice. `onPostExecute` re-enables it.
            mButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(final Auction.AuctionUpdate item) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mButton.setEnabled(true);
            if (getActivity() != null) {
                if (item != null) {
                    // Status 1 posts the update result on the `EventBus` and closes the screen.
                    // Status 2 means the item has already been sold and also closes the screen.
                    // Any other status shows the server's reason and stays open.
                    if (item.getStatus() == 1) {
                        showToast(getString(R.string.toast_auciton_item_updated));
                        EventBus.getDefault().post(item);
                        getActivity().finish();
                    } else if (item.getStatus() == 2) {
                        showToast(getString(R.string.msg_error_gift_already_sold));
                        getActivity().finish();
                    }
                    else {
                        showToast(item.getReason());
                    }
                } else {
                    showToast(getString(R.string.msg_error_network_error));
                }

            }
        }
    }

    /**
     * Publishes a new item with both image URLs, the form values and the expiry. The category is
     * null in private mode, and the private user number is null outside it.
     */
    private class SubmitItemTask extends AsyncTask<Void, Void, Auction> {
        ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        @Override
        protected Auction doInBackground(Void... params) {
            // 送出自訂競標商品時  token userNo
            Auction auction = Auction.publishItem(
                    PrefsHelper.getAccessToken(getActivity()),
                    mNameInput.getText().toString(),
                    mDescriptionInput.getText().toString(),
                    mProductUrl,
                    mMaskProductUrl,
                    mPriceInput.getText().toString(),
                    expireTimeInMillis,
                    getSelectedCategory(),
                    getPrivateUserNo());

            return auction;
        }

        @Override
        protected void onPreExecute(){
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            try {
                pd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Auction result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mButton.setEnabled(true);
            if (getActivity() != null) {
                if (result != null) {
                    if (result.getStatus() == 1) {
                        // Success shows one of two messages, depending on whether the item still
                        // needs verification.
                        if (result.needVerify()) {
                            showToast(getString(R.string.toast_text_auction_item_created));
                        } else {
                            showToast(getString(R.string.text_auction_deployed));
                        }
                        // Asks the auction list to reload and asks for the user data to be
                        // reloaded.
                        EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList());
                        CommonUtils.sendReloadUserIntent(getActivity());
                        // In private mode the caller receives the new product number and the typed
                        // title and price as the activity result before the screen closes.
                        if (isPrivateMode()) {
                            Intent data = new Intent();
                            data.putExtra("key_product_no", result.getProductNo());
                            data.putExtra(KEY_TITLE, mNameInput.getText().toString());
                            data.putExtra(KEY_PRICE, mPriceInput.getText().toString());
                            getActivity().setResult(Activity.RESULT_OK, data);
                        }
                        getActivity().finish();
                    } else {
                        showToast(result.getReason());
                    }
                } else {
                    showToast(getString(R.string.msg_error_network_error));
                }
            }
        }
    }
}
