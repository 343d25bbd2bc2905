/*
 * Shows a list of items in a RecyclerView, with the subclass choosing each item's view type,
 * supplying an AdapterItem for each view holder and handling clicks and long clicks. Every holder
 * forwards clicks through one shared callback, which looks up the item at the clicked adapter
 * position and passes both to the subclass. The list is held by reference and setData does not
 * notify the RecyclerView, so callers must notify after changing it.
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

public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter {

    private List<T> mDataList;

    private ItemClickCallback mClickCallback = new ItemClickCallback() {
        @Override
        public void onClick(int pos) {
            //当前 adapter 做统一的回调

            CommonRcvAdapter.this.onItemClick(pos);


        }

        @Override
        public boolean onLongClick(int pos) {
            return CommonRcvAdapter.this.onItemLongClick(pos);
        }
    };

    protected CommonRcvAdapter() {
        mDataList = new ArrayList<>();
        // Stable ids come from getItemId, which lets RecyclerView match rows across updates.
        setHasStableIds(true);
    }

    protected CommonRcvAdapter(List<T> dataList) {
        // A null list is replaced by an empty one; otherwise the caller's list is kept and shared
        // with this adapter.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        setHasStableIds(true);
    }


    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setData(List<T> dataList) {
        mDataList = dataList;
    }

    public List<T> getData() {
        return mDataList;
    }

    public void clearData() {
        // Clears the stored list object in place, which is the caller's own list when one was
        // passed in.
        mDataList.clear();
    }


    public abstract int getItemType(T dodObject);

    @Override
    public int getItemViewType(int position) {
        return getItemType(mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the item's hashCode, so an item whose hashCode changes while shown
        // counts as a different row.
        return mDataList.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // createItem is called once for each new view holder, and that holder keeps the returned
        // item for all of its later binds.
        return new RcvAdapterItem(parent.getContext(), parent, createItem(viewType), mClickCallback);
    }

    private void onItemClick(int pos) {

        // With no header, the adapter position is also the list index.
        onListItemClicked(pos, mDataList.get(pos));

    }

    private boolean onItemLongClick(int pos) {

        return onListItemLongClicked(pos, mDataList.get(pos));
    }

    private void debug(RcvAdapterItem item) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RcvAdapterItem item = (RcvAdapterItem) holder;
        debug(item);
        // handleData receives the item and its current position.
        item.item.handleData(mDataList.get(position), position);

    }

    public abstract AdapterItem createItem(int itemType);

    /***
     * 当前 item 被点击的 callback
     * @param pos 对应当前列表中用户点击的 position
     * @param dataObject 对应当前list中点击位置的data
     */
    public abstract void onListItemClicked(int pos, T dataObject);

    /***
     * 当前 item 被长按的 callback
     * @param pos 对应当前列表中用户长按点击的 position
     * @param dataObject 对应当前list中点击位置的data
     * @return 是否做了处理，如果做了就返回true，否则返回false
     */
    public abstract boolean onListItemLongClicked(int pos, T dataObject);


    private static class RcvAdapterItem extends RecyclerView.ViewHolder {
        public boolean isNew = true;
        protected AdapterItem item;

        protected RcvAdapterItem(Context context, ViewGroup viewGroup, AdapterItem item, ItemClickCallback callback) {
            // The layout comes from the item and is inflated against the parent without attaching
            // it, since RecyclerView attaches holder views itself.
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

    interface ItemClickCallback {
        void onClick(int pos);

        boolean onLongClick(int pos);
    }
}
