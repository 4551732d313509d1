/*
 * Drives a launched GoogleActivity and the static DeviceInfo and SplashView calls that Lua makes,
 * reading the results back through Robolectric's shadows. Each test starts from GameHost.launch,
 * so the expansion file counts as unpacked and the game activity stays open. The tests cover the
 * views and window flags at launch, the order in which the SDK helpers log, the device queries,
 * and actions such as vibrating, opening a link, logging and exiting.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cq.games.R;

import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

	@Test
	public void launchShowsSplashOverEngineAndStartsHelpersInOrder() throws Exception {
		GoogleActivity activity = GameHost.launch().get();

		// Child 0 is the engine's FrameLayout; AppActivity's addContentView appends the launch
		// image after it as child 1.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		ImageView splash = (ImageView) content.getChildAt(1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window goes fullscreen and lays out into the display cutout on its short edges.
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
		assertNotNull(DeviceInfo.getInstance());

		// The first log line under each tag shows when that helper started.
		List<String> tags = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			tags.add(item.tag);
		}
		int facebook = tags.indexOf("FacebookSdk"), appsFlyer = tags.indexOf("AppsFlyerLib");
		int googlePlay = tags.indexOf("googole_sdk"), ads = tags.indexOf("MobileAds");
		// indexOf gives -1 for a missing tag, so the check that facebook is at least 0, together
		// with the strict chain, also proves that every tag is present.
		assertTrue(0 <= facebook && facebook < appsFlyer && appsFlyer < googlePlay && googlePlay < ads);
	}

	@Test
	public void removeLaunchImageFadesOutOnce() throws Exception {
		GoogleActivity activity = GameHost.launch().get();
		ImageView splash = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);

		SplashView.removeLaunchImage();
		// Idling the main looper for a second lets the fade finish, after which the view is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, splash.getVisibility());

		splash.setVisibility(View.VISIBLE);
		// Once the image has been removed, a second call leaves it as it is, even when it has been
		// made visible again.
		SplashView.removeLaunchImage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, splash.getVisibility());
	}

	@Test
	public void deviceQueries() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// ANDROID_ID is set before launch, so the machine code is made from it: nameUUIDFromBytes
		// of "a1b2c3" in UTF-8.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		GoogleActivity activity = GameHost.launch().get();

		String machineCode = UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8)).toString();
		assertEquals(machineCode, DeviceInfo.getMachineCode());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
		// The code stays as it was first made, even after ANDROID_ID changes.
		assertEquals(machineCode, DeviceInfo.getMachineCode());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", DeviceInfo.getIMEI());
		// With no permissions declared, getIMEI gives "" and asks for the permission with request
		// code 100.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
		assertEquals("", DeviceInfo.getIMEI());
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// Mobile is active and wifi is disconnected: 1.
		assertEquals(1, DeviceInfo.IsNetworkAvailable());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// With wifi connected the answer is 2, although the active network is still the mobile
		// one.
		assertEquals(2, DeviceInfo.IsNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network: 0.
		assertEquals(0, DeviceInfo.IsNetworkAvailable());

		// These come from Robolectric's default device and locale and the card that launch
		// mounted.
		assertEquals("robolectric,robolectric", DeviceInfo.getPhoneName());
		assertEquals("15,35", DeviceInfo.getPhoneVersion());
		assertEquals("en_US", DeviceInfo.getCurrentLanguage());
		assertTrue(DeviceInfo.getSkPath().endsWith("/sdcard/Android/data/com.aeria.fightarea"));
		assertEquals("com.aeria.fightarea", DeviceInfo.getPackageName());
		assertEquals("YOUR_BUGLY_APP_ID", DeviceInfo.getBuglyId());
		assertEquals(0, DeviceInfo.getTopBarHeight());
	}

	@Test
	public void deviceActions() throws Exception {
		GoogleActivity activity = GameHost.launch().get();

		DeviceInfo.Vibrate();
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// downloadNewVersion opens the link with ACTION_VIEW.
		DeviceInfo.downloadNewVersion("https://example.com/game.apk");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/game.apk"), view.getData());

		DeviceInfo.printLog("hello from lua");
		// The tag is "yyp " with its trailing space.
		assertEquals("hello from lua", ShadowLog.getLogsForTag("yyp ").get(0).msg);

		List<Integer> exits = new ArrayList<>();
		// The manager records exit's status and throws so the test run survives the call;
		// checkPermission allows everything else, and finally removes the manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			DeviceInfo.ExitGame();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		// ExitGame kills its own process and exits with status 0.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(List.of(0), exits);
	}
}
