/*
 * Stand-in for the APK expansion downloader library's DownloaderService. Its licence server
 * stand-in refuses every request, so no download ever begins: the refusal is logged and the
 * service stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!checkLicense(getPublicKey(), getSALT())) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	// The licence server stand-in: every request is refused
	private boolean checkLicense(String publicKey, byte[] salt) {
		Log.w(TAG, "licence check for " + getPackageName() + " (key " + publicKey + ", salt of " + salt.length
				+ " bytes) refused: no download");
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This stub returns no binder, unlike the library's service, which returns its messenger's
		// binder for clients to bind to.
		return null;
	}
}
