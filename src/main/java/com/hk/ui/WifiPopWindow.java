/*
 * Shows a full-screen popup listing Wi-Fi networks from an adapter that the caller supplies. Item
 * taps and the back button go straight to the caller's listeners, so the caller decides what a
 * selection does and when to dismiss. Unlike UpdateWifiWindow, it sets no background drawable.
 * showPopupWindow opens the popup, or closes it if it is already showing.
 */
package com.hk.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk.calnovan.DensityUtil;

import x.boyue.cam.R;

public class WifiPopWindow extends PopupWindow{
	private View conentView;
	/**
	 * The window keeps no list state of its own; the adapter's data and both listeners stay owned
	 * by the caller, which must dismiss the popup itself from wanOnClickListener.
	 */
	public WifiPopWindow(Activity context, AdapterView.OnItemClickListener listOnitemClickListener, OnClickListener wanOnClickListener, xWifiListAdapter adapter) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.context_pupop_wifi, null);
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
		this.setOutsideTouchable(false);
		// 刷新状态
		this.update();
		this.setAnimationStyle(R.style.AnimationPreview);
		ListView wifiLv = (ListView) conentView.findViewById(R.id.wifi_lv);
		TextView backBtn = (TextView) conentView.findViewById(R.id.pupop_back_btn);
		wifiLv.setOnItemClickListener(listOnitemClickListener);
		wifiLv.setAdapter(adapter);
		backBtn.setOnClickListener(wanOnClickListener);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent, Activity context) {
		// Toggle: when already showing, this call closes the popup rather than reopening it.
		if (!this.isShowing()) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(context, 20));
		} else {
			this.dismiss();
		}
	}

}
