/*
 * Wraps the Audience Network rewarded video for the Lua layer, in the same way as the AdMob
 * helper. The singleton reads the placement id, initializes the SDK, creates one rewarded ad with
 * a listener and starts loading. Loads run on the UI thread and are skipped while an ad is loaded.
 * A finished video calls the Lua success callback on the GL thread, and a show with nothing loaded
 * calls the fail callback; both paths release the handles. Closing the video reloads and restores
 * the retry budget.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cq.games.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FaceBookAdsHelper extends AdBase {
    /**
     * Volatile because the listener and the posted UI-thread check write it, while GoogleAdsLoad's
     * caller reads it.
     */
    private volatile String loadResult = "0";
    private static FaceBookAdsHelper faceBookAdsHelper = null;

    /**
     * Static so that the singleton's UI-thread posts can reach it; every constructor call sets it.
     */
    private static Activity activity = null;

    private static String PLACEMENT_ID = "";
    private RewardedVideoAd rewardedVideoAd;
    private Context context;

    public FaceBookAdsHelper(Activity activity) {
        // Both fields must be set before init(), which reads context and posts through activity.
        this.context = activity;
        FaceBookAdsHelper.activity = activity;
        init();
    }
    public static FaceBookAdsHelper  init(Activity activity) {
        // Only the first call constructs the helper, so any activity passed in later is ignored.
        if (faceBookAdsHelper == null) {
            faceBookAdsHelper = new FaceBookAdsHelper(activity);
        }
        return faceBookAdsHelper;
    }

    /**
     * Budget for reloads after load errors; the close handler restores it to 5.
     */
    private  int MaxTryNumber = 5;
    private final String TAG = FaceBookAdsHelper.class.getSimpleName();

    private void init(){

        PLACEMENT_ID =  context.getString(R.string.fb_placement_id);

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(context);

        rewardedVideoAd = new RewardedVideoAd(context,PLACEMENT_ID);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Rewarded video ad failed to load; retry a limited number of times
                if (MaxTryNumber >= 0) loadRewardedVideoAd();
                // Decrementing after the check allows six retries: errors seen at 5 down to 0 each
                // reload, and the error seen at -1 does not.
                MaxTryNumber = MaxTryNumber - 1;
                Log.e(TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                // Readiness is reported at once; only a GoogleAdsLoad check resets it to "0".
                loadResult = "1";

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded video ad impression
                Log.d(TAG, "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded video completed
                Log.d(TAG, "Rewarded video completed!");
                // Call method to give reward, on the GL thread, where Lua runs
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        // Completion, not a separate reward event, counts as success here, so a
                        // video closed before the end calls neither Lua callback.
                        adPlaySuccess();
                    }
                });
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed

                // Rewarded video is loaded again
                loadRewardedVideoAd();
                // Resetting after the reload request lets the new load retry up to six times on
                // errors.
                MaxTryNumber = 5;
                Log.d(TAG, "Rewarded video ad closed!");
            }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        loadRewardedVideoAd();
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
     * Uses the same message and release order as the AdMob helper, so Lua sees one failure
     * contract for both providers.
     */
    private void adPlayFail() {
        String message = "Has some problem. Please try again! ";
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaAdMobFailCallback, message);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobSuccessCallback);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaAdMobFailCallback);
    }

    public void loadRewardedVideoAd() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Skipping while loaded keeps a ready ad from being replaced by the periodic
                // reload in AdsHelper.getAdsLoad.
                if (!rewardedVideoAd.isAdLoaded()) {
                    rewardedVideoAd.loadAd();
                }
            }
        });

    }


    public void showRewardedVideo(final int successCallback, final int failCallback){
        faceBookAdsHelper.showGoogAds(successCallback,failCallback);
    };


    /**
     * Same contract as the AdMob helper: "1" or "0", read from the stored result, which a loaded
     * ad sets at once and the posted check updates.
     */
    public  String GoogleAdsLoad(){

        if(faceBookAdsHelper.rewardedVideoAd == null) {
            faceBookAdsHelper.loadResult ="0";
            return faceBookAdsHelper.loadResult;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                String isAdReady ="0";
                if (faceBookAdsHelper.rewardedVideoAd.isAdLoaded()) {
                    isAdReady ="1";
                }
                faceBookAdsHelper.loadResult = isAdReady;
            }
        });
        return faceBookAdsHelper.loadResult;
    }

    public  void showPubVideo(final int successCallback, final int failCallback){
        faceBookAdsHelper.showGoogAds(successCallback,failCallback);
    }

    private void showGoogAds(final int successCallback, final int failCallback){
        // Stored in AdBase's shared static fields before the post. A second show before the first
        // one ends replaces them.
        mLuaAdMobSuccessCallback = successCallback;
        mLuaAdMobFailCallback = failCallback;
        activity.runOnUiThread(new Runnable() {
            public void run() {

                // Reads through the singleton rather than this, so it acts on the single ad that
                // init created.
                if (faceBookAdsHelper.rewardedVideoAd.isAdLoaded()) {
                    faceBookAdsHelper.rewardedVideoAd.show();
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
