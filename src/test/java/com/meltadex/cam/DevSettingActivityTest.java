/*
 * Drives the camera settings screen and its sub-screens for name, password, sound, card and
 * pickers against the simulated camera. The camera's settings map, keyed by command number, is
 * seeded before a screen opens and read back after each change. child starts a screen from the
 * intent its parent recorded, back hands a finished screen's result to its parent, and ok confirms
 * the showing dialog. Camera replies come back asynchronously through OnlineService, so screen
 * text is awaited with until, which polls up to a timeout.
 */
package com.meltadex.cam;

import static com.meltadex.cam.DeviceActivityB_lowTest.joined;
import static com.meltadex.cam.DeviceActivityB_lowTest.live;
import static com.meltadex.cam.DeviceActivityB_lowTest.phoneJoins;
import static com.meltadex.cam.DeviceActivityB_lowTest.text;
import static com.meltadex.cam.DeviceActivityB_lowTest.until;
import static com.meltadex.cam.DeviceActivityB_lowTest.videoShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.FileUtil;
import com.hk.landerix.DevInfo;
import com.meltadex.cam.setting.ViewOfSettingName;
import com.meltadex.cam.setting.ViewOfSettingPassword;
import com.meltadex.cam.setting.ViewOfSettingSelect;
import com.meltadex.cam.setting.ViewOfSettingSound;
import com.meltadex.cam.setting.ViewOfSettingTF;

import host.Camera;

import java.io.File;

import org.junit.Before;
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
public class DevSettingActivityTest {
	static Camera cam;

	@Before
	public void newRun() throws Exception {
		DeviceActivityB_lowTest.newRun();
	}

	@BeforeClass
	public static void camera() throws Exception {
		cam = Camera.start();
	}

	/** The camera's settings (1117, 201, 202) show; switches and pickers change them on the camera; restore resets them. */
	@Test
	public void readsAndChangesTheCameraSettings() throws Exception {
		// Seeded before the screen opens so its first queries read them; as asserted, 1113 = 1
		// shows 1280*720/30P and 1127 = 2 shows medium.
		cam.settings.put(1112, 0);
		cam.settings.put(1113, 1);
		cam.settings.put(1122, 0);
		cam.settings.put(1127, 2);
		DevSettingActivity s = settings(live().get());
		assertTrue(until(() -> text(s, R.id.setting_gsens_tv).equals(s.getString(R.string.medium))
				&& text(s, R.id.setting_quality_tv).equals("1280*720/30P"), 2000));
		assertEquals("1.0", text(s, R.id.setting_ver_tv));
		// The free-space text ends in " free", which is cut off before it is parsed.
		assertSize(cam.freeBytes(), text(s, R.id.setting_tfinfo_tv).replace(" free", ""));
		// A condition that is never true makes until a plain 300 ms pause.
		until(() -> false, 300);
		s.showTime(null);
		s.openAudio(null);
		// Each of the two toggles has turned its setting from 0 to 1 on the camera.
		assertEquals(1, (int) cam.settings.get(1112));
		assertEquals(1, (int) cam.settings.get(1122));
		s.goQuality(null);
		// Row 0 of the quality picker sets 1113 to 0, shown as 1920*1080/30P.
		pick(s, 0);
		assertEquals(0, (int) cam.settings.get(1113));
		assertEquals("1920*1080/30P", text(s, R.id.setting_quality_tv));
		s.goSens(null);
		pick(s, 3);
		assertEquals(3, (int) cam.settings.get(1127));
		s.restore(null);
		ok();
		// Restore needs confirming; afterwards 1127 is 1 again, from the 3 just picked.
		assertEquals(1, (int) cam.settings.get(1127));
		assertEquals(s.getString(R.string.setting_restore_success), ShadowToast.getTextOfLatestToast());
	}

