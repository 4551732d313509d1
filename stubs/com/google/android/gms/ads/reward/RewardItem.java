/*
 * Stand-in for AdMob (an ad service, not rebuilt here): the reward of a rewarded video.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
