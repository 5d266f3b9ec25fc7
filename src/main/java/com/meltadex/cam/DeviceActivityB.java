/*
 * Drives a live-video screen for a camera reached over its own Wi-Fi network, whose SSID starts
 * with "CT_". A broadcast receiver watches Wi-Fi state. Joining such a network calls
 * connectDevice, which sets up the OnlineService singleton ons and then either polls the device
 * state once a second (message 11) or starts the LAN video call (message 7) and the file sync
 * (message 8). Every timed step is a numbered mHandler message, so removing or reordering messages
 * changes retries and timeouts. ons calls back into this activity: the first data callback marks
 * the video as started, and raw frames from OnCallbackFunForData go to a MediaDecoder built on the
 * SurfaceView's surface. Orientation changes switch between the portrait controls and a landscape
 * overlay that fades out after a delay.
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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk.landerix.DevInfo;
import com.hk.decode.MediaDecoder;
import com.hk.ui.UpdateWifiWindow;
import com.hk.ui.WifiPopWindow;
import com.hk.ui.xConnectAnimation;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.ui.xToastDialog;
import com.hk.ui.xWifiListAdapter;
import com.hk.calnovan.DensityUtil;
import com.hk.calnovan.ScreenUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.Value;
import com.hk.calnovan.WifiAdmin;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

/**
 * Registers itself with ons as the data callback in onCreate and again in onResume. initView
 * registers it as the SurfaceHolder callback. The surface callback creates the decoder that the
 * frame callback feeds.
 */
