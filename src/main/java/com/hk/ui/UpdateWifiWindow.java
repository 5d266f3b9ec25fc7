/*
 * Shows a full-screen popup that asks for the password of one Wi-Fi network. The constructor
 * inflates the layout, fills in the network name and wires three buttons. The eye icon toggles
 * whether the password is visible. OK saves the password and asks WifiAdmin to connect, then
 * closes the popup. Back only closes it. showPopupWindow either opens the popup or, if it is
 * already open, closes it.
 */
package com.hk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk.calnovan.DensityUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.WifiAdmin;

import x.boyue.cam.R;

public class UpdateWifiWindow extends PopupWindow{
	private View conentView;
	/**
	 * wifiName keeps its raw form in this constructor; each use strips double quotes first, and
	 * only the displayed text also loses the "CT_" prefix.
	 */
	public UpdateWifiWindow(final Activity context,final WifiAdmin mWifiAdmin,final String wifiName) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.context_updatepwd_dialog, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPicPopupWindow的View
		this.setContentView(conentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Focusable with outside touches ignored, so the popup takes key input for the EditText
		// and closes only through its buttons or dismiss().
		this.setOutsideTouchable(false);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x0);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
		final TextView wifiTv = (TextView) conentView.findViewById(R.id.wifi_id_tv);
		final  EditText pwdEt = (EditText) conentView.findViewById(R.id.wifipwd_et);
		ImageView showPwdBtn = (ImageView) conentView.findViewById(R.id.showpwd_img);
		showPwdBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between masked and plain-text password input; because isShowPwd
				// starts false, the first tap reveals the password.
				if(isShowPwd){
					isShowPwd = false;
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					isShowPwd = true;
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		// Only the label drops "CT_": a name of "\"CT_Cam01\"" shows as Cam01 but is saved and
		// connected as CT_Cam01.
		wifiTv.setText(wifiName.replace("\"", "").replace("CT_", ""));
		TextView OkBtn = (TextView) conentView.findViewById(R.id.pupop_ok_btn);
		OkBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The password is saved before the connect attempt and whatever its outcome, keyed
				// by the quote-stripped name; an empty field is saved as an empty string.
				SharedPreferencesMaganger.setPwd(context, wifiName.replace("\"", ""), pwdEt.getText().toString());
				mWifiAdmin.connectWifi(wifiName.replace("\"", ""), pwdEt.getText().toString());
				dismiss();
			}
		});
		TextView backBtn = (TextView) conentView.findViewById(R.id.pupop_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Field initializers run before the constructor body, so this is already false when the click
	 * listener above is created.
	 */
	private boolean isShowPwd = false;
	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent, Activity context) {
		// Acts as a toggle: a second call while showing closes the popup instead of showing it
		// twice.
		if (!this.isShowing()) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Anchored at the bottom centre of parent, with the y offset that DensityUtil.dip2px
		    // gives for 20.
		    this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(context, 20));
		} else {
			this.dismiss();
		}
	}

}
