package com.hk.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.io.File;
import java.util.List;

import x.boyue.cam.R;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	public List<File> thumbnailSoures;
	private Bitmap mBmp;

	public GalleryAdapter(Context context, List<File> files) {
		this.context = context;
		this.thumbnailSoures = files;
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

	/**
	 * Each call decodes the whole file again and builds a new view sized to that bitmap;
	 * convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String bmpFileName = thumbnailSoures.get(position).getAbsolutePath();
		System.out.println(bmpFileName);
		// Paths ending in "mov", in any case, show the bundled refreshing drawable instead, so
		// video files never reach decodeFile; a file that does not decode shows the default file
		// icon.
		if (bmpFileName.toLowerCase().endsWith("mov")) {
			mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.refreshing);
		} else {
			mBmp = BitmapFactory.decodeFile(bmpFileName);
		}
		if (mBmp == null) {
			mBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_defalut);
		}

		MyImageView view = new MyImageView(context, mBmp.getWidth(), mBmp.getHeight());
		view.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		view.setImageBitmap(mBmp);

		return view;
	}

}
