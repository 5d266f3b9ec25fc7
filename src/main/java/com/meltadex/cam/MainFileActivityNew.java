/*
 * Lists local media folders as groups of an expandable list, with each group holding one grid
 * adapter over that folder's files. onCreate must run the steps in order: getLocalFolder fills
 * folderList, getGridView builds the adapters from it, and initView attaches the list and expands
 * every group. Scanning FileUtil.root also deletes empty subfolders and skips folders whose names
 * contain "CT_".
 */
package com.meltadex.cam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.hk.landerix.FileInfo;
import com.hk.ui.xFileListExpandableListViewAdapter;
import com.hk.ui.xFileListGridViewAdapterNew;
import com.hk.calnovan.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x.boyue.cam.R;

/**
 * 本地文件列表
 * 
 */
public class MainFileActivityNew extends Activity {
	private List<List<FileInfo>> fileList;
	/**
	 * One entry per folder, in folderList order, each a single-item list holding that folder's
	 * grid adapter.
	 */
	private List<List<xFileListGridViewAdapterNew>> fileListGridViewAdList;
	private List<FileInfo> folderList;
	private xFileListExpandableListViewAdapter adapter;
	private ExpandableListView fileLv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_new);
		getLocalFolder();
		getGridView();
		initView();
	}
	
	private void initView(){
		fileLv = (ExpandableListView) findViewById(R.id.file_exlist);
		fileLv.setAdapter(adapter);
		// Expands every group so all folders show their files when the screen opens.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			fileLv.expandGroup(i);
		}
	}
	
	private void getLocalFolder(){
	try {
		// Top-level entries under FileUtil.root, ordered by FileUtil.sortFileTime; only
		// directories are considered, and an exception during the scan is swallowed, keeping the
		// folders collected so far.
		File[] files = FileUtil.sortFileTime(new File(FileUtil.root).listFiles());
		folderList =new ArrayList<FileInfo>();
		FileInfo fileInfo; 
		 if (files != null) {
			 for (int i = 0; i < files.length; i++) {
					 //判断逻辑文件中是否有文件如果无则删除
					 if(files[i].isDirectory()){
						 if(files[i].listFiles().length>0){
							
							 if(!files[i].getName().contains("CT_")){
								 
								 fileInfo =new FileInfo();
								 fileInfo.setfileName(files[i].getName());
								 fileInfo.setFilePath(files[i].getPath());
								 // The size holds the number of entries in the folder, not a byte
								 // count.
								 fileInfo.setFileSize(files[i].listFiles().length);
								 folderList.add(fileInfo);
							 }
							
								
						 }else{
							 
							 // Empty directories are removed from disk during the scan.
							 files[i].delete();
						 }
					 }
			}
		 }
	} catch (Exception e) {
	
	} 
	
	}
	private void getGridView(){
		fileListGridViewAdList = new ArrayList<List<xFileListGridViewAdapterNew>>();
		File[] f;
		for (int i = 0; i < folderList.size(); i++) {
			f = new File(folderList.get(i).getFilePath()).listFiles();
			List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
			List<xFileListGridViewAdapterNew> gridLvAd=new ArrayList<xFileListGridViewAdapterNew>();
			for ( int j= 0; j < f.length; j++) {
				FileInfo fileInfo =new FileInfo();
				fileInfo.setfileName(f[j].getName());;
				fileInfo.setFilePath(f[j].getPath());
				fileInfoList.add(fileInfo);	
			}
		
			// Each folder gets one adapter over all its entries, with null passed as the
			// MainFileActivity argument.
			gridLvAd.add(new xFileListGridViewAdapterNew(this, fileInfoList, (MainFileActivity) null));
			fileListGridViewAdList.add(gridLvAd);	
		}
		adapter = new xFileListExpandableListViewAdapter(this, folderList, fileListGridViewAdList, null, (MainFileActivity) null);
	}
	
	
	
	private void getLocalFile() {
	
			fileList = new ArrayList<List<FileInfo>>();
			File[] f;
			for (int i = 0; i < folderList.size(); i++) {
				ArrayList<FileInfo> fileInfioList = new ArrayList<FileInfo>();
				FileInfo fileInfo =new FileInfo();
				f = new File(folderList.get(i).getFilePath()).listFiles();
				for ( int j= 0; j < f.length; j++) {
					fileInfo.setfileName(f[j].getName());
					fileInfo.setFilePath(f[j].getPath());
					fileInfioList.add(fileInfo);	
				}	
				fileList.add(folderList);	
			}
		}
	
}
