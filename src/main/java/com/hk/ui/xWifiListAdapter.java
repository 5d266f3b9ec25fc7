/*
 * Shows each string in DataSource as a single text row, removing every "CT_" and every double
 * quote before display. Rows are recycled through an ItemHolder tag, and any exception during
 * binding is printed while the row is returned unchanged.
 */
package com.hk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import x.boyue.cam.R;

public class xWifiListAdapter extends BaseAdapter {

	private LayoutInflater mGroupInflater;

	public ArrayList<String> DataSource;

	private Context context;

	public xWifiListAdapter(Context context, ArrayList<String> DataSourceList) {
		this.context = context;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.DataSource = DataSourceList;

	}

	@Override
	public int getCount() {
		// A null DataSource shows an empty list.
		if (DataSource != null) {
			return DataSource.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem gives null and the id is just the position.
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

			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.item_wifi_list,
						null);
				holder = new ItemHolder();
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);

				holder.N = (TextView) convertView.findViewById(R.id.wifi_text);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Each bound entry is also printed to standard output, raw.
			System.out.println(DataSource.get(position));
			// replace removes every occurrence, not just a leading one: "CT_home" wrapped in
			// double quotes is shown as home.
			holder.N.setText(DataSource.get(position).replace("CT_", "")
					.replace("\"", ""));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
