/*
 * Checks how the game's start deals with the expansion file, in Robolectric: already unpacked,
 * present and unzipped on another thread, missing, or lacking its marker entry, where the game
 * hands over to ObbDownloaderActivity. GameHost mounts the card and writes the zips, and each test
 * builds GoogleActivity afresh. The downloader's screen is checked for when Google Play refuses,
 * and unZip is called directly on a crafted archive and on a missing and a corrupt file.
 */
package org.cocos2dx.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cq.games.R;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lua.GameHost;
import org.cocos2dx.lua.GoogleActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObbHelperTest {
	/**
	 * The entry that makes an archive count as the game's file; GameHost.launch also creates this
	 * path under the unpacked folder to stand for a finished unzip.
	 */
	private static final String MARKER = "res/" + GameHost.OBB_NAME;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * setup() runs the lifecycle through resume, so ObbHelper.init from AppActivity.onCreate has
	 * run by the time this returns.
	 */
	private static GoogleActivity start() {
		return Robolectric.buildActivity(GoogleActivity.class).setup().get();
	}

	/**
	 * The handover: the next started activity is the downloader, and the game activity finishes so
	 * that it does not run without its file.
	 */
	private static void assertDownloadStarted(GoogleActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ObbDownloaderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alreadyUnpackedIsCompleteAtOnce() throws Exception {
		// launch deletes any file on the card but creates the marker in the unpacked folder, so
		// both flags read 1 with no zip at all.
		GameHost.launch();
		assertEquals(1, ObbHelper.isUseObb());
		assertEquals(1, ObbHelper.isExtractCcomplete());
	}

	@Test
	public void presentFileIsUnzippedOffTheMainThread() throws Exception {
		File obb = GameHost.mountStorage();
		GameHost.writeZip(obb, MARKER, "src/main.lua");
		start();
		// The unzip runs off the main thread, so the test polls for up to ten seconds instead of
		// idling the looper.
		GameHost.await(() -> ObbHelper.isExtractCcomplete() == 1);
		assertEquals(1, ObbHelper.isExtractCcomplete());
		// writeZip stores each entry's name as its bytes, so the file's text equals its path.
		assertEquals("src/main.lua", new String(Files.readAllBytes(new File(GameHost.unpacked(), "src/main.lua").toPath())));
	}

	@Test
	public void missingFileStartsTheDownload() throws Exception {
		GameHost.mountStorage();
		GoogleActivity activity = start();
		// With no file there is nothing to unzip: the flag stays 0 and the download starts at
		// once.
		assertEquals(0, ObbHelper.isExtractCcomplete());
		assertDownloadStarted(activity);
	}

	@Test
	public void archiveWithoutMarkerIsDeletedAndDownloadedAgain() throws Exception {
		File obb = GameHost.mountStorage();
		GameHost.writeZip(obb, "src/main.lua");
		GoogleActivity activity = start();
		// The archive is checked off the main thread, so the finish is awaited before checking
		// that the file is gone.
		GameHost.await(activity::isFinishing);
		assertFalse(obb.exists());
		assertEquals(0, ObbHelper.isExtractCcomplete());
		assertDownloadStarted(activity);
	}

	@Test
	public void downloaderAsksGooglePlayAndShowsItsRefusal() throws Exception {
		GameHost.mountStorage();
		// The intent the game started is reused to build the downloader, as Android would.
		Intent download = shadowOf(start()).getNextStartedActivity();
		ObbDownloaderActivity downloader = Robolectric.buildActivity(ObbDownloaderActivity.class, download).setup().get();

		// The request is refused and logged under the service's tag with the file's name;
		// onDownloadResult then shows obb_unlicensed and leaves the activity open.
		assertTrue(ShadowLog.getLogsForTag("ExpansionFileService").get(0).msg.endsWith("refused: " + GameHost.OBB_NAME));
		// The status TextView is the content view's only child, because onCreate passes it to
		// setContentView.
		TextView status = (TextView) ((ViewGroup) downloader.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(downloader.getString(R.string.obb_unlicensed), status.getText().toString());
		assertFalse(downloader.isFinishing());
	}

	@Test
	public void unZipLeavesOutEntriesOutsideTheTargetAndFailsOnBadFiles() throws Exception {
		File zip = tmp.newFile("a.zip");
		File target = tmp.newFolder("target");
		// The "../" entry would land in tmp's root if followed; "dir/" is a directory entry.
		GameHost.writeZip(zip, "../escaped.txt", "dir/", "dir/kept.txt");
		ObbHelper.unZip(zip, target.getPath());
		assertTrue(new File(target, "dir/kept.txt").isFile());
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());

		// A missing file and bytes that are not a zip both come out as RuntimeException.
		assertThrows(RuntimeException.class, () -> ObbHelper.unZip(new File(tmp.getRoot(), "missing.zip"), target.getPath()));
		File corrupt = tmp.newFile("corrupt.zip");
		Files.write(corrupt.toPath(), "not a zip".getBytes());
		assertThrows(RuntimeException.class, () -> ObbHelper.unZip(corrupt, target.getPath()));
	}
}
