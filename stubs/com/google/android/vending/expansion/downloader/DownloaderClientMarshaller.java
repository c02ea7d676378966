/*
 * Stand-in for the APK expansion downloader library's DownloaderClientMarshaller: starts the
 * download service while the main expansion file is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller {
	/**
	 * Starts the service while the main expansion file, main.versionCode.package.obb, is missing
	 * from the obb folder.
	 */
	public static void startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		String packageName = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		String main = "main." + versionCode + "." + packageName + ".obb";
		// No obb folder while the storage is not mounted
		File obbDir = context.getObbDir();
		if (obbDir != null && new File(obbDir, main).exists()) {
			return;
		}
		Log.i("Downloader", main + " is missing: starting " + serviceClass.getSimpleName());
		// notificationClient is never used here, while the library hands its notification intent
		// on to the service it starts.
		context.startService(new Intent(context, serviceClass));
	}
}
