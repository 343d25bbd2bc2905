/*
 * Shows one list made of header entries followed by data entries of the same type, with the
 * subclass choosing view types, item views and click handling. The header entries are copied onto
 * the front of the data list whenever setData or clearData runs, so getHeaderCount is the number
 * of leading rows that came from the header list. Changing the header list does not touch the
 * merged list until the next setData or clearData, so setHeaderData must be called before them. No
 * method here notifies the RecyclerView.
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

public abstract class DualDataRcvAdapter<E> extends RecyclerView.Adapter {

    /**
     * Rows as shown, header entries first; adapter positions index this list directly.
     */
    private List<E> mergedDataList = new ArrayList<>();
    /**
     * Header entries to put in front of the data; setHeaderData may set null, which
     * getHeaderCount, setData and clearData check for.
     */
    private List<E> headerDataList = new ArrayList<>();

    private CommonRcvAdapter.ItemClickCallback mClickCallback = new CommonRcvAdapter.ItemClickCallback() {
        @Override
        public void onClick(int pos) {
            //当前 adapter 做统一的回调

            DualDataRcvAdapter.this.onItemClick(pos);


        }

        @Override
        public boolean onLongClick(int pos) {
            return DualDataRcvAdapter.this.onItemLongClick(pos);
        }
    };


    protected DualDataRcvAdapter() {
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return mergedDataList.size();
    }

    public int getHeaderCount() {
        return headerDataList == null ? 0 : headerDataList.size();
    }

    public void setData(List<E> mergedDataList) {
        // The given list is kept and header entries are inserted at its front, so the caller's
        // list itself changes; example: headers [h1,h2] and data [d1] give [h1,h2,d1] with
        // getHeaderCount 2.
        this.mergedDataList = mergedDataList;
        if (headerDataList != null && !headerDataList.isEmpty()) {
            this.mergedDataList.addAll(0, headerDataList);
        }
    }

    public List<E> getData() {
        return mergedDataList;
    }

    public void clearHeaderData() {
        // Empties only the header list; header rows already merged stay until the next setData or
        // clearData.
        headerDataList.clear();
    }

    public void clearData() {
        // After clearing, the header entries are put back, so the list still starts with the
        // headers.
        mergedDataList.clear();
        if (headerDataList != null && !headerDataList.isEmpty()) {
            this.mergedDataList.addAll(0, headerDataList);
        }
    }

    public void setHeaderData(List<E> data) {
        headerDataList = data;
    }


    public abstract int getItemType(E dodObject);

    @Override
    public int getItemViewType(int position) {
        return getItemType(mergedDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the entry's hashCode, so an entry whose hashCode changes while shown
        // counts as a different row.
        return mergedDataList.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new RcvAdapterItem(parent.getContext(), parent, createItem(viewType), mClickCallback);
    }

    private void onItemClick(int pos) {

        // Header rows are not filtered here, so clicking one calls onListItemClicked with the
        // header entry; pos is the position in the merged list.
        onListItemClicked(pos, mergedDataList.get(pos));

    }

    private boolean onItemLongClick(int pos) {
        // A long press on a header row returns false without calling onListItemLongClicked.
        if (pos < getHeaderCount()) return false;
        return onListItemLongClicked(pos, mergedDataList.get(pos));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RcvAdapterItem item = (RcvAdapterItem) holder;
        item.item.handleData(mergedDataList.get(position), position);

    }

    public abstract AdapterItem createItem(int itemType);

    /***
     * 当前 item 被点击的 callback
     * @param pos 对应当前列表中用户点击的 position
     * @param dataObject 对应当前list中点击位置的data
     */
    public abstract void onListItemClicked(int pos, E dataObject);

    /***
     * 当前 item 被长按的 callback
     * @param pos 对应当前列表中用户长按点击的 position
     * @param dataObject 对应当前list中点击位置的data
     * @return 是否做了处理，如果做了就返回true，否则返回false
     */
    public abstract boolean onListItemLongClicked(int pos, E dataObject);


    private static class RcvAdapterItem extends RecyclerView.ViewHolder {

        protected AdapterItem item;

        RcvAdapterItem(Context context, ViewGroup viewGroup, AdapterItem item, CommonRcvAdapter.ItemClickCallback callback) {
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
