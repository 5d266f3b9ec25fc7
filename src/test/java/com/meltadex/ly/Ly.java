package com.meltadex.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.meltadex.cam.DeviceActivityB_lowTest;

import host.Camera;
import host.StartApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import x.boyue.cam.R;

/** What the ly line's tests share: the camera, the phone on a home Wi-Fi, waiting, and the next screen. */
final class Ly {
	/** Each test a new run of the app, as the cam line's tests are: no stream of an earlier test reaches its screens. */
	static Camera camera() throws Exception {
		Camera c = DeviceActivityB_lowTest.newRun();
		c.off = false;
		c.bytesPerSecond = 0;
		c.madeHere = null;
		StartApp.wifi("HomeNet");
		return c;
	}

	/** The live view as StartupActivity opens it; with waitForFrame, once the first frame shows. */
	static ActivityController<DeviceActivity> device(boolean waitForFrame) throws InterruptedException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtras(new Bundle());
		ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class, i).setup();
		if (waitForFrame)
			until(() -> c.get().findViewById(R.id.video_connect_layout).getVisibility() == View.INVISIBLE);
		return c;
	}

	/** Runs the main looper, its clock keeping pace, until done holds, for at most a few seconds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits for the latest toast to read text. */
	static void toast(int text) throws InterruptedException {
		String s = RuntimeEnvironment.getApplication().getString(text);
		until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen that from started, of class c, started with its intent. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
