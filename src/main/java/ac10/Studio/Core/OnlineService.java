/*
 * Bridges a native device library, loaded in the static block, with one Java listener. Native code
 * calls the public Callback methods with live frames, SD-card frames, audio, LAN discovery and
 * listing data, and the public wrapper methods pass requests back through private native methods.
 * Live frames go into VideoQueue and SD frames into PlayBackVideoQueue; InitPlayer sizes the
 * decoder and starts one sender thread, which either decodes into a shared pixel buffer or hands
 * raw bytes to the listener until a close call sets isVideoStop. Microphone audio is captured,
 * encoded and sent on its own thread, while incoming audio goes to an AudioTrack or into an AVI
 * recording depending on isPlayBack. LAN file sync pages through the device's SD listing, builds
 * photo and tar FileInfo lists, and downloads them one at a time through downloadQueue;
 * setCallBackData must run before any callback, because most callbacks call the listener directly.
 */
package ac10.Studio.Core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.hk.landerix.FileInfo;
import com.hk.landerix.VideoDataBuf;
import com.hk.lorronia.VideoPlayBack;
import com.hk.calnovan.DeepCopy;
import com.hk.calnovan.FileNameForSdContentComparator;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;
import com.hk.calnovan.Value;
import com.hk.calnovan.VideoSleep;
import com.hk.calnovan.ZipUtil;
import com.meltadex.ly.net.HttpUtils;
import com.microembed.sccodec.AudioDecoder;
import com.microembed.sccodec.AudioEncoder;
import com.microembed.sccodec.VideoDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineService {
	/**
	 * The single instance, created on the first getInstance call; every caller shares its queues,
	 * flags and listener.
	 */
	private static OnlineService ons;
	/**
	 * Receives every decoded frame, raw frame, status code and download report; setCallBackData
	 * also casts it to Context.
	 */
	private IVideoDataCallBack videoDataOfCallBack;
	private VideoPlayBack playBack;
	private Context context;
	public static String log = "VIDEO";

	private int decoderType;
	private int mFrameWidth;
	private int mFrameHeight;
	private int mEncode;
	private int mFream;
	/**
	 * Key-frame gate: 0 until a frame arrives with IFrame == 2, then 1. Frames that come before it
	 * are dropped, and close calls set it back to 0, so every new session waits for a fresh key
	 * frame.
	 */
	private int mIfream;
	private int mRecordIfream;
	private int mPixelSize; // 开辟像素的大小
	private int mTime;
	private String mCallId;
	private String mAudioCallId;
	public String HK_VIDEO_MPEG4 = "MPEG4";
	public String HK_VIDEO_H264 = "H264";
	public String HK_VIDEO_MJPEG = "MJPEG";
	public String HK_VIDEO_DVR = "hkdvr";
	private String tag = "player";
	private boolean VideoInited = false;
	private byte[] DataBuf = null;
	/**
	 * Live frames wrapped with their timestamp; CallbackFunForDataServer fills it and
	 * sendDataThread or sendHardDecodeDataThread drains it.
	 */
	public QueueOfVideoByte VideoQueue = new QueueOfVideoByte();
	/**
	 * Raw SD-card frames; CallbackFunForSdData fills it and sendSdDataThread or
	 * sendHardDecodeSdDataThread drains it.
	 */
	public QueueOfVideoBytePlayback PlayBackVideoQueue = new QueueOfVideoBytePlayback();
	/**
	 * Audio packets drained by AudioDataThread while isStartAudio is true.
	 */
	public QueueOfAudioByte PlayBackAudioQueue = new QueueOfAudioByte();
	/**
	 * Device ids already passed to the listener by CallbackFunForLanDate; refreshLan replaces it
	 * so every device is reported again.
	 */
	private List devList = new ArrayList();
	/**
	 * Loop condition of every sender thread and of AudioDataThread; setting it true makes them
	 * leave their loops, and call methods clear it before a new session.
	 */
	private boolean isVideoStop = false;
	private boolean isCaptureThumbnail = true;
	/**
	 * Output buffer for software decoding, sized width * height * 3 in InitPlayer; buff wraps the
	 * same array, so CaptureAsyncTask snapshots whatever frame was decoded last.
	 */
	private byte[] mPixel;
	private boolean isStartVideo = false;
	private boolean isStartAudio = false;
	/**
	 * Frames for the AVI recorder, drained by RecordDataThread while isStartVideo is true.
	 */
	private QueueOfVideoByte recordDataQueue = new QueueOfVideoByte();
	/**
	 * One decoder shared by all sender threads; it is static, so it outlives a listener change.
	 */
	private static VideoDecoder _decoders = new VideoDecoder(); // 视频解码器
	/**
	 * Static switch read by InitPlayer: true decodes in software and delivers pixels, false
	 * delivers undecoded frames.
	 */
	private static boolean isDecode_ = true;
	/**
	 * Chooses the SD playback path in CallbackFunForSdData, and for audio chooses the AudioTrack
	 * (true) over the AVI recording (false); initAviInfo, callLanSdData and stopRecordClose set
	 * it.
	 */
	private boolean isPlayBack = false;
	private MediaPlayer camear;
	private boolean downStopForUser = false; //用户停止下载
	/**
	 * Page number for DoLanReadSdData during sync; syncFile sets it back to 1 at the start and at
	 * the end.
	 */
	private int currPage = 1;
	/**
	 * Page size sent with each listing request; CallbackFunForLanDate also compares the device's
	 * count against it to detect the last page.
	 */
	private int pageSize = 30;
	private boolean isPlaySdFile = false;
	private ByteBuffer buff;
	/**
	 * Seek generation: callLanSdData resets it to 0 and doPlayBackSeek sets it, and SD frames
	 * whose Resolution differs from it are not played.
	 */
	private int jumpSeekBarFlag = 0;
	private boolean isInitLan = false;
	private int hkid;
	private String ssid;
	private boolean IsLostForVideoQueue;
	private Bitmap VideoBit;
	private VideoDataBuf videoDataBuf;
	short[] samplesBuffer;

	private AudioTrack audioTrack;

	/**
	 * The listener must also be a Context, or the cast throws ClassCastException. VideoPlayBack
	 * and ZipUtil are built only for the first non-null listener, so later calls only swap the
	 * listener and context. A null listener is logged and the previous one stays.
	 */
	public void setCallBackData(IVideoDataCallBack listener) {
		if (listener != null) {
			videoDataOfCallBack = listener;
			context = (Context) listener;
			if (playBack == null) {
				playBack = new VideoPlayBack(context);
				zipUtil = new ZipUtil(context);
			}

		} else {
			Log.e("IVideoDataCallCack", "is null");
		}
	}

	static { // 将解码库链接到程序
		// Runs once when the class is first loaded; every native method below depends on these
		// libraries being present.
		System.loadLibrary("sccAACPlusDec");
		System.loadLibrary("chinalinkap");
		System.loadLibrary("systemap");
		System.loadLibrary("captetownap");
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static OnlineService getInstance() {
		if (ons == null) {
			ons = new OnlineService();
		}
		return ons;
	}


	/**
	 * False hands live frames on undecoded, through OnCallbackFunForData, for a hardware decoder.
	 */
	public void setDecode(boolean isDecode) {
		isDecode_ = isDecode;
	}

	/**
	 * Forwards the native status code to the listener unchanged.
	 */
	public void CallbackFunForRegionMonServer(int iFlag) {
		videoDataOfCallBack.OnCallbackFunForRegionMonServer(iFlag);
	}

	/**
	 * Every call is forwarded to the listener; a Type 107 message whose size field is not 105 is
	 * first broadcast app-wide with the text as its "message" extra.
	 */
	public void CallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		if (Type == 107 && AttachValueBufSize != 105) {
			Log.v(tag, "wan 107....." + AttachValueBuf);
			Bundle mBundle = new Bundle();
			Intent intent = new Intent();
			intent.setAction("alarm.action.broadcast");
			mBundle.putString("message", AttachValueBuf);
			intent.putExtras(mBundle);
			Log.v(tag, "wan 107....." + this);
			context.sendBroadcast(intent);
		}
		videoDataOfCallBack.OnCallbackFunForComData(Type, Result,
				AttachValueBufSize, AttachValueBuf);
	}

	/**
	 * Last entry string handled on channel 1110; an identical string arriving next is ignored.
	 */
	String oldFile = "";
	FileOutputStream fop = null;
	
	@SuppressLint("SdCardPath")
	public void CallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String auioType) {
		// Devids in the list below are forwarded to the listener on every call; any other devid is
		// forwarded only the first time it appears in devList.
		if (videoDataOfCallBack != null) {
			boolean Exist = false;

			if (devid.equals("302") || devid.equals("210") || devid.equals("`") || devid.equals("305") || devid.equals("307") || devid.equals("304") || devid.equals("308")) {
				
			
				videoDataOfCallBack.OnCallbackFunForLanDate(devid, devType, hkid, channal,
						stats, auioType);
				// Channel values other than 1110 carry SD listing pages; only devid "304" entries
				// are collected, and nothing below this block runs for them.
				if (channal != 1110) {
					if (devid.equals("304")) {
						if (hkid >= 0) {
							if(syncFileList != null){
								System.out.println("获取到：" + hkid + "...." + devType);
								syncFileList.add(devType);
							}
							// Example with pageSize 30: an entry with hkid 1 and channal 12 ends
							// paging and runs the comparison, as does any entry with hkid 0; hkid
							// 1 with channal 30 asks for the next page.
							if ((channal < pageSize && hkid == 1) || hkid == 0) {
								System.out.println("获取完毕。。。。。。。。。。。");
								syncFile(2);
							} else if (hkid == 1) {
								System.out.println("获取文件。。。。。。。。。。。");
								syncFile(1);
							}

						}
					}
					return;
				}
				
				// Channel 1110 carries one file event per call, with hkid choosing the kind: 1 a
				// video, 0 a photo, 2 a deletion.
				if (auioType.equals(oldFile)){ return; } oldFile = auioType;
				
				
				switch(hkid){
				case 1:{
					if(tarFileList == null){
						tarFileList = new ArrayList<FileInfo>();
					}
					// Video entries look like "k;123.mov$$4096": the name is taken between the
					// first ';' and "$$" and the size after "$$", giving "123.mov", tar name
					// "123.tar" and size 4096. replace swaps every "mov" in the name, and a
					// non-numeric size makes parseInt throw.
					String movFile = auioType.split(";")[1].split("\\$\\$")[0];				
					
					String path = FileUtil.root + ssid;
					String tarName = movFile.replace("mov", "tar");
					String movFileSize = auioType.split("\\$\\$")[1];
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFilePath(path);
					fileInfo.setUrl("http://" + ip + "/INDEX/" + tarName);
					fileInfo.setFileName(tarName);
					fileInfo.setSize(movFileSize);
					fileInfo.setFileTime(FileUtil.getFullTimeWithPath(movFile.replace(".mov", "")));
					fileInfo.setFileSize(Integer.parseInt(movFileSize));
					
					// Additions lock this object, as the synchronized getters and compareFile do,
					// so a copy is never taken in the middle of an add.
					synchronized (this) { tarFileList.add(fileInfo); }
					// Videos are queued for download whether or not the sync preference is on.
					download(fileInfo);
				break;
				}
				case 0:{
					if(jpgFileList == null){
						jpgFileList = new ArrayList<FileInfo>();
					}
					// Photo entries split on "$$" first, so "k;G_55.jpg$$300" gives the name
					// "G_55.jpg", size 300 and the time text "55" once ".jpg" and "G_" are
					// removed.
					String imgFileName = auioType.split("\\$\\$")[0].split(";")[1];
					String imgFileSize = auioType.split("\\$\\$")[1];
					
					FileInfo fileInfo = new FileInfo();
					fileInfo.setfileName(imgFileName);
					fileInfo.setUrl("http://" + ip + "/PHOTO/" + imgFileName);
					fileInfo.setFilePath(FileUtil.getDataWithPath(imgFileName));
					fileInfo.setSize(imgFileSize);
					fileInfo.setFileTime(FileUtil.getFullTimeWithPath(imgFileName.replace(".jpg", "").replace("G_", "")));
					fileInfo.setFileSize(Integer.parseInt(imgFileSize));
					synchronized (this) { jpgFileList.add(fileInfo); }
					
					
					// Photos are downloaded only when sync is enabled, and the listener then gets
					// status 1.
					if (SharedPreferencesMaganger.getSync(context)) {
						System.out.println("1110 图片文件：>>" + imgFileName);
						download(fileInfo);
						videoDataOfCallBack.OnCallbackFunForRegionMonServer(1);
					}
					
				
					break;
				}
				case 2:{
					// The text after ';' with ".mov" removed must parse as a long, or Long.valueOf
					// throws; that number and ssid go to DelOldTar.
					Log.e("CallbackFunForLanDate","1110:2 " + Long.valueOf(auioType.split(";")[1].replace(".mov", "")));
					playBack.DelOldTar(Long.valueOf(auioType.split(";")[1].replace(".mov", "")), ssid);
					break;
				}
					
				
			   
				}
				
				
			}

			// For listed devids this runs after the 1110 handling as well, so a listed devid not
			// yet in devList reaches the listener twice in one call.
			for (int i = 0; i < devList.size(); i++) {
				if (devList.get(i).equals(devid)) {
					Exist = true;
					break;
				}
			}
			if (!Exist) {
				devList.add(devid);
				videoDataOfCallBack.OnCallbackFunForLanDate(devid, devType,
						hkid, channal, stats, auioType);
			}
		}
	}

	public void CallbackFunForGetItem(byte[] byteArray, int result) {
		videoDataOfCallBack.OnCallbackFunForGetItem(byteArray, result);
	}

	/**
	 * Two modes. Without isPlayBack each frame is written to the AVI file, queued and shown, with
	 * the player built on the first frame; Size -110 instead turns off the audio gate. With
	 * isPlayBack frames are queued only while an SD file is playing, only from the current seek
	 * generation, and only after the first key frame.
	 */
	public void CallbackFunForSdData(byte[] Buf, int Size, int Encode,
			int Resolution, int IFrame, int TurnType) {

		if (!isPlayBack) {
			
			if (Size != -110) {
				isStartAudio = true;
				// Size -110 acts as a marker and never reaches the recorder or the queue.
				sccAviRecordVideo(Buf, Size);
				PlayBackVideoQueue.add(Buf);
				// Resolution 0 is passed, so InitPlayer falls to its default size: 1280x720 for
				// Encode 4 or 5, otherwise 640x480.
				if (!VideoInited)
					InitPlayer(null, Encode, 0, IFrame, 0);
			}else{
				isStartAudio = false;
			}
			// The listener gets the raw buffer in this mode even for the -110 marker.
			videoDataOfCallBack.OnCallbackFunForSDData(Buf, Size);
		} else {
			if (isPlaySdFile) {
				// In playback, Resolution carries the seek generation set by doPlayBackSeek. A
				// frame from another generation stops the sender threads, so the next one starts
				// them again.
				if (Resolution != jumpSeekBarFlag) {
					isVideoStop = true;
					VideoInited = false;
				}else{
					isVideoStop = false;
					// In playback only key frames open the gate; the frames before the first one
					// are dropped.
					if (IFrame == 2) {
						mIfream = 1;

					}
					if (mIfream == 1) {
					
						PlayBackVideoQueue.add(Buf);
						if (!VideoInited) {
							// The sender starts with the first queued frame, so a clip's last
							// seconds play however few frames they hold. The one-second sleep runs
							// on the callback's own thread before the sender starts.
							isStartAudio = true;
							VideoInited = true;
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							new sendHardDecodeSdDataThread().start();
						}
					}
				}
				
			}
		
		}
	}

	/**
	 * Live video entry point. Frames are dropped until one arrives with IFrame == 2; after that
	 * every frame is queued with its Time value, and the first one accepted also builds the player
	 * from its Encode and Resolution.
	 */
	public void CallbackFunForDataServer(String CallId, byte[] Buf, int Size,
			int Encode, int Resolution, int IFrame, int TurnType, int Time) {
		if (IFrame == 2) {
			mIfream = 1;
		}
		
        
		if (mIfream == 1) {
			VideoDataBuf videoDataBuf = new VideoDataBuf(Buf, Time);
			VideoQueue.add(videoDataBuf);

			if (!VideoInited) {
				InitPlayer(CallId, Encode, Resolution, IFrame, Time);
			}

		}
	}

	/**
	 * Size and ncid are not used; the whole array is played or recorded.
	 */
	public void CallbackFunForAudioData(byte[] AudioData, int Size, int ncid) {
		StartPlayAudio(AudioData);
	}

	/**
	 * Only the text reaches the listener; both int arguments are dropped.
	 */
	public void CallbackFunForCmdRecData(String buff, int arg1, int arg2) {
		videoDataOfCallBack.CallbackFunForCmdRecData(buff);
	}

	/**
	 * Maps the Resolution code to a frame size, for example 9 gives 1280x720, and maps Encode to a
	 * decoder type (4 or 5 give 2, 1 gives 3, 2 gives 4, anything else 2). It stores the session
	 * values, sets up the decoder when decoding in software, allocates the pixel buffer and starts
	 * the one sender thread that matches the mode.
	 */
	private void InitPlayer(String CallId, int Encode, int Resolution,
			int IFrame, int Time) {

		switch (Resolution) {
		case 1:
			mFrameWidth = 320;
			mFrameHeight = 180;
			break;
		case 2:
			mFrameWidth = 352;
			mFrameHeight = 288;
			break;
		case 3:
			mFrameWidth = 320;
			mFrameHeight = 240;
			break;
		case 4:
			mFrameWidth = 640;
			mFrameHeight = 360;
			break;
		case 5:
			mFrameWidth = 640;
			mFrameHeight = 480;
			break;
		case 6:
			mFrameWidth = 704;
			mFrameHeight = 480;
			break;
		case 7:
			mFrameWidth = 704;
			mFrameHeight = 576;
			break;
		case 8:
			mFrameWidth = 1024;
			mFrameHeight = 768;
			break;
		case 9:
			mFrameWidth = 1280;
			mFrameHeight = 720;
			break;
		case 10:
			mFrameWidth = 1280;
			mFrameHeight = 1024;
			break;
		case 11:
			mFrameWidth = 1920;
			mFrameHeight = 1080;
			break;
		default:
			if (Encode == 5 || Encode == 4) {
				mFrameWidth = 1280;
				mFrameHeight = 720;
			} else {
				mFrameWidth = 640;
				mFrameHeight = 480;
			}
			break;
		}

		// The decoder type depends only on Encode; for example Encode 1 with Resolution 9 sets up
		// type 3 at 1280x720.
		if (Encode == 5 || Encode == 4) {
			decoderType = 2;
		} else if (Encode == 1) {
			decoderType = 3;
		} else if (Encode == 2) {
			decoderType = 4;
		} else {
			decoderType = 2;
		}

		mEncode = Encode;
		mTime = Time;
		mCallId = CallId;
		mFream = IFrame;

		if (isDecode_) {
			_decoders.init(decoderType, 1, mFrameWidth, mFrameHeight); // 初始化解码器
		}

		Log.i(tag, "initPlay/////" + mFrameWidth + "X" + mFrameHeight);
		 
		// VideoInited is set only here on the live path, so frames after the first only enqueue
		// and do not start another thread.
		if (mFrameWidth > -1 && mFrameHeight > -1) {
			VideoInited = true;
			// Three bytes per pixel: 640x480 gives 921,600 bytes, 1920x1080 gives 6,220,800.
			mPixelSize = mFrameWidth * mFrameHeight * 3;
			mPixel = new byte[mPixelSize];
			for (int i = 0; i < mPixel.length; i++) {
				mPixel[i] = (byte) (0);
			}
			// wrap shares mPixel rather than copying it, so each decode shows up in buff at once.
			buff = ByteBuffer.wrap(mPixel);

			// An SD file called without isPlayback is decoded here as well (PlayBackVideoActivity_low).
			if (isPlaySdFile && !isPlayBack)
				new sendSdDataThread().start();
			else if (isDecode_)
				new sendDataThread().start();
			else
				new sendHardDecodeDataThread().start();
		}
	}

	/**
	 * Takes live frames in order and decodes each into mPixel; a frame that fails (-1) is skipped.
	 * If the decoder reports a size other than the table's guess, the new size is passed on from
	 * then on. For each frame the listener first gets the queue backlog through
	 * OnCallbackFunForData(null, null, size) and then the pixels; VideoSleep.opeartion is called
	 * with the frame time and the backlog. Any exception ends the thread without a report.
	 */
	class sendDataThread extends Thread {
		@Override
		public void run() {
			try {
				while (!isVideoStop) {

					// An empty queue makes the loop try again at once, with no wait.
					if (VideoQueue.isEmpty())
						continue;
					VideoDataBuf videoBuf = VideoQueue.poll();
					byte[] DataBuf = videoBuf.getBuf();

					int time = videoBuf.getTime();

					if (DataBuf != null && DataBuf.length > 0) {
						if (_decoders.decode(DataBuf, DataBuf.length,
								mPixel, mPixelSize) == -1) {
							Log.i(tag, "失败");
							continue;
						} else {
							if (mFrameWidth != _decoders.frameWidth()
									|| mFrameHeight != _decoders
											.frameHeight()) {
								mFrameWidth = _decoders.frameWidth();
								mFrameHeight = _decoders.frameHeight();
							}
						}
						// Rewinds the shared buffer so the listener reads the frame from byte 0.
						buff.position(0);
						int queueSize = getQueueSize();
						videoDataOfCallBack.OnCallbackFunForData(null,
								null, queueSize);
						
						
						videoDataOfCallBack.OnCallbackFunForDataServer(
								mCallId, buff, mFrameWidth, mFrameHeight,
								mEncode, time);
						VideoSleep.opeartion(time, queueSize);
					}

				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Hands each live frame to the listener undecoded, with mCallId and the size stored in
	 * VideoDataBuf. VideoSleep.opeartion is called before each hand-off, and there is no catch, so
	 * an exception ends the thread.
	 */
	class sendHardDecodeDataThread extends Thread {
		@Override
		public void run() {
			while (!isVideoStop) {

				if (VideoQueue.isEmpty())
					continue;
				VideoDataBuf videoBuf = VideoQueue.poll();
				byte[] DataBuf = videoBuf.getBuf();
				int time = videoBuf.getTime();
				int size = videoBuf.getSize();
				VideoSleep.opeartion(time, getQueueSize());
				videoDataOfCallBack.OnCallbackFunForData(mCallId, DataBuf,
						size);

			}
		}
	}

	/**
	 * Plays SD frames undecoded and adjusts the device rate from the queue state. Each time
	 * PlayBackVideoQueue.adjustex() switches between 1 and any other value, one "cmd=1135" command
	 * is sent with value 1 or 0. isFast starts true, so the first command sent is always value=0.
	 */
	class sendHardDecodeSdDataThread extends Thread {
		boolean isFast = true;

		@Override
		public void run() {

			while (!isVideoStop) {

				if (PlayBackVideoQueue.isEmpty())
					continue;
				byte[] DataBuf = PlayBackVideoQueue.poll();
				// The backlog is read after the poll, so it excludes the frame being played.
				int queueSize = PlayBackVideoQueue.size();

				videoDataOfCallBack.OnCallbackFunForData(null, null, queueSize);
				if (PlayBackVideoQueue.adjustex() == 1) {
					if (!isFast) {
						Log.e("OnCallbackFunForSDData", "加速");
						isFast = true;
						sendLanData(Value.HKID, "cmd=1135;value=1");
					}
				} else {
					if (isFast) {
						Log.e("OnCallbackFunForSDData", "减速");
						isFast = false;
						sendLanData(Value.HKID, "cmd=1135;value=0");
					}
				}

				// The fixed 30 ms wait limits delivery to about 33 frames per second, whatever the
				// device sends.
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (DataBuf != null) {
					videoDataOfCallBack.OnCallbackFunForSDData(DataBuf,
							DataBuf.length);
				}

			}
		}
	}

	/**
	 * While isVideoStop is false it polls PlayBackAudioQueue whenever isStartAudio is on, and
	 * spins without waiting when it is off. Packets go to the AVI file unless isPlayBack is set,
	 * in which case they go to the AudioTrack; exceptions, such as writing before a track exists,
	 * are printed and the loop continues.
	 */
	class AudioDataThread extends Thread {
		@Override
		public void run() {
			while (!isVideoStop) {
				Log.e("isStartAudio", "" + isStartAudio);
				if (isStartAudio) {
					try {
						Log.e("isPlayBack", "" + isStartAudio);
						byte[] buf = PlayBackAudioQueue.poll();
						if (buf != null) {
							if (!isPlayBack) {
								sccAviRecordAudio(buf, buf.length);
							} else {
								audioTrack.write(buf, 0, buf.length);
							}
							
							Log.e("AudioDataThread", "poll audio");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}

	/**
	 * Software-decoding variant for SD files opened without playback mode: each frame is decoded
	 * into mPixel and delivered through OnCallbackFunForSDDataServer. The time passed is the mTime
	 * stored by InitPlayer, not a time taken from each frame.
	 */
	class sendSdDataThread extends Thread {
		@Override
		public void run() {
			try {
				while (!isVideoStop) {

					if (PlayBackVideoQueue.isEmpty())
						continue;
					byte[] DataBuf = PlayBackVideoQueue.poll();

					if (DataBuf != null && DataBuf.length > 0) {
						if (_decoders.decode(DataBuf, DataBuf.length,
								mPixel, mPixelSize) == -1) {
							Log.i(tag, "失败");
							continue;
						}
						if (mFrameWidth != _decoders.frameWidth()
								|| mFrameHeight != _decoders.frameHeight()) {
							mFrameWidth = _decoders.frameWidth();
							mFrameHeight = _decoders.frameHeight();
						}
						buff.position(0);
						videoDataOfCallBack.OnCallbackFunForSDDataServer(
								mCallId, buff, mFrameWidth, mFrameHeight,
								mEncode, mTime);

					}

				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Writes queued frames to the AVI file while isStartVideo is true; any exception ends the loop
	 * without a report.
	 */
	class RecordDataThread extends Thread {
		@Override
		public void run() {

			try {
				while (isStartVideo) {
					byte[] buf = recordDataQueue.poll().getBuf();
					if (buf != null) {
						sccAviRecordVideo(buf, buf.length);
					}

				}
			} catch (Exception e) {

			}

		}
	}

	public int initClient() {
		return sccSetLibType(1);
	}

	/**
	 * A second call first quits the earlier LAN session, so the native layer never holds two.
	 */
	public int initLan() {
		if (isInitLan) {
			QuitLan();
		}
		isInitLan = true;
		return LanInit();
	}

	/**
	 * A new devList lets CallbackFunForLanDate report every device again on this scan.
	 */
	public int refreshLan() {
		devList = new ArrayList();
		return LanPresentEX(0);
	}

	public int regionVideoDataServer() {
		return RegionDataServer();
	}

	public int regionAudioDataServer() {
		return RegionAudioServer();
	}

	/**
	 * Clears the flags and both queues before the invite, so the first frame of the new stream
	 * starts a new sender thread; devid is not sent.
	 */
	public String callLanVideo(String devid, int hkid, String DevType,
			int Channel, int StreamType) {
		isVideoStop = false;
		VideoInited = false;
		isCaptureThumbnail = true;
		PlayBackVideoQueue.clear();
		VideoQueue.clear();
		return DoLanInvite(hkid, DevType, Channel, StreamType);

	}
	  	
	private native String DoLanInvite(int hkid, String DevType, int Channel,
			int StreamType);

	public int doCheckAccessPwd(String localPwd, String wanPwd) {
		return sccCheckAccessPwd(localPwd, wanPwd);
	}

	private int AudioVolume;

	/**
	 * Only stores the codec and the current system-stream volume, which StartPlayAudio later uses
	 * as the track gain; no invite is sent and "" is returned.
	 */
	public String callLanAudioListen(int hkid, AudioManager am, String audioType) {
		this.AudioDecodeType = audioType;
		AudioVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		return "";
	}

	/**
	 * The microphone thread starts before the invite, so encoded audio can go out as soon as the
	 * native side accepts it.
	 */
	public String callLanAudioSay(int hkid, String audioType) {
		this.AudioDecodeType = audioType;
		StartSendAudio();
		return DoLanAudioSayInvite(hkid, "", 0, 0);
	}

	/**
	 * Stops the sender threads and releases the AudioTrack. Clearing isInitAudioDecoder makes the
	 * next audio packet build a new track, and clearing isPlaySdFile sends the next SD call down
	 * the live-decode path unless callLanSdData sets it again.
	 */
	public int closeLanVideo(String callId) {
		mIfream = 0;
		isVideoStop = true;
		mRecordIfream = 0;
		isPlaySdFile = false;
		isInitAudioDecoder = false;
		if (audioTrack != null)
			audioTrack.release();
		VideoInited = false;
		VideoQueue.clear();
		isCaptureThumbnail = false;
		isStartAudio = false;
		return DoLanClose(callId);
	}

	// 关闭局域网音频监听
	public int closeLanAudio(String callId) {

		return DoLanClose(callId);
	}

	// 关闭局域网音频喊话
	public void closeLanAudioSay(String CallId) {
		// The encoder loop exits on this flag; StopSayAudio then waits until the thread has
		// released the microphone.
		AudioIsEncode = false;
		DoLanClose(CallId);
		StopSayAudio();
	}



	public int login(String userName, String password, String host) {
		return sccLogin(userName, password, host);
	}

	public int getP2pState(String devid) {
		return sccGetDevP2PStatus(devid);
	}

	// 请求条目
	public int getWanListItem() {
		return GetItem(0);
	}

	public int quitSysm() {
		return QuitSysm();
	}

	public String callWanSdData(String Devid, String fileName, int Channel) {
		return DoMonDowSdData(Devid, fileName, Channel);
	}
	
	
    /**
     * Sets playback mode and resets the seek generation to 0, so frames must carry Resolution 0
     * until the first doPlayBackSeek. Queues are cleared before the request so no frames from an
     * earlier file are left.
     */
    public String callLanSdData(int hkid, String jsFileName,boolean isPlayback){
		
		isPlayBack = isPlayback;
		jumpSeekBarFlag = 0;
		
		isVideoStop = false;
		isPlaySdFile = true;
		VideoInited = false;
		PlayBackVideoQueue.clear();
		VideoQueue.clear();
		
		return DoLanDowSdData(hkid, jsFileName, 0);
	}

	/**
	 * Same bookkeeping as callLanAudioListen, but a WAN audio invite is actually sent and its
	 * result returned.
	 */
	public String callWanAudioListen(String Devid, AudioManager am, String audioType) {
		this.AudioDecodeType = audioType;
		AudioVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		return DoWanAudioInvite(Devid, "", 0, 0);
	}

	private String AudioDecodeType;
	public String callWanAudioSay(String Devid, String audioType) {
	    this.AudioDecodeType = audioType;
		StartSendAudio();
		return DoWanAudioSayInvite(Devid, "", 0, 0);
	}

	// 关闭广域网远程图像
	public int closeWanVideo(String Devid, String CallId) {
		// Null or blank arguments return -1 with no state changed; only Devid is trimmed before
		// the length check.
		if (Devid == null || CallId == null || Devid.trim().length() <= 0
				|| CallId.length() <= 0)
			return -1;

		// Set before the native close so the sender threads stop taking frames while the dialog
		// closes.
		isVideoStop = true;

		int i = DoMonCloseDialog(Devid, CallId);
		mIfream = 0;
		mRecordIfream = 0;
		VideoQueue.clear();
		isCaptureThumbnail = false;
		VideoInited = false;
		return i;
	}

	public int closeWanAudio(String Devid, String CallId) {
		if (Devid == null || CallId == null || Devid.trim().length() <= 0
				|| CallId.length() <= 0)
			return -1;
		// The native result is discarded; 0 is returned after the argument check passes.
		DoMonCloseDialog(Devid, CallId);
		return 0;
	}

	// 关闭广域网音频喊话
	public void closeWanAudioSay(String Devid, String CallID) {
		AudioIsEncode = false;

		DoMonCloseDialog(Devid, CallID);
		StopSayAudio();
	}

	public int setWanPTZ(String Devid, int Direction, int Channel) {

		return SetPTZ(Devid, Direction, Channel);
	}

	public int setWanPTZAutoControl(String Devid, int Direction, int Channel) {

		return AutoControl(Devid, Direction, Channel);
	}

	public int setWanPreset(String Devid, int Preset, int CallOrSet) {

		return Preset(Devid, Preset, CallOrSet);
	}

	public int setLanPTZ(int hkid, int Direction, int Channel) {

		return LanSetPTZ(hkid, Direction, Channel);

	}

	public int setLanPTZAutoControl(int hkid, int Direction, int Channel) {

		return LanAutoControl(hkid, Direction, Channel);
	}

	public int setLanPreset(int hkid, int Direction, int Preset) {

		return LanPreset(hkid, Direction, Preset);
	}

	public int exitLan() {
		return QuitLan();
	}

	public int setLanIP(int flag, String cIPInfo) {
		return SetLanDevIP(flag, 0, cIPInfo);
	}

	public int setLanAlarmSensitivity(String devid, int hkid, int values,
			int nChannel) {
		return DoLocalAlarmSensitivity(devid, hkid, values, nChannel);
	}

	public int setWanAlarmSensitivity(String devid, int values, int nChannel) {
		return DoMonAlarmSensitivity(devid, values, nChannel);

	}

	public int doForgotPassword(String username, String email, String host) {
		return DoSetUserPassword(username, email, host);
	}

	public int getLanGetWifiSid(int hkid, String cMac, int ulParam) {
		return DoLanGetWifiSid(hkid, cMac, ulParam);
	}

	public int setLanWifi(int flag, int isopen, String cWifi) {

		return SetLanWifi(flag, isopen, 0, cWifi);
	}

	public String getLanSysInfo(int nType, String devid) {
		return GetLanSysInfo(nType, devid);
	}

	public int getLanSysDevInfo(int ihkid, String devid) {
		return GetLanSysDevInfo(ihkid, devid, 0);
	}

	public int setLanSysInfo(int ihkid, int nType, String cBufInfo) {

		return SetLanSysInfo(ihkid, nType, cBufInfo, 0);
	}

	public int getWanSysDevInfo(String devid, int nType) {
		return GetWanSysDevInfo(devid, nType);
	}

	public String getWanSysInfo(int nType, String devid) {

		return GetWanSysInfo(nType, devid);
	}

	public int setWanSysInfo(String devid, int nType, String cBufInfo) {
		// SetWanSysInfo takes the type before the device id, hence the swapped order; the buffer
		// length is passed as 0.
		return SetWanSysInfo(nType, devid, cBufInfo, 0);
	}

	public int doWanAddDev(String devid, String cAlias, String cAccessPwd) {
		return DoWanAddDev(devid, cAlias, cAccessPwd, 200);
	}
	

	public int setLanSdParam(int hkid, String cParam) {
		return SetLanSdParam(hkid, cParam);
	}

	public int doRegistrationUser(String name, String pwd, String emali,
			String host) {
		return DoRegistrationUser(name, pwd, emali, host);
	}

	public int doWanVideoReversal(String devid, short iFlag) {
		return DoWanVideoReversal(devid, iFlag, 0);
	}

	public int doLanVideoReversal(int hkid, short iFlag) {
		return DoLocalVideoReversal(hkid, iFlag, 0);
	}

	public int sysUpdatePasswd(String newPwd) {
		return SysUpdatePasswd(newPwd);
	}

	public int setAccessPswd(String devid, String accPswd) {
		return DoSetAccessPswd(devid, accPswd, 3, 0);
	}

	public int doWanDeleteDev(String devid) {
		return DoWanDeleteDev(devid, 203);
	}

	public int doWanUpdateDev(String devid, byte[] devName, int size) {
		return DoWanUpdateDev(devid, devName, size, 0);
	}

    public int  doLanReadSdData(int hkid, int currentPage, int pageSize){
    	
    	return DoLanReadSdData(hkid, currentPage, pageSize, 0);
    }

	public int doWanSDReadData(String devid, int currentPage, int pageSize) {
		return DoMonSDReadData(devid, currentPage, pageSize, 0);
	}

	public int setLanResolution(String Devid, int hkid, int nResolu,
			int iStream, int iRate) {
		return DoLocalMonUpdateResolution(Devid, hkid, nResolu, iStream, iRate);

	}

	public int setWanResolution(String devid, int nResolu, int iStream,
			int iRate) {
		return DoMonUpdateResolution(devid, nResolu, iStream, iRate);
	}

	public int setLanAlarmEmail(int hkid, String mailInfo) {
		return DoLocalMonSetAlarmEmail(hkid, mailInfo, 0);
	}

	public int setWanAlarmEmail(String devid, String mailInfo) {
		return DoMonSetAlarmEmail(devid, mailInfo, 0);
	}

	public int getLanAlarmEmail(int hkid) {

		return DoLocalMonGetAlarmEmail(hkid, 0);
	}

	public int getWanAlarmEmail(String devid) {
		return DoMonGetAlarmEmail(devid, 0);
	}

	public int doLanFormatSD(int hkid) {
		return DoLocalMonFormatSD(hkid, 0);
	}

	public int doLanDeleteSdFile(int hkid, String jsFileName) {
		return DoLocalMonDeletePhoto(hkid, 0, jsFileName);

	}

	public int doWanDeleteSdFile(String devId, String jsFileName) {
		return DoMonDeletePhoto(devId, 0, jsFileName);
	}

	public int regionSdDataServer() {
		return RegionSdDataServer();
	}

	/**
	 * Runs the snapshot off the UI thread; the outcome reaches the listener as status 2 or -1.
	 */
	public void capture(String path, String fileName) {
		new CaptureAsyncTask(path, fileName).execute();
	}

	public int SetLanLevel(int iFlag, String devid, int hkid, int level,
			int nChannel) {
		return DoLanMonSetLevel(iFlag, devid, hkid, level, nChannel);
	}

	public int setWanLevel(int iFlag, String jsDevid, int level, int nChannel) {

		return DoMonSetLevel(iFlag, jsDevid, level, nChannel);
	}

	public int getApDevState() {
		return sccCheckAPStatus();
	}

// 初始化视频文件
	
	public int initAviInfo(int videoType, int iRate, int audioType,
			String RecPath, String FileName,boolean isPlayBack) {

		// The AVI header always declares 1920x1080 whatever the stream size is; the isPlayBack
		// flag set here decides whether incoming audio is recorded or played.
		this.isPlayBack = isPlayBack;
		return InitAviInfo(videoType, iRate,
				1920, 1080, audioType, RecPath, FileName);
	}

	/**
	 * The recorder thread runs until stopRecordClose clears isStartVideo.
	 */
	public void aviRecordVideo() {
		isStartVideo = true;
		new RecordDataThread().start();
	}

	public int stopRecordClose() {
		// Setting isPlayBack sends audio back to the speaker once recording stops, and clearing
		// the key-frame gates makes the next stream wait for a key frame.
		isPlayBack = true;
		mIfream = 0;
		mRecordIfream = 0;
		isStartVideo = false;
		recordDataQueue.clear();
		return sccRecordClose();
	}

	// 发送任意命令
	
	
	public int sendLanData(int hkid, String data) {
		return sccLanSendData(hkid, data, 0);
	}
	
	//回放快进、快退、暂停、播放
	public int doPlayBackSeek(int hkid,String data,int jumpSeekBarFlag){
		this.jumpSeekBarFlag = jumpSeekBarFlag;
		return sccLanSendData(hkid, data, 0);
	}
	
	public int doRegWanService() {
		return RegionMonServer();
	}

	/**
	 * Loop flag for the microphone thread; StartSendAudio sets it and the close and stop methods
	 * clear it.
	 */
	private boolean AudioIsEncode = false;
	private Thread AudioEncoderThread = null;
	/**
	 * If an earlier encoder thread is still alive the caller blocks until it exits, and it exits
	 * only once AudioIsEncode is cleared, so the previous talk session must be stopped first. The
	 * new thread picks a branch from AudioDecodeType: G726, G711, raw PCM, or log and end.
	 */
	private void StartSendAudio() {
		Log.v(tag, "InitializedToSayAudio...!" + AudioDecodeType);
		
		if(AudioEncoderThread != null && AudioEncoderThread.isAlive()){
			try {
				AudioEncoderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		AudioIsEncode = true;
		AudioEncoderThread =  new Thread(new Runnable() {
			public void run() {
				
				if(AudioDecodeType.equals("G726")){
					AudioEncoder audioEncoder = new AudioEncoder();
					if(-1 == audioEncoder.init(3, 16000, 8000, 1, 16, 640)){
						Log.v(tag, "init audio encoder fail.");
					} else {
						int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					             8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					             bufferSize * 10);
								
						audioRecord.startRecording();
						// Each G726 frame is 320 shorts (640 bytes), which encode to 640 / 8 = 80
						// bytes.
						int samplesBufferSize = 640;
						short[] samplesBuffer = new short[320];
						int bitstreamLength = samplesBufferSize / 8;
						byte[] bitstream = new byte[bitstreamLength];
						
						int sbufSize;
						// ShortBuffer sizing: an equal minimum buffer gives 640; a 500 minimum
						// rounds 640 up to a multiple, (640 + 499) / 500 * 500 = 1000; a 1024
						// minimum gives 2048 - 640 = 1408.
						if (bufferSize == samplesBufferSize)
							sbufSize = samplesBufferSize;
						else if (bufferSize < samplesBufferSize)
							sbufSize = (samplesBufferSize + bufferSize - 1) / bufferSize * bufferSize;
						else
							sbufSize = bufferSize * 2 - samplesBufferSize;
						ShortBuffer sbuf = ShortBuffer.allocate(sbufSize);
						try {
							while (AudioIsEncode) {
								// A negative error count from read makes put throw, which ends the
								// loop through the catch, and the finally block then frees the
								// recorder.
								int readSizeInShort = audioRecord.read(samplesBuffer, 0, 320);
								
								sbuf.put(samplesBuffer, 0, readSizeInShort);
								// Only a full frame is encoded: flip and get take exactly 320
								// samples, and compact moves the remainder to the front for the
								// next read.
								if (320 <= sbuf.position()) {

									sbuf.flip();
									sbuf.get(samplesBuffer, 0, 320);
									sbuf.compact();

									if (-1 == audioEncoder.encode(samplesBuffer, samplesBufferSize, bitstream, bitstreamLength)) {
										Log.v(tag, "audio encode fail.");
									} else {
										
										// Sends the encoded frame to the native side tagged with
										// its codec name.
										AudioData(bitstream, bitstreamLength, 0, "G726");
									}
								}
							}
						} catch (Exception ioe) {
							ioe.printStackTrace();
						} finally {
							// Runs on normal exit and on error alike, so the microphone and the
							// encoder are always freed when the loop ends.
							audioRecord.stop();
							audioRecord.release();
							audioEncoder.destroy();
							

						}
					}
				}else if(AudioDecodeType.equals("G711")){
					AudioEncoder audioEncoder = new AudioEncoder();
					if(-1 == audioEncoder.init(1, 8000, 8000, 1, 16, 320)){
						Log.v(tag, "init audio encoder fail.");
					} else {
						int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
						Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);
						AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					             8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					             bufferSize * 10);

						audioRecord.startRecording();
						// Each G711 frame is 640 shorts (1280 bytes), which encode to 1280 / 2 =
						// 640 bytes; buffering works as in the G726 branch.
						int samplesBufferSize = 1280;
						short[] samplesBuffer = new short[640];
						int bitstreamLength = samplesBufferSize / 2;
						byte[] bitstream = new byte[bitstreamLength];
						
						int sbufSize;
						if (bufferSize == samplesBufferSize)
							sbufSize = samplesBufferSize;
						else if (bufferSize < samplesBufferSize)
							sbufSize = (samplesBufferSize + bufferSize - 1) / bufferSize * bufferSize;
						else
							sbufSize = bufferSize * 2 - samplesBufferSize;
						ShortBuffer sbuf = ShortBuffer.allocate(sbufSize);
						InputStream in = null;
						try {
							while (AudioIsEncode) {
								int readSizeInShort = audioRecord.read(samplesBuffer, 0, 640);
								sbuf.put(samplesBuffer, 0, readSizeInShort);
								if (640 <= sbuf.position()) {

									sbuf.flip();
									sbuf.get(samplesBuffer, 0, 640);
									sbuf.compact();

									if (-1 == audioEncoder.encode(samplesBuffer, samplesBufferSize, bitstream, bitstreamLength)) {
										Log.v(tag, "audio encode fail.");
									} else {
										
										AudioData(bitstream, bitstreamLength, 0, "G711");
									}
								}
							}
						} catch (Exception ioe) {
							ioe.printStackTrace();
						} finally {
							audioRecord.stop();
							audioRecord.release();
							audioEncoder.destroy();
							
							if (in != null) {
								try {
									in.close();
								} catch (IOException ioe1) {
								}
							}
						}
					}
				}else if(AudioDecodeType.equals("PCM")){
					// PCM is sent as read, with no framing; a read that returns zero or less waits
					// 500 ms before trying again.
					int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
					Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);
					AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				             8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				             bufferSize * 10);

					audioRecord.startRecording();
					try {
						byte[] bitstream = new byte[bufferSize];
						while (AudioIsEncode) {
							int readSize = audioRecord.read(bitstream, 0, bufferSize);
							if(readSize > 0) AudioData(bitstream, readSize, 0, "PCM");
							else Thread.sleep(500);
						}
						Log.v(tag, "AudioEncoderThread, finally...");
					} catch (Exception ioe) {
						ioe.printStackTrace();
					} finally {
						audioRecord.stop();
						audioRecord.release();
					}
				}else{
					// An unknown codec ends the thread straight away, and AudioIsEncode stays
					// true.
					Log.v(tag, "init audio encode fail...audiotype is undefined");
				}				
				
			}

		});
		AudioEncoderThread.start();
	}
	
	private boolean isInitAudioEncoder = false;
	private AudioEncoder audioEncoder = new AudioEncoder();
	/**
	 * True once an AudioTrack exists; closeLanVideo clears it so the next packet builds a new
	 * track.
	 */
	private boolean isInitAudioDecoder = false;
	AudioDecoder audioDecoder = new AudioDecoder();
	/**
	 * The first packet only creates and starts the track (8000 Hz, stereo, 16-bit, twice the
	 * minimum buffer) and is neither played nor recorded. Each later packet is written to the AVI
	 * file unless isPlayBack is set, in which case it goes to the track. The gain is the stream
	 * volume index read by the listen calls, 0 if none has run.
	 */
	private void StartPlayAudio(byte[] audioData) {
		if (!isInitAudioDecoder) {

			int bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);

			audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize*2,
					AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume(AudioVolume, AudioVolume);
			audioTrack.play();
			isInitAudioDecoder = true;

		} else {
			
			if(!isPlayBack){
				sccAviRecordAudio(audioData, audioData.length);				
			}else{
				audioTrack.write(audioData, 0, audioData.length);
			}
	
		}

	}
	
	/**
	 * Clears the flag and waits for the encoder thread to finish its finally block.
	 */
	private void StopSayAudio() {
		AudioIsEncode = false;
		if(AudioEncoderThread != null && AudioEncoderThread.isAlive()){
			try {
				AudioEncoderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public int getState(String devid) {
		return sccGetDevStatus(devid);
	}

	public int getDevStatusEx(String devid, int count) {
		return sccGetDevStatusEX(devid, count);
	}

	public int chongDian(int hkid, int Flag, int Channel) {
		return LanAperture(hkid, Flag, Channel);
	}

	public int chongDianWan(String Devid, int Flag, int Channel) {
		return Aperture(Devid, Flag, Channel);
	}

	private native int OpenRtspVideo(String url, int transprot);

	/**
	 * Counts live frames only, not the SD queue.
	 */
	public int getQueueSize() {
		return VideoQueue.size();

	}

	public void setQuene(int Max) {
		VideoQueue.setMax(Max);
	}
	/**
	 * The file the download worker is handling now; stopDownload compares against it.
	 */
	private FileInfo downFileInfo;
	public QueueOfDownload downloadQueue = new QueueOfDownload();
	public QueueOfDownload downloadZipQueue = new QueueOfDownload();
	/**
	 * Built while context is still null; setCallBackData replaces it with one that holds the
	 * listener's context.
	 */
	private ZipUtil zipUtil = new ZipUtil(context);
	/**
	 * Queues the file, and starts a download chain only when none is running. Each worker thread
	 * downloads one file, and down_file calls download() for the next, so files download one at a
	 * time in queue order.
	 */
	public void download(FileInfo fileInfo) {
		downloadQueue.add(fileInfo);
		if (!isSyncDownload) {
			isSyncDownload = true;
			Log.e("download>>", "准备下载:" + fileInfo.getUrl());
			download();
		}
	}

	public void download() {
		new Thread() {
			public void run() {
				// The looper is quit before loop() runs, so loop() returns at once and the thread
				// ends after this one file.
				Looper.prepare();
				try {

					downFileInfo = downloadQueue.poll();
					if (downFileInfo != null) {
						Log.e("test>>", "开始下载:" + downFileInfo.getUrl());
						down_file(downFileInfo.getUrl(),
								downFileInfo.getFilePath(),
								downFileInfo.getfileName());
					} else {
						// An empty queue ends the chain: the listener gets 0 and the flag is
						// cleared, so the next download(FileInfo) starts a new chain.
						videoDataOfCallBack.OnCallbackFunForRegionMonServer(0);
						isSyncDownload = false;
					}
				} catch (Exception e) {
				}

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Bytes written so far for the current file, read on the main thread by downloadHandler.
	 */
	int downLoadFileSize;
	private String ip;
	/**
	 * True while listing pages are being collected; compareFile clears it.
	 */
	private boolean isSyncGetting = false;
	private boolean isSyncDownload = false; // 是否正在下载文件
	public void setDownloadIP(String ip) {
		this.ip = ip;
	}
	
	public void setSync(boolean isSync){
		isSyncGetting = isSync;
	}
	
	public boolean isSyncFile(){
		return isSyncGetting;
	}

	// 下载进行中每秒回报一次进度
	Handler downloadHandler = new Handler(Looper.getMainLooper()) {

		// Each message reports progress with state 2 and posts itself again one second later; the
		// loop runs until down_file removes all pending messages.
		public void handleMessage(android.os.Message msg) {

			String name = (String) msg.obj;
			videoDataOfCallBack.OnCallbackFunForDownload(name, null,
					downLoadFileSize, 2);

			System.out.println("正在下载：" + name);
			Message nextMsg = new Message();
			nextMsg.obj = name;
			nextMsg.what = 0;
			downloadHandler.sendMessageDelayed(nextMsg, 1000);

			super.handleMessage(nextMsg);
		};
	};
	/**
	 * Set by stopDownload; the copy loop stops at its next chunk.
	 */
	private boolean updateStop = false;
	
	public void setHkid(int hkid){
		this.hkid = hkid;
	}
	
	public void setSsid(String ssid){
		this.ssid = ssid;
	}
	int fileSize;
	File file;
	int bufferSize;
	// 下载文件
	private void down_file(String url, String path, String name) throws Exception {

		// Makes the directory and checks the target name, then opens the URL. A length that is
		// missing or zero throws, and the body is copied in 1 KB chunks. Finished photos are
		// marked synced unless stopped and reported with state 1; tar files are unpacked into the
		// same directory. On success and on failure alike download() takes the next file, so one
		// bad file does not stall the queue.
		updateStop = false;
		File dir = new File(path);
		if (!dir.exists()) {
			if (dir.mkdirs()) {
				System.out.println("已经创建文件存储目录");
			} else {
				System.out.println("创建目录失败");
			}
		}
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Checked before any connection, so a name pointing outside the directory fails
			// without network traffic and the chain moves to the next file.
			File target = resolveInside(path, name);
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, and such downloads are
			// rejected.
			if (fileSize <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (is == null)
				throw new RuntimeException("stream is null");
			fos = new FileOutputStream(target);
			byte buf[] = new byte[1024];
			downLoadFileSize = 0;

			// Only non-tar files get the one-second progress reports.
			if (!name.contains("tar")) {
				Message msg = new Message();
				msg.obj = name;
				msg.what = 0;
				downloadHandler.sendMessage(msg);
			}

			while (true) {
				int numread = is.read(buf);
				if (numread == -1 || updateStop) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				
			}
			fos.close();
			if (!name.contains("tar")) {
				// A stopped download records no state and sends no completion report.
				if (!updateStop) {
					SharedPreferencesMaganger.setDownloadState(context, name, 1);
					videoDataOfCallBack.OnCallbackFunForDownload(name, path,
							downLoadFileSize, 1);
					SharedPreferencesMaganger.setSyncState(context, name, 1);
				}
				downloadHandler.removeCallbacksAndMessages(null);
				downloadQueue.removeFile(name);
				download();
			} else {
				zipUtil.unTar(target, path, context);
				download();
			}
			is.close();

		} catch (Exception e) {
			downloadHandler.removeCallbacksAndMessages(null);
			download();
		} finally {
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
		}

	}

	/**
	 * Canonical paths remove any "..". With path "/sd/cam", the name "a/b.jpg" resolves to
	 * "/sd/cam/a/b.jpg" and is accepted, while "../x.jpg" resolves to "/sd/x.jpg" and throws. The
	 * added separator stops "/sd/cam2/x" from matching the base "/sd/cam".
	 */
	private File resolveInside(String path, String name) throws IOException {
		String base = new File(path + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		File target = new File(path + "/" + name).getCanonicalFile();
		if (!target.getPath().startsWith(base)) {
			throw new IOException("file name outside of directory: " + name);
		}
		return target;
	}

	/**
	 * Removes the file from the queue by name. If it is the file now downloading, the copy loop is
	 * told to stop and the partial file is deleted. Nothing happens before the first download has
	 * started.
	 */
	public void stopDownload(FileInfo fileInfo) throws Exception {
		if (fileInfo != null) {
			if (downloadQueue != null) {
				if (downFileInfo != null) {
					Log.e("test>>", "中断下载:" + fileInfo.getfileName()
							+ ">>" + downFileInfo.getfileName());
					downloadQueue.removeFile(fileInfo.getfileName());
					if (fileInfo.getfileName().equals(
							downFileInfo.getfileName())) {
						updateStop = true;
						System.out.println(fileInfo.getFilePath() + "/"
								+ downFileInfo.getfileName());
						File f = new File(fileInfo.getFilePath() + "/"
								+ downFileInfo.getfileName());
						f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Raw listing entries gathered across pages; syncFile(0) clears it.
	 */
	private  List<String> syncFileList = new ArrayList<String>();
	/**
	 * 0 starts a fresh listing at page 1, 1 requests the next page, and 2 ends paging and builds
	 * the file lists; other values do nothing. Each page's entries return through
	 * CallbackFunForLanDate with devid "304", which decides between 1 and 2.
	 */
	public void syncFile(int what){
		switch(what){
		case 0:
			currPage = 1;
			syncFileList.clear();
			isSyncGetting = true;
			new syncFileAsyncTask().execute();
			break;
		case 1:
			currPage++;
			new syncFileAsyncTask().execute();
			break;
		case 2:
			currPage = 1;
			compareFile();
			break;
		}
		
	}

	class syncFileAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			System.out.println("doLanReadSdData。。。。。。。。。。。。。。");
			doLanReadSdData(hkid, currPage, pageSize);
			return 0;
		}
	}

	/**
	 * Rebuilds both lists from the collected "key=value;..." entries. For
	 * "name=123.mov;size=10;time=t" it makes a FileInfo named "123.tar" with an INDEX URL under
	 * root plus ssid; other names get a PHOTO URL. A part with no '=' is skipped. An entry
	 * containing "1970" anywhere is left out, and the rest are sorted by ".jpg" or ".mov". Ends by
	 * reporting 0 and starting the photo and tar downloads.
	 */
	private synchronized void compareFile(){
		jpgFileList = new ArrayList<FileInfo>();
		tarFileList = new ArrayList<FileInfo>();
		isSyncGetting = false;
		for(int i = 0; i < syncFileList.size(); i++){
			FileInfo fileInfo = new FileInfo();
			String[] info = syncFileList.get(i).split(";");
			
			for(int j = 0; j < info.length; j++){
				try{
					String key = info[j].split("=")[0];
					String value = info[j].split("=")[1];
					if(key.equals("name")){
						if(value.endsWith("mov")){
							fileInfo.setFileName(value.replace(".mov", ".tar"));
							fileInfo.setUrl("http://" + ip + "/INDEX/" + value.replace(".mov", ".tar"));
							fileInfo.setFilePath(FileUtil.root + ssid);
						}else{
							fileInfo.setFileName(value);
							fileInfo.setUrl("http://" + ip + "/PHOTO/" + value);
							fileInfo.setFilePath(FileUtil.getDataWithPath(value));
						}
					}
					if(key.equals("size")){
						fileInfo.setSize(value);
						fileInfo.setFileSize(Integer.parseInt(value));
					}
					if(key.equals("time")){
						fileInfo.setFileTime(value);
					}
				}catch(ArrayIndexOutOfBoundsException e){
					
				}
			}
			if(!syncFileList.get(i).contains("1970")){
				if(syncFileList.get(i).contains(".jpg")){
					jpgFileList.add(fileInfo);
				}
				if(syncFileList.get(i).contains(".mov")){
					tarFileList.add(fileInfo);
				}
			}
			

		}
		videoDataOfCallBack.OnCallbackFunForRegionMonServer(0);
		downloadJpg();
	}
	
	public void deleteFile(String name){
		// Nothing to remove before the first sync has filled the lists.
		if ((name.contains("jpg") ? jpgFileList : tarFileList) == null) return;
		// The loop breaks right after remove, so the for-each iterator is never advanced over a
		// changed list.
		if(name.contains("jpg")){
			for(FileInfo fileInfo : jpgFileList){
				if(name.equals(fileInfo.getfileName())){
					jpgFileList.remove(fileInfo);
					break;
				}
			}
		}else{
			// Video names are stored with "tar" in place of "mov", so the lookup converts them the
			// same way.
			String tarName = name.replace("mov", "tar");
			System.out.println("deleteFile=" + tarName);
			for(FileInfo fileInfo : tarFileList){
				Log.e("deleteFile", "deleteFile=" + fileInfo.getfileName());
					if(tarName.equals(fileInfo.getfileName())){
						tarFileList.remove(fileInfo);
						break;
					}
			}
		}
	}
	
	/**
	 * Both lists stay null until a channel-1110 event, a compareFile run or clearFileList creates
	 * them.
	 */
	private ArrayList<FileInfo> tarFileList = null;
	private ArrayList<FileInfo> jpgFileList = null;
	/**
	 * Reads fields by position: name in part 0, size in part 2, time in part 3, with part 1
	 * ignored. Both lists must already exist. Names without "1970" are added to their list and
	 * queued for download.
	 */
	private void compareFile(String sdFileName){
		String[] info = sdFileName.split(";");
		String name = info[0].split("=")[1];
		String size = info[2].split("=")[1];
		String time = info[3].split("=")[1];
		FileInfo fileInfo = new FileInfo();
		if(name.endsWith("mov")){
			fileInfo.setFileName(name.replace(".mov", ".tar"));
			fileInfo.setUrl("http://" + ip + "/INDEX/" + name.replace(".mov", ".tar"));
			fileInfo.setFilePath(FileUtil.root + ssid);
		}else{
			fileInfo.setFileName(name);
			fileInfo.setUrl("http://" + ip + "/PHOTO/" + name);
			fileInfo.setFilePath(FileUtil.getDataWithPath(name));
		}
		fileInfo.setSize(size);
		fileInfo.setFileSize(Integer.parseInt(size));
		fileInfo.setFileTime(time);
		isSyncGetting = false;
		if(!name.contains("1970")){
			if(name.contains(".jpg")){
				jpgFileList.add(fileInfo);
			}
			if(name.contains(".mov")){
				tarFileList.add(fileInfo);
			}
			download(fileInfo);
		}
		
	}
	/**
	 * With sync on, each photo whose sync state is not 1 is marked with download state 2 and
	 * queued. The listener gets 1 only while no download chain is running yet. The tar pass runs
	 * whether or not sync is on.
	 */
	private void downloadJpg(){
		if (SharedPreferencesMaganger.getSync(context)) {
			for (FileInfo f :jpgFileList) {
				int syncstate = SharedPreferencesMaganger.getSyncState(
						context, f.getfileName());
				if (syncstate != 1) {
					if(!isSyncDownload){
		    			videoDataOfCallBack.OnCallbackFunForRegionMonServer(1);
		    		}
					SharedPreferencesMaganger.setDownloadState(context, f.getfileName(), 2);
					download(f);
				}
			}
		}
		
		downloadTar();
	}
	/**
	 * Any tar entry first triggers old-image cleanup; then each tar that VideoPlayBack does not
	 * already have is queued.
	 */
	private void downloadTar() {
		if(tarFileList != null){
			if(tarFileList.size() > 0){
				delOldImageFile();
			}
			for(FileInfo f : tarFileList){
				if(!playBack.tarIsExist(f.getFileName())){
					download(f);
				}
				
			}
		}
		
	}
	
	public void clearFileList(){
		tarFileList = new ArrayList<FileInfo>();
		jpgFileList = new ArrayList<FileInfo>();
	}
	
	/**
	 * Sorts tarFileList in place with the comparator and uses the first name not starting with
	 * "1970": "123.tar" becomes 123L, which goes to DelOldImage with ssid. A non-numeric name
	 * makes Long.valueOf throw.
	 */
	private void delOldImageFile(){
		long oldTime;
		Collections.sort(tarFileList,new FileNameForSdContentComparator());
		for(FileInfo fileInfo : tarFileList){
			if(!fileInfo.getFileName().startsWith("1970")){
				oldTime = Long.valueOf(fileInfo.getFileName().replace(".mov", "").replace(".tar", ""));
				playBack.DelOldImage(oldTime, ssid);
				break;
			}
		}
	}
	
	/**
	 * Returns a deep copy taken under the same lock as the additions, so callers can iterate it
	 * while downloads continue.
	 */
	public synchronized ArrayList<FileInfo> getTarFileList() throws ClassNotFoundException, IOException {
		return tarFileList != null ? (ArrayList<FileInfo>) DeepCopy.deepCopy(tarFileList) : null;
	}
	
	public synchronized ArrayList<FileInfo> getJpgFileList() throws ClassNotFoundException, IOException{
		return jpgFileList != null ? (ArrayList<FileInfo>)DeepCopy.deepCopy(jpgFileList) : null;
	}
	
	public boolean isSyncDownload() {
		return isSyncDownload;
	}

	public void setSyncDownload(boolean isSyncDownload) {
		this.isSyncDownload = isSyncDownload;
	}
	
	/**
	 * Turns the last decoded frame in buff into RGB through native code, builds an RGB_565 bitmap
	 * and writes it as PNG. The result is 2 on success and -1 on any exception, for example when
	 * no player has been set up and buff is null; onPostExecute gives it to the listener on the UI
	 * thread.
	 */
	private class CaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		String path;
		String fileName;

		public CaptureAsyncTask(String path, String fileName) {
			this.path = path;
			this.fileName = fileName;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 2;
			try {
				
				byte[] rebuff = new byte[mFrameWidth * mFrameHeight * 3];
				sccYuv2Rgb(buff.array(), rebuff, mFrameWidth, mFrameHeight);
				Bitmap VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight,
						Bitmap.Config.RGB_565);
				VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(rebuff));

				Bitmap VideoBitmap = Bitmap.createBitmap(VideoBit);
				FileUtil.CheckFilePath(path);

				FileOutputStream fos = new FileOutputStream(path + "/"
						+ fileName);
				if (VideoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					fos.flush();
					fos.close();
				}

			} catch (Exception e) {
				result = -1;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			videoDataOfCallBack.OnCallbackFunForRegionMonServer(result);
		}
	}

	public int callRtspVideo(String host) {
		// Clears the stop flag so sender threads started by incoming frames keep running; the
		// native call is given transport value 1.
		isVideoStop = false;
		return OpenRtspVideo(host, 1);
	}

	public int closeRtspVideo() {
		isVideoStop = true;
		mIfream = 0;
		VideoInited = false;
		VideoQueue.clear();
		return CloseRtspVideo();
	}

	public void clearQueue() {
		VideoQueue.clear();
		PlayBackVideoQueue.clear();
	}

	private native int CloseRtspVideo();

	public int initConnect() {
		return sccDoInitCmd();
	}

	public int openConnect() {
		// Uses the host part of CAMERA_ADDRESS, so "cam:80" gives "cam", and the port comes from
		// the system property camera.push.port, defaulting to 3333.
		return sccConnectDev(HttpUtils.CAMERA_ADDRESS.split(":")[0], Integer.getInteger("camera.push.port", 3333));
	}

	public int closeConnect() {
		return sccCloseConnectDev();
	}

	private native int AudioData(byte[] buf, int length, int flag);

	private native int AudioData(byte[] buf, int length, int flag, String audioType);

	private native String DoLanAudioInvite(int hkid, String devType,
			int channel, int streamType);
	
	private native String DoLanAudioSayInvite(int hkid, String devType,
			int channel, int streamType);

	private native int DoLanClose(String callId); // 关闭局域网通信

	private native int SetPTZ(String devid, int direction, int channel);

	private native int AutoControl(String devid, int opflag, int channel);

	private native int QuitSysm();  // 退出播客通服务

	private native int Preset(String devid, int opflag, int presetNo);

	private native int QuitLan(); // 关闭局域网一键通服务

	private native int DoRegistrationUser(String devId, String cPwd,
			String cEmali, String host);

	private native int GetWanSysDevInfo(String devId, int opType);

	private native String GetWanSysInfo(int hInstance, String devid);

	private native int SetWanSysInfo(int hInstance, String devid,
			String cBufInfo, int buflen);

	private native String GetLanSysInfo(int opType, String devid);

	private native int SetLanSysInfo(int hkid, int nType, String cBufInfo,
			int buflen);

	private native int SetLanDevIP(int hkid, int opType, String cIPInfo);

	private native int SetLanWifi(int hkid, int isopen, int nBufLen,
			String Wifi);

	private native int SetLanSdParam(int hkid, String cParam);

	private native int RegionDataServer();

	private native int RegionAudioServer();

	private native int RegionSdDataServer();
	
	private native int RegionMonServer();

	private native int GetLanSysDevInfo(int hkid, String devid, int length);

	private native int sccCheckAccessPwd(String Secret, String accessPwd);

	private native int GetItem(int hkid);

	private native String DoInvite(String devid, String devType, int channel,
			int streamType);

	private native int sccLogin(String devid, String pwd, String MsrvAddr);

	private native int DoLocalVideoReversal(int hkid, short iFlag, int buflen);

	private native int sccCheckAPStatus();

	private native int Aperture(String devid, int opflag, int flag);

	private native int sccYuv2Rgb(byte[] yuvBuf, byte[] rgbBuf, int width,
			int height);

	private native String DoLanDowSdData(int hkid, String jsFileName, int nPort);

	private native String DoMonDowSdData(String jsDevID,
			String jsFileName, int nPort);

	private native int DoSetUserPassword(String devId, String cEmail,
			String host);

	private native int sccGetDevStatus(String devId);

	private native int sccGetDevStatusEX(String devId, int aType);

	private native String sccWANDevidCalling(int hkid, String devid,
			String deviceAccessPwd, String audioType, int videoSwitch);

	private native int sccSetLibType(int i);

	private native int sccGetDevP2PStatus(String devid);

	private native int sccAviRecordVideo(byte[] buf, int lenth);

	private native int sccAviRecordAudio(byte[] buf, int lenth);

	private native int sccRecordClose();

	private native int sccLanSendData(int hkid, String devid, int length);

	private native int sccConnectDev(String ipAddress, int port);

	private native int sccCloseConnectDev();

	private native int sccDoInitCmd();

	private native int DoWanDeleteDev(String jsDevID, int nLevel);

	public native int DoWanUpdateDev(String jsDevID, byte[] jsUrl, int len,
			int nLevel);

	private native int DoWanAddDev(String jsDevID, String jsUrl,
			String accessPwd, int nLevel);

	private native String DoWanAudioInvite(String jsDevID, String devType,
			int channel, int streamType);

	private native String DoWanAudioSayInvite(String jsDevID, String devType,
			int channel, int streamType);

	private native int DoWanVideoReversal(String jsDevID, short iFlag, int buflen);

	private native int DoMonUpdateResolution(String devId, int nResolu,
			int nStream, int nRate);

	private native int DoMonCloseDialog(String jsDevID, String caller); // 关闭播客通远程图像

	private native int DoMonSDReadData(String jsDevID, int nFlag, int nType,
			int nPort);

	private native int DoLanReadSdData(int hkid, int nPageStart, int nPageSize,
			int nPort);

	private native int DoMonDeletePhoto(String jsDevID, int iType,
			String cPicName);

	private native int SysUpdatePasswd(String pwd);

	private native int DoLanGetWifiSid(int hkid, String devid, int flag);

	private native int DoSetAccessPswd(String jsDevID, String aPswd,
			int length, int flag);

	private native int LanPresentEX(int hkid);

	private native int LanInit();

	private native int InitAviInfo(int pixel, int fps,  int width, int height, int audioType, String path, String name);

	private native int LanAperture(int hkid, int opflag, int flag);

	private native int LanAutoControl(int hkid, int dwflag, int ptzCmd);

	private native int LanSetPTZ(int hkid, int dwflag, int ptzCmd);

	private native int LanPreset(int hkid, int iType, int nPreset);

	private native int DoMonSetAlarmEmail(final String CallId, final String para, final int Channel);

	private native int DoMonGetAlarmEmail(final String CallId, final int Channel);
	
	private native int DoLocalMonSetAlarmEmail(final int hkid, final String para, final int flag);
	
	private native int DoLocalMonGetAlarmEmail(final int hkid, final int lflag);

	private native int DoLocalMonFormatSD(int hkid, int dwSendGpsState);

	// 删除照片
	private native int DoLocalMonDeletePhoto(int hkid, int flag, String name);
	
	private native int DoLanMonSetLevel(final int iFlag, final String Devid, final int hkid, final int level, final int nChannel);//lan
	
	private native int DoMonSetLevel(final int iFlag, final String Devid, final int level, final int nChannel);//wan
	
	private native int DoMonAlarmSensitivity(final String jsDevID, final int nLevel, final int flag);
	
    private native int DoLocalAlarmSensitivity(String devid, int hkid,
			int values, int nChannel);
    
	private native int DoLocalMonUpdateResolution(String devid, int hkid,
			int nResolu, int nStream, int nRate);

}
