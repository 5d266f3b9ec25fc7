/*
 * Shows the photos and videos stored on a camera reached over HTTP, and the files already
 * downloaded to local storage, in three tabs. onCreate registers the activity for callbacks from
 * the online service, watches the local root folder, builds the views and then starts two
 * background tasks. One task reads the local folders into an expandable list. The other asks the
 * device whether it is recording, stops the recording if so, and splits the device file list into
 * photo and video lists. viewIndex picks the tab, which decides what the shared SD adapter shows
 * and which list selection, deletion and download act on; selectList carries the checked entries
 * for the batch actions.
 */
package com.meltadex.ly;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.cam.DevGalleryActivity;
import com.meltadex.ly.net.HttpUtils;
import com.meltadex.ly.xml.ParseFileListXml;
import com.meltadex.ly.xml.ParseXml;
import com.hk.landerix.DevInfo;
import com.hk.landerix.FileInfo;
import com.hk.ui.PullToRefreshSwipeMenuListView;
import com.hk.ui.swipemenulistview.SwipeMenu;
import com.hk.ui.swipemenulistview.SwipeMenuCreator;
import com.hk.ui.swipemenulistview.SwipeMenuItem;
import com.hk.ui.xLoadingDialog;
import com.hk.ui.xLyFileListExpandableListViewAdapter;
import com.hk.ui.xLyFileListGridViewAdapterNew;
import com.hk.ui.xRefreshDialog;
import com.hk.ui.xSdFileListAdapter;
import com.hk.ui.xToast;
import com.hk.ui.xToastCancelDialog;
import com.hk.calnovan.DelayTimerThread;
import com.hk.calnovan.DensityUtil;
import com.hk.calnovan.FileNameForLocalContentComparator;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Global;
import com.hk.calnovan.SharedPreferencesMaganger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;

import x.boyue.cam.R;

