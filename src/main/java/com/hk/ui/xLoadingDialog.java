/*
 * Builds a loading dialog from the context_progress_dialog layout in the toast_dialog style and
 * returns it without showing it. An optional string resource supplies its text. The back key
 * cancels it, but touches outside it do not.
 */
package com.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import x.boyue.cam.R;

/**
 * 加载对话框
 * 
 */
public class xLoadingDialog {
	
     public static Dialog createLoadingDialog_(Context context,int msg) {
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.context_progress_dialog, null);
		// 页面中的文本视图
		TextView tv = (TextView) v.findViewById(R.id.progress_tv);
		// msg is a string resource id. A value of 0 hides the text view, which is what the
		// one-argument overload passes.
		if (msg == 0) 
			tv.setVisibility(View.GONE);
		else 
			tv.setText(msg);
		// 创建自定义样式的Dilog
		Dialog loadingDialog = new Dialog(context,R.style.toast_dialog);
		// 可以用“返回键”取消
		loadingDialog.setCancelable(true);
		// 点击对话框外部不取消
		loadingDialog.setCanceledOnTouchOutside(false);
		
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		// The window itself is set to wrap its content, whatever the MATCH_PARENT parameters on
		// the content view.
		Window win = loadingDialog.getWindow();				
		WindowManager.LayoutParams lp = win.getAttributes(); 
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT; 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp); 

		return loadingDialog;
	}
     
	public static Dialog createLoadingDialog_(Context context) {
		return createLoadingDialog_(context, 0);

	}
}
