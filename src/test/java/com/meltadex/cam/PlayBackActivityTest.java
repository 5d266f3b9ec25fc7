/*
 * Robolectric tests of the clip-range download screen against a simulated camera. open() syncs a
 * 41 s clip's previews and opens the playback screen with a created surface. It then starts
 * playback and builds the range screen from the intent that playback started, recording the two
 * thumbs' positions in l and r. drag() moves the start thumb by seconds measured from those
 * positions. The tests then either download and compare the saved .mov with the clip's frames, or
 * cancel midway.
 */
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
	 * its last on top, with the range's start 150 s before it.
	 */
	private ActivityController<PlayBackActivity> open() throws Exception {
		MainFileActivityTest.openAfterSync();
		VideoPlayBack rows = new VideoPlayBack(RuntimeEnvironment.getApplication());
		// The rows are read back from the app's database; three rows means the previews at 0, 20
		// and 40 s have all arrived.
		assertTrue(until(10000, () -> rows.getAllImage().size() == 3));
		DevInfo dev = new DevInfo();
		dev.setHkid(Value.HKID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackVideoActivity.class);
		i.putExtra("devInfo", dev);
		PlayBackVideoActivity playback = Robolectric.buildActivity(PlayBackVideoActivity.class, i).setup().get();
		// The fake holder never reports a surface by itself, so each registered callback is told
		// one was created, as a real SurfaceView would do.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(playback._displayManager).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		playback.goPlayVideo(null);
		// The range screen is built from the very intent goPlayVideo started, so it gets whatever
		// extras the playback screen put in it.
		ActivityController<PlayBackActivity> c = Robolectric.buildActivity(PlayBackActivity.class, shadowOf(playback).getNextStartedActivity()).setup();
		// The condition never holds, so this is only a pause of about 200 ms before the thumbs'
		// positions are read.
		until(200, () -> false);
		RangeSeekBar range = c.get().findViewById(R.id.rangeseekbar);
		l = ((ThumbView) range.getChildAt(0)).getCenterX();
		r = ((ThumbView) range.getChildAt(1)).getCenterX();
		drag(c.get(), 0);
		return c;
	}

	/** Where the range's ends were as it opened. */
	private int l, r;

	/** Drags the range's start to s seconds after where it opened (none for 0), and draws it. */
	private void drag(PlayBackActivity a, int s) {
		View v = a.getWindow().getDecorView();
		ThumbView left = (ThumbView) ((RangeSeekBar) a.findViewById(R.id.rangeseekbar)).getChildAt(0);
		// The code maps the opening span r - l to 300 s and rounds up: for r - l = 450 px and s =
		// 175, (175*450 + 299)/300 = 79049/300 = 263, not 262.
		int x = l + (s * (r - l) + 299) / 300;
		if (s > 0) {
			left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Move coordinates are in the thumb's own space, so the target x in the bar is shifted
			// by the thumb's left edge.
			left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - left.getLeft(), 0, 0));
		}
		// Drawing the whole window into a throwaway bitmap runs the bar's draw pass with the thumb
		// where it now is; for s = 0 this is the only step.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void downloadsTheClipRangeIntoAMovFile() throws Exception {
		cam.format();
		File clip = PlayBackVideoActivityTest.clip(cam, 410);
		PlayBackActivity a = open().get();
		// A start before the first preview (as the range opens), or after the last preview's 20 s,
		// takes the current tile's clip from its second, 40 s.
		for (int s : new int[] { 0, 175, 140 }) {
			drag(a, s);
			a.doDownload(null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(until(15000, () -> !d.isShowing()));
			assertEquals(a.getString(R.string.file_download_finish), ShadowToast.getTextOfLatestToast());
			ByteArrayOutputStream range = new ByteArrayOutputStream();
			// The start sits s - 110 s into the clip. For s = 140 that is 30 s, so the file holds
			// frames 300 to 409. For 0 (at -110 s) and 175 (at 65 s, past the 41 s end), it holds
			// the 40 s tile's frames 400 to 409.
			for (byte[] f : Camera.frames(clip).subList(s == 140 ? 300 : 400, 410))
				range.write(f);
			// The file is named by the dragged start, not by where its data begins: for s = 0 that
			// is 110 s before the clip's first frame.
			assertArrayEquals(range.toByteArray(), Files.readAllBytes(saved(clip, s - 110).toPath()));
		}
	}

	/** Where a range from second s of the clip is saved: root/yyyy-MM-dd/HH_mm_ss.mov. */
	private static File saved(File clip, int s) throws Exception {
		// The clip's name begins with its start as yyyyMMddHHmmss; a start of 08:00:00 with s = 30
		// gives root/<that day>/08_00_30.mov.
		long start = new SimpleDateFormat("yyyyMMddHHmmss").parse(clip.getName().substring(0, 14)).getTime() + s * 1000;
		return new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd/HH_mm_ss").format(start) + ".mov");
	}

	@Test
	public void cancelStopsTheStreamAndDropsThePartialFile() throws Exception {
		cam.format();
		File clip = PlayBackVideoActivityTest.clip(cam, 410);
		PlayBackActivity a = open().get();
		drag(a, 140); // 10 s after the middle preview
		a.doDownload(null);
		File mov = saved(clip, 30);
		// Cancel is pressed only once bytes have reached the file, so it cuts into a stream that
		// is already writing.
		assertTrue(until(5000, () -> mov.length() > 0));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cancel_btn).performClick();
		assertFalse(d.isShowing());
		assertFalse(mov.exists());
		// A further second passes, so a stream still running would have had time to write the file
		// again.
		until(1000, () -> false);
		assertFalse("nothing more is written", mov.exists());
		assertFalse(a.getString(R.string.file_download_finish).equals(ShadowToast.getTextOfLatestToast()));
	}
}
