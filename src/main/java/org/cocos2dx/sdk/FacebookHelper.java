/*
 * Connects Lua scripts in a Cocos2d-x game to the Facebook SDK for login, link sharing and
 * app-event logging. init must run first with the host Activity. Its constructor starts the SDK,
 * creates one CallbackManager and registers the share and login callbacks on it, so those
 * callbacks fire only once the activity forwards its results through onActivityResult. Lua passes
 * integer function handles to loginToFacebook and shareToFacebook, which keep them in static
 * fields until a callback invokes and releases them on the GL thread.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.util.Purchase;
import org.cocos2dx.plugin.util.SkuDetails;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
	public static FacebookHelper sInstance;
	private final static String TAG = "googole_sdk";
	/**
	 * Static and set only by the constructor, so it stays null until init runs; share and login
	 * check it before doing anything.
	 */
	private static Activity mActivity;
	CallbackManager callbackManager;
    ShareDialog shareDialog;
    
    public static AppEventsLogger logger;
    
    /**
     * Lua function handles from the latest loginToFacebook call. Both are released after either
     * outcome fires, so every login attempt needs fresh handles.
     */
    public static int mLuaLoginSuccessCallBack;
	public static int mLuaLoginFailCallBack;
	
	public static int mLuaSuccessCallback;
		
	public static FacebookHelper init(Activity activity)
	{
		// Each call builds a new instance, which initializes the SDK again, registers fresh
		// callbacks and overwrites sInstance and the static fields.
		sInstance = new FacebookHelper(activity);		
		return sInstance;
	}
	
	public static FacebookHelper getInstance()
	{
		return sInstance;
	}
	
	public FacebookHelper(Activity activity) {
		mActivity = activity;	
		final Context ctx = activity.getApplicationContext();		
		FacebookSdk.sdkInitialize(ctx);
		callbackManager = CallbackManager.Factory.create();		
		shareDialog = new ShareDialog(activity);
	    // The share and login results are routed through callbackManager, so they reach the
	    // callbacks below only via onActivityResult.
	    shareDialog.registerCallback(callbackManager, shareCallback); 
	    LoginManager.getInstance().registerCallback(callbackManager, loginCallBack);
	    
	    AppEventsLogger.activateApp(activity.getApplication());
	    // The event methods below use this static logger, so they need init to have run first.
	    logger = AppEventsLogger.newLogger(activity.getApplicationContext());
	}
	
	public static void shareToFacebook(String tagStr,String urlStr,int successCallback) {
		if (mActivity != null){
			// The handle is stored before the canShow check. If the dialog cannot show, no
			// callback runs for this share.
			mLuaSuccessCallback = successCallback;
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				final ShareLinkContent prop = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(urlStr))
						.setContentDescription("this is a game")
						.setShareHashtag((new ShareHashtag.Builder()).setHashtag(tagStr).build())
						.build();
				// Reaches the dialog through getInstance, so it uses the instance that init
				// created most recently.
				FacebookHelper.getInstance().shareDialog.show(prop);
			}
		}
	}
	
	public static boolean checkFacebookLogin(){
		// Only checks for null: any token the SDK currently holds counts as logged in.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}
	
	public static void logoutFromFacebook(){
		LoginManager.getInstance().logOut();
	}
	
	public static void loginToFacebook(int successCallback,int failCallback){
		if (mActivity != null){	
			mLuaLoginSuccessCallBack = successCallback;
			mLuaLoginFailCallBack = failCallback;
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			boolean isLoggedIn = accessToken != null;
			// With a cached token the login dialog is skipped and the stored user id goes straight
			// to the success handle. Otherwise the result arrives later through loginCallBack.
			if(isLoggedIn){
				String uid = accessToken.getUserId();
				loginFBSuccess(uid);
			}else{
				LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
			}
		}else{
			// No activity yet: reports type "0" (no init), using the handles just passed in.
			loginFBFail("0");
		}
	}
	
	private static void loginFBSuccess(final String uid){
		// The Lua bridge is called on the GL thread, so the result is posted there rather than run
		// on the SDK's callback thread.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaLoginSuccessCallBack, uid);
				// Both handles are released even though only one was called, so the unused one
				// does not stay registered.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginSuccessCallBack);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginFailCallBack);
			}
		});
	}
	// type 0 : no Init
	// type 1 : Cancel
	// type 2 : Error
	private static void loginFBFail(final String type){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaLoginFailCallBack, type);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginSuccessCallBack);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaLoginFailCallBack);
			}
		});
	}
	
	/**
	 * The host activity must forward its results here, or the login and share callbacks never run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
		
	
	/**
	 * Static, so it exists before any instance. It maps the outcomes to the fail codes: cancel
	 * gives "1" and error gives "2".
	 */
	private static FacebookCallback<LoginResult> loginCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
        	AccessToken accessToken = loginResult.getAccessToken();
        	String uid = accessToken.getUserId();
        	loginFBSuccess(uid);
        }

        @Override
        public void onCancel() {
        	loginFBFail("1");
        }

        @Override
        public void onError(FacebookException exception) {
        	loginFBFail("2");
        }
    };
    
    private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaSuccessCallback, "ok");
    				// Only a successful share calls this handle; cancel and error just release it.
    				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaSuccessCallback);
    			}
    		});
        }

        @Override
        public void onCancel() {
        	// A cancel is handled like an error: the handle is released and Lua is not called.
        	onError(null);
        }

        @Override
        public void onError(FacebookException error) {
        	Cocos2dxHelper.runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaSuccessCallback);
    			}
    		});
        }

    };
    
	public static void fbLoggerAchievedLevel(String level) {
		Bundle params = new Bundle();
		// Here, level "5" is logged under the key fb_level with the event
		// fb_mobile_level_achieved.
		params.putString("fb_level", level);
		logger.logEvent("fb_mobile_level_achieved", params);
	}
	
	public static void fbLoggerUnlockAchievement(String vip) {
		Bundle params = new Bundle();
		params.putString("fb_description", vip);
		logger.logEvent("fb_mobile_achievement_unlocked", params);
	}
	
	public static void fbLoggerGetHero(String star) {
		Bundle params = new Bundle();
		params.putString("Star", star);
		logger.logEvent("Get_Hero", params);
	}
	
	public static void fbLoggerAddGuild() {
		logger.logEvent("Add_Guild");
	}
	
	public static void fbLoggerCreateGuild() {
		logger.logEvent("Create_Guild");
	}
	
	public static void fbLoggerPurchaseCancel() {
		logger.logEvent("Purchase_Cancel");
	}
	
	public static void fbLoggerInitiatedCheckout(String contentId, String contentType, float totalPrice) {
		Bundle params = new Bundle();
		params.putString("fb_content_id", contentId);
		params.putString("fb_content_type", contentType);
		// The currency is always "USD", whatever the item's store price was; totalPrice goes in as
		// the event's value to sum.
		params.putString("fb_currency", "USD");
		logger.logEvent("fb_mobile_initiated_checkout", totalPrice, params);
	}
	
	public static void fbLoggerCompletedRegistration(String registrationMethod) {
		Bundle params = new Bundle();
		params.putString("fb_registration_method", registrationMethod);
		logger.logEvent("fb_mobile_complete_registration", params);
	}
	
	public static void fbLoggerCompletedTutorial(int success) {
		Bundle params = new Bundle();
		// Stored as an int, so the caller chooses the encoding, for example 1 for success.
		params.putInt("fb_success", success);
		logger.logEvent("fb_mobile_tutorial_completion", params);

	}
	
	public static void fbLoggerPurchases(Purchase purchase, SkuDetails skuDetails) {
		String sku;
		try {
			String purchaseData = purchase.getOriginalJson();		
			// Reads productId from the raw purchase JSON. A parse failure logs the error and skips
			// the event.
			sku = new JSONObject(purchaseData).getString("productId");
			if (!skuDetails.equals("")) {
				Bundle parameters = new Bundle(1);
				parameters.putCharSequence("fb_iap_product_id", sku);
				parameters.putCharSequence("fb_iap_purchase_time", String.valueOf(purchase.getPurchaseTime()));
				parameters.putCharSequence("fb_iap_purchase_token", purchase.getToken());
				parameters.putCharSequence("fb_iap_package_name", purchase.getPackageName());
				parameters.putCharSequence("fb_iap_product_type", skuDetails.getType());
				parameters.putCharSequence("fb_iap_product_title", skuDetails.getTitle());
				parameters.putCharSequence("fb_iap_product_description", skuDetails.getDescription());

				// The price comes from micros. For example, 1990000 micros divided by 1000000.0
				// gives 1.99 in the currency code that skuDetails reports.
				logger.logPurchase(
						new BigDecimal(skuDetails.getPriceAmountMicros()/ (1000.0 * 1000.0)),
						Currency.getInstance(skuDetails.getPriceCurrencyCode()),
						parameters);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing in-app purchase data.", e);
		}

	}
}
