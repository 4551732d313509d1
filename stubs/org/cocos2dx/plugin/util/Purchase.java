/*
 * Stand-in for Google Play's in-app billing (see IabHelper): one purchase, read from its JSON.
 */
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one purchase's JSON once; each getter reads a field from it, giving empty text or zero
 * when missing.
 */
public class Purchase {
    private final String mOriginalJson;
    private final JSONObject mJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mJson = new JSONObject(jsonPurchaseInfo);
        mSignature = signature;
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return mJson.optLong("purchaseTime");
    }

    public String getToken() {
        return mJson.optString("purchaseToken");
    }

    public String getPackageName() {
        return mJson.optString("packageName");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
