/*
 * Builds a small preview archive with commons-compress, unpacks it with ZipUtil.unTar and reads
 * the result back through VideoPlayBack. The index's rows belong to the Wi-Fi name saved in
 * SharedPreferencesMaganger, so the same rows vanish from view when another name is saved.
 */
package com.hk.calnovan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hk.landerix.VideoPlayBackInfo;
import com.hk.lorronia.VideoPlayBack;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A clip's preview tar as the camera serves it, unpacked where OnlineService puts it. */
	@Test
	public void unTarIndexesThePreviewsForTheJoinedCamera() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The saved Wi-Fi name decides which camera the new rows are filed under and which rows
		// getAllImage returns.
		SharedPreferencesMaganger.setWifi(ctx, "CT_car");
		File tar = tmp.newFile("20240102030405.tar");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar));
		// Two .jpg previews and an index.txt; only the images become rows, as the count of 2 below
		// checks.
		for (String name : new String[] {"20240102030405_0.jpg", "20240102030405_1.jpg", "index.txt"}) {
			TarArchiveEntry entry = new TarArchiveEntry(name);
			// Each entry's content is its own name, so its size is the name's length and each
			// unpacked file can be checked against its name.
			entry.setSize(name.length());
			out.putArchiveEntry(entry);
			out.write(name.getBytes());
			out.closeArchiveEntry();
		}
		out.close();
		File dir = tmp.newFolder("CT_car");

		new ZipUtil(ctx).unTar(tar, dir.getPath(), ctx);

		ArrayList<VideoPlayBackInfo> rows = new VideoPlayBack(ctx).getAllImage();
		// Sorting by file name puts preview _i at row i.
		Collections.sort(rows, new FileNameForPlayBackContentComparator());
		assertEquals(2, rows.size());
		for (int i = 0; i < 2; i++) {
			VideoPlayBackInfo row = rows.get(i);
			assertEquals("20240102030405_" + i + ".jpg", row.getImageName());
			assertEquals("20240102030405.tar", row.getTarName());
			// The tar's name gives both the time code 20240102030405 and the time 2024-01-02
			// 03:04:05.
			assertEquals(20240102030405L, row.getTarTimeCode());
			assertEquals("2024-01-02 03:04:05", row.getImageTime());
			assertArrayEquals(row.getImageName().getBytes(), Files.readAllBytes(new File(row.getImagePath()).toPath()));
		}
		assertTrue(new VideoPlayBack(ctx).tarIsExist("20240102030405.tar"));

		SharedPreferencesMaganger.setWifi(ctx, "CT_other");
		// Under another Wi-Fi name the same index shows no rows.
		assertEquals(0, new VideoPlayBack(ctx).getAllImage().size());
	}
}
