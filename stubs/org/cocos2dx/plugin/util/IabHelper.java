/*
 * Stand-in for Google Play's in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase is made only from what Google Play's purchase screen hands back, and nothing in
 * the app plays that screen. What the store knows, the products on sale and the purchases owned,
 * lives as long as the process, as Google Play's does on the device.
 */
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class IabHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();

    /** Only a test may call this: puts a product on sale, given as its SkuDetails JSON. */
    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        sProducts.put(details.getSku(), details);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private boolean mSetupDone = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void disposeWhenFinished() {
        mSetupDone = false;
        mPurchaseListener = null;
    }

    /** Throws while not set up, after disposal, or while a purchase flow waits for its result. */
    private void checkReady(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform " + operation);
        }
        if (mPurchaseListener != null) {
            throw new IllegalStateException("Can't start " + operation + ": a purchase flow is in progress");
        }
    }

    /** Opens the store's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkReady("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
                .putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Purchase not paid."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            sOwned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Bad purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, null, listener);
    }

    /** The owned purchases and, with querySkuDetails, the details of those and of moreItemSkus. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            QueryInventoryFinishedListener listener) {
        checkReady("queryInventory");
        Inventory inv = new Inventory();
        for (Purchase purchase : sOwned.values()) {
            inv.addPurchase(purchase);
        }
        if (querySkuDetails) {
            Set<String> skus = new LinkedHashSet<>(sOwned.keySet());
            if (moreItemSkus != null) {
                skus.addAll(moreItemSkus);
            }
            for (String sku : skus) {
                if (sProducts.containsKey(sku)) {
                    inv.addSkuDetails(sProducts.get(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inv);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkReady("consume");
        IabResult result = sOwned.remove(purchase.getSku()) != null
                ? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        listener.onConsumeFinished(purchase, result);
    }
}
