/*
 * Builds a loading dialog whose image spins at a steady speed. The constructor loads the refresh
 * animation once and gives it a linear interpolator. createLoadingDialog inflates the layout,
 * starts the animation on its image and wraps the view in a styled dialog sized to its content.
 * dimiss stops that animation, so it must follow createLoadingDialog; it does not close the
 * dialog.
 */
package com.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import x.boyue.cam.R;

public class xRefreshDialog {
	 private Context context;
	 private ImageView img;
	 /**
	  * One animation shared by every dialog this object creates.
	  */
	 private Animation anim;
	 
	 
	public xRefreshDialog(Context context){
		anim = AnimationUtils.loadAnimation(context, R.anim.refresh_file);
		// A linear interpolator keeps the rotation speed even, so it does not slow at the start
		// and end of each turn.
		LinearInterpolator interpolator = new LinearInterpolator();
		this.context = context;
		anim.setInterpolator(interpolator);
	} 

	public Dialog createLoadingDialog() {  
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v = inflater.inflate(R.layout.context_refresh_dialog, null);// 得到加载view  
          
        // img is reset on each call, so dimiss only affects the image of the most recent dialog.
        img = (ImageView) v.findViewById(R.id.refresh_iv);

        img.startAnimation(anim);// 开始动画  
        
        Dialog loadingDialog = new Dialog(context, R.style.refresh_dialog);// 创建自定义样式dialog  
          
        // The back key cancels the dialog, but touches outside it do not.
        loadingDialog.setCancelable(true);
      
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT,  
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局  
         
        // Content is matched to the window, then the window is shrunk to wrap its content, so the
        // dialog takes the layout's own size.
        Window win = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        return loadingDialog;  
  
    }  
    
	/**
	 * Only clears the animation; the caller still has to dismiss the dialog, and calling this
	 * before createLoadingDialog finds img null.
	 */
	public void dimiss(){
		img.clearAnimation();
	} 	

}
