/*
 * Connects the phone to a camera's own Wi-Fi network (an SSID containing "CT_"), opens a LAN video
 * call through the OnlineService singleton and draws the frames it delivers. On resume, a camera
 * network already joined leads straight to connectDevice; otherwise scan and network-state
 * receivers find, join and confirm a camera network, which also ends in connectDevice.
 * connectDevice either plays at once or polls the device state through message 11; message 7 then
 * runs playVideoAsyncTask, and the first frame in OnCallbackFunForDataServer marks the video as
 * started and cancels the pending retries. All timing and retry state runs through the mHandler
 * message codes, and message 9 shows the reconnect state if no frame has arrived. The activity
 * also handles the landscape overlay, snapshots, the record timer and file sync status, all driven
 * by the same service callbacks.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk.landerix.DevInfo;
import com.hk.zalrarex.IOnDisplayManagerViewListener;
import com.hk.zalrarex.xDisplayManagerView;
import com.hk.ui.UpdateWifiWindow;
import com.hk.ui.WifiPopWindow;
import com.hk.ui.xConnectAnimation;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.ui.xWifiListAdapter;
import com.hk.calnovan.CueTone;
import com.hk.calnovan.DensityUtil;
import com.hk.calnovan.ScreenUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.Value;
import com.hk.calnovan.WifiAdmin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

/**
 * Receives video, LAN and sync callbacks from OnlineService because onCreate and onResume register
 * this instance with setCallBackData.
 */
