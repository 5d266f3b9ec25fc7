/*
 * A stand-in for the vendor's video display view (com.microembed.displaymodule); the real one is
 * native and unavailable. A plain SurfaceView with one display: displayVideo converts an I420
 * buffer (Y plane w*h, then U and V planes (w/2)*(h/2) each) to a bitmap and draws it scaled to the
 * view, onto the surface when there is one and in onDraw (so a screenshot shows it too).
 */
package com.microembed.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DisplayManagerView extends SurfaceView implements SurfaceHolder.Callback {
	private final Display display = new Display();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile Bitmap frame;
	private volatile boolean hasSurface;

	public DisplayManagerView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setWillNotDraw(false);
	}

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setWillNotDraw(false);
	}

	public void setLayout(int layout) {
	}

	public void setDisplayNum(int num) {
	}

	public void setExclusive(boolean exclusive) {
	}

	public Display currentDisplay() {
		return display;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint(canvas, frame);
	}

	private void paint(Canvas canvas, Bitmap bmp) {
		canvas.drawColor(Color.BLACK);
		if (bmp != null)
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), paint);
	}

	private void show(Bitmap bmp) {
		frame = bmp;
		if (hasSurface) {
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				paint(canvas, bmp);
				holder.unlockCanvasAndPost(canvas);
			}
		}
		postInvalidate();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public class Display {
		/** Shows an I420 frame of w by h; type is the vendor's pixel-format code (0 = I420). */
		public void displayVideo(byte[] buf, int w, int h, int type) {
			int u = w * h, v = u + (w / 2) * (h / 2);
			if (w < 2 || h < 2 || buf == null || buf.length < v + (w / 2) * (h / 2))
				return;
			int[] px = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int i = (y / 2) * (w / 2) + x / 2;
					int c = 298 * ((buf[y * w + x] & 0xff) - 16);
					int d = (buf[u + i] & 0xff) - 128, e = (buf[v + i] & 0xff) - 128;
					px[y * w + x] = Color.rgb(clip((c + 409 * e + 128) >> 8),
							clip((c - 100 * d - 208 * e + 128) >> 8), clip((c + 516 * d + 128) >> 8));
				}
			}
			show(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
		}

		public void clear() {
			show(null);
		}

		private int clip(int c) {
			return c < 0 ? 0 : c > 255 ? 255 : c;
		}
	}
}
