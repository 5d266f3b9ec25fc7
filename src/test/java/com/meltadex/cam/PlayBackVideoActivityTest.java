package com.meltadex.cam;

import static com.meltadex.cam.MainFileActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.lorronia.VideoPlayBack;

import host.Camera;
import host.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class PlayBackVideoActivityTest {
	private static Camera cam;
	/** The card's frame (in frames) that the phone's decoder was last given, -1 before any. */
	private volatile int shown = -1;

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	/** A clip of n frames put on the camera's card, one a tenth of a second. */
	static File clip(Camera cam, int n) throws Exception {
		return clip(cam, System.currentTimeMillis() / 1000 * 1000, n);
	}

	/** A clip of n frames from time t. */
	static File clip(Camera cam, long t, int n) throws Exception {
		File f = new File(cam.sd, "VIDEO/" + Camera.stamp(t) + ".mov");
		FileOutputStream out = new FileOutputStream(f);
		for (int i = 0; i < n; i++)
			out.write(cam.frame(t + i * 100));
		out.close();
		return f;
	}

	@Test
	public void playsPausesResumesSeeksAndCaptures() throws Exception {
		cam.format();
		long t = System.currentTimeMillis() / 1000 * 1000 - 70000;
		File clip = clip(cam, t, 410); // 41 s: previews at 0, 20 and 40 s
		List<byte[]> frames = new ArrayList<byte[]>(Camera.frames(clip)); // then the second clip's, from 410
		frames.addAll(Camera.frames(clip(cam, t + 41000, 250))); // 25 s: previews at 0 and 20 s
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18, (in, out) -> {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			for (int i = 0; i < frames.size(); i++)
				if (Arrays.equals(frames.get(i), b))
					shown = i;
		}));
		// Live view, then the sync, then Playback, as the user goes.
		StartApp.wifi("CT_Road");
		DeviceActivityB_lowTest.newRun();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceActivityB_low.class);
		i.putStringArrayListExtra("wifi", new ArrayList<String>());
		ActivityController<DeviceActivityB_low> live = Robolectric.buildActivity(DeviceActivityB_low.class, i).setup();
		until(1000, () -> false);
		OnlineService.getInstance().syncFile(0);
		VideoPlayBack rows = new VideoPlayBack(live.get());
		assertTrue(until(10000, () -> rows.getAllImage().size() == 5));
		assertTrue(until(5000, () -> {
			live.get().goPlayBack(null);
			return shadowOf(live.get()).peekNextStartedActivity() != null;
		}));
		live.pause();
		Intent next = shadowOf(live.get()).getNextStartedActivity();
		ActivityController<PlayBackVideoActivity> c = open(next);
		PlayBackVideoActivity a = c.get();
		View loading = a.findViewById(R.id.connect_icon);
		// The first frames come while the UI thread is busy: on its clock the screen is still in its
		// first 2 s, before Back works, when it is paused.
		for (long end = System.currentTimeMillis() + 8000; shown < 0 && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertTrue(until(8000, () -> loading.getVisibility() == View.GONE && shown >= 0));
		assertTrue("plays the middle row: the first clip's last second, from 40 s", shown >= 400 && shown < 410);

		SeekBar bar = a.findViewById(R.id.time_seekbar);
		seek(a, bar, 0); // the first clip from its start, to pause in
		assertTrue(until(8000, () -> loading.getVisibility() == View.GONE && shown < 400));
		ImageView pause = new ImageView(a);
		a.pause(pause);
		until(1000, () -> false);
		int paused = shown;
		until(500, () -> false);
		assertEquals("no frame shown while paused", paused, shown);
		a.pause(pause);
		assertTrue(until(3000, () -> shown > paused));

		int[] at = { 0, 20, 40, 41, 61 };
		for (int row = 0; row < 5; row++) { // each row reads its own time
			bar.setProgress(row * 20 + 1);
			assertEquals(FileUtil.getFullTimeWithPath(Camera.stamp(t + at[row] * 1000)), ((TextView) a.findViewById(R.id.playseek_tv)).getText());
		}
		seek(a, bar, 4); // to the last row: the second clip, 20 s in
		assertTrue(until(8000, () -> loading.getVisibility() == View.GONE && shown >= 410 + 200));
		int p = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue("a step a second after the seek", bar.getProgress() - p >= 3 && bar.getProgress() - p <= 4);
		assertTrue(until(8000, () -> shown == 410 + 249)); // that clip has run out
		seek(a, bar, 2); // to the first clip's last row, 40 s in
		assertTrue(until(8000, () -> shown >= 400 && shown < 410));

		a.captrue(null);
		assertTrue(until(5000, () -> a.getString(R.string.playback_captrue_success).equals(ShadowToast.getTextOfLatestToast())));
		File dir = new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		File png = dir.listFiles((d, n) -> n.endsWith(".png"))[0];
		assertEquals(Camera.W, BitmapFactory.decodeFile(png.getPath()).getWidth());
		a.goBack(null); // closes the stream and the phone's decoder
		assertTrue(a.isFinishing());

		// Destroyed by the system, not through Back: the stream ends with the screen.
		shown = -1;
		ActivityController<PlayBackVideoActivity> d = open(next);
		assertTrue(until(8000, () -> shown >= 0));
		seek(d.get(), d.get().findViewById(R.id.time_seekbar), 0); // a long stretch to cut short
		assertTrue(until(8000, () -> shown < 400));
		d.pause().stop().destroy();
		until(300, () -> false);
		int last = shown;
		until(1000, () -> false);
		assertEquals(last, shown);
	}

	/** The user drags the bar to the start of a row and lets go; the screen buffers. */
	private static void seek(PlayBackVideoActivity a, SeekBar bar, int row) {
		bar.setProgress(row * 20 + 1);
		a.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Playback as the live screen's intent opens it, its surface made. */
	private static ActivityController<PlayBackVideoActivity> open(Intent i) {
		ActivityController<PlayBackVideoActivity> c = Robolectric.buildActivity(PlayBackVideoActivity.class, i).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(c.get()._displayManager).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		return c;
	}
}
