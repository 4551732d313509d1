package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.cocos2dx.downloader.ObbHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does, in Robolectric, with its log on the console: the expansion file
 * lies beside the app as Google Play installs it, and is unpacked at the start.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		File obb = GameHost.mountStorage();
		GameHost.writeZip(obb, "res/" + GameHost.OBB_NAME, "src/main.lua");
		Robolectric.buildActivity(GoogleActivity.class).setup();
		GameHost.await(() -> ObbHelper.isExtractCcomplete() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("expansion file unpacked: " + ObbHelper.isExtractCcomplete());
	}
}
