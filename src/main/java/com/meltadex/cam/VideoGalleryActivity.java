/*
 * Shows a full-screen cover flow of twelve images, each a copy of the app icon, in a vertically
 * centred strip with reflections and nine covers visible at once. MyCoverFlowAdapter feeds imgList
 * to the view by position, and the three listener callbacks do nothing.
 */
package com.meltadex.cam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.hk.ui.coverflow.CoverFlowAdapter;
import com.hk.ui.coverflow.CoverFlowView;

import java.util.ArrayList;

import x.boyue.cam.R;

// 视频相册
public class VideoGalleryActivity extends Activity {
	private ArrayList<Bitmap> imgList;
	private String filePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes come before setContentView, because requestWindowFeature must be
		// called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_video_gallery);
		
		// An unchecked cast, so the layout's coverflow view must be a CoverFlowView.
		CoverFlowView<MyCoverFlowAdapter> mCoverFlowView = (CoverFlowView<MyCoverFlowAdapter>) findViewById(R.id.coverflow);
		mCoverFlowView.setCoverFlowGravity(CoverFlowView.CoverFlowGravity.CENTER_VERTICAL);
		mCoverFlowView.setCoverFlowLayoutMode(CoverFlowView.CoverFlowLayoutMode.WRAP_CONTENT);
		mCoverFlowView.setReflectionHeight(30);
		mCoverFlowView.setReflectionGap(20);
		mCoverFlowView.setVisibleImage(9);
		
		// Twelve separate decodes of the same drawable, so every cover shows the same picture.
		imgList = new ArrayList<Bitmap>();
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		// Top-image and click events are received but ignored.
		mCoverFlowView.setCoverFlowListener(new CoverFlowView.CoverFlowListener<MyCoverFlowAdapter>(){
				@Override
				public void imageOnTop(CoverFlowView<MyCoverFlowAdapter> coverFlowView,
						int position, float left, float top, float right, float bottom) {
				}
	
				@Override
				public void topImageClicked(
						CoverFlowView<MyCoverFlowAdapter> coverFlowView,
						int position) {
				}
	
				@Override
				public void invalidationCompleted() {
				}
			});
		MyCoverFlowAdapter adapter = new MyCoverFlowAdapter();
		mCoverFlowView.setAdapter(adapter);
	}
	
	/**
	 * Reads imgList each time it is called, so the list must be filled before setAdapter, as
	 * onCreate does; getImage expects positions 0 to getCount()-1.
	 */
	public class MyCoverFlowAdapter extends CoverFlowAdapter {
		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Bitmap getImage(int position) {
			return imgList.get(position);
		}
	}
}
