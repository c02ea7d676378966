/*
 * Lets the user share a status to Twitter through dialogs, with authorization state and the
 * default message text coming from the nba2k13 native library. ShareStatus must run first, since
 * it stores the Activity that every later step uses for dialogs and UI-thread posting.
 */
package com.obtelin.nba;

import android.app.Activity;

public class TwitterUtility {

	static {
		System.loadLibrary("nba2k13");
	}
	
	private static Activity sContext = null;
	private static boolean sIsAuthorized = false;

	private static void SyncTwitterStatus() {
		sIsAuthorized = IsAuthorized();
	}

	/**
	 * Shows the login dialog and always returns false, so sIsAuthorized stays false until the next
	 * SyncTwitterStatus reads it again from native code.
	 */
	private static boolean Login() {
		LoginDialog clLogDialog = new LoginDialog(sContext);
		clLogDialog.show();
		return false;
	}

	private static void __ShareStatus() {
		SyncTwitterStatus();
		
		// Authorization is re-read from native code on every share, so an earlier login is picked
		// up here without extra state.
		if (!sIsAuthorized) {
			sIsAuthorized = Login();
		} else {
			ShareMessage();
		}
	}

	public static void ShareStatus(final Activity context) {
		sContext = context;

		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				__ShareStatus();
			}
		});
	}

	private static void __ShareMessage(){
		String defaultMessage = GetDefaultMessage();
		
		MessageDialog dialog = new MessageDialog(sContext, defaultMessage);
		dialog.show();
	}
	
	/**
	 * Depends on sContext having been set by ShareStatus, and posts a second runnable even when it
	 * is already on the UI thread.
	 */
	public static void ShareMessage() {
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				__ShareMessage();
			}
		});
	}

	public static native boolean IsAuthorized();

	public static native String GetDefaultMessage();
}
