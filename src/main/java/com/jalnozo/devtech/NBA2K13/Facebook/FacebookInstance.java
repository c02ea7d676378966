/*
 * Lazily builds one shared instance whose native uploadPhoto passes the message to the nba2k13
 * library, which is loaded when the class is initialized.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

/**
 * Hands a photo post to the engine, which holds the picture and the Facebook session.
 */
public class FacebookInstance {
	private static FacebookInstance mInstance = null;

	static {
		System.loadLibrary("nba2k13");
	}

	public static FacebookInstance instance() {
		if (mInstance == null) {
			mInstance = new FacebookInstance();
		}
		return mInstance;
	}

	public native void uploadPhoto(String message);
}
