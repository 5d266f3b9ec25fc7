package com.hk.calnovan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi through the platform WifiManager: state, the joined network, scanning and
 * joining a WPA network.
 */
public class WifiAdmin {
	private static WifiAdmin instance;
	private WifiManager mWifiManager;

	/**
	 * The shared instance, bound to the WifiManager of the caller's running application.
	 */
	public static synchronized WifiAdmin getInstance(Context context) {
		if (instance == null) {
			instance = new WifiAdmin();
		}
		instance.mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return instance;
	}

	/**
	 * Switches Wi-Fi on when it is off; returns whether it was already on.
	 */
	public boolean openWifi() {
		if (mWifiManager.isWifiEnabled()) {
			return true;
		}
		mWifiManager.setWifiEnabled(true);
		return false;
	}

	public void forceOpenWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	public void closeWifi() {
		mWifiManager.setWifiEnabled(false);
	}

	public boolean isOpenWifi() {
		return mWifiManager.isWifiEnabled();
	}

	/** WifiManager.WIFI_STATE_*: 1 disabled, 2 enabling, 3 enabled. */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	/**
	 * The joined network's SSID in quotes, as WifiInfo gives it, or "" when none is joined.
	 */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || info.getSSID().length() == 0
				|| info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		return info.getSSID();
	}

	/**
	 * The SSIDs of the last scan, without quotes, and asks for a new scan.
	 */
	public ArrayList<String> getAllNetWorkList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID != null && result.SSID.length() > 0 && !list.contains(result.SSID)) {
					list.add(result.SSID);
				}
			}
		}
		return list;
	}

	/**
	 * Joins a WPA network, replacing a saved configuration of the same name.
	 */
	public void connectWifi(String ssid, String pwd) {
		String quoted = "\"" + ssid + "\"";
		removeNetwork(quoted);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted;
		config.preSharedKey = "\"" + pwd + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * Leaves the joined network and forgets every saved configuration.
	 */
	public void removeWifi() {
		mWifiManager.disconnect();
		removeNetwork(null);
	}

	/**
	 * Drops the shared instance; the next getInstance builds a new one.
	 */
	public void removeWifiAdmin() {
		synchronized (WifiAdmin.class) {
			instance = null;
		}
	}

	private void removeNetwork(String quotedSsid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		for (WifiConfiguration c : configs) {
			if (quotedSsid == null || quotedSsid.equals(c.SSID)) {
				mWifiManager.removeNetwork(c.networkId);
			}
		}
	}
}
