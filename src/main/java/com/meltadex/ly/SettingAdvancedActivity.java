/*
 * Shows and changes a camera's advanced settings: two on/off switches (HDR and date imprint) and
 * two choices from label lists (G-sensor sensitivity and language). The current values arrive in
 * the "map" extra as an Integer-to-Integer map keyed by Cmd codes, and getData draws them. They
 * change only through SetDataAsyncTask, which sends an HTTP request and writes the new value back
 * into the same map when the device replies 0. Leaving the screen hands that map back to the
 * caller under result code Cmd.AdvancedSetting.
 */
package com.meltadex.ly;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.MyApplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltadex.cam.setting.ViewOfSettingSelect;
import com.meltadex.ly.bean.SerializableMap;
import com.meltadex.ly.net.Cmd;
import com.meltadex.ly.net.HttpUtils;
import com.meltadex.ly.xml.ParseXml;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;

import java.nio.ByteBuffer;
import java.util.Map;

import x.boyue.cam.R;

public class SettingAdvancedActivity extends Activity implements IVideoDataCallBack{
	private TextView sensLevelTv,languageLevelTv;
	private String[] sensLevel,languageLevel;
	public static int RESOLURION_CODE = 1;
	public static int SENS_CODE = 2;
	public static int TF_CODE = 3;
	public static int NAME_CODE = 4;
	public static int PWD_CODE = 5;
	private ImageView hdrSwitch,stampSwitch;
	/**
	 * Setting state keyed by Cmd code, shared by getData, the task and finishActivity, so the map
	 * returned on exit carries every successful change.
	 */
	private Map<Integer,Integer> stateMap;
	
