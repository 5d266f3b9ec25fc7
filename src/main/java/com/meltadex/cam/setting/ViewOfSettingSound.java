/*
 * Shows two on/off switches for the camera's startup and capture sounds and keeps them in step
 * with the device over the LAN. On start it registers for OnlineService callbacks and sends a
 * query command. Replies arrive in OnCallbackFunForLanDate, which sets the flags and the switch
 * images on the UI thread. Tapping a switch flips its flag and image at once and sends the new
 * value, 1 for on and 0 for off. Both flags start true, so before any reply the first tap on
 * either switch sends 0.
 */
package com.meltadex.cam.setting;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.MyApplication;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk.landerix.DevInfo;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class ViewOfSettingSound extends Activity implements IVideoDataCallBack{
	       
	private ImageView startupSwicth;
	private ImageView captureSwitch;
	
	public TextView useTv;
	public TextView freeTv;
	public TextView totalTv;
    
	/**
	 * These flags mirror the switch images; each toggle reads its flag to choose the next value.
	 */
	private boolean isStartup = true;
	private boolean isCapture = true;
	
	private DevInfo devInfo;
	
	private OnlineService ons;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sound);

        // initSdk must run before initData, which sends through ons; initView also adds this
        // activity to the shared list that finishActivity closes.
        initView();
        initSdk();
        initData();
    }
    
    
    private void initSdk(){
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
    }
    
    private void initView(){
    	MyApplication.getInstance().addActivity(this);
    	
    	startupSwicth = (ImageView) findViewById(R.id.startup_switch);
    	captureSwitch = (ImageView) findViewById(R.id.capture_switch);
    	
    }
    
    private void initData(){
    	
    	devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");

    	// Asks the device for its current sound settings; the answers come back through
    	// OnCallbackFunForLanDate.
    	ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
    	
    }
    
    /**
     * If startup sound is on, this turns it off and sends "cmd=1130;value=0;"; if it is off, this
     * turns it on and sends value=1.
     */
    public void setStartupSound(View v){
    	int value=0;
    	if(isStartup){
    		value = 0;
    		startupSwicth.setBackgroundResource(R.drawable.switch_off);
    		isStartup = false;
		}else{
			value = 1;
    		startupSwicth.setBackgroundResource(R.drawable.switch_on);
			isStartup = true;
		}
    	
    	ons.sendLanData(devInfo.getHkid(), "cmd=1130;value="+value+";");
    }
    
    /**
     * Same toggle as setStartupSound, applied to the capture sound with command 1131.
     */
    public void setCaptureSound(View v){
    	int value = 0;
    	if(isCapture){
    		value = 0;
    		captureSwitch.setBackgroundResource(R.drawable.switch_off);
    		isCapture = false;
		}else{
			value = 1;
			captureSwitch.setBackgroundResource(R.drawable.switch_on);
			isCapture = true;
		}
    	
    	ons.sendLanData(devInfo.getHkid(), "cmd=1131;value="+value+";");
        	
    }
    
    private void finishActivity(){
    	MyApplication.getInstance().finishActivity();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		goBack(null);
        }
		return true;
    }
    
    
    public void goBack(View v) {
    	finishActivity();
    }
    
	@Override
	public void OnCallbackFunForData(String hkid, byte[] buf, int retLen) {
		
	}

	@Override
	public void OnCallbackFunForSDData(byte[] buf, int retLen) {
		
	}

	@Override
	public void OnCallbackFunForDataServer(String hkid, ByteBuffer Buffer,
			int retLen, int frame, int frameType, int useFare) {
		
	}

	@Override
	public void OnCallbackFunForSDDataServer(String hkid, ByteBuffer Buffer,
			int mFrameWidth, int mFrameHeight, int mframeType, int iTime) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		
		System.out.println(hkid+".."+channal);
		// Views are changed only on the UI thread, so the update is posted through runOnUiThread.
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
	    		// Only replies whose first argument is "302" are applied. The fourth argument
	    		// picks the setting, 1130 for startup or 1131 for capture, and the third gives its
	    		// state. For example ("302", _, 0, 1131, ...) turns capture off. Other values
	    		// leave everything unchanged.
	    		if(devid.equals("302")){
	    			switch (channal) {
	    			case 1130:
	    				switch (hkid) {
	    				case 0:
	    					isStartup = false;
	    		    		startupSwicth.setBackgroundResource(R.drawable.switch_off);
	    					break;
	    				case 1:
	    					isStartup = true;
	    		    		startupSwicth.setBackgroundResource(R.drawable.switch_on);
	    					break;
	    				}
						break;
	    			case 1131:
	    				switch (hkid) {
	    				case 0:
	    					isCapture = false;
	    		    		captureSwitch.setBackgroundResource(R.drawable.switch_off);
	    					break;
	    				case 1:
	    					isCapture = true;
	    		    		captureSwitch.setBackgroundResource(R.drawable.switch_on);
	    					break;
	    				}
						break;
	    			}
	    		}
            }
		});
		    	
	}

	@Override
	public void CallbackFunForCmdRecData(String retstr) {
		
	}

	@Override
	public void OnCallbackFunForComData(int uType, int retLen,
			int iAttachValueBufSize, String bufstr) {
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		
	}


	@Override
	public void OnCallbackFunForUnDecodeDataServer(String hkid, byte[] buf,
			int retLen, int width, int height, int frame, int frameType) {
		
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] buf, int retLen) {
		
	}

	@Override
	public void OnCallbackFunForDownload(String filename, String md5,
			int Process, int hkid) {
		
	}
    
}
