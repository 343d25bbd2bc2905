/*
 * Shows an optional single header row at position 0 ahead of a data list, and adds a dummy row
 * type, drawn by a separate placeholder item, for null entries in the list. The header takes a
 * position only while header data is non-null, so a data row's list index is its adapter position
 * minus getHeaderCount. The view type decides which holder class is created, and onBindViewHolder
 * dispatches on position and holder class to give the header its data, a dummy row null and every
 * other row its item. The setters only change fields, so the caller must notify the RecyclerView
 * afterwards.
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

public abstract class CommonHeaderPreloadAdapter<T, E> extends RecyclerView.Adapter {
    /**
     * Header and dummy types share their value range with getItemType, so a subclass must not
     * return 101 or 102 for a data item or it would get a header or dummy holder.
     */
    private static final int TYPE_HEADER = 101;
    private static final int TYPE_DUMMY = 102;

    private List<T> mDataList;
    /**
     * Null means no header; any non-null value makes position 0 the header row.
     */
    private E mHeaderData;

    /**
     * Header and dummy holders register no click listeners, so this callback only receives
     * positions of data rows.
     */
    private CommonRcvAdapter.ItemClickCallback mClickCallback = new CommonRcvAdapter.ItemClickCallback() {
        @Override
        public void onClick(int pos) {
            //没有处理header的点击事件
            CommonHeaderPreloadAdapter.this.onItemClick(pos);
        }

        @Override
        public boolean onLongClick(int pos) {
            return CommonHeaderPreloadAdapter.this.onItemLongClick(pos);
        }
    };

    protected CommonHeaderPreloadAdapter(List<T> dataList) {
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
        // Stores the list as given without notifying the RecyclerView; call notify after this or
        // after the header setters.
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
        // An index at or past the end of the list maps to the dummy type instead of reading out of
        // range; example: with a header and 3 items, position 4 gives index 3, which is dummy.
        if (position - getHeaderCount() >= mDataList.size()) {
            return TYPE_DUMMY;
        }
        // A negative index, reachable here only through a negative position, maps to the header
        // type.
        if (position - getHeaderCount() < 0) {
            return TYPE_HEADER;
        }
        // A null entry is drawn with the dummy item, so the list may hold null placeholders among
        // real items.
        if (mDataList.get(position - getHeaderCount()) == null) {
            return TYPE_DUMMY;
        }

        return getItemType(mDataList.get(position - getHeaderCount()));
    }

    @Override
    public long getItemId(int position) {
        // The header always has id 0; a null entry uses its position as id because it has no
        // hashCode, and other entries use their hashCode.
        if (position == 0 && mHeaderData != null) return 0;
        if (mDataList.get(position - getHeaderCount()) == null) {
            return position;
        }
        return mDataList.get(position - getHeaderCount()).hashCode();
    }


    /**
     * Uses the same rules as getItemViewType, so callers can check whether a position is a
     * placeholder row.
     */
    public boolean isDummyItem(int position) {
        return getItemViewType(position) == TYPE_DUMMY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderItem(parent.getContext(), parent, createHeaderItem());
        }

        if (viewType == TYPE_DUMMY) {
            return new DummyItem(parent.getContext(), parent, createDummyItem());
        }
        // Every other type goes to createItem, which is called once per new holder.
        return new RcvAdapterItem(parent.getContext(), parent, createItem(viewType), mClickCallback);
    }

    private void onItemClick(int pos) {
        if (pos == 0 && mHeaderData != null) return;
        // The item is read at the adapter position minus the header count, so with a header set,
        // pos 3 passes mDataList.get(2); the subclass still receives the adapter position.
        onListItemClicked(pos, mDataList.get(pos - getHeaderCount()));

    }

    private boolean onItemLongClick(int pos) {
        if (pos == 0 && mHeaderData != null) return false;
        return onListItemLongClicked(pos, mDataList.get(pos - getHeaderCount()));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && mHeaderData != null) {
            ((HeaderItem) holder).item.handleData(mHeaderData, position);
        } else {
            // Dummy rows are recognised by holder class and get null instead of an item, because
            // their list entry may be null or out of range.
            if (holder instanceof DummyItem) {
                ((DummyItem) holder).item.handleData(null, position);
            } else {
                RcvAdapterItem item = (RcvAdapterItem) holder;
                item.item.handleData(mDataList.get(position - getHeaderCount()), position);
            }

        }
    }


    /**
     * 不用从 1 开始
     */
    public abstract int getItemType(T data);

    public abstract AdapterItem createItem(int itemType);

    public abstract AdapterItem createHeaderItem();


    public abstract AdapterItem createDummyItem();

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

    private static class DummyItem extends RecyclerView.ViewHolder {

        protected AdapterItem item;

        public DummyItem(Context context, ViewGroup viewGroup, AdapterItem item) {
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
