/*
 * Checks ZipFileDescriptor's static state before any zip, after a path that is no zip, and after a
 * real zip. An entry's descriptor, offset and length must point at that entry's bytes inside the
 * open zip file. writeZip builds the fixture zips for this test and for AudioTest.
 */
package com.obtelin.nba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Read assets from the expansion zip
@RunWith(RobolectricTestRunner.class)
public class ZipFileDescriptorTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * A zip whose stored entries under NBAAudio/ hold "audio of " and their name.
	 */
	static File writeZip(File folder, String... names) throws IOException {
		File zip = new File(folder, "main.obb");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				byte[] data = ("audio of " + name).getBytes();
				ZipEntry entry = new ZipEntry("NBAAudio/" + name);
				// STORED keeps the bytes uncompressed, so reading at an offset into the zip file
				// returns them as written. ZipOutputStream requires size and CRC for such entries
				// before they are written.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
			}
		}
		return zip;
	}

	@Test
	public void givesEachEntrysOwnBytesAndNothingBeforeAZipOrForAMissingEntry() throws Exception {
		// Before any init, every query answers -1 or null.
		assertEquals(-1, ZipFileDescriptor.getFd());
		assertNull(ZipFileDescriptor.getFileDescriptor("swish.ogg"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileStartOffset("swish.ogg"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileLength("swish.ogg"));
		File notZip = mFolder.newFile("not.zip");
		Files.write(notZip.toPath(), "no zip".getBytes());
		// A file that is no zip leaves no file open.
		ZipFileDescriptor.init(notZip.getPath());
		assertEquals(-1, ZipFileDescriptor.getFd());

		ZipFileDescriptor.init(writeZip(mFolder.getRoot(), "intro.ogg", "swish.ogg").getPath());
		AssetFileDescriptor asset = ZipFileDescriptor.getFileDescriptor("swish.ogg");
		long offset = ZipFileDescriptor.getAssetFileStartOffset("swish.ogg");
		long length = ZipFileDescriptor.getAssetFileLength("swish.ogg");
		// The descriptor agrees with the separate offset and length queries.
		assertEquals(offset, asset.getStartOffset());
		assertEquals(length, asset.getLength());
		byte[] data = new byte[(int) length];
		// The descriptor covers the whole zip file, so the reader skips to the offset before
		// reading.
		try (asset; FileInputStream in = new FileInputStream(asset.getFileDescriptor())) {
			in.skip(offset);
			in.read(data);
		}
		// length bytes from the offset give exactly this entry's content and nothing of its
		// neighbours.
		assertEquals("audio of swish.ogg", new String(data));
		assertEquals(true, ZipFileDescriptor.getFd() >= 0);
		assertNull(ZipFileDescriptor.getFileDescriptor("missing.ogg"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileStartOffset("missing.ogg"));
		assertEquals(-1, ZipFileDescriptor.getAssetFileLength("missing.ogg"));

		// A path that is no zip leaves the open zip in place
		ZipFileDescriptor.init(notZip.getPath());
		// The offset from before still answers, so the first zip stayed open.
		assertEquals(offset, ZipFileDescriptor.getAssetFileStartOffset("swish.ogg"));
	}
}
