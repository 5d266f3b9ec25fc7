/*
 * Public fields that cache the views of one list or grid item, plus the item's position, so an
 * adapter can rebind a recycled row without searching its view tree again.
 */
package com.hk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemHolder {  
	public TextView N;
	public TextView T;
	public TextView O;
	public TextView S;
	public TextView E;
	public Button B;
	public ProgressBar P;
	public LinearLayout LI;
	public RelativeLayout RI;
	public ImageView VI;
	public CheckBox  CB;
	public ImageView I;
	public ImageView SI;
	public ImageView TI;
	public View V;
	public xListGridView GV;

	public int position;

}
