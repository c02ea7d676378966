/*
 * Stand-in for the APK expansion zip library's ZipResourceFile: the entries of one folder of a
 * zip, read through commons-compress, handed out as descriptors into the zip itself.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

public class ZipResourceFile {
	private final File mFile;
	// Stored entries under the folder, by their name inside it: { data offset, length }
	private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

	/**
	 * The library's constructor takes only the zip path and keeps every entry under its full name;
	 * this one keeps just the stored entries under folder, keyed without the prefix.
	 */
	public ZipResourceFile(String zipPath, String folder) throws IOException {
		mFile = new File(zipPath);
		String prefix = folder + "/";
		try (ZipFile zip = ZipFile.builder().setFile(mFile).get()) {
			Enumeration<ZipArchiveEntry> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				// Only stored entries can be read in place
				if (entry.getName().startsWith(prefix) && entry.getMethod() == ZipArchiveEntry.STORED) {
					mEntries.put(entry.getName().substring(prefix.length()),
							new long[] { entry.getDataOffset(), entry.getSize() });
				}
			}
		}
	}

	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		long[] entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry[0], entry[1]);
		} catch (IOException e) {
			return null;
		}
	}

	public long getAssetFileStartOffset(String assetPath) {
		long[] entry = mEntries.get(assetPath);
		return entry == null ? -1 : entry[0];
	}

	public long getAssetFileLength(String assetPath) {
		long[] entry = mEntries.get(assetPath);
		return entry == null ? -1 : entry[1];
	}
}
