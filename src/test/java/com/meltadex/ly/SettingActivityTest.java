/*
 * Drives the settings screens under Robolectric against the host Camera, whose settings map is
 * keyed by numeric ids. The tests check that the screens show the camera's values, that switches
 * and pickers write new ones, and that format, restore, renaming and a new password reach the
 * camera. Each screen is opened the way the app does it: settings waits for a frame in the live
 * view, taps goSetting and builds the started activity with Ly.next. Pickers are
 * ViewOfSettingSelect screens whose result Ly.back hands to the screen that opened them. Camera
 * replies arrive asynchronously, so screen and camera checks wait through Ly.until.
 */
package com.meltadex.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltadex.cam.setting.ViewOfSettingSelect;

import host.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Camera cam;

	/** The settings screen, opened from the live view once it shows a frame. */
	private SettingActivity settings() throws Exception {
		// The live view must show a frame before the settings button is used.
		DeviceActivity d = Ly.device(true).get();
		d.goSetting(null);
		return Ly.next(d, SettingActivity.class);
	}

	/** Opens a picker from parent, taps its row index and hands the choice back. */
	private static void pick(Activity parent, Runnable open, int index) {
		// open starts the picker, and its list is clicked at index with a null view. Ly.back
		// asserts the picker is finishing before it delivers the result to parent.
		open.run();
		ViewOfSettingSelect p = Ly.next(parent, ViewOfSettingSelect.class);
		((ListView) p.findViewById(R.id.setting_select_list)).performItemClick(null, index, 0);
		Ly.back(parent, p);
	}

	private static void confirm(int msg) {
		// The dialog's message must be msg before OK is pressed, so the wrong dialog cannot be
		// confirmed.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(RuntimeEnvironment.getApplication().getString(msg), ((TextView) d.findViewById(R.id.tip_msg)).getText().toString());
		d.findViewById(R.id.okBtn).performClick();
	}

	private static int background(Activity a, int id) {
		// The resource id the background drawable was created from, which tells switch_on from
		// switch_off.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStatusAndChangesSwitchesPickersFormatAndReset() throws Exception {
		cam = Ly.camera();
		// After reset, the ids set here must show on the screen: 1 under 2002 reads 720P, 3 under
		// 1002 reads 5M, and 1 under 2007 turns on the audio switch. The capture puts a file on
		// the card for the later format.
		cam.reset();
		cam.settings.put(2002, 1);
		cam.settings.put(1002, 3);
		cam.settings.put(2007, 1);
		cam.capture();
		SettingActivity s = settings();
		assertEquals("720P", text(s, R.id.ly_setting_quality_tv));
		assertEquals("5M", text(s, R.id.ly_setting_photo_quality_tv));
		assertEquals(s.getString(R.string.ly_setting_record_loop_0), text(s, R.id.ly_setting_record_loop_tv));
		assertEquals(R.drawable.switch_off, background(s, R.id.ly_setting_record_move_switch));
		// The version and free space arrive after the screen opens. The version is built from the
		// camera name, and the free-space text may carry a unit.
		Ly.until(() -> text(s, R.id.ly_setting_ver_tv).equals("STANDIN-" + cam.name + "-1.0")
				&& text(s, R.id.ly_setting_tfinfo_tv).matches("[\\d.]+ ?[KMGT]?B? free"));

		// Audio starts on, so one tap turns it off and writes 0. A second settings screen must
		// read off from the camera, and a tap there writes 1 again.
		s.setAudio(null);
		Ly.until(() -> background(s, R.id.ly_setting_audio_switch) == R.drawable.switch_off);
		assertEquals("the camera's audio is off", Integer.valueOf(0), cam.settings.get(2007));
		SettingActivity again = settings();
		Ly.until(() -> background(again, R.id.ly_setting_audio_switch) == R.drawable.switch_off);
		again.setAudio(null);
		Ly.until(() -> background(again, R.id.ly_setting_audio_switch) == R.drawable.switch_on);
		assertEquals("and on again", Integer.valueOf(1), cam.settings.get(2007));
		s.setMotion(null);
		Ly.until(() -> background(s, R.id.ly_setting_record_move_switch) == R.drawable.switch_on);
		assertEquals(Integer.valueOf(1), cam.settings.get(2006));

		// Indices 3, 6 and 0 must land under 2002, 1002 and 2003 and read VGA, VGA and close on
		// the screen.
		pick(s, () -> s.goMoiveSize(null), 3);
		pick(s, () -> s.goCaptureSize(null), 6);
		pick(s, () -> s.goMovieCyclicrec(null), 0);
		Ly.until(() -> text(s, R.id.ly_setting_record_loop_tv).equals(s.getString(R.string.close)) && text(s, R.id.ly_setting_quality_tv).equals("VGA")
				&& text(s, R.id.ly_setting_photo_quality_tv).equals("VGA"));
		assertEquals("[3, 6, 0]", "[" + cam.settings.get(2002) + ", " + cam.settings.get(1002) + ", " + cam.settings.get(2003) + "]");

		// Format must leave the card empty, and restore must bring 2002 back to 0.
		s.format(null);
		confirm(R.string.setting_tf_format_msg);
		Ly.toast(R.string.setting_tf_format_success);
		assertEquals(0, cam.files().size());
		s.restore(null);
		confirm(R.string.setting_restore_msg);
		Ly.until(() -> cam.settings.get(2002) == 0);
	}

	@Test
	public void advancedSwitchesAndPickers() throws Exception {
		cam = Ly.camera();
		cam.reset();
		SettingActivity s = settings();
		s.goSettingAdvanced(null);
		SettingAdvancedActivity adv = Ly.next(s, SettingAdvancedActivity.class);
		// After reset the g-sensor reads low and HDR is off.
		assertEquals(s.getString(R.string.low), text(adv, R.id.ly_setting_gsensnor_tv));
		assertEquals(R.drawable.switch_off, background(adv, R.id.ly_setting_hdr_switch));
		// HDR goes off to on and the stamp on to off, then the g-sensor gets index 3 and the
		// language index 2; the map must hold 1, 0, 3, 2 under 2004, 2008, 2011 and 3008.
		adv.setHdr(null);
		Ly.until(() -> background(adv, R.id.ly_setting_hdr_switch) == R.drawable.switch_on);
		adv.setStamp(null);
		Ly.until(() -> background(adv, R.id.ly_setting_stamp_switch) == R.drawable.switch_off);
		pick(adv, () -> adv.goGsensnor(null), 3);
		pick(adv, () -> adv.goLanguage(null), 2);
		Ly.until(() -> text(adv, R.id.ly_setting_gsensnor_tv).equals(s.getString(R.string.high))
				&& text(adv, R.id.ly_setting_language_tv).equals(s.getString(R.string.ly_setting_language_es)));
		assertEquals("[1, 0, 3, 2]", "[" + cam.settings.get(2004) + ", " + cam.settings.get(2008) + ", " + cam.settings.get(2011) + ", "
				+ cam.settings.get(3008) + "]");
		// Leaving the advanced screen sets result code 8888.
		adv.goBack(null);
		assertEquals(8888, shadowOf(adv).getResultCode());
	}

	@Test
	public void renamesWifiAndChangesPassword() throws Exception {
		cam = Ly.camera();
		SettingActivity s = settings();
		// The name field starts with the current network name. After the alias confirm the camera
		// takes the new name, and once the result is handed back the settings screen finishes.
		s.updateName(null);
		SettingDeviceNameActivty n = Ly.next(s, SettingDeviceNameActivty.class);
		assertEquals("HomeNet", n.nameEdit.getText().toString());
		n.nameEdit.setText("CarCam2");
		n.setting(null);
		confirm(R.string.setting_device_alias_msg);
		Ly.until(n::isFinishing);
		assertEquals("CarCam2", cam.name);
		Ly.back(s, n);
		assertTrue("a new name closes the settings", s.isFinishing());

		// The first settings screen has finished, so a fresh one is opened. Both password fields
		// are filled alike before the confirm.
		SettingActivity s2 = settings();
		s2.updatePwd(null);
		SettingDevicePwdActivty p = Ly.next(s2, SettingDevicePwdActivty.class);
		p.pwdEdit.setText("abcd1234");
		p.secPwdEdit.setText("abcd1234");
		p.setting(null);
		confirm(R.string.setting_device_pwd_msg);
		Ly.until(p::isFinishing);
		assertEquals("abcd1234", cam.pwd);
	}

	private static String toast() {
		// These toasts carry a custom view, so the text is read from its tvMsg rather than the
		// toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	@Test
	public void nameAndPasswordChecks() throws Exception {
		cam = Ly.camera();
		String name = cam.name;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingDeviceNameActivty.class).putExtra("ssid", "HomeNet");
		// Empty and unchanged names finish the screen with no dialog. The name with a space and
		// "!" keeps it open and leaves the alias error toast. Dialogs are reset each round so one
		// from an earlier round cannot count.
		for (String bad : new String[] { "", "HomeNet", "Car Cam!" }) {
			ShadowDialog.reset();
			SettingDeviceNameActivty n = Robolectric.buildActivity(SettingDeviceNameActivty.class, i).setup().get();
			n.nameEdit.setText(bad);
			n.setting(null);
			assertEquals("an empty or unchanged name closes the screen", !bad.contains(" "), n.isFinishing());
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_device_alias_error_msg), ShadowToast.getTextOfLatestToast());

		SettingDevicePwdActivty p = Robolectric.buildActivity(SettingDevicePwdActivty.class).setup().get();
		// A mismatch, six characters and a hyphen each give a different toast, looked up by
		// resource name; no dialog opens and the camera's name is unchanged.
		String[][] cases = { { "abcd1234", "abcd1235", "password_nosame" }, { "abc123", "abc123", "password_short_8" },
				{ "abcd-1234", "abcd-1234", "setting_device_pwd_error_msg" } };
		for (String[] c : cases) {
			p.pwdEdit.setText(c[0]);
			p.secPwdEdit.setText(c[1]);
			p.setting(null);
			assertEquals(p.getString(p.getResources().getIdentifier(c[2], "string", p.getPackageName())), toast());
		}
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(name, cam.name);
	}
}
