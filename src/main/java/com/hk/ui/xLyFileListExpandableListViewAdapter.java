/*
 * Backs an expandable list whose groups are FileInfo entries shown by name and whose children are
 * prebuilt grid adapters, so each child row is a whole grid of files. Child views get their
 * adapter through a task whose background step is empty, so setAdapter runs on the UI thread after
 * the task completes. The all-select listener toggles the shared Global.isAllSelect flag and its
 * icon, and empties the activity's selection when turning it off. It then refreshes the list so
 * the grids rebind under the new flag.
 */
package com.hk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltadex.ly.FileActivity;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.util.List;

import x.boyue.cam.R;

   public class xLyFileListExpandableListViewAdapter extends BaseExpandableListAdapter {
	 private Context context;
	 private LayoutInflater mGroupInflater;
	 public List<FileInfo> group_list;
	 /**
	  * Holds one list of grid adapters per group; getChildrenCount counts adapters, so a group
	  * with one adapter shows one grid row.
	  */
	 public List<List<xLyFileListGridViewAdapterNew>> child_list;
	 private ImageView allSelectImg;
	 /**
	  * Holds the adapter last looked up in getChildView; each task receives it at creation, so
	  * later overwrites do not change a pending bind.
	  */
	 private xLyFileListGridViewAdapterNew adapter;
	 private FileActivity lyFileactivity;
	 
	 public xLyFileListExpandableListViewAdapter(Context context,List<FileInfo> group_list,List<List<xLyFileListGridViewAdapterNew>> child_list,ImageView allSelectImg,FileActivity activity) {
		 this.group_list=group_list;
		 this.child_list=child_list;
		 this.context=context;
		 mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 this.allSelectImg=allSelectImg;
		 this.lyFileactivity=activity;
	}

	@Override
	public int getGroupCount() {
		// group_list and child_list must have an entry for each group index, because both are read
		// with the same groupPosition.
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child_list.get(groupPosition).get(childPosition); 
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder groupHolder = null;
		if (convertView == null){
			convertView = mGroupInflater.inflate(R.layout.item_filegridlist_ground,null);
			groupHolder = new GroupHolder();
			groupHolder.fileDate = (TextView)convertView.findViewById(R.id.file_date);
			groupHolder.fileCount = (TextView)convertView.findViewById(R.id.file_count);
			convertView.setTag(groupHolder);
			
		}else{
			groupHolder = (GroupHolder)convertView.getTag();
		}
		
		FileInfo info = null;
		if (group_list != null){
			info = group_list.get(groupPosition);
		}
		groupHolder.fileDate.setText(info.getfileName());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null){
			convertView = mGroupInflater.inflate(R.layout.item_filegridlist_child,null);
			childHolder = new ChildHolder();
			// The grid view is cached in the holder, so a recycled child row only needs its
			// adapter swapped.
			childHolder.gridListView = (xListGridView) convertView.findViewById(R.id.file_gridview);
			convertView.setTag(childHolder);
			
		}else{
			childHolder = (ChildHolder)convertView.getTag();
		}
		if (child_list != null){
			adapter =child_list.get(groupPosition).get(childPosition);
			
		}
		// Setting the adapter waits for the task's onPostExecute on the UI thread instead of
		// happening during this call.
		new BindAdapterAsyncTask(childHolder, adapter).execute();

		return convertView;
	}
	
	/**
	 * The background step returns at once, so this task only delays setAdapter until after the
	 * current layout pass.
	 */
	class BindAdapterAsyncTask extends AsyncTask<Void, Void, Integer> {
		ChildHolder childHolder;
		xLyFileListGridViewAdapterNew adapter;
			
			public BindAdapterAsyncTask(ChildHolder childHolder,xLyFileListGridViewAdapterNew adapter){
				this.childHolder=childHolder;
				this.adapter=adapter;
			}
		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			childHolder.gridListView.setAdapter(adapter);
			super.onPostExecute(result);
		}

	}
	
	class onAllCheckItemOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Turning all-select off also empties the activity's selection; turning it on leaves
			// marking to the grid cells as they rebind.
			if (Global.isAllSelect){
				Global.isAllSelect = false;
				allSelectImg.setBackgroundResource(R.drawable.allnoselect_icon);
				
				lyFileactivity.selectList.clear();
				
			}else{
				Global.isAllSelect = true;
				allSelectImg.setBackgroundResource(R.drawable.allselect_icon);
				
			}
			
			// Rebuilds the visible child rows, which sets each grid's adapter again so its cells
			// read the new Global.isAllSelect value.
			notifyDataSetChanged();
			
		}
		
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are never selectable by the list itself, so taps are handled by the cells
		// inside each grid.
		return false;
	}

}
