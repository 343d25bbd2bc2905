/*
 * Shows a paged list of auction wishes for one category and gates the actions on it by account
 * state. The fragment's arguments drive everything: KEY_IN_DETAIL picks the compact or detailed
 * row type and suppresses the fraud notice, KEY_HAS_MENU enables the publish menu, and
 * "key_category" feeds the create screen, the notice check and, through AuctionWishListPresenter,
 * the list request. Opening or publishing a wish requires a bound account and a verified phone;
 * otherwise a dialog offers the verification screen. The fragment listens on EventBus for
 * AuctionWishReloadList, so a deletion on the detail screen refreshes this list.
 */
package com.velririo.clickmoney.screen.auction.wish.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.event.AuctionWishReloadList;
import com.velririo.clickmoney.rest.model.AuctionWish;
import com.velririo.clickmoney.screen.auction.wish.compose.AuctionWishCreateFragment;
import com.velririo.clickmoney.screen.auction.wish.detail.AuctionWishDetailFragment;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AuctionWishListFragment extends AbsBaseRecyclerViewFragment<AuctionWish> implements AuctionWishListContract.View {

    /**
     * When true in the arguments, rows use DetailWishItem and the game fraud notice is skipped.
     */
    public static final String KEY_IN_DETAIL = "key_in_detail";
    /**
     * Read in onActivityCreated; it defaults to false, so without it no publish menu appears.
     */
    public static final String KEY_HAS_MENU = "key_has_menu";

    @Override
    public boolean supportLoadMore() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and paired with the unregister in
        // onDestroy, so the bus stops calling into a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here, as every argument read in this class assumes
        // arguments were set.
        setHasOptionsMenu(getArguments().getBoolean(KEY_HAS_MENU, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called through EventBus when a wish is deleted on the detail screen; it reloads the list
     * through doRefresh.
     */
    public void onEvent(AuctionWishReloadList event) {
        doRefresh();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(view);
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_action_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            onPublishClicked();
        }
        // The publish click is handled above but still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks account binding before phone verification, so an unbound account gets the upgrade
     * message even with a verified phone; only a bound and verified user opens the create screen
     * for this list's category.
     */
    protected void onPublishClicked() {
        if (PrefsHelper.isUserAccountBound(getActivity())) {
            if (PrefsHelper.isUserPhoneVerified(getActivity())) {
                startActivity(AuctionWishCreateFragment.getLaunchIntent(getActivity(), getArguments().getString("key_category")));
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_sms_verify_required);
            }
        } else {
            showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
        }
    }

    /**
     * Shared by the upgrade and SMS cases, which differ only in the message; OK opens the
     * verification method list, while Cancel has no callback.
     */
    private void showAccountAuthenticationRequiredDialog(Context context, int dialogContentStrResId) {
        new MaterialDialog.Builder(context)
                .content(dialogContentStrResId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LaunchUtils.launchVerifyMethodListActivity(getActivity());
                    }
                })
                .show();
    }

    @Override
    protected void onItemClicked(int position, final AuctionWish item) {
        // The notice is a one-time gate: only the positive button records it as shown and then
        // opens the wish, so closing the dialog any other way opens nothing and the notice returns
        // on the next tap.
        if (shouldShowFraudNotice()) {
            new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.dialog_fraud_notice, false)
                    .positiveText(R.string.text_i_understand)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PrefsHelper.setWishFraudNoticeShown(getActivity());
                            handleLaunchDetail(item.no);
                        }
                    })
                    .show();
        } else {
            handleLaunchDetail(item.no);
        }
    }

    /**
     * Opening a wish needs the same two account checks, in the same order, as publishing one.
     */
    private void handleLaunchDetail(String wishNo) {
        if (PrefsHelper.isUserAccountBound(getActivity())) {
            if (PrefsHelper.isUserPhoneVerified(getActivity())) {
                startActivity(AuctionWishDetailFragment.getLaunchIntent(getActivity(), wishNo));
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_sms_verify_required);
            }
        } else {
            showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
        }
    }

    /**
     * True only outside the detail layout, for the "game" category, and before the notice was
     * accepted; a game list opened with KEY_IN_DETAIL true never shows it. equals is called on the
     * literal, so a missing category simply gives false.
     */
    private boolean shouldShowFraudNotice() {
        return !(getArguments().getBoolean(KEY_IN_DETAIL, false)) &&
                "game".equals(getArguments().getString("key_category")) &&
                !PrefsHelper.isWishFraudNoticeShown(getActivity());
    }

    @Override
    protected AdapterItem createListItem(int position) {
        // The row type depends only on the arguments, so every row in one list uses the same
        // layout regardless of position.
        if (getArguments().getBoolean(KEY_IN_DETAIL, false)) {
            return new DetailWishItem();
        } else {
            return new SimpleWishItem();
        }
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new AuctionWishListPresenter(this);
    }

    /**
     * Compact row showing the poster's avatar, the wish title and the poster's name.
     */
    static class SimpleWishItem implements AdapterItem<AuctionWish> {

        @BindView(R.id.circleView)
        CircleImageView avatarView;
        @BindView(android.R.id.text1)
        TextView tvTitle;
        @BindView(android.R.id.text2)
        TextView tvDescription;

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_auction_wish;
        }

        @Override
        public void setViews(View view) {

        }

        @Override
        public void bindViews(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void handleData(AuctionWish item, int position) {
            // A recycled row may still have a pending load for an earlier wish, so an empty URL
            // cancels it before setting the default avatar; otherwise the old image could arrive
            // later and overwrite it.
            if (!TextUtils.isEmpty(item.userAvatarUrl)) {
                Picasso.with(avatarView.getContext())
                        .load(item.userAvatarUrl)
                        .noFade()
                        .placeholder(R.drawable.icon_avatar)
                        .error(R.drawable.icon_avatar)
                        .into(avatarView);
            } else {
                Picasso.with(avatarView.getContext()).cancelRequest(avatarView);
                avatarView.setImageResource(R.drawable.icon_avatar);
            }
            tvTitle.setText(item.title);
            // prefix_wisher_name is a format string whose placeholder receives the user name.
            tvDescription.setText(String.format(tvDescription.getContext().getString(R.string.prefix_wisher_name), item.userName));
        }
    }
    /**
     * Detailed row used when KEY_IN_DETAIL is set, showing category icon, title, wish number,
     * creation date and status.
     */
    static class DetailWishItem implements AdapterItem<AuctionWish> {

        @BindView(android.R.id.icon)
        CircleImageView iconView;
        @BindView(R.id.title)
        TextView tvTitle;
        @BindView(R.id.number)
        TextView tvNumber;
        @BindView(R.id.timestamp)
        TextView tvTime;
        @BindView(R.id.status)
        TextView tvStatus;

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_auction_wish_in_detail;
        }

        @Override
        public void setViews(View view) {

        }

        @Override
        public void bindViews(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void handleData(AuctionWish item, int position) {
            tvTitle.setText(item.title);
            tvNumber.setText(String.format(tvNumber.getContext().getString(R.string.text_auction_item_detail_number),
                    item.no));
            setIconByCategory(item.category);
            setTimestamp(item.timestamp);
            setStatusText(item.status);
        }

        /**
         * A null category would throw, because a string switch dereferences its argument; "other"
         * and any unlisted value both get the misc icon.
         */
        void setIconByCategory(String category) {
            switch (category) {
                case "game":
                    iconView.setImageResource(R.drawable.ic_auction_category_list_game);
                    break;
                case "line":
                    iconView.setImageResource(R.drawable.ic_auction_category_list_sticker);
                    break;
                case "store":
                    iconView.setImageResource(R.drawable.ic_auction_category_list_coupon);
                    break;
                case "other":
                    iconView.setImageResource(R.drawable.ic_auction_category_list_misc);
                    break;
                default:
                    iconView.setImageResource(R.drawable.ic_auction_category_list_misc);
                    break;
            }
        }

        /**
         * The timestamp is treated as seconds and multiplied by 1000 for Date, so 1000 becomes
         * 1,000,000 ms; zero or a negative value puts "-" into the same template instead of a
         * date.
         */
        void setTimestamp(long timestamp) {
            if (timestamp > 0) {
                // Only month and day are shown, such as "03.07", using the device's default locale
                // and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getDefault());
                String date = dateFormat.format(new Date(timestamp * 1000));
                tvTime.setText(String.format(tvTime.getContext().getString(R.string.text_auction_wish_detail_create_time), date));
            } else {
                tvTime.setText(String.format(tvTime.getContext().getString(R.string.text_auction_wish_detail_create_time), "-"));
            }
        }

        private void setStatusText(int status) {
            // Statuses 0 and 1 share the green colour, while -1 and -2 share the grey one.
            switch (status) {
                case 0:
                    tvStatus.setText(R.string.text_in_review);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.green_300));
                    break;
                case 1:
                    tvStatus.setText(R.string.text_auction_wish_status_normal);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), R.color.green_300));
                    break;
                case -1:
                    tvStatus.setText(R.string.text_auction_status_rejected);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), android.R.color.darker_gray));
                    break;
                case -2:
                    tvStatus.setText(R.string.text_auction_wish_status_unavaiable);
                    tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), android.R.color.darker_gray));
                    break;
            }
        }
    }

}
