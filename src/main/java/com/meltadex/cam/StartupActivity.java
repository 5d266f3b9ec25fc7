/*
 * Chooses the first screen at launch from the Wi-Fi state, and each path first deletes tar files
 * and empty folders under FileUtil.root. When Wi-Fi opens and the SSID does not start with CT_
 * after a leading quote, a background thread asks HttpUtils for the version. A non-null reply
 * connects OnlineService and opens com.meltadex.ly.DeviceActivity. A null reply or an exception,
 * like the other two paths, opens DeviceActivityB_low.
 */
package com.meltadex.cam;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.meltadex.ly.net.HttpUtils;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.WifiAdmin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x.boyue.cam.R;

public class StartupActivity extends Activity {

	private WifiAdmin mWifiAdmin;
	private List<ScanResult> list;

	private int wifiValidateState;

	private OnlineService ons;

	private ScanResult mScanResult;

	private Handler mHandler;

	private boolean isTimeout = true;

	private StringBuffer sb = new StringBuffer();

	/**
	 * Holds the current SSID only on the CT_ path; on the other paths DeviceActivityB_low gets an
	 * empty list.
	 */
	private ArrayList<String> wifiList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);

		mWifiAdmin = WifiAdmin.getInstance(this);
		if (mWifiAdmin.openWifi()) {
			if (!mWifiAdmin.getSSID().startsWith("\"CT_")) {
				Log.e("...", "进入联。。。");
				getVer();
			} else {
				clearFile(new File(FileUtil.root));
				wifiList.add(mWifiAdmin.getSSID());
				new DelayTimerThread().start();
			}
		} else {
			clearFile(new File(FileUtil.root));
			new DelayTimerThread().start();
		}
	}

	// 检查版本
	private void getVer() {
		new Thread() {
			@Override
			public void run() {
				try {
					clearFile(new File(FileUtil.root));
					String xml = HttpUtils.submitGetData(HttpUtils.GetVersion);
					System.out.println(xml);
					if (xml != null) {
						ons = OnlineService.getInstance();
						ons.regionVideoDataServer();
						ons.initConnect();
						ons.openConnect();
						goLyMain();
					} else
						new DelayTimerThread().start();
				} catch (Exception e) {
					e.printStackTrace();
					new DelayTimerThread().start();
				}
			}
		}.start();
	}

	private void registerReceiver() {
	}

	/**
	 * Called from a DelayTimerThread rather than the UI thread, and finishes this activity once
	 * the next one is started.
	 */
	private void goMain() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceActivityB_low.class);
		Bundle mBundle = new Bundle();
		mBundle.putStringArrayList("wifi", wifiList);
		mBundle.putInt("wifiValidateState", wifiValidateState);
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
	}

	private void goLyMain() {
		Intent intent = new Intent();
		intent.setClass(this, com.meltadex.ly.DeviceActivity.class);
		Bundle mBundle = new Bundle();
		intent.putExtras(mBundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Calls goMain at once, with no delay, and swallows any exception it throws.
	 */
	class DelayTimerThread extends Thread {
		public void run() {
			try {
				goMain();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Walks the tree: an entry whose name contains tar is deleted, an empty folder is deleted, and
	 * a non-empty folder is recursed into. A folder that the recursion empties stays until the
	 * next run; for example, root/d holding only a.tar loses a.tar but keeps d.
	 */
	private void clearFile(File file) {
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for (File f : fileList) {
				if (f.getName().contains("tar")) {
					f.delete();
				} else if (f.isDirectory()) {
					if (f.listFiles().length == 0) {
						f.delete();
					} else {
						clearFile(f);
					}
				}
			}
		}
	}
}
