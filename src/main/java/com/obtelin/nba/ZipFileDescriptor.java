/*
 * Holds one zip archive in static state, so the whole process shares it. init opens it both as a
 * ZipResourceFile and as a read-only ParcelFileDescriptor. The lookups pass through to the
 * ZipResourceFile and return null or -1 while it is unset, as before init runs or when the
 * constructor throws.
 */
package com.obtelin.nba;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

public class ZipFileDescriptor {
	private static ZipResourceFile mZipFile = null;
	private static ParcelFileDescriptor mFileDescriptor = null;

	static void init(final String zipFilePath) {
		try {
			mZipFile = new ZipResourceFile(zipFilePath, "NBAAudio");
			mFileDescriptor = ParcelFileDescriptor.open(new File(zipFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (final IOException e) {
			Log.d("ZipFile", "load zip resource file failed.");
		}
	}

	/**
	 * The check is on mZipFile, while the descriptor it reads is the separately opened
	 * mFileDescriptor.
	 */
	static int getFd() {
		return mZipFile == null ? -1 : mFileDescriptor.getFd();
	}

	static AssetFileDescriptor getFileDescriptor(final String assetFileName) {
		return mZipFile != null ? mZipFile.getAssetFileDescriptor(assetFileName) : null;
	}

	static long getAssetFileStartOffset(final String assetFileName) {
		return mZipFile == null ? -1 : mZipFile.getAssetFileStartOffset(assetFileName);
	}

	static long getAssetFileLength(final String assetFileName) {
		return mZipFile == null ? -1 : mZipFile.getAssetFileLength(assetFileName);
	}
}
