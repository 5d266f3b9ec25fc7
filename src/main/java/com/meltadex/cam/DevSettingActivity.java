/*
 * Shows and changes a camera's settings over the local network for the device passed in the
 * starting intent's "devInfo" extra. On creation it registers itself as the OnlineService
 * callback, sends command 1117, and reads card space and version directly as strings through
 * getLanSysInfo. Toggles and child-screen results become "cmd=NNNN;value=V;" strings sent with
 * sendLanData, where a return of -1 counts as failure. Device replies arrive in
 * OnCallbackFunForLanDate, which checks the device id and updates switches, labels and flags on
 * the UI thread. The click handlers and the reply handler both write isAudio and isShowTime, so
 * whichever runs last decides the shown state.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.MyApplication;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltadex.cam.setting.ViewOfSettingName;
import com.meltadex.cam.setting.ViewOfSettingPassword;
import com.meltadex.cam.setting.ViewOfSettingSelect;
import com.meltadex.cam.setting.ViewOfSettingSound;
import com.meltadex.cam.setting.ViewOfSettingTF;
import com.hk.landerix.DevInfo;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.FileUtil;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class DevSettingActivity extends Activity implements
		IVideoDataCallBack {

	private OnlineService ons;
	private DevInfo devInfo;
	/**
	 * Both confirmation dialogs are built once in initView; their listeners below dismiss them
	 * before acting.
	 */
	private Dialog updateDialog,restoreDialog;
	private ImageView audioSwitch,recordSwitch,timeSwitch;
	/**
	 * Local copy of the device state; each toggle flips it before sending, and 1112 and 1122
	 * replies overwrite it.
	 */
	private boolean isAudio = false,isShowTime = false;
	private TextView devNameTv,qualityLevelTv,gsensTv,tfInfoTv,verTv;
	/**
	 * Card figures are kept as decimal strings, and the "0" defaults stand when the reply has no
	 * size or use key. mac stays null until getVer sees a mac key.
	 */
	private String totalSize = "0",useSize = "0",freeSize,ssid,mac;
	/**
	 * Indexed directly by the value the device reports or the select screen returns: sensLevel
	 * takes 0 to 3, qualityLevel 0 or 1.
	 */
	private String[] sensLevel,qualityLevel;
	/**
	 * Used as request codes when starting child screens and, in onActivityResult, as the result
	 * codes those screens are expected to send back.
	 */
	public static int RESOLURION_CODE = 1,SENS_CODE = 2,TF_CODE = 3,NAME_CODE = 4,PWD_CODE = 5;
	public Dialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		// Assumes the intent carries a bundle with a serializable DevInfo under "devInfo".
		devInfo = (DevInfo) this.getIntent().getExtras().getSerializable("devInfo");
		ons = OnlineService.getInstance();
		// Registered before getData so replies to the commands sent there are delivered to this
		// screen.
		ons.setCallBackData(this);
		ssid = this.getIntent().getStringExtra("ssid");
		loadingDialog = xLoadingDialog.createLoadingDialog_(this);
		MyApplication.getInstance().addActivity(this);
		// initView must run first because getTfInfo and getVer write into the text views it looks
		// up.
		initView();
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The child screens took the service's callback over; replies belong to this screen again.
		ons.setCallBackData(this);
	}

	private void initView(){
		devNameTv = (TextView) findViewById(R.id.setting_name_tv);
		devNameTv.setText(devInfo.getName());
		qualityLevelTv = (TextView) findViewById(R.id.setting_quality_tv);
		gsensTv = (TextView) findViewById(R.id.setting_gsens_tv);
		tfInfoTv = (TextView) findViewById(R.id.setting_tfinfo_tv);
		verTv = (TextView) findViewById(R.id.setting_ver_tv);
		recordSwitch = (ImageView) findViewById(R.id.setting_record_switch);
		audioSwitch = (ImageView) findViewById(R.id.setting_audio_switch);
		timeSwitch = (ImageView) findViewById(R.id.setting_showtime_switch);
		sensLevel = new String[]{getString(R.string.close),
								 getString(R.string.low),
								 getString(R.string.medium),
								 getString(R.string.high) };
		qualityLevel = new String[]{"1920*1080/30P","1280*720/30P"};
		restoreDialog = new xToastCancelDialog().createDialog(
				this,
				R.string.setting_restore,
				R.string.setting_restore_msg,
				new restoreOnClickListener());
		updateDialog = new xToastCancelDialog().createDialog(
				this,
				R.string.setting_hardware_update,
				R.string.setting_hardware_update_msg,
				new updateOnClickListener());
	}
	
	private void getData(){
		// The result of this send is ignored; the two reads below return their data directly.
		ons.sendLanData(devInfo.getHkid(), "cmd=1117;");
		getTfInfo();
		getVer();
	}
	
	private void getTfInfo(){
		// The reply is split into key=value fields; only the size and use keys are read.
		String[] data = ons.getLanSysInfo(202, ssid).split(";");
		// Fewer than two fields, such as an empty reply that splits into one empty string, is
		// shown as no card.
		if(data.length>1){
			for(int i=0;i<data.length;i++){
				System.out.println(data[i]);
				if(data[i].substring(0, data[i].indexOf("=")).equals("size")){
					totalSize = data[i].substring(data[i].indexOf("=")+1,data[i].length());
				}if(data[i].substring(0, data[i].indexOf("=")).equals("use")){
					useSize = data[i].substring(data[i].indexOf("=")+1,data[i].length());
				}
			}
			// totalSize stays "0" if no "size" key came back, which counts as no card.
			if(totalSize.equals("0")){
				tfInfoTv.setText(R.string.setting_tf_nofond);
				return;
			}
			// Example: size=30000 and use=10000 give free = 20000 and freeByte = 20000 * 1024 =
			// 20480000, which FileUtil formats for the label. Both values must parse as integers.
			long free = Integer.valueOf(totalSize)-Integer.valueOf(useSize);
			long freeByte = free*1024;
			freeSize = FileUtil.convertFileSizeForMb(freeByte);
			String msg = getResources().getString(R.string.setting_tf_size);
			// A formatted free size of "0" is also shown as no card.
			if(freeSize.equals("0")){
				tfInfoTv.setText(R.string.setting_tf_nofond);
				return;
			}
			tfInfoTv.setText(String.format(msg, freeSize));
		}else{
			tfInfoTv.setText(R.string.setting_tf_nofond);
		}
	}
	
	private void getVer(){
		// Same key=value parsing as getTfInfo but with query 201; mac is kept for the
		// factory-reset request and ver goes straight to the label.
		String[] data = ons.getLanSysInfo(201, ssid).split(";");
		String key,value;
		if(data.length>1){
			if(data.length>0||data!=null){
				for(int i=0;i<data.length;i++){
					key = data[i].substring(0, data[i].indexOf("="));
					value = data[i].substring(data[i].indexOf("=")+1,data[i].length());
					if(key.equals("mac")){
						mac = value;
					}
					if(key.equals("ver")){
						verTv.setText(value);
					}
				}
			}
		}
	}
	
	//设置设备名
	public void updateName(View v){
		Intent i = new Intent(this,ViewOfSettingName.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivityForResult(i,NAME_CODE);
	}
	//设置密码
	public void updatePwd(View v){
		Intent i = new Intent(this,ViewOfSettingPassword.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		i.putExtras(mBundle);
		startActivityForResult(i,PWD_CODE);
	}
	//显示时间戳
	public void showTime(View v){
		// The flag and switch image change before command 1112 is sent; on -1 only a failure toast
		// appears and the switch keeps its new state unless a 1112 reply later sets it.
		String value;
		if(isShowTime){
			value = "0";
			isShowTime = false;
			timeSwitch.setBackgroundResource(R.drawable.switch_off);
		}else{
			value = "1";
			isShowTime = true;
			timeSwitch.setBackgroundResource(R.drawable.switch_on);
		}
		if(ons.sendLanData(devInfo.getHkid(), "cmd=1112;value="+value+";")!=-1){
			xToast.makeText(DevSettingActivity.this,
					R.string.setting_success).show();
		}else{
			xToast.makeText(DevSettingActivity.this,
					R.string.setting_fail).show();
		}
	}
	//声音开关
	public void openAudio(View v){
		// Same pattern with command 1122: the UI changes first, and the toast depends on whether
		// sendLanData returned -1.
		int result;
		if(isAudio){
			isAudio = false;
			audioSwitch.setBackgroundResource(R.drawable.switch_off);
			result = ons.sendLanData(devInfo.getHkid(), "cmd=1122;value=0;");
		}else{
			isAudio = true;
			audioSwitch.setBackgroundResource(R.drawable.switch_on);
			result = ons.sendLanData(devInfo.getHkid(), "cmd=1122;value=1;");
		}
		if(result==-1){
			xToast.makeText(DevSettingActivity.this,
					R.string.setting_fail).show();
		}else{
			xToast.makeText(DevSettingActivity.this,
					R.string.setting_success).show();
		}
	}
	//设置视频质量
	public void goQuality(View v){
		Intent intent=new Intent();  
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "resolution");
		mBundle.putStringArray("info", qualityLevel);
		// The current label goes along under "name"; onActivityResult expects the chosen index
		// back under "result".
		mBundle.putString("name", qualityLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent,RESOLURION_CODE);  
	}
	//设置感应器灵敏度
	public void goSens(View v){
		Intent intent=new Intent();  
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "sens");
		mBundle.putStringArray("info", sensLevel);
		mBundle.putString("name", gsensTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent,SENS_CODE); 
	}
	//TF卡设置
	public void goSettingTf(View v){
		Intent intent = new Intent();
		intent.setClass(DevSettingActivity.this, ViewOfSettingTF.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		// totalSize and useSize come from getTfInfo; they stay "0" when it found no sizes.
		System.out.println("totalSize="+totalSize);
		intent.putExtra("freeSize", freeSize);
		// Sizes are multiplied by 1024L before formatting, so the device figures are treated as
		// units of 1024 bytes; with no card both are "0", giving 0 bytes.
		intent.putExtra("totalSize",FileUtil.convertFileSizeForMb(Integer.valueOf(totalSize)*1024L));
		intent.putExtra("useSize",FileUtil.convertFileSizeForMb(Integer.valueOf(useSize)*1024L));
		startActivityForResult(intent, TF_CODE);

	}
	//声音设置
	public void goSettingSound(View v){
		Intent intent = new Intent();
		intent.setClass(DevSettingActivity.this, ViewOfSettingSound.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		// Started without a request code, so this screen gets no result from it.
		startActivity(intent);
	}
	
	public void update(View v){
	}
	//还原出厂设置
	public void restore(View v){
		// Only shows the confirmation; the reset request is sent by restoreOnClickListener.
		restoreDialog.show();
	}
	
	
	/**
	 * Of the callback methods, only OnCallbackFunForLanDate does any work; the rest are empty.
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {}

	@Override
	public void OnCallbackFunForLanDate(final String devid, final String devType , final int hkid, final int channal,
			final int stats, final String audioType) {
		// Parameters are used by position, not name: audioType carries the device id with any
		// ";(null)" suffix removed, only devid "302" is handled, channal holds the command number
		// and hkid the value.
		if(devInfo!=null){
			if(audioType.replace(";(null)", "").equals(devInfo.getDevid())){
				// Views may only be touched on the main thread, so the whole dispatch is posted
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(devid.equals("302")){
							switch (channal) {
							case 1112:
								switch (hkid) {
								case 0:
									isShowTime = false;
									timeSwitch.setBackgroundResource(R.drawable.switch_off);
									break;
								case 1:
									isShowTime = true;
									timeSwitch.setBackgroundResource(R.drawable.switch_on);
									break;
								}
								break;
							case 1113:
								// Example: a 1113 reply with value 1 shows qualityLevel[1],
								// "1280*720/30P".
								qualityLevelTv.setText(qualityLevel[hkid]);
								break;
							case 1122:
								switch (hkid) {
								case 0:
									audioSwitch.setBackgroundResource(R.drawable.switch_off);
									isAudio = false;
									break;

								case 1:
									audioSwitch.setBackgroundResource(R.drawable.switch_on);
									isAudio = true;
									break;
								}
								break;
							case 1126:
								// Ends the wait started by updateOnClickListener; value 0 shows
								// the not-found toast, 1 the success toast.
								loadingDialog.dismiss();
								switch (hkid) {
								case 0:
									xToast.makeText(DevSettingActivity.this,
											R.string.setting_hardware_nofound).show();
									break;
								case 1:
									xToast.makeText(DevSettingActivity.this,
											R.string.setting_hardware_update_success).show();
									break;
								}
								break;
							case 1127:
								// The value indexes sensLevel, so 2 shows the medium label.
								gsensTv.setText(sensLevel[hkid]);
								break;
							}
						}			
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Closing goes through MyApplication, which this screen joined in onCreate; the key
			// event is still passed on to super.
			finishActivity();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void goBack(View v){
		finishActivity();
	}
	
	private void finishActivity(){
		MyApplication.getInstance().finishActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is on resultCode, not requestCode, so child screens must return one of the code
		// constants as their result code; a null data intent skips everything.
		if (data!=null) {
			Bundle bundle = data.getExtras();
			if (resultCode == NAME_CODE||resultCode == PWD_CODE) {
				// The child's data is handed to this screen's caller with result code 4, and this
				// screen closes.
				setResult(4, data);
				finishActivity();
			}
			if (resultCode == RESOLURION_CODE) {
				int result = bundle.getInt("result");
				// The label changes only if the 1113 send did not return -1.
				if(ons.sendLanData(devInfo.getHkid(), "cmd=1113;value="+result+";")!=-1){
					qualityLevelTv.setText(qualityLevel[result]);
					xToast.makeText(DevSettingActivity.this,R.string.setting_success).show();
				}else{
					xToast.makeText(DevSettingActivity.this,R.string.setting_fail).show();
				}
			}
			if (resultCode == SENS_CODE) {
				int result = bundle.getInt("result");
				// Unlike the quality branch, the label is updated whatever sendLanData returns.
				ons.sendLanData(devInfo.getHkid(), "cmd=1127;value="+result+";");
				gsensTv.setText(sensLevel[result]);
			}
			if (resultCode == TF_CODE) {
				// Re-reads card space after the card screen returns so the label is current.
				getTfInfo();
			}
		}
	}
	
	/**
	 * Runs when the update dialog is confirmed: it sends request 106 and, unless that returns -1,
	 * shows the loading dialog that a 1126 reply dismisses.
	 */
	class updateOnClickListener implements View.OnClickListener{
    	@Override
    	public void onClick(View v){
    		updateDialog.dismiss();
    		if(ons.setLanSysInfo(devInfo.getHkid(),106,null)==-1){
				xToast.makeText(DevSettingActivity.this,R.string.setting_fail).show();
			}else{
				loadingDialog.show();
			}
    	}
    }
	
	class restoreOnClickListener implements View.OnClickListener{
    	@Override
    	public void onClick(View v){
    		restoreDialog.dismiss();
    		// Passes the mac read by getVer, which is null if that reply had no mac key; nothing
    		// is shown when the call returns -1.
    		if(ons.setLanSysInfo(devInfo.getHkid(),202,mac)!=-1){
    			xToast.makeText(DevSettingActivity.this,R.string.setting_restore_success).show();
    		}
    	}
    }

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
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

}
