/*
 * Shows a list through one CommonRcvAdapter that is created with null data and whose type,
 * item-creation and click hooks all call back into overridable methods of the fragment, so
 * subclasses supply row behaviour without writing an adapter. The data methods pass straight
 * through to that adapter.
 */
package com.velririo.common;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.common.adapter.CommonRcvAdapter;

import java.util.List;

public abstract class AbsBaseRecyclerViewFragment<E> extends AbsRecyclerViewFragment {
    /**
     * Each anonymous override only forwards to the enclosing fragment, so the adapter itself holds
     * no list behaviour.
     */
    private CommonRcvAdapter<E> mAdapter = new CommonRcvAdapter<E>(null) {
        @Override
        public int getItemType(E mediaIte) {
            return AbsBaseRecyclerViewFragment.this.getListItemType(mediaIte);
        }

        @Override
        public AdapterItem createItem(int type) {
            return AbsBaseRecyclerViewFragment.this.createListItem(type);
        }

        @Override
        public void onListItemClicked(int position, E item) {
            AbsBaseRecyclerViewFragment.this.onItemClicked(position, item);
        }

        @Override
        public boolean onListItemLongClicked(int position, E item) {
            return AbsBaseRecyclerViewFragment.this.onItemLongClicked(position, item);
        }
    };

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Determine the item type that you want to return
     * for each coming item in adapter
     */
    protected int getListItemType(E item) {
        // With the default single type 0, createListItem always receives 0 unless a subclass
        // overrides this.
        return 0;
    }

    protected void onItemClicked(int position, E item) {
    }

    protected boolean onItemLongClicked(int position, E itemsBean) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void addAll(List data) {
        // Appends to the list that getData returns and makes no notify call here, so the rows and
        // empty view change only after a separate notify such as notifyItemRangeInserted.
        mAdapter.getData().addAll(data);
    }

    @Override
    public void clearData() {
        mAdapter.clearData();
    }

    @Override
    public void setData(List data) {
        mAdapter.setData(data);
    }

    @Override
    public List<E> getData() {
        return mAdapter.getData();
    }

}
