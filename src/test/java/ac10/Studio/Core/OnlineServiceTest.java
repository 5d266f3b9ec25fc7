/*
 * Exercises OnlineService against one simulated Camera that is started once and shared by every
 * test in the class, so files written to its card by one test can still be there in the next. Each
 * test resets shared state with newRun and builds a fresh Probe screen that records what the
 * service calls back on it. It then gives the singleton service the SSID, HKID and download
 * address that later URLs and paths are built from. Results that arrive asynchronously are awaited
 * with until, which polls a condition up to a timeout, instead of with fixed sleeps.
 */
package ac10.Studio.Core;

import static com.meltadex.cam.DeviceActivityB_lowTest.newRun;
import static com.meltadex.cam.DeviceActivityB_lowTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Value;
import com.hk.landerix.FileInfo;
import com.hk.lorronia.VideoPlayBack;
import com.meltadex.cam.AppSettingActivity;

import host.Camera;

import android.media.AudioTrack;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
	static Camera cam;
	OnlineService ons;
	Probe probe;

	/** A screen listening to the service that keeps the sync flags and the last picture's width, height and buffer size. */
	public static class Probe extends AppSettingActivity {
		/**
		 * The list and the volatile array let the test thread see values written by callbacks that
		 * may run on the service's own threads.
		 */
		final List<Integer> flags = new CopyOnWriteArrayList<Integer>();
		volatile int[] picture;

		@Override
		public void OnCallbackFunForRegionMonServer(int iFlag) {
			flags.add(iFlag);
		}

		@Override
		public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int w, int h, int mEncode, int mTime) {
			// The third slot is the buffer's capacity, which the resolution test compares with
			// width*height*3, three bytes per pixel.
			picture = new int[] { w, h, Buf.capacity() };
		}
	}

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	/** The service set up as the live screen sets it. */
	@Before
	public void listen() throws Exception {
		newRun();
		probe = Robolectric.buildActivity(Probe.class).setup().get();
		ons = OnlineService.getInstance();
		ons.setSsid("CT_Road");
		ons.setHkid(Value.HKID);
		ons.setDownloadIP(Value.IP);
	}

	private void sync() throws Exception {
		// Clearing first keeps a 0 left over from an earlier sync from satisfying the wait at
		// once.
		probe.flags.clear();
		ons.syncFile(0);
		// Flag 0 is taken as the end of the sync; once it arrives, the service must no longer
		// report a sync running.
		assertTrue(until(() -> probe.flags.contains(0), 5000));
		assertFalse(ons.isSyncFile());
	}

	private static List<String> names(List<FileInfo> files) {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : files)
			names.add(f.getFileName());
		return names;
	}

	/** 304: an empty card ends at once; 31 files take a full page and a short one; "1970" names are left out; .mov become their .tar. */
	@Test
	public void listsTheCardPageByPage() throws Exception {
		// Formatting empties the card, so the first sync must end with both lists empty.
		cam.format();
		sync();
		assertEquals(0, ons.getJpgFileList().size() + ons.getTarFileList().size());
		List<String> photos = new ArrayList<String>();
		// With the 1970-named photo and the clip, this makes the 31 files the method comment
		// counts.
		for (int i = 0; i < 29; i++) {
			// %02d pads the index, so i = 7 gives 20200101080007.jpg, and the expected list is
			// already in the order the names sort in.
			photos.add(String.format("202001010800%02d.jpg", i));
			Files.write(new File(cam.sd, "PHOTO/" + photos.get(i)).toPath(), cam.frame(i));
		}
		Files.write(new File(cam.sd, "PHOTO/19700101000012.jpg").toPath(), cam.frame(0));
		Files.write(new File(cam.sd, "VIDEO/20201231235959.mov").toPath(), cam.frame(0));
		sync();
		// The 1970 photo must be missing and the rest listed in name order.
		assertEquals(photos, names(ons.getJpgFileList()));
		FileInfo clip = ons.getTarFileList().get(0);
		assertEquals(1, ons.getTarFileList().size());
		assertEquals("20201231235959.tar", clip.getFileName());
		// The clip is listed as its .tar under INDEX, not as the .mov under VIDEO, and its local
		// path is FileUtil.root plus the SSID set in listen.
		assertEquals("http://" + Value.IP + "/INDEX/20201231235959.tar", clip.getUrl());
		assertEquals(FileUtil.root + "CT_Road", clip.getFilePath());
		assertEquals("http://" + Value.IP + "/PHOTO/20200101080000.jpg", ons.getJpgFileList().get(0).getUrl());
	}

	/** 1110 events: a new photo ("G_" too) is listed under its date, once; a new clip's .tar is fetched and unpacked into the index. */
	@Test
	public void fileEventsListNewPhotosAndIndexNewClips() throws Exception {
		// The list can be null if no sync has run in this process, so it counts as zero.
		List<FileInfo> before = ons.getJpgFileList();
		int photos = before == null ? 0 : before.size();
		ons.CallbackFunForLanDate("304", "", 0, 1110, 0, cam.name + ";G_20260102030405.jpg$$1234");
		// The same event is sent twice; the size check below expects only one new entry.
		ons.CallbackFunForLanDate("304", "", 0, 1110, 0, cam.name + ";G_20260102030405.jpg$$1234");
		List<FileInfo> jpg = ons.getJpgFileList();
		assertEquals(photos + 1, jpg.size());
		FileInfo photo = jpg.get(photos);
		assertEquals("G_20260102030405.jpg", photo.getfileName());
		// The digits after "G_" give both the folder and the time: 20260102030405 becomes
		// 2026-01-02 and 2026-01-02 03:04:05.
		assertEquals(FileUtil.root + "2026-01-02", photo.getFilePath());
		assertEquals("2026-01-02 03:04:05", photo.getFileTime());
		assertEquals(1234, photo.getFileSize());
		File mov = new File(cam.sd, "VIDEO/20200102040000.mov");
		Files.write(mov.toPath(), cam.frame(0));
		// The .mov is put on the card first so its .tar can be fetched; the size after $$ is the
		// file's real length.
		ons.CallbackFunForLanDate("304", "", 1, 1110, 0, cam.name + ";20200102040000.mov$$" + mov.length());
		List<FileInfo> tar = ons.getTarFileList();
		assertEquals("20200102040000.tar", tar.get(tar.size() - 1).getFileName());
		VideoPlayBack index = new VideoPlayBack(probe);
		// The tar is fetched and unpacked off this thread, so the index is polled for it for up to
		// 5 s.
		assertTrue(until(() -> index.tarIsExist("20200102040000.tar"), 5000));
	}

	/** The first live frame's Resolution code sizes the picture; unknown codes: 1280x720 for H264 (4, 5), else 640x480; too small a size gives no picture. */
	@Test
	public void resolutionCodeSizesThePicture() throws Exception {
		// Each case is {resolution code, encoding code, expected buffer bytes}; {11, 4} expects
		// 1920*1080*3 = 6220800, and 0 means no picture at all.
		int[][] cases = { { 5, 4, 640 * 480 * 3 }, { 11, 4, 1920 * 1080 * 3 }, { 0, 5, 1280 * 720 * 3 }, { 0, 1, 640 * 480 * 3 },
				{ 1, 4, 0 } };
		byte[] frame = cam.frame(0);
		// The camera stays off for the loop and is switched back on in finally, so later tests
		// find it on even if an assertion fails.
		cam.power(false);
		try {
			for (int[] k : cases) {
				probe.picture = null;
				// A snapshot of the threads alive now, so only sender threads started by this case
				// are checked.
				Set<Thread> before = Thread.getAllStackTraces().keySet();
				ons.callLanVideo(null, Value.HKID, "H264", 0, 0);
				ons.CallbackFunForDataServer("probe", frame, frame.length, k[1], k[0], 2, 0, 0);
				// A case expecting no picture waits only 500 ms, since that wait should run out.
				boolean shown = until(() -> probe.picture != null, k[2] == 0 ? 500 : 3000);
				ons.closeLanVideo("probe");
				assertTrue(until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof OnlineService.sendDataThread && !before.contains(t)), 3000)); // the closed call's sender thread ends
				if (k[2] == 0)
					assertNull(probe.picture);
				else {
					assertTrue(shown);
					assertEquals(k[2], probe.picture[2]);
					// Width and height follow the frame itself, their product equalling
					// Camera.W*Camera.H, while only the buffer size follows the code.
					assertEquals(Camera.W * Camera.H, probe.picture[0] * probe.picture[1]);
				}
			}
		} finally {
			cam.power(true);
		}
	}

	/** A photo download that the camera breaks off halfway (out of range) leaves no progress report repeating, and each download thread ends. */
	@Test
	public void aBrokenOffDownloadEndsItsProgressAndThreads() throws Exception {
		File photo = new File(cam.sd, "PHOTO/20200101090000.jpg");
		Files.write(photo.toPath(), cam.frame(0));
		FileInfo f = new FileInfo();
		f.setUrl("http://" + Value.IP + "/PHOTO/" + photo.getName());
		// A fresh temporary folder, so no earlier copy of the photo is already there.
		f.setFilePath(Files.createTempDirectory("download").toString());
		f.setfileName(photo.getName());
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// At 8192 bytes a second the transfer lasts long enough to be cut in the middle; finally
		// restores full speed and power.
		cam.bytesPerSecond = 8192;
		probe.flags.clear();
		try {
			ons.download(f);
			// Queued progress messages (what 0) show the download is under way before the camera
			// drops out.
			assertTrue(until(() -> ons.downloadHandler.hasMessages(0), 3000));
			cam.off = true;
			assertTrue(until(() -> probe.flags.contains(0), 5000));
		} finally {
			cam.off = false;
			cam.bytesPerSecond = 0;
		}
		// After the failure no progress message may still be queued.
		assertFalse(ons.downloadHandler.hasMessages(0));
		// Download threads are recognised as anonymous Thread subclasses declared inside
		// OnlineService that were not alive before the download.
		assertTrue(until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t)
				&& t.getClass().getEnclosingClass() == OnlineService.class && t.getClass().isAnonymousClass()), 3000));
	}

	/** Closing a call releases the AudioTrack its first audio packet built; the next call's audio builds its own. */
	@Test
	public void closingACallReleasesItsAudioTrack() throws Exception {
		// audioTrack is private, so it is read by reflection.
		Field track = OnlineService.class.getDeclaredField("audioTrack");
		track.setAccessible(true);
		// 640 zero bytes make one silent PCM packet.
		byte[] pcm = new byte[640];
		ons.callLanVideo(null, Value.HKID, "H264", 0, 0);
		ons.CallbackFunForAudioData(pcm, pcm.length, 0);
		AudioTrack first = (AudioTrack) track.get(ons);
		ons.closeLanVideo("probe");
		// A released AudioTrack reports STATE_UNINITIALIZED.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		ons.callLanVideo(null, Value.HKID, "H264", 0, 0);
		ons.CallbackFunForAudioData(pcm, pcm.length, 0);
		// The field now holds a different track, built by the new call's first packet and still
		// initialized.
		assertEquals(AudioTrack.STATE_INITIALIZED, ((AudioTrack) track.get(ons)).getState());
		ons.closeLanVideo("probe");
	}
}
