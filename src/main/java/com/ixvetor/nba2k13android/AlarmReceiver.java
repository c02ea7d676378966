/*
 * Receives alarm broadcasts and asks the expansion downloader library to start DownloadService
 * only when a download is still required.
 */
package com.ixvetor.nba2k13android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from the package lookup is only logged, so this broadcast
            // ends without starting the service.
            e.printStackTrace();
        }
    }
}
