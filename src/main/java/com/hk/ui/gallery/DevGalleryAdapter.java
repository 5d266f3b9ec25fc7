/*
 * Feeds a Gallery with one full-screen image view per FileInfo in the list, and hands each file's
 * name and URL to an ImageLoader that fills the view. The adapter keeps the caller's list itself,
 * so later changes to it show up on the next getView.
 */
package com.hk.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.hk.landerix.FileInfo;

import java.util.ArrayList;

public class DevGalleryAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<FileInfo> thumbnailSoures;
	private Activity activity;
	public ImageLoader imageLoader;

	public DevGalleryAdapter(Activity activity, Context c, ArrayList<FileInfo> files) {
		context = c;
		thumbnailSoures = files;
		this.activity = activity;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// return the number of images
		return thumbnailSoures.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call builds a fresh view, with 1920 and 1080 passed to
		// MyImageView as its size arguments.
		MyImageView vi = new MyImageView(context, 1920, 1080);
		vi.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		// Position indexes thumbnailSoures directly, so it must be below getCount().
		imageLoader.DisplayImage(thumbnailSoures.get(position).getfileName(),
				thumbnailSoures.get(position).getUrl(), vi);
		vi.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return vi;
	}

}
