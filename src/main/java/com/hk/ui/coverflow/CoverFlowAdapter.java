package com.hk.ui.coverflow;

import android.graphics.Bitmap;

/**
 * The bitmaps that a CoverFlowView shows, by position.
 */
public abstract class CoverFlowAdapter {
	public abstract int getCount();

	public abstract Bitmap getImage(int position);
}
