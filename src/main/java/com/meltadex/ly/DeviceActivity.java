/*
 * Shows a live RTSP stream from a camera on the phone's Wi-Fi network through the OnlineService
 * singleton, and drives recording, capture and clock sync as HTTP GET commands through HttpUtils,
 * whose XML replies are parsed to integers. onCreate registers the Wi-Fi receiver, builds the
 * views, starts the connecting animation, sets this activity as the service callback and opens the
 * connection on a worker thread. onResume then syncs the clock, reads the status map and the
 * record time, and the record-time task starts playback when it finishes. Frames arrive in
 * OnCallbackFunForDataServer, which cancels the 15-second timeout and marks the video as
 * initialised on the first one. Each command task stops the stream before sending and calls
 * playRtsp again in onPostExecute, while isPlayVideo keeps callRtspVideo and closeRtspVideo
 * paired.
 */
package com.meltadex.ly;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.cam.AppSettingActivity;
import com.meltadex.ly.bean.SerializableMap;
import com.meltadex.ly.net.Cmd;
import com.meltadex.ly.net.HttpUtils;
import com.meltadex.ly.xml.ParseXml;
import com.hk.zalrarex.IOnDisplayManagerViewListener;
import com.hk.zalrarex.xDisplayManagerView;
import com.hk.ui.xConnectAnimation;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastDialog;
import com.hk.calnovan.DensityUtil;
import com.hk.calnovan.ScreenUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import x.boyue.cam.R;

/**
 * Implements both listener interfaces, so the service delivers frames and command replies here and
 * the display view reports touches here.
 */
