/*
 * Stand-in for Google Play's in-app billing (see IabHelper): one product on sale, read from its
 * JSON.
 */
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one product's JSON once; getters read fields from it, giving empty text or zero when
 * missing.
 */
public class SkuDetails {
    private final String mJsonSkuDetails;
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJsonSkuDetails = jsonSkuDetails;
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJsonSkuDetails;
    }
}
