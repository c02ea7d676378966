package com.ixvetor.nba2k13android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.obtelin.nba.bluetooth.BluetoothMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

// Job 1: start the game
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startHandsItselfToBluetoothMatchAndFetchesOnlyAMissingMainFile() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertSame(activity, ReflectionHelpers.getField(BluetoothMatch.instance(), "mContext"));
		Handler handler = ReflectionHelpers.getField(BluetoothMatch.instance(), "mHandler");
		assertSame(activity.mBluetoothHandler, handler);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

		new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb").createNewFile();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
