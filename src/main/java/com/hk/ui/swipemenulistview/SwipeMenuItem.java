package com.hk.ui.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * One item of a swipe menu: a title on a background colour, of a given width.
 */
public class SwipeMenuItem {
	private final Context mContext;
	private int mBackground;
	private int mWidth;
	private int mTitle;
	private int mTitleSize;
	private int mTitleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/** @param colorRes a colour resource */
	public void setBackground(int colorRes) {
		mBackground = colorRes;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	/** @param title a string resource */
	public void setTitle(int title) {
		mTitle = title;
	}

	/** @param size in sp */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	/** Draws the item's background and centred title between left and left + width. */
	void draw(Canvas canvas, int left, int top, int bottom) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mContext.getResources().getColor(mBackground));
		canvas.drawRect(left, top, left + mWidth, bottom, paint);
		paint.setColor(mTitleColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTitleSize,
				mContext.getResources().getDisplayMetrics()));
		canvas.drawText(mContext.getString(mTitle), left + mWidth / 2f,
				(top + bottom - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
