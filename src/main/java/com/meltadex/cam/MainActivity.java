/*
 * Hosts three bottom tabs (device, discover and settings), each backed by its own activity, and
 * keeps the screen on while shown. The Wi-Fi name list that launched this screen is passed on to
 * the device tab under the same "wifi" key. Each tab's tag is its label text. TabChangeListener
 * compares the new tag with those labels and swaps the icon and text colour of all three
 * indicators, so only the chosen tab looks selected.
 */
package com.meltadex.cam;

import ac10.Studio.Core.MyApplication;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import x.boyue.cam.R;

public class MainActivity extends TabActivity {

	TabHost tabHost;
	private String user;
	private String[] CacheCallbackFunForGetItem;
	 private ArrayList<String> wifiList;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.getInstance().addActivity(this);
        tabHost = getTabHost();
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        wifiList = getIntent().getExtras().getStringArrayList("wifi");
        //参数携带
        Intent intent1 = new Intent(this,DeviceActivity.class);
        final Bundle mBundel = new Bundle();
        mBundel.putStringArrayList("wifi", wifiList);
        intent1.putExtras(mBundel); 
        // The order of the createTab calls fixes the indicator indexes 0, 1 and 2 used by
        // TabChangeListener; the device tab starts with its selected icon.
        createTab(getResources().getString(R.string.device),R.drawable.foot_shebei_selected, intent1);  
        
        Intent intent2 = new Intent(this,DiscoverActivity.class); 
        createTab(getResources().getString(R.string.discover),R.drawable.foot_faxian,intent2);
        
        Intent intent3 = new Intent(this,AppSettingActivity.class);
        createTab(getResources().getString(R.string.setting),R.drawable.foot_setting,intent3);
        
        
        tabHost.setOnTabChangedListener(new TabChangeListener());
        tabHost.setCurrentTab(0);
    }

    private void createTab(String text,int tabBackgroundResources,Intent intent) {
        // The label text doubles as the tab tag, which onTabChanged receives as tabId.
        tabHost.addTab(tabHost.newTabSpec(text).setIndicator(createTabView(text,tabBackgroundResources)).setContent(intent));
    }
    
    private View createTabView(String text,int tabBackgroundResources){	
    	// Inflates one indicator with an icon and a label in the selected colour;
    	// TabChangeListener recolours it on tab switches.
    	View view = LayoutInflater.from(this).inflate(R.layout.tab_main_indicator, null);	
    	TextView tv = (TextView)view.findViewById(R.id.tv_tab);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.top_backgound_color));
        
        ImageView iv = (ImageView)view.findViewById(R.id.image_tab);        
        iv.setBackgroundResource(tabBackgroundResources);
        return view;
    }
    
    class TabChangeListener implements TabHost.OnTabChangeListener{
    	@Override
    	  public void onTabChanged(String tabId) {
    	
    		      // The selected tab gets its _selected icon and top_backgound_color text, and the
    		      // other two get plain icons and black_overlay text.
    		      if (getResources().getString(R.string.device).equals(tabId)) {
    		    	  
    		    	  	ImageView iv = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.image_tab);
    		        	TextView device = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_tab);
    		        	iv.setBackgroundResource(R.drawable.foot_shebei_selected);
    		        	device.setTextColor(getResources().getColor(R.color.top_backgound_color));
    		        	
    		        	  ImageView iv1 = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.image_tab);
  		        	      TextView discover = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_tab);
  		        	      iv1.setBackgroundResource(R.drawable.foot_faxian);
  		        		  discover.setTextColor(getResources().getColor(R.color.black_overlay));
		        		  //tab3
  		    		      ImageView iv2 = (ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.image_tab);
  		            	  TextView setting = (TextView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_tab);
  		            	  iv2.setBackgroundResource(R.drawable.foot_setting);
  		            	  setting.setTextColor(getResources().getColor(R.color.black_overlay));
    		        	  
    		        } else if (getResources().getString(R.string.discover).equals(tabId)) {
    		        	  ImageView iv = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.image_tab);
    		        	  TextView device = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_tab);
    		        	  iv.setBackgroundResource(R.drawable.foot_shebei);
    		        	   device.setTextColor(getResources().getColor(R.color.black_overlay));
    		        	   
    		        	  ImageView iv1 = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.image_tab);
    		        	  TextView discover = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_tab);
    		        	  iv1.setBackgroundResource(R.drawable.foot_faxian_selected);
    		        	  discover.setTextColor(getResources().getColor(R.color.top_backgound_color));
    		        	  
    		        	  
    		    		  ImageView iv2 = (ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.image_tab);
  		            	  TextView setting = (TextView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_tab);
  		            	  iv2.setBackgroundResource(R.drawable.foot_setting);
  		            	  setting.setTextColor(getResources().getColor(R.color.black_overlay));
    		        	  
    		        } else if (getResources().getString(R.string.setting).equals(tabId)) {
    		        	
    		    		  // On the settings tab, the unselected labels use black_font rather than
    		    		  // black_overlay.
    		    		  ImageView iv = (ImageView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.image_tab);
    		        	  TextView device = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_tab);
    		        	  iv.setBackgroundResource(R.drawable.foot_shebei);
    		        	   device.setTextColor(getResources().getColor(R.color.black_font));
    		        	   
    		        	  ImageView iv1 = (ImageView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.image_tab);
    		        	  TextView discover = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_tab);
    		        	  iv1.setBackgroundResource(R.drawable.foot_faxian);
    		        	  discover.setTextColor(getResources().getColor(R.color.black_font));
    		        	  
    		    		  ImageView iv2 = (ImageView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.image_tab);
  		            	  TextView setting = (TextView)tabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_tab);
  		            	  iv2.setBackgroundResource(R.drawable.foot_setting_selected);
  		            	  setting.setTextColor(getResources().getColor(R.color.top_backgound_color));
    		    	       
    		        }
    		    }
    	
    }
    
}
