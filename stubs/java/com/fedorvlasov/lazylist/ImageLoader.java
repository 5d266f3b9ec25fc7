/*
 * A stand-in for Fedor Vlasov's LazyList ImageLoader, which Maven Central doesn't serve.
 * DisplayImage fetches the URL on a worker thread and shows the decoded bitmap on the UI thread,
 * unless the view has since been given another URL.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String name, final String url, final ImageView imageView) {
		views.put(imageView, url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bmp;
				try (InputStream in = new URL(url).openStream()) {
					bmp = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						if (bmp != null && url.equals(views.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}
}
