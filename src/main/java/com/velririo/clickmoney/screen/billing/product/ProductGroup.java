/*
 * Groups ProductChild entries under a normalized key: the constructor maps any key starting with
 * one of four known prefixes to that prefix and derives a sort order from it. The key selects icon
 * and title resources, with the package ones as fallback for unknown keys. Children stay sorted by
 * price after each add, and groups sort by order, so "package" (-1) comes first, then other keys
 * (0), then "auction_max_price" (1).
 */
package com.velririo.clickmoney.screen.billing.product;

import com.velririo.clickmoney.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductGroup implements Comparable<ProductGroup> {
    private final String key;
    private final List<ProductChild> productChildList;
    final int order;

    public ProductGroup(String key) {
        this.key = convertToKey(key);
        this.productChildList = new ArrayList<>();
        this.order = getOrderByKey(this.key);
    }

    /**
     * Prefixes are tested in this order, so "package_small" returns "package"; a key matching none
     * is returned unchanged.
     */
    public static String convertToKey(String key) {
        if (key.startsWith("package")) {
            return "package";
        } else if (key.startsWith("auction_sell_slot")) {
            return "auction_sell_slot";
        } else if (key.startsWith("friend_max")) {
            return "friend_max";
        } else if (key.startsWith("auction_max_price")) {
            return "auction_max_price";
        }
        return key;
    }

    public String getKey() {
        return key;
    }

    public int getIconResId() {
        switch (key) {
            case "auction_sell_slot":
                return R.drawable.ic_iap_store_slot;
            case "friend_max":
                return R.drawable.ic_iap_friend_slot;
            case "auction_max_price":
                return R.drawable.ic_iap_price_maximum;
            case "package":
                return R.drawable.ic_iap_value_pack;
        }
        return R.drawable.ic_iap_value_pack;
    }

    public int getTitleResId() {
        switch (key) {
            case "auction_sell_slot":
                return R.string.title_iap_store_slot;
            case "friend_max":
                return R.string.title_iap_friend_slot;
            case "auction_max_price":
                return R.string.title_iap_price_maximum;
            case "package":
                return R.string.title_iap_package;
        }
        return R.string.title_iap_package;
    }

    private int getOrderByKey(String key) {
        switch (key) {
            case "package":
                return -1;
            case "auction_max_price":
                return 1;
        }
        return 0;
    }

    public ProductChild getChild(int index) {
        return productChildList.get(index);
    }

    public void addChild(ProductChild productChild) {
        // Re-sorting on every add keeps getChild indexes in descending price order.
        productChildList.add(productChild);
        sortChild();
    }

    public int childCount() {
        return productChildList.size();
    }

    public void sortChild() {
        Collections.sort(productChildList);
    }

    @Override
    public int compareTo(ProductGroup another) {
        // Orders range only from -1 to 1, so the subtraction cannot overflow.
        return order - another.order;
    }
}