	/** The new name (1128) and password (1119) go to the camera, and the phone is asked to join it with them. */
	@Test
	public void renamesTheCameraAndChangesItsPasswordThenRejoins() throws Exception {
		ActivityController<DeviceActivityB_low> c = live();
		DeviceActivityB_low a = c.get();
		DevSettingActivity s = settings(a);
		// The live screen is paused while its settings screens are in front, as it would be behind
		// them.
		c.pause();
		s.updateName(null);
		ViewOfSettingName n = child(s, ViewOfSettingName.class);
		n.nameEdit.setText("Lake");
		n.setting(null);
		ok();
		// The camera gets the entered name with the CT_ prefix: Lake becomes CT_Lake.
		assertEquals("CT_Lake", cam.name);
		// The name screen gets up to 12 s to finish after the change; then its result goes to
		// settings, and settings' result to the live screen.
		back(n, s, 12000);
		back(s, a, 0);
		c.resume();
		// On resume the phone has been asked to join the renamed network with the unchanged
		// password, both values in quotes.
		assertEquals("\"CT_Lake\"", joined().SSID);
		assertEquals("\"12345678\"", joined().preSharedKey);
		phoneJoins("CT_Lake");
		// The live screen's title shows the name without its CT_ prefix.
		assertTrue(until(() -> videoShows(a) && text(a, R.id.video_ssid_tv).equals("Lake"), 5000));
		s = settings(a);
		s.updatePwd(null);
		ViewOfSettingPassword p = child(s, ViewOfSettingPassword.class);
		p.pwdEdit.setText("lakepass9");
		p.secPwdEdit.setText("lakepass9");
		p.setting(null);
		ok();
		assertEquals("lakepass9", cam.pwd);
		back(p, s, 12000);
		back(s, a, 0);
		// After the password change only the key differs; the network name stays CT_Lake.
		assertEquals("\"CT_Lake\"", joined().SSID);
		assertEquals("\"lakepass9\"", joined().preSharedKey);
		c.pause();
	}

