/*
 * Measures a grid at its full content height instead of a scrolling window, so every row is laid
 * out when it sits inside a scrolling parent.
 */
package com.hk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容高度完全展开，用于嵌套在ScrollView中
 *
 */
public class xListGridView extends GridView {

	public xListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int width_measureSpec, int height_measureSpec) {
		try
        {
                // Shifting right by two keeps the bound within MeasureSpec's 30 size bits, because
                // the top two bits hold the mode.
                int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(width_measureSpec, expandSpec);
        }
        catch (Exception e)
        {
        }
	}
}
