/*
 * A static bridge for device queries and actions, backed by the activity stored when the class is
 * constructed. Most static methods dereference mActivity, so init must run before them.
 * Construction also starts a background thread that calls System.gc every 200 seconds. Beyond
 * that, the class returns identifiers, a network-type code, model, OS and locale strings, and
 * paths. On Android P and later it can switch the window to full screen and record the status-bar
 * height for display cutouts. statusBarHeight is filled in asynchronously by getNotchParams, so
 * getTopBarHeight returns 0 until that posted runnable finds a cutout.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.cq.games.R;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class DeviceInfo {
	/**
	 * 单例模式
	 */
	private static DeviceInfo sInstance = null;
	
	/**
	 * 全局Activity
	 */
	private static Activity mActivity = null;
	
	/**
	 * 构造函数
	 */
	public DeviceInfo(Activity activity) {
		sInstance = this;
		mActivity = activity;

		startAutoGC();
	}

	/**
	 * 创建对象
	 */
	public static DeviceInfo init(Activity activity) {
		sInstance = new DeviceInfo(activity);

		return sInstance;
	}

	/**
	 * This guard belongs to each instance. Every new DeviceInfo starts its own GC thread.
	 */
	private boolean bStartAutoGc = false;
	public void startAutoGC() {
		if (!bStartAutoGc) {
			new Thread() {
				@Override
				public void run() {
					boolean flag =  true;
					while (flag) {
						try {
							// the thread sleep for 200 seconds
							Thread.sleep(200000L);

							// run GC
							System.gc();
							
							System.out.println("App using GC--");
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt is the only way the loop stops.
							flag = false;
						}
					}
				};

			}.start();
			bStartAutoGc = true;
		}
	}

	public static DeviceInfo getInstance() {
		return sInstance;
	}
		
	/**
	 * 获取机器码
	 */
	public static String getMachineCode() {
	    // Returns the string form of the UUID that DeviceUuidFactory gives for this activity.
	    String udid = new DeviceUuidFactory(mActivity).getDeviceUuid().toString();
		Log.e("UDID", "udid: "+ udid);
	    return udid;
	}
	
	
	/**
	 * 获取机器码 IMEI
	 */
	public static String getIMEI() {
		String imei = "";
		
		// Reads the id only when READ_PHONE_STATE is already granted.
		if (mActivity.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, mActivity.getPackageName())==PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();		// 需加上<uses-permission android:name="android.permission.READ_PHONE_STATE"/>
		} else {
			// The permission reply arrives later through the activity, with request code 100. This
			// call still returns "", so the caller must ask again once permission is granted.
			ActivityCompat.requestPermissions( mActivity, new String[] { Manifest.permission.READ_PHONE_STATE }, 100);	// 申请权限
		}		
		Log.e("IMEI", "imei: "+ imei);
		
		return imei;
	}
	
	/**
	 * 得到网络状态
	 */
	public static int IsNetworkAvailable() {
		// 0 means no usable network, 1 means some network is connected, and 2 means Wi-Fi is
		// connected or connecting. For example, mobile data CONNECTED with Wi-Fi still connecting
		// gives 2.
		int netType = 0;
		ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.d("111", "无网络状态0！！！");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info == null) {
				Log.d("111", "无网络状态1！！！");
			} else {
				NetworkInfo mNetworkInfo  = cm.getActiveNetworkInfo();
				// No active network, or an active network that is not available, keeps the result
				// at 0 even if other entries report CONNECTED.
				if (mNetworkInfo  == null) {
					Log.d("111", "无网络状态2！！！");
				} else if (!mNetworkInfo.isAvailable()) {
					Log.d("111", "无网络状态3！！！");
				} else {
					//检测网络
					boolean isConnected = false;
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							Log.d("111", "有网络状态1！！！");
							isConnected = true;
							netType = 1; // 手机网络
						}
					}
					
					if (isConnected) {
						NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						boolean wifiConnected = wifi != null && wifi.isConnectedOrConnecting();
						if (wifiConnected) {
							Log.d("111", "有网络状态2！！！");
							netType = 2; // wifi
						}
					}
					
				}
			}
		}
		
		return netType;
	}
	/*
	* 获取手机型号
	* */
	public static String getPhoneName(){
		return Build.PRODUCT + "," + Build.MODEL;
	}
	
	/**
	 * 获取手机版本号
	 */
	public static String getPhoneVersion() {
		// Joins the release name with the legacy SDK string, for example "9,28".
		return Build.VERSION.RELEASE + ","+ Build.VERSION.SDK;
	}
	
	
	/**
	 * 获取存档的路径
	 * @return 存档路径
	 */
	public static String getSkPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + Cocos2dxHelper.getCocos2dxPackageName();
	}
	

	/**
	 * 退出游戏 
	 */
	public static void ExitGame() {
		// Ends the process right away, with no normal activity shutdown.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);		
	}
	
	/**
	 * 震动
	 */
	public static void Vibrate() {
		//获取系统震动服务
		Vibrator vib = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		//震动500毫秒
		vib.vibrate(500);
	}

	/**
	 * 取得当前语言版本 例如 en_US
	 */
	public static String getCurrentLanguage(){
		Locale loc = null;
		// From API 24 the first entry of the locale list is used. Before that, the single
		// configuration locale is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			loc = mActivity.getResources().getConfiguration().getLocales().get(0);
		}else{
			loc = mActivity.getResources().getConfiguration().locale;
		}
		// A locale without a country gives a trailing underscore, for example "en_".
		return loc.getLanguage()+"_"+ loc.getCountry();
	}

	// 打印输出
	static public void printLog(String _log){
		Log.e("yyp ", _log);
	}

	public static String getBuglyId() {
	    return mActivity.getString(R.string.bugly_id);
    }

    public static void downloadNewVersion(String fileUrl) {
		Uri uri = Uri.parse(fileUrl);
		Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(downloadIntent);
	}

	// 获取包名字
	public static String getPackageName(){

		String name ="";
		try {
			// Any exception, such as an unset context, is swallowed and "" is returned.
			name  = Cocos2dxActivity.getContext().getPackageName();
		}catch (Exception e){

		}

		return name ;
	}


	/**
	 * statusBar height
	 */
	static public int statusBarHeight=0;

	public static int getTopBarHeight() { return  statusBarHeight;}

	public static void getTopStatusBarHeight(Context context){
		// Looks up the framework's status_bar_height dimension. If it is not found,
		// statusBarHeight keeps its previous value, 0 at first.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight =  context.getResources().getDimensionPixelSize(resourceId);
			Log.d("DeviceInfo", "status bar height " + statusBarHeight);
		}
	}

	void ISAndroidPFullScreen(){

		if(android.os.Build.VERSION.SDK_INT >= 28)
		{
			Log.d("DeviceInfo", "is android P");
			Window window = mActivity.getWindow();
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			WindowManager.LayoutParams lp = window.getAttributes();
			//Android P添加切角屏适配
			lp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			// Only posts a runnable, so the height is measured after this method and setAttributes
			// have returned.
			getNotchParams();
			window.setAttributes(lp);
		}
		else {
			Log.d("DeviceInfo", "not android P");
		}
	}

	/**
	 * 获取bar height
	 */
	@TargetApi(28)
	public void getNotchParams(){

		View decorView = mActivity.getWindow().getDecorView();
		// Posting defers the read until the decor view has been processed on the UI thread. Root
		// insets are null before the view is attached.
		decorView.post(new Runnable() {
			@Override
			public void run() {

				WindowInsets windowInsets = decorView.getRootWindowInsets();
				if (windowInsets == null) {
					Log.e("DeviceInfo", "rootWindowInsets为空了");

				}else {

					DisplayCutout displayCutout = windowInsets.getDisplayCutout();
					if (displayCutout == null) {
						Log.e("DeviceInfo", "displayCutout = null is not notch screen");

					} else {

						// The height is recorded only on screens that report a display cutout.
						getTopStatusBarHeight(mActivity);
					}
				}
			}
		});

	}
}
