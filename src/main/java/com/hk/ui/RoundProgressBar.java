/*
 * Draws a grey full ring, a blue arc over it for the progress and the whole percentage as centred
 * text. The setters share the lock with onDraw and request a redraw through postInvalidate, so
 * they may be called off the UI thread.
 */
package com.hk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress of max, with the percentage in its middle.
 */
public class RoundProgressBar extends View {
	private int mMax = 100;
	private int mProgress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamped only above: a value over max becomes max, a negative one stays.
		mProgress = Math.min(progress, mMax);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The stroke is a sixth of the radius, and the oval is inset by that much.
		float radius = Math.min(getWidth(), getHeight()) / 2f, stroke = radius / 6;
		float x = getWidth() / 2f, y = getHeight() / 2f;
		RectF ring = new RectF(x - radius + stroke, y - radius + stroke, x + radius - stroke, y + radius - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawOval(ring, mPaint);
		// 100L keeps the product in long so it cannot overflow; 37 of 50 gives 74. A max of zero
		// or below shows 0%.
		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		mPaint.setColor(Color.rgb(0, 150, 220));
		// The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per percent.
		canvas.drawArc(ring, -90, 360 * percent / 100f, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(radius / 2);
		// Shifting by half of ascent plus descent centres the text vertically on y.
		canvas.drawText(percent + "%", x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
