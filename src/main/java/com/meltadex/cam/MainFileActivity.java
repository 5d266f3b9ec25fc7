/*
 * Lists the files on a connected camera and the files already saved under FileUtil.root, in three
 * tabs that viewIndex tracks (0 photos, 1 videos, 2 local). onCreate registers this activity as
 * the OnlineService callback, watches the local root for deletions, reads local folders on a
 * background task and asks the service for the device lists. selectList is shared by edit mode,
 * select-all, download, delete and share; the device-tab show methods clear it. Sharing while on
 * the device network first drops Wi-Fi and waits for NetworkChangedReceiver to see a connection.
 * Service callbacks re-run getFile or push download progress, always on the UI thread.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk.landerix.DevInfo;
import com.hk.landerix.FileInfo;
import com.hk.ui.PullToRefreshSwipeMenuListView;
import com.hk.ui.swipemenulistview.SwipeMenu;
import com.hk.ui.swipemenulistview.SwipeMenuCreator;
import com.hk.ui.swipemenulistview.SwipeMenuItem;
import com.hk.ui.xFileListExpandableListViewAdapter;
import com.hk.ui.xFileListGridViewAdapterNew;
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
import com.hk.calnovan.Value;
import com.hk.calnovan.WifiAdmin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import x.boyue.cam.R;

/**
 * Serves as the service's data callback and the pull-to-refresh listener; most of the callback
 * methods have empty bodies.
 */
