/*
 * Plays back recordings from a device's SD card over the LAN, using the locally stored snapshot
 * images as the index into them. The sorted image list sets a seek bar of 20 units per image. The
 * middle image's recording is opened through OnlineService, and decoded frames arrive in
 * OnCallbackFunForSDDataServer. The first frame after a start or a seek runs initVideo, which
 * enables the bar and starts a once-a-second tick on mHandler. Dragging the bar previews the
 * nearest image and its time, and releasing it sends a seek command, drops queued frames and waits
 * for new ones.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hk.landerix.DevInfo;
import com.hk.landerix.VideoPlayBackInfo;
import com.hk.lorronia.VideoPlayBack;
import com.hk.zalrarex.IOnDisplayManagerViewListener;
import com.hk.zalrarex.xDisplayManagerView;
import com.hk.ui.xConnectAnimation;
import com.hk.ui.xSeekBar;
import com.hk.ui.xToast;
import com.hk.calnovan.FileNameForPlayBackContentComparator;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.ScreenUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import x.boyue.cam.R;

public class PlayBackVideoActivity_low extends Activity implements
		IVideoDataCallBack, SeekBar.OnSeekBarChangeListener,
		IOnDisplayManagerViewListener {
	public xDisplayManagerView _displayManager;
	private xConnectAnimation anim;
	private ImageView connectIv;
	private TextView playseekTv;
	private ImageView thumIv;

	private RelativeLayout bottomLL;
	private RelativeLayout seekbarLL;

	private DevInfo devInfo;
	private VideoPlayBack playback;
	private ArrayList<VideoPlayBackInfo> fileInfoList;

	private OnlineService ons;
	/**
	 * True from the first frame after a start or seek until bufferVideo clears it; pause and
	 * capture do nothing while it is false.
	 */
	private boolean videoInited = false;

	private String callId;

	private RelativeLayout.LayoutParams paramsStrength;
	private ScreenUtil screen;

	private xSeekBar videoSeekBar;

	/**
	 * While true, incoming frames are dropped rather than drawn.
	 */
	private boolean isPause = false;
	/**
	 * Index into fileInfoList of the image whose recording is opened first; initView sets it to
	 * the middle entry.
	 */
	private int playPosition;

	/**
	 * Seek bar units played: the tick adds one each second, and onProgressChanged resets it to any
	 * new progress.
	 */
	private int nowTime = 0;

	/**
	 * Cycles 1, 2, 3, 1 on each seek and is sent with the seek as its state.
	 */
	private int jumpSeekBarFlag = 0;

	private static final int FADE_OUT = 10;

	private boolean mShowing;

	/**
	 * Built during field initialisation on the main thread, so its messages run there: 0 is the
	 * playback tick, FADE_OUT hides the overlay, and 11 finishes a seek through bufferVideo.
	 */
	private class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hideOverlay(false);
				break;
			
			case 0:
				nowTime++;
				videoSeekBar.setProgress(nowTime);
				// Each tick queues the next, so the chain runs until a removal stops it; a call to
				// updateSeekBarProgress(true) while a tick is queued starts a second chain that
				// also ticks.
				mHandler.sendEmptyMessageDelayed(0, 1000);
				super.handleMessage(msg);
				break;
			
			case 11:
				bufferVideo();
				break;

			default:
				break;
			}
		}
	}

	private EventHandler mHandler = new EventHandler();

	private int OVERLAY_TIMEOUT = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_video);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The launching Intent must carry a serializable DevInfo under devInfo; its getHkid()
		// addresses every command sent.
		devInfo = (DevInfo) getIntent().getExtras().getSerializable("devInfo");
		playback = new VideoPlayBack(this);
		fileInfoList = playback.getAllImage();
		// With an empty list sorting is skipped, and playBackVideo later opens nothing.
		if (fileInfoList.size() > 0) {
			Collections.sort(fileInfoList,
					new FileNameForPlayBackContentComparator());
		}

		ons = OnlineService.getInstance();
		// Registers this activity for frame and status callbacks before any stream starts.
		ons.setCallBackData(this);
		ons.regionSdDataServer();

		initView();

		playBackVideo();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		connectIv = (ImageView) findViewById(R.id.connect_icon);
		anim = new xConnectAnimation(connectIv, this);
		playseekTv = (TextView) findViewById(R.id.playseek_tv);
		thumIv = (ImageView) findViewById(R.id.seek_thum);
		bottomLL = (RelativeLayout) findViewById(R.id.bottom_ll);
		seekbarLL = (RelativeLayout) findViewById(R.id.playseek_ll);

		_displayManager = (xDisplayManagerView) findViewById(R.id.displayManagerView);
		_displayManager.setDisplayNum(1);
		_displayManager.setOnDisplayManagerViewListener(this);
		_displayManager.setLayout(1);
		_displayManager.setExclusive(true);
		paramsStrength = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		screen = new ScreenUtil();
		videoSeekBar = (xSeekBar) findViewById(R.id.time_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(this);
		// Twenty units per image: with 5 images the bar runs from 0 to 100 and starts at 50, which
		// onProgressChanged maps to (50-1)/20 = 2, the same index as playPosition 5/2.
		seekBakMax = fileInfoList.size() * 20;
		videoSeekBar.setMax(seekBakMax);
		videoSeekBar.setProgress(seekBakMax / 2);
		// Stays disabled until initVideo runs on the first frame.
		videoSeekBar.setEnabled(false);
		playPosition = fileInfoList.size() / 2;

	}

	private void playBackVideo() {
		if (fileInfoList.size() > 0) { // 播放选择回放视频
			// The recording path is the image's package name with tar replaced by mov, then a
			// slash and the image name; the returned callId is what closeVideo and onDestroy
			// close.
			String movName = playback.GetImagePackageName(
					fileInfoList.get(playPosition).getImageName()).replace(
					"tar", "mov"); // 需要播放的视频
			String jpgName = fileInfoList.get(playPosition).getImageName(); // 回放的图片
			String name = movName + "/" + jpgName;
			System.out.println(devInfo.getHkid() + ".." + name);
			startLoadingAnmi();
			callId = ons.callLanSdData(devInfo.getHkid(), name, false);
		}
	}

	private void initVideo() {
		showOverlay();
		videoSeekBar.setEnabled(true);
		videoInited = true;
		updateSeekBarProgress(true);
		stopLoadingAnmi();
	}

	private void startLoadingAnmi() {
		Log.d("startLoadingAnmi", "startLoadingAnmi");
		connectIv.setVisibility(View.VISIBLE);
		anim.startAnim();
		// Clears the last picture so the spinner shows over an empty display.
		_displayManager.currentDisplay().clear();
	}

	private void stopLoadingAnmi() {
		Log.d("stopLoadingAnmi", "stopLoadingAnmi");
		connectIv.setVisibility(View.GONE);
		anim.stopAnim();
	}

	/**
	 * 播放/暂停视频回放
	 * 
	 * @param v
	 */
	public void pause(View v) {
		// Restarts the fade timer; in the pause branch, updateSeekBarProgress(false) then removes
		// that timer along with the tick.
		showBar(null);
		if (videoInited) {
			ImageView iv = (ImageView) v;
			if (isPause) { // 播放相应的视频
				isPause = false;
				updateSeekBarProgress(true);
				iv.setBackgroundResource(R.drawable.playback_pause_icon);
				ons.sendLanData(devInfo.getHkid(), "cmd=1129;value=1;");
			} else { // 暂停相应的视频
				updateSeekBarProgress(false);
				isPause = true;
				iv.setBackgroundResource(R.drawable.video_play);
				ons.sendLanData(devInfo.getHkid(), "cmd=1129;value=0;");
			}
		}
	}

	/**
	 * 抓拍
	 * 
	 * @param v
	 */
	public void captrue(View v) {
		showBar(null);
		if (videoInited) {
			// 创建一个SimpleDateFormat对象，参数为你所需要的日期格式
			SimpleDateFormat pathTime = new SimpleDateFormat(
					"yyyy-MM-dd");
			SimpleDateFormat nameTime = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// 获取系统当前时间的Date，并格式化，返回所需格式的日期字符串
			String path = FileUtil.root + pathTime.format(new Date());
			String name = nameTime.format(new Date()) + ".png";
			// The file name has one-second resolution, so two captures within the same second
			// share a name.
			ons.capture(path, name);
		}
	}

	/**
	 * Passing true queues one tick for a second from now; passing false removes every pending
	 * message of mHandler, including FADE_OUT and a pending message 11.
	 */
	private void updateSeekBarProgress(boolean isUpdate) {
		if (isUpdate) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 跳转视频回放内容
	 */
	private void bufferVideo() {
		startLoadingAnmi();
		_displayManager.currentDisplay().clear();
		videoSeekBar.setEnabled(false);
		// The tick stops while buffering. Drops frames from before the seek. Clearing videoInited
		// makes the next frame rerun initVideo, which re-enables the bar, restarts the tick and
		// stops the animation.
		mHandler.removeMessages(0);
		ons.VideoQueue.clear();
		videoInited = false;
	}

	/**
	 * 跳转到本地影像播放的回调
	 * 
	 * @param v
	 */
	public void goPlayVideo(View v) {
		// closeVideo finishes this activity before the next one starts, and the whole image list
		// is passed on under fileList.
		closeVideo();
		Intent i = new Intent(this, PlayBackActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fileList", fileInfoList);
		i.putExtras(mBundle);
		this.startActivity(i);
	}

	public void goBack(View v) {
		closeVideo();
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		// Frames that arrive while paused are dropped, not queued, so resuming shows the device's
		// next frame.
		if (!isPause) {
			if (!videoInited) {
				// runOnUiThread posts unless it is already on the UI thread. videoInited turns
				// true here, before the post, so later frames do not post it again.
				videoInited = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("initPlay...");
						initVideo();
					}
				});
			}
			// Reads the buffer's backing array, so Buf must be array-backed.
			_displayManager.currentDisplay().displayVideo(Buf.array(),
					mFrameWidth, mFrameHeight, 0);
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {

	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// Flag -1 shows the capture-failed toast and 2 the capture-succeeded toast; any other
		// value is ignored.
		if (iFlag == -1) {
			xToast.makeText(this, R.string.playback_captrue_fail).show();
		} else if (iFlag == 2) {
			xToast.makeText(this, R.string.playback_captrue_success).show();
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path,
			int downLoadFileSize, int state) {

	}

	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {

	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {

	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// closeVideo finishes the activity, and super still runs so the key's default handling
			// follows.
			closeVideo();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void closeVideo() {
		// Stops the tick before closing the stream, so no message runs after finish.
		updateSeekBarProgress(false);
		if (callId != null) {
			Log.e("closeLanVideo", callId);
			ons.closeLanVideo(callId);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without closeVideo, by the system or to be made again: the stream ends here.
		if (!isFinishing() && callId != null) {
			ons.closeLanVideo(callId);
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fileInfoList.size() > 0) {// 播放回放视频
			// Each drag step pushes back the fade timer, so the overlay stays up while the user
			// scrubs.
			if (fromUser) {//发送延时消息
				Message msg = mHandler.obtainMessage(FADE_OUT);
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
			}
			// Progress 1 to 20 maps to image 0 and 21 to 40 to image 1; progress 0 gives -1/20,
			// which Java truncates to 0, and the maximum size*20 gives size-1, so the index stays
			// in range.
			int position = (progress - 1) / 20;
			String name = fileInfoList.get(position).getImageName();
			String time = FileUtil
					.getFullTimeWithPath(name.substring(0, name.indexOf("_")));
			// Keeping nowTime equal to progress lets the tick carry on from the dragged spot; tick
			// updates also land here with fromUser false and refresh the label and thumbnail.
			nowTime = progress;
			playseekTv.setText(time);
			// Centres the floating preview over the thumb and clamps it to the screen: a thumb
			// centre of 30 with a 100-wide preview gives -20, clamped to 0.
			int leftmargin = videoSeekBar.getSeekBarThumb().getBounds()
					.centerX()
					- thumIv.getWidth() / 2;
			int right = screen.getScueenWidth(this) - thumIv.getWidth();
			if (leftmargin < 0) {
				leftmargin = 0;
			}
			if (leftmargin > right) {
				leftmargin = right;
			}
			paramsStrength.leftMargin = leftmargin;
			// For example, a 1080-high screen with a 120-high bottom bar gives 1080 - 420 = 660.
			paramsStrength.topMargin = (int) (screen.getScueenHigh(this) - bottomLL
					.getHeight() * 3.5); // 到下面的距离先定死
			seekbarLL.setLayoutParams(paramsStrength);
			thumIv.setImageBitmap(BitmapFactory.decodeFile(fileInfoList.get(
					position).getImagePath()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		playseekTv.setVisibility(View.VISIBLE);
		thumIv.setVisibility(View.VISIBLE);
		showBar(null);
	}

	private int seekBakMax;

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		playseekTv.setVisibility(View.GONE);
		thumIv.setVisibility(View.GONE);
		// Uses the same 20-units-per-image mapping, but the recording name comes from getTarName
		// with .tar replaced by .mov.
		int position = (seekBar.getProgress() - 1) / 20;
		String movName = fileInfoList.get(position).getTarName()
				.replace(".tar", ".mov");
		String jpgName = fileInfoList.get(position).getImageName();
		String name = movName + "/" + jpgName;

		jumpSeekBarFlag++;
		if (jumpSeekBarFlag > 3) {
			jumpSeekBarFlag = 1;
		}

		ons.doPlayBackSeek(devInfo.getHkid(), "cmd=1129;value=2;state="
				+ jumpSeekBarFlag + ";file=" + name + ";", jumpSeekBarFlag);
		// Queued frames are dropped now; 200 ms later bufferVideo clears VideoQueue and waits for
		// the first new frame.
		ons.clearQueue();
		mHandler.sendEmptyMessageDelayed(11, 200);
	}

	/**
	 * In portrait this does nothing, so the controls keep their current visibility.
	 */
	public void showOverlay() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {
		// A call while the overlay is shown hides it instead, so onTouchStart toggles it in
		// landscape.
		if (!mShowing) {
			mShowing = true;
			findViewById(R.id.video_titie_lv).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_in));
			findViewById(R.id.video_titie_lv).setVisibility(View.VISIBLE);
			findViewById(R.id.right_control_ll).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_in));
			findViewById(R.id.right_control_ll).setVisibility(View.VISIBLE);
			bottomLL.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			bottomLL.setVisibility(View.VISIBLE);

			Message msg = mHandler.obtainMessage(FADE_OUT);
			// With a zero timeout the overlay stays up until another call hides it.
			if (timeout != 0) {
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		} else {
			hideOverlay(false);
		}
	}

	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			findViewById(R.id.video_titie_lv).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_out));
			findViewById(R.id.video_titie_lv).setVisibility(View.INVISIBLE);
			findViewById(R.id.right_control_ll).startAnimation(
					AnimationUtils.loadAnimation(this,
							android.R.anim.fade_out));
			findViewById(R.id.right_control_ll).setVisibility(View.INVISIBLE);
			bottomLL.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			bottomLL.setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	/**
	 * Only restarts the fade timer and shows nothing, so a visible overlay stays up for
	 * OVERLAY_TIMEOUT more.
	 */
	public void showBar(View v) {
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
	}

	@Override
	public void onTouchStart() {
		showOverlay();
	}
}
