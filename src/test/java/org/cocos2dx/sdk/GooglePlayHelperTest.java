/*
 * Plays Lua's Google Play billing calls against the game's IabHelper, with the product gem_60
 * added before each launch. The store's purchase screen is answered by hand: paid builds the
 * purchase data, and an unpaid answer is an empty intent. What Lua hears is read back from the
 * bridge's log. The tests cover a failed and a reported purchase, consuming, CheckOrder after a
 * restart and after a purchases-updated broadcast, the advertising id, and the cleanup on destroy.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cq.games.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.UUID;

import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.GoogleActivity;
import org.cocos2dx.plugin.util.IabBroadcastReceiver;
import org.cocos2dx.plugin.util.IabHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {
	/**
	 * The global callback that carries a purchase as JSON; lastReported strips this prefix before
	 * parsing.
	 */
	private static final String G_CONSUMER = "callLuaGlobalFunctionWithString G_GoogleConsumerCallFunc ";

	private ActivityController<GoogleActivity> controller;
	private GoogleActivity activity;

	@Before
	public void startGame() throws Exception {
		// Added before launch, so the product and its price are there when billing sets up at
		// start.
		IabHelper.addProduct("{\"productId\":\"gem_60\",\"type\":\"inapp\",\"price_amount_micros\":4990000,"
				+ "\"price_currency_code\":\"EUR\",\"title\":\"60 gems\",\"description\":\"A bag of gems\"}");
		controller = GameHost.launch();
		activity = controller.get();
	}

	/** Google Play's purchase screen, played here: what it hands back once the user has paid. */
	private Intent paid(Intent store) throws Exception {
		// Copies the product and payload that GoogleBuy put in the store's intent, and adds a
		// time, a random token and the app's package.
		String json = new JSONObject().put("productId", store.getStringExtra("productId"))
				.put("developerPayload", store.getStringExtra("developerPayload"))
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", UUID.randomUUID().toString())
				.put("packageName", activity.getPackageName()).toString();
		// The signature is made from the JSON's hash code, so each purchase carries its own.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "signed:" + json.hashCode());
	}

	/** Lua's GoogleBuy, and the store's screen answering: paid, or RESULT_OK with no purchase. */
	private Intent buy(String payload, boolean pay) throws Exception {
		GooglePlayHelper.GoogleBuy("gem_60", payload);
		// GoogleBuy opens the store's screen for result.
		Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent answer = pay ? paid(store) : new Intent();
		shadowOf(activity).receiveResult(store, Activity.RESULT_OK, answer);
		return answer;
	}

	/**
	 * Scans back from the newest bridge line and gives null when no purchase was reported.
	 */
	private static JSONObject lastReported() throws Exception {
		List<String> lua = GameHost.lua();
		for (int i = lua.size() - 1; i >= 0; i--) {
			if (lua.get(i).startsWith(G_CONSUMER)) {
				return new JSONObject(lua.get(i).substring(G_CONSUMER.length()));
			}
		}
		return null;
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		buy("order-1", false);
		// RESULT_OK without purchase data fails with code 2.
		assertEquals(List.of("callLuaGlobalFunctionWithString G_GooglePayFailCallFunc 2"), GameHost.lua());
	}

	@Test
	public void paidPurchaseIsReportedWithItsPrice() throws Exception {
		Intent answer = buy("order-2", true);

		JSONObject reported = lastReported();
		assertEquals("order-2", reported.getString("DeveloperPayload"));
		JSONObject purchase = new JSONObject(reported.getString("OriginalJson"));
		assertEquals("gem_60", purchase.getString("productId"));
		assertEquals("com.aeria.fightarea", purchase.getString("packageName"));
		assertEquals(answer.getStringExtra("INAPP_DATA_SIGNATURE"), reported.getString("Signature"));
		assertEquals("EUR", reported.getString("PriceCurrencyCode"));
		// The price is reported in whole units: 4990000 micros / 1,000,000 = 4.99.
		assertEquals(4.99, reported.getDouble("PriceAmountMicros"), 1e-6);
	}

	@Test
	public void purchaseFlowThatThrowsShowsBillingUnavailable() {
		GooglePlayHelper.GoogleBuy("gem_60", "order-3");
		// Two buys with no answer between them: the flow that throws is shown as the
		// billing-unavailable dialog once the main looper runs.
		GooglePlayHelper.GoogleBuy("gem_60", "order-4");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_google_market_un_billing),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The dialog's negative button reports code 1 to Lua.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of("callLuaGlobalFunctionWithString G_GooglePayFailCallFunc 1"), GameHost.lua());
	}

	@Test
	public void consumeTracksThePurchaseAndDropsIt() throws Exception {
		buy("order-5", true);
		String bought = lastReported().getString("OriginalJson");
		// Clearing lets lua() start with the lines from the consume.
		ShadowLog.clear();

		GooglePlayHelper.GoogleConsumer("order-5");
		List<String> lua = GameHost.lua();
		// The success callback carries the same original JSON that was reported at purchase, and a
		// signature.
		JSONObject consumed = new JSONObject(lua.get(0).substring("callLuaGlobalFunctionWithString G_GoogleConsumerSuccCallFunc ".length()));
		assertEquals(bought, consumed.getString("OriginalJson"));
		assertFalse(consumed.getString("Signature").isEmpty());
		String appsFlyer = ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg;
		// Consuming also tracks the sale with AppsFlyer and Facebook at 4.99 EUR, taken from the
		// product's details.
		assertTrue(appsFlyer, appsFlyer.startsWith("trackEvent af_purchase ") && appsFlyer.contains("af_revenue=4.99")
				&& appsFlyer.contains("af_currency=EUR") && appsFlyer.contains("af_content_id=gem_60"));
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith("fb_mobile_purchase 4.99 "));

		GooglePlayHelper.CheckOrder();
		// lua() does not clear the log, so a size of 1 shows that CheckOrder added nothing once
		// the purchase was consumed.
		assertEquals(1, GameHost.lua().size());
	}

	@Test
	public void checkOrderReportsWhatTheInventoryHoldsAfterSetupAndBroadcast() throws Exception {
		buy("order-6", true);
		// The paid purchase was never consumed; a new launch queries the inventory, and CheckOrder
		// reports the purchase from it.
		controller.pause().stop().destroy();
		activity = GameHost.launch().get();
		ShadowLog.clear();
		GooglePlayHelper.CheckOrder();
		assertEquals("order-6", lastReported().getString("DeveloperPayload"));

		// A purchase made through a second IabHelper, outside the game's own helper.
		IabHelper store = new IabHelper(activity, "key");
		store.startSetup(result -> { });
		store.launchPurchaseFlow(activity, "gem_60", 7, (result, info) -> { }, "order-7");
		// The request code 7 given to the flow is the one its result is handled with.
		store.handleActivityResult(7, Activity.RESULT_OK, paid(shadowOf(activity).getNextStartedActivityForResult().intent));
		// The PURCHASES_UPDATED broadcast, once the looper has run, is how the game's inventory
		// comes to hold order-7.
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		GooglePlayHelper.CheckOrder();
		assertEquals("order-7", lastReported().getString("DeveloperPayload"));
	}

	@Test
	public void advertisingIdArrivesOnceLookedUp() throws Exception {
		// The id is looked up on another thread and reads as empty until then.
		GameHost.await(() -> !GooglePlayHelper.getGAID().isEmpty());
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), GooglePlayHelper.getGAID());
	}

	/**
	 * Looks for the billing receiver among those registered on the application.
	 */
	private boolean billingReceiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof IabBroadcastReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void destroyUnregistersAndDisposesBilling() {
		GooglePlayHelper helper = GooglePlayHelper.getInstance();
		assertTrue(billingReceiverRegistered());
		controller.pause().stop().destroy();
		assertFalse(billingReceiverRegistered());
		// After destroy the helper no longer handles request 10001 and returns false.
		assertFalse(helper.onActivityResult(10001, Activity.RESULT_OK, new Intent()));
	}
}
