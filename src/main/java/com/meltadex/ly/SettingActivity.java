/*
 * Settings screen for a device that is reached through HttpUtils GET requests. onCreate takes a
 * map of Cmd codes to state values, the ssid and the recording time from the launching intent,
 * fills the views from them, and then starts background reads of free space and version. If the
 * device is recording, it sends a stop request. Switch taps and picker results become
 * SetDataAsyncTask runs, which show loadingDialog through mHandler and update stateMap and the
 * views only when the device answers 0. Leaving with recordTime above 0 sends RecordStart and
 * closes the screen a second later.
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
import android.util.Log;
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
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.FileUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import x.boyue.cam.R;

/**
 * 监控端设置界面
 */
public class SettingActivity extends Activity {
	private TextView devNameTv;

	private TextView qualityLevelTv;
	private ImageView audioSwitch;
	private ImageView moveSwitch;
	private TextView loopLevelTv;
	private TextView photoLevelTv;
	private TextView tfInfoTv;
	private TextView verTv;

	private Dialog restoreDialog;
	private Dialog formatDialog;

	private String[] qualityLevel;
	private String[] loopLevel;
	private String[] photoLevel;
	
	private String ssid;
	/**
	 * Keys are Cmd codes and values are device state indices, which getData uses as array indices.
	 * SetDataAsyncTask unboxes the MOVIE_AUDIO and MOTION_DET entries, so both must be present or
	 * its constructor throws a NullPointerException.
	 */
	private Map<Integer, Integer> stateMap;

	private String freeSize;
	/**
	 * Shown and dismissed only through mHandler messages 1 and 0, so background tasks never touch
	 * it directly.
	 */
	public Dialog loadingDialog;
	/**
     * 录像状态，大于0表示正在录像
     */
    private int recordTime;
    /**
     * Request codes for the name and password screens. onActivityResult matches these values
     * against the returned result code, not the request code.
     */
    public final static int NAME_CODE = 4;
    public final static int PWD_CODE = 5;
	/**
	 * Created on the main thread, so messages posted from doInBackground run on the UI thread: 0
	 * dismisses the loading dialog, 1 shows it and 2 closes the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.show();
				break;
			case 2:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ly);

		// The dialog must exist before any SetDataAsyncTask posts message 1 or 0.
		loadingDialog = xLoadingDialog.createLoadingDialog_(this);
		Bundle bundle = getIntent().getExtras();// 获取数据

		// The map has to be read before initView and getData, because getData iterates it to fill
		// the views.
		stateMap = ((SerializableMap) bundle.get("map")).getMap();

		ssid = bundle.getString("ssid");
		recordTime = bundle.getInt("recordState");
		
		MyApplication.getInstance().addActivity(this);
		// initView must run first because getData writes into the views it looks up.
		initView();
		getData();
	}

	private void initView() {
		devNameTv = (TextView) findViewById(R.id.setting_ly_name_tv);
		devNameTv.setText(ssid);
		
		qualityLevelTv = (TextView) findViewById(R.id.ly_setting_quality_tv);
		audioSwitch = (ImageView) findViewById(R.id.ly_setting_audio_switch);
		moveSwitch = (ImageView) findViewById(R.id.ly_setting_record_move_switch);
		loopLevelTv = (TextView) findViewById(R.id.ly_setting_record_loop_tv);
		photoLevelTv = (TextView) findViewById(R.id.ly_setting_photo_quality_tv);
		tfInfoTv = (TextView) findViewById(R.id.ly_setting_tfinfo_tv);
		verTv = (TextView) findViewById(R.id.ly_setting_ver_tv);

		// Position equals the device value for MOVIE_SIZE, so a status of 1 shows "720P".
		qualityLevel = new String[] { "1080P", "720P", "WVGA", "VGA" };

		// Index 0 is the closed state, and indices 1 to 3 are the loop lengths taken from
		// resources.
		loopLevel = new String[] { getString(R.string.close),
				getString(R.string.ly_setting_record_loop_0),
				getString(R.string.ly_setting_record_loop_1),
				getString(R.string.ly_setting_record_loop_2) };

		// Indexed by the CAPTURE_SIZE value, so a status of 3 shows "5M".
		photoLevel = new String[] { "12M", "10M", "8M", "5M", "3M", "2MHD",
				"VGA", "1M" };

		restoreDialog = new xToastCancelDialog().createDialog(this,
				R.string.setting_restore, R.string.setting_restore_msg,
				new restoreOnClickListener());

		formatDialog = new xToastCancelDialog().createDialog(this,
				R.string.setting_tf_format, R.string.setting_tf_format_msg,
				new formatOnClickListener());
		initHide();
	}

	private void initHide() {
		findViewById(R.id.ly_1).setVisibility(View.GONE);
		findViewById(R.id.ly_2).setVisibility(View.GONE);
		findViewById(R.id.ly_3).setVisibility(View.GONE);
		findViewById(R.id.restore_layout).setVisibility(View.GONE);
	}

	private void getData() {
	    Log.e("getData", "recordState+"+recordTime);
		// A switch only changes to switch_off when its status is 0, and any other status keeps the
		// drawable from the layout. Size and loop statuses must lie within their arrays, or
		// setText indexing throws. This method also runs after a successful reset, which sends the
		// tf, version and possibly RecordStop requests again.
		Iterator<Entry<Integer, Integer>> iter = stateMap.entrySet().iterator();
		Entry<Integer, Integer> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			int cmd = entry.getKey();
			int status = entry.getValue();
			switch (cmd) {
			case Cmd.MOVIE_AUDIO:// 音频状态
				switch (status) {
				case 0:
					audioSwitch.setBackgroundResource(R.drawable.switch_off);
					break;
				}
				break;
			case Cmd.MOTION_DET:// 移动侦测状态
				switch (status) {
				case 0:
					moveSwitch.setBackgroundResource(R.drawable.switch_off);
					break;
				}
				break;
			case Cmd.MOVIE_SIZE:// 0:1080P,1:720P,2,WVGA,3VGA
				qualityLevelTv.setText(qualityLevel[status]);
				break;
			case Cmd.CAPTURE_SIZE:
				photoLevelTv.setText(photoLevel[status]);
				break;
			case Cmd.MOVIE_CYCLICREC:// 0关闭
				loopLevelTv.setText(loopLevel[status]);
				break;
			}
		}
		getTfInfo();
		getVer();
		// 正在录像时先停止录像
	    if (recordTime>0) {
            // Paired with goBack, which sends RecordStart for the same recordTime condition before
            // closing.
            new RecordAsyncTask(0).execute();
        }
	}

	private void getTfInfo() {
		new GetTfAsyncTask().execute();
	}

	private void getVer() {
		new GetVerAsyncTask().execute();
	}

	/**
	 * No argument is passed; the task flips the current stateMap value, so audio 0 sends
	 * AudioStart and stores 1 on success.
	 */
	public void setAudio(View v) {
		new SetDataAsyncTask(Cmd.MOVIE_AUDIO).execute();
	}

