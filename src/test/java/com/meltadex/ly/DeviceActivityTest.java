/*
 * Drives DeviceActivity, the live view, under Robolectric against the host Camera from Ly.camera.
 * The tests cover reconnecting after a timeout, full-screen mode, recovery on a Wi-Fi broadcast,
 * the date and time sent on entry, recording with its timer, and photo capture. Each test first
 * calls Ly.camera, which clears the camera's off flag and byte rate and joins the phone to
 * HomeNet, and then opens the screen through open. Camera replies arrive asynchronously, so every
 * outcome is polled with Ly.until: it advances the main looper in 20 ms steps alongside real time
 * and fails after six seconds of wall-clock time.
 */
package com.meltadex.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.QueueOfVideoByte;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hk.landerix.VideoDataBuf;

import host.Camera;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
	/**
	 * Set by open so a test can later push configuration changes and pause, stop, restart and
	 * resume the same activity instance.
	 */
	private ActivityController<DeviceActivity> controller;

	/**
	 * With waitForFrame true, Ly.device returns only once video_connect_layout is INVISIBLE,
	 * meaning the connect prompt has gone; with false it returns right after setup.
	 */
	private DeviceActivity open(boolean waitForFrame) throws Exception {
		controller = Ly.device(waitForFrame);
		return controller.get();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	private static boolean shown(DeviceActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void liveViewReconnectsAfterTimeoutAndGoesFullScreen() throws Exception {
		// The camera is marked off before the screen opens, so the test can wait for the
		// no-connect text on the tip.
		Camera cam = Ly.camera();
		cam.off = true;
		DeviceActivity a = open(false);
		TextView tip = a.findViewById(R.id.noconnect_tv);
		String noConnect = a.getString(R.string.device_noconnect);
		// Each poll idles the main looper by a whole second on top of Ly.until's own 20 ms step,
		// so looper-time timeouts pass well within Ly.until's six-second limit; it turns true once
		// the tip shows the no-connect string.
		BooleanSupplier timedOut = () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return noConnect.contentEquals(tip.getText());
		};
		Ly.until(timedOut);
		// The camera is back on before the prompt is tapped; the tip must read the connecting
		// string at once, and the prompt must then hide.
		cam.off = false;
		a.findViewById(R.id.video_connect_ll).performClick();
		assertEquals(a.getString(R.string.device_connecting), tip.getText().toString());
		Ly.until(() -> a.findViewById(R.id.video_connect_layout).getVisibility() == View.INVISIBLE);

		try {
			// The finally restores power even if an assertion fails, so later steps still have a
			// camera. While power is off, the record tap is followed by the same no-connect wait
			// as before.
			cam.power(false);
			a.findViewById(R.id.record_btn).performClick();
			Ly.until(timedOut);
			assertTrue("the prompt shows again", shown(a, R.id.video_connect_layout));
		} finally {
			cam.power(true);
		}
		a.findViewById(R.id.video_connect_ll).performClick();
		Ly.until(() -> a.findViewById(R.id.video_connect_layout).getVisibility() == View.INVISIBLE);

		// fullScreen only requests landscape. The qualifiers are switched to land and a
		// configuration change is pushed so the landscape layout is applied and can be checked.
		a.fullScreen(a.findViewById(R.id.video_control_lv));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, a.findViewById(R.id.video_titie_lv).getVisibility());
		assertTrue(shown(a, R.id.full_control_lv));
		// Four seconds of looper time with no touch must hide the full-screen controls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("the overlay fades", View.INVISIBLE, a.findViewById(R.id.full_control_lv).getVisibility());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the display view must bring the controls back; no ACTION_UP is
		// sent.
		a.findViewById(R.id._displayManagerView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertTrue("a touch brings it back", shown(a, R.id.full_control_lv));
		// Back is sent as a down/up pair; in full screen it must return to portrait without
		// finishing the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("back leaves full screen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse("and keeps the live view", a.isFinishing());
	}

	@Test
	public void liveViewComesBackWhenWifiReconnects() throws Exception {
		Ly.camera();
		// The first frame has already arrived here, so the stream is running before the queue is
		// replaced.
		DeviceActivity a = open(true);
		AtomicInteger frames = new AtomicInteger();
		// Replaces the shared video queue with one that counts every frame added before passing it
		// on, so the frames that arrive after the broadcast can be measured.
		OnlineService.getInstance().VideoQueue = new QueueOfVideoByte() {
			public synchronized void add(VideoDataBuf b) {
				frames.incrementAndGet();
				super.add(b);
			}
		};
		// A connected Wi-Fi NetworkInfo sent with NETWORK_STATE_CHANGED_ACTION imitates the phone
		// rejoining the network.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		a.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		// Idling delivers the broadcast, and the 300 ms real sleep passes before the count is read
		// as a baseline. The wait then needs more than three further frames: a baseline of 40
		// passes at 44.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		int closed = frames.get();
		Ly.until(() -> frames.get() > closed + 3);
	}

	@Test
	public void sendsDateAndTimeOnEntry() throws Exception {
		Camera cam = Ly.camera();
		// Both values are cleared, so the wait below can only pass on values the screen sends
		// after it opens.
		cam.date = cam.time = null;
		open(false);
		Ly.until(() -> cam.time != null && cam.date != null);
		// The date must equal the phone's own today in yyyy-MM-dd; the time is checked only for
		// its HH:mm:ss shape, because the exact second cannot be predicted.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), cam.date);
		assertTrue(cam.time.matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void recordsWithTimerAndFollowsTheCameraPush() throws Exception {
		Camera cam = Ly.camera();
		// The count is taken before recording, so the last check counts only the clips this test
		// makes.
		int clips = cam.files().size();
		DeviceActivity a = open(true);
		TextView timer = a.findViewById(R.id.time_tip);
		a.findViewById(R.id.record_btn).performClick();
		Ly.toast(R.string.device_recording);
		assertTrue(cam.recording());
		// The timer must read between 00:00:01 and 00:00:09, so it has started ticking.
		Ly.until(() -> timer.getText().toString().matches("00:00:0[1-9]"));
		// The camera's record seconds must keep growing across this round trip, by at least six
		// after the return.
		controller.pause().stop(); // the home key, then back to the app
		controller.restart().resume();
		// After the return the timer may be at most one second ahead of the camera: with the
		// camera at 14 seconds, any timer up to 00:00:15 (toSecondOfDay 15) passes.
		int back = cam.recordSeconds();
		Ly.until(() -> cam.recordSeconds() >= back + 3);
		Ly.until(() -> cam.recordSeconds() >= back + 6);
		assertTrue("the timer keeps the camera's pace: " + timer.getText(),
				LocalTime.parse(timer.getText()).toSecondOfDay() <= cam.recordSeconds() + 1);

		// Recording is stopped and started on the camera side rather than through the button, so
		// the timer layout hiding and then showing again proves the screen follows the camera's
		// own state.
		cam.record(false);
		Ly.until(() -> !shown(a, R.id.time_layout));
		cam.record(true);
		Ly.until(() -> shown(a, R.id.time_layout));

		// The button now stops the second recording. One clip ran from the first tap to
		// record(false), the other from record(true) to this tap, giving two new files.
		a.findViewById(R.id.record_btn).performClick();
		Ly.toast(R.string.device_recording_success);
		assertTrue(!cam.recording() && !shown(a, R.id.time_layout));
		assertEquals("two clips on the card", clips + 2, cam.files().size());
	}

	@Test
	public void takesPhotoButNotWhileRecording() throws Exception {
		Camera cam = Ly.camera();
		// The count taken before capture is also the index the new photo is expected at in
		// files().
		int files = cam.files().size();
		DeviceActivity a = open(true);
		a.capture(a.findViewById(R.id.captrue_layout));
		Ly.toast(R.string.device_capture_success);
		assertEquals(files + 1, cam.files().size());
		assertTrue(cam.files().get(files).getName().endsWith(".jpg"));

		// Once recording has started (timer layout shown), capture must only raise a dialog and
		// add no file. The recording is then stopped directly on the camera.
		a.findViewById(R.id.record_btn).performClick();
		Ly.until(() -> shown(a, R.id.time_layout));
		a.capture(a.findViewById(R.id.captrue_layout));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(files + 1, cam.files().size());
		cam.record(false);
	}
}
