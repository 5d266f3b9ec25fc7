/*
 * Binds FileInfo records to grid cells and handles check selection and opening files. Check flags
 * are kept per name in the static isBtnChecked map, exposed through getIsSelected and set to false
 * for every name on construction, alongside per-position all-select marks in isAllSelectCheckFile.
 * A long press outside edit mode calls activity.editView, adds the file to selectList, sets
 * Global.isEditMode, refreshes activity.localFileListAdapter and records the name so the next bind
 * shows it checked. A tap in edit mode toggles the flag and the selectList entry; outside edit
 * mode it opens the file through an ACTION_VIEW intent started from context. In edit mode, getView
 * checks in this order: Global.isAllSelect, then the position's mark, then the long-pressed name,
 * then the flag.
 */
package com.hk.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.cam.MainFileActivity;
import com.meltadex.ly.FileActivity;
import com.example.util.ImageManager2;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

/**
 * 
 * 系统文件列表适配器
 * 
 */
public class xFileListGridViewAdapterNew extends BaseAdapter {

	public static Map<String, Boolean> isBtnChecked = new HashMap<String, Boolean>();
	private LayoutInflater mGroupInflater;
	private MainFileActivity lyFileactivity;
	private boolean isEditMode = true;
	/**
	 * Positions that were bound while all-select was on. The next normal-mode bind of such a
	 * position clears both its mark and its name's flag, so turning all-select off unchecks cells
	 * as they are redrawn.
	 */
	private Map<Integer, Boolean> isAllSelectCheckFile = new HashMap<Integer, Boolean>();
	private View.OnLongClickListener editModeLongClickListener;
	private View.OnClickListener IconOnClickListener;

	public List<FileInfo> DataSource;
	private Context context;
	private MainFileActivity activity;
	private static String TAG="xFileListGridViewAdapterNew";
	/**
	 * Name of the file long-pressed into edit mode. The next bind of that name checks it and
	 * resets this field to "".
	 */
	private String isLongClicekFile="";
	private String path;
	private boolean isAllSelect=false;
	private boolean first=true;
	public xFileListGridViewAdapterNew(Context c,
			List<FileInfo> DataSourceList,MainFileActivity activity) {
		context = c;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = DataSourceList;
		this.activity=activity;
		// initDate calls DataSource.size(), so the list passed in must not be null.
		initDate();
	}
	public xFileListGridViewAdapterNew(Context c,
			List<FileInfo> DataSourceList,FileActivity activity) {
		context = c;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource = DataSourceList;
		this.activity=lyFileactivity;
		initDate();
	}

