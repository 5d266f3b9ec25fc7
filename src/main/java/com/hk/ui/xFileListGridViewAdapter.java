/*
 * Binds a list of FileInfo records to grid cells, each showing a thumbnail, the file name, a check
 * icon and, for names ending in "mov", a duration read from the file. Check state is kept per file
 * name in the static isBtnChecked map, so all instances of the class share it. When
 * Global.isEditMode is set, a tap on a thumbnail toggles that name's flag, adds or removes a
 * matching FileInfo in the activity's selectList and updates its count label. Outside edit mode, a
 * tap opens the file through an ACTION_VIEW intent typed as video or image. Global.isAllSelect
 * makes every bound cell checked, and the caller's long-click listener is attached to each
 * thumbnail unchanged.
 */
package com.hk.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.cam.MainFileActivity;
import com.example.util.ImageManager2;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

/**
 * 
 * 系统文件列表适配器
 * 
 */
public class xFileListGridViewAdapter extends BaseAdapter {

	/**
	 * Keyed by file name rather than position, so two records with the same name share one flag.
	 */
	public static Map<String, Boolean> isBtnChecked = new HashMap<String, Boolean>();
	private LayoutInflater mGroupInflater;;
	private boolean isEditMode = true;
	private View.OnLongClickListener editModeLongClickListener;
	private View.OnClickListener IconOnClickListener;
	/**
	 * Each bind appends the cell's check image, so a recycled cell is added again every time it is
	 * rebound; updateListCheckBox walks this list.
	 */
	private List<View> views = new ArrayList<View>();
	public List<FileInfo> DataSource;
	public ArrayList<FileInfo> selectList = new ArrayList<FileInfo>();
	private Context context;
	private MainFileActivity activity;
	/**
	 * The click listener sets this from the tapped row and reads it back in the same click to
	 * build the intent.
	 */
	private String path;

	public xFileListGridViewAdapter(Context c,
			List<FileInfo> DataSourceList,MainFileActivity activity,View.OnLongClickListener listener) {
		context = c;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = DataSourceList;
		this.activity=activity;
		editModeLongClickListener=listener;
	}