	public  Dialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ly_advanced);
		loadingDialog = xLoadingDialog.createLoadingDialog_(this);
		// The caller must pass a SerializableMap under "map"; everything below reads from it.
		stateMap = ((SerializableMap) getIntent().getExtras().get("map")).getMap();
		// A stored sensitivity value is a position in this array, so 0 to 3 map to close, low,
		// medium and high.
		sensLevel = new String[]{getString(R.string.close),getString(R.string.low),getString(R.string.medium),getString(R.string.high)};
		// Language values likewise index these ten labels, so only 0 to 9 can be shown.
		languageLevel = new String[]{getString(R.string.ly_setting_language_en),getString(R.string.ly_setting_language_fr),
				getString(R.string.ly_setting_language_es),getString(R.string.ly_setting_language_po),getString(R.string.ly_setting_language_de),
				getString(R.string.ly_setting_language_it),getString(R.string.ly_setting_language_simplified),getString(R.string.ly_setting_language_traditional),
				getString(R.string.ly_setting_language_ru),getString(R.string.ly_setting_language_jp)};
		MyApplication.getInstance().addActivity(this);
		// initView must run before getData, which writes into the views it looks up.
		initView();
		getData();
	}
	
	private void initView(){
		sensLevelTv=(TextView)findViewById(R.id.ly_setting_gsensnor_tv);
		languageLevelTv=(TextView)findViewById(R.id.ly_setting_language_tv);
		hdrSwitch = (ImageView)findViewById(R.id.ly_setting_hdr_switch);
		stampSwitch = (ImageView)findViewById(R.id.ly_setting_stamp_switch);
	}

	/**
	 * The task reads the current HDR value from stateMap to decide whether to send the enable or
	 * the disable request.
	 */
	public void setHdr(View v){
		new SetDataAsyncTask(Cmd.MOVIE_HDR).execute();
	}
	
	public void setStamp(View v){
		new SetDataAsyncTask(Cmd.DATE_IMPRINT).execute();
	}
	/**
	 * 打开感应灵敏度界面
	 * @param v
	 */
	public void goGsensnor(View v){
		Intent intent = new Intent();
		intent.setClass(this,ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		// The selector gets a function code, the labels to list and the label shown now; its
		// answer comes back through onActivityResult, keyed by result code.
		mBundle.putString("function", "2011");
		mBundle.putStringArray("info", sensLevel);
		mBundle.putString("name", sensLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Cmd.MOVIE_GSENSOR_SENS);
	}
	
	/**
	 * 打开语言界面
	 * @param v
	 */
	public void goLanguage(View v){
		Intent intent = new Intent();
		intent.setClass(this,ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "3008");
		mBundle.putStringArray("info", languageLevel);
		mBundle.putString("name", languageLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Cmd.LANGUAGE);
	}
	
	
	private void getData(){
		// Only keys present in the map are drawn, and Cmd codes not listed in the switch are
		// ignored.
		for(Map.Entry<Integer, Integer> entry : stateMap.entrySet()){
			int cmd = entry.getKey();
			int status = entry.getValue();
			switch (cmd) {
			case Cmd.MOVIE_HDR:
				switch (status) {
				// Only 0 changes the switch image; any other value leaves whatever background the
				// layout gives the switch.
				case 0:
					hdrSwitch.setBackgroundResource(R.drawable.switch_off);
					break;
				default:
					
					break;
				}
				break;
			case Cmd.DATE_IMPRINT:
				switch (status) {
				case 0:
					stampSwitch.setBackgroundResource(R.drawable.switch_off);
					break;
				default:
					break;
				}
				break;
			case Cmd.MOVIE_GSENSOR_SENS:
				// status is used directly as an index, so 2 shows the medium label, and it must
				// lie within 0 to 3.
				sensLevelTv.setText(sensLevel[status]);
				break;
			case Cmd.LANGUAGE:
				languageLevelTv.setText(languageLevel[status]);
				break;
			}
			
		}
		
	}
	
	/**
	 * The video-callback methods are left empty; this screen changes settings only through HTTP
	 * requests.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
		break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void goBack(View v){
		finishActivity();
	}
	
	/**
	 * Puts the possibly updated stateMap into the result before closing so the caller sees the
	 * changes; setResult has to happen before the activity finishes for Android to deliver it.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(stateMap);
		bundle.putSerializable("map",myMap);
		intent.putExtras(bundle);
		setResult(Cmd.AdvancedSetting,intent);
		MyApplication.getInstance().finishActivity();
	}
	
	/**
	 * Sends one setting change to the device off the UI thread, then updates stateMap and the
	 * views on success; cmd picks the setting, and an optional Integer parameter carries a chosen
	 * index.
	 */
	private class SetDataAsyncTask extends AsyncTask<Integer, String, String> {
		int result;
		int cmd;
		int hdr,stamp;
		
		public SetDataAsyncTask(int cmd) {
			this.cmd=cmd;
			// Both keys must be in stateMap because their boxed values are unboxed into ints here;
			// reading them at construction means the request flips the value the screen showed
			// when tapped.
			hdr = stateMap.get(Cmd.MOVIE_HDR);
			stamp = stateMap.get(Cmd.DATE_IMPRINT);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Shows the loading dialog through the UI-thread handler, and queues a dismissal so
			// the dialog goes away after ten seconds even if the request is still running.
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessageDelayed(0, 10*1000);
			if(params!=null && params.length>0){
				// Keeps the chosen index for onPostExecute; HDR and imprint tasks pass no
				// parameters.
				result = params[0];				
			}
			String xml="";
			switch (cmd) {
			case Cmd.MOVIE_HDR:
				// A current value of 0 sends the enable request and any other value the disable
				// one, so each tap inverts the stored state.
				if(hdr==0){
					xml = HttpUtils.submitGetData(HttpUtils.OpenHdr);						
				}else{
					xml = HttpUtils.submitGetData(HttpUtils.CloseHdr);						
				}
				break;
			case Cmd.DATE_IMPRINT:
				if(stamp==0){
					xml = HttpUtils.submitGetData(HttpUtils.ShowData);						
				}else{
					xml = HttpUtils.submitGetData(HttpUtils.CloseData);						
				}
				break;
			case Cmd.MOVIE_GSENSOR_SENS:
				// The chosen index is appended to the request prefix; for example, index 2 gives
				// SetGSensor followed by 2.
				xml = HttpUtils.submitGetData(HttpUtils.SetGSensor+params[0]);				
				break;
			case Cmd.LANGUAGE:
				xml = HttpUtils.submitGetData(HttpUtils.SetLanguage+params[0]);				
				break;
			default:
				break;
			}
			
	        ParseXml p = new ParseXml();
		    // An unmatched cmd leaves xml empty; the parsed reply is what onPostExecute tests.
		    return p.readStringXmlOut(xml);
		}

		@Override
		protected void onPostExecute(String result) {
			// Drops the pending ten-second dismissal and closes the dialog at once.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(0);
			// A reply that is not a decimal integer counts as failure.
			int value = -1;
			try {
				value = Integer.valueOf(result);
			} catch (NumberFormatException e) {
			}
			switch(cmd){
			// The device reports success as 0. With hdr 0 and a reply of "0", the map gets 1 and
			// the switch turns on. A reply of "2", or text that does not parse, shows the failure
			// toast and changes nothing.
			case Cmd.MOVIE_HDR:
				if(value==0){
					if(hdr==0){
						stateMap.put(Cmd.MOVIE_HDR, 1);
						hdrSwitch.setBackgroundResource(R.drawable.switch_on);						
					}else{
						stateMap.put(Cmd.MOVIE_HDR, 0);
						hdrSwitch.setBackgroundResource(R.drawable.switch_off);	
					}
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_success).show();
				}else{
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_fail).show();
				}
				break;
			case Cmd.DATE_IMPRINT:
				if(value==0){
					if(stamp==0){
						stateMap.put(Cmd.DATE_IMPRINT, 1);
						stampSwitch.setBackgroundResource(R.drawable.switch_on);						
					}else{
						stateMap.put(Cmd.DATE_IMPRINT, 0);
						stampSwitch.setBackgroundResource(R.drawable.switch_off);	
					}
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_success).show();
				}else{
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_fail).show();
				}
				break;
			case Cmd.MOVIE_GSENSOR_SENS:
				if(value==0){
					// this.result is the index saved in doInBackground; the parameter named result
					// is the device reply.
					stateMap.put(Cmd.MOVIE_GSENSOR_SENS, this.result);
					sensLevelTv.setText(sensLevel[this.result]);
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_success).show();
				}else{
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_fail).show();
				}
				break;
			case Cmd.LANGUAGE:
				if(value==0){
					stateMap.put(Cmd.LANGUAGE, this.result);
					languageLevelTv.setText(languageLevel[this.result]);
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_success).show();
				}else{
					xToast.makeText(SettingAdvancedActivity.this, R.string.setting_fail).show();
				}
				break;
			}
		}
	}

	Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so the worker posts 1 to show and 0 to
		// dismiss the loading dialog instead of touching it directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.show(); 
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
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
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
		
	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		
	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data!=null) {
			// The request code is ignored and the selector's result code picks the setting; the
			// "result" extra holds the chosen index, which the task sends and then stores.
			int result = data.getExtras().getInt("result");
			switch (resultCode) {
			case Cmd.MOVIE_GSENSOR_SENS:
				new SetDataAsyncTask(Cmd.MOVIE_GSENSOR_SENS).execute(result);
				break;
			case Cmd.LANGUAGE:
				new SetDataAsyncTask(Cmd.LANGUAGE).execute(result);
				break;
			}
		}
	}
	
}
