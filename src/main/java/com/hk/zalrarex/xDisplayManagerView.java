/*
 * Extends DisplayManagerView so that every touch passes through a GestureDetector before normal
 * dispatch. The first down event in a 400 ms window calls the registered listener's onTouchStart
 * and sets isOnDown. A delayed Handler message clears that flag. For example, downs at 0, 150 and
 * 450 ms notify at 0 and 450 only. Exceptions thrown while dispatching are swallowed, and the
 * event then counts as unconsumed.
 */
package com.hk.zalrarex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.microembed.displaymodule.DisplayManagerView;

public class xDisplayManagerView extends DisplayManagerView {

	private GestureDetector _gestureDetector;
	private boolean isOnDown = false;
	private IOnDisplayManagerViewListener listener;
	/**
	 * Both constructors register the same listener for plain and double-tap gestures.
	 */
	public xDisplayManagerView(Context context) {
		super(context);
		OnGestureListener onGestureListener = new OnGestureListener();
		_gestureDetector = new GestureDetector(context, onGestureListener);
		_gestureDetector.setOnDoubleTapListener(onGestureListener); 
	}
	public xDisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OnGestureListener onGestureListener = new OnGestureListener();
		_gestureDetector = new GestureDetector(context, onGestureListener);
		_gestureDetector.setOnDoubleTapListener(onGestureListener); 
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's verdict; since onDown always returns true, this view claims each
		// gesture it receives.
		return _gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event before children get it; if either call throws, false is
		// returned.
		boolean onGesture = false;  
		try{
			 _gestureDetector.onTouchEvent(ev);
			onGesture = super.dispatchTouchEvent(ev);
		}catch(Exception e) { }
		return onGesture;
	}
	
	private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String TAG = "MyOnGestureListener";
        /**
         * listener is used without a null check, so setOnDisplayManagerViewListener must be called
         * before the first touch.
         */
        public boolean onDown(MotionEvent e) {
        	// Report only the first touch within a 400 ms window
        	if(!isOnDown){
        		Log.e(TAG, "onDown");
        		listener.onTouchStart();
        		isOnDown = true;
        		mHandler.sendEmptyMessageDelayed(0, 400);
        	}
            return true;
        }
        /**
         * Scrolls are consumed here and do nothing else.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
        	return true;
        }
        public boolean onDoubleTap(MotionEvent e) {  
        	return super.onDoubleTap(e);
        }
        public boolean onDoubleTapEvent(MotionEvent e) {
        	return super.onDoubleTapEvent(e);
        }
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds the view; any message it receives clears isOnDown.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			isOnDown = false;
			super.handleMessage(msg);
		};
	};
	
	public void setOnDisplayManagerViewListener(IOnDisplayManagerViewListener l) {
		listener = l;
	}
}
