package com.velririo.common.observable;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

/**
 * ObservableListView that can hold its layout while rows are inserted.
 */
public class ObservableDynamicListView extends ObservableListView implements LayoutBlockable {

    private boolean mBlockLayoutChildren = false;

    public ObservableDynamicListView(Context context) {
        super(context);
    }

    public ObservableDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableDynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBlockLayoutChildren(boolean block) {
        mBlockLayoutChildren = block;
    }

    @Override
    protected void layoutChildren() {
        // While blocked the rows keep their places; the next unblocked layout places them anew.
        if (!mBlockLayoutChildren) {
            super.layoutChildren();
        }
    }
}
