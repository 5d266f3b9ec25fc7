/*
 * Reads an Activity's current display metrics into one reused DisplayMetrics instance and returns
 * the height or the width in pixels.
 */
package com.hk.calnovan;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {
	DisplayMetrics   dm = new DisplayMetrics();
	public int getScueenHigh(Activity ct)
	{
		ct.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public int getScueenWidth(Activity ct)
	{
		ct.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
