package com.meltadex.cam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import host.Camera;
import host.StartApp;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import x.boyue.cam.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityB_lowTest {
	@BeforeClass
	public static void camera() throws Exception {
		Camera.start();
	}

	@Test
	public void firstDecodedFrameHidesConnectingView() throws Exception {
		StartApp.wifi("CT_Road");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceActivityB_low.class);
		i.putStringArrayListExtra("wifi", new ArrayList<String>());
		ActivityController<DeviceActivityB_low> c = Robolectric.buildActivity(DeviceActivityB_low.class, i).setup();
		StartApp.run(c, 3000);
		c.pause();
		// onResume shows "connecting"; only a decoded frame hides it (no frame: shown until 15 s).
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.video_connect_layout).getVisibility());
	}
}
