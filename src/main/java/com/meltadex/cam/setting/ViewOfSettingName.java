/*
 * Lets the user rename a camera: it reads the device record from the intent, checks the typed name
 * and asks for confirmation in a dialog. After confirmation it sends a rename command over the
 * LAN, then waits on a timer before handing the updated record back as the activity result. The
 * name field is prefilled from the record, so an unchanged entry closes the screen without
 * sending. On a send that does not return -1, the local folder for the old Wi-Fi name is renamed
 * and the record's Wi-Fi name and password are updated before the timer starts.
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
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.ValidPattern;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class ViewOfSettingName extends Activity implements IVideoDataCallBack{

	private Dialog updateNameDialog = null;
	
	public EditText nameEdit;
	public TextView titleTv;

	private Dialog loadingDialog;
	
	DevInfo devInfo;
	private OnlineService ons;
	
	private ValidPattern valid;
	
	private DelayTimerThread delayTimerThread;
	
	String title;
	String devid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_name);
        initView();
        
        MyApplication.getInstance().addActivity(this); 
        
        // The caller must supply a DevInfo under "devInfo"; the last line of onCreate reads its
        // name into the field.
        devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");

        ons = OnlineService.getInstance();
        // Registers this activity for OnlineService callbacks; every callback here is empty, so
        // only the timer ends the wait after a send.
        ons.setCallBackData(this);
        
        valid = new ValidPattern();
        
    	nameEdit.setText(devInfo.getName());
    }
       
    
    private void initView(){
        nameEdit = (EditText) findViewById(R.id.alias_text);
        titleTv = (TextView) findViewById(R.id.title_tv);
        
        loadingDialog= xLoadingDialog.createLoadingDialog_(this);
        
    	updateNameDialog = new xToastCancelDialog().createDialog(ViewOfSettingName.this,R.string.setting_device_alias,R.string.setting_device_alias_msg,new updateOnClickListener());
    }
    
   

    private void setPlayTimeOut()
    {
        // When DelayTimerThread fires after its delay of 8, the handler closes the loading dialog
        // and returns the result through goMian; no other path returns a result.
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

    private void showDidlog(){
    	
    	// Checks run in order: an unchanged name or an empty field closes without sending, a name
    	// that ValidPattern rejects shows an error toast and keeps the screen open, and only a new
    	// valid name opens the confirm dialog.
    	if(nameEdit.getText().toString().equals(devInfo.getName())){
    		goBack(null);
    	}else if(nameEdit.getText().toString().length()==0){
    		goBack(null);
    	}else if(!valid.validName(nameEdit.getText().toString())){
    		xToast.makeText(this, R.string.setting_device_alias_error_msg).show();
    	}else{
    		updateNameDialog.show();
    	}
    }
    
    
    private void finishActivity(){
    	MyApplication.getInstance().finishActivity();
    }
    
    public void setting(View v){
    			
    	showDidlog();
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns true for every key, so back closes through the shared activity list and all
    	// other keys are consumed.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finishActivity();
        }
		return true;
        	
    }
    
    public void goMian(){
    	Intent intent=new Intent();
    	Bundle mBundle = new Bundle();
     	mBundle.putSerializable("devInfo", devInfo);
     	intent.putExtras(mBundle);
    	// NAME_CODE tells the caller which setting came back; the bundle carries the updated
    	// record.
    	setResult(DevSettingActivity.NAME_CODE, intent);
    	this.finishActivity();
    }
    
    public void goBack(View v) { 
    	finishActivity();
    }

    class updateOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			updateNameDialog.dismiss();
									
			// The device name always gets a "CT_" prefix: typing Car1 gives CT_Car1 and the
			// command "cmd=1128;name=CT_Car1;".
			String wifiname = "CT_"+nameEdit.getText().toString();
        	String cmd = "cmd=1128;name="+wifiname+";";
        	
        	// A return of -1 means the send failed; then only a toast is shown and the record and
        	// folder stay as they were.
        	if(ons.sendLanData(devInfo.getHkid(), cmd)==-1){
        		xToast.makeText(ViewOfSettingName.this, R.string.setting_fail).show();
        	}else{
        		
        		//更改本地摄像头保存路径名字
        		String pwd = SharedPreferencesMaganger.getWifiPwd(ViewOfSettingName.this, devInfo.getWifiName());
        		// The password above is looked up under the old Wi-Fi name, so that lookup must
        		// come before setWifiName replaces it.
        		FileUtil.renameDirectory(FileUtil.root+devInfo.getWifiName(), FileUtil.root+wifiname);
        		
        		devInfo.setWifiName(wifiname);
        		devInfo.setWifiPwd(pwd);
        		
        		// The timer starts before the loading dialog is shown, and the timer's handler is
        		// what dismisses that dialog.
        		setPlayTimeOut();
        		loadingDialog.show();
        		
        	}
		}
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
}
