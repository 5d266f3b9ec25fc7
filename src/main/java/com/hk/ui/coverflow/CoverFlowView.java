package com.hk.ui.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A cover flow drawn as a plain view: the adapter's bitmaps as tiles centred vertically, the
 * top one in the middle with smaller ones on each side, each over its reflection. A fling or a
 * tap on a side tile brings a tile to the top and reports it through imageOnTop; a tap on the
 * top tile reports topImageClicked.
 */
public class CoverFlowView<T extends CoverFlowAdapter> extends View {
	private T mAdapter;
	private CoverFlowListener<T> mListener;
	private int mTop;
	private int mSideImages = 2;
	private int mReflectionHeight;
	private int mReflectionGap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mReflectionPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector mGestureDetector;

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReflectionPaint.setColorFilter(new LightingColorFilter(0x505050, 0));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (tileBox(0).contains(e.getX(), e.getY())) {
					if (mListener != null && mAdapter != null && mAdapter.getCount() > 0) {
						mListener.topImageClicked(CoverFlowView.this, mTop);
					}
				} else {
					select(mTop + (e.getX() < getWidth() / 2f ? -1 : 1));
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				select(mTop + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	/** Tiles are always centred vertically. */
	public void setCoverFlowGravity(CoverFlowGravity gravity) {
	}

	/** Tiles always take their size from the view's height. */
	public void setCoverFlowLayoutMode(CoverFlowLayoutMode mode) {
	}

	public void setReflectionHeight(int height) {
		mReflectionHeight = height;
		invalidate();
	}

	public void setReflectionGap(int gap) {
		mReflectionGap = gap;
		invalidate();
	}

	/** @param count the tiles shown at once, the top one included */
	public void setVisibleImage(int count) {
		mSideImages = count / 2;
		invalidate();
	}

	public void setCoverFlowListener(CoverFlowListener<T> listener) {
		mListener = listener;
	}

	/** Shows the adapter's first bitmap on top. */
	public void setAdapter(T adapter) {
		mAdapter = adapter;
		select(0);
	}

	private void select(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		mTop = Math.max(0, Math.min(count - 1, position));
		invalidate();
		if (mListener != null) {
			RectF box = tileBox(0);
			mListener.imageOnTop(this, mTop, box.left, box.top, box.right, box.bottom);
		}
	}

	/** The square box of the tile offset places from the top one, smaller further out. */
	private RectF tileBox(int offset) {
		float full = (getHeight() - mReflectionGap - mReflectionHeight) * 0.9f;
		float side = full * (1 - 0.6f * Math.abs(offset) / (mSideImages + 1));
		float x = getWidth() / 2f + offset * full * 0.5f;
		float bottom = (getHeight() + full - mReflectionGap - mReflectionHeight) / 2;
		return new RectF(x - side / 2, bottom - side, x + side / 2, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outer tiles first, so nearer ones and the top one cover them.
		for (int offset = mSideImages; offset >= 0; offset--) {
			drawTile(canvas, -offset);
			if (offset > 0) {
				drawTile(canvas, offset);
			}
		}
		if (mListener != null) {
			mListener.invalidationCompleted();
		}
	}

	private void drawTile(Canvas canvas, int offset) {
		int position = mTop + offset;
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		Bitmap bitmap = mAdapter.getImage(position);
		RectF box = tileBox(offset);
		float scale = Math.min(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale;
		RectF dst = new RectF(box.centerX() - w, box.bottom - h, box.centerX() + w, box.bottom);
		canvas.drawBitmap(bitmap, null, dst, mPaint);
		// The reflection: the tile mirrored below the gap, cut to the reflection height.
		canvas.save();
		canvas.clipRect(dst.left, dst.bottom + mReflectionGap, dst.right, dst.bottom + mReflectionGap + mReflectionHeight);
		canvas.scale(1, -1, 0, dst.bottom + mReflectionGap / 2f);
		canvas.drawBitmap(bitmap, null, dst, mReflectionPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public enum CoverFlowGravity {
		CENTER_VERTICAL
	}

	public enum CoverFlowLayoutMode {
		WRAP_CONTENT
	}

	public interface CoverFlowListener<V extends CoverFlowAdapter> {
		void imageOnTop(CoverFlowView<V> coverFlowView, int position, float left, float top, float right, float bottom);

		void topImageClicked(CoverFlowView<V> coverFlowView, int position);

		void invalidationCompleted();
	}
}
