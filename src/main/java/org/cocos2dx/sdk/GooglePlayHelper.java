/*
 * Connects a Cocos2d-x Lua game to Google Play in-app billing through one shared instance created
 * by init. Setup queries the owned inventory into mInventory. A purchase that completes re-queries
 * it, and consumeAll then sends each owned purchase to the Lua global G_GoogleConsumerCallFunc as
 * JSON. Lua answers with GoogleConsumer(payload), which goes through a main-thread Handler to
 * consumeAsync. A successful consume logs analytics, drops the purchase from mInventory and calls
 * G_GoogleConsumerSuccCallFunc. Failures reach Lua as G_GooglePayFailCallFunc with a code string:
 * "0", "1" or "2".
 */
package org.cocos2dx.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cq.games.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.util.IabBroadcastReceiver;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.cocos2dx.plugin.util.SkuDetails;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayHelper implements IabBroadcastReceiver.IabBroadcastListener {

	// debug tag
	private static final String TAG = "googole_sdk";
	// request code
	private static final int RC_REQUEST = 10001;
	// instance
	private static GooglePlayHelper sInstance = null;
	/**
	 * Set to null by free, and every billing listener checks it first so that late callbacks after
	 * disposal do nothing.
	 */
	private IabHelper mIabHelper;
	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Latest inventory snapshot. It stays null until the first successful query, and consumeAll
	 * and getPurchaseByPayLoadString do nothing until then.
	 */
	private Inventory mInventory;
	private static Activity sActivity;
	/**
	 * Static, so it is shared with registerConsumerHandler. It is rebuilt by every constructor
	 * call.
	 */
	private static Handler mConsumerHandler;

	/**
	 * Written by the background lookup in setGAID and read by getGAID. It is "" until that lookup
	 * succeeds.
	 */
	static String gaid = "";

	/**
	 * Returns null and leaves sInstance unchanged when Play services are unavailable. The static
	 * entry points below dereference sActivity and sInstance without checks, so a successful init
	 * must come first.
	 */
	public static GooglePlayHelper init(Activity activity) {
		if(checkPlayServices(activity.getApplicationContext()))
		{
			sInstance = new GooglePlayHelper(activity);
			return sInstance;
		}
		else
			return null;
	}

	public static GooglePlayHelper getInstance() {
		return sInstance;
	}

	public GooglePlayHelper(Activity activity) {
		// Must be assigned before setGAID, because the background task reads sActivity.
		sActivity = activity;
		setGAID();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mIabHelper = new IabHelper(activity, base64EncodedPublicKey);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On failure no receiver is registered and no inventory is queried, so mInventory
				// stays null.
				if (!result.isSuccess()) {
					Log.e(TAG, "init google iab failure: " + result);
					return;
				} else {
					// Have we been disposed of in the meantime? If so, quit.
					if (mIabHelper == null) {
						return;
					}

					// Dynamically register for broadcast messages about updated purchases.
					mBroadcastReceiver = new IabBroadcastReceiver(GooglePlayHelper.this);
					// The receiver is registered only after setup succeeds. This is why free
					// checks it for null before unregistering.
					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					sActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					try {
						// The IabHelper allows one async operation at a time and throws if another
						// is running. The exception is only logged, so this refresh is simply
						// skipped.
						mIabHelper.queryInventoryAsync(true, mGetInventoryListenerInActivity);
					} catch (Exception e) {
						Log.e(TAG, "Error querying inventory. Another async operation in progress.");
					}
				}
			}
		});

		registerConsumerHandler();
	}

	/**
	 * Runs for each PURCHASES_UPDATED broadcast. It refreshes mInventory but does not consume,
	 * unlike the query started after a purchase.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			mIabHelper.queryInventoryAsync(true, mGetInventoryListenerInActivity);
		} catch (Exception e) {
			Log.e(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor. Consume
	 * requests and the dialog therefore run there, whichever thread calls the static entry points.
	 */
	@SuppressLint("HandlerLeak")
	private static void registerConsumerHandler() {
		// 1: consume the purchase with the given payload, 2: show the billing unavailable dialog
		mConsumerHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						String _des = (String)msg.obj;
						// sInstance is read when the message is handled, not when it is sent, so
						// the latest instance does the work.
						sInstance.consumer(_des);
					}
					break;
					case 2:
						sInstance.showMarketUnBillingDialog();
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Posts to the handler instead of consuming directly. consumer then runs on the handler's
	 * thread.
	 */
	public void sendConsumerMsg(String payLoadString) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = payLoadString;
		mConsumerHandler.sendMessage(msg);
	}

	/**
	 * Does nothing beyond a log line when no owned purchase has this developer payload, for
	 * example before the first inventory query has finished.
	 */
	public void consumer(String payLoadString) {
		Purchase purchase = getPurchaseByPayLoadString(payLoadString);
		if (purchase != null) {
			try
			{
				mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		} else
			Log.d(TAG, "consumer: purchase is null");
	}

	/**
	 * Sends one Lua callback per owned purchase and consumes nothing itself. Lua is expected to
	 * answer each callback with GoogleConsumer using the DeveloperPayload it received.
	 */
	public void consumeAll() {
		if (mInventory != null) {
			List<Purchase> listPurchase = mInventory.getAllPurchases();

			for (Purchase purchase : listPurchase) {
				SkuDetails skuDetail = mInventory.getSkuDetails(purchase.getSku());

				// default is usd, to avoid getPriceCurrencyCode is null exception.
				String priceCurrencyCode = "USD";
				if (skuDetail != null)
					priceCurrencyCode = skuDetail.getPriceCurrencyCode();

				final JSONObject json = new JSONObject();
				try {
					json.put("DeveloperPayload", purchase.getDeveloperPayload());
					json.put("OriginalJson", purchase.getOriginalJson());
					json.put("Signature", purchase.getSignature());
					// For Analytics
					json.put("PriceCurrencyCode", priceCurrencyCode);
					if (skuDetail != null) {
						// Converts micros to whole units. For example, 990000 micros becomes 0.99.
						json.put("PriceAmountMicros", skuDetail.getPriceAmountMicros() / 1000000f);
					}
					json.put("Purchase", purchase.toString());
					if (skuDetail != null) {
						json.put("SkuDetails", skuDetail.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Lua calls are posted to the GL thread. json is final so that the Runnable can
				// capture it.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_GoogleConsumerCallFunc", json.toString());
					}
				});
			}
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGetInventoryListenerInActivity = new IabHelper.QueryInventoryFinishedListener() {
		// Only stores the snapshot. It is used for setup and broadcast refreshes, where nothing
		// should be consumed automatically.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d(TAG, "Query inventory finished.(in activity)");

			// Have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result + "(in activity)");
				return;
			}

			Log.d(TAG, "Query inventory was successful.(in activity)");

			setInventory(inv);
		}
	};

	IabHelper.QueryInventoryFinishedListener mGetInventoryListenerInPurchase = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			Log.d(TAG, "Query inventory finished.(in Purchase)");

			// Have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result + "(in Purchase)");
				return;
			}

			Log.d(TAG, "Query inventory was successful.(in Purchase)");

			setInventory(inv);
			// The inventory is stored first, because consumeAll reads mInventory.
			consumeAll();
		}
	};

	/**
	 * The result arrives in mPurchaseFinishedListener only after onActivityResult forwards
	 * RC_REQUEST to the helper. If the launch throws, for example because another async operation
	 * is running, message 2 shows the billing-unavailable dialog.
	 */
	public void launchPurchaseFlow(String pid, String payLoadString) {
		try {
			// launch the purchase UI flow.
			// We will be notified of completion via mPurchaseFinishedListener
			mIabHelper.launchPurchaseFlow(sActivity, pid, RC_REQUEST, mPurchaseFinishedListener, payLoadString);
		} catch (Exception e) {
			e.printStackTrace();

			Message msg = new Message();
			msg.what = 2;
			mConsumerHandler.sendMessage(msg);
		}
	}

	/**
	 * The dialog is not cancelable, so only its button closes it, and that button always reports
	 * code "1" to Lua. Any exception while building it is only logged.
	 */
	private void showMarketUnBillingDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
			//设置对话框内容
			builder.setMessage(sActivity.getApplicationContext().getString(R.string.msg_google_market_un_billing));
			//设置按钮，取消按钮
			builder.setNegativeButton(sActivity.getApplicationContext().getString(R.string.text_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_GooglePayFailCallFunc", "1");
						}
					});
				}
			});
			builder.setCancelable(false).create().show();
		} catch (Exception e) {
			Log.e(TAG, "GooglePlayHelper showMarketUnBillingDialog error:" + e.getMessage());
		}
	}

	/**
	 * Opens the market details page for appPkg, and returns early if appPkg is empty. A non-empty
	 * marketPkg pins the intent to that store app. NEW_TASK lets the activity start from any
	 * context.
	 */
	private void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (TextUtils.isEmpty(appPkg)) return;

			Uri uri = Uri.parse("market://details?id=" + appPkg);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg))
				intent.setPackage(marketPkg);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			sActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) return;

			// Code "2" means the purchase flow itself returned a failure. This includes a user
			// cancel, which the helper reports as a failure result.
			if (result.isFailure()) {
				Log.d(TAG, "onIabPurchaseFinished: purchase failure");

				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_GooglePayFailCallFunc", "2");
					}
				});
			} else {
				try {
					// The purchased SKU is passed as an extra SKU for the query. Its SkuDetails
					// then appear in the new inventory, which consumeAll and the consume listener
					// use for price data.
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(purchase.getSku());
					mIabHelper.queryInventoryAsync(true, additionalSkuList, null, mGetInventoryListenerInPurchase);
				}catch(Exception e)
				{
					e.printStackTrace();
				}

				Log.d(TAG, "Purchase successful.");
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mIabHelper == null) return;

			// Analytics and the Lua success callback run only while a snapshot exists. They read
			// the SkuDetails for the consumed SKU from it.
			if (result.isSuccess()) {
				if(mInventory != null)
				{
					SkuDetails skuDetail = mInventory.getSkuDetails(purchase.getSku());

					// AppsFlyer track purchase
					AppsFlyerHelper.trackPurchase(purchase.getSku(), skuDetail.getPriceAmountMicros()/1000000f, skuDetail.getPriceCurrencyCode());

					// facebook analytics
					FacebookHelper.fbLoggerPurchases(purchase, skuDetail);

					// Drops the purchase from the snapshot, so a later consumeAll or payload
					// lookup will not report it again.
					mInventory.erasePurchase(purchase.getSku());
					final JSONObject json = new JSONObject();
					try {
						json.put("OriginalJson", purchase.getOriginalJson());
						json.put("Signature", purchase.getSignature());

						Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_GoogleConsumerSuccCallFunc", json.toString());
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.d(TAG, "onConsumeFinished: on comsume error");
			}
		}
	};

	/**
	 * Does a linear search and returns the first purchase whose payload equals str, so if payloads
	 * repeat, only the first match is used. It returns null when there is no snapshot or no match.
	 */
	public Purchase getPurchaseByPayLoadString(String str) {
		if(mInventory != null) {
			List<Purchase> listPurchase = mInventory.getAllPurchases();
			for (Purchase purchase : listPurchase) {
				if (purchase.getDeveloperPayload().equals(str))
					return purchase;
			}
		}

		Log.d(TAG, "getPurchaseByPayLoadString: mInventory is null..");
		return null;
	}

	public void setInventory(Inventory inventory) {
		mInventory = inventory;
	}

	// getter
	public static GooglePlayHelper getsInstance() {
		return sInstance;
	}

	public static Activity getsActivity() {
		return sActivity;
	}

	/**
	 * Returns true only when the IabHelper recognised and handled the result. Callers should
	 * handle the result themselves on false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mIabHelper == null) {
			return false;
		}
		else if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			return true;
		} else
			return false;
	}

	/**
	 * Unregisters the receiver before disposing the helper. Each step catches its own exception,
	 * so a failing unregister does not stop disposal.
	 */
	public void free() {
		if(mBroadcastReceiver != null) {
			try {
				sActivity.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			} catch (Exception e) {
				Log.e(TAG, "GooglePlayHelper free a error:" + e.getMessage());
			}
		}

		if(mIabHelper != null) {
			try {
				// The helper is disposed after any running async operation ends. Nulling the field
				// makes the listeners' null checks drop the callbacks that arrive later.
				mIabHelper.disposeWhenFinished();
				mIabHelper = null;
			} catch (Exception e) {
				Log.e(TAG, "GooglePlayHelper free b error:" + e.getMessage());
			}
		}
	}

	/**
	 * Re-reports owned purchases from the current snapshot without querying Google Play again.
	 */
	public static void CheckOrder() {
		if(checkPlayServices(sActivity.getApplicationContext())) {
			sInstance.consumeAll();
		}
	}

	/**
	 * When Play services are missing, code "0" is sent to Lua and no purchase flow starts.
	 */
	public static void GoogleBuy(String pid, String payLoadString) {
		if(checkPlayServices(sActivity.getApplicationContext())) {
			sInstance.launchPurchaseFlow(pid, payLoadString);
		}
		else
		{
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("G_GooglePayFailCallFunc", "0");
				}
			});
		}
	}

	/**
	 * Unlike GoogleBuy, this does not call back to Lua when Play services are unavailable.
	 */
	public static void GoogleConsumer(String desString) {
		if(checkPlayServices(sActivity.getApplicationContext())) {
			sInstance.sendConsumerMsg(desString);
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS. Any other status, or an exception, counts as
	 * unavailable.
	 */
	public static boolean checkPlayServices(Context context) {
		try {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(context);
			return result == ConnectionResult.SUCCESS;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// Fetches the advertising id in the background
	public void setGAID() {
		// A new single-thread executor for a one-time lookup, shut down once it is done. gaid stays
		// "" until it finishes, and stays "" if the lookup fails.
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		executorService.execute(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(sActivity.getApplicationContext());
					gaid = adInfo.getId();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});
		// shutdown only stops new tasks. The lookup already queued still runs to completion.
		executorService.shutdown();
	}

	/**
	 * May return "" if it is called before the background lookup has finished.
	 */
	public static String getGAID(){
		return gaid;
	}
}
