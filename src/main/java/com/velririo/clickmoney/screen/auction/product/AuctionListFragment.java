/*
 * Shows a paged, filterable list of auction products and keeps it in step with auction changes
 * posted on the EventBus. onCreate reads the user, keyword, filter, category and product type from
 * the arguments, and getListResponse turns them into the query for each page. Each row is drawn by
 * an AuctionAdapterItem, whose status label reflects the item's numeric status. Purchase, update
 * and delete events patch matching rows in place, while reload events refresh now or on the next
 * onResume. Opening or publishing a product first checks the account binding and, for publishing,
 * phone verification.
 */
package com.velririo.clickmoney.screen.auction.product;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velririo.clickmoney.Application;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Auction;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.rest.model.response.AuctionUpdateResponse;
import com.velririo.clickmoney.rest.service.AuctionService;
import com.velririo.clickmoney.screen.auction.AuctionSearchActivity;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AdapterItem;
import com.velririo.common.BaseRecyclerViewFragment;
import com.velririo.common.Utils;

import de.greenrobot.event.EventBus;

import rx.Observable;

public class AuctionListFragment extends BaseRecyclerViewFragment<Auction.AuctionItem, Auction> {

    public static final String   KEY_USER_NO      = "key_user_no";
    public static final String   KEY_FILTER       = "key_filter";
    public static final String   KEY_CATEGORY     = "key_category";
    public static final String   KEY_PRODUCT_TYPE = "key_product_type";
    public static final String   KEY_SHOW_FAB     = "key_show_fab";
    /**
     * Zero means no seller filter; getListResponse then sends null instead of a user number.
     */
    private             long     mUserNo          = 0;
    protected           String   mFilter;
    protected           String   mCategory;
    protected           String   mProductType;
    private             String   mKeyword;
    /**
     * Set when a foreground-only reload arrives while the fragment is not resumed; onResume
     * consumes it with one refresh and clears it.
     */
    private             boolean  shouldReload    = false;

