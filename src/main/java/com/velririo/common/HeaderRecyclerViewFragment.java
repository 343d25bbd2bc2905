/*
 * Shows a header row above the list data. AbsRecyclerViewFragment handles the list and load-more
 * logic, while this class supplies a CommonHeaderRcvAdapter and the IHeaderListView data methods.
 * The adapter passes item creation, view types and clicks to overridable hooks. Header data is
 * stored in the adapter separately from the list rows.
 */
package com.velririo.common;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.screen.base.IHeaderListView;
import com.velririo.common.adapter.CommonHeaderRcvAdapter;

import java.util.List;

public abstract class HeaderRecyclerViewFragment<H, T> extends AbsRecyclerViewFragment
    implements IHeaderListView<H>{
    /**
     * The adapter's callbacks delegate to the fragment hooks below; this adapter has no
     * placeholder-row hook.
     */
    private CommonHeaderRcvAdapter<T, H> mAdapter = new CommonHeaderRcvAdapter<T, H>(null) {
        @Override
        public int getItemType(T t) {
            return HeaderRecyclerViewFragment.this.getListItemType(t);
        }

        @Override
        public AdapterItem createItem(int i) {
            return HeaderRecyclerViewFragment.this.createListItem(i);
        }

        @Override
        public AdapterItem createHeaderItem() {
            return HeaderRecyclerViewFragment.this.createHeaderAdapterItem();
        }


        @Override
        public void onListItemClicked(int i, T t) {
            HeaderRecyclerViewFragment.this.onItemClicked(i, t);
        }

        @Override
        public boolean onListItemLongClicked(int i, T t) {
            return HeaderRecyclerViewFragment.this.onItemLongClicked(i, t);
        }
    };

    protected abstract AdapterItem<H> createHeaderAdapterItem();

    /**
     * The default of 0 gives every item the same view type.
     */
    protected int getListItemType(T t) {
        return 0;
    }

    protected void onItemClicked(int position, T data) {

    }

    protected boolean onItemLongClicked(int position, T data) {
        return false;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onHeaderDataObtained(H header) {
        mAdapter.setHeaderData(header);
    }

    @Override
    public void addAll(List list) {
        // Appends through the adapter's data list without notifying it, so a notify call must
        // follow.
        mAdapter.getData().addAll(list);
    }

    @Override
    public void clearData() {
        mAdapter.clearData();
    }

    @Override
    public void clearHeaderData() {
        mAdapter.clearHeaderData();
    }

    @Override
    public void onLoadMore(int curIndex) {
        // Header rows are subtracted so the base class gets an index into the data alone: with one
        // header, adapter index 21 becomes 20.
        super.onLoadMore(curIndex - mAdapter.getHeaderCount());
    }


    @Override
    public void setData(List datas) {
        mAdapter.setData(datas);
    }

    /**
     * Returns the adapter's own count of real items, which can differ from getItemCount when
     * header rows are present.
     */
    protected int getRealItemCount() {
        return mAdapter.getRealItemCount();
    }

    @Override
    public List<T> getData() {
        return mAdapter.getData();
    }

}
