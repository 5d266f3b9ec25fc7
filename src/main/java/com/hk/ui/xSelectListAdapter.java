/*
 * Lists the strings in DataSource as rows and shows the mark image only beside the entry equal to
 * name, so the list reads as a single choice. getView reuses recycled rows through their
 * ItemHolder tag, prints and drops any exception, and returns the row as it stands.
 */
package com.hk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import x.boyue.cam.R;

public class xSelectListAdapter extends BaseAdapter {

    private LayoutInflater mGroupInflater;

    public String[] DataSource;

    private Context context;


    public String name;

    public xSelectListAdapter(Context context, String[] DataSourceList, String name) {

        this.context = context;
        this.name = name;
        mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.DataSource = DataSourceList;

    }

    @Override
    public int getCount() {
        // A null DataSource shows an empty list.
        if (DataSource != null) {
            return DataSource.length;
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
                convertView = mGroupInflater.inflate(R.layout.item_select_list, null);
                holder = new ItemHolder();
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(lp);
                // Setting the tag before the lookups works because the tag holds the same holder
                // object the lookups then fill.
                convertView.setTag(holder);

                holder.N = (TextView) convertView.findViewById(R.id.item_text);
                holder.I = (ImageView) convertView.findViewById(R.id.item_img);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The match is exact and case-sensitive; a null name throws inside the try, and the
            // row comes back without its text updated.
            if (name.equals(DataSource[position])) {
                holder.I.setVisibility(View.VISIBLE);
            } else {
                holder.I.setVisibility(View.GONE);
            }
            holder.N.setText(DataSource[position]);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
