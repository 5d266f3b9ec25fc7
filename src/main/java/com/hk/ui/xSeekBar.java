package com.hk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that hands out its thumb, so a screen can place a view over the thumb's position.
 */
public class xSeekBar extends SeekBar {

	public xSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
