/*
 * Robolectric tests of the file screen MainFileActivity, run against one host Camera whose card
 * the tests fill, empty and throttle. Each test opens the screen through open or openAfterSync,
 * which start a fresh app run with DeviceActivityB_lowTest.newRun and set up OnlineService as the
 * device screen would, then drive views, touches and dialogs. The tests wait with until, which
 * lets the main looper's clock keep up with the camera's real threads. The card, the OnlineService
 * singleton, Global.isEditMode and the phone's folders under FileUtil.root persist from test to
 * test, so tests that count rows call cam.format first.
 */
package com.meltadex.cam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Global;
import com.hk.calnovan.Value;
import com.hk.landerix.DevInfo;
import com.hk.ui.xFileListGridViewAdapterNew;

import host.Camera;
import host.StartApp;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class MainFileActivityTest {
	/**
	 * One camera is shared by the whole class, so files captured by one test remain on its card
	 * for the next.
	 */
	private static Camera cam;

	@BeforeClass
	public static void camera() throws Exception {
		// newRun, reached through open, also calls Camera.start, then powers the camera on and
		// names it CT_Road for each test.
		cam = Camera.start();
	}

	/** Runs the main looper, its clock keeping pace with the real one, until done, at most millis. */
	static boolean until(long millis, BooleanSupplier done) throws InterruptedException {
		// Done is checked before any looper work, so a condition that already holds returns true
		// without running a task.
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// The real sleep and the 20 ms looper advance are kept equal, so posted delays such as
			// refresh timeouts come due at the pace of the camera's threads; millis 5000 allows
			// about 250 passes.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return true;
	}

	/** The file screen as DeviceActivityB_low opens it, OnlineService set up as its connectDevice does; then the sync of its message 8. */
	static ActivityController<MainFileActivity> openAfterSync() throws Exception {
		ActivityController<MainFileActivity> c = open("CT_Road");
		// The sync runs on the test thread after setup, once the screen exists; tests that need
		// the screen before any lists arrive call open instead.
		OnlineService.getInstance().syncFile(0);
		return c;
	}

	/** The file screen as DeviceActivityB_low opens it on the phone's network ssid, before any sync. */
	static ActivityController<MainFileActivity> open(String ssid) throws Exception {
		// The phone's network is set before the reset, so the ssid extra can differ from the
		// CT_Road that OnlineService is given below; the off-camera test relies on this.
		StartApp.wifi(ssid);
		// The reset clears OnlineService's singleton, so the getInstance below returns a new
		// instance for this run.
		DeviceActivityB_lowTest.newRun();
		OnlineService ons = OnlineService.getInstance();
		ons.setSsid("CT_Road");
		ons.setHkid(Value.HKID);
		ons.setDownloadIP(Value.IP);
		DevInfo dev = new DevInfo();
		dev.setHkid(Value.HKID);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFileActivity.class);
		i.putExtra("devInfo", dev);
		i.putExtra("ssid", ssid);
		return Robolectric.buildActivity(MainFileActivity.class, i).setup();
	}

	private static TextView state(MainFileActivity a, int row) {
		// Row 0 of fileLv is not a file: one file gives two children and two files give three, so
		// files start at row 1, newest first.
		return a.fileLv.getChildAt(row).findViewById(R.id.file_download_tv);
	}

	/** A finger held on v until its long press fires, and lifted as it fires. */
	private static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// The down and the later up share the start time t, so the view treats them as one
		// gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Tasks run one at a time only until the long press sets Global.isEditMode; the cap of
		// 1000 stops the loop if it never does.
		for (int i = 0; i < 1000 && !Global.isEditMode; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// This presses OK on the latest dialog, so it has to follow right after the action that
		// shows that dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}

	@Test
	public void listsDownloadsAndDeletesDeviceFiles() throws Exception {
		File photo = cam.capture();
		File clip = PlayBackVideoActivityTest.clip(cam, 20);
		MainFileActivity a = openAfterSync().get();
		// Photos: newest first, thumbnail from /INDEX/<name>_0.jpg, download into root/yyyy-MM-dd.
		assertTrue(until(5000, () -> a.fileLv.getChildCount() > 1 && a.photoFileList.get(0).getfileName().equals(photo.getName())));
		ImageView thumb = a.fileLv.getChildAt(1).findViewById(R.id.file_thumbnails_iv);
		assertTrue(until(5000, () -> thumb.getDrawable() != null));
		a.fileLv.getChildAt(1).findViewById(R.id.file_download_iv).performClick();
		assertTrue(until(5000, () -> state(a, 1).getText().toString().equals(a.getString(R.string.file_download))));
		File local = new File(FileUtil.getDataWithPath(photo.getName()), photo.getName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(local.toPath()));
		// Clips: listed as .mov, with their /INDEX/<stamp>.jpg thumbnail.
		a.videoBtn.performClick();
		assertTrue(until(5000, () -> a.fileLv.getChildCount() > 1));
		assertEquals(clip.getName(), a.videoFileList.get(0).getfileName());
		ImageView clipThumb = a.fileLv.getChildAt(1).findViewById(R.id.file_thumbnails_iv);
		assertTrue(until(5000, () -> clipThumb.getDrawable() != null));
		// Delete the clip on the camera: edit, tick it, delete, confirm.
		a.EditBtn.performClick();
		a.fileLv.getChildAt(1).findViewById(R.id.file_check_cb).performClick();
		a.batchDelete(null);
		confirm();
		// No wait is needed: the clip is off the card by the time confirm returns, and the photo
		// in the other list remains.
		assertFalse(clip.exists());
		assertTrue(photo.exists());
	}

	@Test
	public void localFilesByDateOpenShareAndDelete() throws Exception {
		File day = new File(FileUtil.root + "2024-05-06");
		day.mkdirs();
		// Only folders whose names start with 20 are emptied, so the date list shows just this day
		// and its count is exactly 2.
		for (File d : new File(FileUtil.root).listFiles((d, n) -> n.startsWith("20")))
			for (File f : d.listFiles())
				f.delete(); // the phone holds only the files below
		for (String n : new String[] { "20240506101010.jpg", "20240506111111.jpg" })
			Files.copy(cam.capture().toPath(), new File(day, n).toPath());
		MainFileActivity a = openAfterSync().get();
		a.localBtn.performClick();
		ExpandableListView dates = a.findViewById(R.id.file_exlist);
		// More than one child means the date header at child 0 and its expanded grid at child 1
		// are both laid out.
		assertTrue(until(5000, () -> dates.getChildCount() > 1));
		assertEquals("2024-05-06", ((TextView) dates.getChildAt(0).findViewById(R.id.file_date)).getText().toString());
		assertEquals("2", ((TextView) dates.getChildAt(0).findViewById(R.id.file_count)).getText().toString());
		// Open one: the viewer gets the local file.
		GridView grid = dates.getChildAt(1).findViewById(R.id.file_gridview);
		assertTrue(until(5000, () -> grid.getChildCount() > 0));
		grid.getChildAt(0).findViewById(R.id.file_img).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(new File(view.getData().getPath()).getParentFile().equals(day));
		// A row recycled for another position shows that position's file.
		xFileListGridViewAdapterNew files = a.localFileListAdapter.child_list.get(0).get(0);
		// Passing grid child 0 as the recycled view checks that getView rebinds the name to
		// position 1; the next call binds it back to position 0 for the steps below.
		View row = files.getView(1, grid.getChildAt(0), grid);
		assertEquals(files.DataSource.get(1).getfileName(), ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		files.getView(0, row, grid);
		// A long press enters edit mode, ticking the file, which stays ticked as the finger lifts;
		// a tap unticks it.
		longPress(grid.getChildAt(0).findViewById(R.id.file_img));
		assertEquals(a.getString(R.string.file_done), a.EditBtn.getText().toString());
		assertEquals(1, a.selectList.size());
		// This tap leaves the file unticked before the select-all below.
		grid.getChildAt(0).findViewById(R.id.file_img).performClick();
		// Share all: the camera's Wi-Fi is dropped, and once a network is up the chooser opens.
		a.allSelete(a.findViewById(R.id.btn_selectall));
		a.batchShare(null);
		// The phone leaves the camera network for HomeNet, and the connectivity broadcast is what
		// lets the share chooser open.
		StartApp.wifi("HomeNet");
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(until(3000, () -> shadowOf(a).peekNextStartedActivity() != null));
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// Delete all, then back: the device screen learns the camera was dropped, to reconnect.
		a.allSelete(a.findViewById(R.id.btn_selectall));
		// After the two calls every file is selected again, as the delete emptying the folder
		// shows.
		a.allSelete(a.findViewById(R.id.btn_selectall));
		a.batchDeleteLocalFile(null);
		confirm();
		assertFalse("files and their emptied folder are gone", day.exists());
		a.goBack(null);
		Intent back = shadowOf(a).getResultIntent();
		// The result tells the device screen that the camera network was dropped and which network
		// the phone is on now.
		assertTrue(back.getBooleanExtra("isDiconnect", false));
		assertEquals("HomeNet", back.getStringExtra("ssid"));
	}

	@Test
	public void offTheCameraNetworkEditSelectsLocalFiles() throws Exception {
		MainFileActivity a = open("HomeNet").get();
		assertTrue(until(5000, () -> a.localFileListAdapter != null));
		a.EditBtn.performClick();
		assertEquals(a.getString(R.string.file_done), a.EditBtn.getText().toString());
	}

	private static void swipeDelete(MainFileActivity a, int row) {
		View v = a.fileLv.getChildAt(row);
		// Coordinates are relative to fileLv: the row's vertical middle, and 5 px inside its right
		// edge.
		float y = v.getTop() + v.getHeight() / 2f, right = v.getRight() - 5;
		long t = SystemClock.uptimeMillis();
		// A 200 px swipe to the left opens the row's delete control, and a tap back at the right
		// edge presses it; confirm then accepts the dialog.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, right }, { MotionEvent.ACTION_MOVE, right - 200 },
				{ MotionEvent.ACTION_UP, right - 200 }, { MotionEvent.ACTION_DOWN, right }, { MotionEvent.ACTION_UP, right } })
			a.fileLv.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		confirm();
	}

	@Test
	public void swipeDeletesOnTheCameraOrSaysItFailed() throws Exception {
		// The card is emptied so that two captures give exactly three children.
		cam.format();
		File older = cam.capture(), newer = cam.capture();
		MainFileActivity a = openAfterSync().get();
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 3));
		// Row 1 holds the newest photo, so the newer file is the one deleted.
		swipeDelete(a, 1);
		assertFalse(newer.exists());
		assertEquals(a.getString(R.string.file_delete_success), ShadowToast.getTextOfLatestToast());
		// The 200 ms lets the list drop the deleted row before it is counted.
		until(200, () -> false);
		assertEquals(2, a.fileLv.getChildCount());
		older.delete(); // gone from the card behind the app's back: the camera refuses
		swipeDelete(a, 1);
		assertEquals(a.getString(R.string.file_delete_fail), ShadowToast.getTextOfLatestToast());
		// After the refusal the older photo is still listed at the top.
		assertEquals(older.getName(), a.photoFileList.get(0).getfileName());
	}

	@Test
	public void galleryShowsTheTappedPhotoAndDownloadsIt() throws Exception {
		cam.format();
		File older = cam.capture(), newer = cam.capture();
		MainFileActivity a = openAfterSync().get();
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 3));
		// A long press starts edit mode and opens nothing.
		View row = a.fileLv.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		a.fileLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, row.getTop() + 10, 0));
		// Holding the finger for a full second of looper time lets the long press fire before the
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		a.fileLv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, row.getTop() + 10, 0));
		until(200, () -> false);
		assertEquals(a.getString(R.string.file_done), a.EditBtn.getText().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// Row 2 is the older photo, which the gallery then names.
		a.fileLv.performItemClick(a.fileLv.getChildAt(2), 2, 0);
		DevGalleryActivity g = Robolectric.buildActivity(DevGalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		until(200, () -> false);
		assertEquals(older.getName(), ((TextView) g.findViewById(R.id.filename_tv)).getText().toString());
		g.Download(null);
		assertTrue(until(5000, () -> g.getString(R.string.file_download_finish).equals(ShadowToast.getTextOfLatestToast())));
		File local = new File(FileUtil.getDataWithPath(older.getName()), older.getName());
		assertArrayEquals(Files.readAllBytes(older.toPath()), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void downloadQueueReportsProgressFinishesAndCancels() throws Exception {
		cam.format();
		File empty = new File(cam.sd, "PHOTO/20240101000000.jpg");
		empty.createNewFile();
		// The one-second sleep gives the two clips different timestamp names, making b1 the newest
		// and the first row.
		File a1 = PlayBackVideoActivityTest.clip(cam, 40);
		Thread.sleep(1000);
		File b1 = PlayBackVideoActivityTest.clip(cam, 40);
		MainFileActivity a = openAfterSync().get();
		// Only the empty photo is listed, as one row after row 0.
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 2));
		// An empty file (Content-Length 0) is not written; the queue goes on.
		a.fileLv.getChildAt(1).findViewById(R.id.file_download_iv).performClick();
		a.videoBtn.performClick();
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 3));
		// Restored to 0 in the finally block even if an assertion fails, since later tests share
		// this camera.
		cam.bytesPerSecond = 4096; // b1 crawls, so the tap comes while its progress shows, however slow the run
		try {
			a.EditBtn.performClick();
			a.allSelectSdFile(a.findViewById(R.id.allselect_btn));
			a.batchDownload(null);
			// b1 (newest, first row) loads with progress; cancelling it drops its partial file.
			assertTrue(until(5000, () -> ((TextView) a.fileLv.getChildAt(1).findViewById(R.id.file_downloadsize_tv)).getText()
					.toString().matches("[1-9][0-9]?%")));
			// Tapping the download icon of the row that is loading cancels it.
			a.fileLv.getChildAt(1).findViewById(R.id.file_download_iv).performClick();
			// Speeding up lets a1 finish within the 10 s wait.
			cam.bytesPerSecond = 200000;
			File bLocal = new File(FileUtil.getDataWithPath(b1.getName()), b1.getName());
			assertFalse(bLocal.exists());
			// a1 comes next and finishes.
			assertTrue(until(10000, () -> state(a, 2).getText().toString().equals(a.getString(R.string.file_download))));
			File aLocal = new File(FileUtil.getDataWithPath(a1.getName()), a1.getName());
			assertArrayEquals(Files.readAllBytes(a1.toPath()), Files.readAllBytes(aLocal.toPath()));
			// The cancelled b1 row goes back to its not-downloaded state.
			assertEquals(a.getString(R.string.file_nodownload), state(a, 1).getText().toString());
			assertFalse(bLocal.exists());
			assertFalse(new File(FileUtil.getDataWithPath(empty.getName()), empty.getName()).exists());
		} finally {
			cam.bytesPerSecond = 0;
		}
	}

	private static void pull(MainFileActivity a) {
		// A drag from y 10 down to y 800 at x 100, all at one timestamp, is the pull-to-refresh
		// gesture.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } })
			a.fileLv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	@Test
	public void pullToRefreshShowsAPhotoTakenMeanwhile() throws Exception {
		cam.format();
		cam.capture();
		MainFileActivity a = openAfterSync().get();
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 2));
		OnlineService ons = OnlineService.getInstance();
		// The photo reaches OnlineService's list, but the screen keeps showing two children until
		// it is pulled.
		ons.sendLanData(Value.HKID, "cmd=1110;"); // the shutter, as on the live screen; the camera reports the photo
		assertTrue(until(5000, () -> {
			try {
				return ons.getJpgFileList().size() == 2;
			} catch (Exception e) {
				return false;
			}
		}));
		assertEquals(2, a.fileLv.getChildCount());
		pull(a);
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 3));
		assertEquals(cam.files().get(1).getName(), a.photoFileList.get(0).getfileName());
	}

	@Test
	public void pullToRefreshBeforeTheSyncShowsAPhotoTakenMeanwhile() throws Exception {
		cam.format();
		MainFileActivity a = open("CT_Road").get();
		OnlineService ons = OnlineService.getInstance();
		ons.sendLanData(Value.HKID, "cmd=1110;"); // the camera reports the photo: a photo list, no clip list yet
		assertTrue(until(5000, () -> {
			try {
				// A photo list with no clip list yet is the state just before any sync has run.
				return ons.getJpgFileList() != null && ons.getTarFileList() == null;
			} catch (Exception e) {
				return false;
			}
		}));
		pull(a);
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 2));
		// Two seconds let the first refresh end, so the second pull starts a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh ends
		ons.sendLanData(Value.HKID, "cmd=1110;");
		assertTrue(until(5000, () -> {
			try {
				return ons.getJpgFileList().size() == 2;
			} catch (Exception e) {
				return false;
			}
		}));
		pull(a);
		assertTrue(until(5000, () -> a.fileLv.getChildCount() == 3));
	}
}
