package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltadex.cam.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start (mvn -q test -Dtest=StartApp; -Dssid=..., -Dcamera.sd=..., -Dcamera.address=...): starts
 * the camera stand-in, puts the phone on Wi-Fi connected to the SSID, launches StartupActivity,
 * follows the screens it starts, runs the loopers a few seconds, prints the texts of the screen it
 * lands on and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@BeforeClass
	public static void camera() throws Exception {
		Camera.start();
	}

	@Test
	public void start() throws Exception {
		String ssid = System.getProperty("ssid", "CT_Road");
		wifi(ssid);
		ActivityController<? extends Activity> screen = run(Robolectric.buildActivity(StartupActivity.class).setup(), 5000);
		Activity a = screen.get();
		System.out.println("Screen: " + a.getClass().getName());
		texts(a.getWindow().getDecorView());
		File png = new File("target/startapp-" + ssid + ".png");
		screenshot(a, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		screen.pause();
	}

	/** Wi-Fi on and connected to ssid, as a phone has it. */
	public static void wifi(String ssid) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Runs the main looper for millis, following each activity that the current one starts. */
	public static ActivityController<? extends Activity> run(ActivityController<? extends Activity> c, long millis)
			throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			if (next != null)
				c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup();
			Thread.sleep(20);
		}
		return c;
	}

	private static void texts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}

	private static void screenshot(Activity a, File png) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
