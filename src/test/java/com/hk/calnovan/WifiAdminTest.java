/*
 * Checks WifiAdmin.getSSID through Robolectric's Wi-Fi shadows: an empty string while no network
 * is joined, then the name wrapped in double quotes once the WifiManager reports a connection to
 * it.
 */
package com.hk.calnovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

	/** StartupActivity and DeviceActivityB_low tell the camera's network by its quoted SSID. */
	@Test
	public void reportsTheJoinedNetworkQuotedAndEmptyWhenNone() {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiAdmin admin = WifiAdmin.getInstance(ctx);
		assertEquals("", admin.getSSID());

		WifiInfo info = ShadowWifiInfo.newInstance();
		// The shadow is given the bare name; the quotes come back from getSSID.
		shadowOf(info).setSSID("CT_car");
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("\"CT_car\"", admin.getSSID());
	}
}
