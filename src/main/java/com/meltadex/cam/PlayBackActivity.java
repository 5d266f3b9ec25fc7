/*
 * Shows snapshot tiles from the "fileList" intent extra in an OpenGL cover flow and downloads a
 * chosen time span from the device as a .mov file through OnlineService. When a tile comes to the
 * top, the time label, the plain seek bar and the range seek bar's current time all follow it.
 * Moving the range seek bar calls getRrangeSeekBarValue, which works out the clip, the offset and
 * the length and stores them in the download fields. doDownload then sends those fields, and
 * OnCallbackFunForSDData advances the progress dialog until the completion code arrives.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.landerix.VideoPlayBackInfo;
import com.hk.ui.coverflowopengl.CoverFlowOpenGL;
import com.hk.ui.rengeseekbar.RangeSeekBar;
import com.hk.ui.xDownloadDialog;
import com.hk.ui.xToast;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.Value;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import x.boyue.cam.R;

/**
 * Acts as the range seek bar's listener and as the video data callback that OnlineService reports
 * SD download progress to.
 */
public class PlayBackActivity extends Activity implements RangeSeekBar.onRrangeSeekbarListener, IVideoDataCallBack {

	private SeekBar timeSeekbar;
	private RangeSeekBar rangeSeekbar;
	private TextView fileTimeTv;
	private CoverFlowOpenGL mCoverFlow;
	private ArrayList<VideoPlayBackInfo> playBackInfoList = new ArrayList<VideoPlayBackInfo>();
	/**
	 * True only while the user drags timeSeekbar; it keeps tileOnTop from writing the progress
	 * back during the drag.
	 */
	private boolean isFromSeekBak = false;

	/**
	 * Length in seconds to request, never below 30 once a range is chosen.
	 */
	private int downloadFileTime = 0;
	/**
	 * Seconds into the chosen clip where the range starts; kept within 0..20, otherwise it is
	 * reset to 0.
	 */
	private int downloadTimeOffset = 0;
	/**
	 * Number of tiles between the current tile and the range start, counting 20 seconds per tile.
	 */
	private int downloadFileOffset = 0;
	/**
	 * Remote clip name in the form "<mov name>/<jpg name>".
	 */
	private String downloadFileName = "";
	private String downloadFileSaveName = "";
	private String downloadFileSavePath = "";
	private Dialog downloadDialog;

	private Animation helpOpenAnimation;
	private Animation helpCloseAnimation;
	private ImageView helpIv;

	private OnlineService ons;
	/**
	 * Id returned by callLanSdData, used to close the channel when a download is stopped.
	 */
	private String callId = "";
	private String downFilePath;
	private String downFileName;
	/**
	 * Set when the user cancels, so the completion callback does not show the finished toast.
	 */
	private boolean isUserCancel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕常亮

		ons = OnlineService.getInstance();
		// Registers this activity so the SD data callbacks below reach it.
		ons.setCallBackData(this);

