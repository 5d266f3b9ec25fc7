/*
 * Shows an on/off switch for file sync, loaded from and saved to shared preferences. Turning the
 * switch on schedules one OnlineService.syncFile(0) call five seconds later through mHandler.
 * Turning it off while a sync is running asks for confirmation first, and confirming also clears
 * the service's download queue. The activity registers itself as the service's data callback, and
 * only the region-monitoring callback acts: its flag is what goBack hands back to the caller as
 * "isSync".
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.SharedPreferencesMaganger;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class AppSettingActivity extends Activity implements IVideoDataCallBack{
	/**
	 * Set only by OnCallbackFunForRegionMonServer, and this is the value goBack returns, not
	 * isSync.
	 */
	private boolean isSyncSwitch =false;
	private ImageView syncSwitch;
	/**
	 * The local switch state, read from preferences in onCreate and written back after each
	 * toggle.
	 */
	private boolean isSync;
	private OnlineService ons;
	private xToastCancelDialog cancelDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_app);
		isSync =  SharedPreferencesMaganger.getSync(this);
		ons = OnlineService.getInstance();
		// Replaces the service's callback receiver with this activity, so its events arrive here
		// while it is registered.
		ons.setCallBackData(this);
		initView();
	}
	
	private void initView(){
		syncSwitch  = (ImageView) findViewById(R.id.sync_switch);
		// The layout shows the on image; only the off state is set here.
		if(!isSync){
    		syncSwitch.setBackgroundResource(R.drawable.switch_off);
		}
	}
	
	public void setSync(View v){
		if(isSync){
			// When a sync is running, only the dialog is shown here and isSync stays true, so the
			// preference write below stores true. The dialog's listener stores the new value once
			// the user confirms.
			if(ons.isSyncFile()){
				 cancelDialog = new xToastCancelDialog();
				 cancelDialog.createDialog(this, R.string.tip, R.string.setting_sync_cancel,
						 new CancelSyncOnClickListener()).show();
			}else{
				cancelSync();
			}
		}else{
			isSync = true;
			syncSwitch.setBackgroundResource(R.drawable.switch_on);
			//同步一次文件
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(0, 5*1000);
		}
		SharedPreferencesMaganger.setSync(this, isSync); 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through goBack so the result intent is set before the activity finishes.
			goBack(null);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	public void goBack(View v){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// Sends the server-reported flag, not the local switch state, under the key "isSync".
		mBundle.putBoolean("isSync", isSyncSwitch);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void goHelp(View v)
	{
		Intent intent = new Intent(AppSettingActivity.this, MainHelpActivity.class);
		startActivity(intent);
	}

	class CancelSyncOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//停止同步文件；
			ons.downloadQueue.clear();
			cancelSync();
			SharedPreferencesMaganger.setSync(AppSettingActivity.this, isSync);
			cancelDialog.dismiss();
		}
	}
	
	private void cancelSync(){
		isSync = false;
		// Drops any sync still waiting on its 5 second delay, so switching off within that time
		// stops it from running.
		mHandler.removeCallbacksAndMessages(null);
	    syncSwitch.setBackgroundResource(R.drawable.switch_off);
	}
	/**
	 * The message contents are ignored: any message starts syncFile(0).
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ons.syncFile(0);
			super.handleMessage(msg);
		}
	};

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// A value of 0 means off, and any other value means on.
		if(iFlag == 0){
			isSyncSwitch= false;
		}else{
			isSyncSwitch= true;
 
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

}
