/*
 * Shows one row per group entry, with its name, a file count and a grid of that group's files
 * taken from the parallel fileList at the same index. Each row's grid adapter is built on the
 * row's first bind and kept by position, so recycled row views show their own files. The edit
 * button and a long click on a grid item both call localFileEditMode. That method flips the shared
 * Global.isEditMode flag, shows or hides the bottom bar, and pushes the new mode to every grid
 * adapter built so far. allSelect re-points each built grid adapter at its group's list and
 * refreshes it.
 */
package com.hk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.cam.MainFileActivity;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.Global;

import java.util.ArrayList;
import java.util.List;

import x.boyue.cam.R;

public class xLocalFileListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * One entry per row; index i must match fileList index i, because getView and allSelect read
	 * both lists with the same position.
	 */
	public List<FileInfo> FileFolerList;
	private MainFileActivity activity;
	private LayoutInflater mGroupInflater;
	private TextView editBtn;
	private RelativeLayout localFileBottom;
	private xFileListGridViewAdapter fileListGvAdapter;
	private View.OnClickListener IconOnClickListener;
	/**
	 * Grid adapters indexed by row position, with null for rows not bound yet; it outlives view
	 * recycling, so each row keeps one adapter.
	 */
	private List<xFileListGridViewAdapter> fileListGvAdapterList = new ArrayList<xFileListGridViewAdapter>();
	private List<List<FileInfo>> fileList = new ArrayList<List<FileInfo>>();

	private String tag = this.getClass().getName();

	public xLocalFileListAdapter(Context context,
			List<FileInfo> DataSourceList, List<List<FileInfo>> fileList,
			TextView editBtn, RelativeLayout localFileBottom,
			MainFileActivity activity) {
		this.context = context;
		mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FileFolerList = DataSourceList;
		this.fileList = fileList;
		this.editBtn = editBtn;
		this.localFileBottom = localFileBottom;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null source list counts as zero rows rather than throwing.
		int count = 0;
		if (FileFolerList != null) {
			count = FileFolerList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ItemHolder holder = null;
			// A new row view is inflated and its child views are cached in a holder in the tag, so
			// recycled views skip the findViewById lookups.
			if (convertView == null) {
				convertView = mGroupInflater.inflate(
						R.layout.item_localfile_list, null);
				holder = new ItemHolder();
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				holder.N = (TextView) convertView
						.findViewById(R.id.file_date);
				holder.O = (TextView) convertView
						.findViewById(R.id.file_count);
				holder.GV = (xListGridView) convertView
						.findViewById(R.id.file_gridview);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			String fileName = FileFolerList.get(position).getfileName();
			if (fileName != null && holder != null) {
				// The listener is replaced on every bind, but each instance just calls
				// localFileEditMode, so the last one set behaves like all the others.
				editBtn.setOnClickListener(new onCheckBoxListene());

				holder.N.setText(fileName);

				String sInfoFormat = context.getResources().getString(
						R.string.file_count);

				// The group's file count fills the format's placeholder; for example, a group
				// whose fileList entry holds 3 files passes 3 into the R.string.file_count
				// pattern.
				String sFinalInfo = String.format(sInfoFormat, new Object[] {
						(fileList.get(position).size()) });

				holder.O.setText(sFinalInfo);

				// Once an entry is flagged as loading, this block never runs for it again; the
				// row's adapter is kept at its position and set on every bind, so a recycled row
				// shows its own files.
				if (FileFolerList.get(position).isLoading() == false) {
					FileFolerList.get(position).setLoading(true);
					fileListGvAdapter = new xFileListGridViewAdapter(context,
							fileList.get(position), activity,
							new editModeLongClickListener());

					// allSelect pairs the i-th adapter here with fileList entry i, so rows not
					// bound yet hold null.
					while (fileListGvAdapterList.size() <= position)
						fileListGvAdapterList.add(null);
					fileListGvAdapterList.set(position, fileListGvAdapter);

				}
				holder.GV.setAdapter(fileListGvAdapterList.get(position));
			}

		} catch (Exception e) {

			// Any failure while binding is printed, and the view is returned as it stands, so the
			// list keeps drawing the other rows.
			e.printStackTrace();
		}


		return convertView;
	}

	/**
	 * Entering edit mode clears the activity's selection first, so no earlier pick carries over;
	 * leaving keeps the selection but hides the bottom bar.
	 */
	private void localFileEditMode() {
		if (Global.isEditMode == false) {
			activity.selectList.clear();
			Global.isEditMode = true;
			localFileBottom.setVisibility(View.VISIBLE);
			editBtn.setText(R.string.file_done);
			Global.isEditMode = true;
		} else {
			Global.isEditMode = false;
			localFileBottom.setVisibility(View.GONE);
			editBtn.setText(R.string.file_edit);
			Global.isEditMode = false;
		}

		// Null slots are rows never bound and have no adapter to update.
		for (xFileListGridViewAdapter adapter : fileListGvAdapterList) {
			if (adapter == null)
				continue;
			adapter.setEditMode(Global.isEditMode);
			adapter.updateListCheckBox();
		}
	}

	/**
	 * doInBackground does nothing, so onPostExecute runs the binding on the UI thread once the
	 * task finishes; it appends the adapter instead of placing it at the row's position.
	 */
	class BindAdapterAsyncTask extends AsyncTask<Void, Void, Integer> {
		int position;
		ItemHolder holder;
		List<FileInfo> FileList;

		BindAdapterAsyncTask(int position, List<FileInfo> FileList,
				ItemHolder holder) {
			this.position = position;
			this.FileList = FileList;
			this.holder = holder;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			FileFolerList.get(position).setLoading(true);
			fileListGvAdapter = new xFileListGridViewAdapter(context,
					fileList.get(position), activity,
					new editModeLongClickListener());
			fileListGvAdapterList.add(fileListGvAdapter);
			holder.GV.setAdapter(fileListGvAdapter);

			super.onPostExecute(result);
		}

	}

	/**
	 * Only enters edit mode, never leaves it; returning false leaves the long click unconsumed.
	 */
	class editModeLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			System.out.println("editModeLongClickListener............."
					+ Global.isEditMode);
			if (Global.isEditMode == false) {
				localFileEditMode();

			}
			return false;
		}
	}

	class onCheckBoxListene implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			localFileEditMode();

		}

	}

	/**
	 * Slot i is paired with fileList entry i; with slots [a, null, c], a gets fileList[0], slot 1
	 * is skipped and c gets fileList[2], then each refreshes.
	 */
	public void allSelect() {
		for (int i = 0; i < fileListGvAdapterList.size(); i++) {
			if (fileListGvAdapterList.get(i) == null)
				continue;

			fileListGvAdapterList.get(i).DataSource = fileList.get(i);
			fileListGvAdapterList.get(i).notifyDataSetChanged();

		}
	}

}