public class DeviceActivityB extends Activity implements IVideoDataCallBack,
		SurfaceHolder.Callback {

	/**
	 * Request code for the settings screen. onActivityResult compares the result code, not the
	 * request code, against this value, so the returning screen's result must equal 4 for its data
	 * to be read.
	 */
	public static int SETTING_CODE = 4;
	public static int FILE_CODE = 5;

	/**
	 * Set true on the UI thread by initPlayer after the first frame callback, and cleared by
	 * refreshDev. Incoming frames reach the decoder only while it is true.
	 */
	private boolean isPlayVideo = false;
	/**
	 * Set by the first data callback. goSetting, goPlayBack and capture refuse to act until it is
	 * true, and onResume uses it to choose between restarting playback and polling the device.
	 */
	private boolean VideoInited = false;

	/**
	 * True between the start and stop sync callbacks. While it is true, goPlayBack shows a busy
	 * toast instead of opening playback.
	 */
	private boolean isSyncing = false;

	private int timeoutCount = 0;
	private boolean isTimeout = true;
	private boolean isLiveTimeover = true;

	private int currPage = 1;
	private int pageSize = 30;

	private List<String> syncFileList = new ArrayList<String>();

	/**
	 * Time in ms of the last accepted LAN device callback; callbacks less than 100 ms after it are
	 * ignored.
	 */
	private long callBackTime = 0;

	/**
	 * Debounce flag for capture. It stays true for 500 ms after an accepted tap, until message 6
	 * clears it.
	 */
	public boolean toastVisible = false;

	/**
	 * Kept across pause so onResume restores the full-screen layout. While it is true, Back
	 * returns to portrait instead of closing the screen.
	 */
	public boolean IsLandScape = false;

	/**
	 * Set before opening settings and cleared in onResume. While it is true, losing the device
	 * network does not schedule the password window.
	 */
	private boolean isNewWifi = false;

	/***
	 * 视频播放
	 */
	private MediaDecoder decoder;
	private SurfaceView displayManagerView;
	private SurfaceHolder mSurfaceHolder;

	private ImageView reconnectIcon;
	private TextView noConnectTv;
	private LinearLayout videoConnectLL;
	private TextView ssidTv;

	private WifiAdmin mWifiAdmin;
	private ArrayList<String> wifiList;
	private WifiPopWindow wifiPopWindow;
	private UpdateWifiWindow updatePwdWindow;
	private NetworkChangedReceiver netReceiver;

	/** 当前WIFI状态 */
	private int wifiValidateState;
	/**
	 * Current device network name without quotes; a network reported as "CT_abc" in quotes becomes
	 * CT_abc. It becomes empty on disconnect, and onResume acts only when it contains "CT_".
	 */
	private String ssid;

	private SimpleDateFormat df;

	/** 同步文件 */
	private TextView syncTv;
	private ImageView syncIcon;

	private xConnectAnimation syncAnim;

	/** 上电连接WIFI状态 */
	private xConnectAnimation connectAnim;
	private ImageView connectBtn;

	private DevInfo devInfo;
	private RelativeLayout wifiStateLayout;
	private String callId;
	private String ip;

	/**
	 * Failed device-state polls in a row; the 15th failure ends polling through stopPlayTimeOut.
	 */
	private int getStateCount = 0;
	/**
	 * Counts failed callLanVideo attempts. The 7th failure in a row ends the retries.
	 */
	private int callVideoCount = 0;

	private OnlineService ons;

	private ScreenUtil screen;
	private int Height;
	private int Width;

	/** 全屏UI */
	private static final int FADE_OUT = 10;
	/**
	 * Landscape controls hide this many ms after showing, via message FADE_OUT.
	 */
	private int OVERLAY_TIMEOUT = 3000;
	/**
	 * Whether the landscape control bar is shown; showOverlay toggles on it.
	 */
	private boolean mShowing;

	private SimpleDateFormat formatter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The receiver is registered before connecting, so a later Wi-Fi
		// broadcast can call connectDevice. initView must run before connecting, which uses the
		// animation that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_b);

		// 常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);
		ons.setDecode(false);
		registerReceiver();
		mWifiAdmin = WifiAdmin.getInstance(this);

		initView();
		connecting();
		getWifiList();
	}

	@Override
	protected void onResume() {
		// On return to a device network, a started video is reset and requested again at once
		// through message 7, so the next frame marks it started again. If no video had started,
		// the device state is polled from 5 s later.
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);

		isNewWifi = false;

		// 用户点击home键时，IsLandScape状态不变,再次打开为全屏
		if (IsLandScape) {
			fullScreenUI();
		}

		if (ssid != null && ssid.contains("CT_")) {
			if (VideoInited) {
				VideoInited = false;
				connecting();
				Log.e("onResume", "mHandler.sendEmptyMessageDelayed(7");
				mHandler.sendEmptyMessage(7);
			} else {
				Log.e("onResume", "mHandler.sendEmptyMessageDelayed(11");
				mHandler.sendEmptyMessageDelayed(11, 5000);
			}

		}
		super.onResume();
	}

	private void initView() {
		// Finds the views, creates the formatters, the screen helper and both spinning animations,
		// and registers the surface callback that creates the decoder.
		displayManagerView = (SurfaceView) findViewById(R.id._displayManagerView);
		mSurfaceHolder = displayManagerView.getHolder();
		mSurfaceHolder.addCallback(this);

		reconnectIcon = (ImageView) findViewById(R.id.video_reconnect_img);
		connectBtn = (ImageView) findViewById(R.id.connect_btn);
		noConnectTv = (TextView) findViewById(R.id.noconnect_tv);
		videoConnectLL = (LinearLayout) findViewById(R.id.video_connect_ll);
		wifiStateLayout = (RelativeLayout) findViewById(R.id.wifi_state_layout);
		syncTv = (TextView) findViewById(R.id.tv_syncfile);
		syncIcon = (ImageView) findViewById(R.id.iv_syncfile);

		df = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		screen = new ScreenUtil();

		syncAnim = new xConnectAnimation(syncIcon, this);
		connectAnim = new xConnectAnimation(connectBtn, this);
		ssidTv = (TextView) findViewById(R.id.video_ssid_tv);
	}

	private void connecting() {
		// Shows the connecting panel with a spinning icon and makes the panel unclickable. It
		// posts to the UI thread, so callers on other threads can use it.
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.video_connect_layout)
						.setVisibility(View.VISIBLE);
				reconnectIcon.setVisibility(View.GONE);
				noConnectTv.setText(R.string.device_connecting);
				findViewById(R.id.video_connect_ll).setClickable(false);
				connectAnim.startAnim();
				videoConnectLL.setClickable(false);
			}
		});

	}

	private void stopConnecting() {
		// Switches the panel to the not-connected state, and a tap on it then restarts connecting
		// and reConnectDev. It touches views directly, so callers must be on the UI thread, as
		// mHandler and click handlers are.
		videoConnectLL.setClickable(true);
		findViewById(R.id.video_connect_ll).setClickable(true);
		reconnectIcon.setVisibility(View.VISIBLE);
		noConnectTv.setText(R.string.device_noconnect);
		connectAnim.stopAnim();
		connectBtn.clearAnimation();
		videoConnectLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("stopConnecting", "stopConnecting..");
				connecting();
				reConnectDev();
			}
		});

	}

	private void connectDevice() {
		// Called when the phone joins a "CT_" network. Sets up ons for LAN use with the current
		// ssid and builds a fresh devInfo. If the device reports a state of zero or less, every
		// pending handler message is dropped and polling restarts with message 11 after 1 s,
		// counting from 0. Otherwise video is requested at once and the file list sync 500 ms
		// later.
		ons.initClient();
		ons.initLan();
		ons.regionAudioDataServer();
		ons.regionVideoDataServer();
		ons.setSsid(ssid);
		ons.setHkid(Value.HKID);
		ons.setDownloadIP(Value.IP);

		devInfo = new DevInfo();
		devInfo.setHkid(Value.HKID);
		devInfo.setVideotype(Value.DEVTYPE_H264);
		if (getDevState() <= 0) {
			getStateCount = 0;
			mHandler.removeCallbacksAndMessages(null);
			Log.e("getDevState", "mHandler.sendEmptyMessageDelayed(11");
			mHandler.sendEmptyMessageDelayed(11, 1000);
		} else {
			Log.e("connectDevice", "mHandler.sendEmptyMessageDelayed(7");
			mHandler.sendEmptyMessage(7);
			mHandler.sendEmptyMessageDelayed(8, 500);
		}
	}

	private void noConnecting() {
	}

	/**
	 * 获取设备状态
	 */
	private int getDevState() {
		return ons.getApDevState();
	}

	private void refreshDev() {
		// Stops frames from reaching the decoder. Run by message 4, which initPlayer cancels once
		// video starts.
		Log.e("refreshDev", "refreshDev=" + isPlayVideo);
		isPlayVideo = false;
	}

	public void refreshWifi(View v) {
		connecting();
		getWifiList();
	}

	private void playVideo() {
		// Refreshes the LAN link, then opens the video call on an AsyncTask so that callLanVideo
		// runs off the UI thread.
		ons.refreshLan();
		new playVideoAsyncTask().execute();
	}

	private void initPlayer() {
		// Runs on the UI thread after the first data callback. It cancels a pending message 4 so
		// refreshDev cannot clear isPlayVideo afterwards, then enables decoding and hides the
		// connect panel.
		mHandler.removeMessages(4);
		isPlayVideo = true;
		findViewById(R.id.video_connect_layout).setVisibility(View.INVISIBLE);
	}

	/**
	 * 停止视频
	 */
	private void stopVideo() {
		// A non-null callId means a LAN video call is open. Every pending handler message is
		// cleared as well.
		if (callId != null) {
			mHandler.removeCallbacksAndMessages(null);
			stopPlayTimeOut();

			ons.closeLanVideo(callId);
			callId = null;
		}
	}

	private void getWifiList() {
		// Chooses the next step by how many networks WifiAdmin lists. With none and Wi-Fi off,
		// message 0 runs after 6 s; with none and Wi-Fi on, reConnectDev runs through message 1
		// after 2 s. More than one shows the picker after 1 s, and exactly one queries the device
		// state once.
		wifiValidateState = getIntent().getIntExtra("wifiValidateState", 0);
		wifiList = mWifiAdmin.getAllNetWorkList(this);
		System.out.println(wifiList.size() + ".............");

		if (wifiList.size() == 0) {
			if (!mWifiAdmin.isOpenWifi()) {
				System.out.println("\u6ca1\u6709\u5f00WIFI\uff0c6\u79d2\u540e\u8fde");
				mHandler.sendEmptyMessageDelayed(0, 6000);
			} else {
				System.out.println("\u5f00\u4e86WIFI\uff0c\u6ca1\u627e\u5230\u8bbe\u5907\uff0c2\u79d2\u540e\u8fde");
				mHandler.sendEmptyMessageDelayed(1, 2000);
			}
		} else if (wifiList.size() > 1) {
			mHandler.sendEmptyMessageDelayed(2, 1000);
		} else {
			System.out.println("getWifiList...");
			getDevState();
		}
	}

	private void registerReceiver() {
		// Listens for Wi-Fi on/off and network connection changes; onDestroy undoes the
		// registration.
		netReceiver = new NetworkChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(netReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(netReceiver);
	}

	private void finishApp() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In landscape, Back first returns to portrait and is consumed.
			if (IsLandScape) {
				fullScreen(null);
				return true;
			} else
				finishApp();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isOpenWifi() {
		return mWifiAdmin.isOpenWifi();
	}

	public void reConnect(View v) {
		// Button handler that polls the device state now through message 11 without resetting the
		// failure count.
		Log.e("refreshDev", "reConnect");
		mHandler.sendEmptyMessage(11);
	}

	public void goSetting(View v) {
		// Acts only after video has started. It stops the call and sets isNewWifi so a disconnect
		// while away does not schedule the password window. The result arrives in
		// onActivityResult.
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

	public void goPlayBack(View v) {
		// Checks in order: a sync in progress, an empty or null tar file list from ons, and video
		// not yet started; each case shows its own toast. Any exception is caught and ignored.
		try {
			if (isSyncing) {
				xToast.makeText(this, R.string.playback_unzip).show();
			} else {
				if (ons.getTarFileList() == null
						|| ons.getTarFileList().size() == 0) {
					xToast.makeText(this, R.string.playback_nofile).show();
				} else {
					if (!VideoInited) {
						xToast.makeText(this, R.string.device_noconnect_wifi)
								.show();
					} else {
						stopVideo();
						Intent i = new Intent(this, PlayBackVideoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("devInfo", devInfo);
						i.putExtras(mBundle);
						startActivity(i);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	public void goAppSetting(View v) {
		// Stops the video call before leaving, as the other navigation handlers do.
		stopVideo();
		Intent i = new Intent(this, AppSettingActivity.class);
		startActivityForResult(i, 1);
	}

	public void fullScreen(View v) {
		// With a view, toggles between landscape and portrait and tags the view 2 or 1. With null,
		// as Back passes, it always returns to portrait.
		if (v != null) {
			if (!IsLandScape) {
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

	/**
	 * 抓拍
	 */
	public void capture(View v) {
		// Needs a card on the device, as getTFInfo reports it. Taps within 500 ms of the last
		// accepted one are ignored, because message 6 restores the flag and the view's
		// clickability. The capture command goes to the device over LAN only once video has
		// started.
		if (getTFInfo()) {
			if (!toastVisible) {
				toastVisible = true;
				Message msg = new Message();
				msg.obj = v;
				msg.what = 6;
				mHandler.sendMessageDelayed(msg, 500);
				v.setClickable(false);
				if (VideoInited) {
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

	private boolean getTFInfo() {
		// Asks the device for item 202 and parses the reply as key=value pairs split on ';'.
		// Returns true only with at least two pairs and a "size" not equal to "0": "size=0;free=0"
		// gives false and "size=64;free=8" gives true. A missing size key or a pair without '='
		// throws, which is caught and gives false.
		boolean result = false;
		try {
			String sysStr = ons.getLanSysInfo(202, devInfo.getDevid());
			String[] data = sysStr.split(";");

			Map<String, Object> sdcardData = new HashMap<String, Object>();
			if (data.length > 1) {
				for (int i = 0; i < data.length; i++) {
					sdcardData.put(data[i].substring(0, data[i].indexOf("=")),
							data[i].substring(data[i].indexOf("=") + 1,
									data[i].length()));
				}
				if (sdcardData.get("size").toString().equals("0")) {
					return result;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void goFile(View v) {
		// Opens the file screen with devInfo and ssid. If it returns FILE_CODE as its result with
		// an ssid off the device network, onActivityResult restarts the Wi-Fi search.
		stopVideo();
		Intent i = new Intent(this, MainFileActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("ssid", ssid);
		i.putExtras(mBundle);
		startActivityForResult(i, FILE_CODE);
	}

	public void showupdatePwd(String wifiName) {
		// Creates the window once, for the first network name passed; later calls reuse it with
		// that name.
		if (updatePwdWindow == null) {
			updatePwdWindow = new UpdateWifiWindow(this, mWifiAdmin, wifiName);
		}
		updatePwdWindow.showPopupWindow(findViewById(R.id.device_content_view),
				this);
	}

	/***
	 * 显示WIFI列表
	 */
	public void showWifiList() {
		// The popup and its adapter are built once, over the list held at that moment. Message 3,
		// sent 5 s later, auto-connects to the remembered network if it is listed; choosing an
		// entry first cancels that message.
		if (wifiPopWindow == null) {
			wifiPopWindow = new WifiPopWindow(this,
					new WifiListOnitemClickListener(),
					new WifiListOnClickListener(), new xWifiListAdapter(this,
							wifiList));
		}
		wifiPopWindow.showPopupWindow(findViewById(R.id.device_content_view),
				this);

		mHandler.sendEmptyMessageDelayed(3, 5000);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the window's alpha to bgAlpha and asks for a blur behind the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * Created on the UI thread, so every numbered message below may touch views. Codes: 0 Wi-Fi
	 * check, 1 reconnect, 2 network picker, 3 auto-connect, 4 refreshDev, 5 password window, 6 end
	 * of capture debounce, 7 start video, 8 file sync, 9 no-connect UI, 10 overlay fade, 11 device
	 * state poll.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With Wi-Fi off and the WifiAdmin state not 2, the panel's tap handler is
				// replaced to show the open-settings dialog, which is also shown now. With Wi-Fi
				// on, it reconnects; otherwise it shows only the dialog.
				if (!isOpenWifi() && mWifiAdmin.checkState() != 2) { // WIFI没打开
					System.out.println("\u60c5\u51b51");
					stopConnecting();
					videoConnectLL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new xToastCancelDialog()
									.createDialog(
											DeviceActivityB.this,
											R.string.device_noconnectwifi_fail,
											R.string.device_noconnectwifi_fail_msg,
											new ConfigWifiOnClick()).show();
						}
					});
					new xToastCancelDialog()
							.createDialog(DeviceActivityB.this,
									R.string.device_noconnectwifi_fail,
									R.string.device_noconnectwifi_fail_msg,
									new ConfigWifiOnClick()).show();
				} else if (isOpenWifi()) { // WIFI已经打开
					System.out.println("\u60c5\u51b52");
					reConnectDev();
				} else {
					System.out.println("\u60c5\u51b53");
					stopConnecting();
					new xToastCancelDialog()
							.createDialog(DeviceActivityB.this,
									R.string.device_noconnectwifi_fail,
									R.string.device_noconnectwifi_fail_msg,
									new ConfigWifiOnClick()).show();
				}
				break;

			case 1: // 没有WIFI,重连
				System.out.println("mHandler..reConnectDev");
				reConnectDev();
				break;

			case 2: // 显示WIFI列表
				showWifiList();
				break;

			case 3:
				String wifiName = SharedPreferencesMaganger
						.getWifi(DeviceActivityB.this);
				System.out.println("\u4ee5\u524d\u8fde\u8fc7\uff1a" + wifiName);
				// Connects, with the stored password, to each listed network that matches the name
				// saved at the last device connection, and closes the picker.
				for (String name : wifiList) {
					System.out.println("\u73b0\u5728\u7684\uff1a" + name);
					if (name.equals(wifiName)) {
						System.out.println("\u81ea\u52a8\u8fde\u63a5WIFI:" + wifiName);
						mWifiAdmin.connectWifi(wifiName,
								SharedPreferencesMaganger.getWifiPwd(
										DeviceActivityB.this, wifiName));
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
				ImageView v = (ImageView) msg.obj;
				toastVisible = false;
				v.setClickable(true);
				break;

			case 7:
				playVideo();
				break;

			case 8:
				// 获取设备中文件列表
				if (!ons.isSyncDownload()) {
					ons.syncFile(0);
				}
				break;

			case 9:
				// Sent by stopPlayTimeOut. It shows the no-connect panel only if no frame has
				// arrived meanwhile.
				if (!VideoInited) {
					// 更新界面
					stopConnecting();
				}
				break;

			case FADE_OUT:
				hideOverlay(false);
				break;

			case 11:
				// Polls once a second. A device that keeps reporting 0 gives counts 1 to 15, and
				// the 15th poll, about 15 s after the first, stops instead of rescheduling. A
				// positive state resets the count, requests video now and the file sync 500 ms
				// later.
				int status = getDevState();
				if (status <= 0) {
					getStateCount++;
					if (getStateCount == 15) {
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

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 点击连接WIFI跳转设置 */
	class ConfigWifiOnClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the system Wi-Fi settings and closes this screen.
			startActivity(new Intent("android.settings.WIFI_SETTINGS"));
			finishApp();
		}
	}

	/**
	 * Runs on the main thread, so it can touch views directly. WifiInfo reports SSIDs in quotes,
	 * hence the checks for a quote followed by CT_. Only STATE_CHANGE is handled;
	 * WIFI_STATE_CHANGED does nothing.
	 */
	class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {

				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// On disconnect from a network with an SSID, the call stops. For a device network,
				// the password window is scheduled in 2 s unless isNewWifi is set. A CONNECTING
				// event for a device network within those 2 s cancels it.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					System.out.println("wifi\u7f51\u7edc\u8fde\u63a5\u65ad\u5f00 " + wifiInfo.getSSID());
					if (wifiInfo.getSSID() != null) {
						stopVideo();
						if (wifiInfo.getSSID().startsWith("\"CT_")
								&& !isNewWifi) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = wifiInfo.getSSID();
							mHandler.sendMessageDelayed(msg, 2000);
						}

						if (wifiInfo.getSSID().contains("0x")) { // wifi列表改变
							wifiList = mWifiAdmin.getAllNetWorkList(DeviceActivityB.this);
						}

						ssidTv.setText(R.string.device_noconnect_tip);
						// An empty ssid makes onResume skip reconnecting until a device network
						// connects again.
						ssid = "";
					}
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					System.out.println("\u8fde\u63a5\u5230\u7f51\u7edc " + wifiInfo.getSSID());
					// Joining a device network stores its bare name for later auto-connect, shows
					// it without the CT_ prefix and runs connectDevice. Any other network
					// refreshes the list.
					if (wifiInfo.getSSID().startsWith("\"CT_")) {
						ssid = wifiInfo.getSSID().replace("\"", "");
						// 存储SSID
						SharedPreferencesMaganger.setWifi(context, ssid);
						ssidTv.setText(ssid.replace("CT_", ""));
						connectDevice();
					} else {
						wifiList = mWifiAdmin.getAllNetWorkList(DeviceActivityB.this);
					}
				} else if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
					System.out.println("wifi\u7f51\u7edc\u6b63\u5728\u8fde\u63a5" + wifiInfo.getSSID());
					if (!wifiInfo.getSSID().startsWith("\"CT_")) {
						wifiList = mWifiAdmin.getAllNetWorkList(DeviceActivityB.this);
					} else {
						mHandler.removeMessages(5);
						if (updatePwdWindow != null
								&& updatePwdWindow.isShowing()) {
							updatePwdWindow.dismiss();
						}
					}
				}
			} else if (intent.getAction().equals(
					"android.net.wifi.WIFI_STATE_CHANGED")) {
			}
		}
	}

	/**
	 * Closes the password window; updatePwdWindow must already exist.
	 */
	class UpdatePwdOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			updatePwdWindow.dismiss();
		}
	}

	/**
	 * Joins the tapped network with its stored password, cancels the pending auto-connect (message
	 * 3) and closes the picker.
	 */
	class WifiListOnitemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println(wifiList.get(position));
			mWifiAdmin.connectWifi(wifiList.get(position),
					SharedPreferencesMaganger.getWifiPwd(DeviceActivityB.this,
							wifiList.get(position)));
			mHandler.removeMessages(3);
			wifiPopWindow.dismiss();
		}
	}

	class WifiListOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			wifiPopWindow.dismiss();
		}
	}

	/***
	 * 视频请求Task
	 */
	class playVideoAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			System.out.println("devInfo.getVideotype()="
					+ devInfo.getVideotype());
			// Runs on a worker thread. A null call id counts a failure and retries in 2 s. On the
			// 7th null result in a row, stopPlayTimeOut runs after the retry is scheduled, so that
			// retry is removed and the no-connect panel shows.
			callId = ons.callLanVideo(null, devInfo.getHkid(),
					devInfo.getVideotype(), 0, 0);
			if (callId == null) {
				Log.e("callId==null", "mHandler.sendEmptyMessageDelayed(7");
				callVideoCount++;
				mHandler.sendEmptyMessageDelayed(7, 2000);
				if (callVideoCount == 7) {
					stopPlayTimeOut();
				}
			}
			return 0;
		}
	}

	private void stopLiveTimeout() {
		isLiveTimeover = false;
	}

	/**
	 * Removes the pending polls and retries and starts both counts anew, then asks message 9 to
	 * show the no-connect UI.
	 */
	private void stopPlayTimeOut() {
		getStateCount = 0;
		callVideoCount = 0;
		mHandler.removeMessages(7);
		mHandler.removeMessages(11);
		// Message 9 acts only if video has not started, so calling this from the frame callbacks
		// leaves the player showing.
		mHandler.sendEmptyMessage(9);
	}

	private void setPlayTimeOut() {
		mHandler.sendEmptyMessage(9);
	}

	private void reConnectDev() {
		// Rescans the networks. Several show the picker after 1 s, exactly one polls the device at
		// once, and none shows the not-connected panel and a no-Wi-Fi dialog.
		wifiList = mWifiAdmin.getAllNetWorkList(DeviceActivityB.this);

		System.out.println("\u60c5\u51b52\uff1a" + wifiList.size());
		if (wifiList.size() > 1) {
			mHandler.sendEmptyMessageDelayed(2, 1000);
		} else if (wifiList.size() == 1) {
			Log.e("refreshDev", "reConnectDev");
			mHandler.sendEmptyMessage(11);
		} else {
			stopConnecting();
			xToastDialog.createDialog(DeviceActivityB.this, 0,
					R.string.device_nowifi).show();
		}
	}

	private void stopSyncFile() {

		// Both sync methods post to the UI thread, so they can be called from any thread, such as
		// ons callbacks.
		runOnUiThread(new Runnable() {
			public void run() {
				isSyncing = false;
				syncAnim.stopAnim();
				syncTv.setText(R.string.sync_finish);
			}
		});
	}

	private void startSyncFile() {

		runOnUiThread(new Runnable() {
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
	public void onConfigurationChanged(Configuration newConfig) {

		// Landscape sizes the video area to the full screen. Portrait gives it full width and 200
		// dp of height, and drops a pending fade so the overlay stays as left. fullScreenUI then
		// swaps the control sets.
		Width = screen.getScueenWidth(this);
		Height = screen.getScueenHigh(this);

		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imagebtn_params.height = Height;
			imagebtn_params.width = Width;
		} else {

			imagebtn_params.height = DensityUtil.dip2px(this, 200);
			imagebtn_params.width = Width;

			// 退出全屏，清空消息
			mHandler.removeMessages(FADE_OUT);
		}

		fullScreenUI();

		findViewById(R.id.video_state_layout)
				.setLayoutParams(imagebtn_params);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 全屏UI
	 */
	private void fullScreenUI() {
		// Acts only when the current configuration is landscape, where it toggles the overlay and
		// schedules the fade.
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
		// In landscape, shows the controls for OVERLAY_TIMEOUT, or hides them if they are already
		// shown.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showOverlay(OVERLAY_TIMEOUT);
		}
	}

	private void showOverlay(int timeout) {
		// Showing cancels any earlier FADE_OUT and sends a fresh one, so the bar hides timeout ms
		// after the last show; a timeout of 0 keeps the bar until the next toggle. Called while
		// showing, it hides instead.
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

	private void hideOverlay(boolean fromUser) {
		// Does nothing when already hidden, so a late FADE_OUT after a manual hide has no effect.
		if (mShowing) {
			findViewById(R.id.full_control_lv).startAnimation(
					AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			findViewById(R.id.full_control_lv).setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	/**
	 * 获取IP地址
	 */
	private void getIp(String info) {
		// Parses info as key=value pairs split on ';', needing at least two. The value of key "ip"
		// also becomes the download address in ons, and a pair without '=' throws.
		System.out.println(info);
		String[] data = info.split(";");
		if (data.length > 1) {
			for (int i = 0; i < data.length; i++) {
				String key = data[i].substring(0, data[i].indexOf("="));
				String value = data[i].substring(data[i].indexOf("=") + 1,
						data[i].length());
				if (key.equals("ip")) {
					ip = value;
					ons.setDownloadIP(value);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Closing the call on pause means each return needs playVideo again, which onResume
		// arranges for device networks.
		stopVideo();
		super.onPause();
	}

	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// Closes the call, the decoder and the LAN session, waits 1 s, unregisters the receiver
		// and then ends the whole process.
		stopVideo();
		decoder.close();
		ons.exitLan();
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		unregisterReceiver();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		// Only the first callback does work: it marks video started, cancels the retry and poll
		// loops, and starts the player on the UI thread. Buffers are not decoded here.
		if (!VideoInited) {
			VideoInited = true;
			stopPlayTimeOut();
			runOnUiThread(new Runnable() {
				public void run() {
					initPlayer();
				}
			});
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		// Ignores devid 302 and 304 and anything not starting with CT_. Accepted names update
		// devInfo at most once per 100 ms: with callbacks at 1000, 1050 and 1100 ms, the one at
		// 1050 is dropped.
		if (!devid.equals("302") && !devid.equals("304")) {
			if (devid.startsWith("CT_")) {
				long when = System.currentTimeMillis();
				if (when - callBackTime >= 100) {
					System.out.println("devid=" + devid);

					devInfo.setDevid(devid);
					devInfo.setName(devid.replace("\"", "").replace("CT_", ""));
					devInfo.setWifiName(devid.replace("\"", ""));

					callBackTime = when;
				}
			}
		}
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// Flag 0 ends the sync display; any other value starts it.
		if (iFlag == 0) {
			stopSyncFile();
		} else {
			startSyncFile();
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path,
			int downLoadFileSize, int state) {
	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		// Same first-frame setup as OnCallbackFunForDataServer. Frames that arrive before
		// initPlayer has run on the UI thread are not decoded, because isPlayVideo is still false.
		if (!VideoInited) {
			VideoInited = true;
			stopPlayTimeOut();
			runOnUiThread(new Runnable() {
				public void run() {
					initPlayer();
				}
			});
		}
		if (isPlayVideo) {
			decoder.onFrame(Buf, 0, Size);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set after any returning screen once a video has played here, so goSetting, goPlayBack
		// and capture stay enabled.
		VideoInited = isPlayVideo;
		if (resultCode == SETTING_CODE) {
			Log.e("onActivityResult", "requestCode=" + requestCode
					+ ",resultCode=" + resultCode + ", Intent data=" + data);
			if (data != null) {
				// From settings, the returned devInfo replaces the current one and its Wi-Fi name
				// and password are joined.
				devInfo = (DevInfo) data.getExtras().getSerializable("devInfo");
				mWifiAdmin.connectWifi(devInfo.getWifiName(),
						devInfo.getWifiPwd());
			}
		}
		if (resultCode == FILE_CODE) {
			if (data != null) {
				ssid = data.getExtras().getString("ssid");
				Log.e("onActivityResult", ssid);
				// A returned name off the device network marks video not started and restarts
				// connecting and the Wi-Fi search.
				if (!ssid.contains("CT_")) {
					VideoInited = false;
					refreshWifi(null);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The decoder exists only after the surface is created, and is sized 640x480. The one for
		// the last surface is closed first.
		if (decoder != null)
			decoder.close();
		decoder = new MediaDecoder(holder.getSurface(), 640, 480);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
