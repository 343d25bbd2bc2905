/*
 * Hosts a form for creating a non-serial auction item or, when a nonzero product number is
 * supplied, editing an existing one. The text fields, a category radio group, an expiry choice and
 * a horizontal list of picked image paths feed onSubmit, which validates them in order. It then
 * calls either modifyItem, which sends one update request, or submitItem, which compresses and
 * uploads each image before publishing. Both store their subscription in mSubmitSubscription,
 * which onDestroy cancels. expireTimeInMillis is shared by the radio handlers, the date picker
 * callback and both request builders.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.AuctionPublishItemResponse;
import com.velririo.clickmoney.rest.model.response.AuctionUpdateResponse;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;
import com.velririo.common.adapter.CommonRcvAdapter;
import com.velririo.common.decoration.LinearOffsetsItemDecoration;
import com.velririo.common.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuctionCreateNonSerialFragment extends Fragment implements DatePickerDialog.OnDateSetListener {


    /**
     * Extra keys: KEY_TITLE and KEY_PRICE go into the result returned to the caller in private
     * mode, while KEY_AUCTION_ITEM and KEY_PNO are the arguments that put the form in edit mode.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_AUCTION_ITEM = "key_item";
    public static final String KEY_PRICE = "key_price";
    public static final String KEY_PNO = "key_pno";

    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    @BindView(R.id.name)
    TextInputEditText mNameInput;
    @BindView(R.id.nameInputLayout) TextInputLayout mNameInputLayout;
    @BindView(R.id.description) TextInputEditText mDescriptionInput;
    @BindView(R.id.descriptionInputLayout) TextInputLayout mDescriptionInputLayout;
    @BindView(R.id.price) TextInputEditText mPriceInput;
    @BindView(R.id.priceLabel) TextView mPriceLabel;
    @BindView(R.id.image_list) RecyclerView mImageRecyclerView;
    @BindView(R.id.button) Button mButton;
    @BindView(R.id.auction_item_margin) TextView mMarginText;
    @BindView(R.id.image_title) View mImageTitle;
    @BindView(R.id.radio_will_expire) RadioButton mExpireRadioButton;
    @BindView(R.id.radio_wont_expire) RadioButton mNotExpireRadioButton;
    @BindView(R.id.category_group) RadioGroup mCategoryGroup;

    /**
     * -1 means no expiry has been chosen yet and makes onSubmit refuse; 0 means the item won't
     * expire; a positive value is epoch millis, sent to the server divided by 1000 as seconds.
     */
    private long expireTimeInMillis = -1;

    /**
     * Product number of the item being edited; 0, the default when the argument is absent, means
     * create mode.
     */
    private long mPno;
    private Subscription mSubmitSubscription;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    /**
     * Adapter over image file paths in which setData appends a sentinel string, so the list ends
     * with an add tile; helpers that need only the real paths strip it first.
     */
    private CommonRcvAdapter<String> mAdapter = new CommonRcvAdapter<String>(null) {

        private static final int TYPE_ADDER = 0;
        private static final int TYPE_IMAGE = 1;
        private static final String STRING_ADDER = "i_am_adder";

        @Override
        public int getItemType(String data) {
            // Any string other than the sentinel is treated as a file path and drawn as an image
            // tile.
            return data.equals(STRING_ADDER) ? TYPE_ADDER : TYPE_IMAGE;
        }

        @Override
        public AdapterItem createItem(int type) {
            return type == TYPE_ADDER ? new AdderItem() : new ImageItem(getActivity());
        }


        @Override
        public void onListItemClicked(int position, String data) {
            // Only the add tile reacts, and tapping an image does nothing. The picker is handed
            // the current paths without the sentinel, and its result comes back in
            // onActivityResult.
            if (getItemType(data) == TYPE_ADDER) {
                ImagePicker.from(AuctionCreateNonSerialFragment.this).multipleChoices()
                        .pickedImagePath(getDataWithoutAdder())
                        .forResult(REQUEST_CODE_PICK_IMAGE);
            }
        }


        @Override
        public boolean onListItemLongClicked(int position, String data) {
            return false;
        }

        @Override
        public void setData(List<String> data) {
            // This mutates the caller's list by appending the sentinel; for example, two picked
            // paths become three entries with the add tile last.
            data.add(STRING_ADDER);
            super.setData(data);
        }

        private ArrayList<String> getDataWithoutAdder() {
            // The copy is taken before removing so the adapter's own list keeps its add tile;
            // remove(Object) drops the first equal entry.
            ArrayList<String> copy = new ArrayList<>(getData());
            copy.remove(STRING_ADDER);
            return copy;
        }
    };


    /**
     * Builds an intent for CommonLightActivity that names this fragment class, turns swipe-back
     * off and sets the exit-confirmation flag. The category extra is added only when non-empty,
     * under the same key onActivityCreated reads from the arguments.
     */
    public static Intent getLaunchIntent(Context context, String category) {
        Intent intent = new Intent(context, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_auction_non_serial_product);
        intent.putExtra("key_fragment_name", AuctionCreateNonSerialFragment.class.getName());
        intent.putExtra("key_enable_swipe_back", false);
        intent.putExtra("key_confirm_dialog_when_exit", true);
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra("key_category", category);
        }
        return intent;
    }

    /**
     * Edit-mode variant with no preset category. It adds the product number and the item under
     * KEY_PNO and KEY_AUCTION_ITEM, which onActivityCreated reads to prefill the form.
     */
    public static Intent getLaunchEditModeIntent(Context context, long pno, Auction.AuctionItem item) {
        Intent intent = getLaunchIntent(context, null);
        intent.putExtra(KEY_PNO, pno);
        intent.putExtra(KEY_AUCTION_ITEM, item);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_nonserial_create, container, false);
        ButterKnife.bind(this, view);
        // The max price is captured once here for the validator below.
        final int maxPrice = PrefsHelper.getUserInfo(inflater.getContext()).getAuctionMaxPrice();
        mPriceInput.addTextChangedListener(new TextValidator(mPriceInput) {
            @Override
            public void validate(TextView textView, String text) {
                try {
                    // Checks run in order. Empty text clears the error, a value above the user's
                    // max shows the too-high message, and a value below 100 shows the too-low one.
                    // A non-integer such as 12.5 makes parseInt throw NumberFormatException and
                    // gets a generic error.
                    if (!TextUtils.isEmpty(text) && Integer.parseInt(text) > maxPrice) {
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

        mPriceInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Shows a 5% margin rounded to the nearest whole number; for example, 250
                        // gives 12.5, which Math.round makes 13. It uses parseFloat, so 12.5 still
                        // yields a margin of 1 even though the validator flags it. Emptying the
                        // field leaves the last margin text in place.
                        try {
                            if (!TextUtils.isEmpty(s.toString())) {
                                float price = Float.parseFloat(s.toString());
                                int margin = Math.round(price * 5.0f / 100.0f);
                                mMarginText.setText(String.format(getString(R.string.text_auction_item_margin_num), margin));
                            }
                        } catch (NumberFormatException e) {
                            Log.e("magic", "format error  " + s.toString());
                        }

                    }
                });

        // The margin starts at 0 and the label shows the max price. In edit mode the margin is
        // recomputed once onActivityCreated sets the price text, because these watchers are
        // already attached by then.
        mMarginText.setText(String.format(getString(R.string.text_auction_item_margin_num), 0));
        mPriceLabel.setText(String.format(getString(R.string.text_auction_item_price), PrefsHelper.getUserInfo(getActivity()).getAuctionMaxPrice()));
        setupImageRecyclerView();
        return view;
    }

    private void setupImageRecyclerView() {
        // Images form a horizontal strip spaced 12dp apart, with the gap converted to pixels for
        // the current display.
        mImageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mImageRecyclerView.setItemAnimator(animator);
        LinearOffsetsItemDecoration decoration = new LinearOffsetsItemDecoration(LinearLayoutManager.HORIZONTAL);
        decoration.setItemOffsets(Utils.convertDpToPx(getActivity(), 12));
        mImageRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Maps the checked radio button to the category string sent to the server; any other id,
     * including no selection, falls through to null.
     */
    private String getSelectedCategory() {
        int id = mCategoryGroup.getCheckedRadioButtonId();
        if (id == 0) {
            return null;
        }
        switch (id) {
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
     * Inverse of getSelectedCategory: it turns a category string back into its radio id, returning
     * 0 for null or unknown values so callers can skip checking a button.
     */
    private int getResIdByCategory(String category) {
        if (category == null) {
            return 0;
        }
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
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments decide the mode. A nonzero KEY_PNO switches onSubmit to modifyItem, and a
        // parcelable item prefills the fields. A preset category is applied after the item, so it
        // overrides the item's category when both are present.
        if (getArguments() != null) {
            mPno = getArguments().getLong(KEY_PNO, 0);
            setupInputValueByItem((Auction.AuctionItem) getArguments().getParcelable(KEY_AUCTION_ITEM));
            String category = getArguments().getString("key_category");
            if (!TextUtils.isEmpty(category)) {
                mCategoryGroup.check(getResIdByCategory(category));
            }
        }
        // The adapter is attached only here and seeded with an empty list, which setData turns
        // into just the add tile.
        mImageRecyclerView.setAdapter(mAdapter);
        mAdapter.setData(new ArrayList<String>());
        mAdapter.notifyDataSetChanged();
        if (getActivity() != null) {
            // Reports a screen view to the analytics tracker under a fixed screen name; this is
            // skipped when the fragment has no activity.
            Tracker t = ((Application) getActivity().getApplication()).getTracker();
            t.setScreenName("建立商品");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    @Override
    public void onDestroy() {
        // Cancelling the pending request keeps its callbacks from touching the dialogs, the button
        // and the activity after the fragment is destroyed.
        if (mSubmitSubscription != null) {
            mSubmitSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked paths replace the whole list rather than adding to it, and setData appends the
        // add tile again. A cancelled pick leaves the list unchanged, and other request codes go
        // to the superclass.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> strings = data.getStringArrayListExtra("key_path_list");
                mAdapter.setData(strings);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Prefills the form for edit mode and hides the image title and list, since modifyItem sends
     * no images. The stored expire time is scaled from seconds to millis, so 86400 becomes
     * 86400000. A value of 0 selects won't expire, while a negative value leaves both radios
     * unchecked, so onSubmit asks for a date.
     */
    private void setupInputValueByItem(Auction.AuctionItem item) {
        if (item != null) {
            mNameInput.setText(item.name);
            mDescriptionInput.setText(item.description);
            mPriceInput.setText(String.valueOf(item.points));
            mImageTitle.setVisibility(View.GONE);
            mImageRecyclerView.setVisibility(View.GONE);
            mButton.setText(getString(R.string.text_auction_item_update));
            expireTimeInMillis = item.expireTime * 1000L;

            if (expireTimeInMillis > 0) {
                mExpireRadioButton.setChecked(true);
                setExpireText(new DateTime(expireTimeInMillis));
            } else if (expireTimeInMillis == 0) {
                mNotExpireRadioButton.setChecked(true);
            }

            int checkId = getResIdByCategory(item.category);
            if (checkId != 0) {
                mCategoryGroup.check(checkId);
            }
        }
    }


    @OnClick(R.id.radio_wont_expire)
    public void onWontExpireBtnClicked() {
        // Marks no expiry and puts the default label back on the expire radio, which may have been
        // showing a chosen date.
        expireTimeInMillis = 0;
        mExpireRadioButton.setText(getString(R.string.text_will_expire));
    }

    @OnClick(R.id.radio_will_expire)
    public void onExpireBtnClicked() {
        // Resets the expiry to unset before showing the picker. If the dialog is dismissed without
        // a date, onSubmit still refuses; onDateSet fills the value in.
        expireTimeInMillis = -1;
        launchDatePicker();
    }

    private void launchDatePicker() {

        // Opens on today's date with the current moment as the minimum, so earlier days can't be
        // picked. The picker takes zero-based months, hence the minus one, and onDateSet adds it
        // back for Joda's one-based months.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DateTime dateTime = DateTime.now();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                dateTime.getYear(), dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth());
        datePickerDialog.setAccentColor(Utils.getPrimaryColor(getActivity()));
        datePickerDialog.vibrate(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime.getMillis());
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Expiry is local midnight at the start of the chosen day in the device's time zone; for
        // example, picker month 2 becomes Joda month 3.
        DateTime dateTime = new DateTime(year, month + 1, day, 0, 0, DateTimeZone.getDefault());
        expireTimeInMillis = dateTime.getMillis();
        setExpireText(dateTime);
    }

    private void setExpireText(DateTime dateTime) {
        // Replaces the expire radio's label with the chosen date, formatted year/month/day.
        String text = DateTimeFormat.forPattern("yyyy/MM/dd").print(dateTime);
        mExpireRadioButton.setText(text);
    }

    /**
     * TextWatcher that routes only afterTextChanged into validate, reading the text from the
     * wrapped view. The other callbacks are final no-ops, so subclasses supply just validate.
     */
    private abstract class TextValidator implements TextWatcher {
        private final TextView textView;

        TextValidator(TextView textView) {
            this.textView = textView;
        }

        public abstract void validate(TextView textView, String text);

        @Override
        final public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        final public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        final public void afterTextChanged(Editable s) {
            String text = textView.getText().toString();
            validate(textView, text);
        }
    }

    /**
     * Private mode is on when the arguments carry a non-empty target user number. It lifts the
     * category requirement in onSubmit and makes a successful publish return a result to the
     * caller.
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

    @OnClick(R.id.button)
    public void onSubmit() {
        // Checks stop at the first failure, in this order: name, positive price, both lengths
        // within their layout counters, then expiry chosen. Edit mode goes to modifyItem before
        // the category check, so a category is required only when creating outside private mode.
        if (TextUtils.isEmpty(mNameInput.getText().toString())) {
            CommonUtils.showToast(getString(R.string.text_error_title_required), getActivity());
        } else if(TextUtils.isEmpty(mPriceInput.getText().toString())
                || AuctionCreateFragment.parsePriceOrZero(mPriceInput.getText().toString()) <= 0) {
            CommonUtils.showToast(getString(R.string.text_error_price_required), getActivity());
        } else if(mNameInput.getText().length() > mNameInputLayout.getCounterMaxLength()
                || mDescriptionInput.getText().length() > mDescriptionInputLayout.getCounterMaxLength()) {
           CommonUtils.showToast(R.string.text_error_length_exceed, getActivity());

        } else if (expireTimeInMillis < 0) {
            CommonUtils.showToast(getString(R.string.text_error_set_expire_date), getActivity());
        } else if(mPno != 0){
            modifyItem();
        } else if (!isPrivateMode() && getSelectedCategory() == null) {
            CommonUtils.showToast(getString(R.string.toast_error_category_required), getActivity());
        } else {
            submitItem();
        }
    }

    private void modifyItem() {
        // Snapshots every field before the request. The product number is sent as a string and the
        // expiry as seconds. The category is null if no radio is checked, and no images are sent.
        final String name = mNameInput.getText().toString();
        final String description = mDescriptionInput.getText().toString();
        final String price = mPriceInput.getText().toString();
        final String category = getSelectedCategory();
        // On onError the edit update restores the progress dialog and button state and shows a
        // network error message.
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        mSubmitSubscription = RetrofitManager.getAuctionService()
                .updateItem(
                        PrefsHelper.getAccessToken(getActivity()),
                        String.valueOf(mPno),
                        name, description,
                        price,
                        category,
                        expireTimeInMillis / 1000L
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when the request is subscribed, so the spinner and the disabled
                        // button cover the whole call.
                        dialog.show();
                        mButton.setEnabled(false);
                    }
                })
                .subscribe(new Subscriber<AuctionUpdateResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mButton.setEnabled(true);
                        CommonUtils.showToast(getString(R.string.msg_error_network_error), getActivity());
                    }

                    @Override
                    public void onNext(AuctionUpdateResponse response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mButton.setEnabled(true);
                        // A success toasts, posts the response on EventBus and closes the screen.
                        // Status 2 shows the already-sold message and closes without posting
                        // anything. Any other failure shows the server's reason and keeps the form
                        // open.
                        if (response == null) {
                            CommonUtils.showToast(getString(R.string.msg_error_network_error), getActivity());
                        } else if (response.success()) {
                            CommonUtils.showToast(getString(R.string.toast_auciton_item_updated), getActivity());
                            EventBus.getDefault().post(response);
                            getActivity().finish();
                        } else if(response.getStatus() == 2) {
                            CommonUtils.showToast(getString(R.string.msg_error_gift_already_sold), getActivity());
                            getActivity().finish();
                        } else {
                            CommonUtils.showToast(response.getReason(), getActivity());
                        }
                    }
                });
    }

    private void submitItem() {

        // Snapshots the fields, then copies the adapter list and drops its last entry, the add
        // tile appended by setData, leaving only image paths.
        final String title = mNameInput.getText().toString();
        final String description = mDescriptionInput.getText().toString();
        final String price = mPriceInput.getText().toString();
        final String category = getSelectedCategory();
        final String targetUserNo = getPrivateUserNo();
        final List<String> pathList = new ArrayList<>(mAdapter.getData());
        pathList.remove(pathList.size() - 1);
        final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
        // Two dialogs are created: a spinner for the final publish call, and a determinate dialog
        // sized to the image count that advances one step per uploaded image.
        final MaterialDialog progressDialog = CommonUtils.getProgressDialog(getActivity(), pathList.size());
        progressDialog.setProgress(0);

        // Each path is compressed on an io thread to a JPEG no larger than 1080x1920 at quality
        // 80. flatMap may let the compressed files arrive out of order, and concatMap then uploads
        // them one at a time in arrival order, each upload yielding a URL string.
        mSubmitSubscription = Observable.from(pathList)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<File>>() {
                    @Override
                    public Observable<File> call(String path) {
                        return new Compressor.Builder(getActivity().getApplicationContext())
                                .setMaxWidth(1080)
                                .setMaxHeight(1920)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setQuality(80)
                                .build()
                                .compressToFileAsObservable(new File(path));
                    }
                })
                .concatMap(new Func1<File, Observable<String>>() {
                    @Override
                    public Observable<String> call(File file) {
                        return CommonUtils.uploadImage(PrefsHelper.getAccessToken(getActivity()), file);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The upload dialog is skipped when there are no images. An empty path
                        // list still reaches toList as an empty list, and the item is published
                        // without URLs.
                        if (!progressDialog.isShowing() && pathList.size() > 0) {
                            progressDialog.show();
                        }
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Advances one step per uploaded URL; with three images the bar goes 1, 2,
                        // 3 of 3 before doOnCompleted dismisses it.
                        progressDialog.incrementProgress(1);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                })
                .toList()
                .observeOn(Schedulers.io())
                .flatMap(new Func1<List<String>, Observable<AuctionPublishItemResponse>>() {
                    @Override
                    public Observable<AuctionPublishItemResponse> call(List<String> urls) {
                        // toList waits for every upload and hands over all URLs together, so
                        // publishing happens once, after the last upload. Any compression or
                        // upload error skips it and goes straight to onError.
                        return RetrofitManager.getAuctionService()
                                .publishNonSerialItem(
                                        PrefsHelper.getAccessToken(getActivity()),
                                        title,
                                        description,
                                        price,
                                        category,
                                        targetUserNo,
                                        urls,
                                        "nonserial",
                                        expireTimeInMillis / 1000L
                                );
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                        mButton.setEnabled(false);
                    }
                })
                .subscribe(new Subscriber<AuctionPublishItemResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Either dialog may be open depending on where the chain failed, so both
                        // are closed before the button is re-enabled and the exception message is
                        // shown.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mButton.setEnabled(true);
                        CommonUtils.showToast(e.getMessage(), getActivity());
                    }

                    @Override
                    public void onNext(AuctionPublishItemResponse response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mButton.setEnabled(true);
                        if (response == null) {
                            CommonUtils.showToast(R.string.toast_error_network, getActivity());
                        } else if (response.success()) {
                            // needVerify only chooses which confirmation toast appears; both
                            // branches continue the same way.
                            if (response.needVerify()) {
                                CommonUtils.showToast(getString(R.string.toast_text_auction_item_created), getActivity());
                            } else {
                                CommonUtils.showToast(getString(R.string.text_auction_deployed), getActivity());
                            }

                            // In private mode the caller receives the new product number, title
                            // and price as the activity result before the screen closes.
                            if (isPrivateMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("key_product_no", response.getProductNo());
                                intent.putExtra(KEY_TITLE, mNameInput.getText().toString());
                                intent.putExtra(KEY_PRICE, mPriceInput.getText().toString());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            }

                            // reload main list
                            EventBus.getDefault().post(new AuctionListFragment.AuctionReloadList());
                            // Besides the reload event, a user reload intent is sent, and then the
                            // activity finishes.
                            CommonUtils.sendReloadUserIntent(getActivity());
                            getActivity().finish();
                        } else {
                            CommonUtils.showToast(response.getReason(), getActivity());
                        }
                    }
                });
    }


    /**
     * Image tile for one local file path; ButterKnife fills imageView when bindViews runs.
     */
    static class ImageItem implements AdapterItem<String> {

        @BindView(R.id.image)
        ImageView imageView;
        private Context context;

        public ImageItem(Context context) {
            this.context = context;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(String data, int position) {
            // Loads the file from disk, scaled to fit the tile and center-cropped; the adapter's
            // path string is used as given.
            Picasso.with(context)
                    .load(new File(data))
                    .fit()
                    .centerCrop()
                    .into(imageView);

        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_squared_image;
        }
    }

    /**
     * Tile for the sentinel entry: only the add layout, with no views or data to bind. Taps on it
     * are handled by the adapter's onListItemClicked.
     */
    static class AdderItem implements AdapterItem<String> {

        @Override
        public void bindViews(View root) {

        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(String data, int position) {
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_auction_image_add;
        }
    }
}