	/** The sound switches follow the camera (1130/1131) and change it; the card is formatted (1125) and its sizes shown again. */
	@Test
	public void soundSwitchesAndCardFormat() throws Exception {
		cam.settings.put(1130, 1);
		cam.settings.put(1131, 1);
		cam.capture();
		DevSettingActivity s = settings(live().get());
		s.goSettingSound(null);
		ViewOfSettingSound sound = child(s, ViewOfSettingSound.class);
		// Each switch is awaited until the camera's reply has turned it on.
		for (int id : new int[] { R.id.startup_switch, R.id.capture_switch }) // each on once the camera's reply comes
			assertTrue(until(() -> shadowOf(sound.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.switch_on, 3000));
		sound.setStartupSound(null);
		sound.setCaptureSound(null);
		// One tap each has turned both settings off on the camera.
		assertEquals(0, (int) cam.settings.get(1130));
		assertEquals(0, (int) cam.settings.get(1131));
		sound.goBack(null);
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(s);
		// A reply for this camera with value 3 under 1127 must reach settings again, shown as
		// high.
		OnlineService.getInstance().CallbackFunForLanDate("302", "", 3, 1127, 0, cam.name + ";(null)");
		assertTrue("back from the sound screen, replies reach settings again",
				until(() -> text(s, R.id.setting_gsens_tv).equals(s.getString(R.string.high)), 1000));
		s.goSettingTf(null);
		ViewOfSettingTF tf = child(s, ViewOfSettingTF.class);
		// Used space is the sum of the card's file lengths, and the total shown should be free
		// plus used.
		long used = cam.files().stream().mapToLong(File::length).sum();
		assertSize(cam.freeBytes() + used, text(tf, R.id.total_tv));
		assertSize(used, text(tf, R.id.use_tv));
		tf.format(null);
		ok();
		// The format's outcome arrives asynchronously, so the success toast is awaited.
		assertTrue(until(() -> tf.getString(R.string.setting_tf_format_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(0, cam.files().size());
		// After formatting, used shows zero in FileUtil's MB form, and total and free both equal
		// the free space.
		assertEquals(FileUtil.convertFileSizeForMb(0), text(tf, R.id.use_tv));
		assertSize(cam.freeBytes(), text(tf, R.id.total_tv));
		assertSize(cam.freeBytes(), text(tf, R.id.free_tv));
	}

	/** Asserts that a size as shown ("74.3 GB", "512 MB") is bytes, within its rounding. */
	private static void assertSize(long bytes, String shown) {
		// "74.3 GB" splits into number and unit.
		String[] p = shown.split(" ");
		// Bytes are divided by 2^30 for GB or 2^20 otherwise, and allowed 0.1 GB or 1 MB of
		// rounding; a decimal comma is turned into a point first. For example, 536870912 bytes
		// against "512 MB" gives 536870912 / 1048576 = 512.0.
		assertEquals(shown, (double) bytes / (p[1].equals("GB") ? 1 << 30 : 1 << 20), Double.parseDouble(p[0].replace(',', '.')), p[1].equals("GB") ? 0.1 : 1);
	}

	@Test
	public void acceptsSettingRepliesOnlyForItsCamera() throws Exception {
		cam.settings.put(1127, 1);
		DevSettingActivity s = settings(live().get());
		assertTrue(until(() -> text(s, R.id.setting_gsens_tv).equals(s.getString(R.string.low)), 2000));
		OnlineService ons = OnlineService.getInstance();
		// A reply naming another camera is ignored: 100 ms later the text still shows low.
		ons.CallbackFunForLanDate("302", "", 3, 1127, 0, "CT_Other;(null)");
		until(() -> false, 100);
		assertEquals(s.getString(R.string.low), text(s, R.id.setting_gsens_tv));
		ons.CallbackFunForLanDate("302", "", 3, 1127, 0, cam.name + ";(null)");
		assertTrue(until(() -> text(s, R.id.setting_gsens_tv).equals(s.getString(R.string.high)), 1000));
		// A reply with the bare camera name and no ";" part is still taken; value 0 shows close.
		ons.CallbackFunForLanDate("302", "", 0, 1127, 0, cam.name);
		assertTrue(until(() -> text(s, R.id.setting_gsens_tv).equals(s.getString(R.string.close)), 1000));
	}

	@Test
	public void aNewPasswordMustMatchHave8CharactersAndOnlyLettersAndDigits() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewOfSettingPassword.class).putExtra("devInfo", new DevInfo());
		ViewOfSettingPassword p = Robolectric.buildActivity(ViewOfSettingPassword.class, i).setup().get();
		// Each row holds the password, its confirmation and the expected message: a mismatch, only
		// 6 characters, and an underscore.
		String[][] refused = { { "abcd1234", "abcd1243", p.getString(R.string.password_nosame) },
				{ "abc123", "abc123", p.getString(R.string.password_short_8) },
				{ "abcd_1234", "abcd_1234", p.getString(R.string.setting_device_alias_error_msg) } };
		for (String[] r : refused) {
			p.pwdEdit.setText(r[0]);
			p.secPwdEdit.setText(r[1]);
			p.setting(null);
			// The message is read from the toast's own view, from its tvMsg text.
			assertEquals(r[2], ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg)).getText().toString());
		}
		p.pwdEdit.setText("abcd1234");
		p.secPwdEdit.setText("abcd1234");
		p.setting(null);
		// A valid pair asks for confirmation in a dialog instead of showing a toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The settings screen, opened from the live screen by its settings button (tapped again while the video starts). */
	static DevSettingActivity settings(DeviceActivityB_low a) throws Exception {
		// The tap is repeated inside the poll, for up to 3 s, until a screen has been started.
		assertTrue(until(() -> {
			a.goSetting(null);
			return shadowOf(a).peekNextStartedActivity() != null;
		}, 3000));
		return child(a, DevSettingActivity.class);
	}

	/** The screen parent started last. */
	static <T extends Activity> T child(Activity parent, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started screen can be claimed only
		// once.
		Intent i = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits up to millis for child to finish and hands its result to parent. */
	static void back(Activity child, Activity parent, long millis) throws Exception {
		assertTrue(until(() -> child.isFinishing(), millis));
		// receiveResult is given the child's starting intent, together with the child's result
		// code and result data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks row of the picker the settings screen opened, and hands its result back. */
	static void pick(DevSettingActivity s, int row) throws Exception {
		ViewOfSettingSelect select = child(s, ViewOfSettingSelect.class);
		ListView list = (ListView) select.findViewById(R.id.setting_select_list);
		// The click has no view; row serves as both position and id.
		list.performItemClick(null, row, row);
		// With 0 ms allowed, the picker must already be finishing as soon as its row is clicked.
		back(select, s, 0);
	}

	/** Confirms the dialog that is showing. */
	static void ok() {
		// Clicks okBtn on the dialog created last.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
	}
}
