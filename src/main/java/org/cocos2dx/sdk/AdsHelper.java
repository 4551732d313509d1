/*
 * Chooses one ad provider from the ad_type string resource and forwards Lua calls to it: "0" means
 * AdMob, "1" means Facebook, and anything else means none. The static methods read the singleton
 * without a null check, so init must run first. With no provider they do nothing and readiness is
 * "0".
 */
package org.cocos2dx.sdk;

import android.app.Activity;

import com.cq.games.R;

public class AdsHelper {
    private static AdsHelper adsHelper = null;

    private static Activity activity = null;

    private String adType = "";
    private AdBase adBase = null;

    public AdsHelper(final Activity activity) {

        AdsHelper.activity = activity;
        adType = activity.getString(R.string.ad_type);
        if(adType.equals("0")){
            adBase = AdmobAdsHelper.init(activity);
        }else if(adType.equals("1")){
            adBase = FaceBookAdsHelper.init(activity);
        }else {
            adBase = null;
        }

        if (adBase != null) {
            // Both stamps equal now, so isOutTimeAd returns false until 60 seconds have passed.
            adBase.setStartTime(System.currentTimeMillis()) ;
            adBase.setEndTime(System.currentTimeMillis()) ;
        }
    }


    public static AdsHelper init(Activity activity) {
        if (adsHelper == null) {
            adsHelper = new AdsHelper(activity);
        }
        return adsHelper;
    }

    public static String getAdType(){
        return  adsHelper.adType;
    }

    public static void showPubVideo(final int successCallback, final int failCallback){
        if(adsHelper.adBase !=null){
            adsHelper.adBase.showPubVideo(successCallback,failCallback);
        }
    }
    public  static String getAdsLoad(){
        // Triggers a reload at most once per 60-second window, then reports the provider's stored
        // readiness.
        if(adsHelper.adBase != null && adsHelper.adBase.isOutTimeAd()){
            adsHelper.adBase.loadRewardedVideoAd();
        }
        return adsHelper.adBase != null? adsHelper.adBase.GoogleAdsLoad():"0";
    }

    public static void showRewardedVideo(final int successCallback, final int failCallback){
        if(adsHelper.adBase != null) {
            adsHelper.adBase.showRewardedVideo(successCallback, failCallback);
        }
    }
}