public class DeviceActivityB_low extends Activity implements
		IVideoDataCallBack, IOnDisplayManagerViewListener {
	/**
	 * onActivityResult compares these with the result code, not the request code, so its branches
	 * run only when the started screen finishes with these values.
	 */
	public static int SETTING_CODE = 4;
	public static int FILE_CODE = 5;
	/**
	 * Used as the message code in mHandler, whose case FADE_OUT hides the landscape overlay.
	 */
	private static final int FADE_OUT = 10;

	private xDisplayManagerView displayManagerView;
	private OnlineService ons;
	/**
	 * Gates drawing in OnCallbackFunForDataServer; initPlayer sets it true and refreshDev sets it
	 * false without closing the call.
	 */
	private boolean isPlayVideo = false;
	/**
	 * Reset at the start of every call attempt and set on the first frame; message 9, goSetting,
	 * goPlayBack and capture all treat false as "not connected".
	 */
	private boolean VideoInited = false;
	/**
	 * Set and cleared on the UI thread by startSyncFile and stopSyncFile; while true, goPlayBack
	 * refuses to open playback.
	 */
	private boolean isSyncing = false;
	private ImageView reconnectIcon;
	private TextView timeText;
	private SimpleDateFormat formatter;
	private SimpleDateFormat df;// 时间格式转换
	private int timeoutCount = 0;
	private boolean isTimeout = true;
	private boolean isLiveTimeover = true;
	private ScreenUtil screen;
	private ImageView connectBtn;
	private TextView noConnectTv;
	private TextView syncTv;
	private TextView buffTv;
	private ImageView syncIcon;
	private xConnectAnimation syncAnim;
	private xConnectAnimation connectAnim;
	private String callId;
	private NetworkChangedReceiver netReceiver;
	private String ssid;
	private UpdateWifiWindow updatePwdWindow;
	private String ip;
	private int currPage = 1, pageSize = 30;
	private List<String> syncFileList = new ArrayList<String>();
	private DevInfo devInfo;
	/**
	 * Time of the last accepted camera-name callback, so devInfo is updated at most once per 100
	 * ms.
	 */
	private long callBackTime = 0;
	/**
	 * Seconds shown by the record timer; seeded from the 1116 reply in OnCallbackFunForLanDate.
	 */
	private int recordTime;
	/**
	 * Debounces capture: set on a press and cleared by message 6 half a second later.
	 */
	public boolean toastVisible = false;
	/**
	 * The orientation last requested through fullScreen; the back key and fullScreenUI read it,
	 * not the actual configuration.
	 */
	public boolean IsLandScape = false;
	private LinearLayout videoConnectLL;
	private RelativeLayout wifiStateLayout;
	private CueTone cueTone;
	private WifiPopWindow wifiPopWindow;
	private ArrayList<String> wifiList;
	private int Width, Height;
	private ScanWifiReceiver scanWifiReceiver;
	private int wifiValidateState;
	private WifiManager wifiManager;
	private TextView ssidTv;
	private boolean isWifiOpen;
	private WifiAdmin mWifiAdmin;
	private boolean isNewWifi = false;
	/**
	 * Number of message-11 polls in a row that found no device; the fifteenth ends polling.
	 */
	private int getStateCount = 0;
	/**
	 * Counts failed callLanVideo attempts; stopPlayTimeOut starts it anew, so each connection
	 * gets up to 7.
	 */
	private int callVideoCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_b);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		cueTone = new CueTone(this);
		ons.initClient();
		ons.initLan();
		initView();
		// initWifi runs isWifiOpen first, which assigns wifiManager, so the scanWifi it may call
		// has a manager to start the scan on.
		initWifi();
		Log.e("onResume", "mHandler.sendEmptyMessageDelayed(11");
	}

	@Override
	protected void onResume() {
		connecting();
		// Overall 15 s timeout; connectDevice clears it when it has to poll, and the 15-poll limit
		// of message 11 then takes its place.
		mHandler.sendEmptyMessageDelayed(9, 15000);
		ons = OnlineService.getInstance();
		// Registers again on each resume so this activity receives the service callbacks whenever
		// it is in front.
		ons.setCallBackData(this);
		isNewWifi = false;
		if (IsLandScape)
			fullScreenUI();
		mWifiAdmin = WifiAdmin.getInstance(this);
		System.out.println(mWifiAdmin.getSSID() + "..............");
		// Connection info keeps the quotes around the name, so a value such as "CT_ABC" in quotes
		// gives the label ABC and ssid CT_ABC; other non-empty networks are left to the scan
		// started by initWifi.
		if (mWifiAdmin.getSSID().contains("CT_")) {
			ssidTv.setText(mWifiAdmin.getSSID().replace("CT_", "")
					.replace("\"", ""));
			ssid = mWifiAdmin.getSSID().replace("\"", "");
			connectDevice();
		} else if (mWifiAdmin.getSSID().equals("")) {
			scanWifi();
		}
		super.onResume();
	}

	/**
	 * Finds the views and builds the helpers; the display view is set to show one exclusive
	 * display.
	 */
	private void initView() {
		displayManagerView = (xDisplayManagerView) findViewById(R.id._displayManagerView);
		displayManagerView.setLayout(4);
		displayManagerView.setDisplayNum(1);
		displayManagerView.setOnDisplayManagerViewListener(this);
		displayManagerView.setExclusive(true);
		timeText = (TextView) findViewById(R.id.time_tip);
		reconnectIcon = (ImageView) findViewById(R.id.video_reconnect_img);
		connectBtn = (ImageView) findViewById(R.id.connect_btn);
		noConnectTv = (TextView) findViewById(R.id.noconnect_tv);
		videoConnectLL = (LinearLayout) findViewById(R.id.video_connect_ll);
		wifiStateLayout = (RelativeLayout) findViewById(R.id.wifi_state_layout);
		syncTv = (TextView) findViewById(R.id.tv_syncfile);
		syncIcon = (ImageView) findViewById(R.id.iv_syncfile);
		buffTv = (TextView) findViewById(R.id.videobuff_tv);
		df = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		screen = new ScreenUtil();

		syncAnim = new xConnectAnimation(syncIcon, this);
		connectAnim = new xConnectAnimation(connectBtn, this);
		ssidTv = (TextView) findViewById(R.id.video_ssid_tv);
	}

	private void connecting() {
		// Posted with runOnUiThread so receivers and callbacks can call it from any thread; it
		// disables the reconnect tap until stopConnecting enables it again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.video_connect_layout).setVisibility(
						View.VISIBLE);
				reconnectIcon.setVisibility(View.GONE);
				noConnectTv.setText(R.string.device_connecting);
				findViewById(R.id.video_connect_ll).setClickable(false);
				connectAnim.startAnim();
				videoConnectLL.setClickable(false);
			}
		});

	}

	/**
	 * Touches views directly, so it must run on the main thread, as it does from mHandler; it also
	 * drops the scan receiver so no automatic joining continues behind the reconnect state.
	 */
	private void stopConnecting() {
		videoConnectLL.setClickable(true);
		findViewById(R.id.video_connect_ll).setClickable(true);
		reconnectIcon.setVisibility(View.VISIBLE);
		noConnectTv.setText(R.string.device_noconnect);
		connectAnim.stopAnim();
		connectBtn.clearAnimation();
		unregisterScanReceiver();
		// Each call replaces the tap action; message 0 overrides it right after with one that
		// reopens the Wi-Fi dialog.
		videoConnectLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("stopConnecting", "stopConnecting..");
				connecting();
				reConnectDev();

			}
		});
	}

	private void noConnecting() {

	}

	// 连接摄像头
	private void connectDevice() {
		ons.regionAudioDataServer();
		ons.regionVideoDataServer();
		ons.setSsid(ssid);
		ons.setHkid(Value.HKID);
		ons.setDownloadIP(Value.IP);

		devInfo = new DevInfo();
		devInfo.setHkid(Value.HKID);
		devInfo.setVideotype(Value.DEVTYPE_H264);

		int devState = getDevState();
		if (devState <= 0) {
			// Starting the count at zero gives each connect the full 15 polls, about 15 s at one
			// per second.
			getStateCount =0;
			// Clears every pending message, including the resume timeout 9 and any FADE_OUT, so
			// the poll starts on an empty queue.
			mHandler.removeCallbacksAndMessages(null);
			Log.e("getDevState", "mHandler.sendEmptyMessageDelayed(11");
			mHandler.sendEmptyMessageDelayed(11, 1000);
		} else {
			playVideo();
			// Sync is scheduled only when both the photo and clip lists are empty or null; an
			// exception from either getter is printed and no sync is scheduled.
			try {
				// No photos and no clips known yet.
				if ((ons.getJpgFileList() == null || ons.getJpgFileList()
						.size() == 0)
						&& (ons.getTarFileList() == null
						|| ons.getTarFileList().size() == 0)) {
					mHandler.sendEmptyMessageDelayed(8, 500);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private int getDevState() {
		return ons.getApDevState();
	}

	/**
	 * Stops frames being drawn while the call stays open; initPlayer turns drawing back on.
	 */
	private void refreshDev() {
		Log.e("refreshDev", "refreshDev=" + isPlayVideo);
		isPlayVideo = false;
	}

	/**
	 * Click handler that is also called with null from onActivityResult; it rebuilds the list from
	 * the last scan results.
	 */
	public void refreshWifi(View v) {
		connecting();
		getWifiList();
	}

	// 播放视频
	private void playVideo() {
		ons.refreshLan();// 刷新搜索
		new playVideoAsyncTask().execute();
	}

	/**
	 * Created on the main thread with no looper argument, so every case runs on the UI thread and
	 * may touch views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Three outcomes: Wi-Fi off with checkState() not 2 shows the dialog and makes the
				// reconnect tap reopen it; Wi-Fi on retries through the scan results; Wi-Fi off
				// with checkState() 2 shows the dialog once.
				if (!isWifiOpen() && mWifiAdmin.checkState() != 2) {
					System.out.println("情况1");
					stopConnecting();
					videoConnectLL.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new xToastCancelDialog().createDialog(
									DeviceActivityB_low.this,
									R.string.device_noconnectwifi_fail,
									R.string.device_noconnectwifi_fail_msg,
									new ConfigWifiOnClick()).show();
						}
					});
					new xToastCancelDialog().createDialog(
							DeviceActivityB_low.this,
							R.string.device_noconnectwifi_fail,
							R.string.device_noconnectwifi_fail_msg,
							new ConfigWifiOnClick()).show();
				} else if (isWifiOpen()) {
					System.out.println("情况2");
					reConnectDev();
				} else {
					System.out.println("情况3");
					stopConnecting();
					new xToastCancelDialog().createDialog(
							DeviceActivityB_low.this,
							R.string.device_noconnectwifi_fail,
							R.string.device_noconnectwifi_fail_msg,
							new ConfigWifiOnClick()).show();
				}
				break;
			case 3:
				String wifi = SharedPreferencesMaganger
						.getWifi(DeviceActivityB_low.this);
				System.out.println("以前连过：" + wifi);
				// Fires 5 s after the picker opens; if a listed camera network matches the
				// remembered SSID it joins with the stored password and closes the picker, and a
				// manual pick removes this message first.
				for (String ssidStr : wifiList) {
					System.out.println("现在的：" + ssidStr);
					if (ssidStr.equals(wifi)) {
						System.out.println("自动连接WIFI" + ":" + wifi);
						connectWifi(wifi, SharedPreferencesMaganger
								.getWifiPwd(DeviceActivityB_low.this, wifi));
						wifiPopWindow.dismiss();
					}
				}
				break;
			case 4:
				Log.e("refreshDev", "Haldel");
				refreshDev();
				break;
			case 5:
				showupdatePwd((String) msg.obj);
				break;

			case 6:
				ImageView capBtn = (ImageView) msg.obj;
				toastVisible = false;
				capBtn.setClickable(true);
				break;
			case 7:
				playVideo();
				break;

			case 8:
				// Starts a sync only when none is running, so repeated 8 messages do not overlap.
				if (!ons.isSyncDownload())
					ons.syncFile(0);
				break;
			case 9:
				// Once the first frame has set VideoInited this case does nothing, so a late 9
				// never hides a running video.
				if (!VideoInited) {
					stopConnecting();
				}
				break;
			case FADE_OUT:

				hideOverlay(false);

				break;
			case 11:
				// Example: a device that never reports a positive state is polled at 1 s, 2 s and
				// so on, and the fifteenth failure at about 15 s ends polling; a positive state
				// places the call at once and starts a sync 500 ms later.
				int devState = getDevState();
				if (devState <= 0) {
					getStateCount++;
					if (getStateCount == 15) {
						stopConnecting();
						// Clears the pending polls, retries and timeout, then sends 9. VideoInited
						// is still false here, so 9 shows the reconnect state.
						stopPlayTimeOut();
					} else {
						mHandler.sendEmptyMessageDelayed(11, 1000);
					}
				} else {
					getStateCount = 0;
					Log.e("getStateCount", "mHandler.sendEmptyMessageDelayed(7");
					mHandler.sendEmptyMessage(7);
					mHandler.sendEmptyMessageDelayed(8, 500);
				}

				break;
			case 13:
					// The buffer size text comes from OnCallbackFunForData as a message, so the
					// view is only set on the main thread.
					buffTv.setText((String)msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Milliseconds the landscape controls stay visible before FADE_OUT hides them; a timeout of
	 * zero would keep them up.
	 */
	private int OVERLAY_TIMEOUT = 3 * 1000;
	

	/**
	 * Each run places one call; a null call id means failure, and a non-null one waits for the
	 * first frame callback with no further retry.
	 */
	class playVideoAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			VideoInited = false;
			System.out.println("devInfo.getVideotype()=" + devInfo.getVideotype());
			callId = ons.callLanVideo(null, devInfo.getHkid(),	devInfo.getVideotype(), 0, 0);
			 if (callId == null) {
				 Log.e("callId==null", "mHandler.sendEmptyMessageDelayed(7");
				 callVideoCount++;
				 // The retry is posted before the count check, so when the seventh failure calls
				 // stopPlayTimeOut that retry is removed; with failures 2 s apart the attempts end
				 // about 12 s after the first.
				 mHandler.sendEmptyMessageDelayed(7, 2000);
				 if (callVideoCount==7) {
					stopPlayTimeOut();
				}
			 }

			return 0;
		}

	}

	// 初始化播放控件
	private void initPlayer() {
		// Drops a queued message 4 so a pending refresh cannot turn drawing off right after it
		// starts.
		mHandler.removeMessages(4);
		isPlayVideo = true;
		findViewById(R.id.video_connect_layout).setVisibility(View.INVISIBLE);
	}

	// 关闭视频
	private void stopVideo() {
		if (callId != null) {
			// Clears every pending message, overlay fade included; the 9 that stopPlayTimeOut then
			// posts shows the reconnect state only if no frame had arrived.
			mHandler.removeCallbacksAndMessages(null);
			stopPlayTimeOut();
			ons.closeLanVideo(callId);
			callId = null;
		}
	}

	// 查找wifi并绑定
	private void scanWifi() {
		unregisterScanReceiver();
		scanWifiReceiver = new ScanWifiReceiver();
		registerReceiver(scanWifiReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager.startScan();
	}

	/**
	 * Nulling the field after unregistering lets this be called any number of times.
	 */
	private void unregisterScanReceiver() {
		if (scanWifiReceiver != null) {
			unregisterReceiver(scanWifiReceiver);
			scanWifiReceiver = null;
		}
	}

	class ScanWifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				getWifiList();
			}
		}
	}

	/**
	 * Wi-Fi off: turns it on and listens for network changes, which lead to connectDevice once a
	 * camera network is joined; Wi-Fi on but not a camera network: scans; already on one: onResume
	 * connects.
	 */
	private void initWifi() {
		mWifiAdmin = WifiAdmin.getInstance(this);
		if (!isWifiOpen()) {
			mWifiAdmin.openWifi();
			registerReceiver();
		} else {
			if (!mWifiAdmin.getSSID().contains("CT_")) {
				scanWifi();
			}
		}
	}

	/**
	 * Takes the last scan results; the first SSID equal to the remembered one is joined at once
	 * and ends the method, otherwise every CT_ name is collected.
	 */
	private void getWifiList() {
		unregisterScanReceiver();
		List<ScanResult> mWifiList = wifiManager.getScanResults();
		wifiList = new ArrayList<String>();

		for (int i = 0; i < mWifiList.size(); i++) {
			String wifiName = mWifiList.get(i).SSID;
			Log.e("getWifiList", wifiName);
			if (wifiName.equals(SharedPreferencesMaganger
					.getWifi(DeviceActivityB_low.this))) {
				connectWifi(wifiName, SharedPreferencesMaganger
						.getWifiPwd(DeviceActivityB_low.this, wifiName));
				return;
			}
			if (mWifiList.get(i).SSID.startsWith("CT_")) {
				wifiList.add(mWifiList.get(i).SSID);
			}
		}
		// No camera network found rescans, so this loops until one appears; more than one opens
		// the picker and exactly one is joined with its stored password. Example: scanning Home,
		// CT_A and CT_B with none remembered opens the picker with two entries.
		if (wifiList.size() == 0) {
			scanWifi();
		} else if (wifiList.size() > 1) {
			showWifiList();
		} else {
			System.out.println("getWifiList...");
			connectWifi(wifiList.get(0), SharedPreferencesMaganger
					.getWifiPwd(this, wifiList.get(0)));
		}

	}

	/**
	 * This no-argument overload is the activity's own; the null check keeps a single network
	 * receiver registered.
	 */
	private void registerReceiver() {
		if (netReceiver == null) {
			netReceiver = new NetworkChangedReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(netReceiver, mFilter);
		}
	}

	private void unregisterReceiver() {
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	/**
	 * Only NETWORK_STATE_CHANGED is acted on; connection info reports the SSID in quotes, hence
	 * the quoted CT_ prefix checks.
	 */
	class NetworkChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 网络改变
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Losing a camera network clears the cached file lists, shows the connecting state
				// and rescans for a camera.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					if (wifiInfo.getSSID().startsWith("\"CT_")) {
						ons.clearFileList();
						connecting();
						scanWifi();
						ssidTv.setText(R.string.device_noconnect_tip);
						ssid = "";

					}
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {// 连接上网络
					System.out.println("连接到网络 " + wifiInfo.getSSID());
					// Joining a camera network stores its name as the remembered one and connects;
					// joining any other network rescans, and both paths unregister this receiver
					// so later changes are ignored until connectWifi or initWifi registers it
					// again.
					if (wifiInfo.getSSID().startsWith("\"CT_")) {
						ssid = wifiInfo.getSSID().replace("\"", "");
						SharedPreferencesMaganger.setWifi(context, ssid);
						ssidTv.setText(ssid.replace("CT_", ""));
						connectDevice();

						SharedPreferencesMaganger.setWifi(
								DeviceActivityB_low.this, ssid);
					} else {
						ssidTv.setText(R.string.device_noconnect_tip);
						scanWifi();
					}
					unregisterReceiver(); // 解除注册
				} else if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
				} else { // unknown state
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// wifi状态改变
			}
		}
	}

	private void finishApp() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (IsLandScape) {
				fullScreen(null);
			} else {
				finishApp();
			}
			break;
		}
		return true;
	}

	/**
	 * Besides answering, refreshes mWifiAdmin and wifiManager and caches the result in isWifiOpen;
	 * scanWifi depends on the wifiManager set here.
	 */
	private boolean isWifiOpen() {
		mWifiAdmin = WifiAdmin.getInstance(this);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		isWifiOpen = mWifiAdmin.isOpenWifi();
		return isWifiOpen;
	}

	/**
	 * Restarts the device-state poll directly; the count starts at zero after a finished poll run
	 * because stopPlayTimeOut reset it.
	 */
	public void reConnect(View v) {
		Log.e("refreshDev", "reConnect");
		mHandler.sendEmptyMessage(11);
	}

	// 进入设置页面
	public void goSetting(View v) {
		// Allowed only while video is running; the call is closed before the settings screen
		// opens, and its result comes back through onActivityResult.
		if (VideoInited) {
			stopVideo();
			isNewWifi = true;
			Intent i = new Intent(this, DevSettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("devInfo", devInfo);
			mBundle.putString("ssid", ssid);
			i.putExtras(mBundle);
			startActivityForResult(i, SETTING_CODE);
		} else {

			xToast.makeText(this, R.string.device_noconnect_wifi).show();
		}
	}

	// 进入回看
	public void goPlayBack(View v) {
		// Checked in order: a running sync, then no clips, then no video; an exception from the
		// clip list is caught and nothing is shown.
		try {
			if (isSyncing) {
				xToast.makeText(this, R.string.playback_unzip).show();
			} else if ((ons.getTarFileList() == null || ons.getTarFileList()
					.size() == 0)) {
				xToast.makeText(this, R.string.playback_nofile).show();
			} else {
				if (!VideoInited) {
					xToast.makeText(this, R.string.device_noconnect_wifi)
							.show();
				} else {
					Intent i = new Intent(this, PlayBackVideoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo", devInfo);
					i.putExtras(mBundle);
					startActivity(i);
				}
			}
		} catch (Exception e) {
		}
	}

	// 进入设置页面
	public void goAppSetting(View v) {
		Intent i = new Intent(this, AppSettingActivity.class);
		startActivityForResult(i, 1);
	}

	/**
	 * A tap toggles orientation and tags the view 2 for landscape or 1 for portrait; null, from
	 * the back key, always forces portrait; the layout change itself happens in
	 * onConfigurationChanged.
	 */
	public void fullScreen(View v) {
		if (v != null) {
			if (IsLandScape == false) {
				v.setTag(2);
				IsLandScape = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				v.setTag(1);
				IsLandScape = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			IsLandScape = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	// 抓拍
	public void capture(View v) {
		System.out.println("capture//");
		// Requires a card size other than "0" from getTFInfo; presses are debounced and the button
		// re-enabled 500 ms later through message 6.
		if (getTFInfo()) {
			if (!toastVisible) {
				toastVisible = true;
				cueTone.playKeySound(1);
				Message msg = new Message();
				msg.obj = v;
				msg.what = 6;
				mHandler.sendMessageDelayed(msg, 500);
				v.setClickable(false);
				if (VideoInited) {
					// A return of 1 from sendLanData shows the failure toast and any other value
					// the success toast.
					if (ons.sendLanData(devInfo.getHkid(), "cmd=1110;") != 1) {
						xToast.makeText(this, R.string.device_capture_success)
								.show();
					} else {
						xToast.makeText(this, R.string.device_capture_fail)
								.show();
					}
				} else {
					xToast.makeText(this, R.string.device_noconnect_wifi)
							.show();
				}
			}
		} else {
			xToast.makeText(this, R.string.setting_tf_nofond).show();
		}

	}

	/**
	 * Parses the "key=value;key=value" reply to request 202 and reports a card when size is not
	 * "0". Example: "size=0;free=0" gives false and "size=300;free=10" gives true; a single field,
	 * a null reply, a field without "=" or a missing size throws or skips parsing and gives false.
	 */
	private boolean getTFInfo() {
		boolean isTF = false;
		try {
			String info = ons.getLanSysInfo(202, devInfo.getDevid());
			String[] data = info.split(";");
			Map<String, Object> sdcardData = new HashMap<String, Object>();
			if (data.length > 1) {
				for (int i = 0; i < data.length; i++) {
					sdcardData.put(
							data[i].substring(0, data[i].indexOf("=")),
							data[i].substring(data[i].indexOf("=") + 1,
									data[i].length()));
				}
				Log.e("getTFInfo", "size=" + sdcardData.get("size").toString());
				if (sdcardData.get("size").toString().equals("0")) {
					isTF = false;
				}else{
					isTF = true;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTF;
	}

	/**
	 * Unlike goSetting this closes the call without checking for running video; the result returns
	 * under FILE_CODE.
	 */
	public void goFile(View v) {
		stopVideo();
		Intent i = new Intent(this, MainFileActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("ssid", ssid);
		i.putExtras(mBundle);
		startActivityForResult(i, FILE_CODE);
	}

	/**
	 * The window is built once with the first ssid passed; later calls show that same window and
	 * ignore the new argument.
	 */
	public void showupdatePwd(final String ssid) {
		if (updatePwdWindow == null) {
			updatePwdWindow = new UpdateWifiWindow(this, mWifiAdmin, ssid);
		}
		updatePwdWindow.showPopupWindow(findViewById(R.id.device_content_view),
				this);
	}

	class UpdatePwdOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			updatePwdWindow.dismiss();
		}
	}

	/**
	 * Registers the network receiver after asking to join, so the CONNECTED event for a camera
	 * network triggers connectDevice.
	 */
	private void connectWifi(String ssid, String pwd) {
		// 创建wifi
		mWifiAdmin.connectWifi(ssid, pwd);
		registerReceiver();

	}

	/**
	 * The popup is built once with the list of the first call; message 3 auto-joins the remembered
	 * network after 5 s unless an item is picked first.
	 */
	public void showWifiList() {
		if (wifiPopWindow == null) {
			wifiPopWindow = new WifiPopWindow(this,
					new WifiListOnitemClickListener(),
					new WifiListOnClickListener(), new xWifiListAdapter(
							DeviceActivityB_low.this, wifiList));
		}
		wifiPopWindow.showPopupWindow(findViewById(R.id.device_content_view),
				this);

		mHandler.sendEmptyMessageDelayed(3, 5000);
	}

	class WifiListOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			wifiPopWindow.dismiss();
		}
	}

	class WifiListOnitemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			System.out.println(wifiList.get(position));
			connectWifi(wifiList.get(position),
					SharedPreferencesMaganger.getWifiPwd(
							DeviceActivityB_low.this, wifiList.get(position)));
			mHandler.removeMessages(3);
			wifiPopWindow.dismiss();
		}
	}

	class ConfigWifiOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the system Wi-Fi settings and finishes this activity, which ends the process
			// in onDestroy.
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			finishApp();
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void stopLiveTimeout() {
		isLiveTimeover = false;

	}

	/**
	 * Clears the pending retries, polls and timeout and starts both counts anew, then lets message
	 * 9 decide whether to show the reconnect state.
	 */
	private void stopPlayTimeOut() {
		// Both counts go back to zero so the next connect gets its full 15 polls and 7 call
		// attempts.
		getStateCount =0;
		callVideoCount =0;
		mHandler.removeMessages(7);
		mHandler.removeMessages(9);
		mHandler.removeMessages(11);
		mHandler.sendEmptyMessage(9);
	}

	private void setPlayTimeOut() {
		mHandler.sendEmptyMessage(9);
	}

	/**
	 * Uses the last scan results; getWifiList rescans only when they hold no camera network.
	 */
	private void reConnectDev() {
		getWifiList();
	}

	private void stopSyncFile() {

		// Called from the sync callback, so the view and flag changes are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isSyncing = false;
				syncAnim.stopAnim();
				syncTv.setText(R.string.sync_finish);
			}
		});
	}

	private void startSyncFile() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isSyncing = true;
				syncTv.setVisibility(View.VISIBLE);
				syncIcon.setVisibility(View.VISIBLE);
				syncAnim.startAnim();
				syncTv.setText(R.string.sync_start);
			}
		});
	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		Message msg = new Message();
		msg.what=13;
		msg.obj="缓存: "+Size;
		mHandler.sendMessage(msg);
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {

	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape gives the video area the full screen size; portrait gives it full width and
		// 200 dp height and cancels a pending fade, since the overlay is landscape only.
		Width = screen.getScueenWidth(this);
		Height = screen.getScueenHigh(this);
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imagebtn_params.height = Height;
			imagebtn_params.width = Width;
		} else {
			imagebtn_params.height = DensityUtil.dip2px(this, 200f);
			imagebtn_params.width = Width;
			mHandler.removeMessages(FADE_OUT);
		}
		fullScreenUI();
		findViewById(R.id.video_state_layout).setLayoutParams(imagebtn_params);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Ticks once a second until message 0 is removed. Example: at 178 the next tick shows 179
	 * (00:02:59) and sets -1, so the following tick shows 0 and the display cycles through 180
	 * values.
	 */
	Handler recordTimeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			recordTime++;
			timeText.setText(convertTime(recordTime));
			if (recordTime >= 179) {
				recordTime = -1;
			}
			sendEmptyMessageDelayed(0, 1000);
		};
	};

	private void startCountTime() {
		Log.e(">>>>>", "startCountTime..." + recordTime);
		timeText.setText(convertTime(recordTime));
	}

	/**
	 * Splits seconds into hours, minutes and seconds and pads each below 10 with a zero: 3725
	 * gives 1, 2 and 5, so "01:02:05"; hours above 99 print all their digits.
	 */
	public String convertTime(int time) {
		long hour = time / 3600;// 小时
		long minute = time % 3600 / 60;// 分钟
		long second = time % 60;// 秒
		String zreoSec = "";
		String zreoMin = "";
		String zreoHour = "";
		if (second < 10) {
			zreoSec = "0";
		}
		if (minute < 10) {
			zreoMin = "0";
		}
		if (hour < 10) {
			zreoHour = "0";
		}
		return zreoHour + hour + ":" + zreoMin + minute + ":" + zreoSec
				+ second;
	}

	/**
	 * Shows the overlay first, then swaps the portrait bars for the full-screen control bar or
	 * back, according to IsLandScape.
	 */
	private void fullScreenUI() {
		showOverlay();
		if (IsLandScape) {
			findViewById(R.id.content).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
			wifiStateLayout.setVisibility(View.GONE);
			findViewById(R.id.video_titie_lv).setVisibility(View.GONE);
			findViewById(R.id.device_state_layout).setVisibility(View.GONE);
			findViewById(R.id.video_control_lv).setVisibility(View.GONE);
			findViewById(R.id.full_control_lv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.content).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
			findViewById(R.id.video_titie_lv).setVisibility(View.VISIBLE);
			wifiStateLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.device_state_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.video_control_lv).setVisibility(View.VISIBLE);
			findViewById(R.id.full_control_lv).setVisibility(View.GONE);
		}
	}

	public void showOverlay() {
		// Checks the actual configuration, so in portrait a touch does nothing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			showOverlay(OVERLAY_TIMEOUT);
	}

	private boolean mShowing = false;

	/**
	 * Acts as a toggle: a touch while the controls are showing hides them, otherwise they fade in
	 * and FADE_OUT is rescheduled so only the latest timeout applies.
	 */
	private void showOverlay(int timeout) {
		if (!mShowing) {
			mShowing = true;
			findViewById(R.id.full_control_lv).startAnimation(
					AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			findViewById(R.id.full_control_lv).setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage(FADE_OUT);
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		} else {
			hideOverlay(false);
		}
	}

	/**
	 * mShowing keeps a second hide from replaying the fade-out animation.
	 */
	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			findViewById(R.id.full_control_lv).startAnimation(
					AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			findViewById(R.id.full_control_lv).setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	/**
	 * Splits "key=value" pairs on ";" and passes the value of the ip key to the service; a single
	 * field is ignored, and a field without "=" throws.
	 */
	private void getIp(String buff) {
		System.out.println(buff);
		String[] data = buff.split(";");
		if (data.length > 1) {
			for (int i = 0; i < data.length; i++) {
				String key = data[i].substring(0, data[i].indexOf("="));
				String vaule = data[i].substring(data[i].indexOf("=") + 1,
						data[i].length());
				if (key.equals("ip")) {
					ip = vaule;
					ons.setDownloadIP(ip);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregisters the network receiver, stops the record timer ticking and closes the call;
		// the scan receiver stays registered.
		unregisterReceiver();
		super.onPause();
		findViewById(R.id.time_layout).setVisibility(View.GONE);
		recordTimeHandler.removeMessages(0);
		stopVideo();
	}

	@Override
	protected void onDestroy() {
		// Ending the process also ends the OnlineService singleton and any connection it holds.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		// The first frame sets VideoInited before stopPlayTimeOut, so the 9 it posts finds video
		// running and leaves the screen alone; the 1116 command is followed by the 1116 case in
		// OnCallbackFunForLanDate, which reads the recording time.
		if (!VideoInited) {
			VideoInited = true;
			stopPlayTimeOut();
			ons.sendLanData(devInfo.getHkid(), "cmd=1116;");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initPlayer();
				}
			});
		}
		if (isPlayVideo) {
			displayManagerView.currentDisplay().displayVideo(Buf.array(),
					mFrameWidth, mFrameHeight, 0);
		}

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType,
			int hkid, int channal, int stats, String audioType) {
		// Camera names update devInfo, skipped when within 100 ms of the last accepted one; "302"
		// and "304" are excluded here.
		if (!devid.equals("302") && !devid.equals("304")
				&& devid.startsWith("CT_")) {
			long NowMilliSeconds = System.currentTimeMillis();
			if (NowMilliSeconds - callBackTime < 100) {

			} else {
				System.out.println("devid=" + devid);
				devInfo.setDevid(devid);
				devInfo.setName(devid.replace("\"", "").replace("CT_", ""));
				devInfo.setWifiName(devid.replace("\"", ""));
				callBackTime = NowMilliSeconds;
			}

		}
		if (devid.equals("302")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (channal) {
					case 1116:
						System.out.println("1116>>>>>" + hkid);
						// For channal 1116 the hkid argument holds the elapsed seconds; a value of
						// at least 1 starts the ticking timer and shows it, and 0 leaves it
						// stopped and hidden.
						recordTime = hkid;
						recordTimeHandler.removeMessages(0);
						if (recordTime >= 1) {
							recordTimeHandler.sendEmptyMessage(0);
							findViewById(R.id.time_layout).setVisibility(
									View.VISIBLE);
						}
						break;

					}
				}
			});

		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// Zero ends the sync indicator and any other value starts it.
		if (iFlag == 0) {
			stopSyncFile();
		} else {
			startSyncFile();
		}
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path,
			int downLoadFileSize, int state) {

	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {

	}

	@Override
	public void CallbackFunForCmdRecData(String buf) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A returned devInfo replaces the current one and its Wi-Fi is joined, and the network
		// receiver then reconnects; a file screen result naming a non-camera SSID with isDiconnect
		// set rebuilds the network list.
		if (resultCode == SETTING_CODE) {
			Log.e("onActivityResult", "requestCode=" + requestCode
					+ ",resultCode=" + resultCode + ", Intent data=" + data);
			if (data != null) {
				devInfo = (DevInfo) data.getExtras().getSerializable("devInfo");
				connectWifi(devInfo.getWifiName(), devInfo.getWifiPwd());
			}
		}
		if (resultCode == FILE_CODE) {
			if (data != null) {
				ssid = data.getExtras().getString("ssid");
				boolean isDiconnect = data.getExtras().getBoolean("isDiconnect");
				Log.e("onActivityResult", ssid);
				if (!ssid.contains("CT_")) {

					if (isDiconnect)
						refreshWifi(null);
				}
			}

		}
	}

	@Override
	public void onTouchStart() {
		showOverlay();

	}
}
