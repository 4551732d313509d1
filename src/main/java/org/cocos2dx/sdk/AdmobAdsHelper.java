/*
 * Wraps the Google Mobile Ads rewarded video for the Lua layer. Construction reads the app id and
 * ad unit id from resources, then on the UI thread initializes the SDK, attaches a listener and
 * starts the first load. Lua checks readiness through GoogleAdsLoad and shows through
 * showRewardedVideo or showPubVideo. Both show methods store the callback handles, then show or
 * fail on the UI thread. Listener events reload after a close or a failed load, and the result
 * reaches Lua on the GL thread, after which both handles are released.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.util.Log;

import com.cq.games.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdmobAdsHelper extends AdBase {
    /**
     * Instance that the show and readiness methods act on; init replaces it on each call, so the
     * latest construction wins.
     */
    private static AdmobAdsHelper sInstance = null;
    private static Activity mActivity = null;
    private static String APP_ID = "";
    private static String AD_UNIT_ID = "";
    private static AdRequest request = null;

    /**
     * Null until the UI-thread block in the constructor has run, which is why GoogleAdsLoad checks
     * it first.
     */
    private static RewardedVideoAd mRewardedVideoAd = null;

    public AdmobAdsHelper(Activity activity) {

        mActivity = activity;
        APP_ID = mActivity.getString(R.string.gp_ads);
        AD_UNIT_ID = mActivity.getString(R.string.gp_ads_video);

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                MobileAds.initialize(mActivity, APP_ID);

                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);

                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Marks the ad ready without waiting for a GoogleAdsLoad check; only that
                        // check sets the value back to "0".
                        loadResult = "1";
                        System.out.println("---onRewardedVideoAdLoaded");
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        System.out.println("---onRewardedVideoAdOpened");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        System.out.println("---onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // Requests the next video and restores the retry budget, so a later show
                        // can find an ad loaded.
                        loadRewardedVideoAd();
                        MaxTryNumber = 5;
                        System.out.println("---onRewardedVideoAdClosed");
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // Only a granted reward reaches Lua, on the GL thread; a video closed
                        // early calls neither callback.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                adPlaySuccess();
                            }
                        });
                        System.out.println("---onRewarded");
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        System.out.println("---onRewardedVideoAdLeftApplication");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {

                        System.out.println("---onRewardedVideoAdFailedToLoad");
                        // Retries while the budget is at least 0 and decrements after each
                        // failure. Starting at 5, failures seen at 5, 4, 3, 2, 1 and 0 each
                        // trigger a reload, six in all. The failure seen at -1 stops retrying
                        // until a close resets the budget.
                        if (MaxTryNumber >= 0) loadRewardedVideoAd();
                        MaxTryNumber = MaxTryNumber - 1;
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        System.out.println("---onRewardedVideoCompleted");
                    }
                });

                loadRewardedVideoAd();
            }
        });
    }

    public static AdmobAdsHelper init(Activity activity) {
        // Always builds a new helper and re-runs the SDK setup; AdsHelper.init calls this only
        // once.
        sInstance = new AdmobAdsHelper(activity);
        return sInstance;
    }



    /**
     * Both Lua handles are released after one call, so each show must pass fresh handles.
     */
    private void adPlaySuccess() {

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaAdMobSuccessCallback, "success");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobSuccessCallback);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobFailCallback);

    }

    /**
     * Sends a fixed retry message to the fail callback, then releases both handles in the same way
     * as adPlaySuccess.
     */
    private void adPlayFail() {
        String message = "Has some problem. Please try again! ";
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaAdMobFailCallback, message);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobSuccessCallback);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobFailCallback);
    }

    public void loadRewardedVideoAd() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Skips the request while an ad is loaded, so repeated reload triggers from
                // AdsHelper.getAdsLoad leave a ready ad in place.
                if (!mRewardedVideoAd.isLoaded()) {
                    // Kept in the static field because showGoogAds reads it for its test-device
                    // check.
                    request = new AdRequest.Builder().build();
                    mRewardedVideoAd.loadAd(AD_UNIT_ID, request);

                }
            }
        });

    }

    /**
     * Retry budget for failed loads, shared by the listener's failure and close handlers.
     */
    private int MaxTryNumber = 5;

    public void showRewardedVideo(final int successCallback, final int failCallback){
        sInstance.showGoogAds(successCallback,failCallback);
    };

    /**
     * Volatile because it is written on the UI thread and by the listener, and read on the
     * caller's thread.
     */
    private volatile String loadResult = "0";

    /**
     * Returns "1" or "0" as text for Lua. The value is what a loaded ad or the last UI-thread check
     * stored; off the UI thread, the check posted here may not have run yet.
     */
    public  String GoogleAdsLoad(){

        // The rewarded ad is created on the UI thread after construction, so a call made before
        // then reports not ready.
        if(mRewardedVideoAd == null) {
            sInstance.loadResult ="0";
            return sInstance.loadResult;
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                String isAdReady ="0";
                if (mRewardedVideoAd.isLoaded()) {
                    isAdReady ="1";
                }
                sInstance.loadResult = isAdReady;
            }
        });
        return sInstance.loadResult;
    }

    public  void showPubVideo(final int successCallback, final int failCallback){
        sInstance.showGoogAds(successCallback,failCallback);
    }

    private void showGoogAds(final int successCallback, final int failCallback){
        // Stored in AdBase's static fields before the UI-thread post, so that both the listener's
        // success path and adPlayFail find them. A second show before the first one finishes
        // overwrites them.
        mLuaAdMobSuccessCallback = successCallback;
        mLuaAdMobFailCallback = failCallback;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (request.isTestDevice(mActivity)) {
                    Log.i("test", "This is test devices");
                }
                // With no ad loaded, the fail callback runs at once on the GL thread instead of
                // waiting for a load.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run() {
                            adPlayFail();
                        }
                    });
                }
            }
        });
    }
}
