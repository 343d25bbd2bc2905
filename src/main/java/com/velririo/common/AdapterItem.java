package com.velririo.common;

import android.view.View;

/**
 * Item to be hold in the ListAdapter
 *
 * @param <T> type of the item
 */
public interface AdapterItem<T> {

    /**
     * Called to bind views for this item
     */
    void bindViews(View root);

    void setViews(View root);

    void handleData(T object, int pos);

    int getLayoutResId();
}
