package com.hk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows a default picture in an ImageView, then decodes the local image at path off the UI
 * thread, sampled down to about w x h, and shows it through the handler.
 */
public class AsynImageLoader {
	private final Handler mHandler;
	private final String mPath;
	private final int mWidth, mHeight;

	public AsynImageLoader(Handler handler, String path, int w, int h) {
		mHandler = handler;
		mPath = path;
		mWidth = w;
		mHeight = h;
	}

	public void loadBitmap(final ImageView imageView, int defaultRes) {
		imageView.setImageResource(defaultRes);
		new Thread() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mPath, options);
				options.inSampleSize = Math.max(1, Math.min(options.outWidth / mWidth, options.outHeight / mHeight));
				options.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}
}
