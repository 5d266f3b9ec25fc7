/*
 * Shows a dialog with a round progress bar and a cancel button. The bar's maximum is fixed when
 * the dialog is built, and each updateProgress call moves it forward one step. The views are
 * looked up in onCreate, so downPb stays null until the dialog has been created.
 */
package com.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import x.boyue.cam.R;

public class xDownloadDialog extends Dialog {
	Context context;
	public xDownloadDialog(Context context, int theme, int
			maxProgress, android.view.View.OnClickListener cancelOnClickListener) {
		super(context, theme);
		this.context = context;
		this.maxProgress = maxProgress;
		this.cancelOnClickListener = cancelOnClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.download_progress);  
        initView();
	}

	private void initView() {
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		// Cancel runs only the caller's listener; closing the dialog is left to that listener.
		cancelBtn.setOnClickListener(cancelOnClickListener);
		downPb = (RoundProgressBar) findViewById(R.id.download_rpb);
		downPb.setMax(maxProgress);
	}
	private boolean updateStop = false;
	private int maxProgress = 0;
	private int progress = 0;
	/**
	 * The counter is pre-incremented and never reset: with maxProgress 50, the bar is full after
	 * 50 calls, and a reused dialog carries on from its last count.
	 */
	public void updateProgress(){
		this.downPb.setProgress(++progress);
		System.out.println("progress = " + progress);
	}
	
	public RoundProgressBar downPb;
	public TextView downTv;
	public TextView downVer;
	public TextView downVerInfo;
	private Button updateBtn;
	private RelativeLayout loadingView;
	private TextView cancelBtn;
	
	private View.OnClickListener cancelOnClickListener;
}
