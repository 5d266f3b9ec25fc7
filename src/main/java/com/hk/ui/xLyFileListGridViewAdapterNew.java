/*
 * Fills a grid of file cells: a thumbnail loaded by ImageManager2, the name, and a duration row
 * for names ending in "mov". Check marks live in the static isBtnChecked map, keyed by file name
 * and shared by every instance, while the selected FileInfo objects go to the activity's
 * selectList. Whether a cell shows a check box, and which mark it shows, depends on
 * Global.isEditMode and Global.isAllSelect. Outside edit mode a tap opens the file in a viewer. A
 * long press there instead switches to edit mode, selects the pressed file and refreshes the
 * activity's outer list so every grid rebinds.
 */
package com.hk.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.ly.FileActivity;
import com.example.util.ImageManager2;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

public class xLyFileListGridViewAdapterNew extends BaseAdapter {
	private Context context;
	public List<FileInfo> DataSource;
	private FileActivity activity;
	private LayoutInflater mGroupInflater;
	private String path;
	private View.OnLongClickListener editModeLongClickListener;
	private View.OnClickListener IconOnClickListener;
	private boolean isEditMode = true;
	/**
	 * Name of the file that was long-pressed last; the next bind of that name shows it checked and
	 * clears this back to empty.
	 */
	private String isLongClicekFile = "";
	/**
	 * Keyed only by name, so files with the same name in different grids share one check state.
	 */
	public static Map<String, Boolean> isBtnChecked = new HashMap<String, Boolean>();
	public ArrayList<FileInfo> selectList = new ArrayList<FileInfo>();


	public xLyFileListGridViewAdapterNew(Context context,
			List<FileInfo> DataSourceList, FileActivity activity) {
		this.context = context;
		mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = DataSourceList;
		this.activity = activity;
		initDate();

	}

	/**
	 * Marks every name in this adapter unchecked; since the map is static, this also resets those
	 * names for other instances.
	 */
	private void initDate() {
		for (int i = 0; i < DataSource.size(); i++) {
			getIsSelected().put(DataSource.get(i).getfileName(), false);
		}

	}

	public static Map<String, Boolean> getIsSelected() {
		return isBtnChecked;
	}


