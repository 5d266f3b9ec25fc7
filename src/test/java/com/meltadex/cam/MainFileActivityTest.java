package com.meltadex.cam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Value;
import com.hk.landerix.DevInfo;
import com.hk.landerix.FileInfo;

import host.Camera;
import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class MainFileActivityTest {
	private static Camera cam;

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	static boolean until(long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}

	/** A new app process: OnlineService is a process-wide singleton bound to the first screen's context. */
	static OnlineService freshService() throws Exception {
		java.lang.reflect.Field f = OnlineService.class.getDeclaredField("ons");
		f.setAccessible(true);
		f.set(null, null);
		return OnlineService.getInstance();
	}

	/** The file screen as DeviceActivityB_low opens it, then the sync it starts (message 8). */
	static ActivityController<MainFileActivity> openAfterSync() throws Exception {
		StartApp.wifi("CT_Road");
		OnlineService ons = freshService();
		ons.setSsid("CT_Road");
		ons.setHkid(Value.HKID);
		ons.setDownloadIP(Value.IP);
		DevInfo dev = new DevInfo();
		dev.setHkid(Value.HKID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFileActivity.class);
		i.putExtra("devInfo", dev);
		i.putExtra("ssid", "CT_Road");
		ActivityController<MainFileActivity> c = Robolectric.buildActivity(MainFileActivity.class, i).setup();
		ons.syncFile(0);
		return c;
	}

	@Test
	public void listsAndDownloadsAPhoto() throws Exception {
		File photo = cam.capture();
		ActivityController<MainFileActivity> c = openAfterSync();
		MainFileActivity a = c.get();
		assertTrue(until(5000, () -> a.photoFileList != null && a.photoFileList.size() > 0 && a.fileLv.getChildCount() > 1));
		System.out.println("photos " + a.photoFileList.size() + " rows " + a.fileLv.getChildCount());
		View row = a.fileLv.getChildAt(1);
		ImageView thumb = row.findViewById(R.id.file_thumbnails_iv);
		assertTrue(until(5000, () -> thumb.getDrawable() != null));
		FileInfo f = a.photoFileList.get(0);
		System.out.println(f.getfileName() + " " + f.getUrl() + " " + f.getFilePath() + " " + f.getThumbnailUrl());
		row.findViewById(R.id.file_download_iv).performClick();
		File local = new File(f.getFilePath(), f.getfileName());
		assertTrue(until(5000, () -> ((TextView) a.fileLv.getChildAt(1).findViewById(R.id.file_download_tv)).getText().toString().equals(a.getString(R.string.file_download))));
		System.out.println(local + " " + local.length());
	}
}
