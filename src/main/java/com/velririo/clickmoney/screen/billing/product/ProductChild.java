/*
 * Wraps a store Sku and its optional Purchase, and at construction derives a display title, a list
 * of description lines and a bonus credit count from the Sku's text. The constructor order
 * matters: takeBonus reads descList, so parseDescList must run before it, and takeBonus also
 * removes the bonus line from that list. Instances sort by descending price.
 */
package com.velririo.clickmoney.screen.billing.product;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class ProductChild implements Comparable<ProductChild> {
    final Sku sku;
    final Purchase purchase;
    final String title;
    final List<String> descList;
    final int bonus;

    public ProductChild(Sku sku, Purchase purchase) {
        this.sku = sku;
        this.purchase = purchase;
        title = getRealTitle();
        descList = parseDescList();
        bonus = takeBonus();
    }

    public String getPrice() {
        return sku.price;
    }

    public int getBonusCredits() {
        return bonus;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes the part after the last underscore of the trimmed title, e.g. "pack_gold (App)"
     * becomes "pack_gold" and then "gold"; a title without underscores comes back whole.
     */
    private String getRealTitle() {
        String original = getOriginalTitle();
        String[] chunks = original.split("_");
        return chunks[chunks.length - 1];
    }

    /**
     * Cuts from the first "(" onward, plus one space just before it if present; a "(" at index 0
     * is ignored and the whole title is kept.
     */
    private String getOriginalTitle() {
        int index = sku.title.indexOf("(");
        if (index > 0) {
            if (sku.title.charAt(index - 1) == ' ') {
                return sku.title.substring(0, index - 1);
            }
            return sku.title.substring(0, index);
        }
        return sku.title;
    }

    public List<String> getDescriptions() {
        return descList;
    }

    private List<String> parseDescList() {
        return new LinkedList<>(Arrays.asList(sku.description.split("\n")));
    }

    /**
     * Finds the first line starting with "bonus:", removes it from descList and parses the rest,
     * e.g. "bonus:50" gives 50; no such line, or text Integer.parseInt rejects such as "bonus:
     * 50", gives 0.
     */
    private int takeBonus() {
        if (descList != null) {
            String bonusDesc = "";
            for (String desc : descList) {
                if (desc.startsWith("bonus:")) {
                    bonusDesc = desc;
                    break;
                }
            }
            if (!TextUtils.isEmpty(bonusDesc)) {
                descList.remove(bonusDesc);
                bonusDesc = bonusDesc.replace("bonus:", "");
                try {
                    return Integer.parseInt(bonusDesc);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public Sku getSku() {
        return sku;
    }

    public boolean isPurchased() {
        return purchase != null;
    }

    @Override
    public int compareTo(ProductChild another) {
        // A larger amount sorts first: a negative diff returns 1.
        long diff = getSku().detailedPrice.amount - another.getSku().detailedPrice.amount;
        if (diff < 0) {
            return 1;
        } else if (diff > 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
