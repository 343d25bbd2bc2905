/*
 * Shows one gift's details and lets the user redeem it, acting as the view half of a
 * view/presenter pair. The extras packed by getLaunchIntent are read back through getArguments
 * under the same keys, both here and by the presenter. onCreate builds the presenter, onCreateView
 * binds the views, and onActivityCreated starts the presenter, which needs those bound views.
 * After a redeem, the presenter calls either setupGiftInReview or setupGiftSerial. Each of these
 * inflates one of three view stubs and gives the shared yellow and blue buttons a new meaning.
 */
package com.velririo.clickmoney.screen.gift.exchange;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.rest.model.Serial;
import com.velririo.clickmoney.screen.CommonLightActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseLoadingFragment;
import com.velririo.common.HtmlImageGetter;
import com.velririo.common.HtmlTagHandler;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GiftExchangeFragment extends BaseLoadingFragment implements GiftExchangeContract.View {

    @BindView(R.id.container)
    ViewGroup mContainer;

    @BindView(R.id.thumbnail)
    ImageView imageThumbnail;

    @BindView(R.id.textview_exchange_gift_name)
    TextView tvName;

    @BindView(R.id.textview_exchange_gift_points)
    TextView tvPoints;

    @BindView(R.id.expireDate)
    TextView tvExpireDate;


    @BindView(R.id.btnYellow)
    Button btnYellow;

    @BindView(R.id.btnBlue)
    Button btnBlue;

    @BindView(R.id.gift_description)
    TextView tvDescription;

    @BindView(R.id.stub_in_review)
    ViewStub stubInReview;

    @BindView(R.id.stub_serial_password)
    ViewStub stubSerialPassword;

    @BindView(R.id.stub_gift_url)
    ViewStub stubGiftUrl;

    @BindView(R.id.buttonGroup)
    View vButtonGroup;


    private GiftExchangeContract.Presenter mPresenter;

    private View mProgressView;

    /**
     * Targets CommonLightActivity and names this fragment class and a title resource. The gift
     * keys must match the ones read later: "key_gno" in the presenter, and the name, cost,
     * thumbnail and availability keys in setupGiftInfo and showPurchaseCompleteMessage.
     */
    public static Intent getLaunchIntent(Context cxt, String gno, String name, int cost, String thumbnailUrl, boolean availability) {
        Intent intent = new Intent(cxt, CommonLightActivity.class);
        intent.putExtra("key_title_res_id", R.string.title_gift_list);
        intent.putExtra("key_fragment_name", GiftExchangeFragment.class.getName());
        intent.putExtra("key_gno", gno);
        intent.putExtra("key_gift_name", name);
        intent.putExtra("key_gift_cost", cost);
        intent.putExtra("key_gift_thumbnail", thumbnailUrl);
        intent.putExtra("key_available", availability);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The presenter must exist before onActivityCreated calls start on it.
        mPresenter = getPresenter();
    }

    /**
     * Kept as an overridable factory so a subclass can supply another presenter without changing
     * onCreate.
     */
    protected GiftExchangeContract.Presenter getPresenter() {
        return new GiftExchangePresenter(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View contentView = inflater.inflate(R.layout.fragment_gift_exchange, container, false);
        setupContentReference(contentView);

        // Binding fills every @BindView field, and all later view calls depend on these fields
        // being non-null.
        ButterKnife.bind(this, contentView);

        // The progress row is inflated with no parent so showDescriptionProgress can attach it to
        // mContainer and detach it again.
        mProgressView = inflater.inflate(R.layout.list_item_progress, null);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate because start immediately writes to the bound
        // views.
        mPresenter.start();
    }

    private void showPurchaseConfirmDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.dialog_redeem_warning)
                .positiveText(R.string.text_auction_item_purchase)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button redeems; cancel just dismisses the dialog.
                        mPresenter.redeem();
                    }
                })
                .show();
    }

    @Override
    public void setupGiftInfo() {
        setGiftThumbnail(getArguments().getString("key_gift_thumbnail"));
        setGiftName(getArguments().getString("key_gift_name"));
        // A missing availability extra counts as unavailable. In that case the cost is replaced by
        // the unavailable text and the exchange button is disabled. setButtonExchange, called
        // afterwards by the presenter, changes visibility, text and listener but not the enabled
        // state, so the button stays disabled.
        if (getArguments().getBoolean("key_available", false)) {
            // For example, a cost extra of 500 is shown as "500"; a missing cost reads as 0.
            setGiftPoints(String.valueOf(getArguments().getInt("key_gift_cost")));
        } else {
            setGiftPoints(getString(R.string.gift_item_unavailable));
            btnYellow.setEnabled(false);
        }
    }

    @Override
    public void setGiftThumbnail(String url) {
        // A null or empty URL leaves whatever image the layout provides.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity())
                    .load(url)
                    .transform(new RoundedTransformation(Utils.convertDpToPx(getActivity(), 10.0F), 0))
                    .into(imageThumbnail);
        }
    }

    @Override
    public void setGiftName(String name) {
        tvName.setText(name);
    }

    @Override
    public void setGiftPoints(String points) {
        tvPoints.setText(points);
    }

    @Override
    public void showDescriptionProgress(boolean show) {
        if (show) {
            // The same view instance is added and removed, so calls are expected to alternate
            // between true and false.
            mContainer.addView(mProgressView);
        } else {
            mContainer.removeView(mProgressView);
        }
    }

    @Override
    public void setupDescription(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            // Parsed as HTML with an image getter tied to this TextView and a custom tag handler.
            // LinkMovementMethod makes the resulting links tappable. A null or empty description
            // keeps the layout's text.
            tvDescription.setText(Html.fromHtml(desc, new HtmlImageGetter(tvDescription), new HtmlTagHandler()));
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setupExpireDate(long time) {
        // Zero is treated as no expiry.
        if (time == 0) {
            tvExpireDate.setText(R.string.text_will_not_expire);
        } else {
            // Formatted in the device's locale and time zone. For example, 1,500,000,000 seconds
            // becomes 1,500,000,000,000 milliseconds for Date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            // time is given in seconds
            String s = sdf.format(new Date(time * 1000L));
            tvExpireDate.setText(s);
        }
    }

    @Override
    public void handleGiftHint() {
        // The stored flag means the hint appears only while it has never been recorded as shown.
        if (!PrefsHelper.isGiftHintShown(getActivity())) {
            showGiftWhereHintDialog();
        }
    }

    private void showGiftWhereHintDialog() {
        // The flag is saved before the dialog opens, so the hint counts as seen even if the dialog
        // is dismissed right away.
        PrefsHelper.setGiftHintShown(getActivity());
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title_how_to_find_gift)
                .customView(R.layout.dialog_gift_where_hint, true)
                .positiveText(R.string.text_i_understand)
                .show();
    }

    @Override
    public void setupGiftSerial(final Serial serial) {
        // A non-empty URL takes precedence; in that case the serial and password are not
        // displayed.
        if (!TextUtils.isEmpty(serial.getUrl())) {
            handleGiftUrlView(serial);
        } else {
            handleSerialPasswordView(serial);
        }
    }

    private void handleGiftUrlView(final Serial serial) {
        // A ViewStub can be inflated only once, so this screen expects a single setupGiftSerial or
        // setupGiftInReview call.
        View contentView = stubGiftUrl.inflate();

        if (!TextUtils.isEmpty(serial.getUrl())) {
            TextView tvUrl = (TextView) contentView.findViewById(R.id.tvUrl);
            tvUrl.setText(serial.getUrl().trim());
        }

        setButtonUrl(serial);
    }

    private void handleSerialPasswordView(final Serial serial) {
        View contentView = stubSerialPassword.inflate();

        View serialGroup = contentView.findViewById(R.id.serial_group);
        // The serial row and the password row are shown or hidden independently; if both values
        // are empty, both rows are hidden.
        if (!TextUtils.isEmpty(serial.getId())) {
            serialGroup.setVisibility(View.VISIBLE);
            TextView tvSerial = (TextView) serialGroup.findViewById(R.id.gift_serial);
            tvSerial.setText(serial.getId().trim());
        } else {
            serialGroup.setVisibility(View.GONE);
        }

        View pwdGroup = contentView.findViewById(R.id.password_group);
        if (!TextUtils.isEmpty(serial.getPassword())) {
            pwdGroup.setVisibility(View.VISIBLE);
            TextView tvPassword = (TextView) pwdGroup.findViewById(R.id.gift_password);
            tvPassword.setText(serial.getPassword().trim());
        } else {
            pwdGroup.setVisibility(View.GONE);
        }

        setButtonSerialPassword(serial);
    }

    @Override
    public void setupGiftInReview() {
        // Fills the in-review stub's generic title and content fields with redeem-review texts.
        View contentView = stubInReview.inflate();
        TextView tTitle = (TextView) contentView.findViewById(R.id.title);
        tTitle.setText(R.string.text_redeem_info);
        TextView tContent = (TextView) contentView.findViewById(R.id.content);
        tContent.setText(R.string.text_gift_in_review_desc);
    }

    @Override
    public void hideAllButtons() {
        vButtonGroup.setVisibility(View.GONE);
    }

    @Override
    public void showPurchaseCompleteMessage() {
        // Passes the gift cost from the launch arguments so the completion message can refer to
        // the points spent.
        CommonUtils.sendPurchaseCompleteIntent(getActivity(), getArguments().getInt("key_gift_cost"));
    }

    @Override
    public void setButtonExchange() {
        // The exchange state uses only the yellow button; blue is hidden until a redeem result
        // reuses it.
        vButtonGroup.setVisibility(View.VISIBLE);
        btnBlue.setVisibility(View.GONE);
        btnYellow.setVisibility(View.VISIBLE);
        btnYellow.setText(R.string.action_exchange);
        btnYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseConfirmDialog();
            }
        });
    }

    private void setButtonSerialPassword(final Serial serial) {
        vButtonGroup.setVisibility(View.VISIBLE);
        // Each copy button's visibility mirrors its row's visibility in handleSerialPasswordView.
        // The listener is attached even when the button is hidden.
        btnBlue.setVisibility(TextUtils.isEmpty(serial.getId()) ? View.GONE : View.VISIBLE);
        btnBlue.setText(R.string.text_copy_serial);
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is trimmed, matching the text shown in the serial row.
                Utils.copyToClipboard(getActivity(), serial.getId().trim());
            }
        });

        btnYellow.setVisibility(TextUtils.isEmpty(serial.getPassword()) ? View.GONE : View.VISIBLE);
        btnYellow.setText(R.string.text_copy_password);
        btnYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(getActivity(), serial.getPassword().trim());
            }
        });
    }

    private void setButtonUrl(final Serial serial) {
        vButtonGroup.setVisibility(View.VISIBLE);
        // Blue copies the link and yellow opens it; both are always visible for a URL gift.
        btnBlue.setVisibility(View.VISIBLE);
        btnBlue.setText(R.string.action_copy_gift_link);
        btnBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copyToClipboard(getActivity(), serial.getUrl().trim());
            }
        });

        btnYellow.setVisibility(View.VISIBLE);
        btnYellow.setText(R.string.action_go_link);
        btnYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the trimmed URL with whatever app handles ACTION_VIEW. If no app can,
                // ActivityNotFoundException is caught and a toast is shown instead of crashing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(serial.getUrl().trim()));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast("please install chrome ", getActivity());
                }
            }
        });
    }
}
