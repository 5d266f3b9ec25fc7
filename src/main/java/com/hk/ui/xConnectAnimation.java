/*
 * Plays the refresh_video animation resource on one ImageView at a constant speed and stops it on
 * request.
 */
package com.hk.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import x.boyue.cam.R;

public class xConnectAnimation {
	private ImageView iv;
	private Animation anim;
	private Context context;
	public xConnectAnimation(ImageView iv, Context context){
		this.iv = iv;
		this.context = context;
		anim = AnimationUtils.loadAnimation(context, R.anim.refresh_video);   
	    // Replaces the resource's interpolator so the animation runs at even speed rather than
	    // easing in and out.
	    anim.setInterpolator(new LinearInterpolator());  
	}
	public void startAnim() {	
		iv.startAnimation(anim);  
	}
	public void stopAnim() {
		// clearAnimation cancels the running animation and returns the view to its untransformed
		// state.
		iv.clearAnimation();
	}
}
