/*
 * Shows a list of choices passed in the intent and returns the tapped position as the "result"
 * extra, with a result code chosen from the "function" extra. A tap records the position, marks
 * that row's text as the adapter's selected name and refreshes the list. It then calls select,
 * which finishes the activity at once.
 */
package com.meltadex.cam.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltadex.cam.DevSettingActivity;
import com.hk.ui.xSelectListAdapter;

import x.boyue.cam.R;

public class ViewOfSettingSelect extends Activity {

	private ListView selectList;
	private String[] info;
	private String function;
	private int result;
	private String name;
	private xSelectListAdapter listAdapter;

	private TextView backTv;
	private TextView titleTv;
	
	public static final int resolution_CODE=1;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_select);
		
		// The "function" extra must be present, because onCreate and select call equals on it;
		// "info" supplies the rows and "name" the currently selected entry.
		info = getIntent().getStringArrayExtra("info");
		function = getIntent().getStringExtra("function");
		name = getIntent().getStringExtra("name");
		
		backTv = (TextView) findViewById(R.id.back_tv);
		titleTv= (TextView) findViewById(R.id.title_tv);	
		if(function.equals("sens")){
			titleTv.setText(R.string.setting_gsensnor_);
		}else if(function.equals("resolution")){
			titleTv.setText(R.string.setting_record_quality);
		}

		//现在listview 的布局和adapter
		listAdapter = new xSelectListAdapter(this,info,name);	
		selectList = (ListView) this.findViewById(R.id.setting_select_list);
		selectList.setAdapter(listAdapter);
		selectList.setOnItemClickListener(new ListViewItemClickListener());
	}

	public void goBack(View v) { 
		this.finish();
	}
	
	public void select(View v) { 		
		
        Intent intent=new Intent();
        // Each known function value maps to one result code: the numeric strings reuse their own
        // number, "resolution" gives resolution_CODE (1) and "sens" gives
        // DevSettingActivity.SENS_CODE. Any other value sets no result code.
        if(function.equals("2002")){
        	setResult(2002, intent);    
		}
        if(function.equals("1002")){
        	setResult(1002, intent);    
		}
        if(function.equals("2003")){
        	setResult(2003, intent);    
		}
        if(function.equals("2011")){
        	setResult(2011, intent);    
		}
        if(function.equals("3008")){
        	setResult(3008, intent);    
		}
        if(function.equals("resolution")){
        	setResult(resolution_CODE, intent);    
		}
        if(function.equals("sens")){
        	setResult(DevSettingActivity.SENS_CODE, intent);    
		}
        intent.putExtra("result", result);  
		this.finish();
	}
	
	class ListViewItemClickListener implements AdapterView.OnItemClickListener{  
		
		/**
		 * parent The AdapterView where the click happened.
		 * view	The view within the AdapterView that was clicked (this will be a view provided by the adapter)
		 * postion	The position of the view in the adapter.
		 * id	The row id of the item that was clicked.
		 */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

        	// The position indexes info, so tapping row 2 returns result 2 and marks info[2] as
        	// selected.
        	result = postion;
        	
        	listAdapter.name = info[postion];
        	listAdapter.notifyDataSetChanged();

        	select(null);
        }  
  
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		switch (keyCode) {

		// Back finishes without calling select, so no result code is set here; other keys go to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
