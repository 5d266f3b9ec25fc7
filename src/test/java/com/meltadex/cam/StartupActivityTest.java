/*
 * Checks which screen startup lands on for a given Wi-Fi name. screenFor sets the SSID, runs
 * StartupActivity through StartApp for up to 2 s, pauses it and returns the class of the activity
 * it reached. If that activity is a DeviceActivity, it is also stopped and destroyed before the
 * class is returned.
 */
package com.meltadex.cam;

import static org.junit.Assert.assertEquals;

import host.Camera;
import host.StartApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	@BeforeClass
	public static void camera() throws Exception {
		Camera.start();
	}

	private Class<?> screenFor(String ssid) throws Exception {
		StartApp.wifi(ssid);
		ActivityController<?> c = StartApp.run(Robolectric.buildActivity(StartupActivity.class).setup(), 2000);
		c.pause();
		if (c.get() instanceof com.meltadex.ly.DeviceActivity)
			c.stop().destroy(); // closes its video; DeviceActivityB_low's onDestroy would end the process
		return c.get().getClass();
	}

	@Test
	public void reachesTheScreenOfItsLine() throws Exception {
		assertEquals(DeviceActivityB_low.class, screenFor("CT_Road"));
		assertEquals(com.meltadex.ly.DeviceActivity.class, screenFor("HomeNet"));
	}
}
