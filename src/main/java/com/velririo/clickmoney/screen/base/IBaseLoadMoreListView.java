/*
 * Lets a presenter fill a list screen page by page with rows of type E: it reads, replaces and
 * clears the data, sends RecyclerView-style change notices, and says whether more pages remain.
 */
package com.velririo.clickmoney.screen.base;

import java.util.List;

/**
 * A list screen that BaseListPresenter fills page by page.
 */
public interface IBaseLoadMoreListView<E> extends IBaseView {

    boolean displayContent();

    int getItemCount();

    void addAll(List<E> items);

    void setData(List<E> items);

    List<E> getData();

    void clearData();

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyDataSetChanged();

    void notifyItemChanged(int position);

    void notifyItemRemoved(int position);

    boolean supportLoadMore();

    void setHasMoreDataToLoad(boolean hasMoreItems);

    void doRefresh();
}
