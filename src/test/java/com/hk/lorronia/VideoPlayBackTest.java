/*
 * Checks VideoPlayBack's two clean-ups on rows inserted directly. DelOldTar takes one clip's rows
 * and preview files away by its time code, and DelOldImage takes away rows older than a time code,
 * but only those filed under the given Wi-Fi name. Each row points at a real temporary file, so
 * the tests can check which files are deleted and which are kept. Rows are filed under the Wi-Fi
 * name saved when they are inserted.
 */
package com.hk.lorronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.landerix.VideoPlayBackInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayBackTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A clip deleted on the camera (1110, hkid 2) leaves the index with its preview files. */
	@Test
	public void delOldTarRemovesTheClipsRows() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferencesMaganger.setWifi(ctx, "CT_car");
		VideoPlayBack playBack = new VideoPlayBack(ctx);
		File gone = tmp.newFile("20240102030405_0.jpg");
		File kept = tmp.newFile("20240102040000_0.jpg");
		playBack.insert(new VideoPlayBackInfo(gone.getName(), "20240102030405.tar", 20240102030405L, "10", gone.getPath(), ""));
		playBack.insert(new VideoPlayBackInfo(kept.getName(), "20240102040000.tar", 20240102040000L, "10", kept.getPath(), ""));

		// Only the clip whose time code equals the one given goes; the later clip 20240102040000
		// stays, with its file.
		playBack.DelOldTar(20240102030405L, "CT_car");

		assertEquals(1, playBack.getAllImage().size());
		assertEquals(kept.getName(), playBack.getAllImage().get(0).getImageName());
		assertFalse(playBack.tarIsExist("20240102030405.tar"));
		assertFalse(gone.exists());
		assertTrue(kept.exists());
	}

	/** Sync's clean-up of old previews (DelOldImage with the current Wi-Fi name) leaves another camera's rows and files alone. */
	@Test
	public void delOldImageKeepsOtherCamerasRows() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		VideoPlayBack playBack = new VideoPlayBack(ctx);
		File other = tmp.newFile("20240101000000_0.jpg");
		File old = tmp.newFile("20240102030405_0.jpg");
		// The name saved at insert time decides which camera the row is filed under.
		SharedPreferencesMaganger.setWifi(ctx, "CT_other");
		playBack.insert(new VideoPlayBackInfo(other.getName(), "20240101000000.tar", 20240101000000L, "10", other.getPath(), ""));
		SharedPreferencesMaganger.setWifi(ctx, "CT_car");
		playBack.insert(new VideoPlayBackInfo(old.getName(), "20240102030405.tar", 20240102030405L, "10", old.getPath(), ""));

		// 20240103000000 is later than both rows, so only the camera name keeps the CT_other row.
		playBack.DelOldImage(20240103000000L, "CT_car");

		// getAllImage reads only the current name's rows, so CT_other must be saved again before
		// its row can be seen.
		assertEquals(0, playBack.getAllImage().size());
		assertFalse(old.exists());
		SharedPreferencesMaganger.setWifi(ctx, "CT_other");
		assertEquals(1, playBack.getAllImage().size());
		assertTrue(other.exists());
	}
}
