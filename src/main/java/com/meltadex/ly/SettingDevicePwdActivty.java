/*
 * Sets a new device password typed twice into two fields. Save runs three checks in order and then
 * shows a confirmation dialog. Confirming closes the dialog and starts a task that sends the
 * password; on a reply of 0 the task also sends a reconnect request, and the screen returns result
 * PWD_CODE and closes. A UI-thread handler shows the loading dialog during the task and hides it
 * on completion or after ten seconds.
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
import android.widget.EditText;

import com.meltadex.ly.net.HttpUtils;
import com.meltadex.ly.xml.ParseXml;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.ValidPattern;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class SettingDevicePwdActivty extends Activity implements IVideoDataCallBack {
	private Dialog loadingDialog;
	public EditText pwdEdit,secPwdEdit;
	private Dialog updatePwdDialog = null;
	private ValidPattern valid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
		MyApplication.getInstance().addActivity(this);
		initView();
		valid = new ValidPattern();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The update tip text is hidden on this screen.
		findViewById(R.id.updatepwd_tip_tv).setVisibility(View.GONE);
		pwdEdit = (EditText) findViewById(R.id.pwd_text);
		secPwdEdit = (EditText) findViewById(R.id.pwd_sec_text);
		updatePwdDialog = new xToastCancelDialog().createDialog(SettingDevicePwdActivty.this,
				R.string.setting_device_pwd, R.string.setting_device_pwd_msg, new updateOnClickListener());
		loadingDialog = xLoadingDialog.createLoadingDialog_(this);
	}

	private void showDidlog() {
		// The first failing check picks the toast: "abc" against "abd" reports a mismatch, while
		// "abcdefg" typed twice reports a short password because its 7 characters are under 8.
		if (!pwdEdit.getText().toString().equals(secPwdEdit.getText().toString())) {
			xToast.makeText(this, getResources().getString(R.string.password_nosame)).show();
		} else if (pwdEdit.getText().toString().length() < 8) {
			xToast.makeText(this, getResources().getString(R.string.password_short_8)).show();
		} else if (!valid.validName(pwdEdit.getText().toString())) {
			xToast.makeText(this, getResources().getString(R.string.setting_device_pwd_error_msg)).show();
		} else {
			updatePwdDialog.show();
		}
	}

	public void setting(View v) {
		showDidlog();
	}

	public void goMian() {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		intent.putExtras(mBundle);
		setResult(SettingActivity.PWD_CODE, intent);
		finishActivity();
	}

	private void finishActivity() {
		MyApplication.getInstance().finishActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys are consumed; back closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return true;
	}

	public void goBack(View v) {
		finishActivity();
	}

	class updateOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the task starts, so a failed reply leaves neither a
			// dialog nor a message.
			updatePwdDialog.dismiss();
			new SetDataAsyncTask().execute(pwdEdit.getText().toString());
		}
	}

	private class SetDataAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String value = params[0];
			mHandler.sendEmptyMessage(1);
			// The queued dismissal caps the loading dialog at ten seconds; onPostExecute cancels
			// it if the reply arrives first.
			mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			String xml = HttpUtils.submitGetData(HttpUtils.SetWifiPwd + value);
			ParseXml p = new ParseXml();
			String v = p.readStringXmlOut(xml);
			// Reconnect is requested only after the device accepted the password, and its reply is
			// ignored.
			if (v.equals("0")) {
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
			// Only a reply of 0 ends the screen; any other or unparsable reply leaves the user on
			// it with both fields still filled.
			switch (value) {
			case 0:
				updatePwdDialog.dismiss();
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

	/**
	 * The stream and device callbacks do nothing on this screen.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode,
			int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats,
			String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path, int downLoadFileSize, int state) {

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

}
