/*
 * Shows a live video stream from a camera found on the LAN. It also lets the user send a LAN
 * command, open device settings or the file gallery, and pick a Wi-Fi network. onResume registers
 * the activity as the OnlineService callback. A LAN announcement whose id starts with "CT_" builds
 * devInfo and calls playVideo, and frames then arrive in OnCallbackFunForDataServer and are drawn
 * while isPlayVideo is set. While waiting, a spinning connect button and a timer thread run; when
 * the timer expires it stops the spinner and calls refreshDev, which clears isPlayVideo and asks
 * the service to rescan the LAN. Closing the screen closes the call, drops the Wi-Fi receiver,
 * removes Wi-Fi configurations and ends the process.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk.landerix.DevInfo;
import com.hk.zalrarex.xDisplayManagerView;
import com.hk.ui.UpdateWifiWindow;
import com.hk.ui.WifiPopWindow;
import com.hk.ui.xToast;
import com.hk.ui.xWifiListAdapter;
import com.hk.calnovan.WifiAdmin;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import x.boyue.cam.R;

public class DeviceActivity extends Activity implements IVideoDataCallBack{
	
	
	/**
	 * Service singleton fetched in onResume; refreshDev, playVideo, stopVideo and capture use it,
	 * so they rely on onResume having run first.
	 */
	private OnlineService ons;
	/**
	 * Gate for a single call: it is set when a LAN announcement starts playVideo and cleared by
	 * refreshDev. Frames are drawn only while it is true, and further announcements are ignored
	 * while it holds.
	 */
	private boolean isPlayVideo =false;
	private xDisplayManagerView displayManagerView;
	/**
	 * Null until a "CT_" device is announced; goSetting, goFile and capture check it before use.
	 */
	private DevInfo devInfo;
	/**
	 * Id returned by callLanVideo; it stays null if no call was made or the call did not start,
	 * and stopVideo closes only a non-null id.
	 */
	private String callId;
	/**
	 * Set by initPlayer on the UI thread after the first frame arrives; until then every incoming
	 * frame posts initPlayer again.
	 */
	private boolean VideoInited = false;
	private  RelativeLayout videoStateLayout;
	
	
	private int wifiValidateState; //wifi验证状态
	private int timeoutCount = 0;
	private  WifiPopWindow wifiPopWindow;
	 private  UpdateWifiWindow updatePwdWindow;
	 private WifiAdmin mWifiAdmin;
	 private  ImageView reconnectIcon;
	 private TextView noConnectTv;
	 private   Animation anim;
	 private ImageView connectBtn;
	 private  boolean isTimeout=true;
	 
	
	private ArrayList<String> wifiList;
	/**
	 * Loop flag shared with every LiveDelayTimerThread: each thread sets it true on start, and
	 * stopLiveTimeout clears it, which ends all running timers.
	 */
	private boolean isLiveTimeover=true;
	
	private NetworkChangedReceiver netReceiver;
	
	  public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
      @Override
		public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   setContentView(R.layout.activity_device);
		   // 监听wifi状态
		   registerReceiver();
		   mWifiAdmin=WifiAdmin.getInstance(this);
		   
		   // Views must be bound before connecting() touches the button and text.
		   initView();
		   // Starts the spinner and the timer that later triggers the first LAN rescan.
		   connecting();
		   getWifiList();
	}
	
	@Override
	protected void onResume() {
		ons = OnlineService.getInstance();
		// Routes all stream and LAN callbacks from the shared service into this activity.
		ons.setCallBackData(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	private void initView(){
		 displayManagerView =(xDisplayManagerView)findViewById(R.id.displayManagerView);
	     // Configures the view for one exclusive display; frames are later drawn on
	     // currentDisplay().
	     displayManagerView.setLayout(4);
	     displayManagerView.setDisplayNum(1);
	     displayManagerView.setExclusive(true);
	     reconnectIcon = (ImageView) findViewById(R.id.video_reconnect_img);
	     noConnectTv=(TextView) findViewById(R.id.noconnect_tv);
	     connectBtn=(ImageView)findViewById(R.id.connect_btn);
	     videoStateLayout = (RelativeLayout)findViewById(R.id.video_state_layout);
	}
	
	//连接刷新动画
	private void connecting(){
		
		// Hides the reconnect icon and locks the button while it spins, so another tap cannot
		// start a second timer during the wait.
		reconnectIcon.setVisibility(View.GONE);
		noConnectTv.setText(R.string.device_connecting);
		 anim= AnimationUtils.loadAnimation(this, R.anim.refresh_video);     
		   LinearInterpolator lir = new LinearInterpolator();    
		   anim.setInterpolator(lir);
		   connectBtn.startAnimation(anim);  
		   connectBtn.setClickable(false);
		   // Each call starts a new timer thread, which ends only when isLiveTimeover is cleared.
		   new LiveDelayTimerThread().start();
	}
	//刷新完毕后正常状态
	private void stopConnecting(){
		// Reverses connecting(): re-enables taps, shows the reconnect icon and no-connection text,
		// and stops the spin.
		connectBtn.setClickable(true);
		 reconnectIcon.setVisibility(View.VISIBLE);
		 noConnectTv.setText(R.string.device_noconnect);
		   connectBtn.clearAnimation();
	}
	
	private void noConnecting(){
		
		
	}
	
	
	//刷新设备列表
	private void refreshDev(){
		// Clearing the flag first lets the next LAN announcement after the rescan start a new
		// call.
		isPlayVideo=false;
		ons.refreshLan();
		
	}
	
	
	    //刷新wifi（按钮点击）
	    public void refreshWifi(View v){
	    	 connecting();
	    	getWifiList();
	    }
	    //调用视频
		private void playVideo() { 
			// Calls the announced device over the LAN using its ids and video type. A null id
			// means the call did not start, so the screen falls back to a rescan.
			callId=ons.callLanVideo(devInfo.getDevid(), devInfo.getHkid(), devInfo.getVideotype(), 0, 0);
			System.out.println("呼叫视频...."+callId);
			if(callId==null){
				   refreshDev();
			}
		}
		
		
		private void initPlayer() {
			VideoInited = true;
			// Hides the connection-state overlay so the video view shows.
			videoStateLayout.setVisibility(View.INVISIBLE);
			
		}
		
		//关闭视频
		private void stopVideo(){
			if(callId!=null){
				ons.closeLanVideo(callId);
			}
		}
		
		
		private void getWifiList(){
		}
		
		
		
	//wifi 状态改变
	 class NetworkChangedReceiver extends BroadcastReceiver {
		 
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            
	        	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	        	wifiManager.getConnectionInfo(); 
	        	if (intent.getAction().equals(
	                    android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
	        		 // NETWORK_STATE_CHANGED carries a NetworkInfo extra, and its state selects
	        		 // the branch; every branch only logs or does nothing.
	        		 NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
	        		 System.out.println("网络状态改变"+info);
	                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
	                	// 连接断开
	                }
	                else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
	                	// 连接上  
				   } else if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
	                    // 正在连接  
	                }
	            }
	            else if(intent.getAction().equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)){
	            	
	                // A WIFI_STATE_CHANGED intent without the extra counts as disabled.
	                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_DISABLED);
	                if(wifistate == WifiManager.WIFI_STATE_DISABLED){
	                	System.out.println("系统关闭wifi");
	                }else if(wifistate == WifiManager.WIFI_STATE_ENABLED){
	                	System.out.println("系统开启wifi");
	                }else if(wifistate == WifiManager.WIFI_STATE_ENABLING){
	                	System.out.println("系统正在开启wifi");
	                }
	            
	            }           
	        }
	    }
	 
	 
	 
	 
     // 刷新超时计时：5秒后重新刷新设备
     class LiveDelayTimerThread extends Thread {
	        @Override
	        public void run() {
	            try {
	           		// The counter is local to each thread. Trace: after each 1 s sleep it rises
	           		// 0→1 … 4→5, so the sixth sleep, about 6 s after start, finds 5 and posts the
	           		// timeout work. The loop keeps posting every second until that work runs
	           		// stopLiveTimeout and clears the flag.
	           		int timeoutCount = 0;
	           		isLiveTimeover = true;
	                while (isLiveTimeover) {
	                    sleep(1000);
	                    if (timeoutCount == 5) {
	                    	// The UI changes and the service call run on the main thread;
	                    	// stopLiveTimeout runs first, so the loop exits at its next check.
	                    	runOnUiThread(new Runnable() {
	                			@Override
	                			public void run() {
	                				stopLiveTimeout();
	                				stopConnecting();
	                				refreshDev();
	                			}
	                		});
	                    } else {
	                    	timeoutCount++;
	                    }
	                }
	            } catch (Exception e) {
	            	// An interrupt during sleep lands here and ends the timer without doing the
	            	// timeout work.
	            	e.printStackTrace();
	            }
	        }
	    }
	   
	
	
	/**
	 * Listens for Wi-Fi enable-state and connection-state broadcasts; the receiver stays
	 * registered until onDestroy calls the matching unregisterReceiver.
	 */
	private void registerReceiver(){
		netReceiver = new NetworkChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netReceiver, filter);
	}
	
	private void unregisterReceiver(){
		unregisterReceiver(netReceiver);
	}
	
	
	   //////////////////////事件监听与响应//////////////////////////
		
	  
	 
		private void finishApp(){
			finish();
		}
		
		// back 键关闭界面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes this screen, and the key still reaches the base class afterwards; other
			// keys pass straight through.
			switch (keyCode) {	
			case KeyEvent.KEYCODE_BACK:
				finishApp();
				break;
			default:
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		class ConfigWifiOnClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings and then closes this screen.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				finishApp();
			}
		}
		
		
		// Wifi 是否打开
		private boolean isOpenWifi() {
			return mWifiAdmin.isOpenWifi();
		}
		
		
		public void reConnect (View v){
			// Button handler: asks for a LAN rescan without starting the spinner or timer.
			refreshDev();
		}
		
		
		public void goSetting (View v){
			// Settings need a found device, which is passed as a Serializable under the "devInfo"
			// key; without one, a toast is shown instead.
			if (devInfo!=null){
				Intent i =new Intent(this,DevSettingActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devInfo);
				i.putExtras(mBundle);
				startActivity(i);
			}else{
				xToast.makeText(this, R.string.device_noconnect_wifi).show();
			}
			
		}
		
		public void capture(View v){
			if (devInfo==null){
				return;
			}
			// Sends a fixed command string to the device by its hkid. A return value of 1 shows
			// the failure toast, and any other value shows the success toast.
			if (ons.sendLanData(devInfo.getHkid(), "cmd=1110;") != 1) {
				xToast.makeText(this, R.string.device_capture_success).show();
			} else {
				xToast.makeText(this, R.string.device_capture_fail).show();
			}		
		}
		
		
		public void goFile(View v){
			// Opens the gallery for the found device; without one, the tap does nothing.
			if (devInfo!=null){
				Intent i =new Intent(this,VideoGalleryActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devInfo);
				i.putExtras(mBundle);
				startActivity(i);
			}
		}
		
		public void showupdatePwd(String wifiName){
			   // The window is built once with the first wifiName and then reused, so names passed
			   // on later calls are not used.
			   if (updatePwdWindow==null){
				   updatePwdWindow =new UpdateWifiWindow(this,mWifiAdmin,wifiName);   
			   }
			   updatePwdWindow.showPopupWindow(findViewById(R.id.device_content_view), this);
			
		}
		public void showWifiList(){
			   // Built once around wifiList as it is at the first call; later calls only show it
			   // again.
			   if (wifiPopWindow==null){
				   wifiPopWindow =new WifiPopWindow(this, new WifiListOnitemClickListener(),new WifiListOnClickListener(),new xWifiListAdapter(this, wifiList));
			   }
			   wifiPopWindow.showPopupWindow(findViewById(R.id.device_content_view), this);
			
		}
		
		
		/**
		 * <p>Description: wifi List 弹窗 item 按钮点击</p>
		 */
		class WifiListOnitemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			System.out.println(wifiList.get(position));
			// Connects to the tapped network with a fixed password string, then closes the list.
			mWifiAdmin.connectWifi(wifiList.get(position),"88888888");
			
			wifiPopWindow.dismiss();
			
			
		}  
	}
		
		class UpdatePwdOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				      // Assumes showupdatePwd has already created the window.
				      updatePwdWindow.dismiss();		
			}  
		}
		class WifiListOnClickListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				      wifiPopWindow.dismiss();		
			}  
		}
		
		
		   /**
		    * 设置添加屏幕的背景透明度
		    * @param bgAlpha
		    */
		   public void backgroundAlpha(float bgAlpha)
		   {
			   WindowManager.LayoutParams lp = getWindow().getAttributes();
			   // Applies the alpha to the whole window; FLAG_DIM_BEHIND is also added and stays
			   // set for later calls.
			   lp.alpha = bgAlpha; //0.0-1.0
			   getWindow().setAttributes(lp); 
			   getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		   }
		   
		   
		   
		   private void stopLiveTimeout() {
				// Clearing the shared flag ends every timer loop at its next one-second check.
				isLiveTimeover = false;
		    }
		   
		   
		   @Override
			protected void onDestroy() {
		
				// Closes the call and releases the receiver before Wi-Fi configurations are
				// removed and the process is ended.
				stopVideo();
				unregisterReceiver();
				mWifiAdmin.removeWifi();  //删除所有Wifi配置
				mWifiAdmin.removeWifiAdmin();
				System.exit(0);  
		        android.os.Process.killProcess(android.os.Process.myPid());
				super.onDestroy();
			
			
			}


		//接受视频数据，调用解码方法
		@Override
		public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
				int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
			
			
			// The first frame shows the player. initPlayer is posted to the UI thread and sets
			// VideoInited there, so frames that arrive before it runs post it again.
			if (!VideoInited) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initPlayer();
					}
				});
			}
			if (isPlayVideo){
				// Frames are drawn only while a call is active; Buf.array() needs a buffer backed
				// by an accessible array, or it throws.
				displayManagerView.currentDisplay().displayVideo(Buf.array(),mFrameWidth, mFrameHeight, 0);
				}
			
		}

		// 接收到局域网推送的设备在线消息
		@Override
	    public void OnCallbackFunForLanDate(final String devid,String devType, int hkid,int channal , int online,final String audioType) {
		 
		 // Announcements from id "302" are ignored; only ids starting with "CT_" can start a call.
		 if(devid.equals("302")){
			
		 }else{
		 if(devid.startsWith("CT_")){
			 System.out.println("isPlayVideo="+isPlayVideo);
			 if(!isPlayVideo){
				 isPlayVideo = true;
				 // The first name strips quotes, and the second also strips "CT_": for "CT_A1"
				 // they are "CT_A1" and "A1". isPlayVideo is set before the call, so repeated
				 // announcements do not start a second one.
				 devInfo =new DevInfo(devid.replace("\"", ""),devid.replace("\"", "").replace("CT_", ""),devid, hkid, devType, audioType);				
				 playVideo();
				 
			 }
		 }
		 
		 }
	   		
	   		 }
 
		 
		 
		@Override
		public void OnCallbackFunForComData(int Type, int Result,
				int AttachValueBufSize, String AttachValueBuf) {
			
		}

		@Override
		public void CallbackFunForCmdRecData(String buff) {
			
		}

		
		@Override
		public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

		}

		@Override
		public void OnCallbackFunForDownload(String fileName, String path,
				int downLoadFileSize, int state) {
			
		}
		
		
	
	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String Id, byte[] DataBuffer,
			int Size, int mWidth, int mHeight, int mTime, int isKeyFream) {
		
		
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}

	
	
	@Override
	public void OnCallbackFunForSDData(byte[] DataBuffer, int Size) {
		
	}

	@Override
	public void OnCallbackFunForData(String Id, byte[] DataBuffer, int Size) {
		
	}
	
}
