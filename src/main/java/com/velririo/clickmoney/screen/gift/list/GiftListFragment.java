/*
 * Shows the gift catalogue as a single-page list, with the user's current points above it. The
 * header is filled from the user info kept by PrefsHelper when the view is created, and again
 * whenever the "pref_user_info" preference changes. The refresh button asks PigCoinUpdatePresenter
 * for the latest balance, which comes back through updatePoints and is stored. Tapping a gift
 * opens the exchange screen only when the account is bound.
 */
package com.velririo.clickmoney.screen.gift.list;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velririo.clickmoney.R;
import com.velririo.clickmoney.model.User;
import com.velririo.clickmoney.rest.model.GiftItem;
import com.velririo.clickmoney.screen.base.IBaseListPresenter;
import com.velririo.clickmoney.screen.gift.exchange.GiftExchangeFragment;
import com.velririo.clickmoney.screen.pigcoin.PigCoinUpdateContract;
import com.velririo.clickmoney.screen.pigcoin.PigCoinUpdatePresenter;
import com.velririo.clickmoney.util.PrefsHelper;
import com.velririo.common.AbsBaseRecyclerViewFragment;
import com.velririo.common.AdapterItem;
import com.velririo.common.Utils;
import com.velririo.common.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class GiftListFragment extends AbsBaseRecyclerViewFragment<GiftItem> implements
        GiftListContract.View, PigCoinUpdateContract.View, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Header TextView for the balance; only updatePointsView writes to it.
     */
    @BindView(R.id.tvPoints) TextView mTvPoints;

    private PigCoinUpdateContract.Presenter mCoinPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCoinPresenter = new PigCoinUpdatePresenter(this);

        // Registered in onCreate and removed in onDestroy, so preference callbacks are paired with
        // the fragment's lifetime.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift_list, container, false);
        ButterKnife.bind(this, rootView);
        setupContentReference(rootView);
        // Fills the header at once, since the listener fires only on later changes.
        updatePointsView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to the stored user info redraw the header; other keys are ignored.
        if ("pref_user_info".equals(key)) {
            updatePointsView();
        }
    }

    private void updatePointsView() {
        User user = PrefsHelper.getUserInfo(getActivity());
        // With no stored user, the TextView keeps the text the layout gives it.
        if (user != null) {
            mTvPoints.setText(String.valueOf(user.getCurrentPoints()));
        }
    }

    @Override
    public void updatePoints(int points) {
        User user = PrefsHelper.getUserInfo(getActivity());
        // Writes only when the balance really changed. For example, with 120 stored, a server
        // value of 120 skips the write, while 150 stores 150. With no stored user nothing is
        // saved.
        if (user != null && user.getCurrentPoints() != points) {
            user.setCurrentPoints(points);
            PrefsHelper.storeUserInfo(getActivity(), user);
        }
    }

    @OnClick(R.id.btnRefresh) protected void onBtnRefreshClicked() {
        mCoinPresenter.getLatestPoints();
    }

    @Override
    public boolean supportLoadMore() {
        return false;
    }

    @Override
    protected AdapterItem createListItem(int viewType) {
        return new GiftAdapterItem();
    }

    @Override
    protected IBaseListPresenter initPresenter() {
        return new GiftListPresenter(this);
    }

    @Override
    protected void onItemClicked(int position, GiftItem item) {
        // Unbound accounts get the bind dialog instead. The item number is passed as a string,
        // together with the name, price, image URL and availability.
        if (PrefsHelper.isUserAccountBound(getActivity())) {
            startActivity(GiftExchangeFragment.getLaunchIntent(getActivity(),
                    String.valueOf(item.getNo()), item.getName(), item.getPrice(), item.getImgUrl(), item.isAvailable()));
        } else {
            showBindAccountDialog();
        }
    }

    /**
     * Row holder for one gift: bindViews attaches the four views to a row, and handleData refills
     * them for whichever item that row now shows.
     */
    static class GiftAdapterItem implements AdapterItem<GiftItem>{

        @BindView(android.R.id.icon) ImageView icon;
        @BindView(android.R.id.text1) TextView name;
        @BindView(android.R.id.text2) TextView subtitle;
        @BindView(R.id.cost) TextView cost;

        @Override
        public int getLayoutResId() {
            return R.layout.list_item_gift;
        }

        @Override
        public void bindViews(View root) {
            ButterKnife.bind(this, root);
        }

        @Override
        public void setViews(View root) {

        }

        @Override
        public void handleData(GiftItem item, int position) {
            name.setText(item.getName());
            subtitle.setText(item.isAvailable()?
                    R.string.text_gift_status_available : R.string.text_gift_status_not_available);
            cost.setText(String.valueOf(item.getPrice()));

            // The image URL is HTML-unescaped before loading, and the corners are rounded with a 6
            // dp radius converted to pixels for the screen density.
            Picasso.with(icon.getContext())
                    .load(Utils.unescapeHtml(item.getImgUrl()))
                    .transform(new RoundedTransformation(Utils.convertDpToPx(icon.getContext(), 6.0F), 0))
                    .into(icon);
        }
    }
}
