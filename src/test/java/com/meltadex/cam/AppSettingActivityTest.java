/*
 * Drives AppSettingActivity's sync switch and Help button against the simulated camera. The main
 * looper's clock is moved forward by hand to reach the 5 s delay, and AsyncTasks are held in a
 * paused executor until the test releases them. The switch state lives in
 * SharedPreferencesMaganger, so a second instance of the screen shows it.
 */
package com.meltadex.cam;

import static android.os.Looper.getMainLooper;
import static com.meltadex.cam.DevSettingActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac10.Studio.Core.OnlineService;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hk.calnovan.SharedPreferencesMaganger;

import host.Camera;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {
	@Before
	public void newRun() throws Exception {
		DeviceActivityB_lowTest.newRun();
	}

	@BeforeClass
	public static void camera() throws Exception {
		Camera.start();
	}

	/**
	 * The switch turns sync on and syncs after 5 s, unless it is off again by then; turning
	 * it off while the card is being listed asks first; Help opens the help screen. Reopened, the
	 * switch shows the saved state.
	 */
	@Test
	public void syncSwitchAsksBeforeStoppingARunningSyncAndHelpOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppSettingActivity s = Robolectric.buildActivity(AppSettingActivity.class, new Intent(app, AppSettingActivity.class)).setup().get();
		// AsyncTasks queue here and run only at runAll, so a sync started by the switch is still
		// under way when the switch is turned off.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		assertEquals(R.drawable.switch_off, shadowOf(s.findViewById(R.id.sync_switch).getBackground()).getCreatedFromResId());
		// On and then off again within 5 s, so no sync has started once 5 s of looper time have
		// passed.
		s.setSync(null);
		s.setSync(null);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(OnlineService.getInstance().isSyncFile());
		s.setSync(null);
		// The third tap turns sync on; the setting is saved at once, before the delay runs out.
		assertTrue(SharedPreferencesMaganger.getSync(app));
		AppSettingActivity again = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		assertEquals(R.drawable.switch_on, shadowOf(again.findViewById(R.id.sync_switch).getBackground()).getCreatedFromResId());
		// After these 5 s the delayed sync begins, but its work is held by the paused executor, so
		// the next tap finds it running.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		s.setSync(null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(s.getString(R.string.setting_sync_cancel), ((TextView) ask.findViewById(R.id.tip_msg)).getText().toString());
		// Sync stays on while the question shows; only confirming it turns sync off and closes the
		// dialog.
		assertTrue(SharedPreferencesMaganger.getSync(app));
		ok();
		assertFalse(SharedPreferencesMaganger.getSync(app));
		assertFalse(ask.isShowing());
		// Releases the held tasks so none linger into later tests.
		background.runAll();
		s.goHelp(null);
		assertEquals(MainHelpActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
