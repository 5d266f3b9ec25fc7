/*
 * Plays back a device's SD-card recordings over the LAN, with a seek bar built from the locally
 * listed recording snapshots. onCreate sorts the snapshot list, registers this activity for
 * OnlineService callbacks and requests the clip for the middle entry. The first SD frame callback
 * turns on the playback controls, and frames then go to a MediaDecoder that draws on the
 * SurfaceView. One handler drives the one-second seek bar ticks, the overlay fade-out, buffering
 * after a seek, the back-key delay and the buffer label, keyed by message numbers. A seek sends a
 * command to the device, clears queued data and waits in the buffering state until frames arrive
 * again.
 */
package com.meltadex.cam;

import ac10.Studio.Core.IVideoDataCallBack;
import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.hk.decode.MediaDecoder;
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

/**
 * UI work that comes from stream callbacks goes through runOnUiThread or mHandler.
 */
public class PlayBackVideoActivity extends Activity implements IVideoDataCallBack, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

	private VideoPlayBack playback;
	private ArrayList<VideoPlayBackInfo> fileInfoList;

	/**
	 * Set by the first frame after start or a seek, and reset by bufferVideo so the next frame
	 * runs initVideo again; pause and captrue do nothing while it is false.
	 */
	private boolean videoInited = false;
	/**
	 * While true, the SD data callbacks drop frames instead of decoding them; pause and teardown
	 * set it.
	 */
	private boolean isPause = false;
	/**
	 * Current seek bar progress: set on every progress change and raised by one on each one-second
	 * tick.
	 */
	private int nowTime = 0;

	private SurfaceHolder mSurfaceHolder;
	public SurfaceView _displayManager;
	private MediaDecoder decoder;
	private TextView buffTv, playseekTv;
	private ImageView connectIv, thumIv;
	private RelativeLayout bottomLL, seekbarLL;
	private xConnectAnimation anim;

	private String callId;
	private OnlineService ons;
	private xSeekBar videoSeekBar;
	/**
	 * Twenty seek bar units per snapshot, so progress p maps to entry (p - 1) / 20.
	 */
	private int seekBakMax;
	/**
	 * Entry requested at start: the middle of the list, e.g. 5 of 10.
	 */
	private int playPosition;
	/**
	 * Cycles 1, 2, 3, 1... on each seek and is sent as the seek command's state.
	 */
	private int jumpSeekBarFlag = 0;
	private DevInfo devInfo;
	/**
	 * Set by message 12 two seconds after onCreate; until then goBack ignores back.
	 */
	private boolean isAllowFinish = false;

	private ScreenUtil screen;
	private RelativeLayout.LayoutParams paramsStrength;
	private static final int FADE_OUT = 10;
	/**
	 * Whether the title bar, right controls and bottom bar are shown.
	 */
	private boolean mShowing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_video);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The starting intent must carry the device as the serializable extra "devInfo"; its hkid
		// addresses every command.
		devInfo = (DevInfo) this.getIntent().getExtras().getSerializable("devInfo");

		playback = new VideoPlayBack(this);
		fileInfoList = playback.getAllImage();
		if (fileInfoList.size() > 0) {
			// The seek bar mapping from progress to entry follows this sorted order.
			Collections.sort(fileInfoList, new FileNameForPlayBackContentComparator());
		}
		// Message 12 allows closing after two seconds.
		mHandler.sendEmptyMessageDelayed(12, 2000);
		ons = OnlineService.getInstance();
		// The callback is registered before playBackVideo sends its request, so the first frames
		// have a receiver.
		ons.setCallBackData(this);
		ons.regionSdDataServer();
		// initView must run first: it sets playPosition, which the request reads.
		initView();
		playBackVideo();
	}

	private void initView() {
		buffTv = (TextView) findViewById(R.id.buff_tv);
		connectIv = (ImageView) findViewById(R.id.connect_icon);
		anim = new xConnectAnimation(connectIv, this);
		playseekTv = (TextView) findViewById(R.id.playseek_tv);
		thumIv = (ImageView) findViewById(R.id.seek_thum);
		bottomLL = (RelativeLayout) findViewById(R.id.bottom_ll);
		seekbarLL = (RelativeLayout) findViewById(R.id.playseek_ll);

		_displayManager = (SurfaceView) findViewById(R.id.displayManagerView);
		mSurfaceHolder = _displayManager.getHolder();
		mSurfaceHolder.addCallback(this);

		paramsStrength = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		screen = new ScreenUtil();

		videoSeekBar = (xSeekBar) findViewById(R.id.time_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(this);
		// With 10 entries, max is 200 and the thumb starts at 100; the listener is already set, so
		// onProgressChanged sets nowTime to 100 and shows entry 99 / 20 = 4. Seeking stays
		// disabled until the first frame.
		seekBakMax = fileInfoList.size() * 20;
		videoSeekBar.setMax(seekBakMax);
		videoSeekBar.setProgress(seekBakMax / 2);
		videoSeekBar.setEnabled(false);

		playPosition = fileInfoList.size() / 2;
	}

	private void playBackVideo() {
		// With an empty list no call is made and callId stays null.
		if (fileInfoList.size() > 0) {
			// The remote path is the snapshot's package name with every "tar" replaced by "mov", a
			// slash, then the snapshot file name.
			String movName = playback.GetImagePackageName(fileInfoList.get(playPosition).getImageName()).replace("tar", "mov");
			String jpgName = fileInfoList.get(playPosition).getImageName();
			String name = movName + "/" + jpgName;
			
			System.out.println(devInfo.getHkid()+".."+name);

			startLoadingAnmi();
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Audio listening starts before the SD data call; the returned call id is kept for
			// closing the stream.
			ons.callLanAudioListen(devInfo.getHkid(), am, "");
			callId = ons.callLanSdData(devInfo.getHkid(), name, true);
		}
	}

	/**
	 * Runs on the main thread after the first frame of a start or seek.
	 */
	private void initVideo() {
		showOverlay();
		videoSeekBar.setEnabled(true);
		updateSeekBarProgress(true);
		stopLoadingAnmi();
	}

	private void startLoadingAnmi() {
		Log.d("startLoadingAnmi", "startLoadingAnmi");
		connectIv.setVisibility(View.VISIBLE);
		anim.startAnim();
	}

	private void stopLoadingAnmi() {
		Log.d("stopLoadingAnmi", "stopLoadingAnmi");
		connectIv.setVisibility(View.GONE);
		anim.stopAnim();
	}

	public void showOverlay(View v) {
		showOverlay();
	}

	/**
	 * 暂停 播放
	 * 
	 * @param v
	 */
	public void pause(View v) {
		// Cancels the pending fade-out so the overlay stays up.
		showBar(null);
		if (videoInited) {
			ImageView iv = (ImageView) v;
			// Resuming clears isPause, restarts ticks and sends value=1; pausing stops ticks, sets
			// isPause so incoming frames are dropped, and sends value=0.
			if (isPause) {
				isPause = false;
				updateSeekBarProgress(true);
				iv.setBackgroundResource(R.drawable.playback_pause_icon);
				ons.sendLanData(devInfo.getHkid(), "cmd=1129;value=1;");
			} else {
				updateSeekBarProgress(false);
				isPause = true;
				iv.setBackgroundResource(R.drawable.video_play);
				ons.sendLanData(devInfo.getHkid(), "cmd=1129;value=0;");
			}
		}
	}

	/**
	 * 截屏
	 * 
	 * @param v
	 */
	public void captrue(View v) {
		showBar(null);
		if (videoInited) {
			// One folder per day under FileUtil.root and a file name to the second; the result
			// comes later through OnCallbackFunForRegionMonServer.
			String pathTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String nameTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String path = FileUtil.root + pathTime;
			String name = nameTime + ".png";
			ons.capture(path, name);
		}
	}

	/**
	 * 更新SeekBar进度条
	 * 
	 * @param isUpdate
	 */
	private void updateSeekBarProgress(boolean isUpdate) {
		// Only the first tick is scheduled here; each tick schedules the next.
		if (isUpdate) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			// Only the one-second ticks stop; the overlay fade-out, message 11 and the message that
			// allows finishing stay pending.
			mHandler.removeMessages(0);
		}
	}

	/**
	 * 视频缓冲中
	 */
	private void bufferVideo() {
		startLoadingAnmi();
		videoSeekBar.setEnabled(false);
		// The ticks stop while buffering; initVideo starts them again.
		mHandler.removeMessages(0);
		// Drops data queued before the seek; with videoInited false, the next SD frame calls
		// initVideo again.
		ons.VideoQueue.clear();
		videoInited = false;
	}

	/**
	 * 跳转至 PlayBackActivity 界面
	 * 
	 * @param v
	 */
	public void goPlayVideo(View v) {
		// closeVideo finishes this activity; the sorted list is passed on as "fileList".
		closeVideo();
		Intent i = new Intent(this, PlayBackActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("fileList", fileInfoList);
		i.putExtras(mBundle);
		startActivity(i);
	}

	/**
	 * 退出 回放 主界面
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		System.out.println("isAllowFinish = "+isAllowFinish);
		if (isAllowFinish) {
			closeVideo();
		}
	}

	@Override
	public void OnCallbackFunForData(String CallId, byte[] Buf, int Size) {
		// Only the byte count is used; message 13 moves the label update onto the handler's
		// thread.
		Message msg = new Message();
		msg.what = 13;
		msg.obj = "缓存: " + Size;
		mHandler.sendMessage(msg);
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {

	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// -1 means failure and 2 success; other values show nothing.
		if (iFlag == -1) {
			xToast.makeText(this, R.string.playback_captrue_fail).show();
		} else if (iFlag == 2) {
			xToast.makeText(this, R.string.playback_captrue_success).show();
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {

	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void OnCallbackFunForDownload(String fileName, String path, int downLoadFileSize, int state) {

	}

	@Override
	public void CallbackFunForCmdRecData(String buff) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to goBack; every key returns false without calling super.
		case KeyEvent.KEYCODE_BACK:
			goBack(null);
			break;
		}
		return false;
	}

	private void closeVideo() {
		// isPause is set before closing so frames arriving meanwhile are not decoded; the stream
		// and decoder are closed only if a call was made.
		updateSeekBarProgress(false);
		if (callId != null) {
			Log.e("closeLanVideo", callId);
			isPause = true;
			ons.closeLanVideo(callId);
			decoder.close();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without closeVideo, by the system or to be made again: the stream ends here.
		if (!isFinishing() && callId != null) {
			isPause = true;
			ons.closeLanVideo(callId);
			decoder.close();
		}
		// Drops pending ticks, fade-out, buffering and allow-finish messages so none runs after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fileInfoList.size() > 0) {
			// A drag restarts the five-second fade-out; ticks, which are not from the user, do
			// not.
			if (fromUser) {
				Message msg = mHandler.obtainMessage(FADE_OUT);
				mHandler.removeMessages(FADE_OUT);
				mHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
			}

			// Progress 0 gives -1 / 20, which Java truncates to 0, and 20 gives 19 / 20 = 0, so
			// entry 0 covers 0 to 20; with max 200 the last entry is 199 / 20 = 9.
			int position = (progress - 1) / 20;
			String name = fileInfoList.get(position).getImageName();
			// The image name must contain an underscore; the part before the first one is what
			// FileUtil.getFullTimeWithPath turns into the label.
			String time = FileUtil.getFullTimeWithPath(name.substring(0, name.indexOf("_")));
			nowTime = progress;
			playseekTv.setText(time);
			// Centres the preview over the thumb, clamped to the screen: a thumb at x 50 and a
			// 160-wide preview give -30, raised to 0.
			int leftmargin = videoSeekBar.getSeekBarThumb().getBounds().centerX() - (thumIv.getWidth() / 2);
			int right = screen.getScueenWidth(this) - thumIv.getWidth();
			if (leftmargin < 0)
				leftmargin = 0;
			if (leftmargin > right)
				leftmargin = right;
			paramsStrength.leftMargin = leftmargin;
			// Places the preview 3.5 bottom bar heights above the screen bottom: a 1080 screen and
			// a 120 bar give 660.
			paramsStrength.topMargin = (int) (screen.getScueenHigh(this) - (bottomLL.getHeight() * 3.5));
			seekbarLL.setLayoutParams(paramsStrength);
			// The preview is decoded from the local snapshot file on every change.
			thumIv.setImageBitmap(BitmapFactory.decodeFile(fileInfoList.get(position).getImagePath()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		playseekTv.setVisibility(View.VISIBLE);
		thumIv.setVisibility(View.VISIBLE);
		showBar(null);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		playseekTv.setVisibility(View.GONE);
		thumIv.setVisibility(View.GONE);

		// Same mapping as onProgressChanged, but the folder comes from getTarName with ".tar"
		// replaced by ".mov".
		int position = (seekBar.getProgress() - 1) / 20;
		String movName = fileInfoList.get(position).getTarName().replace(".tar", ".mov");
		String jpgName = fileInfoList.get(position).getImageName();
		String name = movName + "/" + jpgName;

		jumpSeekBarFlag++;
		if (jumpSeekBarFlag > 3) {
			jumpSeekBarFlag = 1;
		}

		// The command names the target file; old queued data is cleared, and 200 ms later message
		// 11 enters buffering until new frames arrive.
		ons.doPlayBackSeek(devInfo.getHkid(), "cmd=1129;value=2;state=" + jumpSeekBarFlag + ";file=" + name + ";", jumpSeekBarFlag);
		ons.clearQueue();
		mHandler.sendEmptyMessageDelayed(11, 200);
	}

	/**
	 * Overlay fade-out delay in milliseconds.
	 */
	private int OVERLAY_TIMEOUT = 5000;

	public void showOverlay() {
		// Only in landscape; in portrait the overlay is left as it is.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showOverlay(OVERLAY_TIMEOUT);
		}
	}

	/**
	 * If hidden, fades in the three areas and schedules FADE_OUT after timeout, where 0 means no
	 * automatic hide; if shown, hides them instead.
	 */
	private void showOverlay(int timeout) {
		if (!mShowing) {
			mShowing = true;
			findViewById(R.id.video_titie_lv).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			findViewById(R.id.video_titie_lv).setVisibility(View.VISIBLE);
			findViewById(R.id.right_control_ll).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			findViewById(R.id.right_control_ll).setVisibility(View.VISIBLE);
			bottomLL.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			bottomLL.setVisibility(View.VISIBLE);
			Message msg = mHandler.obtainMessage(FADE_OUT);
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
			findViewById(R.id.video_titie_lv).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			findViewById(R.id.video_titie_lv).setVisibility(View.INVISIBLE);
			findViewById(R.id.right_control_ll).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			findViewById(R.id.right_control_ll).setVisibility(View.INVISIBLE);
			bottomLL.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			bottomLL.setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	public void showBar(View v) {
		// With the fade-out cancelled, the overlay stays until the next toggle or a newly
		// scheduled fade-out.
		mHandler.obtainMessage(FADE_OUT);
		mHandler.removeMessages(FADE_OUT);
	}

	private void clearSurface() {
		// Paints the whole surface black and posts it.
		Canvas canvas = mSurfaceHolder.lockCanvas(null);
		canvas.drawColor(Color.BLACK);
		mSurfaceHolder.unlockCanvasAndPost(canvas);
	}

	// ********************************************* 回调用数据处理
	@Override
	public void OnCallbackFunForSDData(byte[] Buf, int Size) {
		// The first frame while not paused posts initVideo; videoInited is set at once so later
		// frames do not post again. Each unpaused frame goes to the decoder made in
		// surfaceCreated.
		if (!isPause) {
			if (!videoInited) {
				videoInited = true;
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("initPlay...");
						initVideo();
					}
				});
			}
			decoder.onFrame(Buf, 0, Size);
		}
	}

	@Override
	public void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		// Same start-up as OnCallbackFunForSDData, but no frame is passed to the decoder here.
		if (!isPause) {
			if (!videoInited) {
				videoInited = true;
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("initPlay...");
						initVideo();
					}
				});
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The decoder is made at a fixed 1920x1080 once the surface exists, and used by the SD
		// data callback and teardown.
		decoder = new MediaDecoder(holder.getSurface(), 1920, 1080); // 解码器对象
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("surfaceDestroyed", "surfaceDestroyed##############################");
	}

	/**
	 * Created with the activity, so it runs on the main thread. Messages: 0 tick, FADE_OUT (10)
	 * hide overlay, 11 buffering, 12 allow back, 13 buffer label.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hideOverlay(false);
				break;
			case 0:
				// setProgress calls onProgressChanged, which sets nowTime to the same value and
				// updates the label; ticks go on until removed.
				nowTime++;
				videoSeekBar.setProgress(nowTime);
				mHandler.sendEmptyMessageDelayed(0, 1000);
				super.handleMessage(msg);
				break;
			case 11:
				// 视频缓冲中
				bufferVideo();
				break;
			case 12:
				isAllowFinish = true;
				break;
			case 13:
				buffTv.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

}