	@Override
	public int getCount() {
		int count = 0;
		if (DataSource != null) {
			count = DataSource.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(
						R.layout.item_filelist_gridview, null);
				holder = new ItemHolder();
				AbsListView.LayoutParams lp = null;		
				
					 lp= new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				 
				convertView.setLayoutParams(lp);
				// The holder is tagged before its fields are filled; it is the same object, so the
				// later lookups still reach recycled views.
				convertView.setTag(holder);

				holder.I = (ImageView) convertView
						.findViewById(R.id.file_img);
				holder.TI = (ImageView) convertView.findViewById(R.id.videofile_flag);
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
				final String fileName = info.getfileName();
				final String filePath = info.getFilePath();

				holder.O.setText(fileName);

				holder.I
						.setOnClickListener(new onCheckItemOnClickListener(
								holder, fileName, filePath));
				holder.I.setOnLongClickListener(new editModeLongClickListener(holder,fileName,filePath));

				// endsWith is case-sensitive, so only names ending in lowercase "mov" show the
				// duration row, which reads the file's metadata during the bind.
				if (fileName.endsWith("mov")) {
					holder.RI.setVisibility(View.VISIBLE);
					holder.N.setText(getPlayTime(filePath));
				} else {
					holder.RI.setVisibility(View.GONE);
				}
				
				// Shows the placeholder drawable until ImageManager2 supplies a 100 by 100
				// thumbnail for the path.
				ImageManager2.from(context).displayImage(holder.I, filePath, R.drawable.file_defalut,100,100);
				
				if (Global.isEditMode) {

					// All-select marks the cell checked in the map only; it adds nothing to the
					// activity's selectList here.
					if (Global.isAllSelect == true){
						isBtnChecked.put(fileName, true);
						holder.SI.setBackgroundResource(R.drawable.check_icon);
						holder.SI.setVisibility(View.VISIBLE);
					}else{
						
						// The long-pressed file shows checked on its first rebind, and the marker
						// is then cleared so later binds use the map.
						if (isLongClicekFile.equals(fileName)) {
							isBtnChecked.put(fileName, true);
							isLongClicekFile = "";
							holder.SI.setBackgroundResource(R.drawable.check_icon);
	
						} else {
							// initDate put every name of this adapter into the map, so this lookup
							// finds an entry for names from DataSource.
							if (isBtnChecked.get(fileName)) {
								holder.SI.setBackgroundResource(R.drawable.check_icon);
							} else {
								holder.SI.setBackgroundResource(R.drawable.uncheck_icon);
								isBtnChecked.put(fileName, false);
							}
	
						}
						holder.SI.setVisibility(View.VISIBLE);
					}

				} else {
					// Outside edit mode every bound cell resets its name to unchecked, so checks
					// clear as cells rebind after leaving edit mode.
					isBtnChecked.put(fileName, false);
					holder.SI.setVisibility(View.GONE);
					holder.SI.setBackgroundResource(R.drawable.uncheck_icon);

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * After an empty background step, onPostExecute gives names not ending in ".jpg" the
	 * placeholder background.
	 */
	class BindAdapterAsyncTask extends AsyncTask<Void, Void, Integer> {
		String fileName, filePath;
		ItemHolder holder;

		BindAdapterAsyncTask(String fileName, String filePath, ItemHolder holder) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.holder = holder;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(!fileName.endsWith(".jpg")){
				holder.I.setBackgroundResource(R.drawable.file_defalut);
			}
			
			super.onPostExecute(result);
		}

	}

	
	/**
	 * Defers the same displayImage call used in getView until onPostExecute on the UI thread.
	 */
	class ImageViewAsyncTask extends AsyncTask<Void, Void, Integer> {
		String filePath;
		ItemHolder holder;

		ImageViewAsyncTask(ItemHolder holder, String filePath) {
			this.filePath = filePath;
			this.holder = holder;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ImageManager2.from(context).displayImage(holder.I, filePath, R.drawable.file_defalut,100,100);
			
			super.onPostExecute(result);
		}

	}

	class editModeLongClickListener implements View.OnLongClickListener {
		ItemHolder itemHolder;
		String fileName,filePath;

		public editModeLongClickListener(ItemHolder itemHolder,String fileName,String filePath) {
			this.itemHolder = itemHolder;
			this.fileName = fileName;
			this.filePath = filePath;

		}

		@Override
		public boolean onLongClick(View v) {
			// Only acts outside edit mode; here it opens the activity's edit view, selects this
			// file and flags it for the next bind.
			if (Global.isEditMode == false) {
				activity.editView();
				activity.selectList.add(new FileInfo(fileName,null,filePath));
				Global.isEditMode = true;
				isBtnChecked.put(fileName, true);
				// Refreshing the activity's outer list rebinds every grid, so all cells show their
				// check boxes at once.
				activity.localFileListAdapter.notifyDataSetChanged();
				isLongClicekFile = fileName;
				// Consumed, so no click on release unticks the file just selected.
				return true;
			}

			return false;
		}

	}

	class onCheckItemOnClickListener implements View.OnClickListener {
		ItemHolder itemHolder;
		String fileName, filePath;

		public onCheckItemOnClickListener(ItemHolder itemHolder,
				String fileName, String filePath) {

			this.itemHolder = itemHolder;
			this.fileName = fileName;
			this.filePath = filePath;

		}

		@Override
		public void onClick(View v) {
			if (Global.isEditMode) {
				System.out.println("isEditMode");
				// Toggles the mark; unchecking removes every selectList entry with this name, not
				// just the first.
				if (isBtnChecked.get(fileName)) {
					itemHolder.SI
							.setBackgroundResource(R.drawable.uncheck_icon);
					isBtnChecked.put(fileName, false);
					// drop the unchecked file from the activity's selection
					Iterator<FileInfo> it = activity.selectList.iterator();
					while (it.hasNext()) {
						FileInfo f = it.next();
						if (f.getfileName().equals(fileName))
							it.remove();
					}

				} else {
					itemHolder.SI
							.setBackgroundResource(R.drawable.check_icon);
					isBtnChecked.put(fileName, true);
					activity.selectList.add(new FileInfo(fileName,null,filePath));
				}

			} else {
				
				if(fileName.endsWith("mov")||fileName.endsWith("MOV")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(filePath)),"video/*");
					activity.startActivity(intent);
					
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
					activity.startActivity(intent); 
				}

				System.out.println("isPlayMode:" + filePath);
			}

		}
	}

	/**
	 * Returns "" if the retriever rejects the path; otherwise the duration in milliseconds is
	 * formatted, so 65000 becomes "01:05".
	 */
	private String getPlayTime(String mUri) {
		String duration = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(mUri);
			duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = formatLongToTimeStr(Long.valueOf(duration));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			try {
				// The retriever is released on both the success and failure paths.
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return duration;
	}

	/**
	 * Milliseconds to "mm:ss", for example 125000 gives 125 s, which is 2 min 5 s, shown as
	 * "02:05"; an hour or more leads with the hours, so 3660000 gives "01:01:00".
	 */
	private static String formatLongToTimeStr(Long l) {
		 int minute = 0, second = 0;
		 String hour = "";
	        // Integer division drops leftover milliseconds, so 125999 gives 125 seconds and still
	        // shows "02:05".
	        second = l.intValue() / 1000;
	        if (second >= 60) {
	                minute = second / 60;
	                second = second % 60;
	        }
	        if(minute >= 60){
	        	hour = getTwoLength(minute / 60) + ":";
	        	minute = minute % 60;
	        }
	        return new StringBuilder().append(hour).append(getTwoLength(minute))
	                    .append(":").append(getTwoLength(second)).toString();
	}

	/**
	 * Pads values below 10 with a zero, such as 5 to "05"; larger values keep all their digits, so
	 * 125 stays "125".
	 */
	private static String getTwoLength(final int data) {
		if (data < 10) {
			return "0" + data;
		} else {
			return "" + data;
		}
	}
	
	/**
	 * Stores the flag on this instance; getView and the listeners read Global.isEditMode instead.
	 */
	public void setEditMode(boolean isEditMode){
		this.isEditMode = isEditMode;
		
	}


}
