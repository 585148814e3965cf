package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the promotions the server sent (data {"promotions": [{"id": int, "packageId": String,
 * "amountPurchased": int}]}) in memory and under the "pelradexPromotions" storage key.
 */
public class PromotionsManager {

    private static volatile PromotionsManager mInstance;
    private final static Object lock = new Object();

    private Context context;
    private ArrayList<Promotion> promotions;

    private PromotionsManager(Context context) {
        this.context = context;
        // With nothing stored, "[]" gives an empty list, so the list is never null after
        // construction.
        this.promotions = PelradexSDK.getInstance(context).getGson().fromJson(
                PelradexSDK.getInstance(context).getStorageUtil().getString("pelradexPromotions", "[]"),
                new TypeToken<ArrayList<Promotion>>() {
                }.getType());
    }

    /**
     * The first context given is kept; later calls return the same instance and ignore theirs.
     */
    public static PromotionsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new PromotionsManager(context);
            }
        }
        return mInstance;
    }

    /**
     * The sent list replaces the kept one; data without a "promotions" array clears it.
     */
    public void processPromotionsResponse(JSONObject data) {
        JSONArray promotionsArray = data.optJSONArray("promotions");
        // The old list is dropped even when the new one is empty.
        promotions = PelradexSDK.getInstance(context).getGson().fromJson(promotionsArray != null ? promotionsArray.toString() : "[]", new TypeToken<ArrayList<Promotion>>() {
        }.getType());
        // Stored at once, so the next construction starts from this list.
        savePromotions();
    }

    /**
     * The promotion on the package with this sku, or null.
     */
    public Promotion getPackagePromotionObject(String skuId) {
        // The first match wins; entries without a packageId are skipped, and a null sku matches
        // none.
        for (Promotion promotion : promotions) {
            if (promotion.getPackageId() != null && promotion.getPackageId().equals(skuId)) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Stores the promotion's purchase count and sends a "boughtPromotion" event with its id and
     * count.
     */
    public void sendBoughtPromotion(String skuId) {
        Promotion promotion = getPackagePromotionObject(skuId);
        // An unknown sku stores and sends nothing.
        if (promotion == null) {
            return;
        }
        savePromotions();

        Event event = new Event(context);
        event.setName("boughtPromotion");
        event.addCustomData("promotionId", promotion.getId());
        event.addCustomData("skuId", skuId);
        event.addCustomData("amountPurchased", promotion.getAmountPurchased());
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    private void savePromotions() {
        // Writes the whole list, not only the changed entry.
        PelradexSDK.getInstance(context).getStorageUtil().putString("pelradexPromotions", PelradexSDK.getInstance(context).getGson().toJson(promotions));
    }
}
