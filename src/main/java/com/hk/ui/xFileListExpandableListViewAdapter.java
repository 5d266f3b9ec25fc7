/*
 * Fills an expandable list of file groups. Each group is a FileInfo row showing its name and size.
 * Its children are grid adapters, each shown in a xListGridView child row. Position i in
 * group_list pairs with list i in child_list. Each child row gets its grid adapter through a short
 * AsyncTask, so binding finishes on the UI thread after getChildView returns. An all-select click
 * listener flips the shared Global.isAllSelect flag and redraws the list.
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

import com.meltadex.cam.MainFileActivity;
import com.meltadex.ly.FileActivity;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.util.List;

import x.boyue.cam.R;

public class xFileListExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference and indexed in parallel with child_list; caller edits appear after
	 * notifyDataSetChanged.
	 */
	public List<FileInfo> group_list;
	public List<List<xFileListGridViewAdapterNew>> child_list;
	private LayoutInflater mGroupInflater;
	private Context context;
    private ImageView allSelectImg;
    private MainFileActivity activity;
    private FileActivity lyFileactivity;
	/**
	 * Sets lyFileactivity and leaves activity null; the all-select listener's deselect branch
	 * reads activity.
	 */
	public xFileListExpandableListViewAdapter(Context context, List<FileInfo> listItems,
			List<List<xFileListGridViewAdapterNew>> listItemChildren, ImageView allSelectImg, FileActivity lyFileactivity) {
		group_list = listItems;
		child_list = listItemChildren;
		this.context = context;
		mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allSelectImg = allSelectImg;
		this.lyFileactivity = lyFileactivity;
		
	}
	/**
	 * Sets activity, which the all-select listener's deselect branch needs; lyFileactivity stays
	 * null.
	 */
	public xFileListExpandableListViewAdapter(Context context, List<FileInfo> listItems,
			List<List<xFileListGridViewAdapterNew>> listItemChildren, ImageView allSelectImg, MainFileActivity activity) {
		group_list = listItems;
		child_list = listItemChildren;
		this.context = context;
		mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allSelectImg = allSelectImg;
		this.activity = activity;	
	}
	@Override
	public int getGroupCount() {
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		// Holder pattern: views are looked up only when a row is first inflated, then read back
		// from the tag.
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.item_filegridlist_ground, null);
			groupHolder = new GroupHolder();
			groupHolder.fileDate  = (TextView) convertView.findViewById(R.id.file_date);
			groupHolder.fileCount  = (TextView) convertView.findViewById(R.id.file_count);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		FileInfo item = null;
		if (group_list != null) {
			item = group_list.get(groupPosition);
		}
		// The name goes into the view called fileDate, and the size becomes plain text through
		// string concatenation, e.g. 12 shows as "12".
		groupHolder.fileDate.setText(item.getfileName());
		groupHolder.fileCount.setText((item.getFileSize() + ""));
		return convertView;
	}
	
	
	/**
	 * Shared across calls and only overwritten when child_list is non-null; otherwise the previous
	 * call's adapter is bound again.
	 */
	private xFileListGridViewAdapterNew adapter;
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.item_filegridlist_child, null);
			childHolder = new ChildHolder();
			childHolder.gridListView  = (xListGridView) convertView.findViewById(R.id.file_gridview);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		if (child_list != null) {
			adapter = child_list.get(groupPosition).get(childPosition);
		}
		// A new task for every bind; the task captures the current holder and adapter, so later
		// calls that change the field cannot alter it.
		new BindAdapterAsyncTask(childHolder, adapter).execute();	
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items, leaving taps to the grid cells inside them.
		return false;
	}
	
	// Binds the grid adapter on the UI thread after the list item is laid out
	class BindAdapterAsyncTask extends  AsyncTask<Void, Void, Integer>{
		ChildHolder childHolder;
		xFileListGridViewAdapterNew adapter;
		public BindAdapterAsyncTask(ChildHolder childHolder, xFileListGridViewAdapterNew adapter){
			this.childHolder = childHolder;
			this.adapter = adapter;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Nothing runs off the main thread; the task serves only to defer onPostExecute to the
			// UI thread.
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			childHolder.gridListView.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Flips the shared Global.isAllSelect flag and the icon to match. Deselecting also clears
	 * activity.selectList, while selecting adds nothing to it here. notifyDataSetChanged then
	 * rebinds the visible rows.
	 */
	class onAllCheckItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(Global.isAllSelect){
				Global.isAllSelect = false;
				allSelectImg.setBackgroundResource(R.drawable.allnoselect_icon);
				activity.selectList.clear();
			}else{
				Global.isAllSelect = true;
				allSelectImg.setBackgroundResource(R.drawable.allselect_icon);
		    }
			xFileListExpandableListViewAdapter.this.notifyDataSetChanged();
		}
	}
}