	/**
	 * Resets the static flag of every listed name to false, which also clears checks left by an
	 * earlier adapter for the same names. It marks indexes 0 to size-1 as not all-selected. It
	 * runs only at construction, so records added to DataSource afterwards get no
	 * isAllSelectCheckFile entry.
	 */
	private void initDate() {
		for (int i = 0; i < DataSource.size(); i++)
			getIsSelected().put(DataSource.get(i).getfileName(), false);
		for(int j=0;j<DataSource.size();j++){
			isAllSelectCheckFile.put(j, false);
		}
	}
	/**
	 * Returns the live static map, so changes made by callers are seen by every instance.
	 */
	public static Map<String, Boolean> getIsSelected() {
		return isBtnChecked;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (DataSource != null)
			count = DataSource.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ItemHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(
						R.layout.item_filelist_gridview, null);
				holder = new ItemHolder();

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
				String filePath=info.getFilePath();
				holder.O.setText(fileName);
				holder.I.setOnClickListener(new onCheckItemOnClickListener(holder,fileName,filePath));
				holder.I.setOnLongClickListener(new editModeLongClickListener(holder,fileName,filePath));
				// The suffix is compared after lowercasing, so both "a.MOV" and "a.mov" show the
				// video panel; no duration text is set here.
				if (fileName.toLowerCase().endsWith("mov")) {
					holder.RI.setVisibility(View.VISIBLE);
				} else {
					holder.RI.setVisibility(View.GONE);
				}
				// Loads a 100×100 thumbnail, with file_defalut as the placeholder.
				ImageManager2.from(context).displayImage(holder.I, filePath, R.drawable.file_defalut, 100, 100);
				if(Global.isEditMode){
					// In edit mode the check image is always visible, and only its icon varies.
					holder.SI.setVisibility(View.VISIBLE);
					Log.e("getView",position+"..."+isAllSelectCheckFile.get(position));
					if(Global.isAllSelect){//全选状态
						isBtnChecked.put(fileName, true);
						holder.SI.setBackgroundResource(R.drawable.check_icon);
						// Marks the position so the first bind after all-select is turned off
						// resets the cell.
						isAllSelectCheckFile.put(position, true);
					}else{//正常选择
						// For example, with no all-select mark, a cell whose name was just
						// long-pressed shows checked and consumes the recorded name; any other
						// cell shows its flag.
						if(!isAllSelectCheckFile.get(position)){//第一次必为此
									if(isLongClicekFile.equals(fileName)){//长按选中的
										isBtnChecked.put(fileName, true);
										isLongClicekFile="";
										holder.SI.setBackgroundResource(R.drawable.check_icon);
									}else 
										if(isBtnChecked.get(fileName)){//手动选中的文件
											holder.SI.setBackgroundResource(R.drawable.check_icon);
										}else{//未选中
											holder.SI.setBackgroundResource(R.drawable.uncheck_icon);
										}
						}
						else{//全选或者全不选时需要
							// For example, with all-select on, cell 3 binds checked and is marked;
							// once all-select is off, its next bind shows it unchecked and clears
							// both the mark and the flag, and later taps then toggle it normally.
							holder.SI.setBackgroundResource(R.drawable.uncheck_icon);
							isAllSelectCheckFile.put(position, false);
							isBtnChecked.put(fileName, false);
						}
					}
				}else{
					// Outside edit mode each bind clears the name's flag and hides and resets the
					// icon, so leaving edit mode drops every check as cells redraw.
					isBtnChecked.put(fileName, false);
					holder.SI.setVisibility(View.GONE);
					holder.SI.setBackgroundResource(R.drawable.uncheck_icon);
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
	 * Captures the name and path at bind time; rebinding a recycled cell installs a new listener
	 * in its place.
	 */
	class editModeLongClickListener implements View.OnLongClickListener{

		ItemHolder itemHolder;
		String fileName;
		String filePath;
		public editModeLongClickListener(ItemHolder itemHolder, String fileName,
				String filePath) {
			this.itemHolder=itemHolder;
			this.fileName=fileName;
			this.filePath=filePath;
		}

		@Override
		public boolean onLongClick(View v) {// 长按时，进入编辑模式
			// In edit mode it returns false without consuming the press, so releasing a long press
			// still delivers a tap that toggles the file.
			if(!Global.isEditMode&&activity!=null){
				
				// The activity switches to its edit view first. Then the selection,
				// Global.isEditMode and the name's flag are all set before the
				// notifyDataSetChanged call, so the redraw sees edit mode and the checked name.
				activity.editView();
				activity.selectList.add(new FileInfo(fileName,null,filePath));
				Global.isEditMode=true;
				isBtnChecked.put(fileName, true);
				activity.localFileListAdapter.notifyDataSetChanged();
				isLongClicekFile=fileName;
				// Consumed, so no click on release unticks the file just selected.
				return true;
			}
			return false;	
		}
		
	}
	/**
	 * listview item 选中按钮事件监听器
	 *
	 */
	class onCheckItemOnClickListener implements View.OnClickListener {

		ItemHolder itemHolder;
		String fileName;
		String filePath;

		public onCheckItemOnClickListener(ItemHolder itemHolder, String fileName,
				String filePath) {
			this.itemHolder=itemHolder;
			this.fileName=fileName;
			this.filePath=filePath;
		}

		@Override
		public void onClick(View v) {
			// The flag is unboxed below, so a name with no entry in isBtnChecked makes this
			// listener throw.
			Log.e(TAG,fileName+" "+isBtnChecked.get(fileName));
			if (Global.isEditMode) {// 编辑模式
				// A checked file is unchecked and its first selectList entry by name is removed;
				// an unchecked one is checked and a new FileInfo with this name and path is
				// appended.
				if (isBtnChecked.get(fileName)){//当前被选中
					isBtnChecked.put(fileName, false);
					itemHolder.SI.setBackgroundResource(R.drawable.uncheck_icon);
					
					for(FileInfo f : activity.selectList){//移除该项
						if (f.getfileName().equals(fileName)){
							activity.selectList.remove(f);
							// Stopping right after the removal keeps the for-each from advancing
							// over the list it has just modified, which would throw
							// ConcurrentModificationException.
							break;
						}else continue;
					}
					
				} else {//当前未被选中
					isBtnChecked.put(fileName, true);
					itemHolder.SI.setBackgroundResource(R.drawable.check_icon);
					activity.selectList.add(new FileInfo(fileName,null,filePath));
				}
	
			} else {// 播放文件
				if(fileName.endsWith("mov")||fileName.endsWith("MOV")||fileName.endsWith("avi")){
					Intent intent = new Intent();  
		            intent.setAction(android.content.Intent.ACTION_VIEW);  
		            Uri uri=Uri.fromFile(new File(filePath));
		            intent.setDataAndType(uri, "video/*");  
		            context.startActivity(intent); 
				    }else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
						context.startActivity(intent);
						}
			}
		}

	}
	
	
	/**
	 * Reads the duration in milliseconds and formats it, returning "" when setDataSource rejects
	 * the path.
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

		}
		return time;
	
	
	}
	
	/**
	 * The comparisons are strict and there is no hour field: 60000 ms gives 60 s, which is
	 * "00:60". 3700000 ms gives 3700 s, which becomes 61 min 40 s and then, after mod 60, "01:40".
	 */
	private static String formatLongToTimeStr(Long l) {
		int minute = 0;
		int second = 0;
		second = l.intValue() / 1000;

		if (second > 60) {
			minute = second / 60;         // 转换分钟
			second = second % 60;         // 剩余秒数
		}
		if (minute > 60) {
			minute = minute % 60;
		}
		return getTwoLength(minute) + ":" + getTwoLength(second);
	}

	/**
	 * Pads single digits with a leading zero: 7 gives "07", and 42 stays "42".
	 */
	private static String getTwoLength(final int data) {
		return data < 10 ? "0" + data : "" + data;
	}

	/**
	 * Only sets the adapter's own field; getView and the listeners consult Global.isEditMode.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	

	
	/**
	 * 把图片加载成缩略图
	 * */
	class ImageViewAsyncTask extends AsyncTask<Void, Void, Integer> {
		String filePath;
		ItemHolder holder;
		ImageViewAsyncTask(ItemHolder holder,String filePath) {
			this.filePath = filePath;
			this.holder=holder;
		}
		
		protected Integer doInBackground(Void... unused) {
			return null;
		}

		protected void onPostExecute(Integer ret) {		
			ImageManager2.from(context).displayImage(holder.I, filePath, R.drawable.file_defalut, 100, 100);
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
