/*
 * Lets the user change the camera's Wi-Fi password: the two entries must match, be at least 8
 * characters and pass ValidPattern before a confirm dialog appears. Confirming sends the new
 * password in a LAN command. If the send does not return -1, the record's Wi-Fi name is taken from
 * shared preferences and the new password is stored with it. A timer and a loading dialog then run
 * before the record is returned with DevSettingActivity.PWD_CODE. Device replies reach only empty
 * callbacks, so the timer alone ends the wait.
 */
package com.meltadex.cam.setting;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.MyApplication;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.cam.DevSettingActivity;
import com.hk.landerix.DevInfo;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.DelayTimerThread;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.ValidPattern;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class ViewOfSettingPassword extends Activity implements IVideoDataCallBack{

	private Dialog updatePwdDialog = null;
	
	public EditText pwdEdit;
	public EditText secPwdEdit;
	
	public TextView titleTv;

	private Dialog loadingDialog;
	
	DevInfo devInfo;
	private OnlineService ons;
	
	private ValidPattern valid;
	
	private long isReceiveCallBack_1119 = 0;  
	private DelayTimerThread delayTimerThread;
	
	String title;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        MyApplication.getInstance().addActivity(this); 
        
        initView();
        
        // The caller must pass a DevInfo under "devInfo"; the confirm handler reads its id and
        // writes its Wi-Fi fields.
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");

        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        
        valid = new ValidPattern();
    }

    private void initView(){
    	pwdEdit = (EditText) findViewById(R.id.pwd_text);
    	secPwdEdit = (EditText) findViewById(R.id.pwd_sec_text);
        titleTv = (TextView) findViewById(R.id.title_tv);
        
    	// The confirm dialog takes its body text from the alias message string.
    	updatePwdDialog = new xToastCancelDialog().createDialog(ViewOfSettingPassword.this,R.string.setting_device_pwd,R.string.setting_device_alias_msg,new updateOnClickListener());
        loadingDialog= xLoadingDialog.createLoadingDialog_(this);
    }
    
    private void showDidlog(){
    	// Checks stop at the first failure: mismatch, then length, then pattern. For example,
    	// abc1234 typed twice fails the length check with 7 characters, while abc12345 passes it.
    	if(!pwdEdit.getText().toString().equals(secPwdEdit.getText().toString())){
    		xToast.makeText(this, getResources().getString(R.string.password_nosame)).show();
    	}else if(pwdEdit.getText().toString().length()<8){
    		xToast.makeText(this, getResources().getString(R.string.password_short_8)).show();
    	}else if(!valid.validName(pwdEdit.getText().toString())){
    		xToast.makeText(this, getResources().getString(R.string.setting_device_alias_error_msg)).show();
    	}else{
    		updatePwdDialog.show();
    	}
    }
    
    public void setting(View v){
    			
    	showDidlog();
    }
    	
    public void goMian(){
    	Intent intent=new Intent();
    	Bundle mBundle = new Bundle();
     	mBundle.putSerializable("devInfo", devInfo);
     	intent.putExtras(mBundle);
    	// Reached only from the timer handler, so the caller gets a result only after a send that
    	// did not return -1.
    	setResult(DevSettingActivity.PWD_CODE, intent);
    	this.finishActivity();
    }
    
    private void setPlayTimeOut()
    {
        // After DelayTimerThread's delay of 8, the handler dismisses the loading dialog and
        // returns the updated record through goMian.
        delayTimerThread = new DelayTimerThread(8, new Handler(){
            @Override
            public void handleMessage(Message msg) 
            {
            	loadingDialog.dismiss();
                goMian();
                
                super.handleMessage(msg);
            }
        });
        
        delayTimerThread.start();
    }
    
    private void finishActivity(){
    	MyApplication.getInstance().finishActivity();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Every key is consumed by returning true; back closes the screen through the shared
    	// activity list and sets no result.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		this.goBack(null);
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
	public void OnCallbackFunForLanDate(String cmd, String arg, int type,
			int hkhd, int errorType, String encodeType) {
		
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
	
	class updateOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			updatePwdDialog.dismiss();
			
			String pwd = pwdEdit.getText().toString();
        	// The password goes into the command as typed: abc12345 becomes
        	// "cmd=1119;pwd=abc12345;".
        	String cmd = "cmd=1119;pwd="+pwd+";";
        	
        	// A return of -1 means the send failed, and devInfo stays unchanged. The toast says the
        	// setting failed.
        	if(ons.sendLanData(devInfo.getHkid(), cmd)==-1){
        		xToast.makeText(ViewOfSettingPassword.this, getResources().getString(R.string.setting_fail)).show();
        	}else{
        		Log.e("updateOnClickListener", "..............");
        		// On this path the Wi-Fi name comes from stored preferences, not from this screen,
        		// and the new password is paired with it in the record that goMian returns.
        		String wifiname = SharedPreferencesMaganger.getWifi(ViewOfSettingPassword.this);	
        		devInfo.setWifiName(wifiname);
        		devInfo.setWifiPwd(pwd);
        		
        		// The timer is started first and then the loading dialog is shown; the timer's
        		// handler is what closes the dialog.
        		setPlayTimeOut();
        		loadingDialog.show();
        		
        	}
		}
	}
}
