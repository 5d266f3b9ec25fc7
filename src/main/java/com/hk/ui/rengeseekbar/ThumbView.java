package com.hk.ui.rengeseekbar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One of RangeSeekBar's two thumbs. Dragging it moves its centre between the limits and
 * reports its value, 0 at the left limit to 300 at the right. While moving is not allowed (the
 * range is at its smallest) it only moves away from the other thumb; each new touch allows it
 * again.
 */
public class ThumbView extends ImageView {
	private static final int MAX_VALUE = 300;

	private RangeSeekBar mRangeSeekBar;
	private boolean mLeftThumb;
	private int mCenterX;
	private int mLeftLimit, mRightLimit;
	private boolean mAllowMove = true;
	private OnThumbListener mListener;

	public ThumbView(Context context) {
		super(context);
	}

	public void setRangeSeekBar(RangeSeekBar rangeSeekBar) {
		mRangeSeekBar = rangeSeekBar;
	}

	public void setLeftThumb() {
		mLeftThumb = true;
	}

	public void setRightThumb() {
		mLeftThumb = false;
	}

	public boolean isLeftThumb() {
		return mLeftThumb;
	}

	public int getCenterX() {
		return mCenterX;
	}

	/** Puts the thumb's centre at x in the bar, keeping its top and bottom. */
	public void setCenterX(int x) {
		mCenterX = x;
		int half = getMeasuredWidth() / 2;
		layout(x - half, getTop(), x - half + getMeasuredWidth(), getBottom());
	}

	public void setLimit(int left, int right) {
		mLeftLimit = left;
		mRightLimit = right;
	}

	public void setAllowMove(boolean allowMove) {
		mAllowMove = allowMove;
	}

	public void setOnThumbListener(OnThumbListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mAllowMove = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			int x = Math.max(mLeftLimit, Math.min(mRightLimit, getLeft() + (int) event.getX()));
			boolean outward = mLeftThumb ? x < mCenterX : x > mCenterX;
			if (x == mCenterX || (!mAllowMove && !outward) || mRightLimit <= mLeftLimit) {
				return true;
			}
			setCenterX(x);
			mRangeSeekBar.invalidate();
			if (mListener != null) {
				mListener.onThumbChange(MAX_VALUE * (x - mLeftLimit) / (mRightLimit - mLeftLimit));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnThumbListener {
		void onThumbChange(int value);
	}
}
