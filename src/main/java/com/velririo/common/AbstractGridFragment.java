/*
 * Shows an adapter's items in a three-column vertical grid. onCreateView inflates the layout,
 * binds the view fields with ButterKnife and then configures the list in setupContentReference.
 * The pull-down layout is disabled when present. An adapter observer, registered during setup and
 * removed in onDestroyView, switches between the empty view and the grid as items are inserted or
 * removed or the data set changes.
 */
package com.velririo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velririo.clickmoney.R;

public abstract class AbstractGridFragment extends BaseLoadingFragment {
    @BindView(android.R.id.list)
    protected RecyclerView mRecyclerView;

    @BindView(android.R.id.empty)
    protected View mEmptyView;
    @Nullable
    @BindView(R.id.pulldown_layout)
    protected SwipeRefreshLayout mPullDownLayout;

    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    protected abstract RecyclerView.Adapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // Binding must come before setupContentReference, which reads mEmptyView and
        // mPullDownLayout.
        ButterKnife.bind(this, view);
        setupContentReference(view);
        return view;
    }

    protected int getLayoutResId() {
        return R.layout.base_recyclerview;
    }

    @Override
    protected void setupContentReference(View view) {
        super.setupContentReference(view);
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // Three columns, vertical, not reversed: for example, 7 items fill rows of 3, 3 and 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged rebinds a cell in place instead of
        // cross-fading it.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setAdapter(getAdapter());

        if (mPullDownLayout != null) {
            // Keeps the layout in place but turns off its swipe gesture, so no refresh can start.
            mPullDownLayout.setEnabled(false);
        }

        if (mEmptyView != null) getAdapter().registerAdapterDataObserver(mDataObserver);
        updateEmptyView();

        hideContent(false);
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterAdapterDataObserver throws IllegalStateException for an observer that is not
        // registered, so the hasObservers check guards that call.
        if (mEmptyView != null && getAdapter().hasObservers()) getAdapter().unregisterAdapterDataObserver(mDataObserver);
    }

}
