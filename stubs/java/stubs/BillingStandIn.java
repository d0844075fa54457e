/*
 * Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid: a buy
 * intent is answered "user cancelled" (1), nothing is owned, and consuming what isn't owned
 * answers 8. Only a test's own call (answerBuyWith, own) makes it answer otherwise.
 */
package stubs;

import android.app.PendingIntent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    private final long priceMicros;
    private int buyResponse = 1;
    private PendingIntent buyIntent;
    private final Map<String, String> ownedBySku = new LinkedHashMap<>();

    public BillingStandIn(double price) {
        this.priceMicros = Math.round(price * 1000000);
    }

    /** Test only: the next purchase is answered with this response code and buy intent. */
    public void answerBuyWith(int responseCode, PendingIntent buyIntent) {
        this.buyResponse = responseCode;
        this.buyIntent = buyIntent;
    }

    /** Test only: the user owns this purchase (its purchase data JSON, with productId and purchaseToken). */
    public void own(String purchaseData) throws JSONException {
        ownedBySku.put(new JSONObject(purchaseData).getString("productId"), purchaseData);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        // Every requested SKU gets details with one shared price and no price text, title or
        // description; the Play Store gives those and leaves out unknown SKUs.
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("price_amount_micros", priceMicros).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (ownedBySku.containsKey(sku)) {
            return response(7);
        }
        Bundle answer = response(buyResponse);
        answer.putParcelable("BUY_INTENT", buyIntent);
        answerBuyWith(1, null);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedBySku.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedBySku.values()));
        // The signature list is always empty, while the Play Store gives one signature per
        // purchase alongside the data list.
        answer.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> owned : ownedBySku.entrySet()) {
            try {
                if (new JSONObject(owned.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                    ownedBySku.remove(owned.getKey());
                    return 0;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
