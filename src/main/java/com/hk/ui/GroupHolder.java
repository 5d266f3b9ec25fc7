/*
 * Caches the views of one file-list group row so a recycled row skips repeated view lookups; the
 * adapter here fills fileDate and fileCount.
 */
package com.hk.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupHolder {  
	public ImageView deleteImg;
	public ImageView playImg;
	public ImageView settingImg;
	public ImageView iconImg;
	public ImageView stateImg;
	public TextView fileCount;
	public TextView fileDate;
	public TextView devid;
	public ImageView thumbnailImg;
}
