/*
 * A stand-in for the image manager (com.example.util.ImageManager2) that the first commit uses but
 * doesn't hold and that no public library serves. displayImage shows the default image, then on a
 * worker thread decodes a sampled bitmap of a local photo, or a clip's first frame, and shows it
 * on the UI thread unless the view has since been given another path.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager2 {
	private static ImageManager2 instance;
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageManager2 from(Context context) {
		if (instance == null)
			instance = new ImageManager2();
		return instance;
	}

	public void displayImage(final ImageView imageView, final String path, int defaultRes, final int w, final int h) {
		imageView.setImageResource(defaultRes);
		views.put(imageView, path);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = load(path, w, h);
				handler.post(new Runnable() {
					public void run() {
						if (bmp != null && path.equals(views.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private static Bitmap load(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, opts);
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			opts.inSampleSize = 1;
			while (opts.outWidth / (opts.inSampleSize * 2) >= w && opts.outHeight / (opts.inSampleSize * 2) >= h)
				opts.inSampleSize *= 2;
			opts.inJustDecodeBounds = false;
			return decode(path, opts);
		}
		try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(0);
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