public class DeviceActivity extends Activity implements
		IVideoDataCallBack,IOnDisplayManagerViewListener{
	private int Height;
	private int Width;
	public boolean toastVisible=false;
	/**
	 * Orientation this activity asked for through fullScreen; the back key uses it to return to
	 * portrait instead of finishing.
	 */
	public boolean IsLandScape=false;
	private boolean isLy;
	/**
	 * True between callRtspVideo and closeRtspVideo, so each call is issued once per open stream;
	 * frames are drawn only while it is true.
	 */
	private boolean isPlayVideo=false;
	/**
	 * False from each playRtsp or stopRtsp until a frame arrives; goSetting needs it to be true.
	 */
	private boolean VideoInited=false;
	private RelativeLayout wifiStateLayout;
	private xDisplayManagerView displayManagerView;
	/**
	 * Message 0 stops the stream, 1 plays it and 2 clears toastVisible; onDestroy posts 0.
	 */
	private Handler playHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				stopRtsp();
				break;
			case 1:
				playRtsp();
				break;
			case 2:
				toastVisible=false;
				break;
			}
		}
	};
	private LinearLayout recordTimeLL;
	private LinearLayout videoConnectLL;
	/**
	 * Also 1 while the on-screen counter runs; stopRtsp resets it to 0, which ends the
	 * RecordTimeThread loop.
	 */
	private int recordState=0;//0开启，1停止
	/**
	 * Seconds of the current recording, shown through convertTime; written by a background task,
	 * the counting thread and the UI thread.
	 */
	private int recordTime=0;
	private RecordTimeThread recordTimeThread;
	private TextView recordTimeTv;
	private ImageView recordBtn;
	private TextView ssidTv;
	private String ssid;
	private Dialog captrueLoadingDialig;
	private Dialog loadingDialig;
	private OnlineService ons;
	private ImageView reconnectIcon;
	private TextView noConnectTv;
	private xConnectAnimation connectAnim;
	private ImageView connectBtn;
	private ScreenUtil screen;
	/**
	 * Minutes per cycle, set by GetDataAsyncTask; the counter wraps to 0 at spliteTime*60 seconds,
	 * so 5 wraps at 300.
	 */
	private int spliteTime;
	private NetworkChangedReceiver netReceiver;
	/**
	 * Command-to-status pairs read from GetCurrentStatus, passed to SettingActivity inside a
	 * SerializableMap.
	 */
	private Map<Integer, Integer> statusMap;
	/**
	 * The extras must hold isLy. The callback is set before initConnect, so the service has a
	 * receiver before the connection opens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_b);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle b=this.getIntent().getExtras();
		isLy=b.getBoolean("isLy");
		registerReceiver();
		initView();
		connecting();
		initCallBack();
		initConnect();
	}
	
	/**
	 * Runs the three service calls in order on a new thread; mHandler calls it again after a Wi-Fi
	 * reconnect.
	 */
	private void initConnect() {
		new Thread() {
			@Override
			public void run() {
				ons.regionVideoDataServer();
		        ons.initConnect();
		        ons.openConnect();
			}
		}.start();
	}

	private void initHide(){
		findViewById(R.id.app_setting_btn).setVisibility(View.GONE);
		findViewById(R.id.captrue_layout).setVisibility(View.GONE);
	}
	/**
	 * In landscape, back only restores portrait and consumes the key; otherwise the activity
	 * finishes and the key still goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(IsLandScape){
				fullScreen(null);
				return true;
			}
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing isPlayVideo makes the next playRtsp issue callRtspVideo again; the callback is
	 * bound to this activity again. Playback itself starts from RecordTimeAsyncTask.onPostExecute.
	 */
	@Override
	public void onResume(){
		super.onResume();
		System.out.println("resume.............."+isLy);
		isPlayVideo=false;
		initCallBack();
		syncTime();
		new GetDataAsyncTask().execute();
		getRecordTime();
	}
	/**
	 * The SSID comes back quoted, so a raw value of "Cam" in quotes becomes Cam.
	 */
	private void initView() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid=wifiInfo.getSSID();
		ssid = ssid.replace("\"", "");
		screen=new ScreenUtil();
		displayManagerView = (xDisplayManagerView) findViewById(R.id._displayManagerView);
		displayManagerView.setDisplayNum(1);
		displayManagerView.setOnDisplayManagerViewListener(this);
		displayManagerView.setExclusive(true);//不独占可以双窗口接受视屏
		reconnectIcon=(ImageView)findViewById(R.id.video_reconnect_img);
		connectBtn=(ImageView)findViewById(R.id.connect_btn);
		noConnectTv=(TextView)findViewById(R.id.noconnect_tv);
		recordTimeTv=(TextView)findViewById(R.id.time_tip);
		ssidTv=(TextView)findViewById(R.id.video_ssid_tv);
		ssidTv.setText(ssid);
		recordBtn=(ImageView)findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(new RecordBtnClickListener());
		connectAnim=new xConnectAnimation(connectBtn, this);
		videoConnectLL=(LinearLayout)findViewById(R.id.video_connect_ll);
		recordTimeLL=(LinearLayout)findViewById(R.id.time_layout);
		wifiStateLayout=(RelativeLayout)findViewById(R.id.wifi_state_layout);
		captrueLoadingDialig=xLoadingDialog.createLoadingDialog_(this,R.string.device_captureing);
		loadingDialig=xLoadingDialog.createLoadingDialog_(this);
		initHide();
	}
	/**
	 * Tapping the connect area is disabled while the animation runs, so a second attempt can't
	 * start during one.
	 */
	private void connecting(){
		reconnectIcon.setVisibility(View.GONE);
		noConnectTv.setText(R.string.device_connecting);
		findViewById(R.id.video_connect_ll).setClickable(false);
		connectAnim.startAnim();
		videoConnectLL.setClickable(false);
	}
	private void syncTime(){
		new SyncTimeAsyncTask().execute();
	}
	/**
	 * Runs when the 15-second timeout fires without a frame. The tap handler clears isPlayVideo
	 * before playRtsp, so callRtspVideo is sent again rather than only re-arming the timer.
	 */
	private void stopConnecting(){
		findViewById(R.id.video_connect_layout).setVisibility(View.VISIBLE);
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
				isPlayVideo=false;
				playRtsp();
			}
		});
	}
	private void initCallBack(){
		ons = OnlineService.getInstance();
        ons.setCallBackData(this);
	}
	
	/**
	 * Settings open only after a frame has arrived; the stream is closed first and gets the SSID,
	 * the record time and the status map.
	 */
	public void goSetting(View v) {
		if(VideoInited){
			stopRtsp();
			SerializableMap myMap=new SerializableMap();
			myMap.setMap(statusMap);
			Intent i = new Intent(this, SettingActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("ssid", ssid);
			mBundle.putInt("recordState", recordTime);
			mBundle.putSerializable("map", myMap);
			i.putExtras(mBundle);
			startActivity(i);
		}else{
			xToast.makeText(this,R.string.device_noconnect_wifi).show();
		}
	}
	
	/**
	 * Closes the stream before leaving; onResume starts it again on return.
	 */
	public void goAppSetting(View v) {
		stopRtsp();
		Intent i = new Intent(this, AppSettingActivity.class);
		startActivityForResult(i, 1);
	}

	public void goFile(View v) {
		stopRtsp();
		Intent i = new Intent(this, FileActivity.class);
		startActivity(i);
	}
	/**
	 * Listens for both Wi-Fi state and network state broadcasts; onDestroy unregisters it.
	 */
	private void registerReceiver(){
		netReceiver=new NetworkChangedReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netReceiver, filter);
	}
	private void unregisterReceiver(){
		unregisterReceiver(netReceiver);
	}
	/**
	 * Only a CONNECTED network state acts: it refreshes the SSID label and posts mHandler message
	 * 1, which closes the stream, reconnects the service and re-reads the record time, and that
	 * read restarts playback.
	 */
	class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info=intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(info.getState().equals(NetworkInfo.State.CONNECTED)){
					ssid=wifiInfo.getSSID();
					ssid = ssid.replace("\"", "");
					ssidTv.setText(ssid);
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	/**
	 * While the counter shows recording, a dialog refuses the capture.
	 */
	public void capture(View v) {
		if(recordState==1){
			xToastDialog.createDialog(this,R.string.ly_stoprecord_msg).show();
		}else{
			captrueLoadingDialig.show();
			new CaptrueAsyncTask().execute();
		}
	}
	/**
	 * The current recordState picks the command: 0 starts recording and 1 stops it.
	 */
	private void record(){
		loadingDialig.show();
		new RecordAsyncTask(recordState).execute();
	}
	private void getRecordTime(){
		new RecordTimeAsyncTask().execute();
	}
	/**
	 * The timeout is armed on every call, even while already playing; in that case the call only
	 * re-arms it.
	 */
	private void playRtsp(){
		VideoInited=false;
		startTimeout();
		System.out.println("open Video...isPlayVideo="+isPlayVideo);
		if(!isPlayVideo){
	    	isPlayVideo=true;
	    	ons.callRtspVideo(HttpUtils.RTSP_URL);
        }
	}
	/**
	 * Returns whether recording was on before the reset. The tasks call it on background threads.
	 */
	private boolean stopRtsp(){
		boolean isRecord=false;
		if(recordState==1){
			isRecord=true;
		}
		recordState=0;
		VideoInited=false;
    	System.out.println("Close Video...isPlayVideo="+isPlayVideo);
    	stopTimeout();
		if(isPlayVideo){
        	isPlayVideo=false;
        	ons.closeRtspVideo();
        }
		return isRecord;
	}
	/**
	 * Setting recordState to 1 before countRecordTime is needed, because the thread loops only
	 * while it is 1.
	 */
	private void showRecordTime(){
		recordState=1;
		recordTimeLL.setVisibility(View.VISIBLE);
		recordBtn.setBackgroundResource(R.drawable.video_record_s);
		countRecordTime();
	}
	/**
	 * Resets the counter to 0 and restores the idle record button.
	 */
	private void hideRecordTime(){
		recordState=0;
		recordTime=0;
		recordTimeLL.setVisibility(View.GONE);
		recordBtn.setBackgroundResource(R.drawable.video_record);
	}
	private void countRecordTime(){
		// A thread still counting (e.g. left running while the screen was away) goes on.
		if(recordTimeThread==null||!recordTimeThread.isAlive()){
			recordTimeThread=new RecordTimeThread();
			recordTimeThread.start();
		}
	}
	
	/**
	 * Goes through runOnUiThread, so it can be called from any thread; it hides the connect
	 * overlay once video flows.
	 */
	private void initPlayer(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				VideoInited=true;
				findViewById(R.id.video_connect_layout).setVisibility(View.INVISIBLE);
			}	
		});
	}
	/**
	 * Returns -1 on any failure, such as a null reply or a non-number, so callers that treat 0 as
	 * success see it as a failure.
	 */
	private int parseXml(String xml){
		int v=-1;
		try {
			ParseXml p = new ParseXml();
			v=Integer
				.parseInt(p.readStringXmlOut(xml));
		} catch (Exception e) {
		}
		return v;
	}
	/**
	 * Formats the phone clock as yyyy-MM-dd HH:mm:ss and splits at the space, sending the date
	 * part and the time part as two separate commands.
	 */
	private class SyncTimeAsyncTask extends AsyncTask<Integer, String, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Date nowTime = new Date(); 
			SimpleDateFormat sif=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String time = sif.format(nowTime);  
			HttpUtils.submitGetData(HttpUtils.SetDate+time.split(" ")[0]);
			HttpUtils.submitGetData(HttpUtils.SetTime+time.split(" ")[1]);
			return 0;
		}
	}
	class RecordBtnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			record();
		}
	}
	/**
	 * A value above 0 means the device is recording, and the counter continues from it; 0 or the
	 * -1 failure hides the counter. Either way playback starts afterwards.
	 */
	private class RecordTimeAsyncTask extends AsyncTask<Integer, String, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				ParseXml p = new ParseXml();
				String xml = HttpUtils.submitGetData(HttpUtils.GetRecordTime);
				int v=Integer.parseInt(p.readStringXmlOut(xml));
				recordTime=v;
				return v;
			} catch (Exception e) {
			}
			return -1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if(result>0){
				showRecordTime();
			}else{
				hideRecordTime();
			}
			playRtsp();
		}
	}
	/**
	 * The field copies the outer recordState when the task is created, because stopRtsp in
	 * doInBackground resets the outer one to 0; without the copy every press would start
	 * recording.
	 */
	private class RecordAsyncTask extends AsyncTask<Integer, String, Integer>{
		int recordState;
		public RecordAsyncTask(int recordState) {
			this.recordState=recordState;
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			stopRtsp();
			if(recordState==0){
				recordTime=0;
				return parseXml(HttpUtils.submitGetData(HttpUtils.RecordStart));
			}else{
				return parseXml(HttpUtils.submitGetData(HttpUtils.RecordStop));
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			loadingDialig.dismiss();
			// Hides the status bar again after the dialog.
			findViewById(R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			// A parsed reply of 0 is success.
			if(result==0){
				if(recordState==0){
					xToast.makeText(DeviceActivity.this,R.string.device_recording).show();
					showRecordTime();
				}else{
					xToast.makeText(DeviceActivity.this,R.string.device_recording_success).show();
					hideRecordTime();
				}
			}else{
				xToast.makeText(DeviceActivity.this,R.string.device_recording_fail).show();
			}
			playRtsp();
		}
	}
	/**
	 * Steps in order: close the stream, stop recording if it was on, switch to capture mode,
	 * capture, switch back to record mode, then start recording again only if the capture returned
	 * 0 and recording had been on.
	 */
	private class CaptrueAsyncTask extends AsyncTask<Integer, String, Integer>{
		boolean isRecord=false;
		@Override
		protected Integer doInBackground(Integer... params) {
			isRecord=stopRtsp();
			if(isRecord){
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}
			HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
			int result=parseXml(HttpUtils.submitGetData(HttpUtils.Captrue));
			HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
			if(result==0&&isRecord){
				new RecordAsyncTask(0).execute();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			captrueLoadingDialig.dismiss();
			if(result==0){
				xToast.makeText(DeviceActivity.this,R.string.device_capture_success).show();
			}else{
				xToast.makeText(DeviceActivity.this,R.string.device_capture_fail).show();
			}
			playRtsp();
		}
	}
	/**
	 * Posts a tick, sleeps about a second, then adds one to recordTime; the loop ends when
	 * recordState leaves 1. With spliteTime 3, the count goes from 179 to 180 and is then set to
	 * 0.
	 */
	class RecordTimeThread extends Thread{
		Message msg;
		@Override
		public void run() {
			// Clears ticks still queued from an earlier thread.
			recordTimeHandler.removeMessages(0);
			while(recordState==1){
				try {
					msg=new Message();
					msg.what=0;
					recordTimeHandler.sendMessage(msg);
					sleep(1000);
					recordTime++;
					if(recordTime==spliteTime*60){
						recordTime=0;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	/**
	 * Each tick message redraws the counter label from recordTime.
	 */
	Handler recordTimeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				recordTimeTv.setText(convertTime(recordTime));
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Any message here means no frame came within the timeout.
	 */
	Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopConnecting();
			super.handleMessage(msg);
		}
	};
	/**
	 * 15000 ms without a frame ends the connect attempt.
	 */
	private void startTimeout(){
		timeoutHandler.sendEmptyMessageDelayed(0, 15000);
	}
	private void stopTimeout(){
		// A null token removes every pending timeout message.
		timeoutHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * The landscape controls fade out 3 seconds after they are shown.
	 */
	private static final int OVERLAY_TIMEOUT = 3000;
	private static final int FADE_OUT = 10;
	/**
	 * Message 1 comes from the Wi-Fi receiver; FADE_OUT is the delayed auto-hide from showOverlay.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				stopRtsp();
				initConnect();
				getRecordTime();
				break;
			case FADE_OUT:
                hideOverlay(false);
				break;
			}
		}
	};
	
	/**
	 * A null view, from the back key, always forces portrait; a button instead toggles and stores
	 * 2 for landscape or 1 for portrait in its tag.
	 */
	public void fullScreen(View v) {
		if(v!=null){
			if(!IsLandScape){
				v.setTag(2);
				IsLandScape=true;
				this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				v.setTag(1);
				IsLandScape=false;
				this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			IsLandScape=false;
			this
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * In landscape, a touch on the video toggles the control overlay.
	 */
	@Override
	public void onTouchStart() {
		showOverlay();
	}
	/**
	 * The stream stop is posted through playHandler rather than called here; the timeout is
	 * cleared so stopConnecting can't fire after teardown.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver();
		playHandler.sendEmptyMessage(0);
		stopTimeout();
		ons.closeConnect();
		super.onDestroy();
	}
	/**
	 * In landscape the video layout takes the full screen size; in portrait it is full width and
	 * 200 dp tall, and any pending fade is cancelled.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 检测屏幕的方向：纵向或横向
		Width = screen.getScueenWidth(this);
		Height = screen.getScueenHigh(this);
		LayoutParams imagebtn_params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imagebtn_params.height = Height;
			imagebtn_params.width = Width;
		} else {
			imagebtn_params.height = DensityUtil.dip2px(this, 200);
			imagebtn_params.width = Width;
			mHandler.removeMessages(FADE_OUT);
		}
		
		fullScreenUI();
		findViewById(R.id.video_state_layout).setLayoutParams(
				imagebtn_params);
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * The layout follows the requested IsLandScape flag, while showOverlay checks the actual
	 * configuration.
	 */
	private void fullScreenUI(){
		showOverlay();
		if(IsLandScape){
			wifiStateLayout.setVisibility(View.GONE);
			findViewById(R.id.video_titie_lv).setVisibility(View.GONE);
			findViewById(R.id.device_state_layout).setVisibility(View.GONE);
			findViewById(R.id.video_control_lv).setVisibility(View.GONE);
			findViewById(R.id.full_control_lv).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.video_titie_lv).setVisibility(View.VISIBLE);
			wifiStateLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.device_state_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.video_control_lv).setVisibility(View.VISIBLE);
			findViewById(R.id.full_control_lv).setVisibility(View.GONE);
		}
	}
	/**
	 * Whether the landscape control bar is currently shown.
	 */
	private boolean mShowing;
	public void showOverlay() {
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			showOverlay(OVERLAY_TIMEOUT);
		}
	}
	
	/**
	 * Calling it while the bar is shown hides it, so taps toggle. A timeout of 0 shows the bar
	 * with no auto-hide.
	 */
	private void showOverlay(int timeout) {
		if (!mShowing) {
			mShowing = true;
			findViewById(R.id.full_control_lv).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_in));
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
	 * Acts only when the bar is shown, so repeated calls don't replay the fade.
	 */
	private void hideOverlay(boolean fromUser) {
		if(mShowing){
			findViewById(R.id.full_control_lv).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_out));
			findViewById(R.id.full_control_lv).setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	/**********************************************************************
	 **4.1 RegionWorkServer 区域工作服务器
	 *********************************************************************/

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
	}

	/**********************************************************************
	 **4.3 OnlineService 在线服务
	 *********************************************************************/

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
	}

	/**
	 * Every frame cancels the connect timeout. Frames are drawn only while isPlayVideo is set, so
	 * frames arriving after stopRtsp are dropped.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		stopTimeout();
		if (!VideoInited) {//收到首帧时完成初始化
			initPlayer();
		}
		if(isPlayVideo){
			displayManagerView.currentDisplay().displayVideo(Buf.array(),mFrameWidth, mFrameHeight, 0);
		}
	}
	/**
	 * Splits whole seconds into hh:mm:ss with zero padding; 3725 gives 1 h, 2 min and 5 s, so
	 * "01:02:05". Hours of 100 or more print all their digits.
	 */
	public String convertTime(int time){
		long totalSeconds = time;
	    long hour = totalSeconds / 3600;
	    long minute = (totalSeconds % 3600) / 60;
	    long second = totalSeconds % 60;
	    String secondPad = "";
		String minutePad = "";
		String hourPad = "";
		
		if(second < 10) {
	        secondPad = "0";
	    }
		if(minute < 10) {
			minutePad = "0";
	    }
		if(hour < 10) {
			hourPad = "0";
	    }
	    return hourPad + hour + ":" + minutePad + minute + ":" + secondPad + second;
	}
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path,int downLoadFileSize, int state) {}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,int channal, int stats, String audioType) {
	}

	/**********************************************************************
	 **8 MessageCommand MessageCommand消息事件
	 *********************************************************************/

	@Override
	public void CallbackFunForCmdRecData(String buff) {
		// A parsed value of 1 means the device began recording: the counter restarts from 0. Any
		// other value, including the -1 failure, hides the counter. The update runs on the UI
		// thread.
		final	int v;
		v=parseXml(buff);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(v==1){
					recordTime=0;
					showRecordTime();
				}else{
					hideRecordTime();
				}
			}
		});
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
	}
	/**
	 * Reads the device status map and picks the MOVIE_CYCLICREC entry to set the counter's wrap
	 * length.
	 */
	private class GetDataAsyncTask extends AsyncTask<Integer, String, Integer>{

		/**
		 * Returns that entry's status, or 0 if the map has no such command; statusMap is assigned
		 * here on the background thread.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			String xml = HttpUtils.submitGetData(HttpUtils.GetCurrentStatus);
				statusMap = ParseXml.parse(xml);
				for (Map.Entry<Integer, Integer> entry : statusMap.entrySet()) { 
				  int cmd=entry.getKey();
				  int status=entry.getValue();
				  if(cmd==Cmd.MOVIE_CYCLICREC){
					  return status;
				  }
				}
				return 0;
		}
		/**
		 * Status 1, 2 and 3 give 3, 5 and 10 minutes and 0 gives 0; any other value leaves
		 * spliteTime unchanged.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case 0:
				spliteTime=0;
				break;
			case 1:
				spliteTime=3;
				break;
			case 2:
				spliteTime=5;
				break;
			case 3:
				spliteTime=10;
				break;
			}
		}
	}

}
