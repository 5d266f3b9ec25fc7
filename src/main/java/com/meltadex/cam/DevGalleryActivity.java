/*
 * Shows the FileInfo list passed in the intent as a full-screen swipeable gallery, with the
 * selected file's name displayed above it. Selecting an item records its index, and Download then
 * fetches that item's URL on a background thread into a per-day folder under FileUtil.root.
 * Two-finger pinches, handled in onTouch, scale the selected view with a short animation and
 * resize its layout to a 480 by 854 base times the running scale.
 */
package com.meltadex.cam;

import android.app.Activity;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.hk.landerix.FileInfo;
import com.hk.ui.gallery.DevGalleryAdapter;
import com.hk.ui.gallery.MyGallery;
import com.hk.ui.xToast;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import x.boyue.cam.R;

/**
 * 图片浏览
 * 
 */
public class DevGalleryActivity extends Activity implements View.OnTouchListener {
	/**
	 * Static and overwritten from the default display on each onCreate, so it holds the size seen
	 * by the last activity created.
	 */
	public static int screenWidth; // 屏幕宽度
	public static int screenHeight; // 屏幕高度
	/**
	 * True only from a second finger landing more than 5 px away until a pointer lifts. Moves are
	 * ignored while it is false.
	 */
	private boolean isScale = false;
	/**
	 * The baseline spacing, moved forward only after a scale step is applied.
	 */
	private float beforeLenght = 0.0f; // 两触点距离
	private float afterLenght = 0.0f; // 两触点距离
	/**
	 * The cumulative scale, which is the start value of the next animation and the multiplier for
	 * the layout size.
	 */
	private float currentScale = 1.0f;
	private TextView fileNameText;
	private MyGallery gallery;
	private DevGalleryAdapter adapter;
	private String[] devfileUrlList;
	private ArrayList<FileInfo> fileList;
	/**
	 * Set by the selection listener and read by Download, and it stays 0 until a selection event
	 * arrives.
	 */
	private int fileIndex;
	/**
	 * df parses file names laid out as yyyyMMddHHmmss, and formatter turns them into "yyyy-MM-dd
	 * HH:mm:ss" so the date part can name a folder.
	 */
	private SimpleDateFormat df;
	private SimpleDateFormat formatter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);

		// The intent must carry extras, or getExtras() returns null and this line throws.
		int position = getIntent().getExtras().getInt("position");
		devfileUrlList = getIntent().getExtras().getStringArray("url");
		fileList = (ArrayList<FileInfo>) getIntent().getExtras().getSerializable("urllist");
		
	    df = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        
		fileNameText = (TextView) findViewById(R.id.filename_tv);
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new DevGalleryAdapter(this, this, fileList);
		gallery.setAdapter(adapter);

		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		gallery.setSelection(position);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());

	}
	/**
	* Gallery 选中监听类
	*/
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			// 显示文件名
			fileNameText.setText(fileList.get(position).getfileName());
			fileIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called on a second-pointer down or on a move while
		// isScale is set.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index bits, so a second finger landing matches
		// ACTION_POINTER_DOWN whatever its index.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
            if(beforeLenght>5f){
               isScale = true;
            }
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	if(isScale){
	    		afterLenght = spacing(event);//触点不能太小，否则不流畅。
		        // Fingers closer than 5 px are ignored, because spacing that small gives jerky
		        // scaling.
		        if(afterLenght<5f){
	                //两指捏合距离太小
	                return false;
	            }
		        float gapLenght = afterLenght - beforeLenght;// 两触点距离差值
		        if(gapLenght == 0) {
		           return false;
		        } else if(Math.abs(gapLenght) > 5f) { //满足最小间隔差
		            // Example: fingers spreading from 200 to 285.4 px give a gap of 85.4, a rate
		            // of 0.1, and a scale going from 1.0 to 1.1. The view then becomes 528 by 939
		            // (854 * 1.1 = 939.4, truncated).
		            float scaleRate = gapLenght / 854.0f;// 缩放系数
		            Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale+scaleRate, currentScale, 
		            		currentScale+scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, 
		            		Animation.RELATIVE_TO_SELF, 0.5f);// 根据两触点尺寸设置缩放比例
		            myAnimation_Scale.setDuration(100);
		            myAnimation_Scale.setFillAfter(true);//设置一个动画效果执行完毕后，View对象保留在终止的位置。
		            myAnimation_Scale.setFillEnabled(true);//设置是否应用动画的平滑变换结果
		            currentScale = currentScale+scaleRate;
		            gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams(
			            (int)(480.0f*currentScale), (int)(currentScale*854.0f)));
		            beforeLenght = afterLenght;
		        }
		        // The move is consumed even when the gap is too small to apply.
		        return true;
	    	}
	    	break;
        case MotionEvent.ACTION_POINTER_UP:
	            isScale = false;
	            break;
	    }
	    // Other events are not consumed, so the gallery still handles swipes.
	    return false;
	}
    
	/**
	 * 关闭.
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}
	
	/**
	 * 图片下载
	 * @param v
	 */
	public void Download(View v){
		// The network and file work run off the UI thread. Any failure, including a bad file name
		// or URL, is only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					// The file name is parsed with df, reformatted, and split on the space to keep
					// the "yyyy-MM-dd" part, so each file is saved in a folder for its day under
					// FileUtil.root.
					down_file(fileList.get(fileIndex).getUrl(), FileUtil.root + formatter.format(df.parse(fileList.get(fileIndex).getfileName())).split(" ")[0],
							fileList.get(fileIndex).getfileName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * The count of bytes written so far, reset at the start of each download.
	 */
	int downLoadFileSize = 0;
	int fileSize = 0;
	boolean updateStop = false;
	@SuppressWarnings("unused")
	private void down_file(String url, String path, final String name) throws Exception {
		// Clears the stop flag so that a previous stop does not cut this download short.
		updateStop = false;
		File dir = new File(path);
		// A failed mkdirs is only logged, and then the FileOutputStream below throws.
		if (!dir.exists()) { // 判断文件目录是否存在
			if (dir.mkdirs()) { // 创建文件目录
				System.out.println("已经创建文件存储目录");
			} else {
				System.out.println("创建目录失败");
			}
		}

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();
		// An unknown length (-1) or an empty body aborts before any local file is created.
		if (this.fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + "/" + name);
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		// Copies in 1024-byte chunks until the stream ends or updateStop is set.
		do {
			// 下载文件
			int numread = is.read(buf);
			if (numread == -1|| updateStop == true) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		} while (true);
		Log.e("test>>","下载完成:" + name + "=" + updateStop);
		// 不是主动停止
		if (updateStop != true) {
			SharedPreferencesMaganger.setDownloadState(DevGalleryActivity.this, name, 1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					xToast.makeText(DevGalleryActivity.this,
							R.string.file_download_finish).show();
				}
			});
		}

		try {
			fos.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

}
