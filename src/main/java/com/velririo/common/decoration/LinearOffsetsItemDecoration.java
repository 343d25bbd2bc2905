package com.velririo.common.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of setItemOffsets pixels between neighbouring items of a linear list, along the
 * list's orientation. No gap goes before the first item or after the last.
 */
public class LinearOffsetsItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private int mItemOffset = 0;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
     */
    public LinearOffsetsItemDecoration(int orientation) {
        mOrientation = orientation;
    }

    public void setItemOffsets(int offsetInPx) {
        mItemOffset = offsetInPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every item but the first is pushed away from the one before it.
        if (position <= 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(mItemOffset, 0, 0, 0);
        } else {
            outRect.set(0, mItemOffset, 0, 0);
        }
    }
}
