/*
 * Lets native code, through the library loaded in the static block, show a quit-confirmation
 * dialog, a one-button alert and a short toast, and check whether a toast is on screen or the
 * device is locked. Each show method posts its work to the Activity's UI thread with
 * runOnUiThread, so it can be called from any thread, and its Impl method builds the view there.
 * Dialog button presses call back into native code through quitgame and cancelquit, and the latest
 * toast is kept in sToast so IsToastShown can inspect it.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

public class AndroidUtility {

	static {
		// quitgame and cancelquit are bound from this library, so it must be loaded before any
		// dialog button can call them.
		System.loadLibrary("nba2k13");
	}

	public static void showDialog(final String title, final String message, final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				showDialogImpl(title, message, context);
			}
		});
	}

	/**
	 * Ok calls quitgame and Cancel calls cancelquit. setCancelable(false) blocks back-press
	 * dismissal, so the dialog closes only through these two buttons and native code always gets
	 * one of the two callbacks.
	 */
	private static void showDialogImpl(String title, String message, Activity context) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						quitgame();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelquit();
					}
				}).setCancelable(false).create();
		alertDialog.show();
	}

	public static void showAlertDialog(final String title, final String message,
			final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				showAlertDialogImpl(title, message, context);
			}
		});
	}

	/**
	 * The only button sits in the negative slot and reports cancelquit, so native code gets the
	 * same callback as when the user declines the quit prompt.
	 */
	private static void showAlertDialogImpl(String title, String message, Activity context) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelquit();
					}
				}).setCancelable(false).create();
		alertDialog.show();
	}

	public static native void quitgame();

	public static native void cancelquit();

	/**
	 * Holds only the most recent toast; each ShowToastNotificationImpl call replaces it on the UI
	 * thread.
	 */
	private static Toast sToast = null;

	public static void ShowToastNotification(final String message, final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				ShowToastNotificationImpl(message, context);
			}

		});
	}

	private static void ShowToastNotificationImpl(String message, Activity context) {
		sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		sToast.show();
	}

	/**
	 * Returns false if no toast was made yet or its view is null; otherwise reports whether the
	 * latest toast's view is shown, so earlier toasts are not considered.
	 */
	public static boolean IsToastShown(Activity context) {
		if (sToast != null) {
			View view = sToast.getView();
			if (view != null)
				return view.isShown();
		}
		return false;
	}

	/**
	 * True while the keyguard restricts input, such as while the lock screen is up.
	 */
	public static boolean IsScreenLocked(Activity c) {
		KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}
}
