/*
 * Edits the device name sent with the SetWifi request, prefilled from the "ssid" extra. Tapping
 * save validates the text and asks for confirmation. A background task then sends the name and,
 * when the device answers 0, also sends a reconnect request; after that the screen returns result
 * NAME_CODE and closes. A UI-thread handler shows the loading dialog during the task and hides it
 * on completion or after ten seconds.
 */
package com.meltadex.ly;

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
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.ly.net.HttpUtils;
import com.meltadex.ly.xml.ParseXml;
import com.hk.landerix.DevInfo;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.ValidPattern;

import x.boyue.cam.R;

public class SettingDeviceNameActivty extends  Activity {
	public TextView titleTv;
	public EditText nameEdit;
	 String title;
	private Dialog loadingDialog;
	private String ssid;
	private Dialog updateNameDialog = null;
	private ValidPattern valid;
	String devid;
	DevInfo devInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_name);
		initView();
		MyApplication.getInstance().addActivity(this);
		ssid = getIntent().getStringExtra("ssid");
		valid = new ValidPattern();
		nameEdit.setText(ssid);
	}
	/**
	 * 初始化
	 */
	 private void initView() {
		 nameEdit = (EditText)findViewById(R.id.alias_text);
		 titleTv=(TextView)findViewById(R.id.title_tv);
		 loadingDialog = xLoadingDialog.createLoadingDialog_(this);
		 updateNameDialog = new xToastCancelDialog().createDialog(SettingDeviceNameActivty.this, R.string.setting_device_alias
					, R.string.setting_device_alias_msg, new updateOnClickListener());	
	 }
	 
	 private void showDidlog(){
			// An unchanged or empty name closes the screen without any request; only a name that
			// passes validName reaches the confirmation dialog.
			if(nameEdit.getText().toString().equals(ssid)){
				goBack(null);
			}else if(nameEdit.getText().toString().length()==0 ){
				goBack(null);
			}else if(!valid.validName(nameEdit.getText().toString())){
				xToast.makeText(this, R.string.setting_device_alias_error_msg).show();
			}else{
				updateNameDialog.show();
			}
		}
	 
	 private void finishActivity() {
	    	MyApplication.getInstance().finishActivity();	
	 }
	 
	 public void setting(View v){
    	showDidlog();
	 }
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every key event is consumed by returning true; only back does anything, and it
			// closes without setting a result.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				finishActivity();
			}
			return true;
	 }
	 
	 public void goMian(){
		  Intent intent = new Intent();  
          Bundle mBundle = new Bundle();  
          intent.putExtras(mBundle);  
          // The bundle is empty, so the caller learns of the change only from the NAME_CODE
          // result.
          setResult(SettingActivity.NAME_CODE, intent);
          finishActivity();
	  }
	 
	 public void goBack(View v){
		 finishActivity();
	 }
	 
	 	class updateOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// The confirmation dialog stays open while the request runs and is dismissed only
				// on success.
				new SetDataAsyncTask().execute(nameEdit.getText().toString());		
			}
		}
		
		private class SetDataAsyncTask extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				String value = params[0];
				mHandler.sendEmptyMessage(1);
				mHandler.sendEmptyMessageDelayed(0, 10*1000);
				String xml = HttpUtils.submitGetData(HttpUtils.SetWifi+value);
		        ParseXml p = new ParseXml();
			    String v =  p.readStringXmlOut(xml);
			    // The reconnect request goes out only after the name change succeeded, and its
			    // reply is not checked.
			    if(v.equals("0")){
			    	HttpUtils.submitGetData(HttpUtils.ReconnectWifi);
			    }
				return v;
			}

			@Override
			protected void onPostExecute(String result) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessage(0);
				// A reply that is not a number counts as failure.
				int value = -1;
				try {
					value = Integer.valueOf(result);
				} catch (NumberFormatException e) {
				}
				// Any reply other than 0, including text that does not parse, does nothing and
				// leaves the confirmation dialog open for another try.
				switch(value){
				case 0:
					updateNameDialog.dismiss();
					goMian();
					break;
				}
				
			}
		}
		
		Handler mHandler = new Handler() {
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
}