	public void setMotion(View v) {
		new SetDataAsyncTask(Cmd.MOTION_DET).execute();
	}

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		// While recording, closing waits for RecordStart, after which RecordAsyncTask posts
		// message 2 one second later. Otherwise the screen closes at once.
		if (recordTime>0) {
	        new RecordAsyncTask(1).execute();
           
        }else{
            finish();
        }
		
	}

	// 监听Back按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    goBack(null);
			break;
		default:
			break;
		}
		// Every key is consumed, so keys other than back never reach the default Activity
		// handling.
		return true;
	}

	public void updateName(View v) {
		Intent i = new Intent(this, SettingDeviceNameActivty.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("ssid", ssid);
		i.putExtras(mBundle);
		startActivityForResult(i, NAME_CODE);
	}

	public void updatePwd(View v) {
		Intent i = new Intent(this, SettingDevicePwdActivty.class);
		Bundle mBundle = new Bundle();
		i.putExtras(mBundle);

		startActivityForResult(i, PWD_CODE);
	}
	
	public void goMovieCyclicrec(View v) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		// The picker's chosen index comes back as the "result" extra. onActivityResult acts on it
		// only when the returned result code equals Cmd.MOVIE_CYCLICREC.
		mBundle.putString("function", "2003");
		mBundle.putStringArray("info", loopLevel);
		// Passes the label as currently displayed, which is an entry of loopLevel.
		mBundle.putString("name", loopLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Cmd.MOVIE_CYCLICREC);
	}

	public void goMoiveSize(View v) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "2002");
		mBundle.putStringArray("info", qualityLevel);
		mBundle.putString("name", qualityLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Cmd.MOVIE_SIZE);
	}

	public void goCaptureSize(View v) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "1002");
		mBundle.putStringArray("info", photoLevel);
		mBundle.putString("name", photoLevelTv.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, Cmd.CAPTURE_SIZE);
	}

	public void goSettingAdvanced(View v) {
		// The state map is wrapped to travel as a Serializable extra. An AdvancedSetting result
		// replaces it with the map that comes back.
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(stateMap);
		Intent i = new Intent(this, SettingAdvancedActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("map", myMap);
		i.putExtras(mBundle);
		startActivityForResult(i, Cmd.AdvancedSetting);
	}

	public void restore(View v) {
		restoreDialog.show();
	}

	public void format(View v) {
		formatDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("resultCode", resultCode+"");
		// A null intent, for example when the child closes without setting a result, leaves
		// everything unchanged.
		if (data != null) {
			Bundle bundle = data.getExtras();
			// getInt yields 0 when the extra is absent, so such a result selects the first entry.
			int result = bundle.getInt("result");
	        
			switch (resultCode) {
			case Cmd.MOVIE_CYCLICREC:
				// The index becomes both the URL suffix and, on success, the label index.
				new SetDataAsyncTask(Cmd.MOVIE_CYCLICREC).execute(result);
				break;

			case Cmd.MOVIE_SIZE:
				new SetDataAsyncTask(Cmd.MOVIE_SIZE).execute(result);
				break;

			case Cmd.CAPTURE_SIZE:
				new SetDataAsyncTask(Cmd.CAPTURE_SIZE).execute(result);
				break;
			case Cmd.AdvancedSetting:
				// Replaces the whole map, so later toggles read their audio and motion states from
				// the returned values.
				stateMap = ((SerializableMap) bundle.get("map")).getMap();
				break;
			// The screen closes after a name or password change instead of refreshing.
			case NAME_CODE:
		        finish();
		        break;
		    case PWD_CODE:
                finish();
                break;
			default:
				break;
			}
		}
	}

	class restoreOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The dialog is dismissed before the request is sent, so it cannot be confirmed twice
			// from the same display.
			restoreDialog.dismiss();
            new SetDataAsyncTask(Cmd.SYSRESET).execute();
		}

	}

	class formatOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			formatDialog.dismiss();
            new SetDataAsyncTask(Cmd.FORMAT).execute();
		}

	}

	private class GetVerAsyncTask extends AsyncTask<Integer, String, String> {

		protected String doInBackground(Integer... params) {
			// The reply goes through readStringXmlOutString and is shown as returned, with no
			// numeric check.
			String xml = HttpUtils.submitGetData(HttpUtils.GetVersion);
			ParseXml p = new ParseXml();
			String ver = p.readStringXmlOutString(xml);
			return ver;
		}

		protected void onPostExecute(String result) {
			verTv.setText(result);
		}
	}

	private class GetTfAsyncTask extends AsyncTask<Integer, String, String> {

		protected String doInBackground(Integer... params) {

			ParseXml p = new ParseXml();
			String xml = HttpUtils.submitGetData(HttpUtils.FreeMemory);
			String v = p.readStringXmlOut(xml);
			// The device reports free space in bytes as text. It is converted to a readable size
			// and put into the setting_tf_size template. A reply that is not a number reads as -1,
			// as a failed request does.
			long freeByte = -1;
			try {
				freeByte = Long.valueOf(v);
			} catch (NumberFormatException e) {
			}
			freeSize = FileUtil.convertFileSize(freeByte);
			String msg = getResources().getString(R.string.setting_tf_size);
			return String.format(msg, freeSize);
		}

		protected void onPostExecute(String result) {
			tfInfoTv.setText(result);
		}
	}

	/**
	 * cmd selects the request. audio and move are snapshots taken at construction, so a toggle
	 * acts on the state that existed when it was tapped.
	 */
	private class SetDataAsyncTask extends AsyncTask<Integer, String, String> {
		int cmd;
		int result;
		int audio;
		int move;

		public SetDataAsyncTask(int cmd) {
			this.cmd = cmd;
			audio = stateMap.get(Cmd.MOVIE_AUDIO);
			move = stateMap.get(Cmd.MOTION_DET);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Shows the loading dialog now and queues a dismiss after 10 seconds as a fallback.
			// onPostExecute clears that dismiss and hides the dialog itself.
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			// Toggle, format and reset runs pass no argument, so result stays 0 and is never used
			// for them.
			if (params != null && params.length > 0) {
				result = params[0];
			}
			String xml = "";
			switch (cmd) {
			case Cmd.MOVIE_AUDIO:
				if (audio == 0) {
					xml = HttpUtils.submitGetData(HttpUtils.AudioStart);
				} else {
					xml = HttpUtils.submitGetData(HttpUtils.AudioStop);
				}
				break;

			case Cmd.MOTION_DET:
				if (move == 0) {
					xml = HttpUtils.submitGetData(HttpUtils.MotionDetectionStart);
				} else {
					xml = HttpUtils.submitGetData(HttpUtils.MotionDetectionStop);
				}
				break;
			case Cmd.CAPTURE_SIZE:
				// The index is appended to the request, so params[0] = 2 produces SetCaptureSize +
				// "2". The size and loop cases require an argument.
				xml = HttpUtils.submitGetData(HttpUtils.SetCaptureSize
						+ params[0]);
				break;
			case Cmd.MOVIE_CYCLICREC:
				xml = HttpUtils.submitGetData(HttpUtils.SetCyclicRecord
						+ params[0]);
				break;

			case Cmd.MOVIE_SIZE:
				xml = HttpUtils
						.submitGetData(HttpUtils.SetRecordSize + params[0]);
				break;
			case Cmd.FORMAT:
				xml = HttpUtils.submitGetData(HttpUtils.Format);
				break;
			case Cmd.SYSRESET:
				xml = HttpUtils.submitGetData(HttpUtils.FactoryDefault);
				break;
			// Replaces stateMap with the parsed status and re-applies it. Returning null makes
			// onPostExecute's parse fall to -1, which matches no case.
			case Cmd.QUERY_CUR_STATUS:
				xml = HttpUtils.submitGetData(HttpUtils.GetCurrentStatus);
				stateMap = ParseXml.parse(xml);
				getData();
				return null;
			}

			// Every other command returns the parsed reply text, which onPostExecute reads as a
			// result code.
			ParseXml p = new ParseXml();
			return p.readStringXmlOut(xml);
		}

		protected void onPostExecute(String result) {
			// Removes the queued 10-second dismiss so it cannot fire later against a dialog shown
			// by another run.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(0);
			// The device reply is read as an integer, and 0 means success for every command below.
			// A reply that is not a number counts as failure.
			int value = -1;
			try {
				value = Integer.valueOf(result);
			} catch (NumberFormatException e) {
			}
			switch (cmd) {
			case Cmd.MOVIE_AUDIO:
				// On success the stored value flips from the snapshot: audio 0 becomes 1 with
				// switch_on, and 1 becomes 0 with switch_off.
				if (value == 0) {
					if (audio == 0) {
						stateMap.put(Cmd.MOVIE_AUDIO, 1);
						audioSwitch
								.setBackgroundResource(R.drawable.switch_on);
					} else {
						stateMap.put(Cmd.MOVIE_AUDIO, 0);
						audioSwitch
								.setBackgroundResource(R.drawable.switch_off);
					}
					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();

				break;
			case Cmd.MOTION_DET:
				if (value == 0) {
					if (move == 0) {
						moveSwitch
								.setBackgroundResource(R.drawable.switch_on);
						stateMap.put(Cmd.MOTION_DET, 1);
					} else {
						moveSwitch
								.setBackgroundResource(R.drawable.switch_off);
						stateMap.put(Cmd.MOTION_DET, 0);
					}
					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();
				break;
			case Cmd.CAPTURE_SIZE:
				if (value == 0) {
					// this.result is the index sent to the device, so the label matches what was
					// applied.
					photoLevelTv.setText(photoLevel[this.result]);
					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();
				break;
			case Cmd.MOVIE_CYCLICREC:
				if (value == 0) {
					loopLevelTv.setText(loopLevel[this.result]);
					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();
				break;

			case Cmd.MOVIE_SIZE:
				if (value == 0) {
					qualityLevelTv.setText(qualityLevel[this.result]);

					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();
				break;
			case Cmd.FORMAT:
				if (value == 0) {
					// Re-reads free space, because formatting changes it.
					getTfInfo();
					xToast.makeText(SettingActivity.this,
							R.string.setting_tf_format_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_tf_format_fail).show();
				break;
			case Cmd.SYSRESET:
				if (value == 0) {
					// Re-applies the current stateMap. The map is not re-read from the device
					// here.
					getData();
					xToast.makeText(SettingActivity.this,
							R.string.setting_success).show();
				} else
					xToast.makeText(SettingActivity.this,
							R.string.setting_fail).show();
				break;
			}
		}
	}
	
	/**
	 * Sends RecordStop for 0 and RecordStart for any other value. The returned 0 carries no device
	 * result.
	 */
	private class RecordAsyncTask extends AsyncTask<Integer, String, Integer>{
        int recordState;
        public RecordAsyncTask(int recordState) {
            this.recordState = recordState;
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            // 0 停止录像，否则开始录像
            if (recordState == 0) {
                HttpUtils.submitGetData(HttpUtils.RecordStop);
            } else {
                HttpUtils.submitGetData(HttpUtils.RecordStart);
            }
            return 0;
        }
        protected void onPostExecute(Integer result) {
               // Only the start request, sent by goBack, schedules the close, one second after the
               // request returns.
               if (recordState == 1) {
                    mHandler.sendEmptyMessageDelayed(2,1*1000);
               }
       }
    }
}
