/*
 * Shows the help layout; goBack, bound to a view's click in that layout, finishes this screen so
 * the one below it shows again.
 */
package com.meltadex.cam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import x.boyue.cam.R;

/**
 * The help screen opened from AppSettingActivity.
 */
public class MainHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

	public void goBack(View v) {
		finish();
	}
}
