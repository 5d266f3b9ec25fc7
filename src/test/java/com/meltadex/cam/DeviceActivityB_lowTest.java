package com.meltadex.cam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;
import ac10.Studio.Core.QueueOfVideoByte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.Value;
import com.hk.landerix.VideoDataBuf;
import com.hk.lorronia.VideoPlayBack;

import host.Camera;
import host.StartApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityB_lowTest {
	static Camera cam;

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	@Before
	public void cameraOn() throws Exception {
		newRun();
	}

	@Test
	public void firstDecodedFrameHidesConnectingView() throws Exception {
		StartApp.wifi("CT_Road");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceActivityB_low.class);
		i.putStringArrayListExtra("wifi", new ArrayList<String>());
		ActivityController<DeviceActivityB_low> c = Robolectric.buildActivity(DeviceActivityB_low.class, i).setup();
		until(() -> videoShows(c.get()), 10000);
		// The file sync asked for with the video still runs when a frame came first.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(until(() -> text(c.get(), R.id.tv_syncfile).equals(c.get().getString(R.string.sync_finish)), 5000));
		c.pause();
		// onResume shows "connecting"; only a decoded frame hides it (no frame: shown until 15 s).
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.video_connect_layout).getVisibility());
	}

	/** The one camera network in the scan is joined by itself; once the phone is on it, its video shows. */
	@Test
	public void joinsTheOnlyCameraNetworkAndShowsItsVideo() throws Exception {
		ActivityController<DeviceActivityB_low> c = open(null);
		scan("HomeNet", "CT_Road");
		assertTrue(until(() -> joined() != null, 2000));
		assertEquals("\"CT_Road\"", joined().SSID);
		assertEquals("\"12345678\"", joined().preSharedKey);
		phoneJoins("CT_Road");
		assertTrue(until(() -> videoShows(c.get()), 5000));
		assertEquals("Road", text(c.get(), R.id.video_ssid_tv));
		c.pause();
	}

	@Test
	public void severalCameraNetworksOpenTheChooserAndASavedOneIsJoinedWithItsPassword() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<DeviceActivityB_low> c = open(null);
		scan("CT_A", "CT_B");
		until(() -> false, 200);
		c.pause();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertNull(joined());
		SharedPreferencesMaganger.setWifi(app, "CT_B");
		SharedPreferencesMaganger.setPwd(app, "CT_B", "bpass123");
		open(null).pause();
		scan("CT_A", "CT_B");
		assertTrue(until(() -> joined() != null, 2000));
		assertEquals("\"CT_B\"", joined().SSID);
		assertEquals("\"bpass123\"", joined().preSharedKey);
	}

	/** With the camera off the screen polls it 15 times, gives up, and a tap on the retry area joins again. */
	@Test
	public void givesUpAfter15PollsAndATapReconnects() throws Exception {
		cam.power(false);
		ActivityController<DeviceActivityB_low> c = open("CT_Road");
		Activity a = c.get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(a.getString(R.string.device_connecting), text(a, R.id.noconnect_tv));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(a.getString(R.string.device_noconnect), text(a, R.id.noconnect_tv));
		cam.power(true);
		scan("CT_Road");
		a.findViewById(R.id.video_connect_ll).performClick();
		assertTrue(until(() -> joined() != null, 2000));
		phoneJoins("CT_Road");
		assertTrue(until(() -> videoShows(a), 5000));
		c.pause();
	}

	/** A camera that answers but refuses each video call is asked 7 times, every time the screen comes back. */
	@Test
	public void givesUpAfter7RefusedVideoCallsEachTimeItResumes() throws Exception {
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		ActivityController<DeviceActivityB_low> c = open("CT_Road");
		Activity a = c.get();
		for (int time = 0; time < 2; time++) {
			cam.power(false); // after its state said ready
			for (int i = 0; i < 7; i++) {
				calls.runAll();
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			assertEquals("connection " + time, a.getString(R.string.device_noconnect), text(a, R.id.noconnect_tv));
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(0, calls.runAll());
			cam.power(true);
			c.pause().resume();
		}
		c.pause();
	}

	@Test
	public void aCameraSwitchedOffSendsNoFramesUntilItIsOnAgain() throws Exception {
		ActivityController<DeviceActivityB_low> c = live();
		AtomicInteger frames = new AtomicInteger();
		OnlineService.getInstance().VideoQueue = new QueueOfVideoByte() {
			public synchronized void add(VideoDataBuf b) {
				frames.incrementAndGet();
				super.add(b);
			}
		};
		cam.power(false);
		until(() -> false, 300);
		int off = frames.get();
		until(() -> false, 700);
		assertEquals(off, frames.get());
		cam.power(true);
		assertTrue(until(() -> frames.get() > off, 2000));
		c.pause();
	}

	/** The camera's record time shows and counts; full screen shows the overlay, which fades after 3 s. */
	@Test
	public void showsTheRecordTimeAndTheFullScreenOverlay() throws Exception {
		cam.record(true);
		Thread.sleep(1100);
		ActivityController<DeviceActivityB_low> c = live();
		DeviceActivityB_low a = c.get();
		assertTrue(until(() -> a.findViewById(R.id.time_layout).getVisibility() == View.VISIBLE, 2000));
		assertTrue(text(a, R.id.time_tip), text(a, R.id.time_tip).matches("00:00:0[1-9]"));
		a.fullScreen(new View(a));
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		View overlay = a.findViewById(R.id.full_control_lv);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.video_titie_lv).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		c.pause();
		cam.record(false);
	}

	/** Capture finds the card, the camera takes a photo and reports it (1110), and with sync on it is downloaded. */
	@Test
	public void captureTakesAPhotoOnTheCameraAndDownloadsIt() throws Exception {
		SharedPreferencesMaganger.setSync(RuntimeEnvironment.getApplication(), true);
		ActivityController<DeviceActivityB_low> c = live();
		List<String> before = Arrays.asList(new File(cam.sd, "PHOTO").list());
		c.get().capture(new ImageView(c.get()));
		assertEquals(c.get().getString(R.string.device_capture_success), ShadowToast.getTextOfLatestToast());
		List<String> after = new ArrayList<String>(Arrays.asList(new File(cam.sd, "PHOTO").list()));
		after.removeAll(before);
		assertEquals(1, after.size());
		String name = after.get(0);
		// Its day folder, worked out here: FileUtil shares its formatters with the app's download thread, now running.
		File local = new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(name)), name);
		assertTrue(until(() -> local.length() == new File(cam.sd, "PHOTO/" + name).length(), 5000));
		c.pause();
	}

	/**
	 * Once the camera is up the screen syncs its card: new photos downloaded, each clip's
	 * previews unpacked into the playback index; a clip deleted on the camera leaves the index.
	 */
	@Test
	public void syncsPhotosAndClipsFromTheCamera() throws Exception {
		SharedPreferencesMaganger.setSync(RuntimeEnvironment.getApplication(), true);
		File photo = cam.capture();
		Files.write(new File(cam.sd, "VIDEO/20200101090000.mov").toPath(), cam.frame(0));
		cam.power(false);
		ActivityController<DeviceActivityB_low> c = open("CT_Road");
		cam.power(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		DeviceActivityB_low a = c.get();
		VideoPlayBack index = new VideoPlayBack(a);
		File local = new File(FileUtil.getDataWithPath(photo.getName()), photo.getName());
		assertTrue(until(() -> local.length() == photo.length() && index.tarIsExist("20200101090000.tar")
				&& text(a, R.id.tv_syncfile).equals(a.getString(R.string.sync_finish)), 10000));
		assertTrue(OnlineService.getInstance().doLanDeleteSdFile(Value.HKID, "20200101090000.mov") != -1);
		assertTrue(until(() -> !index.tarIsExist("20200101090000.tar"), 3000));
		// Made at the camera while the video is open, told by 1110 events: the clip reaches the index, the photo the card's list.
		cam.record(true);
		cam.record(false);
		File shot = cam.capture();
		String tar = new File(cam.sd, "VIDEO").list()[0].replace(".mov", ".tar");
		assertTrue(until(() -> {
			try {
				return index.tarIsExist(tar) && OnlineService.getInstance().getJpgFileList().stream().anyMatch(f -> f.getfileName().equals(shot.getName()));
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		c.pause();
	}

	// ---- helpers, also used by the other screens' tests ----

	/**
	 * Each test is a new run of the app (OnlineService's instance and the context it keeps start
	 * anew, the last run's streams and their threads ended) with the camera CT_Road on, whatever
	 * other tests renamed it to.
	 */
	public static Camera newRun() throws Exception {
		Field ons = OnlineService.class.getDeclaredField("ons");
		ons.setAccessible(true);
		if (ons.get(null) != null)
			((OnlineService) ons.get(null)).closeLanVideo(null);
		ons.set(null, null);
		Camera c = Camera.start();
		c.power(true);
		c.name = "CT_Road";
		c.pwd = "12345678";
		return c;
	}

	/** Runs the main looper until done holds or millis pass; whether it holds. */
	public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
	}

	/** The screen as StartupActivity opens it; the phone's Wi-Fi on, joined to ssid (null: to none). */
	static ActivityController<DeviceActivityB_low> open(String ssid) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		if (ssid != null)
			StartApp.wifi(ssid);
		else
			shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		Intent i = new Intent(app, DeviceActivityB_low.class);
		i.putStringArrayListExtra("wifi", new ArrayList<String>());
		i.putExtra("wifiValidateState", 0);
		ActivityController<DeviceActivityB_low> c = Robolectric.buildActivity(DeviceActivityB_low.class, i).setup();
		until(() -> false, 200);
		return c;
	}

	/** The screen on the camera's network, its video running. */
	public static ActivityController<DeviceActivityB_low> live() throws Exception {
		ActivityController<DeviceActivityB_low> c = open("CT_Road");
		assertTrue(until(() -> videoShows(c.get()), 5000));
		return c;
	}

	static boolean videoShows(Activity a) {
		return a.findViewById(R.id.video_connect_layout).getVisibility() == View.INVISIBLE;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone's scan finds ssids. */
	static void scan(String... ssids) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String s : ssids)
			list.add(ShadowScanResult.newInstance(s, "02:00:00:00:00:0" + list.size(), "[WPA2-PSK]", -50, 2412));
		shadowOf(wifi()).setScanResults(list);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** The network the app last asked the phone to join, or null. */
	public static WifiConfiguration joined() {
		Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		for (WifiConfiguration w : wifi().getConfiguredNetworks())
			if (last != null && w.networkId == last.first)
				return w;
		return null;
	}

	/** The phone reports it is on ssid, as it does after the app asked it to join. */
	public static void phoneJoins(String ssid) {
		StartApp.wifi(ssid);
		Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}
}
