/*
 * The Google Play build's activity. It adds the Facebook, AppsFlyer, Google Play and ads helpers
 * after the base SDK setup, sends activity results to them, and frees the Google Play helper when
 * the activity is destroyed.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.sdk.AdsHelper;
import org.cocos2dx.sdk.AppsFlyerHelper;
import org.cocos2dx.sdk.FacebookHelper;
import org.cocos2dx.sdk.GooglePlayHelper;

/**
 * googleplay 版本启动游戏
 */

public class GoogleActivity  extends AppActivity{
    /**
     * Log标签
     */
    static final String TAG = "GoogleActivity";

    protected void initThirdSdk() {
        Log.d(TAG, "initThirdSdk start ");
        super.initThirdSdk();

        FacebookHelper.init(this);
        AppsFlyerHelper.init(this);
        GooglePlayHelper.init(this);
        AdsHelper.init(this);

        Log.d(TAG, "initThirdSdk end ");
    }

    /**
     * The Facebook helper always sees the result. The base class gets it only when the Google Play
     * helper exists and reports it as not handled.
     */
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        if(FacebookHelper.getInstance() != null)
            FacebookHelper.getInstance().onActivityResult(requestCode, responseCode, data);

        if(GooglePlayHelper.getInstance() != null) {
            boolean handled = GooglePlayHelper.getInstance().onActivityResult( requestCode, responseCode, data);
            if(!handled) {
                super.onActivityResult(requestCode, responseCode, data);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after the base teardown. It is skipped if the helper was never initialised.
        if(GooglePlayHelper.getInstance() != null)
            GooglePlayHelper.getInstance().free();
    }
}
