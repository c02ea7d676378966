/*
 * Reads the engine's calls back from the nba2k13 log tag, and polls conditions while draining the
 * main looper. Both helpers are static, so tests use them without setup.
 */
package com.obtelin.nba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test help: what reached the engine stand-in, and waiting on the program's own threads.
 */
public class Engine {
	/**
	 * The calls that reached the engine, without the line it logs on loading.
	 */
	public static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nba2k13")) {
			// Filtered out so that lists hold only calls, whichever test loaded the library first.
			if (!item.msg.equals("engine loaded")) {
				calls.add(item.msg);
			}
		}
		return calls;
	}

	/**
	 * Runs the UI thread until the condition holds, while background threads work.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 10 ms, about three seconds, each followed by running the UI
		// thread's queued work.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails with an assertion instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}
}
