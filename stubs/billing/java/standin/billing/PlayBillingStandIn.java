// Stand-in for the Play Store's in-app billing service (IInAppBillingService, bound with the action
// com.android.vending.billing.InAppBillingService.BIND), which can't be had here. The app's billing
// library (Checkout) reaches it in its place once a test registers it as that binding under
// Robolectric. It lists the store products the app names, with prices, and its purchase screen
// answers every purchase unpaid (cancelled) unless a test has set it to paid. Only the calls the
// library makes for this app are answered; the others say billing is unavailable.
package standin.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the catalogue, the paid but unconsumed purchases and the order count in this object only,
 * so a new instance starts with nothing owned, whereas Play keeps purchases for the account. A
 * purchase runs getBuyIntent, then purchaseScreen with that intent, which records it in owned.
 * getPurchases then lists it, and consumePurchase drops it by token, after which the SKU can be
 * bought again. The synchronized methods share that state.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    /** The intent Checkout binds the store's billing service with. */
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final String ACTION_PURCHASE_SCREEN = "standin.billing.PURCHASE";
    private static final String INAPP = "inapp";
    // The store's response codes.
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    /** A product as the store lists it: the title carries the app's name, as Play's do. */
    private static class Product {
        final String sku;
        final String title;
        final String description;
        final long priceMicros;

        Product(String sku, String title, String description, long priceMicros) {
            this.sku = sku;
            this.title = title + " (Click Money)";
            this.description = description;
            this.priceMicros = priceMicros;
        }

        String json() throws JSONException {
            // The price is always in Taiwan dollars, in one fixed form with whole units and .00
            // (30000000 micros gives NT$30.00), while Play formats it for the buyer's country and
            // locale.
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", INAPP)
                    .put("price", "NT$" + priceMicros / 1000000 + ".00")
                    .put("price_amount_micros", priceMicros)
                    .put("price_currency_code", "TWD")
                    .put("title", title)
                    .put("description", description)
                    .toString();
        }
    }

    private final Context context;
    private final Map<String, Product> products = new LinkedHashMap<>();
    /** sku to the purchase data of a paid, not yet consumed purchase. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean paid;
    private int orders;

    public PlayBillingStandIn(Context context) {
        this.context = context;
        add(new Product("package_s", "Small pack_100 pig coins", "100 pig coins", 30000000L));
        add(new Product("package_m", "Medium pack_500 pig coins", "500 pig coins\nbonus:50", 150000000L));
        add(new Product("package_l", "Large pack_1000 pig coins", "1000 pig coins\nbonus:200", 300000000L));
        add(new Product("auction_sell_slot_1", "Selling slot_+1 selling slot", "Sell one more item at a time", 30000000L));
        add(new Product("auction_sell_slot_3", "Selling slot_+3 selling slots", "Sell three more items at a time", 75000000L));
        add(new Product("auction_sell_slot_5", "Selling slot_+5 selling slots", "Sell five more items at a time", 120000000L));
        add(new Product("friend_max_1", "Friends_+10 friends", "Ten more friends on your list", 30000000L));
        add(new Product("friend_max_3", "Friends_+30 friends", "Thirty more friends on your list", 75000000L));
        add(new Product("friend_max_5", "Friends_+50 friends", "Fifty more friends on your list", 120000000L));
        add(new Product("auction_max_price_10000", "Price ceiling_10000 pig coins",
                "Sell items for up to 10000 pig coins", 90000000L));
    }

    private void add(Product product) {
        products.put(product.sku, product);
    }

    /** Whether the purchase screen takes the payment; unpaid (false) unless a test sets it. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The SKUs bought and not yet consumed. */
    public synchronized List<String> ownedSkus() {
        return new ArrayList<>(owned.keySet());
    }

    /**
     * The store's purchase screen for a buy intent that getBuyIntent handed out: what it returns
     * to the activity that started it. Unpaid, the buyer backs out and nothing is bought.
     */
    public synchronized Instrumentation.ActivityResult purchaseScreen(Intent buyIntent) {
        String sku = buyIntent.getStringExtra("sku");
        Intent data = new Intent();
        if (!paid) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        JSONObject purchase;
        try {
            orders++;
            purchase = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", orders))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("payload"))
                    .put("purchaseToken", "token-" + sku + "-" + orders);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, purchase);
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", signature(purchase));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** The stand-in has no store key to sign with: its signature only names the order. */
    private static String signature(JSONObject purchase) {
        return "unsigned:" + purchase.optString("orderId");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion and packageName are ignored here and in every method below, whereas Play's
        // service checks them.
        return INAPP.equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        if (INAPP.equals(type)) {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Product product = products.get(sku);
                if (product == null) continue;
                try {
                    details.add(product.json());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!INAPP.equals(type) || !products.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return answer;
        }
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN)
                .setPackage(STORE_PACKAGE)
                .putExtra("sku", sku)
                .putExtra("payload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (INAPP.equals(type)) {
            for (JSONObject purchase : owned.values()) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add(signature(purchase));
            }
        }
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is set, so every owned
        // purchase comes back in one answer, while Play may split a long list across calls.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return unavailable();
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return unavailable();
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSubscriptionManagementIntent(int apiVersion, String packageName, String sku, String type,
                                                  Bundle extraParams) {
        return unavailable();
    }

    @Override
    public Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken,
                                          Bundle extraParams) {
        return unavailable();
    }

    @Override
    public Bundle consumePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
                                             Bundle extraParams) {
        return unavailable();
    }

    @Override
    public Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle,
                                           Bundle extraParams) {
        return unavailable();
    }

    @Override
    public Bundle acknowledgePurchaseExtraParams(int apiVersion, String packageName, String purchaseToken,
                                                 Bundle extraParams) {
        return unavailable();
    }
}
