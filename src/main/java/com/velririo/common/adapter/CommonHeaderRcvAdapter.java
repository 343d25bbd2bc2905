/*
 * Shows an optional single header row at position 0 ahead of a list of items, with each data row's
 * view type, view and click handling supplied by the subclass. The header takes a position only
 * while header data is non-null, so a data row's list index is its adapter position minus
 * getHeaderCount. Header holders come from createHeaderItem and register no click listeners; data
 * holders forward clicks through one shared callback that maps the position back to an item. The
 * setters only change fields, so the caller must notify the RecyclerView afterwards.
 */
package com.velririo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.common.AdapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonHeaderRcvAdapter<T, E> extends RecyclerView.Adapter {
    /**
     * Returned for the header row; getItemType must not return 101, or onCreateViewHolder would
     * build a header holder for that data row.
     */
    private static final int TYPE_HEADER = 101;

    private List<T> mDataList;
    private E mHeaderData;

    private CommonRcvAdapter.ItemClickCallback mClickCallback = new CommonRcvAdapter.ItemClickCallback() {
        @Override
        public void onClick(int pos) {
            //没有处理header的点击事件
            CommonHeaderRcvAdapter.this.onItemClick(pos);
        }

        @Override
        public boolean onLongClick(int pos) {
            return CommonHeaderRcvAdapter.this.onItemLongClick(pos);
        }
    };

    protected CommonHeaderRcvAdapter(List<T> dataList) {
        // A null list is replaced by an empty one; otherwise the caller's list is kept and shared
        // with this adapter.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + getHeaderCount();
    }

    public int getHeaderCount() {
        return mHeaderData == null ? 0 : 1;
    }

    public int getRealItemCount() {
        return mDataList.size();
    }

    public void setData(List<T> dataList) {
        // The list is stored as given and the RecyclerView is not told; notify after calling this
        // or the header setters.
        mDataList = dataList;
    }

    public List<T> getData() {
        return mDataList;
    }

    public void clearHeaderData() {
        mHeaderData = null;
    }

    public void clearData() {
        // Clears the stored list object in place, which is the caller's own list when one was
        // passed in.
        mDataList.clear();
    }

    public void setHeaderData(E data) {
        mHeaderData = data;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeaderData != null) {
            return TYPE_HEADER;
        }
        // Example: with a header, position 1 reads mDataList.get(0); without one, position 1 reads
        // mDataList.get(1).
        return getItemType(mDataList.get(position - getHeaderCount()));
    }

    @Override
    public long getItemId(int position) {
        // The header always has id 0 and data rows use their item's hashCode, so an item whose
        // hashCode changes while shown counts as a different row.
        if (position == 0 && mHeaderData != null) return 0;
        return mDataList.get(position - getHeaderCount()).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderItem(parent.getContext(), parent, createHeaderItem());
        }

        return new RcvAdapterItem(parent.getContext(), parent, createItem(viewType), mClickCallback);
    }

    private void onItemClick(int pos) {
        // Position 0 with a header set is ignored; onListItemClicked receives the adapter
        // position, not the list index.
        if (pos == 0 && mHeaderData != null) return;
        onListItemClicked(pos, mDataList.get(pos - getHeaderCount()));

    }

    private boolean onItemLongClick(int pos) {
        if (pos == 0 && mHeaderData != null) return false;
        return onListItemLongClicked(pos, mDataList.get(pos - getHeaderCount()));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is bound with the header data rather than a list item.
        if (position == 0 && mHeaderData != null) {
            ((HeaderItem) holder).item.handleData(mHeaderData, position);
        } else {
            RcvAdapterItem item = (RcvAdapterItem) holder;
            item.item.handleData(mDataList.get(position - getHeaderCount()), position);
        }
    }


    /**
     * 不用从 1 开始
     */
    public abstract int getItemType(T data);

    public abstract AdapterItem createItem(int itemType);

    public abstract AdapterItem createHeaderItem();


    /***
     * 当前 item 被点击的 callback
     * @param pos 对应当前列表中用户点击的 position
     */
    public abstract void onListItemClicked(int pos, T data);

    /***
     * 当前 item 被长按的 callback
     * @param realPos 对应当前列表中用户长按点击的 position
     * @return 是否做了处理，如果做了就返回true，否则返回false
     */
    public abstract boolean onListItemLongClicked(int realPos, T data);

    private static class RcvAdapterItem extends RecyclerView.ViewHolder {
        protected AdapterItem item;

        protected RcvAdapterItem(Context context, ViewGroup viewGroup, AdapterItem item, CommonRcvAdapter.ItemClickCallback callback) {
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), viewGroup, false));
            this.item = item;
            this.item.bindViews(itemView);
            this.item.setViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int realPos = getAdapterPosition();
                    // Clicks on a holder without an adapter position, such as one being removed,
                    // are dropped.
                    if (realPos == RecyclerView.NO_POSITION) return;
                    callback.onClick(realPos);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int realPos = getAdapterPosition();
                    if (realPos == RecyclerView.NO_POSITION) return false;
                    return callback.onLongClick(realPos);
                }
            });
        }

    }

    private static class HeaderItem extends RecyclerView.ViewHolder {

        protected AdapterItem item;

        public HeaderItem(Context context, ViewGroup viewGroup, AdapterItem item) {
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), viewGroup, false));
            this.item = item;
            this.item.bindViews(itemView);
            this.item.setViews(itemView);

        }

    }

    interface ItemClickCallback {
        void onClick(int pos);

        boolean onLongClick(int pos);
    }
}
