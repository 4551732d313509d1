/*
 * Abstract base for the rewarded-video providers. Subclasses override the load, show and readiness
 * methods, which do nothing or return an empty string here. The static Lua callback handles are
 * shared by every subclass.
 */
package org.cocos2dx.sdk;

public abstract class AdBase {

    private long startTime=0;
    private long endTime = 0l;
    private long maxOutTime = 60000;
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    protected static int mLuaAdMobSuccessCallback;
    protected static int mLuaAdMobFailCallback;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Stamps startTime with now, then reports true once more than maxOutTime ms have passed since
     * endTime, which also restarts the window. For example, with endTime at 1000, a call at 62000
     * gives 61000 > 60000, so it returns true and endTime becomes 62000. A call at 90000 then
     * returns false.
     */
    public  boolean isOutTimeAd(){
        boolean flag = false;
        startTime = System.currentTimeMillis();
        if(startTime-endTime > maxOutTime){

            flag = true;
            endTime  = System.currentTimeMillis();

        }
        return  flag;
    }

    public   void loadRewardedVideoAd(){

    };


    public  void showRewardedVideo(final int successCallback, final int failCallback){

    };

    public  String GoogleAdsLoad(){
        return "";
    }



    public  void showPubVideo(final int successCallback, final int failCallback){};
}
