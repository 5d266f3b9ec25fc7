/*
 * Robolectric tests that open screens directly from Intents with the extras each reads, against a
 * simulated camera. Shared helpers poll while advancing the main looper and sample a view's drawn
 * centre pixel. They also collect visible texts and broadcast Wi-Fi state changes to drive the
 * device screens. The tab test swaps in empty shadows so the platform's tab code runs, and
 * HostedTabs builds and resumes each tab's activity. The @After step resets the shared
 * OnlineService, because tests here share one process that the screens would otherwise end.
 */
package com.meltadex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.landerix.DevInfo;
import com.hk.landerix.VideoPlayBackInfo;
import com.hk.lorronia.VideoPlayBack;

import host.Camera;
import host.StartApp;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import x.boyue.cam.R;

/** The screens that nothing in the app starts, each started by an Intent with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensNothingStartsTest {
	/**
	 * The Robolectric application, used for Intents, resources, broadcasts and preferences across
	 * the tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void camera() throws Exception {
		// The simulated camera is started once for the class; some tests call Camera.start() again
		// to get the instance they drive.
		Camera.start();
	}

	/** The device screens end the process on leaving (System.exit); here the next test runs in the same one. */
	@After
	public void endProcess() {
		// The LAN video is closed and decoding is set back to true, so a screen's leftover stream
		// or decode setting does not reach the next test.
		OnlineService.getInstance().closeLanVideo(null);
		OnlineService.getInstance().setDecode(true);
	}

	/**
	 * Polls for up to 8 s. Each round advances the main looper's clock 20 ms and also sleeps 20 ms
	 * of real time, so posted UI work and background threads both progress. The final call is
	 * returned, so a condition that turns true at the deadline still passes.
	 */
	private static boolean until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return done.call();
	}

	/**
	 * The view is drawn into its own bitmap and the centre pixel returned; tests compare it with
	 * Color.BLACK to tell an empty video area from a drawn frame.
	 */
	private static int pixel(View v) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/**
	 * Depth-first, each shown TextView contributes its text and a "|", so a day header followed by
	 * a count of 2 reads as "<day>|2|".
	 */
	private static String texts(View v) {
		String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/**
	 * The broadcast carries a Wi-Fi NetworkInfo, marked available, in the given state; the
	 * screens' registered receivers react to it as to a real network change.
	 */
	private void network(NetworkInfo.State state) {
		Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
		app.sendBroadcast(i);
	}

	/** Robolectric fakes the tab classes; these let the platform's own code run instead. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * It extends ShadowActivity so the Activity behaviour Robolectric provides stays in place
	 * while ActivityGroup's own code runs.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * The shadow extends RealActivityGroup, mirroring TabActivity extending ActivityGroup, so the
	 * shadow chain matches the class chain.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** The host's part of embedding: each tab's activity built by Robolectric, the shown one resumed. */
	@Implements(LocalActivityManager.class)
	public static class HostedTabs {
		/**
		 * Each tab id maps to one controller, built the first time that id is started and reused
		 * afterwards, so switching back keeps the tab's activity alive.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		/**
		 * The tab last started; it is null until the first startActivity call.
		 */
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// The shown tab is paused before the switch, so only one tab activity is resumed at a
			// time; starting the same id again pauses and then resumes it.
			if (current != null)
				current.pause();
			current = tabs.get(id);
			if (current == null)
				tabs.put(id, current = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start());
			// The resumed activity's window is handed back for the TabHost to embed as the tab's
			// content.
			return current.resume().get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current.get();
		}
	}

	/**
	 * The tabs are clicked in the order 1, 2, 0. Each click must show that tab's selected icon and
	 * colour only its own label, and ending on tab 0 leaves the device tab current for the checks
	 * that follow.
	 */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class, RealActivityGroup.class, RealTabActivity.class,
			HostedTabs.class })
	public void mainTabsSwitchAndDeviceTabShowsTheCameraAndItsCovers() throws Exception {
		Intent i = new Intent(app, MainActivity.class).putStringArrayListExtra("wifi", new ArrayList<String>());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		int[] selected = { R.drawable.foot_shebei_selected, R.drawable.foot_faxian_selected, R.drawable.foot_setting_selected };
		for (int k : new int[] { 1, 2, 0 }) {
			tabs.getChildTabViewAt(k).performClick();
			ImageView icon = (ImageView) tabs.getChildTabViewAt(k).findViewById(R.id.image_tab);
			assertEquals(selected[k], shadowOf(icon.getBackground()).getCreatedFromResId());
			for (int j = 0; j < 3; j++) // only the shown tab's label is highlighted
				assertEquals(j == k, app.getResources().getColor(R.color.top_backgound_color)
						== ((TextView) tabs.getChildTabViewAt(j).findViewById(R.id.tv_tab)).getCurrentTextColor());
		}

		// The device tab finds the camera by itself, without a tap: it searches 6 s after opening.
		final DeviceActivity device = (DeviceActivity) main.getCurrentActivity();
		final View video = device.findViewById(R.id.displayManagerView);
		// Up to 12 s, to cover the 6 s wait before the search plus connecting: the state overlay
		// must be invisible and the video area no longer black.
		assertTrue(MainFileActivityTest.until(12000, () -> device.findViewById(R.id.video_state_layout).getVisibility() == View.INVISIBLE
				&& pixel(video) != Color.BLACK));
		// Its search ended the refresh button's spinning and let it be tapped again.
		assertNull(device.findViewById(R.id.connect_btn).getAnimation());
		assertTrue(device.findViewById(R.id.connect_btn).isClickable());

		device.goFile(null);
		Intent next = shadowOf(device).getNextStartedActivity();
		VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, next).setup().get();
		View covers = gallery.findViewById(R.id.coverflow);
		Bitmap icon = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.icon);
		// The gallery is opened from the Intent goFile started; its cover view's centre matches
		// the centre of the app's icon drawable.
		assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), pixel(covers));
	}

	/** Back from app settings with no video yet, settings stay shut; Back in full screen turns the screen upright. */
	@Test
	public void deviceBWantsAVideoForSettingsAndBackLeavesFullScreen() throws Exception {
		// Built with a bare Intent, so no device extras are present.
		DeviceActivityB b = Robolectric.buildActivity(DeviceActivityB.class, new Intent(app, DeviceActivityB.class)).setup().get();
		b.goAppSetting(null);
		// Settings is answered with isSync false, so no video has been synced; goSetting must then
		// start nothing.
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("isSync", false));
		b.goSetting(null);
		assertNull(shadowOf(b).getNextStartedActivity());
		b.fullScreen(new View(b));
		// A full Back press, down then up, in full screen must neither finish the activity nor
		// leave it in landscape.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(b.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getRequestedOrientation());
	}

	/** A camera that answers but refuses each video call is asked 7 times, every time the screen comes back. */
	@Test
	public void deviceBGivesUpAfter7RefusedVideoCallsEachTimeItResumes() throws Exception {
		// AsyncTask work queues in this executor until runAll, so the test counts and releases the
		// screen's video calls one batch at a time.
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		Camera cam = Camera.start();
		StartApp.wifi("CT_Road");
		ActivityController<DeviceActivityB> c = Robolectric.buildActivity(DeviceActivityB.class, new Intent(app, DeviceActivityB.class)).setup();
		network(NetworkInfo.State.CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		for (int time = 0; time < 2; time++) {
			// The camera is switched off after it reported ready, so each video call is refused.
			cam.power(false); // after its state said ready
			for (int i = 0; i < 7; i++) {
				// Seven rounds: each releases the queued call and then advances 2 s for the next
				// retry to be posted.
				calls.runAll();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// runAll returns how many tasks ran; after 4 s more, 0 means no eighth call was made.
			assertEquals("connection " + time, 0, calls.runAll());
			cam.power(true);
			// Pausing and resuming restarts the cycle; 6 s covers the 5 s poll. The loop runs
			// twice, so the seven calls must come again after each resume.
			c.pause().resume(); // polls after 5 s, then calls
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		}
		c.pause();
	}

	/** The file sync asked for with the video still runs when the first frame came before it. */
	@Test
	public void deviceBSyncsWhenItsFirstFrameCameFirst() throws Exception {
		// This decoder consumes each input buffer whole and outputs nothing, enough for the first
		// frame to count as decoded.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> in.position(in.limit())));
		StartApp.wifi("CT_Road");
		ActivityController<DeviceActivityB> c = Robolectric.buildActivity(DeviceActivityB.class, new Intent(app, DeviceActivityB.class)).setup();
		DeviceActivityB b = c.get();
		// The surface callback is made by hand, since Robolectric does not create one, so the
		// screen has somewhere to decode to.
		b.surfaceCreated(((SurfaceView) b.findViewById(R.id._displayManagerView)).getHolder());
		network(NetworkInfo.State.CONNECTED);
		// The connect overlay turning invisible marks the video as up; the second that follows
		// gives the sync time to start.
		assertTrue(DeviceActivityB_lowTest.until(() -> b.findViewById(R.id.video_connect_layout).getVisibility() == View.INVISIBLE, 8000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(DeviceActivityB_lowTest.until(() -> b.getString(R.string.sync_finish).equals(((TextView) b.findViewById(R.id.tv_syncfile)).getText().toString()), 5000));
		c.pause();
	}

	@Test
	public void deviceBFeedsRawFramesToItsDecoderAndAsksForAChangedPassword() throws Exception {
		final ArrayList<byte[]> decoded = new ArrayList<byte[]>();
		// Every input buffer handed to the decoder is recorded, so the test sees exactly the bytes
		// the screen fed it.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			decoded.add(b);
		}));
		StartApp.wifi("CT_Road");
		ActivityController<DeviceActivityB> c = Robolectric.buildActivity(DeviceActivityB.class, new Intent(app, DeviceActivityB.class)).setup();
		DeviceActivityB b = c.get();
		SurfaceView surface = (SurfaceView) b.findViewById(R.id._displayManagerView);
		b.surfaceCreated(surface.getHolder());
		network(NetworkInfo.State.CONNECTED);
		assertTrue(until(() -> !decoded.isEmpty()));
		byte[] frame = decoded.get(0);
		// The first two bytes, read little-endian, give 0xd8ff, meaning the buffer starts 0xFF
		// 0xD8 as a JPEG does; the frame reaches the decoder unchanged.
		assertEquals(0xd8ff, (frame[1] & 0xff) << 8 | frame[0] & 0xff);

		// The camera's Wi-Fi drops while its video is open: the password popup follows.
		network(NetworkInfo.State.DISCONNECTED);
		assertTrue(until(() -> shadowOf(app).getLatestPopupWindow() != null));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup shows "Road" for the network "CT_Road", while the password is stored under the
		// full SSID.
		assertEquals("Road", ((TextView) popup.findViewById(R.id.wifi_id_tv)).getText().toString());
		((TextView) popup.findViewById(R.id.wifipwd_et)).setText("87654321");
		popup.findViewById(R.id.pupop_ok_btn).performClick();
		assertEquals("87654321", SharedPreferencesMaganger.getWifiPwd(app, "CT_Road"));
		c.pause();
	}

	/** How far the hue near the top right of v runs ahead of that of JPEG frame f, in degrees (a few behind: 0). */
	private static float hueAhead(View v, byte[] f) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		Bitmap fb = android.graphics.BitmapFactory.decodeByteArray(f, 0, f.length);
		float[] a = new float[3], b = new float[3];
		Color.colorToHSV(bm.getPixel(v.getWidth() * 9 / 10, v.getHeight() / 10), a);
		Color.colorToHSV(fb.getPixel(fb.getWidth() * 9 / 10, fb.getHeight() / 10), b);
		// Adding 365 rather than 360 shifts the result by 5°. A view 5° behind its frame gives (95
		// - 100 + 365) % 360 = 0; 3° behind gives 2; 20° ahead gives 25.
		return (a[0] - b[0] + 365) % 360;
	}

	/** The bar moves a step a second: 3 or 4 in 4 s. */
	private static void stepsASecond(SeekBar bar) {
		int p = bar.getProgress();
		// Four seconds of main-looper time must move the bar 3 or 4 steps, depending on where
		// within a second the clock started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue("moved " + (bar.getProgress() - p), bar.getProgress() - p >= 3 && bar.getProgress() - p <= 4);
	}

	@Test
	public void playBackLowDrawsTheClipsFrames() throws Exception {
		Camera cam = Camera.start();
		// The clip starts 60 s ahead of now; per the comment on this line, each frame then has its
		// own hue, which hueAhead relies on.
		long t = System.currentTimeMillis() / 1000 * 1000 + 60000; // after the camera's start: each frame its own hue
		File clip = PlayBackVideoActivityTest.clip(cam, t, 300); // 30 s: previews at 0 and 20 s
		String stamp = Camera.stamp(t);
		SharedPreferencesMaganger.setWifi(app, cam.name);
		for (int n = 0; n < 2; n++)
			new VideoPlayBack(app).insert(new VideoPlayBackInfo(Camera.stamp(t + n * 20000) + "_" + n + ".jpg", stamp + ".tar", Long.parseLong(stamp), "0", "", ""));
		Intent i = new Intent(app, PlayBackVideoActivity_low.class);
		i.putExtra("devInfo", new DevInfo(cam.name, "Road", cam.name, 666, "H264", ""));
		final PlayBackVideoActivity_low low = Robolectric.buildActivity(PlayBackVideoActivity_low.class, i).setup().get();
		// A real-time sleep, since frames arrive on other threads while the UI thread is busy
		// starting the screen.
		Thread.sleep(2500); // frames come while the UI thread is busy
		assertTrue(until(() -> low.findViewById(R.id.connect_icon).getVisibility() == View.GONE && pixel(low._displayManager) != Color.BLACK));
		// A hue less than 70° ahead of frame 200 means playback began at the 20 s row.
		assertTrue("plays the middle row: from 20 s, frame 200", hueAhead(low._displayManager, Camera.frames(clip).get(200)) < 70);
		SeekBar bar = low.findViewById(R.id.time_seekbar);
		stepsASecond(bar);
		bar.setProgress(1);
		low.onStopTrackingTouch(bar); // a seek: it buffers, then plays again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(until(() -> low.findViewById(R.id.connect_icon).getVisibility() == View.GONE));
		stepsASecond(bar);
		// A snapshot is a PNG named by the time, in the day's folder.
		File day = new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		FilenameFilter png = (d, n) -> n.matches("[0-9]{14}\\.png");
		// Existing PNGs are counted first, so the check sees exactly one new snapshot whether or
		// not the day's folder already had files.
		int had = day.exists() ? day.list(png).length : 0;
		low.captrue(null);
		assertTrue(until(() -> day.exists() && day.list(png).length == had + 1));
		low.goBack(null);
	}

	@Test
	public void fileNewListsLocalFilesByDate() throws Exception {
		File day = new File(FileUtil.root, "2024-01-02");
		day.mkdirs();
		// A JPEG captured from the camera and a .mov holding one frame are placed in the same
		// day's folder.
		Files.copy(Camera.start().capture().toPath(), new File(day, "20240102080000.jpg").toPath());
		Files.write(new File(day, "20240102080500.mov").toPath(), Camera.start().frame(0));
		final MainFileActivityNew a = Robolectric.buildActivity(MainFileActivityNew.class).setup().get();
		assertTrue(until(() -> texts(a.findViewById(R.id.file_exlist)).contains("20240102080000.jpg")));
		String shown = texts(a.findViewById(R.id.file_exlist));
		// The day header is followed by a file count of 2, and both names appear in the list.
		assertTrue(shown, shown.contains("2024-01-02|2|") && shown.contains("20240102080500.mov"));
		// A long press does nothing here; a tap opens the viewer for the file's kind.
		ViewGroup grid = a.findViewById(R.id.file_exlist).findViewById(R.id.file_gridview);
		for (int k = 0; k < grid.getChildCount(); k++) {
			// The long press comes first; the only Intent then found is the tap's, and its type
			// must follow the file's extension.
			grid.getChildAt(k).findViewById(R.id.file_img).performLongClick();
			grid.getChildAt(k).findViewById(R.id.file_img).performClick();
			String name = ((TextView) grid.getChildAt(k).findViewById(R.id.file_name)).getText().toString();
			assertEquals(name.endsWith(".mov") ? "video/*" : "image/*", shadowOf(a).getNextStartedActivity().getType());
		}
	}
}
