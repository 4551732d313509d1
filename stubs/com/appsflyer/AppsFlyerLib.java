/*
 * Stand-in for AppsFlyer (ad attribution, not rebuilt here): each call is logged under the tag
 * "AppsFlyerLib" with its parameters and the customer user id, as the SDK would send it.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private String mCustomerUserId = null;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void init(String devKey, AppsFlyerConversionListener conversionListener) {
        Log.d(TAG, "init " + devKey);
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    public void trackAppLaunch(Context context, String devKey) {
        Log.d(TAG, "trackAppLaunch " + devKey + " customerUserId=" + mCustomerUserId);
    }

    public void enableUninstallTracking(String senderId) {
        Log.d(TAG, "enableUninstallTracking " + senderId);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking " + application.getPackageName() + " customerUserId=" + mCustomerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues + " customerUserId=" + mCustomerUserId);
    }
}
