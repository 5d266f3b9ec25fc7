/*
 * Shows the static discover tab layout; no data or callbacks are wired up here.
 */
package com.meltadex.cam;

import android.app.Activity;
import android.os.Bundle;

import x.boyue.cam.R;

public class DiscoverActivity extends Activity {
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_discover);
	    }
}
