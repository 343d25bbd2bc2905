/*
 * Shows a list made of header items and main items, held in one DualDataRcvAdapter, and implements
 * IDualListView on top of it. Load-more counts leave out the header rows, and adapter callbacks go
 * to overridable hooks.
 */
package com.velririo.common;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.screen.base.IDualListView;
import com.velririo.common.adapter.DualDataRcvAdapter;

import java.util.List;

public abstract class DualListRecyclerViewFragment<E> extends AbsRecyclerViewFragment implements IDualListView<E> {

    private DualDataRcvAdapter<E> mAdapter = new DualDataRcvAdapter<E>() {
        @Override
        public int getItemType(E data) {
            return getListItemType(data);
        }

        @Override
        public AdapterItem createItem(int viewType) {
            return createListItem(viewType);
        }

        @Override
        public void onListItemClicked(int position, E data) {
            onItemClicked(position, data);
        }

        @Override
        public boolean onListItemLongClicked(int position, E data) {
            return onItemLongClicked(position, data);
        }
    };

    @Override
    public void addAll(List items) {
        // Appends to the adapter's list in place; this method sends no adapter notification
        // itself.
        mAdapter.getData().addAll(items);
    }

    @Override
    public void setData(List list) {
        mAdapter.setData(list);
    }

    public List<E> getData() {
        return mAdapter.getData();
    }

    @Override
    public void clearData() {
        mAdapter.clearData();
    }

    @Override
    public void onLoadMore(int itemCount) {
        // Header rows are removed from the count the base class sees; for example, 25 items with 5
        // headers are passed on as 20.
        super.onLoadMore(itemCount - mAdapter.getHeaderCount());
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onHeaderListObtained(List<E> items) {
        // Header items are stored apart from the main list, which is why load-more subtracts the
        // header count.
        mAdapter.setHeaderData(items);
    }

    public void clearHeaderData() {
        mAdapter.clearHeaderData();
    }

    protected int getListItemType(E item) {
        return 0;
    }

    protected void onItemClicked(int position, E data) {
    }

    protected boolean onItemLongClicked(int position, E data) {
        return false;
    }
}
