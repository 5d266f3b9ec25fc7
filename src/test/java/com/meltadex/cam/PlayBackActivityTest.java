package com.meltadex.cam;

import static com.meltadex.cam.MainFileActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Value;
import com.hk.landerix.DevInfo;
import com.hk.lorronia.VideoPlayBack;
import com.hk.ui.rengeseekbar.RangeSeekBar;
import com.hk.ui.rengeseekbar.ThumbView;

import host.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
	private static Camera cam;

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	/**
	 * The range screen as Playback opens it, on the 3 previews (0, 20, 40 s) of a synced 41 s clip,
	 * its last on top; the range's start dragged to 10 s before it, 10 s after the middle preview.
	 */
	private ActivityController<PlayBackActivity> open() throws Exception {
		MainFileActivityTest.openAfterSync();
		VideoPlayBack rows = new VideoPlayBack(RuntimeEnvironment.getApplication());
		assertTrue(until(10000, () -> rows.getAllImage().size() == 3));
		DevInfo dev = new DevInfo();
		dev.setHkid(Value.HKID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackVideoActivity.class);
		i.putExtra("devInfo", dev);
		PlayBackVideoActivity playback = Robolectric.buildActivity(PlayBackVideoActivity.class, i).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(playback._displayManager).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		playback.goPlayVideo(null);
		ActivityController<PlayBackActivity> c = Robolectric.buildActivity(PlayBackActivity.class, shadowOf(playback).getNextStartedActivity()).setup();
		until(200, () -> false);
		View v = c.get().getWindow().getDecorView();
		RangeSeekBar range = c.get().findViewById(R.id.rangeseekbar);
		ThumbView left = (ThumbView) range.getChildAt(0);
		int l = left.getCenterX(), r = ((ThumbView) range.getChildAt(1)).getCenterX(), x = l + (140 * (r - l) + 299) / 300;
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - left.getLeft(), 0, 0));
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		return c;
	}

	@Test
	public void downloadsTheClipRangeIntoAMovFile() throws Exception {
		cam.format();
		File clip = PlayBackVideoActivityTest.clip(cam, 410);
		PlayBackActivity a = open().get();
		a.doDownload(null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(until(15000, () -> !d.isShowing()));
		assertEquals(a.getString(R.string.file_download_finish), ShadowToast.getTextOfLatestToast());
		ByteArrayOutputStream fromStart = new ByteArrayOutputStream();
		for (byte[] f : Camera.frames(clip).subList(300, 410))
			fromStart.write(f);
		assertArrayEquals(fromStart.toByteArray(), Files.readAllBytes(saved(clip).toPath()));
	}

	/** Where the range (from 30 s into the clip) is saved: root/yyyy-MM-dd/HH_mm_ss.mov. */
	private static File saved(File clip) throws Exception {
		long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(clip.getName().substring(0, 14)).getTime() + 30000;
		return new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd/HH_mm_ss").format(start) + ".mov");
	}

	@Test
	public void cancelStopsTheStreamAndDropsThePartialFile() throws Exception {
		cam.format();
		File clip = PlayBackVideoActivityTest.clip(cam, 410);
		PlayBackActivity a = open().get();
		a.doDownload(null);
		File mov = saved(clip);
		assertTrue(until(5000, () -> mov.length() > 0));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cancel_btn).performClick();
		assertFalse(d.isShowing());
		assertFalse(mov.exists());
		until(1000, () -> false);
		assertFalse("nothing more is written", mov.exists());
		assertFalse(a.getString(R.string.file_download_finish).equals(ShadowToast.getTextOfLatestToast()));
	}
}
