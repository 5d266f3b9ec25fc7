/*
 * Shows the free, total and used space of a device's SD card and lets the user format it. The
 * three sizes first come from intent extras. The activity then registers itself with the
 * OnlineService singleton so that device events reach it. Confirming the format dialog sends the
 * format request and shows a loading dialog. The outcome arrives later through
 * OnCallbackFunForLanDate, which is posted to the UI thread, and a success re-reads the sizes.
 * Back or the back button returns TF_CODE to the caller.
 */
package com.meltadex.cam.setting;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.MyApplication;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.meltadex.cam.DevSettingActivity;
import com.hk.landerix.DevInfo;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Value;

import java.nio.ByteBuffer;

import x.boyue.cam.R;

public class ViewOfSettingTF extends Activity implements IVideoDataCallBack{
	
	private DevInfo devInfo;
	
	public TextView freeTv,totalTv,useTv;
	/**
	 * totalSize and useSize start at "0", so a reply lacking one key still parses as a number.
	 */
	String freeSize,totalSize = "0",useSize = "0";
	private Dialog loadingDialog;
	private Dialog formatDialog;
	private OnlineService ons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tf);
		initView();
		initData();
		// Registration comes last because the callback uses loadingDialog and the TextViews, which
		// initView creates.
		initSdk();
	};
    
    
    private void initSdk() {
    	ons = OnlineService.getInstance();
    	ons.setCallBackData(this);
	}


	private void initView() {
		MyApplication.getInstance().addActivity(this);
		loadingDialog = xLoadingDialog.createLoadingDialog_(this, R.string.setting_tf_formating);
		formatDialog = new xToastCancelDialog().createDialog(this, 
    			R.string.setting_tf_format, R.string.setting_tf_format_msg,
    			new formatOnClickListener());
    	
    	freeTv = (TextView) findViewById(R.id.free_tv);
    	totalTv = (TextView) findViewById(R.id.total_tv);
    	useTv = (TextView) findViewById(R.id.use_tv);
	}

	private void initData() {
		devInfo = (DevInfo)getIntent().getSerializableExtra("devInfo");
		freeTv.setText(getIntent().getStringExtra("freeSize"));
		totalTv.setText(getIntent().getStringExtra("totalSize"));
		useTv.setText(getIntent().getStringExtra("useSize"));
	}
	// Parses "key=value;" pairs reported by the device and shows the card sizes
	private void getTfInfo(){
		// Query 202 yields entries such as "size=2048;use=512". A reply without ';' splits into
		// one entry and leaves the display unchanged. Each entry needs an '=', since its key is
		// cut at indexOf("=").
		String[] arrays = ons.getLanSysInfo(202,devInfo.getDevid()).split(";");
		
        if (arrays.length > 1)
        {
            for (int i = 0; i < arrays.length; i++)
            {
                // A missing key leaves that field at its previous value, "0" at first.
                if (arrays[i].substring(0, arrays[i].indexOf("=")).equals("size"))
                {
                	totalSize = arrays[i].substring(arrays[i].indexOf("=") + 1,arrays[i].length());
                }
                if (arrays[i].substring(0, arrays[i].indexOf("=")).equals("use"))
                {
                	useSize = arrays[i].substring(arrays[i].indexOf("=") + 1,arrays[i].length());
                }
            }
            // Both values are multiplied by 1024L, so the product is computed as long. For
            // example, size=2048 becomes 2097152 before formatting, with no int overflow.
            int total = Integer.valueOf(totalSize);
        	int used = Integer.valueOf(useSize);
        	// For example, size=1000 and use=300 give free=700, which is then scaled the same way.
        	int free = total - used;
        	totalTv.setText(FileUtil.convertFileSizeForMb(total * 1024L));
        	useTv.setText(FileUtil.convertFileSizeForMb(used * 1024L));
        	freeTv.setText(FileUtil.convertFileSizeForMb(free * 1024L));
        }
}
	public void format(View v){
		
		showDialog();
	}
	public void showDialog() {
		formatDialog.show();
	}
	private void finishActivity(){
		MyApplication.getInstance().finishActivity();
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key triggers goBack, but returning true consumes every key press,
		// including those that are not the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack(null);
		}
		return true;
	}
	public void goBack(View v){
		Intent intent = new Intent();
		// The result is set before finishing so the caller receives TF_CODE with an empty intent.
		setResult(DevSettingActivity.TF_CODE, intent);
		finishActivity();
	}
	class formatOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			formatDialog.dismiss();
			// A return of -1 means the request was not accepted, so no loading dialog is shown.
			// Any other value waits for the 1125 callback to dismiss the dialog.
			int ret = ons.doLanFormatSD(Value.HKID);
			if (ret != -1) {
				loadingDialog.show();
				ons.clearFileList();
			} else {
				xToast.makeText(ViewOfSettingTF.this, R.string.setting_tf_format_fail).show();
			}

		}

	}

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
	public void OnCallbackFunForLanDate(String devid, String devType,
			final int hkid, final int channal, int stats, String audioType) {
		// Only events whose devid is "302" are handled here; all others are ignored.
		if(devid.equals("302")){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					switch (channal) {
					// SD card format result: hkid 1 = success, 0 = failure
					case 1125:
						// The dialog is dismissed for every 1125 result, including unknown hkid
						// values that show no toast.
						loadingDialog.dismiss();
						switch (hkid) {
						case 0:
							xToast.makeText(ViewOfSettingTF.this, R.string.setting_tf_format_fail).show();
					        break;
						case 1:
				        	xToast.makeText(ViewOfSettingTF.this, R.string.setting_tf_format_success).show();
				        	// After a successful format, the sizes are re-read from the device
				        	// rather than kept from the intent.
				        	getTfInfo();
					        break;
						default:

					        break;
						}
						break;
	
					default:
						break;
					
					}

					
				}
			});
		}
	}


	/**
	 * Like the other empty overrides, this interface callback has nothing for the SD card screen
	 * to do.
	 */
	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		
	}


	@Override
	public void CallbackFunForCmdRecData(String buff) {
		
	}


	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		
	}


	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
		
	}


	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		
	}


	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		
	}


	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		
	}


	/**
	 * Download events are ignored on this screen.
	 */
	@Override
	public void OnCallbackFunForDownload(String fileName, String path,
			int downLoadFileSize, int state) {
		
	}
}