		// The list must be loaded before initView, because the seek bar maximum and the cover flow
		// callbacks read it.
		playBackInfoList = (ArrayList<VideoPlayBackInfo>) this.getIntent().getExtras().getSerializable("fileList");
		initView();
		mCoverFlow.setBackgroundTexture(R.drawable.playback_bg);

	}

	private void initView() {
		fileTimeTv = (TextView) findViewById(R.id.coverflow_filetime_tv);
		helpIv = (ImageView) findViewById(R.id.playback_help_iv);
		rangeSeekbar = (RangeSeekBar) findViewById(R.id.rangeseekbar);
		rangeSeekbar.setOnRangeSeekBarListener(this);

		mCoverFlow = (CoverFlowOpenGL) findViewById(R.id.openglSv);
		mCoverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {

			@Override
			public void topTileClicked(CoverFlowOpenGL view, int pos) {
			}

			@Override
			public void tileOnTop(CoverFlowOpenGL view, final int position) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String name = playBackInfoList.get(position).getImageName();// 获取图片名字

						// Image names start with a "yyyyMMddHHmmss" timestamp before the first
						// underscore; a name without "_" makes substring throw.
						String time = FileUtil.getFullTimeWithPath(name.substring(0, name.indexOf("_")));

						fileTimeTv.setText(time);
						parseCurrTime(name.substring(0, name.indexOf("_")));
						// While the user is dragging, the seek bar already holds this position, so
						// it is not written back.
						if (!isFromSeekBak) {
							timeSeekbar.setProgress(position);
						}

					}
				});
			}

			@Override
			public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int pos) {
				// Decodes the bitmap from disk on every request and returns null when the list is
				// empty.
				return playBackInfoList.size() > 0 ? BitmapFactory.decodeFile(playBackInfoList.get(pos).getImagePath()) : null;
			}

			@Override
			public int getCount(CoverFlowOpenGL view) {
				return playBackInfoList.size();
			}
		});
		timeSeekbar = (SeekBar) findViewById(R.id.coverflow_time_seekbar);
		// Maximum is size - 1 so the progress can be used directly as a list index.
		timeSeekbar.setMax(playBackInfoList.size() - 1);

		timeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isFromSeekBak = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isFromSeekBak = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (isFromSeekBak) {
					mCoverFlow.setSelection(progress);// 设置当前位置
				}
			}
		});
		// Scales from 0 to full size around the view's top-right corner.
		helpOpenAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		helpOpenAnimation.setDuration(300);
		helpIv.setAnimation(helpOpenAnimation);

		helpCloseAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
		helpCloseAnimation.setDuration(300);
		// The second setAnimation replaces the first, so doHelp starts each animation itself.
		helpIv.setAnimation(helpCloseAnimation);

		initInfo();
	}

	public void doHelp(View v) {
		if (helpIv.getVisibility() == View.GONE) {
			helpIv.setVisibility(View.VISIBLE);
			helpIv.startAnimation(helpOpenAnimation);
		} else {
			helpIv.setVisibility(View.GONE);
			helpIv.startAnimation(helpCloseAnimation);
		}
	}

	public void doDownload(View v) {

		String cmdStr = "";

		isUserCancel = false;

		System.out.println(FileUtil.root + downloadFileSavePath + "/" + downloadFileSaveName);

		// Command string "seconds##offset##mov/jpg", for example "30##5##a.mov/b.jpg".
		cmdStr = downloadFileTime + "##" + downloadTimeOffset + "##" + downloadFileName;

		// Dialog total is seconds times 30, matching the 30 passed to initAviInfo.
		downloadDialog = new xDownloadDialog(this, R.style.MyDialog, downloadFileTime * 30, new CancelOnClickListener());
		downloadDialog.setCancelable(false);
		downloadDialog.show();

		downFilePath = FileUtil.root + downloadFileSavePath;
		// Keeps the time part of the save name with colons swapped, so "12:05:30" becomes
		// "12_05_30.mov" inside the date folder.
		downFileName = (downloadFileSaveName.split(" ")[1]).replace(":", "_") + ".mov";

		FileUtil.CheckFilePath(downFilePath);

		// Starts the SD data stream first and then sets the output file that the stream is written
		// to.
		callId = ons.callLanSdData(Value.HKID, cmdStr, true);
		ons.initAviInfo(0, 30, 3, downFilePath, downFileName, false);

	}

	public void goBack(View v) {
		finish();
	}

	class CancelOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			isUserCancel = true;
			downloadDialog.dismiss();
			// Stopping also deletes the partial file, so a cancelled download leaves nothing
			// behind.
			stopDownload();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the message's string payload as a toast.
			String paramStr = (String) msg.obj;
			Toast.makeText(PlayBackActivity.this, paramStr, 1000).show();
		};
	};

	private void stopDownload() {
		// Stops playback, closes the channel named by callId and removes the incomplete output
		// file.
		if (callId != null) {
			ons.stopRecordClose();// 停止录像回放
			ons.closeLanVideo(callId);// 关闭图传通道
			File file = new File(downFilePath, downFileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void initInfo() {
		if (playBackInfoList.size() > 0) {
			// Starts on the last tile in the list and shows its time.
			mCoverFlow.setSelection(playBackInfoList.size() - 1);
			String name = playBackInfoList.get(playBackInfoList.size() - 1).getImageName();
			fileTimeTv.setText(FileUtil.getFullTimeWithPath(name.substring(0, name.indexOf("_"))));
		}
	}

	private void parseCurrTime(String timeStr) {
		try {
			// Turns the name's timestamp into epoch milliseconds in the default time zone for the
			// range bar.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			long millionSeconds = sdf.parse(timeStr).getTime();// 毫秒
			rangeSeekbar.setmCurrTime(millionSeconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getRrangeSeekBarValue(long mCurrTime, long startValue, long endValue) {
		try {
			// Range length in seconds; 45,000 ms between start and end gives 45.
			downloadFileTime = (int) (endValue - startValue) / 1000;

			String movName = "";
			String jpgName = "";

			// A start before the first row or past the last has no entry, and a row whose time does not
			// parse has no offset; both take the fallback below.
			try {
				// Current tile is later than the range start, so the code walks back 20 seconds
				// per tile; with progress 10 and a gap of 50,000 ms the offset is 2 and the index
				// is 10 - 2 - 1 = 7.
				if (mCurrTime > startValue) {
					downloadFileOffset = (int) (mCurrTime - startValue) / 20 / 1000;

					VideoPlayBackInfo downloadFileInfo = playBackInfoList.get(timeSeekbar.getProgress() - downloadFileOffset - 1);

					movName = downloadFileInfo.getTarName().replace("tar", "mov");
					jpgName = downloadFileInfo.getImageName();

					String time = jpgName.substring(0, jpgName.indexOf("_"));
					downloadFileName = movName + "/" + jpgName;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

					long millionSeconds = sdf.parse(time).getTime();// 毫秒
					// Seconds from the clip's own start to the range start.
					downloadTimeOffset = (int) (startValue - millionSeconds) / 1000;
					Log.e("getRrangeSeekBarValue", "偏移：" + downloadFileOffset);
				} else {
					// Range start is at or after the current tile, so the code walks forward; a
					// gap of 45,000 ms gives offset 2 and index progress + 2.
					downloadFileOffset = (int) (startValue - mCurrTime) / 20 / 1000;

					VideoPlayBackInfo downloadFileInfo = playBackInfoList.get(timeSeekbar.getProgress() + downloadFileOffset);

					movName = downloadFileInfo.getTarName().replace("tar", "mov");
					jpgName = downloadFileInfo.getImageName();

					String time = jpgName.substring(0, jpgName.indexOf("_"));
					downloadFileName = movName + "/" + jpgName;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

					long millionSeconds = sdf.parse(time).getTime();// 毫秒
					downloadTimeOffset = (int) (startValue - millionSeconds) / 1000;

				}
			} catch (IndexOutOfBoundsException | ParseException e) {
				downloadTimeOffset = -1;
			}

			// An offset outside 0..20 means the start is not inside the chosen clip, or has no entry.
			// The code then falls back to the current tile from its beginning.
			if (downloadTimeOffset > 20 || downloadTimeOffset < 0) {
				// Falls back to the current tile from its beginning, keeping the full range
				// length.
				downloadTimeOffset = 0;
				downloadFileTime = (int) (endValue - startValue) / 1000;

				VideoPlayBackInfo downloadFileInfo = playBackInfoList.get(timeSeekbar.getProgress());

				movName = downloadFileInfo.getTarName().replace("tar", "mov");
				jpgName = downloadFileInfo.getImageName();

				downloadFileName = movName + "/" + jpgName;
			}

			// Requests shorter than 30 seconds are raised to 30.
			if (downloadFileTime < 30) {
				downloadFileTime = 30;
			}

			System.out.println("时间长度：" + downloadFileTime + " 文件名：" + downloadFileName + "　偏移时间：" + downloadTimeOffset);

			Date dat = new Date(startValue);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Save name "yyyy-MM-dd HH:mm:ss" built from the range start; its date part becomes
			// the folder.
			downloadFileSaveName = format.format(gc.getTime());
			downloadFileSavePath = downloadFileSaveName.split(" ")[0];
		} catch (Exception e) {
		}
	}

	/**
	 * This screen handles only SD data, so this and the other stream callbacks are left empty.
	 */
	@Override
	public void OnCallbackFunForSDDataServer(String CallId,
			ByteBuffer Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, final int Size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A size of -110 marks the saved file as complete; every other call only advances
				// the progress.
				if (Size == -110) {// 保存完成
					// After a user cancel, playback was already stopped by stopDownload, so the
					// code only closes the dialog.
					if (!isUserCancel) {
						ons.stopRecordClose();// 停止录像回放
						xToast.makeText(PlayBackActivity.this, R.string.file_download_finish).show();
					}
					downloadDialog.dismiss();
				}
				((xDownloadDialog) downloadDialog).updateProgress();
			}
		});
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId,
			ByteBuffer Buf, int mFrameWidth, int mFrameHeight,
			int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
			int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path, int downLoadFileSize,
			int state) {

	}

	/**
	 * Command replies are not used on this screen.
	 */
	@Override
	public void CallbackFunForCmdRecData(String buff) {

	}

}
