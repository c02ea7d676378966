/*
 * Checks MainActivity's startup and the download retry alarm against the main expansion file.
 * Before each test the main obb is deleted, so a download is due. Each test then creates the file
 * and checks that nothing more starts.
 */
package com.ixvetor.nba2k13android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.obtelin.nba.bluetooth.BluetoothMatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

// Start the game
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private File mMainFile;

	@Before
	public void noMainFile() {
		// Gives Robolectric an external storage dir, so getObbDir has a place to point to.
		ShadowEnvironment.addExternalDir("sdcard");
		// Named in the main.<version>.<package>.obb form that the downloader checks for.
		mMainFile = new File(mApp.getObbDir(), "main.1." + mApp.getPackageName() + ".obb");
		mMainFile.delete();
	}

	@Test
	public void startHandsItselfToBluetoothMatchAndFetchesOnlyAMissingMainFile() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Both fields are private, so they are read by reflection.
		assertSame(activity, ReflectionHelpers.getField(BluetoothMatch.instance(), "mContext"));
		Handler handler = ReflectionHelpers.getField(BluetoothMatch.instance(), "mHandler");
		assertSame(activity.mBluetoothHandler, handler);
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

		mMainFile.createNewFile();
		// A second launch with the file present must queue no service.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	// Fetch missing expansion files; the licence check refuses, so nothing is fetched
	@Test
	public void retryAlarmStartsTheDownloadServiceWhoseLicenceIsRefused() throws Exception {
		// The retry alarm alone starts the service; no activity is involved.
		new AlarmReceiver().onReceive(mApp, new Intent());
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

		DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
		// The service stops itself after the licence refusal, so nothing is fetched.
		assertTrue(shadowOf(service).isStoppedBySelf());
		LogItem refusal = ShadowLog.getLogsForTag("DownloaderService").get(0);
		// The first DownloaderService log line must be the refusal, naming the key and the salt
		// size.
		assertTrue(refusal.msg, refusal.msg.contains("key YOUR_BASE64_PUBLIC_KEY, salt of 20 bytes) refused"));

		mMainFile.createNewFile();
		new AlarmReceiver().onReceive(mApp, new Intent());
		assertNull(shadowOf(mApp).getNextStartedService());
	}
}
