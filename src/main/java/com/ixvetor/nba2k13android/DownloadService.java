package com.ixvetor.nba2k13android;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Gives the base downloader service its licensing key, its preference salt and the receiver that
 * restarts downloads.
 */
public class DownloadService extends DownloaderService {

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Placeholder salt; replace with the application's own bytes
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7,
            8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20
    };


    /**
     * Public key used by the LVL to validate licensing responses.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    /**
     * Salt used by the preference obfuscator.
     */
    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Class name of the alarm receiver used to restart the download.
     */
    @Override
    public String getAlarmReceiverClassName() {
        // Must name the receiver that restarts downloads, because AlarmReceiver in turn starts
        // this service.
        return AlarmReceiver.class.getName();
    }
}
