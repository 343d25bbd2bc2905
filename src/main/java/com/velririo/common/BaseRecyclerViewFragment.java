/*
 * Drives a paged RecyclerView list from an RxJava Observable. Subclasses return one page per
 * offset from getListResponse, and fetchData subscribes on the io scheduler, delivers on the main
 * thread, and either replaces the list (offset 0) or appends to it. The inherited isLoading and
 * hasMoreItems flags and the paginate object are updated after each result, so load-more stops
 * once a page comes back empty. Item typing and click handling are forwarded from the adapter to
 * overridable hooks.
 */
package com.velririo.common;

import androidx.recyclerview.widget.RecyclerView;

import com.velririo.clickmoney.rest.model.response.ListResponse;
import com.velririo.clickmoney.util.CommonUtils;
import com.velririo.common.adapter.CommonRcvAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public abstract class BaseRecyclerViewFragment<E, T extends ListResponse<E>> extends
    AbstractRecyclerViewFragment {

  /**
   * Starts with null data. The anonymous subclass only forwards item type, view creation and
   * clicks to this fragment's methods.
   */
  private CommonRcvAdapter<E> mAdapter = new CommonRcvAdapter<E>(null) {
    @Override
    public int getItemType(E item) {
      return getListItemType(item);
    }

    @Override
    public AdapterItem createItem(int type) {
      return createListItem(type);
    }

    @Override
    public void onListItemClicked(int position, E item) {
      onItemClicked(position, item);
    }

    @Override
    public boolean onListItemLongClicked(int position, E item) {
      return onItemLongClicked(position, item);
    }
  };

  @Override
  protected RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  @Override
  protected void fetchData(final int offset) {
    // A call made while a fetch is in flight is ignored. isLoading is set in doOnSubscribe, which
    // sits after subscribeOn and so runs on the calling thread at subscribe time.
    if (!isLoading) {
      mFetchSubscription = getListResponse(offset)
          .subscribeOn(Schedulers.io())
          .doOnSubscribe(new Action0() {
            @Override
            public void call() {
              isLoading = true;
              showToolbarProgress(true);
            }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<ListResponse<E>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              showToolbarProgress(false);
              isLoading = false;
              displayContent();
              if (mPullDownLayout != null) {
                mPullDownLayout.setRefreshing(false);
              }
              CommonUtils.showToast(e.getMessage(), getActivity());
            }

            @Override
            public void onNext(ListResponse<E> response) {
              showToolbarProgress(false);
              isLoading = false;
              List<E> fetchedItems = response.getItems();
              if (fetchedItems != null && !fetchedItems.isEmpty()) {
                // Example: with 20 rows shown and 10 fetched at a positive offset, the new rows
                // are appended and positions 20 to 29 are reported as inserted.
                if (offset > 0) {
                  int curSize = getAdapter().getItemCount();
                  mAdapter.getData().addAll(fetchedItems);
                  hasMoreItems = true; // load more
                  getAdapter().notifyItemRangeInserted(curSize, fetchedItems.size());

                } else {
                  mAdapter.setData(fetchedItems);
                  if (supportLoadMore()) {
                    hasMoreItems = true;
                    if (paginate != null) {
                      paginate.setHasMoreDataToLoad(true);
                    }
                  }
                  getAdapter().notifyDataSetChanged();
                }
              } else { // nothing found
                // An empty first page clears the list, while an empty later page keeps what is
                // shown and just ends load-more.
                if (offset == 0) {
                  mAdapter.clearData();
                  mAdapter.notifyDataSetChanged();
                }
                hasMoreItems = false; // no need to load more
                if (paginate != null) {
                  paginate.setHasMoreDataToLoad(false);
                }
              }

              displayContent();
              if (mPullDownLayout != null) {
                mPullDownLayout.setRefreshing(false);
              }

            }
          });
    }
  }

  protected abstract Observable<T> getListResponse(int offset);

  /**
   * Edits the list and notifies only the changed position. pos must be a valid index, though add
   * also accepts the current size.
   */
  protected void addData(int pos, E e) {
    mAdapter.getData().add(pos, e);
    mAdapter.notifyItemInserted(pos);
  }

  protected void updateData(int pos, E e) {
    mAdapter.getData().set(pos, e);
    mAdapter.notifyItemChanged(pos);
  }

  protected void removeData(int pos) {
    mAdapter.getData().remove(pos);
    mAdapter.notifyItemRemoved(pos);
  }

  protected List<E> getData() {
    return mAdapter.getData();
  }

  protected int getListItemType(E e) {
    return 0;
  }

  protected void onItemClicked(int position, E item) {
    // Override this
  }

  protected boolean onItemLongClicked(int position, E item) {
    // Override this
    return false;
  }
}