	@Override
	public int getCount() {
		// A null DataSource gives an empty grid rather than an exception.
		int count = 0;
		if (DataSource != null)
			count = DataSource.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// getView and the click listener read records straight from DataSource by position, not
		// through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ItemHolder holder;
			// View-holder pattern: inflate once and cache the subviews in the tag, so recycled
			// cells skip findViewById.
			if (convertView == null) {
				convertView = mGroupInflater.inflate(
						R.layout.item_filelist_gridview, null);
				holder = new ItemHolder();

				// MATCH_PARENT width fills the grid column, and WRAP_CONTENT height takes the
				// inflated layout's own height.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
				holder.I = (ImageView) convertView
						.findViewById(R.id.file_img);
				holder.TI = (ImageView) convertView
						.findViewById(R.id.videofile_flag);
				holder.SI = (ImageView) convertView
						.findViewById(R.id.check_img);
				holder.RI = (RelativeLayout) convertView
						.findViewById(R.id.video_info_lv);
				holder.O = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.N = (TextView) convertView
						.findViewById(R.id.video_time_tv);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			FileInfo info = null;
			if (DataSource != null) {
				info = DataSource.get(position);
			}
			if (info != null && holder != null) {
				String fileName=info.getfileName();
				// Outside edit mode each bind resets this name's flag to false; in edit mode it keeps
				// the file's check, so a checked file scrolled out and back stays checked.
				isBtnChecked.put(fileName, Global.isEditMode && Boolean.TRUE.equals(isBtnChecked.get(fileName)));
				views.add(holder.SI);
				holder.O.setText(fileName);
				String filePath=info.getFilePath();
				holder.I.setOnClickListener(new CheckedFileOnClickListener(position, holder.SI));
				holder.I.setOnLongClickListener(editModeLongClickListener);
				// Case-sensitive suffix test: "a.mov" shows the duration panel, while "a.MOV"
				// hides it.
				if (fileName.endsWith("mov")) {
					holder.RI.setVisibility(View.VISIBLE);
					// The duration is read from the file's metadata synchronously during the bind,
					// on the thread that calls getView.
					holder.N.setText(getPlayTime(filePath));
				} else {
					holder.RI.setVisibility(View.GONE);
				}
				
				// Loads a 100×100 thumbnail, with file_defalut shown until the image is ready or
				// if it cannot be loaded.
				ImageManager2.from(context).displayImage(holder.I, filePath, R.drawable.file_defalut, 100, 100);
				// In edit mode with all-select on, the cell is forced to checked whatever earlier
				// taps did; otherwise the icon mirrors the name's flag. Outside edit mode this
				// step leaves the check icon as it is.
				if(Global.isEditMode)
					if(Global.isAllSelect){
						isBtnChecked.put(fileName, true);
						holder.SI.setBackgroundResource(R.drawable.check_icon);
						holder.SI.setVisibility(View.VISIBLE);
					}else{
						holder.SI.setBackgroundResource(isBtnChecked.get(fileName) ? R.drawable.check_icon : R.drawable.uncheck_icon);
					}
				
			}

		} catch (Exception e) {
			// Any failure while binding is printed, and the convertView is returned as far as it
			// was filled.
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * listview item 选中按钮事件监听器
	 *
	 */
	class CheckedFileOnClickListener implements View.OnClickListener {
		int position;
		ImageView iv;
		String name;
		public CheckedFileOnClickListener(int pos, ImageView img) {
			position = pos;
			iv = img;
		}

		@Override
		public void onClick(View v) {
			name = DataSource.get(position).getfileName();
			path=DataSource.get(position).getFilePath();
			if (Global.isEditMode) {
				System.out.println("isEditMode");
				// A checked file is unchecked and the first selectList entry with the same name is
				// removed; an unchecked one is checked and a new FileInfo with this name and path
				// is appended.
				if (isBtnChecked.get(name)) {
					iv.setBackgroundResource(R.drawable.uncheck_icon);
					isBtnChecked.put(name, false);
					for(FileInfo f : activity.selectList){
						if(f.getfileName().equals(name)){
							activity.selectList.remove(f);
							// Stopping right after the removal keeps the for-each from advancing
							// over a list it has just modified, which would throw
							// ConcurrentModificationException.
							break;
						}
				     }
				
					
				} else {
					iv.setBackgroundResource(R.drawable.check_icon);
					isBtnChecked.put(name, true);
					activity.selectList.add(new FileInfo(name,null,path));
				}
				// The label shows the list size after the toggle, for example "1" after checking
				// two files and unchecking one.
				activity.selectcountTv.setText(activity.selectList
						.size() + "");
				System.out.println("selectList.size()="
						+ activity.selectList.size()
						+ "  " + position);
	
			} else {// 查看文件
					System.out.println(path);
					if(name.endsWith("mov")){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
						activity.startActivity(intent);
						}
				
					
				System.out.println("isPlayMode");
			}
		}

	}
	/**
	 * With the adapter's isEditMode field true, which is its default, every tracked check image
	 * gets the unchecked background and is shown; with it false, they are all hidden.
	 */
	public void updateListCheckBox() {
		for (View view : views) {
			ImageView img = (ImageView) view;
			// This reads the field set by setEditMode, not Global.isEditMode, which getView and
			// the click listener use.
			if (isEditMode) {
				view.setBackgroundResource(R.drawable.uncheck_icon);
				for (Boolean val : isBtnChecked.values()) {
					if (val)
						break;
				}
				img.setVisibility(View.VISIBLE);

			} else {
				img.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Reads the duration in milliseconds and formats it. It returns "" when setDataSource rejects
	 * the path, and the retriever is released in every case.
	 */
	private String getPlayTime(String mUri) {
		String time = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
		try {
			mmr.setDataSource(mUri);//设置数据源
			time= mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//播放时长单位为毫秒
			time=formatLongToTimeStr(Long.valueOf(time));
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();

		} catch (IllegalStateException ex) {

			ex.printStackTrace();

		} finally {
			// release declares IOException, so it gets its own try inside the finally block.
			try {
				mmr.release();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return time;
	
	
	}
	
	/**
	 * Milliseconds to "mm:ss", led by the hours from an hour on: 125000 gives 125 s, which is
	 * "02:05"; 3700000 gives 61 min 40 s, which is "01:01:40".
	 */
	private static String formatLongToTimeStr(Long l) {
		int minute = 0;
		int second = 0;
		String hour = "";
		// intValue keeps the low 32 bits, and dividing by 1000 drops the milliseconds, so 1999 ms
		// gives 1 second.
		second = l.intValue() / 1000;

		if (second >= 60) {
			minute = second / 60;         // 转换分钟
			second = second % 60;         // 剩余秒数
		}
		// Hours are not reduced further, so 100 hours prints as "100:00:00".
		if (minute >= 60) {
			hour = getTwoLength(minute / 60) + ":";
			minute = minute % 60;
		}
		return hour + getTwoLength(minute) + ":" + getTwoLength(second);
	}

	/**
	 * Pads single digits with a leading zero: 5 gives "05", and 12 stays "12".
	 */
	private static String getTwoLength(final int data) {
		return data < 10 ? "0" + data : "" + data;
	}

	/**
	 * This only changes what updateListCheckBox sees; binding and clicks follow Global.isEditMode.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	
	/**
	 * 把图片加载成缩略图
	 * */
	class ImageViewAsyncTask extends AsyncTask<Void, Void, Integer> {
		String filePath;
		ImageView imageView;
		ImageViewAsyncTask(String filePath, ImageView imageView) {
			this.filePath = filePath;
			this.imageView = imageView;
		}
		
		protected Integer doInBackground(Void... unused) {
			return null;
		}

		protected void onPostExecute(Integer ret) {
			// A Handler created here, in onPostExecute on the main thread, binds to the main
			// looper, and the loader targets 100×100 with file_defalut as the default.
			AsynImageLoader mImageAsynLoader = new AsynImageLoader(new Handler(), filePath, 100 ,100);			
			mImageAsynLoader.loadBitmap(imageView,R.drawable.file_defalut);
			super.onPostExecute(ret);
		}
	
}
	
	/**
	 * 非jpg文件显示默认图标
	 * */
	class BindAdapterAsyncTask extends AsyncTask<Void, Void, Integer> {
			String fileName;
			String filePath;
			ItemHolder holder;
			BindAdapterAsyncTask(String fileName, String filePath, ItemHolder holder) {
				this.fileName = fileName;
				this.filePath = filePath;
				this.holder = holder;
			}
			
			protected Integer doInBackground(Void... unused) {
				return null;
			}

			protected void onPostExecute(Integer ret) {
				if (!fileName.endsWith(".jpg")) {
					holder.I.setBackgroundResource(R.drawable.file_defalut);
				}
				super.onPostExecute(ret);
			}
	}

	
}
