/*
 * Drives FileActivity, the file browser, under Robolectric against the host Camera. On the card
 * side it checks listed photos and clips, thumbnails, pull-to-refresh, single downloads with
 * progress and cancel, batch downloads, swipe and batch deletes, and delete failures. On the phone
 * side it checks the local date folders with opening, sharing, deleting, clip durations and
 * long-press selection. Each test builds a card with card and then opens the screen with open, so
 * cam and a are set in that order. row and text turn a data index into a child view of the list.
 * Each touch helper idles the looper after every event. local gives where a download lands, so a
 * transfer counts as complete when the local length equals the card file's length.
 */
package com.meltadex.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Global;
import com.hk.landerix.FileInfo;
import com.hk.ui.xLyFileListGridViewAdapterNew;
import com.meltadex.cam.DevGalleryActivity;

import host.Camera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
	/**
	 * Set by card and read by most helpers and tests; open sets a, which row, rows and the touch
	 * helpers need.
	 */
	private Camera cam;
	private FileActivity a;

	/** A card holding one clip (older than the photos) and the given number of photos. */
	private List<File> card(int photos) throws Exception {
		// Format empties the card, so files().get(0) right after one record on/off pair is that
		// clip. The rename gives it a 2020 timestamp name, and the returned subList skips index 0,
		// where the clip is expected.
		cam = Ly.camera();
		cam.format();
		cam.record(true);
		cam.record(false);
		File clip = cam.files().get(0);
		clip.renameTo(new File(clip.getParentFile(), "20200101000000.mov"));
		for (int i = 0; i < photos; i++)
			cam.capture();
		return cam.files().subList(1, 1 + photos);
	}

	/** The file screen as DeviceActivity.goFile opens it, once its photo tab shows rows. */
	private void open(int rows) throws Exception {
		// After setup, the wait needs the adapter to count exactly rows data rows and the last of
		// them to have an attached view, so row(n) is non-null for each listed row afterwards.
		a = Robolectric.buildActivity(FileActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileActivity.class))
				.setup().get();
		Ly.until(() -> rows() == rows && row(rows - 1) != null);
	}

	private int rows() {
		// Gives -1 while no adapter is set, so a wait for 0 rows cannot pass before the list is
		// bound; header views are subtracted from the adapter count.
		return a.fileLv.getAdapter() == null ? -1 : a.fileLv.getAdapter().getCount() - a.fileLv.getHeaderViewsCount();
	}

	private View row(int n) {
		// The +1 skips exactly one header, and subtracting the first visible position maps the
		// index onto attached children. With the list scrolled to the top, row 2 is child 3; a row
		// off screen gives null.
		return a.fileLv.getChildAt(n + 1 - a.fileLv.getFirstVisiblePosition());
	}

	private TextView text(int n, int id) {
		return row(n).findViewById(id);
	}

	/** Where a download of the camera's file lands: the date folder, under the listed name. */
	private static File local(File f) {
		// The folder comes from the card file's last-modified date and the name is upper-cased, so
		// a.jpg modified on 2019-06-15 lands at FileUtil.root + "2019-06-15/A.JPG".
		return new File(FileUtil.root + new SimpleDateFormat("yyyy-MM-dd").format(new Date(f.lastModified())), f.getName().toUpperCase());
	}

	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Idling after each event runs the callbacks posted by the list's touch handling before
		// the next event arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pull down on the list, as a finger does it. */
	private void pull() {
		// One long vertical move from y 10 to y 800 between down and up, with x fixed at 100.
		touch(a.fileLv, MotionEvent.ACTION_DOWN, 100, 10);
		touch(a.fileLv, MotionEvent.ACTION_MOVE, 100, 800);
		touch(a.fileLv, MotionEvent.ACTION_UP, 100, 800);
	}

	/** How many rows show the clip mark. */
	private int marks() {
		List<View> found = new ArrayList<View>();
		views(a.fileLv, R.id.video_flag_icon, found);
		// Only marks actually on screen count, since a row whose icon is hidden still holds the
		// view.
		found.removeIf(v -> !v.isShown());
		return found.size();
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}

	/**
	 * Depth-first search that adds v and every descendant with a matching id, in child order.
	 */
	private static void views(View v, int id, List<View> found) {
		if (v.getId() == id)
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), id, found);
	}

	@Test
	public void listsPhotosAndClipsWithThumbnailsAndDownloadsFromGallery() throws Exception {
		List<File> photos = card(2);
		open(2);
		// The first row shows the file's time as yyyy/MM/dd HH:mm:ss, not its file name.
		assertTrue(text(0, R.id.file_name_tv).getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		FileInfo first = a.photoFileList.get(0);
		assertEquals("http://" + cam.address + "/PHOTO/" + local(photos.get(0)).getName(), first.getUrl());
		assertEquals(local(photos.get(0)).getParent(), new File(first.getFilePath()).getPath());
		// Thumbnails load asynchronously, so the wait is on the second row's image getting a
		// drawable.
		Ly.until(() -> ((ImageView) row(1).findViewById(R.id.file_thumbnails_iv)).getDrawable() != null);
		a.videoBtn.performClick();
		Ly.until(() -> rows() == 1 && row(0) != null);
		// The clip keeps its renamed timestamp, upper-cased.
		assertEquals("20200101000000.MOV", a.videoFileList.get(0).getfileName());
		assertEquals("the clip row shows the mark", 1, marks());

		// A photo taken after the list was loaded appears only after switching back to photos and
		// pulling, which gives three rows, none with the clip mark.
		cam.capture();
		a.photoBtn.performClick();
		pull();
		Ly.until(() -> rows() == 3);
		assertEquals("photo rows show no mark", 0, marks());

		// Position 2 is data row 1 once the header is counted, so the gallery opens photos.get(1).
		// Its Download must bring the local copy to the card file's length.
		a.fileLv.performItemClick(row(1), 2, 0);
		DevGalleryActivity g = Ly.next(a, DevGalleryActivity.class);
		g.Download(null);
		Ly.until(() -> local(photos.get(1)).length() == photos.get(1).length());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last pull's refresh ends
		a.videoBtn.performClick();
		// A clip recorded after the video tab is open shows only after a pull, and both clip rows
		// must then carry the mark.
		cam.record(true);
		cam.record(false);
		pull();
		Ly.until(() -> rows() == 2 && marks() == 2);
	}

	@Test
	public void downloadsWithProgressCancelsAndDownloadsSelection() throws Exception {
		List<File> photos = card(3);
		// Backdating the third photo sends its download into a 2019-06-15 folder, which the local
		// tab later has to show as its own group.
		photos.get(2).setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2019-06-15").getTime());
		open(3);
		// A nonzero bytesPerSecond keeps the download running long enough for the progress text to
		// be caught at 1% to 99%; the pattern allows one or two digits with no leading zero.
		cam.bytesPerSecond = 8192;
		row(0).findViewById(R.id.file_download_iv).performClick();
		Ly.until(() -> text(0, R.id.file_downloadsize_tv).getText().toString().matches("[1-9]\\d?%"));
		// A second tap on the same icon cancels the download: the row goes back to the
		// not-downloaded text, and after 600 ms of real time no partial local file may remain.
		row(0).findViewById(R.id.file_download_iv).performClick();
		Ly.until(() -> a.getString(R.string.file_nodownload).contentEquals(text(0, R.id.file_download_tv).getText()));
		Thread.sleep(600);
		assertFalse("the cancelled file is gone", local(photos.get(0)).exists());

		cam.bytesPerSecond = 0;
		// Zero bytes per second, as Ly.camera leaves it, for the batch. Ticking rows 0 and 2 must
		// fetch exactly photos 0 and 2 and leave photo 1 absent locally.
		a.EditBtn.performClick();
		Ly.until(() -> row(0).findViewById(R.id.file_check_cb).isShown());
		row(0).findViewById(R.id.file_check_cb).performClick();
		row(2).findViewById(R.id.file_check_cb).performClick();
		a.batchDownload(null);
		Ly.until(() -> local(photos.get(0)).length() == photos.get(0).length() && local(photos.get(2)).length() == photos.get(2).length());
		assertFalse(local(photos.get(1)).exists());

		// The local tab lists date groups. The wait repeats the search until exactly one date
		// header reads 2019-06-15.
		a.localBtn.performClick();
		ExpandableListView lv = a.findViewById(R.id.file_exlist);
		List<View> found = new ArrayList<View>();
		Ly.until(() -> {
			found.clear();
			views(lv, R.id.file_date, found);
			found.removeIf(v -> !"2019-06-15".contentEquals(((TextView) v).getText()));
			return found.size() == 1;
		});
		// The header's flat position is turned into its group index through the packed position.
		// After expanding, the child at the next flat position must hold exactly one image.
		int p = lv.getPositionForView(found.get(0));
		lv.expandGroup(ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(p)));
		Ly.until(() -> {
			View child = lv.getChildAt(p + 1 - lv.getFirstVisiblePosition());
			found.clear();
			if (child != null)
				views(child, R.id.file_img, found);
			return found.size() == 1;
		});
	}

	/** The swipe menu's delete on row n, as a finger does it. */
	private void swipeDelete(int n) {
		View row = row(n);
		// Every touch is at the row's vertical middle. A 200-pixel drag left from 20 pixels inside
		// the right edge, then a tap 10 pixels inside it.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(a.fileLv, MotionEvent.ACTION_DOWN, row.getRight() - 20, y);
		touch(a.fileLv, MotionEvent.ACTION_MOVE, row.getRight() - 220, y);
		touch(a.fileLv, MotionEvent.ACTION_UP, row.getRight() - 220, y);
		touch(a.fileLv, MotionEvent.ACTION_DOWN, row.getRight() - 10, y);
		touch(a.fileLv, MotionEvent.ACTION_UP, row.getRight() - 10, y);
	}

	@Test
	public void deletesOneBySwipeAndSeveralInEditMode() throws Exception {
		List<File> photos = card(3);
		open(3);
		// The dialog shows the delete message, and confirming must remove only photos.get(1) from
		// the card, leaving two rows.
		swipeDelete(1);
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tip_msg);
		assertEquals(a.getString(R.string.file_delete_msg), msg.getText().toString());
		confirm();
		Ly.until(() -> rows() == 2);
		assertFalse("the swiped row's file", photos.get(1).exists());
		assertTrue(photos.get(0).exists() && photos.get(2).exists());

		a.EditBtn.performClick();
		Ly.until(() -> row(0).findViewById(R.id.file_check_cb).isShown());
		// Both remaining rows are ticked, so batchDelete must leave zero photo rows and the card
		// holding one file.
		row(0).findViewById(R.id.file_check_cb).performClick();
		row(1).findViewById(R.id.file_check_cb).performClick();
		a.batchDelete(null);
		Ly.until(() -> rows() == 0);
		assertEquals("only the clip is left", 1, cam.files().size());
	}

	@Test
	public void failedDeleteIsShownAsFailure() throws Exception {
		List<File> photos = card(2);
		open(2);
		// The file is removed from the card before the swipe, so the delete of row 0 must end in
		// the failure toast and keep both rows.
		photos.get(0).delete();
		swipeDelete(0);
		confirm();
		Ly.toast(R.string.file_delete_fail);
		assertEquals("non-zero Status keeps the row", 2, rows());

		// Toasts are reset so the next wait cannot pass on the earlier failure toast; with cam.off
		// set, this delete gets no answer and must also fail and keep the file.
		ShadowToast.reset();
		cam.off = true;
		swipeDelete(1);
		confirm();
		Ly.toast(R.string.file_delete_fail);
		assertEquals("no answer keeps the row", 2, rows());
		assertTrue(photos.get(1).exists());
	}

	@Test
	public void browsesOpensSharesAndDeletesLocalFiles() throws Exception {
		card(1);
		// Two files are written straight into two different date folders under FileUtil.root, each
		// filled with cam.frame bytes, so the local tab lists two images.
		File[] local = { new File(FileUtil.root + "2026-11-30/20261130101010.JPG"), new File(FileUtil.root + "2026-12-01/20261201101010.JPG") };
		for (File f : local) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), cam.frame(System.currentTimeMillis()));
		}
		open(1);
		a.localBtn.performClick();
		List<View> images = new ArrayList<View>();
		Ly.until(() -> {
			images.clear();
			views(a.findViewById(R.id.file_exlist), R.id.file_img, images);
			return images.size() == 2;
		});
		// Outside edit mode, tapping an image starts an ACTION_VIEW intent for the .JPG file.
		images.get(0).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith(".JPG"));

		// In edit mode the tap selects the image instead. batchShare starts a chooser, whose
		// EXTRA_INTENT is the ACTION_SEND carrying the selected file's URI as its stream.
		a.EditBtn.performClick();
		images.get(1).performClick();
		a.batchShare(null);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(a.selectList.get(0).getFilePath())), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// After select-all and the confirm, both local files must be gone.
		a.allSelete(a.findViewById(R.id.btn_selectall));
		a.batchDeleteLocalFile(null);
		confirm();
		assertFalse(local[0].exists() || local[1].exists());
	}

	/** A finger held on v until its long press fires, and lifted as it fires. */
	private void longPress(View v) {
		// Runs main-looper tasks one at a time, up to 1000, until Global.isEditMode turns true.
		// The UP is sent right after the long press takes effect, not after a fixed delay.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		for (int i = 0; i < 1000 && !Global.isEditMode; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}

	@Test
	public void localGridShowsClipTimesAndKeepsALongPressedFile() throws Exception {
		card(1);
		// Two clips named by their time with underscores and one photo with a full timestamp name,
		// all in the same date folder.
		File day = new File(FileUtil.root + "2026-12-02");
		String[] names = { "10_10_10.mov", "11_11_11.mov", "20261202121212.JPG" };
		day.mkdirs();
		for (String n : names)
			Files.write(new File(day, n).toPath(), cam.frame(System.currentTimeMillis()));
		// What the phone reads from each clip: one minute, and an hour and a minute.
		ShadowMediaMetadataRetriever.addMetadata(new File(day, names[0]).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		ShadowMediaMetadataRetriever.addMetadata(new File(day, names[1]).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3660000");
		open(1);
		a.localBtn.performClick();
		List<View> rows = new ArrayList<View>();
		// Rows are collected in names order by matching each file_name text, and each text's
		// parent is taken as its row, so rows.get(2) is the photo.
		Ly.until(() -> {
			List<View> found = new ArrayList<View>();
			views(a.findViewById(R.id.file_exlist), R.id.file_name, found);
			rows.clear();
			for (String n : names)
				for (View v : found)
					if (n.contentEquals(((TextView) v).getText()))
						rows.add((View) v.getParent());
			return rows.size() == 3;
		});
		// 60000 ms shows as 01:00 and 3660000 ms as 01:01:00, so only the longer clip shows an
		// hour field.
		assertEquals("01:00", ((TextView) rows.get(0).findViewById(R.id.video_time_tv)).getText().toString());
		assertEquals("01:01:00", ((TextView) rows.get(1).findViewById(R.id.video_time_tv)).getText().toString());
		ViewGroup parent = (ViewGroup) rows.get(0).getParent();

		// A long press ticks the photo, and lifting the finger leaves it ticked.
		longPress(rows.get(2).findViewById(R.id.file_img));
		// Edit mode is on, the edit button reads done, and only the long-pressed photo is
		// selected.
		assertEquals(a.getString(R.string.file_done), a.EditBtn.getText().toString());
		assertEquals(1, a.selectList.size());
		assertEquals(names[2], a.selectList.get(0).getfileName());

		// The clip's row view, recycled for the photo, drops the clip's time.
		xLyFileListGridViewAdapterNew grid = null;
		// Finds the group named after the day folder, whose first child holds the grid adapter for
		// that day's files.
		for (int g = 0; g < a.localFileListAdapter.group_list.size(); g++)
			if (a.localFileListAdapter.group_list.get(g).getfileName().equals(day.getName()))
				grid = a.localFileListAdapter.child_list.get(g).get(0);
		int photo = 0;
		// Index of the photo in the adapter's DataSource; the loop expects the photo to be there.
		while (!grid.DataSource.get(photo).getfileName().equals(names[2]))
			photo++;
		// Passing the clip's row as convertView makes the adapter reuse it for the photo, and its
		// video info block must then be GONE.
		View row = grid.getView(photo, rows.get(0), parent);
		assertEquals(View.GONE, row.findViewById(R.id.video_info_lv).getVisibility());
	}
}
