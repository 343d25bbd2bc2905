/*
 * A generic list page. Base supplies success() and getError(), and the items key fills the list;
 * together these satisfy WithList.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;

import java.util.List;

public class ListResponse<E> extends Base implements WithList<E> {

    private static final String KEY_ITEMS = "items";

    @SerializedName(KEY_ITEMS)
    private List<E> items;

    @Override
    public List<E> getItems() {
        // Returns null, not an empty list, when the JSON has no items key.
        return items;
    }

}
