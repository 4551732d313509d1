/*
 * Tests the Facebook and AppsFlyer helpers that Lua calls, each time on a freshly launched game
 * that starts logged out. Login and share open a screen for result, which the test answers through
 * the shadow activity. Lua's callbacks and the SDKs' calls are read back as log lines by tag, so
 * every event is checked as the exact string logged, parameters included.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.DeviceInfo;
import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.GoogleActivity;
import org.cocos2dx.plugin.util.Purchase;
import org.cocos2dx.plugin.util.SkuDetails;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
	private GoogleActivity activity;

	@Before
	public void startGame() throws Exception {
		activity = GameHost.launch().get();
		// Logging out gives each test a start where checkFacebookLogin is false.
		FacebookHelper.logoutFromFacebook();
	}

	/** The screen opened for result last answers with resultCode and data. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the latest screen started for result, delivers the answer to the activity as
		// Android would, and returns the screen's intent so a test can check what it was asked.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		return screen.intent;
	}

	/** The messages logged under tag since the last call. */
	private static List<String> logged(String tag) {
		List<String> messages = GameHost.logged(tag);
		// Clearing means the next call sees only the lines logged after this one.
		ShadowLog.clear();
		return messages;
	}

	@Test
	public void loginFollowsTheToken() {
		assertFalse(FacebookHelper.checkFacebookLogin());
		FacebookHelper.loginToFacebook(1, 2);
		// The user id in the answer is what reaches the first handle.
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "10001"));
		assertTrue(GameHost.lua().contains("callLuaFunctionWithString 1 10001"));
		assertTrue(FacebookHelper.checkFacebookLogin());

		ShadowLog.clear();
		// With a token held, a second login opens no screen: it answers handle 3 at once with the
		// same id and releases both handles.
		FacebookHelper.loginToFacebook(3, 4);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(List.of("callLuaFunctionWithString 3 10001", "releaseLuaFunction 3", "releaseLuaFunction 4"), GameHost.lua());

		FacebookHelper.logoutFromFacebook();
		assertFalse(FacebookHelper.checkFacebookLogin());
	}

	@Test
	public void loginCancelledOrFailedTellsWhy() {
		FacebookHelper.loginToFacebook(5, 6);
		// A cancel reports 1 to the second handle.
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.lua().contains("callLuaFunctionWithString 6 1"));
		FacebookHelper.loginToFacebook(7, 8);
		// A result other than OK or CANCELED reports 2 to the second handle, and no token is kept.
		answer(Activity.RESULT_FIRST_USER, null);
		assertTrue(GameHost.lua().contains("callLuaFunctionWithString 8 2"));
		assertFalse(FacebookHelper.checkFacebookLogin());
	}

	@Test
	public void shareOpensWithLinkAndHashtag() {
		FacebookHelper.shareToFacebook("#fightarea", "https://example.com/game", 9);
		// An empty OK answer gives "ok" to the single handle and releases it.
		Intent screen = answer(Activity.RESULT_OK, new Intent());
		assertEquals(Uri.parse("https://example.com/game"), screen.getData());
		assertEquals("#fightarea", screen.getStringExtra(ShareDialog.EXTRA_HASHTAG));
		assertEquals(List.of("callLuaFunctionWithString 9 ok", "releaseLuaFunction 9"), GameHost.lua());
	}

	@Test
	public void appEventsAreLoggedWithTheirParameters() throws Exception {
		// Drops the lines logged at launch.
		ShadowLog.clear();
		FacebookHelper.fbLoggerAchievedLevel("12");
		FacebookHelper.fbLoggerUnlockAchievement("vip3");
		FacebookHelper.fbLoggerGetHero("5");
		FacebookHelper.fbLoggerAddGuild();
		FacebookHelper.fbLoggerCreateGuild();
		FacebookHelper.fbLoggerPurchaseCancel();
		FacebookHelper.fbLoggerInitiatedCheckout("gem_60", "inapp", 4.99f);
		FacebookHelper.fbLoggerCompletedRegistration("email");
		FacebookHelper.fbLoggerCompletedTutorial(1);
		// The float 4.99f is logged widened to double, hence 4.989999771118164; a checkout is
		// logged in USD.
		assertEquals(List.of("fb_mobile_level_achieved Bundle[{fb_level=12}]",
				"fb_mobile_achievement_unlocked Bundle[{fb_description=vip3}]", "Get_Hero Bundle[{Star=5}]",
				"Add_Guild Bundle[{}]", "Create_Guild Bundle[{}]", "Purchase_Cancel Bundle[{}]",
				"fb_mobile_initiated_checkout 4.989999771118164 Bundle[{fb_content_type=inapp, fb_currency=USD, fb_content_id=gem_60}]",
				"fb_mobile_complete_registration Bundle[{fb_registration_method=email}]",
				"fb_mobile_tutorial_completion Bundle[{fb_success=1}]"), logged("AppEventsLogger"));

		// The price comes from price_amount_micros: 4990000 / 1,000,000 = 4.99, with the currency
		// logged as a line of its own.
		FacebookHelper.fbLoggerPurchases(new Purchase("{\"productId\":\"gem_60\",\"purchaseTime\":1}", "sig"),
				new SkuDetails("{\"productId\":\"gem_60\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}"));
		List<String> purchase = logged("AppEventsLogger");
		assertTrue(purchase.get(0), purchase.get(0).startsWith("fb_mobile_purchase 4.99 ") && purchase.get(0).contains("fb_iap_product_id=gem_60"));
		assertEquals("fb_currency EUR", purchase.get(1));
		// A purchase whose JSON is empty logs no event.
		FacebookHelper.fbLoggerPurchases(new Purchase("{}", "sig"), new SkuDetails("{}"));
		assertEquals(List.of(), logged("AppEventsLogger"));
	}

	@Test
	public void appsFlyerIsSetUpAtLaunchAndTracksEachEvent() {
		// Every AppsFlyer call ends with the machine code set as the customer user id.
		String customer = " customerUserId=" + DeviceInfo.getMachineCode();
		List<String> launch = logged("AppsFlyerLib");
		assertEquals("init YOUR_APPSFLYER_DEV_KEY", launch.get(0));
		assertEquals("trackAppLaunch YOUR_APPSFLYER_DEV_KEY" + customer, launch.get(1));
		assertTrue(launch.get(3).startsWith("startTracking com.aeria.fightarea"));

		AppsFlyerHelper.addAppsFlyerEvent("open_shop", "1");
		AppsFlyerHelper.trackLevel(12);
		AppsFlyerHelper.trackPurchase("gem_60", 4.99f, "EUR");
		AppsFlyerHelper.trackLogin("s7");
		AppsFlyerHelper.trackTutorialCompletion();
		AppsFlyerHelper.trackGetHero();
		AppsFlyerHelper.trackAddGuild();
		AppsFlyerHelper.trackCreateGuild();
		AppsFlyerHelper.trackPurchaseCancel();
		AppsFlyerHelper.trackInitiatedCheckout("gem_60", 4.99f);
		AppsFlyerHelper.trackCompletedRegistration("email");
		AppsFlyerHelper.trackCustomEvent("share", "1");
		// The top-level keys of the JSON become the event's values, while a nested object stays as
		// JSON text.
		AppsFlyerHelper.trackCustomEventEx("arena", "{\"rank\":3,\"team\":{\"size\":5}}");
		// Text that is not JSON tracks nothing, so the list holds a single arena event.
		AppsFlyerHelper.trackCustomEventEx("arena", "not json");
		List<String> events = new ArrayList<>();
		for (String sent : logged("AppsFlyerLib")) {
			assertTrue(sent, sent.endsWith(customer));
			events.add(sent.substring(0, sent.length() - customer.length()));
		}
		assertEquals(List.of("trackEvent open_shop {}", "trackEvent af_level_achieved {af_level=12}",
				"trackEvent af_purchase {af_currency=EUR, af_revenue=4.99, af_content_id=gem_60, af_content_type=inapp}",
				"trackEvent af_login {ServerId=s7}", "trackEvent af_tutorial_completion {}", "trackEvent Get_Hero {star=6}",
				"trackEvent Add_Guild {num=1}", "trackEvent Create_Guild {num=1}", "trackEvent Purchase_Cancel {}",
				"trackEvent af_initiated_checkout {af_currency=USD, af_revenue=4.99, af_content_id=gem_60, af_content_type=inapp}",
				"trackEvent af_complete_registration {type=email}", "trackEvent share {share=1}",
				"trackEvent arena {rank=3, team={\"size\":5}}"), events);
	}
}
