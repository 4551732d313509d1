package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.sdk.AdsHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The device as the tests need it, and what Lua was told. */
public final class GameHost {
	public static final String OBB_NAME = "main.10006.com.aeria.fightarea.obb";

	/**
	 * Mounts the card, where the app's obb folder is, as on a device, and returns the place of the
	 * expansion file, emptied: Robolectric keeps the card from one test to the next.
	 */
	public static File mountStorage() {
		File card = ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		File obb = new File(card, "Android/obb/com.aeria.fightarea/" + OBB_NAME);
		obb.delete();
		return obb;
	}

	/** The folder ObbHelper unpacks into. */
	public static File unpacked() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "obb");
	}

	/** Writes a zip whose entries hold their own names. */
	public static void writeZip(File zip, String... entries) throws IOException {
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes());
			}
		}
	}

	/** Starts the game with the expansion file already unpacked, in a process of its own. */
	public static ActivityController<GoogleActivity> launch() throws Exception {
		Field ads = AdsHelper.class.getDeclaredField("adsHelper");
		ads.setAccessible(true);
		ads.set(null, null);
		mountStorage();
		File marker = new File(unpacked(), "res/" + OBB_NAME);
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		return Robolectric.buildActivity(GoogleActivity.class).setup();
	}

	/** Waits, up to ten seconds, for what another thread does. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	/** The messages logged under tag. */
	public static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** What Lua was told, once the GL thread's work has run. */
	public static List<String> lua() {
		shadowOf(Looper.getMainLooper()).idle();
		return logged("Cocos2dxLuaJavaBridge");
	}
}
