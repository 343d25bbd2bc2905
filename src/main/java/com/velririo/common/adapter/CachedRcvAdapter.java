/*
 * Feeds a RecyclerView from a list of items and, when the list is replaced, compares the old and
 * new primary keys with a text diff so that only inserted, removed or changed ranges are announced
 * instead of a full refresh. Subclasses supply the key, view type and item view for each entry and
 * receive click and long-click callbacks. The keys from the last refresh are cached as strings.
 * updateDataList stores the new list and then calls handleDataSetChanged, which diffs against that
 * cache and replaces it. Each row's stable id is the hash of its key.
 */
package com.velririo.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.common.AdapterItem;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

public abstract class CachedRcvAdapter<T> extends RecyclerView.Adapter {

    private List<T> mDataList;
    /**
     * Keys of mDataList as of the last handleDataSetChanged call; they are held in a separate list
     * of strings, so changing mDataList in place and then calling handleDataSetChanged still
     * yields a real diff.
     */
    private List<String> itemIds;

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Shared by every view holder; it turns a clicked adapter position into a call on this
     * adapter's onItemClick or onItemLongClick, which look up the item.
     */
    private ItemClickCallback mClickCallback = new ItemClickCallback() {
        @Override
        public void onClick(int position) {
            //当前 adapter 做统一的回调

            CachedRcvAdapter.this.onItemClick(position);


        }

        @Override
        public boolean onLongClick(int position) {
            return CachedRcvAdapter.this.onItemLongClick(position);
        }
    };


    protected CachedRcvAdapter() {
        // Stable ids let RecyclerView match rows across the range notifications sent by
        // handleDataSetChanged; each id comes from getItemId.
        setHasStableIds(true);
    }

    public void handleDataSetChanged() {
        //本方法处理 recycler view在数据变化时刷新，动画效果做diff
        if (itemIds == null || itemIds.isEmpty()) {
            // With no cached keys, as on first load, there is nothing to diff against, so the
            // whole list is redrawn and its keys are cached.
            notifyDataSetChanged();
            itemIds = getIdsOfDataList();

            return;
        }

        List<String> idsOfDataList = getIdsOfDataList();

        // When the new list is empty every row goes away, so a full refresh replaces the diff.
        if (idsOfDataList.isEmpty()) {
            itemIds = idsOfDataList;
            notifyDataSetChanged();
            return;
        }

        // Diffs old keys against new keys; a delta's original chunk holds positions in the old
        // list and its revised chunk holds positions in the new list.
        Patch patch = DiffUtils.diff(itemIds, idsOfDataList);

        List<Delta> deltas = patch.getDeltas();

        // The cache is replaced before notifying, so the next call diffs against this list.
        itemIds = idsOfDataList;

        // Identical key sequences still get a full refresh, so rows whose contents changed under
        // the same key are rebound.
        if (deltas.isEmpty()) {
            notifyDataSetChanged();
        } else {
            for (Delta delta : deltas) {
                if (delta.getType() == Delta.TYPE.INSERT) {
                    Log.e("magic", " item inserted +++++, pos " + delta.getRevised().getPosition() + ", size " + delta.getRevised().size());
                    // Example: keys [a,b,c] becoming [a,x,b,c] give one INSERT at revised position
                    // 1 of size 1, so row 1 is inserted and onDataInserted receives 1 and item x;
                    // for a longer insert only the first new item is passed.
                    notifyItemRangeInserted(delta.getRevised().getPosition(), delta.getRevised().size());
                    onDataInserted(delta.getRevised().getPosition(), mDataList.get((delta.getRevised().getPosition())));
                } else if (delta.getType() == Delta.TYPE.DELETE) {
                    Log.e("magic", " item deleted +++++");
                    // Example: [a,b,c] becoming [a,c] give a DELETE of size 1 at position 1, so
                    // one row is removed at 1.
                    notifyItemRangeRemoved(delta.getRevised().getPosition(), delta.getOriginal().size());
                } else {
                    Log.e("magic", " item changed +++++");
                    // A CHANGE delta (keys replaced in place) is reported as a change over the
                    // common range, plus an insert or remove for any difference in size.
                    int changed = Math.min(delta.getOriginal().size(), delta.getRevised().size());
                    // Example: [a,b] becoming [a,x,y] give a CHANGE at position 1 with sizes 1 and
                    // 2, so changed is 1, row 1 is rebound and one row is inserted at 2.
                    notifyItemRangeChanged(delta.getRevised().getPosition(), changed);
                    if (delta.getRevised().size() > changed) {
                        notifyItemRangeInserted(delta.getRevised().getPosition() + changed, delta.getRevised().size() - changed);
                    } else if (delta.getOriginal().size() > changed) {
                        notifyItemRangeRemoved(delta.getRevised().getPosition() + changed, delta.getOriginal().size() - changed);
                    }
                }
            }
        }
    }

    public List<T> getData() {
        return mDataList;
    }


    public T getItemData(int pos) {
        return mDataList == null ? null : mDataList.get(pos);
    }


    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void updateDataList(List<T> dataList) {

        mDataList = dataList;
        handleDataSetChanged();

    }


    public abstract int getItemType(T dodObject);
    /**
     * Hook run once for each INSERT delta with the position of the first inserted row and its
     * item; it does nothing unless overridden.
     */
    protected void onDataInserted(int pos, T data){}

    @Override
    public int getItemViewType(int position) {
        return getItemType(mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the key string, so a row keeps its id for as long as its key is
        // unchanged.
        return getPrimaryKeyColumn(mDataList.get(position)).hashCode();
    }

    protected abstract String getPrimaryKeyColumn(T data);


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // createItem is called once for each new view holder, and that holder keeps the returned
        // item for all of its later binds.
        return new RcvAdapterItem(parent.getContext(), parent, createItem(viewType), mClickCallback);
    }

    private void onItemClick(int position) {

        onListItemClicked(position, mDataList.get(position));

    }

    private boolean onItemLongClick(int position) {

        return onListItemLongClicked(position, mDataList.get(position));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RcvAdapterItem item = (RcvAdapterItem) holder;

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


    /**
     * Builds the keys in list order; a null or empty data list yields a new empty list.
     */
    private List<String> getIdsOfDataList() {
        if (mDataList == null || mDataList.size() == 0) return new ArrayList<>(0);
        List<String> ids = new ArrayList<>(mDataList.size());
        for (int i = 0; i < mDataList.size(); i++) {
            ids.add(getPrimaryKeyColumn(mDataList.get(i)));
        }

        return ids;
    }

    private static class RcvAdapterItem extends RecyclerView.ViewHolder {

        protected AdapterItem item;

        RcvAdapterItem(Context context, ViewGroup viewGroup, AdapterItem item, ItemClickCallback clickCallback) {
            // The layout comes from the item and is inflated against the parent without attaching
            // it, since RecyclerView attaches holder views itself.
            super(LayoutInflater.from(context).inflate(item.getLayoutResId(), viewGroup, false));
            this.item = item;
            // bindViews and then setViews run once per holder on its new view, before any
            // handleData call.
            this.item.bindViews(itemView);
            this.item.setViews(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is the position reported while the holder has no adapter position, such
                    // as while its row is being removed; those clicks are dropped.
                    if (getAdapterPosition() == -1) return;
                    clickCallback.onClick(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() == -1) return false;
                    return clickCallback.onLongClick(getAdapterPosition());
                }
            });
        }

    }

    private interface ItemClickCallback {
        void onClick(int pos);

        boolean onLongClick(int pos);
    }
}
