/*
 * Creates the Bluetooth handler, then registers the activity with the BluetoothMatch singleton.
 * The handler must come first, because initContext reads that field. It then asks the downloader
 * library to start DownloadService when expansion files are needed. Activity results are all
 * passed on to BluetoothMatch.
 */
package com.ixvetor.nba2k13android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.obtelin.nba.bluetooth.BluetoothMatch;

/**
 * The launcher. The engine draws the game; this activity only hands itself to BluetoothMatch and
 * fetches missing expansion files.
 */
public class MainActivity extends Activity {
	// Read by BluetoothMatch.initContext; runs on the UI thread's looper
	public BluetoothMatch.BluetoothHandler mBluetoothHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initContext runs, because that call takes this field; the test checks that
		// BluetoothMatch holds this same handler object.
		mBluetoothHandler = new BluetoothMatch.BluetoothHandler();
		BluetoothMatch.instance().initContext(this);
		try {
			// Queues DownloadService only while expansion files are missing; the test shows that
			// nothing starts once the main obb exists. A NameNotFoundException is only printed, so
			// the activity still comes up.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), DownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, whatever its request code; no filtering happens here.
		BluetoothMatch.instance().onBluetoothActivityResult(requestCode, resultCode, data);
	}
}