public class FileActivity extends ListActivity implements IVideoDataCallBack,
		PullToRefreshSwipeMenuListView.IXListViewListener {

	private DevInfo devInfo;

	/**
	 * Whole list parsed from the device reply, before it is split into videoFileList and
	 * photoFileList.
	 */
	private List<FileInfo> fileInfoList;
	/**
	 * One entry per non-empty local subfolder whose name lacks "CT_"; the entry's file size holds
	 * the number of files in that folder. Rebuilt by getLocalFolder.
	 */
	private List<FileInfo> folderList;
	/**
	 * Kept parallel to folderList: entry i is a one-element list holding the grid adapter for
	 * folder i, so the two lists must always be rebuilt together and in the same order.
	 */
	private List<List<xLyFileListGridViewAdapterNew>> fileListGridViewAdList;
	public xLyFileListExpandableListViewAdapter localFileListAdapter;
	private xSdFileListAdapter sdFileAdapter;
	private ExpandableListView localFileLv;
	public PullToRefreshSwipeMenuListView fileLv;
	private String ip;
	private boolean isRecord = false;
	private boolean isMovie = false;
	private boolean isRefreshing = false;
	private boolean isEdit = false;
	private boolean isAllSetect = false;
	private Dialog DelFileDialog = null;
	/**
	 * 0 is the photo tab, 1 the video tab and 2 the local tab; getListType, editMode, the item
	 * click and the delete tasks all branch on it.
	 */
	private int viewIndex = 0;
	public Dialog loadingDialog;
	public Dialog dialog;
	private RelativeLayout sdFileBottom;
	private RelativeLayout localFileBottom;
	public TextView videoBtn;
	public TextView photoBtn;
	public TextView localBtn;
	public TextView EditBtn;
	/** sd图片列表选中数量 */
	public TextView selectcountTv;
	/** 本地图片列表选中数量 */
	public TextView localSelectCountTv;

	private OnlineService ons;
	private String ssid = "";

	public ArrayList<FileInfo> videoFileList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> photoFileList = new ArrayList<FileInfo>();
	private List<FileInfo> data;
	/**
	 * Entries checked in edit mode. SD tabs fill it with adapter rows; local select-all fills it
	 * with path-only entries built from the disk.
	 */
	public ArrayList<FileInfo> selectList = new ArrayList<FileInfo>();
	private TextView loadingText;
	private SimpleDateFormat df;
	public FileObserver mFileObserver;
	private SimpleDateFormat formatter;
	/**
	 * Replaced on every setTimeOut call, so stopTimeout in the item click reaches only the latest
	 * timer.
	 */
	private DelayTimerThread delayTimerThread;
	private List<List<FileInfo>> localFileList;

	/**
	 * Message what 0 dismisses the loading dialog, 1 shows it and 2 finishes the activity.
	 * DelFileAsyncTask sends these from its background thread, so the dialog calls run on the
	 * thread whose looper this handler was built on.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.show();
				break;
			case 2:
				finish();
				break;
			}

			super.handleMessage(msg);
		}

	};

	/** SD卡文件列表的侧滑删除菜单 */
	SwipeMenuCreator creatorSD = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			openItem.setBackground(R.color.filelist_bottom_red);
			openItem.setWidth(DensityUtil.dip2px(FileActivity.this, 80.0F));
			openItem.setTitle(R.string.file_delete);
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		df = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ons = OnlineService.getInstance();
		ons.setCallBackData(this);

		// Only one observer is created, rooted at the same folder that the local tab lists.
		if (mFileObserver == null) {
			mFileObserver = new SDCardFileObserver(FileUtil.root);
			mFileObserver.startWatching();
		}
		initView();
		// If the timer fires before any SD adapter exists, a timeout toast is shown.
		setTimeOut();
		new GetLocalAsyncTask().execute();
		new GetFileAsyncTask().execute();
	}

	private void initView() {
		loadingDialog = xLoadingDialog.createLoadingDialog_(this);
		dialog = new xRefreshDialog(this).createLoadingDialog();
		localFileLv = (ExpandableListView) findViewById(R.id.file_exlist);
		videoBtn = (TextView) findViewById(R.id.video_file_btn);
		photoBtn = (TextView) findViewById(R.id.photo_file_btn);
		localBtn = (TextView) findViewById(R.id.local_file_btn);
		EditBtn = (TextView) findViewById(R.id.edit_tv);

		selectcountTv = (TextView) findViewById(R.id.selectcount_tv);
		localSelectCountTv = (TextView) findViewById(R.id.local_selectcount_tv);
		sdFileBottom = (RelativeLayout) findViewById(R.id.devfile_bottom_layout);
		localFileBottom = (RelativeLayout) findViewById(R.id.localfile_bottom_layout);
		// The list view is cast to the pull-to-refresh class, so the layout must use that class
		// for the ListActivity list.
		fileLv = (PullToRefreshSwipeMenuListView) getListView();

		fileLv.setPullRefreshEnable(true);
		fileLv.setXListViewListener(this);
		fileLv.setMenuCreator(creatorSD);

		EditBtn.setOnClickListener(new EditBtnOnClickListener());

		// Each tab click installs a fresh edit listener. editMode reads viewIndex at click time,
		// so the Edit button acts on whichever tab is showing.
		videoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVideo();
				EditBtn.setOnClickListener(new EditBtnOnClickListener());
				showVideoFile();
			}
		});
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto();
				EditBtn.setOnClickListener(new EditBtnOnClickListener());
				showPhotoFile();
			}
		});
		localBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the local tab while it is already showing does nothing.
				if (viewIndex != 2) {
					isLocal();
					showLocalFile();

				}
			}
		});
		fileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only photo rows open the gallery. The timeout timer is stopped first so its
				// toast cannot appear after leaving.
				if (viewIndex == 0) {
					delayTimerThread.stopTimeout();
					goDevGallery(position);
				}
			}
		});
		fileLv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the delete item. The confirmation dialog's listener keeps the row
				// position so that row is deleted after the user confirms.
				switch (index) {
				case 0:
					DelFileDialog = new xToastCancelDialog().createDialog(
							FileActivity.this, R.string.file_delete,
							R.string.file_delete_msg,
							new DeleteSdFileOnClickListener(position));
					DelFileDialog.show();

					break;
				}
			}
		});

	}

	/**
	 * Switches the view to the video tab by showing its bottom bar, hiding the others and the
	 * expandable list, and highlighting its label.
	 */
	public void isVideo() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.GONE);
		findViewById(R.id.video_file_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.local_file_bottom).setVisibility(View.GONE);
		videoBtn.setTextColor(this.getResources().getColor(
				R.color.top_backgound_color));
		photoBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		localBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		viewIndex = 1;
	}

	public void isPhoto() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.GONE);// ExpandableListView控件隐藏
		findViewById(R.id.video_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.local_file_bottom).setVisibility(View.GONE);
		videoBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		photoBtn.setTextColor(this.getResources().getColor(
				R.color.top_backgound_color));
		localBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		viewIndex = 0;
	}

	public void isLocal() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.VISIBLE);// ExpandableListView控件显示
		findViewById(R.id.video_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.local_file_bottom).setVisibility(View.VISIBLE);
		videoBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		photoBtn.setTextColor(this.getResources().getColor(R.color.black_font));
		localBtn.setTextColor(this.getResources().getColor(
				R.color.top_backgound_color));
		viewIndex = 2;
	}

	private void getFile() {
		try {
			videoFileList = ons.getTarFileList();
			photoFileList = ons.getJpgFileList();
			if (photoFileList != null && !ons.isSyncFile()) {
				showNoFoundFile(false);
				for (FileInfo f : videoFileList) {
					f.setFileName(f.getFileName().replace(".tar", ".mov"));
					f.setUrl("http://" + ip + "/VIDEO/" + f.getFileName());
					f.setFilePath(FileUtil.getDataWithPath(f.getfileName()));
					f.setThumbnailUrl("http://" + ip + "/INDEX/"
							+ f.getfileName().replace(".mov", ".jpg"));
				}
				for (FileInfo f : photoFileList) {
					System.out
							.println("jpg download state:"
									+ SharedPreferencesMaganger
											.getDownloadState(this,
													f.getfileName()));
					f.setUrl("http://" + ip + "/PHOTO/" + f.getFileName());
					f.setFilePath(FileUtil.getDataWithPath(f.getfileName()));
					f.setThumbnailUrl("http://" + ip + "/INDEX/"
							+ f.getfileName().replace(".jpg", "_0.jpg"));
				}
				Collections.reverse(videoFileList);
				Collections.reverse(photoFileList);
			} else {
				if (!isRefreshing) {
					showNoFoundFile(true);
					dialog.show();
				}
				setTimeOut();
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Redraws the SD tab after either branch; the local tab is left alone.
		if (viewIndex == 0) {
			showPhotoFile();
		}
		if (viewIndex == 1) {
			showVideoFile();
		}

	}

	private void showNoFoundFile(boolean isShow) {
		if (isShow) {

		} else {

		}
	}

	/**
	 * Reuses the shared adapter by swapping in the video list, and sets it on the list view each
	 * time; noAllSelect then clears any earlier selection.
	 */
	private void showVideoFile() {
		viewIndex = 1;
		defaultView();
		if (videoFileList != null) {
			if (sdFileAdapter != null) {
				sdFileAdapter.list = videoFileList;
			} else {
				sdFileAdapter = new xSdFileListAdapter(this, this,
						videoFileList, new OnclickCheckBox(), ons);
			}
			sdFileAdapter.setChecked(false);
			fileLv.setAdapter(sdFileAdapter);
		} else if (videoFileList == null || videoFileList.size() == 0) {
			showNoFoundFile(true);
		}
		noAllSelect();
	}

	/**
	 * Unlike the video case, an existing adapter is refreshed in place and only a newly built one
	 * is set on the list view. A null photo list gets a fresh empty adapter, which leaves
	 * sdFileAdapter itself untouched.
	 */
	private void showPhotoFile() {
		viewIndex = 0;
		defaultView();
		if (photoFileList != null) {
			if (sdFileAdapter != null) {
				sdFileAdapter.list = photoFileList;
				sdFileAdapter.setChecked(false);
				sdFileAdapter.notifyDataSetChanged();
			} else {
				sdFileAdapter = new xSdFileListAdapter(this, this,
						photoFileList, new OnclickCheckBox(), ons);
				fileLv.setAdapter(sdFileAdapter);
			}
			noAllSelect();
		} else if (photoFileList == null || photoFileList.size() == 0) {
			showNoFoundFile(true);
			fileLv.setAdapter(new xSdFileListAdapter(this, this,
					new ArrayList<FileInfo>(), new OnclickCheckBox(), ons));
		}

	}

	/**
	 * Runs on the UI thread because it is also reached from the file observer's thread. It resets
	 * the global edit and select-all flags. An existing adapter is only notified; the folder and
	 * grid lists are not reread here.
	 */
	private void showLocalFile() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewIndex = 2;
				defaultView();
				Global.isEditMode = false;
				Global.isAllSelect = false;

				if (localFileListAdapter == null) {
					localFileListAdapter = new xLyFileListExpandableListViewAdapter(
							FileActivity.this, folderList,
							fileListGridViewAdList, (ImageView) findViewById(R.id.btn_selectall),FileActivity.this);
					localFileLv.setAdapter(localFileListAdapter);
				} else {
					showNoFoundFile(true);
					localFileListAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Leaves edit mode visually: hides both bottom bars, resets the select-all icon and sets the
	 * button label back to Edit.
	 */
	private void defaultView() {
		((ImageView) localFileBottom.findViewById(R.id.btn_selectall))
				.setBackgroundResource(R.drawable.allnoselect_icon);
		localFileBottom.setVisibility(View.GONE);
		sdFileBottom.setVisibility(View.GONE);
		EditBtn.setText(R.string.file_edit);
		sdFileBottom.setVisibility(View.GONE);
		EditBtn.setText(R.string.file_edit);
	}

	/**
	 * Shows the bottom bar of the current tab and sets the button label to Done.
	 */
	public void editView() {
		if (viewIndex == 2) {
			localFileBottom.setVisibility(View.VISIBLE);
		} else {
			sdFileBottom.setVisibility(View.VISIBLE);
		}
		EditBtn.setText(R.string.file_done);
	}

	/**
	 * Maps viewIndex to the list the SD adapter shows: 0 gives photos, 1 gives videos, and the
	 * local tab gives null.
	 */
	private List<FileInfo> getListType() {
		List<FileInfo> fileList = null;
		switch (viewIndex) {
		case 0:
			fileList = photoFileList;
			break;
		case 1:
			fileList = videoFileList;
			break;
		case 2:
			break;
		}
		return fileList;
	}

	/**
	 * 选择全部本地的文件
	 * 
	 * @param v
	 */
	public void allSelete(View v) {
		ImageView iv = (ImageView) v;
		if (Global.isAllSelect) {
			Global.isAllSelect = false;
			iv.setBackgroundResource(R.drawable.allnoselect_icon);
			selectList.clear();
		} else {
			Global.isAllSelect = true;
			iv.setBackgroundResource(R.drawable.allselect_icon);
			selectAllFile();
		}
		localFileListAdapter.notifyDataSetChanged();
	}

	/**
	 * 选择全部SD卡的文件
	 * 
	 * @param v
	 */
	public void allSelectSdFile(View v) {
		ImageView iv = (ImageView) v;
		if (!Global.isAllSelect) {
			Global.isAllSelect = true;
			iv.setBackgroundResource(R.drawable.allselect_icon);
			for (FileInfo f : sdFileAdapter.list) {
				selectList.add(f);
			}
			sdFileAdapter.selectAll();
		} else {
			Global.isAllSelect = false;
			iv.setBackgroundResource(R.drawable.allnoselect_icon);
			selectList.clear();
			sdFileAdapter.noSelectAll();
		}
		sdFileAdapter.notifyDataSetChanged();
	}

	/**
	 * Goes one folder level below the root and skips "CT_" folders, matching what getLocalFolder
	 * lists. Files lying directly in the root are not collected. Each entry carries only a path.
	 */
	private void selectAllFile() {
		File[] files = new File(FileUtil.root).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// 遍历目录下所有的文件
				if (files[i].isDirectory()
						&& !files[i].getName().contains("CT_")) {
					File[] file = new File(files[i].getPath()).listFiles();
					for (File f : file) {
						FileInfo fileInfo=new FileInfo();
						fileInfo.setFilePath(f.getPath());
						selectList.add(fileInfo);
					}
				}
			}
		}
	}

	/**
	 * Clears the shared selection map for indices 0 to size-1 of the current SD list, then empties
	 * selectList. On the local tab the list is null, so only selectList is cleared.
	 */
	private void noAllSelect() {
		List<FileInfo> list;
		list = getListType();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				xSdFileListAdapter.getIsSelected().put(i, false);
			}
		}
		selectList.clear();
		isAllSetect = false;
	}

	private boolean delLocalFile(File f) {
		return f.delete();
	}

	/**
	 * Does nothing on any tab until sdFileAdapter exists. SD tabs toggle isEdit and the adapter's
	 * checkbox mode; entering clears old selections and leaving empties selectList. The local tab
	 * toggles Global.isEditMode instead.
	 */
	private void editMode() {
		if (sdFileAdapter != null) {
			if (viewIndex != 2) {
				if (!isEdit) {
					noAllSelect();
					editView();
					isEdit = true;
					sdFileAdapter.setChecked(true);
				} else {
					selectList.clear();
					defaultView();
					isEdit = false;
					sdFileAdapter.setChecked(false);
				}
				sdFileAdapter.notifyDataSetChanged();
			} else {
				if (Global.isEditMode) {// 本地文件编辑状态
					defaultView();
					Global.isEditMode = false;
				} else {
					editView();
					Global.isEditMode = true;
				}
				localFileListAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Passes every photo URL and the photo list itself. The click position is lowered by one
	 * before it is sent, so a tap at position 3 arrives as index 2.
	 */
	private void goDevGallery(int position) {
		String[] url = new String[photoFileList.size()];
		for (int i = 0; i < photoFileList.size(); i++) {
			url[i] = photoFileList.get(i).getUrl();
		}
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putStringArray("url", url);
		mBundle.putInt("position", position - 1);
		mBundle.putSerializable("urllist", photoFileList);
		intent.putExtras(mBundle);
		intent.setClass(this, DevGalleryActivity.class);
		startActivity(intent);
	}

	/** 本地批量删除 */
	public void batchDeleteLocalFile(View v) {
		if (selectList.size() > 0) {
			DelFileDialog = new xToastCancelDialog().createDialog(FileActivity.this,
					R.string.file_delete, R.string.file_delete_msg,
					new DeleteLocalFileOnClickListener());
			DelFileDialog.show();

		}
	}

	/** 本地分享 */
	public void batchShare(View v) {
		if (selectList.size() != 0) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (int i = 0; i < selectList.size(); i++) {
				File file = new File(selectList.get(i).getFilePath());
				Uri u = Uri.fromFile(file);
				uris.add(u);
			}
			boolean multiple = uris.size() > 1;
			Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
					: Intent.ACTION_SEND);
			if (multiple) {
				intent.setType("*/*");
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			} else {
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			}
			startActivity(Intent.createChooser(intent,
					getResources().getString(R.string.app_name)));

		}
	}

	/** 批量下载 */
	public void batchDownload(View v) {
		if (selectList.size() > 0) {
			for (FileInfo f : selectList) {
				if (SharedPreferencesMaganger.getDownloadState(this,
						f.getfileName()) == 0) {
					ons.download(f);
					SharedPreferencesMaganger.setDownloadState(this,
							f.getfileName(), 2);
				}
			}
			defaultView();
			noAllSelect();
			sdFileAdapter.setChecked(false);
		}
	}

	/** 批量删除 */
	public void batchDelete(View v) {
		if (selectList.size() > 0) {
			List<FileInfo> list = getListType();
			for (int i = list.size() - 1; i >= 0; i--)
				if (selectList.contains(list.get(i)))
					new DelFileAsyncTask(i).execute(list.get(i).getUrl());
			defaultView();
			noAllSelect();
			sdFileAdapter.setChecked(false);
		}
	}

	/**
	 * The row index comes from the checkbox tag. A click has already flipped the box, so toggle()
	 * restores the state from before the click, and the map and the branch record its opposite.
	 * Example: for an unchecked box, toggle leaves it false, the map gets true, the box is checked
	 * and its row is added to selectList.
	 */
	class OnclickCheckBox implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			int index = Integer.parseInt(cb.getTag().toString());
			cb.toggle();
			xSdFileListAdapter.getIsSelected().put(index, !cb.isChecked());
			System.out.println("getIsSelected().put =" + index + " "
					+ cb.isChecked());
			if (cb.isChecked()) {
				cb.setChecked(false);
				selectList.remove(getListType().get(index));
			} else {
				cb.setChecked(true);
				selectList.add(getListType().get(index));
			}
			selectcountTv.setText(selectList.size() + "");
		}
	}

	/**
	 * 获取SD卡文件
	 */
	class GetFileAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String xml = HttpUtils.submitGetData(HttpUtils.GetRecordTime);
			ParseXml p = new ParseXml();
			String v = p.readStringXmlOut(xml);
			// A positive value from the record-time query sets isRecord and sends RecordStop
			// before the file list is requested, so the list is fetched with recording stopped.
			// A reply that is not a number counts as not recording.
			try {
				if (Integer.parseInt(v) > 0) {
					isRecord = true;
					HttpUtils.submitGetData(HttpUtils.RecordStop);
				}
			} catch (NumberFormatException e) {
			}

			try {
				xml = new String(HttpUtils.submitGetData_(HttpUtils.FileList));
				ParseFileListXml f = new ParseFileListXml();
				fileInfoList = f.parseFile(xml, isMovie);
				videoFileList = new ArrayList<FileInfo>();
				photoFileList = new ArrayList<FileInfo>();
				for (FileInfo file : fileInfoList) {
					file.setUrl(filterCtrlChars(
							file.getFilePath().replace("A:",
									"http://" + HttpUtils.CAMERA_ADDRESS)).replaceAll(
							"\\\\", "/"));
					file.setThumbnailUrl(file.getUrl() + HttpUtils.GetThumbnail);
					file.setFilePath(FileUtil.root
							+ file.getFileTime().split(" ")[0].replace("/", "-"));
					file.setSize(file.getFileSize() + "");
					if (file.getFileName().endsWith("MOV")) {
						videoFileList.add(file);
					} else {
						photoFileList.add(file);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the file-list request threw, xml still holds the record-time reply, so that reply
			// is what gets checked here.
			if (xml.contains("-3")) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of -1 only shows a toast. Every tab other than video, including local, goes
			// through showPhotoFile, which sets viewIndex to 0.
			if (result == -1) {
				xToast.makeText(FileActivity.this,
						"获取文件失败").show();
			} else if (viewIndex == 1) {
				showVideoFile();
			} else {
				showPhotoFile();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Rebuilds the SD lists from the service's cached lists rather than from a new HTTP request.
	 */
	private void refresh() {
		getFile();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. goBack returns devInfo with result code 1. Other keys
		// take their default handling.
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		default:
			supRetVal = super.onKeyDown(keyCode, event);
		}
		return supRetVal;
	}

	public void goBack(View v) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		intent.putExtras(mBundle);
		setResult(1, intent);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Only OnCallbackFunForDownload, of the service callbacks, has a body; the others have none.
	 */
	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {

	}

	@Override
	protected void onResume() {
		if (viewIndex == 2) {
			showLocalFile();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnCallbackFunForDownload(final String fileName, String path,
			int downLoadFileSize, int state) {
		// 判断不为空
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sdFileAdapter != null) {
					sdFileAdapter.setDownloadFile(new FileInfo(fileName,
							state, downLoadFileSize));
					sdFileAdapter.notifyDataSetChanged();
					// State 1 rebuilds the local folders and grids. getLocalFileGridView replaces the
					// field with a new list, so the adapter must be handed the new reference.
					if (state == 1) {
						// 刷新本地文件夹列表
						localFileListAdapter.group_list = getLocalFolder();
						localFileListAdapter.child_list = getLocalFileGridView();
						localFileListAdapter.notifyDataSetChanged();

					}
				}

			}
		});
	}

	/** 从本地文件读取 */
	private void getLocalFile() {
		getLocalFolder();
		getLocalFileGridView();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				localFileListAdapter = new xLyFileListExpandableListViewAdapter(
						FileActivity.this, folderList, fileListGridViewAdList,
						(ImageView) findViewById(R.id.btn_selectall),FileActivity.this);
				localFileLv.setAdapter(localFileListAdapter);
				// 展开所有组
				for (int i = 0; i < localFileListAdapter.getGroupCount(); i++) {
					localFileLv.expandGroup(i);
				}
			}
		});

	}

	/** 获取所有文件夹名 */
	private List<FileInfo> getLocalFolder() {
		try {
			File[] files = FileUtil
					.sortFileTime(new File(FileUtil.root).listFiles());
			folderList = new ArrayList<FileInfo>();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// 遍历目录下所有的文件
					if (files[i].isDirectory()) {
						// 空文件夹直接删除
						if (files[i].listFiles().length > 0) {
							if (!files[i].getName().contains("CT_")) {
								FileInfo fileInfo = new FileInfo();
								fileInfo.setfileName(files[i].getName());
								fileInfo.setFilePath(files[i].getPath());
								fileInfo.setFileSize(files[i].listFiles().length);
								folderList.add(fileInfo);
							}
						} else {
							files[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(folderList, new FileNameForLocalContentComparator());
		return folderList;
	}

	/**
	 * Builds one grid adapter for each folderList entry, in the same order, so group i of the
	 * expandable list matches folder i.
	 */
	private List<List<xLyFileListGridViewAdapterNew>> getLocalFileGridView() {
		fileListGridViewAdList = new ArrayList<List<xLyFileListGridViewAdapterNew>>();
		for (int i = 0; i < folderList.size(); i++) {
			File[] f = new File(folderList.get(i).getFilePath()).listFiles();
			List<FileInfo> fileInfoList =  new ArrayList<FileInfo>();// 文件列表
			List<xLyFileListGridViewAdapterNew> gridLvAd = new ArrayList<xLyFileListGridViewAdapterNew>();
			for (int j = 0; j < f.length; j++) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setfileName(f[j].getName());
				fileInfo.setFilePath(f[j].getPath());
				fileInfoList.add(fileInfo);
			}
			gridLvAd.add(new xLyFileListGridViewAdapterNew(this, fileInfoList,
					this));
			fileListGridViewAdList.add(gridLvAd);
		}
		return fileListGridViewAdList;
	}

	class GetLocalAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			getLocalFile();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 文件监视器
	 * 
	 */
	class SDCardFileObserver extends FileObserver {

		public SDCardFileObserver(String path, int mask) {
			super(path, mask);
		}

		public SDCardFileObserver(String path) {
			super(path);
		}

		@Override
		public void onEvent(int event, String path) {
			// Masking with ALL_EVENTS drops flag bits such as the directory flag, so a deleted
			// folder still matches DELETE.
			int action = event & FileObserver.ALL_EVENTS;
			switch (action) {
			case FileObserver.DELETE:
				System.out.println("event:Delete path: " + path);
				if (viewIndex == 2) {
					showLocalFile();
				}
				break;
			default:
				break;
			}
		}
	}

	class EditBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			editMode();
		}

	}

	/**
	 * 启动超时计时，超时后若仍未加载到SD卡文件则弹出提示
	 */
	private void setTimeOut() {
		delayTimerThread = new DelayTimerThread(5, new Handler() {
			public void handleMessage(Message msg) {
				if (sdFileAdapter == null) {
					xToast.makeText(FileActivity.this, R.string.file_timeout)
							.show();
				}
				dialog.dismiss();
				super.handleMessage(msg);
			}
		});
		delayTimerThread.start();
	}

	/**
	 * Starts a new device fetch. After 2000 ms the refresh flag is cleared and the pull animation
	 * stops, whether or not the fetch has finished.
	 */
	@Override
	public void onRefresh() {
		isRefreshing = true;
		new GetFileAsyncTask().execute();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isRefreshing = false;
				fileLv.stopRefresh();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

	/** SD卡删除单个文件 */
	private class DeleteSdFileOnClickListener implements View.OnClickListener {
		int position;

		DeleteSdFileOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			DelFileDialog.dismiss();
			new DelFileAsyncTask(position).execute(getListType().get(position)
					.getUrl());
		}
	}

	/** 本地文件删除文件 */
	private class DeleteLocalFileOnClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (FileInfo fileInfo : selectList) {
				File f = new File(fileInfo.getFilePath());
				SharedPreferencesMaganger.setDownloadState(FileActivity.this,
						fileInfo.getfileName(), 0);
				f.delete();
				DelFileDialog.dismiss();
			}

			localFileListAdapter.group_list = getLocalFolder();
			localFileListAdapter.child_list = getLocalFileGridView();
			localFileListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Escapes each ISO control character as a backslash followed by its octal code. A newline,
	 * code 10, becomes "\12" and a tab, code 9, becomes "\11"; all other characters pass through
	 * unchanged.
	 */
	public String filterCtrlChars(String source) {
		StringBuffer sf = new StringBuffer();
		for (char c : source.toCharArray()) {
			if (Character.isISOControl(c)) {
				sf.append("\\").append(Integer.toOctalString(c));
			} else {
				sf.append(c);
			}
		}
		return sf.toString();
	}

	/**
	 * Deletes one file on the device. index is the row to drop from the current SD list if the
	 * device reports success.
	 */
	private class DelFileAsyncTask extends AsyncTask<String, String, String> {
		int index;

		public DelFileAsyncTask(int index) {
			this.index = index;
		}

		@Override
		protected String doInBackground(String... params) {
			// Shows the loading dialog through the handler, and queues a dismiss after 10000 ms in
			// case the request never completes.
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessageDelayed(0, 10000);
			// Reverses the URL mapping from GetFileAsyncTask: the camera address becomes "A:"
			// again and slashes become backslashes, giving the device path the delete command
			// expects.
			String fileName = params[0].replace("http://" + HttpUtils.CAMERA_ADDRESS, "A:")
					.replace("/", "\\");
			String xml = HttpUtils.submitGetData(HttpUtils.DeleteOneFile
					+ fileName);
			ParseXml p = new ParseXml();
			return p.readStringXmlOut(xml);

		}

		protected void onPostExecute(String result) {
			// Removes every pending message and callback on mHandler, including the 10-second
			// fallback, then dismisses the dialog at once.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(0);
			// A result of "0" means the device deleted the file. The row is then removed by index
			// from the list of the current tab. A reply that is not a number counts as failure.
			int value = -1;
			try {
				value = Integer.valueOf(result);
			} catch (NumberFormatException e) {
			}
			if (value == 0) {
				if (viewIndex == 0) {
					photoFileList.remove(index);
					sdFileAdapter.list = photoFileList;
				}
				if (viewIndex == 1) {
					videoFileList.remove(index);
					sdFileAdapter.list = videoFileList;
				}
				sdFileAdapter.notifyDataSetChanged();
			} else {
				xToast.makeText(FileActivity.this,
						R.string.file_delete_fail).show();
			}
		}
	}
}
