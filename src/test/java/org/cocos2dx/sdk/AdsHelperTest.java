package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.GoogleActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

	/**
	 * Lua's calls: a loaded ad plays and pays out; the next one is loading after the close, so a
	 * show before it has loaded fails. Lua hears both only on the GL thread, and each answer
	 * releases both handles of its show.
	 */
	private static void rewardedVideoPlaysThenFailsUntilReloaded() {
		assertEquals("1", AdsHelper.getAdsLoad());
		AdsHelper.showRewardedVideo(1, 2);
		assertEquals(List.of(), GameHost.logged("Cocos2dxLuaJavaBridge"));
		// the GL thread's turn comes before the next ad has loaded
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("0", AdsHelper.getAdsLoad());
		AdsHelper.showPubVideo(3, 4);
		assertEquals(3, GameHost.logged("Cocos2dxLuaJavaBridge").size());
		assertEquals(List.of("callLuaFunctionWithString 1 success", "releaseLuaFunction 1", "releaseLuaFunction 2",
				"callLuaFunctionWithString 4 Has some problem. Please try again! ", "releaseLuaFunction 3",
				"releaseLuaFunction 4"), GameHost.lua());
		assertEquals("1", AdsHelper.getAdsLoad());
	}

	@Test
	public void adMobRewardedVideo() throws Exception {
		GameHost.launch();
		assertEquals("0", AdsHelper.getAdType());
		rewardedVideoPlaysThenFailsUntilReloaded();
	}

	@Test
	public void audienceNetworkRewardedVideo() throws Exception {
		GoogleActivity activity = GameHost.launch().get();
		// what AdsHelper sets up when ad_type is "1"
		Field adBase = AdsHelper.class.getDeclaredField("adBase");
		adBase.setAccessible(true);
		adBase.set(AdsHelper.init(activity), FaceBookAdsHelper.init(activity));
		shadowOf(Looper.getMainLooper()).idle();
		rewardedVideoPlaysThenFailsUntilReloaded();
	}

	@Test
	public void reloadIsDueAtMostOnceAMinute() {
		AdBase ad = new AdBase() {
		};
		ad.setEndTime(System.currentTimeMillis() - 59000);
		assertFalse(ad.isOutTimeAd());
		ad.setEndTime(System.currentTimeMillis() - 61000);
		assertTrue(ad.isOutTimeAd());
		assertFalse(ad.isOutTimeAd());
	}
}