    @Override
    protected boolean supportLoadMore() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_recyclerview, container, false);
        setupContentReference(v);
        return v;
    }

    /**
     * Offers an OK/Cancel dialog with the given message; OK opens the verification method list,
     * while Cancel, back or a tap outside just closes it.
     */
    private void showAccountAuthenticationRequiredDialog(Context context, @StringRes int messageResId) {
        new MaterialDialog.Builder(context)
                .content(messageResId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LaunchUtils.launchVerifyMethodListActivity(getActivity());
                    }
                })
                .cancelable(true)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events still arrive while
        // the fragment is stopped; the deferred reload through shouldReload depends on that.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // Missing keys leave filter and category null and product type "all", and a missing
            // user number reads as 0.
            mUserNo = getArguments().getLong(KEY_USER_NO);
            mKeyword = getArguments().getString("query");
            mFilter = getArguments().getString(KEY_FILTER, null);
            mCategory = getArguments().getString(KEY_CATEGORY, null);
            mProductType = getArguments().getString(KEY_PRODUCT_TYPE, "all");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldReload) {
            shouldReload = false;
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void launchAddContentPage() {
        // Logs an analytics event for entering product creation, then opens the creation chooser
        // scoped to the current category, which may be null.
        Application application = (Application) getActivity().getApplication();
        Tracker t = application.getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("拍賣")
                .setAction("建立商品")
                .setLabel("從FAB進入")
                .build());

        startActivity(AuctionCreateChooser.getLaunchIntent(getActivity(), mCategory));
    }

    @Override
    protected AdapterItem createListItem(int position) {
        // Each call returns a fresh row holder; position is not used.
        return new AuctionAdapterItem(getActivity());
    }

    @Override
    protected Observable<Auction> getListResponse(int page) {
        AuctionService auctionService = RetrofitManager.getAuctionService();
        // Empty or absent parameters are sent as null, except product type, which falls back to
        // "all". For example, page 0 with user 0 and no keyword sends null for page, user and
        // keyword, while page 2 sends 2.
        return auctionService.getAuctionList(
                PrefsHelper.getAccessToken(getActivity()),
                (page > 0) ? Integer.valueOf(page) : null,
                (mUserNo != 0) ? Long.valueOf(mUserNo) : null,
                !TextUtils.isEmpty(mKeyword) ? mKeyword : null,
                !TextUtils.isEmpty(mFilter) ? mFilter : null,
                !TextUtils.isEmpty(mCategory) ? mCategory : null,
                !TextUtils.isEmpty(mProductType) ? mProductType : "all"
        );
    }

    @Override
    protected void onItemClicked(int position, Auction.AuctionItem item) {
        // Bound accounts open the product detail in both locale branches; only the unbound case
        // differs, with Chinese locales showing the upgrade dialog that leads to verification and
        // other locales calling showBindAccountDialog.
        if (CommonUtils.isCurrentLocaleZh()) {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                startActivity(AuctionDetailActivity.getLaunchIntent(getActivity(), item.no, null));
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
            }
        } else {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                startActivity(AuctionDetailActivity.getLaunchIntent(getActivity(), item.no, null));
            } else {
                showBindAccountDialog();
            }
        }
    }

    /**
     * A foreground-only reload refreshes right away when resumed and otherwise sets shouldReload;
     * any other reload refreshes immediately, even in the background.
     */
    public void onEvent(AuctionReloadList event) {
        if (event.triggerOnlyInFg) {
            if (isResumed())
                onRefresh();
            else
                shouldReload = true;
        } else {
            onRefresh();
        }
    }

    /**
     * Purchase, update, update-response and delete events all carry an item that is patched into
     * the rows already loaded.
     */
    public void onEvent(Auction.AuctionPurchase event) {
        updateLocalItem(event.getItem());
    }

    public void onEvent(Auction.AuctionUpdate event) {
        updateLocalItem(event.getItem());
    }

    public void onEvent(AuctionUpdateResponse response) {
        updateLocalItem(response.getItem());
    }

    public void onEvent(Auction.AuctionDelete event) {
        updateLocalItem(event.getItem());
    }

    /**
     * Finds rows whose no equals the event item's no, copies status, name and points into them and
     * notifies each changed row; every match is updated, not just the first. A null item or no
     * loaded data does nothing.
     */
    private void updateLocalItem(final Auction.AuctionItem item) {
        if (item != null) {
            if (getData() == null) {
                return;
            }
            for (int i = 0; i < getData().size(); i++) {
                Auction.AuctionItem existingItem = getData().get(i);
                if (existingItem.no.equals(item.no)) {
                    existingItem.status = item.status;
                    existingItem.name = item.name;
                    existingItem.points = item.points;
                    updateData(i, existingItem);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search view, when the menu provides one, submits to AuctionSearchActivity through
        // its searchable configuration, and its search button gets the grey icon.
        inflater.inflate(R.menu.menu_auction_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (getActivity() != null) {
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            SearchView searchView = null;
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(new ComponentName(getActivity(), AuctionSearchActivity.class)));

                // change the search icon
                ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
                if (searchButton != null) {
                    searchButton.setImageResource(R.drawable.ic_action_search_grey);
                }

            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Publishing requires a bound account and then a verified phone; each missing step shows
        // the matching dialog instead of the creation flow. The base result is returned for every
        // item, publish included.
        if (item.getItemId() == R.id.action_publish) {
            if (PrefsHelper.isUserAccountBound(getActivity())) {
                // verify phone number.
                if (PrefsHelper.isUserPhoneVerified(getActivity())) {
                    launchAddContentPage();
                } else {
                    showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_sms_verify_required);
                }
            } else {
                showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Event posted to request a list refresh. The public constructor always asks for an immediate
     * refresh; the package-level one can restrict it to the foreground.
     */
    public static class AuctionReloadList {
        boolean triggerOnlyInFg = false;

        public AuctionReloadList() {
            triggerOnlyInFg = false;
        }

        AuctionReloadList(boolean triggerOnlyInFg) {
            this.triggerOnlyInFg = triggerOnlyInFg;
        }
    }

    /**
     * Row holder: bindViews attaches the layout's views once, then handleData fills them for each
     * item shown.
     */
    static class AuctionAdapterItem implements AdapterItem<Auction.AuctionItem> {
        Context context;
        @BindView(android.R.id.icon) ImageView icon;
        @BindView(android.R.id.text1) TextView name;
        @BindView(android.R.id.text2) TextView sellerName;
        @BindView(R.id.cost) TextView cost;
        @BindView(R.id.status) TextView status;

        AuctionAdapterItem(Context context) {
            this.context = context;
        }

        /**
         * Available items show their cost and hide the status; others keep the cost's space but
         * hide it and show a status label instead.
         */
        void switchStatus(Auction.AuctionItem item, Context context) {
            if (item.isAvailable()) {
                cost.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
            } else {
                cost.setVisibility(View.INVISIBLE);
                status.setVisibility(View.VISIBLE);
                setStatusText(item.status, context);
            }
        }


        /**
         * Maps status codes to label and color: 0 in review in green; 2 sold, -1 removed, -2
         * rejected, -3 expired and -5 appealed in grey; -4 be-appealed in red. A code with no case
         * leaves the label's previous text and color.
         */
        private void setStatusText(final int status, Context context) {
            switch (status) {
                case 0:
                    this.status.setText(R.string.text_in_review);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.green_300));
                    break;

                case 2:
                    this.status.setText(R.string.text_auction_status_sold);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.text_grey_04));
                    break;

                case -2:
                    this.status.setText(R.string.text_auction_status_rejected);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.text_grey_04));
                    break;

                case -3:
                    this.status.setText(R.string.text_auction_status_expired);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.text_grey_04));
                    break;

                case -4:
                    this.status.setText(R.string.text_auction_status_be_appealed);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.red_700));
                    break;

                case -5:
                    this.status.setText(R.string.text_auction_status_appealed);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.text_grey_04));
                    break;

                case -1:
                    this.status.setText(R.string.text_auction_status_removed);
                    this.status.setTextColor(ContextCompat.getColor(context, R.color.text_grey_04));
                    break;
            }
        }

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_auction;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View rootView) {

        }

        @Override
        public void handleData(Auction.AuctionItem item, int position) {
            // Names are HTML-unescaped before display; points are shown as a plain number.
            name.setText(Utils.unescapeHtml(item.name));
            cost.setText(String.valueOf(item.points));
            icon.setImageResource(getResIdByCategory(item.category));

            // The seller name fills the format argument of the seller prefix string.
            sellerName.setText(String.format(context.getString(R.string.text_auction_seller_prefix), item.sellerName));
            switchStatus(item, context);
        }

        /**
         * Null or unrecognized categories fall back to the redeem ticket icon.
         */
        private int getResIdByCategory(@Nullable String category) {
            if (category == null) {
                return R.drawable.icon_redeem_ticket;
            }
            switch (category) {
                case "line":
                    return R.drawable.ic_auction_category_list_sticker;
                case "game":
                    return R.drawable.ic_auction_category_list_game;
                case "store":
                    return R.drawable.ic_auction_category_list_coupon;
                case "other":
                    return R.drawable.ic_auction_category_list_misc;
                default:
                    return R.drawable.icon_redeem_ticket;
            }
        }
    }
}
