/*
 * Stand-in for Google Play's in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends as a failure unless a test's own call to setPaying(true) has set it
 * to pay. What the store knows, the products on sale and the purchases owned, lives as long as the
 * process, as Google Play's does on the device.
 */
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static boolean sPaying = false;
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();

    /** Only a test may call this: the purchase flows that follow are paid. */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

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

    private final Context mContext;
    private boolean mSetupDone = false;
    private int mRequestCode;
    private String mPurchaseSku;
    private String mPurchasePayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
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
        mPurchaseSku = sku;
        mPurchasePayload = extraData;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (resultCode != Activity.RESULT_OK || !sPaying) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "Purchase not paid."), null);
            return true;
        }
        try {
            String json = new JSONObject().put("productId", mPurchaseSku).put("developerPayload", mPurchasePayload)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", UUID.randomUUID().toString())
                    .put("packageName", mContext.getPackageName()).toString();
            Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8))));
            sOwned.put(mPurchaseSku, purchase);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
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
