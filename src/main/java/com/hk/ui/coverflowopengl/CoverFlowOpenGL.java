package com.hk.ui.coverflowopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the OpenGL cover flow (no renderer is rebuilt): a plain view that draws the
 * listener's bitmaps as tiles, the selected one in the middle on top and two smaller ones on
 * each side. setSelection, a fling or a tap on a side tile brings a tile to the top and reports
 * it through tileOnTop; a tap on the top tile reports topTileClicked.
 */
public class CoverFlowOpenGL extends View {
	private static final int SIDE_TILES = 2;

	private CoverFlowListener mListener;
	private int mSelection;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector mGestureDetector;

	public CoverFlowOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (tileBox(0).contains(e.getX(), e.getY())) {
					if (mListener != null) {
						mListener.topTileClicked(CoverFlowOpenGL.this, mSelection);
					}
				} else {
					setSelection(mSelection + (e.getX() < getWidth() / 2f ? -1 : 1));
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				setSelection(mSelection + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		mListener = listener;
		invalidate();
	}

	/** @param res a drawable shown behind the tiles */
	public void setBackgroundTexture(int res) {
		setBackgroundResource(res);
	}

	/** Brings the tile at position (kept inside the list) to the top and reports it. */
	public void setSelection(int position) {
		int count = mListener == null ? 0 : mListener.getCount(this);
		if (count == 0) {
			return;
		}
		mSelection = Math.max(0, Math.min(count - 1, position));
		invalidate();
		mListener.tileOnTop(this, mSelection);
	}

	/** The square box of the tile offset places from the top one, smaller further out. */
	private RectF tileBox(int offset) {
		float side = getHeight() * 0.7f * (1 - 0.15f * Math.abs(offset));
		float x = getWidth() / 2f + offset * getHeight() * 0.4f;
		return new RectF(x - side / 2, (getHeight() - side) / 2, x + side / 2, (getHeight() + side) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outer tiles first, so nearer ones and the top one cover them.
		for (int offset = SIDE_TILES; offset >= 0; offset--) {
			drawTile(canvas, -offset);
			if (offset > 0) {
				drawTile(canvas, offset);
			}
		}
	}

	private void drawTile(Canvas canvas, int offset) {
		int position = mSelection + offset;
		Bitmap bitmap = mListener != null && position >= 0 && position < mListener.getCount(this)
				? mListener.getImage(this, position) : null;
		if (bitmap != null) {
			RectF box = tileBox(offset);
			float scale = Math.min(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
			float w = bitmap.getWidth() * scale / 2, h = bitmap.getHeight() * scale / 2;
			canvas.drawBitmap(bitmap, null, new RectF(box.centerX() - w, box.centerY() - h, box.centerX() + w, box.centerY() + h), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public interface CoverFlowListener {
		void topTileClicked(CoverFlowOpenGL view, int position);

		void tileOnTop(CoverFlowOpenGL view, int position);

		Bitmap getImage(CoverFlowOpenGL view, int position);

		int getCount(CoverFlowOpenGL view);
	}
}