public class MainFileActivity extends ListActivity implements
		IVideoDataCallBack, PullToRefreshSwipeMenuListView.IXListViewListener {
	private SimpleDateFormat df;
	private SimpleDateFormat formatter;
	public PullToRefreshSwipeMenuListView fileLv;
	private ExpandableListView localFileLv;
	private DevInfo devInfo;
	private List<FileInfo> data;
	public Dialog dialog;
	public TextView localBtn, EditBtn, photoBtn, videoBtn, selectcountTv,
			localSelectCountTv;
	private TextView loadingText;
	private RelativeLayout localFileBottom, sdFileBottom;
	public xFileListExpandableListViewAdapter localFileListAdapter;
	private List<FileInfo> folderList;
	private xSdFileListAdapter sdFileAdapter;
	private DelayTimerThread delayTimerThread;
	private OnlineService ons;
	/**
	 * Set by diconnectDev and handed back to the caller as "isDiconnect" in goBack.
	 */
	private boolean isUserDiconnect = false;
	private Handler mHandler;
	private ProgressDialog progressDialog = null;
	private WifiAdmin mWifiAdmin;
	private NetworkChangedReceiver netReceiver;
	/**
	 * True during the two-second pull-refresh window; getFile then skips the no-file banner and
	 * the loading dialog.
	 */
	private boolean isRefreshing = false;
	/**
	 * Edit state for the two device tabs only; the local tab uses the static Global.isEditMode
	 * instead.
	 */
	private boolean isEdit = false;
	private boolean isAllSetect = false;
	/**
	 * Holds the most recent delete confirmation; the delete listeners dismiss it after acting.
	 */
	private Dialog DelFileDialog = null;
	/**
	 * 0 = photos, 1 = videos, 2 = local; getListType, item clicks, editMode and the delete
	 * listeners all branch on it.
	 */
	private int viewIndex = 0;
	/**
	 * getFile queries the device only when ssid contains "CT_"; diconnectDev empties it and the
	 * network receiver refills it from the connected Wi-Fi.
	 */
	private String ip, ssid = "";
	/**
	 * getFile replaces both lists wholesale with the service's lists, so either one can become
	 * null.
	 */
	public ArrayList<FileInfo> videoFileList = new ArrayList<FileInfo>();
	public ArrayList<FileInfo> photoFileList = new ArrayList<FileInfo>();
	private List<List<FileInfo>> localFileList;
	public ArrayList<FileInfo> selectList = new ArrayList<FileInfo>();
	/**
	 * Set by batchShare from the selected names and read by showShareList to choose the MIME type.
	 */
	boolean isHaveJpg = false;
	boolean isHaveMov = false;
	/**
	 * One inner list per entry of folderList, same index, each holding a single grid adapter over
	 * that folder's files.
	 */
	private List<List<xFileListGridViewAdapterNew>> fileListGridViewAdList;
	/**
	 * Watches FileUtil.root so that deletions refresh the local tab.
	 */
	public FileObserver mFileObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file);
		// Keeps the screen on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		df = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ons = OnlineService.getInstance();
		// Without this registration the OnCallbackFun methods below would not reach this activity.
		ons.setCallBackData(this);
		mHandler = new Handler();
		// devInfo and ssid come from the launching activity and are returned unchanged (or
		// updated) by goBack.
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		ssid = getIntent().getStringExtra("ssid");
		if (mFileObserver == null) {
			mFileObserver = new SDCardFileObserver(
					com.hk.calnovan.FileUtil.root);
			mFileObserver.startWatching();
		}
		initView();
		// Started before the first fetch so the loading dialog is dismissed even if the device
		// never answers.
		setTimeOut();
		// 本地线程读取文件
		new GetLocalAsyncTask().execute();
		// 远程读取文件
		getFile();

	}

	private void initView() {
		// Loading dialog that getFile shows while the device lists are not ready.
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
		// ListActivity's list must be this pull-to-refresh view in the layout, otherwise this cast
		// fails.
		fileLv = (PullToRefreshSwipeMenuListView) getListView();
		fileLv.setPullRefreshEnable(true);
		fileLv.setXListViewListener(this);
		fileLv.setMenuCreator(creatorSD);
		EditBtn.setOnClickListener(new EditBtnOnClickListener());
		videoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isVideo();
				EditBtn.setOnClickListener(new EditBtnOnClickListener());
				showVideoFile();

			}
		});
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto();
				EditBtn.setOnClickListener(new EditBtnOnClickListener());
				showPhotoFile();
			}
		});
		localBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-tapping the local tab while on it is ignored; otherwise the folder adapter is
				// rebuilt from disk.
				if (viewIndex != 2) {
					getLocalFile();
					isLocal();
					showLocalFile();
				}
			}
		});
		fileLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the photo tab opens a viewer; the timeout timer is stopped so it does not
				// fire after leaving.
				if (viewIndex == 0) {
					delayTimerThread.stopTimeout();
					goDevGallery(position);

				}

			}

		});
		fileLv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press only starts edit mode and selects the pressed row; once edit mode
				// is on it does nothing. It is consumed either way, so no item click follows.
				if (!isEdit) {
					editMode();

					CheckBox cb = (CheckBox) view
							.findViewById(R.id.file_check_cb);
					cb.toggle();
					// The checkbox tag holds the row's index in the current device list, used for
					// the static selection map and getListType.
					int index = Integer.parseInt(cb.getTag().toString());
					xSdFileListAdapter.getIsSelected().put(index,
							cb.isChecked());
					System.out.println("getIsSelected().put =" + index + " "
							+ cb.isChecked());
					cb.setChecked(true);
					selectList.add(getListType().get(index));
				}

				return true;
			}
		});

		// listen for swipe menu item clicks
		fileLv.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item creatorSD adds, the delete button; position identifies
				// the swiped row.
				switch (index) {
				case 0:
					DelFileDialog = new xToastCancelDialog()
							.createDialog(MainFileActivity.this,
									R.string.file_delete,
									R.string.file_delete_msg,
									new DeleteSdFileOnClickListener(position));
					DelFileDialog.show();
					break;
				}
			}
		});
	}

	/**
	 * isVideo, isPhoto and isLocal only swap which list and bottom bar are visible and highlight
	 * the tab; they load nothing, so callers follow them with the matching show method.
	 */
	public void isVideo() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.GONE);
		findViewById(R.id.video_file_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.local_file_bottom).setVisibility(View.GONE);
		videoBtn.setTextColor(getResources().getColor(
				R.color.top_backgound_color));
		photoBtn.setTextColor(getResources().getColor(R.color.black_font));
		localBtn.setTextColor(getResources().getColor(R.color.black_font));
		viewIndex = 1;
	}

	/**
	 * Photo tab chrome; viewIndex 0.
	 */
	public void isPhoto() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.GONE);
		findViewById(R.id.video_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.VISIBLE);
		findViewById(R.id.local_file_bottom).setVisibility(View.GONE);
		videoBtn.setTextColor(getResources().getColor(R.color.black_font));
		photoBtn.setTextColor(getResources().getColor(
				R.color.top_backgound_color));
		localBtn.setTextColor(getResources().getColor(R.color.black_font));
		viewIndex = 0;
	}

	/**
	 * Local tab chrome: the expandable folder list becomes visible; viewIndex 2.
	 */
	public void isLocal() {
		showNoFoundFile(false);
		findViewById(R.id.file_exlist).setVisibility(View.VISIBLE);
		findViewById(R.id.video_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.photo_file_bottom).setVisibility(View.GONE);
		findViewById(R.id.local_file_bottom).setVisibility(View.VISIBLE);
		videoBtn.setTextColor(getResources().getColor(R.color.black_font));
		photoBtn.setTextColor(getResources().getColor(R.color.black_font));
		localBtn.setTextColor(getResources().getColor(
				R.color.top_backgound_color));
		viewIndex = 2;
	}

	/**
	 * get file
	 */
	private void getFile() {
		// Without "CT_" in ssid no device query is made and the local tab is shown instead.
		if (ssid != null && ssid.contains("CT_")) {
			if (ssid.contains("CT_")) {
				try {
					// The service's lists are adopted as-is, so the rewrites below change the
					// service's FileInfo objects.
					videoFileList = ons.getTarFileList();
					photoFileList = ons.getJpgFileList();
					// Lists count as ready only when the photo list exists and the service is not
					// syncing; otherwise the banner and loading dialog appear (unless
					// pull-refreshing) and a fresh timer starts, and a later callback with flag 0
					// calls getFile again.
					if (photoFileList != null && !ons.isSyncFile()) {
						showNoFoundFile(false);
						for (FileInfo f : videoFileList) {
							f.setFileName(f.getFileName().replace(".tar",
									".mov"));
							f.setUrl("http://" + Value.IP + "/VIDEO/"
									+ f.getFileName());
							f.setFilePath(FileUtil.getDataWithPath(f.getfileName()));
							f.setThumbnailUrl("http://" + Value.IP + "/INDEX/"
									+ f.getfileName().replace(".mov", ".jpg"));
						}
						for (FileInfo f : photoFileList) {
							f.setUrl("http://" + Value.IP + "/PHOTO/"
									+ f.getFileName());
							f.setFilePath(FileUtil.getDataWithPath(f.getfileName()));
							f.setThumbnailUrl("http://" + Value.IP + "/INDEX/"
									+ f.getfileName().replace(".jpg", "_0.jpg"));
						}
						// Both lists are reversed in place; onRefresh reverses the current lists
						// once more before calling this.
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
				// Redraws only a device tab; the local tab is left as is.
				if (viewIndex == 0) {
					showPhotoFile();
				}
				if (viewIndex == 1) {
					showVideoFile();
				}
			}
		} else {
			isLocal();
			showLocalFile();
		}
	}

	/**
	 * show video file in list view
	 */
	private void showVideoFile() {
		// viewIndex is set first because defaultView and noAllSelect both depend on the current
		// tab.
		viewIndex = 1;
		defaultView();
		Global.isAllSelect = false;
		if (videoFileList != null) {
			if (videoFileList.size() == 0) {
				showNoFoundFile(true);
				// An empty or null list gets a throwaway empty adapter, so sdFileAdapter keeps its
				// previous list.
				fileLv.setAdapter(new xSdFileListAdapter(this, this,
						new ArrayList<FileInfo>(), new OnclickCheckBox(),
						ons));
			} else {
				// One adapter serves both device tabs; only its list is swapped.
				if (sdFileAdapter != null) {
					sdFileAdapter.list = videoFileList;
				} else {
					sdFileAdapter = new xSdFileListAdapter(this, this,
							videoFileList, new OnclickCheckBox(), ons);
				}
				// Same setChecked(false) call that editMode uses when leaving edit mode.
				sdFileAdapter.setChecked(false);
				fileLv.setAdapter(sdFileAdapter);
			}

		} else {
			fileLv.setAdapter(new xSdFileListAdapter(this, this,
					new ArrayList<FileInfo>(), new OnclickCheckBox(), ons));
			showNoFoundFile(true);

		}
		// Clears selection marks for the list now shown and empties selectList.
		noAllSelect();
	}

	/**
	 * show photo file in list view
	 */
	private void showPhotoFile() {
		Global.isAllSelect = false;
		viewIndex = 0;
		defaultView();
		if (photoFileList != null) {
			if (photoFileList.size() == 0) {
				showNoFoundFile(true);
				fileLv.setAdapter(new xSdFileListAdapter(this, this,
						new ArrayList<FileInfo>(), new OnclickCheckBox(),
						ons));
			} else {
				if (sdFileAdapter != null) {
					sdFileAdapter.list = photoFileList;
					sdFileAdapter.notifyDataSetChanged();
				} else {
					sdFileAdapter = new xSdFileListAdapter(this, this,
							photoFileList, new OnclickCheckBox(), ons);
				}
				sdFileAdapter.setChecked(false);
				fileLv.setAdapter(sdFileAdapter);
			}
		} else {
			showNoFoundFile(true);
			fileLv.setAdapter(new xSdFileListAdapter(this, this,
					new ArrayList<FileInfo>(), new OnclickCheckBox(), ons));
		}
		noAllSelect();
	}

	/**
	 * show local file in list view
	 */
	private void showLocalFile() {
		// Posted to the UI thread because SDCardFileObserver calls this from the observer's own
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				viewIndex = 2;
				defaultView();
				Global.isEditMode = false;
				Global.isAllSelect = false;
				if (folderList != null) {
					if (folderList.size() == 0) {
						showNoFoundFile(true);
					}
					// The first call creates the adapter; later calls swap only the group list, so
					// child lists stay as getLocalFileGridView last built them.
					if (localFileListAdapter == null) {
						localFileListAdapter = new xFileListExpandableListViewAdapter(
								MainFileActivity.this, folderList,
								fileListGridViewAdList, (ImageView) findViewById(R.id.btn_selectall),
								MainFileActivity.this);
						localFileLv.setAdapter(localFileListAdapter);
					} else {
						localFileListAdapter.group_list = folderList;
						localFileListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void showNoFoundFile(boolean isShow) {
		if (isShow) {
			findViewById(R.id.nofile_rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.nofile_rl).setVisibility(View.GONE);
		}
	}

	/**
	 * delete sd card file
	 * 
	 * @param position
	 * @param file
	 */
	private void deleteSDFile(int position, FileInfo file) {
		// doLanDeleteSdFile returning -1 means failure; on success the row at position is removed
		// from whichever list the adapter currently shows, then the service's own record is
		// dropped.
		Log.e("deleteSDFile", file.getfileName() + "");
		if (ons.doLanDeleteSdFile(Value.HKID, file.getfileName()) != -1) {
			sdFileAdapter.list.remove(position);
			sdFileAdapter.notifyDataSetChanged();
			xToast.makeText(this, R.string.file_delete_success).show();
			DelFileDialog.dismiss();
			ons.deleteFile(file.getfileName());
		} else {
			xToast.makeText(this, R.string.file_delete_fail).show();
			DelFileDialog.dismiss();
		}
	}

	/**
	 * set defaultView
	 */
	private void defaultView() {
		// Resets both select-all icons, hides both bottom bars and restores the edit label; isEdit
		// and Global.isEditMode are untouched.
		ImageView localSelectAllIv = (ImageView) localFileBottom.findViewById(R.id.btn_selectall);
		localSelectAllIv.setBackgroundResource(R.drawable.allnoselect_icon);
		ImageView sdSelectAllIv = (ImageView) findViewById(R.id.allselect_btn);
		sdSelectAllIv.setBackgroundResource(R.drawable.allnoselect_icon);
		localFileBottom.setVisibility(View.GONE);
		sdFileBottom.setVisibility(View.GONE);
		EditBtn.setText(R.string.file_edit);
		sdFileBottom.setVisibility(View.GONE);
		EditBtn.setText(R.string.file_edit);
	}

	/**
	 * set edit view
	 */
	public void editView() {
		// Shows the bottom bar for the current tab and turns the edit label into "done".
		if (viewIndex == 2) {
			localFileBottom.setVisibility(View.VISIBLE);
		} else {
			sdFileBottom.setVisibility(View.VISIBLE);
		}
		EditBtn.setText(R.string.file_done);
	}

	/**
	 * Returns null on the local tab, so callers that index it must only run on a device tab.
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
		}
		return fileList;
	}

	/**
	 * all select button
	 * 
	 * @param v
	 */

	public void allSelete(View v) {
		// Local select-all: selecting fills selectList from disk through selectAllFile rather than
		// from the adapter; deselecting empties it.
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
	 * Device select-all adds every row of the shown list to selectList and marks them all in the
	 * adapter; the second tap clears both.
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
	 * Walks every subfolder of the root whose name lacks "CT_" and adds each file one level down
	 * as a FileInfo with path and name only.
	 */
	private void selectAllFile() {
		File[] files = new File(FileUtil.root).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()
						&& !files[i].getName().contains("CT_")) {
					File[] file = new File(files[i].getPath()).listFiles();
					for (File f : file) {
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFilePath(f.getPath());
						fileInfo.setfileName(f.getName());
						selectList.add(fileInfo);
					}
				}
			}
		}
	}

	/**
	 * Only indices 0..size-1 of the current list are reset in the static map; e.g. after a 10-row
	 * list, switching to a 4-row list leaves indices 4-9 as they were.
	 */
	private void noAllSelect() {
		List<FileInfo> list = getListType();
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
	 * enter or exit edit view
	 */
	private void editMode() {
		// On a device tab it does nothing until a device adapter exists.
		if (sdFileAdapter != null || viewIndex == 2) {
			// Device tabs: entering edit mode first drops any old selection, then the adapter is
			// told to show checkboxes.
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
				// Local tab: leaving edit mode also clears the static select-all flag and the
				// selection.
				if (Global.isEditMode) {
					defaultView();
					Global.isEditMode = false;
					Global.isAllSelect = false;
					selectList.clear();
				} else {
					editView();
					Global.isEditMode = true;
				}
				localFileListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * enter dev gallery
	 * 
	 * @param position
	 */
	private void goDevGallery(int position) {
		// The gallery gets every photo's URL plus the list itself; the clicked list position is
		// passed minus one, so position 3 opens index 2.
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

	/**
	 * batch delete local file
	 * 
	 * @param v
	 */
	public void batchDeleteLocalFile(View v) {
		// Nothing happens with an empty selection; the dialog's listener does the deletion.
		if (selectList.size() > 0) {
			DelFileDialog = new xToastCancelDialog()
					.createDialog(this, R.string.file_delete,
							R.string.file_delete_msg,
							new DeleteLocalFileOnClickListener());
			DelFileDialog.show();
		}
	}

	public void batchShare(View v) {
		// A name containing "jpg" counts as a photo and any other name as a video.
		isHaveJpg = false;
		isHaveMov = false;
		for (FileInfo s : selectList) {
			Log.e("batchShare", s.getfileName());
			if (s.getfileName().contains("jpg")) {
				isHaveJpg = true;
			} else {
				isHaveMov = true;
			}
		}
		// Mixed selections are refused, and any video selection returns here without sharing, with
		// a toast only when more than one is selected; only photo selections continue.
		if (isHaveMov && isHaveJpg) {
			xToast.makeText(this, "不能同时分享视频和图片").show();
		} else {
			if (isHaveMov) {
				if (selectList.size() > 1) {
					xToast.makeText(this, R.string.file_share_multiple).show();
				}
				return;
			}
			// On the "CT_" network the device link is dropped first; NetworkChangedReceiver shares
			// once a network connects, and the 25-second task shows a timeout and closes the
			// dialog if none does.
			if (!checkInternetConnection()) {
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.file_share_connection));
				progressDialog.setCancelable(true);
				progressDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Removing all callbacks also cancels the pending 25-second timeout.
							mHandler.removeCallbacksAndMessages(null);
							progressDialog.dismiss();
						}
						// Every key is consumed while the dialog is up; only back closes it.
						return true;
					}
				});

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						xToast.makeText(MainFileActivity.this,
								R.string.file_share_timeout).show();
						progressDialog.dismiss();
					}
				}, 25000);
				diconnectDev();
			} else {
				showShareList();
			}
		}
	}

	/**
	 * share the selected files
	 */

	private void showShareList() {
		// One file is sent with ACTION_SEND and a single EXTRA_STREAM; two or more use
		// ACTION_SEND_MULTIPLE with a Uri list.
		if (selectList.size() == 0) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < selectList.size(); i++) {
			File file = new File(selectList.get(i).getFilePath());
			uris.add(Uri.fromFile(file));
		}
		boolean multiple = selectList.size() > 1;
		Intent intent = new Intent(
				multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		if (isHaveMov) {
			intent.setType("video/*");
		} else {
			intent.setType("image/*");
		}
		if (multiple) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		startActivity(Intent.createChooser(intent,
				getResources().getString(R.string.app_name)));
		// Cleared once the chooser is launched, whatever the user picks.
		selectList.clear();
	}

	/**
	 * register network receiver
	 */
	private void registerReceiver() {
		// Registered only by diconnectDev, before it switches Wi-Fi off, so the resulting changes
		// are seen.
		netReceiver = new NetworkChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netReceiver, filter);
	}

	private void unregisterReceiver() {
		// goBack calls this even when nothing was registered; the exception that raises is
		// swallowed.
		try {
			unregisterReceiver(netReceiver);
		} catch (Exception e) {
		}

	}

	/**
	 * diconnect dev
	 */
	private void diconnectDev() {
		// Clearing ssid makes checkInternetConnection return true until the receiver stores the
		// new network's name.
		registerReceiver();
		isUserDiconnect = true;
		ssid = "";
		mWifiAdmin = WifiAdmin.getInstance(this);
		mWifiAdmin.removeWifi();
		mWifiAdmin.removeWifiAdmin();
		mWifiAdmin.closeWifi();
	}

	public boolean checkInternetConnection() {
		// Looks only at the stored ssid, not at the real network: false exactly when it contains
		// "CT_".
		boolean isHaveInternetConnection = true;
		if (ssid.contains("CT_")) {
			isHaveInternetConnection = false;
		}
		return isHaveInternetConnection;
	}

	public void batchDownload(View v) {
		// Only files whose stored download state is 0 are queued; setting 2 at once stops a second
		// tap from queuing them again, and local deletion sets it back to 0.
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

	public void batchDelete(View v) {
		if (selectList.size() > 0) {
			DelFileDialog = new xToastCancelDialog().createDialog(this,
					R.string.file_delete, R.string.file_delete_msg,
					new DeleteBatchSdFileOnClickListener());
			DelFileDialog.show();
		}
	}

	private void refresh() {
		getFile();
	}

	/**
	 * Monitor the return button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, so keys other than back are swallowed too.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		}
		return handled;
	}

	/**
	 * return activity
	 */
	public void goBack(View v) {
		// Returns devInfo, the current ssid and the disconnect flag under result code
		// DeviceActivityB.FILE_CODE.
		unregisterReceiver();
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("devInfo", devInfo);
		mBundle.putString("ssid", ssid);
		mBundle.putBoolean("isDiconnect", isUserDiconnect);
		intent.putExtras(mBundle);
		setResult(DeviceActivityB.FILE_CODE, intent);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(final int iFlag) {
		// Runs on the UI thread because getFile touches views; only flag 0 triggers a re-fetch,
		// and the timer is stopped only while the loading dialog is showing.
		runOnUiThread(new Runnable() {
			public void run() {
				if (iFlag == 0) {
					if (dialog.isShowing()) {
						delayTimerThread.stopTimeout();
					}
					getFile();
				}
			}
		});
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {

	}

	private void getIp(String info) {
		// Parses "key=value" pairs split by ";" and keeps the value of "ip", e.g. "ip=X;mask=Y"
		// gives ip "X"; a single pair is ignored and each segment must contain "=".
		String[] data = info.split(";");
		if (data.length > 1) {
			for (int i = 0; i < data.length; i++) {
				String key = data[i]
						.substring(0, data[i].indexOf("="));
				String value = data[i].substring(
						data[i].indexOf("=") + 1, data[i].length());
				if (key.equals("ip")) {
					ip = value;
				}
			}
		}
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		// Logs only the size of the received buffer.
		Log.e("OnCallbackFunForSDDataServer", Buf.length + "");
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {

	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {

	}

	class EditBtnOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			editMode();
		}
	}

	private class DeleteLocalFileOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each file's download state goes back to 0 so the device list can download it again.
			for (FileInfo fileInfo : selectList) {
				File f = new File(fileInfo.getFilePath());
				SharedPreferencesMaganger.setDownloadState(
						MainFileActivity.this, fileInfo.getfileName(), 0);
				f.delete();
				DelFileDialog.dismiss();
			}
			// Both levels are rebuilt from disk; getLocalFolder also deletes folders this just
			// emptied, so they disappear.
			localFileListAdapter.group_list = getLocalFolder();
			localFileListAdapter.child_list = getLocalFileGridView();
			localFileListAdapter.notifyDataSetChanged();
			if (sdFileAdapter != null)
				sdFileAdapter.notifyDataSetChanged();
		}
	}

	private class DeleteBatchSdFileOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Files the device refuses are skipped; the list is then reloaded from the service by
			// getFile.
			for (FileInfo f : selectList) {
				if (ons.doLanDeleteSdFile(Value.HKID, f.getfileName()) != -1) {
					ons.deleteFile(f.getfileName());
				}
			}
			xToast.makeText(MainFileActivity.this,
					R.string.file_delete_success).show();
			DelFileDialog.dismiss();
			getFile();
		}
	}

	private class DeleteSdFileOnClickListener implements OnClickListener {
		/**
		 * The row position is captured when the swipe menu is clicked; the list is chosen by
		 * viewIndex only when the dialog is confirmed.
		 */
		int position;

		DeleteSdFileOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (viewIndex == 1) {
				deleteSDFile(position, videoFileList.get(position));
			}
			if (viewIndex == 0) {
				deleteSDFile(position, photoFileList.get(position));
			}
		}
	}

	@Override
	protected void onResume() {
		// Redraws the local tab when coming back to this activity while it is showing.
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
			final int downLoadFileSize, final int state) {
		// Progress arrives as name, state and size and is passed to the device adapter; state 1
		// also rebuilds the local grid lists so the new file appears.
		runOnUiThread(new Runnable() {
			public void run() {
				if (sdFileAdapter != null) {
					FileInfo file = new FileInfo(fileName, state, downLoadFileSize);
					sdFileAdapter.setDownloadFile(file);
					sdFileAdapter.notifyDataSetChanged();
					if (state == 1) {
						getLocalFileGridView();
						localFileListAdapter.child_list = fileListGridViewAdList;
						localFileListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	class OnclickCheckBox implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The click has already flipped the box; toggle() restores the old state, so
			// !isChecked() is the new state stored in the map, and the branch below re-applies it
			// and adds or removes the row.
			CheckBox cb = (CheckBox) v;
			int index = Integer.parseInt(cb.getTag().toString());
			cb.toggle();
			xSdFileListAdapter.getIsSelected().put(index,
					!cb.isChecked());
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

	class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The SSID is read at receive time and stored below once a connection shows up.
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
				}
			} else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				// If Wi-Fi is turned off while waiting to share, it is switched back on.
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
					mWifiAdmin.forceOpenWifi();
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLING) {
					System.out.println("系统正在开启wifi");
				}

			} else if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					return;
				}
				NetworkInfo[] networkInfos = connectivityManager
						.getAllNetworkInfo();
				// The first network that is CONNECTED or DISCONNECTED decides: connected stores
				// the SSID without quotes (e.g. "\"ABC\"" becomes ABC), cancels the share timeout
				// and shares; disconnected just stops.
				for (int i = 0; i < networkInfos.length; i++) {
					State state = networkInfos[i].getState();
					if (NetworkInfo.State.CONNECTED == state) {
						System.out.println("------------> Network is ok");
						ssid = wifiInfo.getSSID().replace("\"", "");
						mHandler.removeCallbacksAndMessages(null);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						showShareList();
						return;
					}
					if (NetworkInfo.State.DISCONNECTED == state) {
						System.out.println("------------> Network is DISCONNECTED");
						return;
					}
				}
			}
		}
	}

	/**
	 * Disk reads run on the calling thread, which may be the background task; adapter creation and
	 * expanding every group are posted to the UI thread.
	 */
	private void getLocalFile() {
		getLocalFolder();
		getLocalFileGridView();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				localFileListAdapter = new xFileListExpandableListViewAdapter(
						MainFileActivity.this, folderList,
						fileListGridViewAdList, (ImageView) findViewById(R.id.btn_selectall),
						MainFileActivity.this);
				localFileLv.setAdapter(localFileListAdapter);
				for (int i = 0; i < localFileListAdapter.getGroupCount(); ++i) {
					localFileLv.expandGroup(i);
				}
			}
		});
	}

	private List<FileInfo> getLocalFolder() {
		// The time sort is overridden by the comparator sort at the end; folders whose name
		// contains "CT_" or whose path has a space are skipped, empty ones are deleted, and
		// fileSize holds the child count, e.g. 5 files gives size 5.
		try {
			File[] files = FileUtil.sortFileTime(new File(
					FileUtil.root).listFiles());
			folderList = new ArrayList<FileInfo>();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						if (files[i].listFiles().length > 0) {
							if (!files[i].getName().contains("CT_")
									&& !files[i].getPath().contains(" ")) {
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
		}
		Collections.sort(folderList, new FileNameForLocalContentComparator());
		return folderList;
	}

	private List<List<xFileListGridViewAdapterNew>> getLocalFileGridView() {
		// Rebuilds the field as well as returning it; each folder gets exactly one adapter over
		// all of its files, in folderList order.
		fileListGridViewAdList = new ArrayList<List<xFileListGridViewAdapterNew>>();
		for (int i = 0; i < folderList.size(); i++) {
			File[] f = new File(folderList.get(i).getFilePath())
					.listFiles();
			List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
			List<xFileListGridViewAdapterNew> gridLvAd = new ArrayList<xFileListGridViewAdapterNew>();
			for (int j = 0; j < f.length; j++) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setfileName(f[j].getName());
				fileInfo.setFilePath(f[j].getPath());
				fileInfoList.add(fileInfo);
			}
			gridLvAd.add(new xFileListGridViewAdapterNew(this,
					fileInfoList, this));
			fileListGridViewAdList.add(gridLvAd);
		}
		return fileListGridViewAdList;
	}

	@Override
	public void onRefresh() {
		// The 2000 ms task ends the refresh state and stops the spinner regardless of whether the
		// device answered.
		isRefreshing = true;
		if (videoFileList != null && photoFileList != null) {
			Collections.reverse(videoFileList);
			Collections.reverse(photoFileList);
		}
		refresh();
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

	/**
	 * set the file timeout to display
	 */
	private void setTimeOut() {
		// Each call starts a new timer with its handler on the calling thread; on expiry it warns
		// only if no device adapter was ever created and always closes the loading dialog.
		delayTimerThread = new DelayTimerThread(5, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (sdFileAdapter == null) {
					xToast.makeText(MainFileActivity.this, R.string.file_timeout)
							.show();
				}
				dialog.dismiss();
				super.handleMessage(msg);
			}
		});
		delayTimerThread.start();
	}

	class GetDataAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			if (devInfo != null) {
				getIp(ons.getLanSysInfo(201, devInfo.getDevid()));
			}
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			getFile();
			super.onPostExecute(result);
		}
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
	 * Builds one red 80 dp delete item, index 0 in the menu click listener.
	 */
	SwipeMenuCreator creatorSD = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(
					getApplicationContext());

			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			// set item background
			deleteItem.setBackground(R.color.filelist_bottom_red);
			// set item width
			deleteItem.setWidth(DensityUtil.dip2px(MainFileActivity.this, 80));
			deleteItem.setTitle(R.string.file_delete);
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	class SDCardFileObserver extends FileObserver {

		public SDCardFileObserver(String path, int mask) {
			super(path, mask);
		}

		public SDCardFileObserver(String rootPath) {
			super(rootPath);
		}

		@Override
		public void onEvent(int event, String path) {
			// Masking with ALL_EVENTS drops flag bits; only deletions directly inside the watched
			// root refresh the local tab, and only while it is showing.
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

}
