package com.hk.ui.gallery;

import android.content.Context;
import android.widget.ImageView;

/**
 * A gallery page: an ImageView that fits its picture inside the page. The picture's size (w, h)
 * that callers pass is not needed for that.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int w, int h) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
