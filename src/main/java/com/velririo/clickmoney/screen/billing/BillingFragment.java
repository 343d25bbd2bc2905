/*
 * Shows the in-app products as an expandable list grouped by package, and drives the buy, deposit
 * and consume cycle for them. The host activity supplies a shared Checkout in onAttach; onCreate
 * opens a purchase flow on it, onCreateView builds the list and starts an inventory load, and
 * onDestroy closes the flow, so these lifecycle steps depend on each other in that order. Each
 * inventory load rebuilds the adapter's groups from the returned SKUs. Tapping a product first
 * asks the server whether payment is allowed, then either buys it or, if a purchase is still held,
 * deposits and consumes that purchase; a finished purchase or consume reloads the inventory.
 */
package com.velririo.clickmoney.screen.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.Deposit;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.screen.billing.product.ProductChild;
import com.velririo.clickmoney.screen.billing.product.ProductGroup;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.clickmoney.util.LaunchUtils;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.BaseLoadingFragment;
import com.velririo.common.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillingFragment extends BaseLoadingFragment {
    /**
     * The ten product ids requested as in-app SKUs on every inventory load; the list rows are
     * built from whatever SKUs the store returns for these ids.
     */
    private static List<String> appSkus = Arrays.asList(
            "package_s",
            "package_m",
            "package_l",
            "auction_sell_slot_1",
            "auction_sell_slot_3",
            "auction_sell_slot_5",
            "friend_max_1",
            "friend_max_3",
            "friend_max_5",
            "auction_max_price_10000"
    );

    /**
     * Bound by ButterKnife.bind in onCreateView, so it is null before the view is created.
     */
    @BindView(android.R.id.list)
    protected AnimatedExpandableListView mListView;

    /**
     * Disabled in onCreateView, so pull-to-refresh never triggers on this screen.
     */
    @BindView(R.id.pulldown_layout)
    protected SwipeRefreshLayout mPullDownLayout;

    protected Inventory inventory;
    /**
     * Taken from the host BillingActivity in onAttach; onCreate and every billing call below rely
     * on it being set already.
     */
    protected ActivityCheckout checkout;
    /**
     * Created in onCreateView before the first inventory load, because the load callback and child
     * clicks both write into or read from it.
     */
    ProductExpandableListAdapter mAdapter;

    public BillingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to a BillingActivity host; any other host fails here with a
        // ClassCastException.
        checkout = ((BillingActivity) context).getCheckout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inventory = checkout.makeInventory();
        final PurchaseListener purchaseListener = new PurchaseListener();
        // The purchase flow registered here routes store results to PurchaseListener and is the
        // flow purchase(Sku) hands to requests.purchase; onDestroy tears it down again.
        checkout.createPurchaseFlow(purchaseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_expandable_list, container, false);
        setupContentReference(view);
        ButterKnife.bind(this, view);

        mPullDownLayout.setEnabled(false);

        // Returning true takes over the group click, so groups open and close only through the
        // animated expand and collapse calls instead of the default instant toggle.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                if (mListView.isGroupExpanded(groupPosition)) {
                    mListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                // Only users with a verified phone reach the server check; others get a dialog
                // that can open the verification screen.
                if (PrefsHelper.isUserPhoneVerified(getActivity())) {
                    // The progress dialog stays up while the allowance request is in flight and is
                    // dismissed in both onError and onNext, so onCompleted has nothing left to do.
                    final MaterialDialog dialog = CommonUtils.getIndeterminatedProgressDialog(getActivity());
                    dialog.show();
                    // The allowance check runs on the io scheduler and reports back on the main
                    // thread, where the dialogs and toasts below can be touched.
                    RetrofitManager.getUserService()
                            .checkPaymentAllowment(PrefsHelper.getAccessToken(getActivity()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Base>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dialog.dismiss();
                                    CommonUtils.showToast(e.getMessage(), getActivity());
                                }

                                @Override
                                public void onNext(Base base) {
                                    dialog.dismiss();
                                    if (base != null) {
                                        // The child is looked up by position when the response
                                        // arrives, so it is whatever the adapter holds at that
                                        // moment, not a value captured at tap time.
                                        if (base.success()) {
                                            purchase(mAdapter.getChild(groupPosition, childPosition));
                                        } else {
                                            CommonUtils.showToast(base.getReason(), getActivity());
                                        }
                                    } else {
                                        // A null response body is reported as a network error.
                                        CommonUtils.showToast(R.string.toast_error_network, getActivity());
                                    }
                                }
                            });
                } else {
                    showAccountAuthenticationRequiredDialog(getActivity(), R.string.dialog_content_upgrade_account_required);
                }
                return true;
            }
        });

        mListView.setDivider(null);
        mListView.setGroupIndicator(null);

        View emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) {
            mListView.setEmptyView(emptyView);
        }

        // Content stays hidden until InventoryLoadedListener calls displayContent after the load
        // finishes.
        hideContent(false);
        mAdapter = new ProductExpandableListAdapter();
        mListView.setAdapter(mAdapter);
        reloadInventory();
        return view;
    }

    private void reloadInventory() {
        // Asks for all current purchases together with the details of the in-app SKUs, so each row
        // can carry a purchase of its product that is still in the purchased state.
        final Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus("inapp", appSkus);
        checkout.loadInventory(request, new InventoryLoadedListener());
    }

    @Override
    public void onDestroy() {
        // Pairs with createPurchaseFlow in onCreate so the flow does not outlive this fragment.
        checkout.destroyPurchaseFlow();
        super.onDestroy();
    }

    private class InventoryLoadedListener implements Inventory.Callback {
        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            // Only the in-app product type was requested, so this entry holds every SKU; when the
            // store reports it unsupported, the adapter is left empty.
            final Inventory.Product product = products.get("inapp");
            // Clearing first means an unsupported result shows the empty view rather than rows
            // from the previous load.
            mAdapter.clear();

            if (product.supported) {
                ProductGroup group;
                List<ProductGroup> dataList = new ArrayList<>();
                for (Sku sku : product.getSkus()) {
                    // The purchase found here, if any, travels with the child so a later tap can
                    // deposit it instead of buying again.
                    final Purchase purchase = product.getPurchaseInState(sku, Purchase.State.PURCHASED);
                    String packageKey = sku.id.code;
                    group = null;
                    // Linear search for an existing group with the same converted key; a group is
                    // only added on a miss, so each key has at most one group and SKUs sharing a
                    // key end up together.
                    for (ProductGroup tmpGroup : dataList) {
                        if (tmpGroup.getKey().equals(ProductGroup.convertToKey(packageKey))) {
                            group = tmpGroup;
                        }
                    }

                    if (group == null) {
                        // The first SKU id seen for a key is what creates its group.
                        group = new ProductGroup(packageKey);
                        dataList.add(group);
                    }

                    group.addChild(new ProductChild(sku, purchase));
                }
                // Sorting by ProductGroup's own ordering makes the display order independent of
                // the order the store returns SKUs.
                Collections.sort(dataList);
                mAdapter.setDataList(dataList);
            }

            mAdapter.notifyDataSetChanged();
            // The first group opens without animation so the first category is visible as soon as
            // the list appears.
            if (!mAdapter.isEmpty()) {
                mListView.expandGroup(0);
            }
            displayContent();
        }
    }

    private void showAccountAuthenticationRequiredDialog(Context context, int textResId) {
        new MaterialDialog.Builder(context)
                .content(textResId)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the positive button acts; cancel just closes the dialog.
                        LaunchUtils.launchVerifyMethodListActivity(getActivity());
                    }
                })
                .show();
    }

    private void purchase(@Nonnull ProductChild productChild) {
        // A held purchase is not bought again: it goes straight to the deposit-and-consume path,
        // so the store never gets a second purchase request for an item it still holds.
        if (!productChild.isPurchased()) {
            purchase(productChild.getSku());
        } else {
            consume(productChild.getPurchase(), new ConsumeListener());
        }
    }

    private void purchase(@Nonnull final Sku sku) {
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests) {
                // whenReady waits for billing to connect. The payload is the SKU price amount
                // divided by 1,000,000 with integer division, e.g. 2,990,000 gives "2";
                // sendAppFlyerIapEvent later reads this payload back as the revenue figure.
                requests.purchase(sku, String.valueOf(sku.detailedPrice.amount / 1000000),
                        checkout.getPurchaseFlow());
            }
        });
    }

    private void consume(@Nonnull final Purchase purchase, @Nonnull final RequestListener<Object> onConsumed) {
        // The server deposit runs off the main thread, and consuming only starts after it answers
        // with an accepted status, so the store purchase is released only once the server has
        // recorded it.
        new AsyncTask<Purchase, Void, Deposit>() {
            MaterialDialog pd;

            {
                // The instance initializer builds the dialog when the task object is created, on
                // the calling thread, before execute triggers onPreExecute.
                pd = CommonUtils.getIndeterminatedProgressDialog(getActivity());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd.setCancelable(true);
                // Showing can throw if the activity is no longer usable; the error is printed and
                // the deposit still proceeds.
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected Deposit doInBackground(Purchase... purchases) {
                // Only the first purchase passed to execute is deposited, and consume passes
                // exactly one.
                return Deposit.doDeposit(PrefsHelper.getAccessToken(getActivity()), purchases[0]);
            }

            @Override
            protected void onPostExecute(final Deposit deposit) {
                // Dismissal is guarded the same way, since the activity may have closed while the
                // request ran.
                try {if (pd.isShowing()) pd.dismiss();} catch (Exception e) {e.printStackTrace();}
                if (deposit != null) {
                    // status 1 is a new deposit, -2 one that was already credited; both get consumed
                    if (deposit.getStatus() == -2 || deposit.getStatus() == 1) {
                        // Consuming waits for billing to be ready and reports to the listener the
                        // caller supplied, which reloads the inventory.
                        checkout.whenReady(new Checkout.EmptyListener() {
                            @Override
                            public void onReady(@Nonnull BillingRequests requests) {
                                requests.consume(purchase.token, onConsumed);
                            }
                        });

                        // Status -2 is consumed silently; only status 1 records the revenue event,
                        // shows the success dialog and sends the gift toast with the credited
                        // points.
                        if (deposit.getStatus() == 1) {
                            sendAppFlyerIapEvent(purchase);
                            showPurchaseSuccessDialog(deposit.title, deposit.point);
                            CommonUtils.sendGiftToastIntent(getActivity(), deposit.point);
                        }
                    } else {
                        // Any other status leaves the store purchase unconsumed and shows the raw
                        // status code.
                        Toast.makeText(getActivity(), "error code: " + deposit.getStatus(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "something wrong, please try again later", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(purchase);
    }

    private class PurchaseListener implements RequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            onPurchased(purchase);
        }

        private void onPurchased(Purchase purchase) {
            // The reload and the deposit start together; the list refresh does not wait for the
            // deposit result.
            reloadInventory();
            consume(purchase, new ConsumeListener());
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // An already-owned item means an earlier purchase was never consumed; reloading picks
            // that purchase up so its row carries it and the next tap takes the deposit path.
            if (response == ResponseCodes.ITEM_ALREADY_OWNED) {
                reloadInventory();
            } else {
                Log.e("magic", "error code " + response + ", " + e.getMessage());
            }
        }
    }

    private class ConsumeListener implements RequestListener<Object> {
        @Override
        public void onSuccess(@Nonnull Object result) {
            onConsumed();
        }

        private void onConsumed() {
            reloadInventory();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // ITEM_NOT_OWNED means there is nothing left to consume, so it is handled like a
            // successful consume and the list is reloaded.
            if (response == ResponseCodes.ITEM_NOT_OWNED) {
                onConsumed();
            } else {
                Log.e("magic", "error code " + response + ", " + e.getMessage());
            }
        }
    }

    private void sendAppFlyerIapEvent(Purchase purchase) {
        // An empty payload skips the event; otherwise the payload written by purchase(Sku), e.g.
        // "2", is sent as af_revenue 2.
        if (!TextUtils.isEmpty(purchase.payload)) {
            Map<String, Object> eventParams = new HashMap<>();
            try {
                eventParams.put("af_revenue", Integer.parseInt(purchase.payload));
                AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_purchase", eventParams);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void showPurchaseSuccessDialog(String purchaseDescriptions, int bonus) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.text_purchase_success)
                .customView(R.layout.dialog_iap_purchase_complete, true)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText(R.string.text_check)
                .positiveText(android.R.string.ok)
                .titleGravity(GravityEnum.CENTER)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        LaunchUtils.launchMyRedeemRecordActivity(getActivity());
                    }
                })
                .build();

        View dialogView = dialog.getCustomView();
        // Without a custom view the dialog is still shown, only without the description lines and
        // bonus.
        if (dialogView != null) {
            LinearLayout descContainer = dialogView.findViewById(R.id.desc_container);
            if (!TextUtils.isEmpty(purchaseDescriptions)) {
                // Pattern.quote is needed because a bare "|" is regex alternation that would split
                // between every character; "A|B" gives two rows, A and B.
                String[] descArray = purchaseDescriptions.split(Pattern.quote("|"));
                for (String desc : descArray) {
                    View view = View.inflate(getActivity(), R.layout.item_iap_description, null);
                    TextView tvDesc = view.findViewById(android.R.id.text1);
                    tvDesc.setText(desc);
                    descContainer.addView(view);
                }
            }

            TextView tvBonus = dialogView.findViewById(R.id.bonus);
            View tvBonusNote = dialogView.findViewById(R.id.bonus_note);
            // A zero or negative bonus hides both the number and its note.
            if (bonus > 0) {
                tvBonus.setText(String.valueOf(bonus));
                tvBonusNote.setVisibility(View.VISIBLE);
            } else {
                tvBonus.setVisibility(View.GONE);
                tvBonusNote.setVisibility(View.GONE);
            }

        }

        dialog.show();
    }

    /**
     * Serves ProductGroup headers and ProductChild rows from groupList, which is null until the
     * first setDataList; the count and lookup methods treat null as an empty list.
     */
    private class ProductExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private static final int TYPE_CHILD = 0;
        private static final int TYPE_DESC_CHILD = 1;

        List<ProductGroup> groupList;

        void setDataList(List<ProductGroup> dataList) {
            groupList = dataList;
            notifyDataSetChanged();
        }

        /**
         * Empties the list last passed to setDataList in place; before the first load there is
         * nothing to clear.
         */
        public void clear() {
            if (groupList != null) {
                groupList.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getGroupCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public ProductGroup getGroup(int groupPosition) {
            return groupList == null ? null : groupList.get(groupPosition);
        }

        @Override
        public ProductChild getChild(int groupPosition, int childPosition) {
            return groupList == null ? null : groupList.get(groupPosition).getChild(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                // Header rows are inflated once and then reused through the holder kept in the
                // view tag.
                convertView = View.inflate(getActivity(), R.layout.list_item_iap_group, null);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            ProductGroup group = getGroup(groupPosition);
            holder.setExpanded(isExpanded);
            // Title and icon come from the group as resource ids, so every group row is fully
            // rewritten on reuse.
            holder.setTitle(group.getTitleResId());
            holder.setIcon(group.getIconResId());
            return convertView;
        }


        /**
         * Must match the two type constants, since the list recycles child views per type and
         * getRealChildView casts the tag by that type.
         */
        @Override
        public int getRealChildTypeCount() {
            return 2;
        }

        @Override
        public int getRealChildType(int groupPosition, int childPosition) {
            if (groupList == null) {
                return TYPE_CHILD;
            }
            ProductChild productChild = groupList.get(groupPosition).getChild(childPosition);
            // A null or empty description list selects the plain row; any description selects the
            // row with a description container.
            if (productChild.getDescriptions() == null || productChild.getDescriptions().isEmpty()) {
                return TYPE_CHILD;
            } else {
                return TYPE_DESC_CHILD;
            }
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return groupList == null ? 0 : groupList.get(groupPosition).childCount();
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ProductChild child = getChild(groupPosition, childPosition);

            // Because views are recycled per type, a non-null convertView here carries the holder
            // class that matches this branch.
            if (getRealChildType(groupPosition, childPosition) == TYPE_CHILD) {
                ChildHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.list_item_iap_product, null);
                    holder = new ChildHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ChildHolder) convertView.getTag();
                }

                holder.setTitle(child.getTitle());
                holder.setPrice(child.getPrice());
                holder.setIcon(getIconResByChildCode(child.getSku().id.code));

                // Visibility is set in both branches, so a reused row never keeps the bonus of the
                // product it showed before.
                int bonus = child.getBonusCredits();
                if (bonus > 0) {
                    holder.setBonus(true);
                    holder.setBonus(String.format(getString(R.string.text_iap_n_bonus), child.getBonusCredits()));
                } else {
                    holder.setBonus(false);
                }
            } else {
                ChildWithDescHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.list_item_iap_product_with_desc, null);
                    holder = new ChildWithDescHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ChildWithDescHolder) convertView.getTag();
                }

                holder.setTitle(child.getTitle());
                holder.setPrice(child.getPrice());
                holder.setIcon(getIconResByChildCode(child.getSku().id.code));

                int bonus = child.getBonusCredits();
                if (bonus > 0) {
                    holder.setBonus(true);
                    // This row gets HTML-styled bonus text plus a background behind it chosen by
                    // package id.
                    holder.setBonus(Html.fromHtml(String.format(getString(R.string.text_iap_n_bonus_color), child.getBonusCredits())));
                    holder.setBottomBackground(getBottomBackgroundByPackage(child.getSku().id.code));
                } else {
                    holder.setBonus(false);
                }


                List<String> descArray = child.getDescriptions();
                // Old description rows are removed first because a reused view still holds those
                // of its previous product.
                holder.clearDesc();
                for (String desc : descArray) {
                    View view = View.inflate(getActivity(), R.layout.item_iap_child_description, null);
                    TextView tvDesc = view.findViewById(android.R.id.text1);
                    tvDesc.setText(desc);
                    holder.addDesc(view);
                }
            }
            return convertView;
        }

        @DrawableRes
        private int getIconResByChildCode(String code) {
            // Package ids match exactly while slot and friend ids match by prefix; anything else,
            // such as auction_max_price_10000, gets the price-maximum icon.
            if ("package_l".equals(code)) {
                return R.drawable.ic_iap_child_value_pack_diamond;
            } else if ("package_m".equals(code)) {
                return R.drawable.ic_iap_child_value_pack_gold;
            } else if ("package_s".equals(code)) {
                return R.drawable.ic_iap_child_value_pack_silver;
            } else if (code.startsWith("auction_sell_slot")) {
                return R.drawable.ic_iap_child_store_slot;
            } else if (code.startsWith("friend_max")) {
                return R.drawable.ic_iap_child_friend_slot;
            } else {
                return R.drawable.ic_iap_child_price_maximum;
            }
        }

        @DrawableRes
        private int getBottomBackgroundByPackage(String code) {
            // Large, medium and small packages get pink, yellow and blue; every other id falls
            // back to yellow.
            if ("package_l".equals(code)) {
                return R.drawable.bg_round_corner_bottom_pink;
            } else if ("package_m".equals(code)) {
                return R.drawable.bg_round_corner_bottom_yellow;
            } else if ("package_s".equals(code)) {
                return R.drawable.bg_round_corner_bottom_blue;
            } else {
                return R.drawable.bg_round_corner_bottom_yellow;
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the header views of one group row; getGroupView creates one per inflated view and
     * stores it in the tag.
     */
    static class GroupHolder {
        @BindView(android.R.id.icon)
        ImageView icon;

        @BindView(android.R.id.text1)
        TextView title;

        @BindView(R.id.arrow)
        ImageView arrow;

        GroupHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Called on every header bind so a reused row shows the arrow for its current expanded
         * state.
         */
        public void setExpanded(boolean isExpanded) {
            arrow.setImageResource(isExpanded ? R.drawable.ic_arrow_up_dark_grey : R.drawable.ic_arrow_down_dark_grey);
        }

        public void setIcon(int resId) {
            icon.setImageResource(resId);
        }

        public void setTitle(int resId) {
            title.setText(resId);
        }
    }

    /**
     * Holds the views of a product row without descriptions, reused through the view tag like the
     * group holder.
     */
    static class ChildHolder {
        @BindView(android.R.id.icon)
        ImageView ivIcon;

        @BindView(android.R.id.text1)
        TextView tvTitle;

        @BindView(R.id.price)
        TextView tvPrice;

        @BindView(R.id.bonus)
        TextView tvBonus;

        ChildHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setTitle(String title) {
            tvTitle.setText(title);
        }

        void setPrice(String price) {
            tvPrice.setText(price);
        }

        void setIcon(int resId) {
            ivIcon.setImageResource(resId);
        }

        /**
         * The two setBonus overloads split text from visibility; getRealChildView only sets the
         * text after making the view visible.
         */
        void setBonus(String bouns) {
            tvBonus.setText(bouns);
        }

        void setBonus(boolean isCanView) {
            tvBonus.setVisibility(isCanView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the views of a product row that lists descriptions; its container is refilled on every
     * bind.
     */
    static class ChildWithDescHolder {
        @BindView(android.R.id.icon)
        ImageView ivIcon;

        @BindView(android.R.id.text1)
        TextView tvTitle;

        @BindView(R.id.desc_container)
        LinearLayout descContainer;

        @BindView(R.id.price)
        TextView tvPrice;

        @BindView(R.id.bonus)
        TextView tvBonus;

        ChildWithDescHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void setTitle(String title) {
            tvTitle.setText(title);
        }

        void setPrice(String price) {
            tvPrice.setText(price);
        }

        void setIcon(int resId) {
            ivIcon.setImageResource(resId);
        }

        /**
         * Takes Spanned because this row's bonus text comes from Html.fromHtml.
         */
        void setBonus(Spanned bouns) {
            tvBonus.setText(bouns);
        }

        void setBonus(boolean isCanView) {
            tvBonus.setVisibility(isCanView ? View.VISIBLE : View.GONE);
        }

        void clearDesc() {
            descContainer.removeAllViews();
        }

        void addDesc(View view) {
            descContainer.addView(view);
        }

        /**
         * The background is applied to the bonus text view itself, not to the whole row.
         */
        void setBottomBackground(int resId) {
            tvBonus.setBackgroundResource(resId);
        }
    }
}
