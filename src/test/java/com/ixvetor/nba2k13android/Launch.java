/*
 * Builds MainActivity through its whole lifecycle, then takes the service intent it queued, if
 * any, and runs DownloadService's create and one start command.
 */
package com.ixvetor.nba2k13android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program in Robolectric, as the README's start command does: MainActivity, then the
 * service it asked for, with the app's log on standard output. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("MainActivity started");
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Null when no download was due, for example when the main expansion file is already
		// present.
		if (service != null) {
			System.out.println("starting " + service.getComponent().getShortClassName());
			// Robolectric only records started services, so the service is built and started by
			// hand, with start id 1.
			Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		}
	}
}
