/*
 * Sets up AppsFlyer attribution and sends the game's analytics events to it. Construction
 * initializes the SDK with the af_key resource, sets the customer user id to the device machine
 * code, records the app launch and starts tracking. The conversion listener ignores every
 * callback. Each static track method builds a fresh parameter map and sends one named event
 * through the stored activity's application context, so init must run before any of them.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.cq.games.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.DeviceInfo;
import org.json.JSONObject;

public class AppsFlyerHelper {
    private static AppsFlyerHelper sInstance = null;
    /**
     * Static so that the static track methods can reach the application context.
     */
    private static Activity mActivity = null;
    private static final String AF_DEV_KEY = "@string/af_key";

    public static AppsFlyerHelper init(Activity activity) {
        sInstance = new AppsFlyerHelper(activity);
        return sInstance;
    }

    public AppsFlyerHelper(Activity activity) {
        mActivity = activity;

        AppsFlyerConversionListener conversionDataListener =  new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }
            @Override
            public void onInstallConversionFailure(String s) {
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }
            @Override
            public void onAttributionFailure(String s) {
            }
        };

        AppsFlyerLib.getInstance().init(activity.getString(R.string.af_key), conversionDataListener);

        // Set before startTracking is called below, with the device machine code as the id.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getMachineCode());

        AppsFlyerLib.getInstance().trackAppLaunch(mActivity.getApplicationContext(),activity.getString(R.string.af_key));

        AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_SENDER_ID");

        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
    }

    public static void addAppsFlyerEvent(String eventName, String eventValue){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // The parameter map stays empty, so only the event name is sent.
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, eventParams );
    }

    public static void trackLevel(int level){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // The level is stored as a boxed Integer under af_level.
        eventParams.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_level_achieved", eventParams );
    }

    public static void trackPurchase(String productId, float revenue, String currency){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // Revenue is boxed as a Float, and the currency code is passed through exactly as given.
        eventParams.put("af_revenue", revenue);
        eventParams.put("af_content_type", "inapp");
        eventParams.put("af_content_id", productId);
        eventParams.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventParams);
    }

    public static void trackLogin(String serverId){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("ServerId", serverId);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_login", eventParams );
    }
    public static void trackTutorialCompletion(){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_tutorial_completion", eventParams );
    }

    public static void trackGetHero(){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // The parameter values in this method and the guild methods are fixed, not taken from the
        // caller.
        eventParams.put("star", 6);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "Get_Hero", eventParams );
    }

    public static void trackAddGuild(){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("num", 1);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "Add_Guild", eventParams );
    }

    public static void trackCreateGuild(){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("num", 1);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "Create_Guild", eventParams );
    }

    public static void trackPurchaseCancel(){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "Purchase_Cancel", eventParams );
    }

    public static void trackInitiatedCheckout(String productId, float revenue){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("af_revenue", revenue);
        eventParams.put("af_content_type", "inapp");
        eventParams.put("af_content_id", productId);
        // Currency is fixed to USD, whereas trackPurchase takes it from the caller.
        eventParams.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_initiated_checkout", eventParams);
    }

    public static void trackCompletedRegistration(String method){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put("type", method);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_complete_registration", eventParams );
    }

    public static void trackCustomEvent(String eventName,String eventValue){
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // The event name doubles as the only parameter key. For example, ("open_shop", "3") sends
        // the event open_shop with {open_shop: "3"}.
        eventParams.put(eventName, eventValue);
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, eventParams );
    }

    /**
     * Parses eventValue as a JSON object and sends each top-level key as one parameter of a single
     * event.
     */
    public static void trackCustomEventEx(String eventName,String eventValue){
        Log.i("tracker","  SSSSS  ");
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(eventValue);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, Object> eventParams = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns every value into text, so the number 3 becomes "3" and a nested
                // object becomes its JSON text.
                String value = jsonObject.getString(key);
                Log.i("tracker",key + "  SSSSS  " +value);
                eventParams.put(key, value);
            }
            AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventName, eventParams );

        } catch (Exception e) {
            // Invalid JSON lands here, and no event is sent, because trackEvent sits inside the
            // try.
            e.printStackTrace();
        }
    }
}
