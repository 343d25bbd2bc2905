package com.velririo.clickmoney.screen.base;

import java.util.List;

/**
 * A list screen with one header item and placeholder rows that are filled in window by window
 * (HeaderPreloadListPresenter). It has no load-more paging.
 */
public interface IHeaderPreloadListView<H> extends IBaseView {

    boolean displayContent();

    void onHeaderDataObtained(H header);

    void clearHeaderData();

    void addAll(List items);

    void setData(List items);

    List getData();

    void clearData();

    /**
     * The number of data rows (placeholders included), without the header row.
     */
    int getRealItemCount();

    int getItemCount();

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeChanged(int positionStart, int itemCount);

    void notifyDataSetChanged();

    void notifyItemChanged(int position);

    void notifyItemRemoved(int position);

    void doRefresh();
}
