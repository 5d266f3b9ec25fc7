/*
 * Declares the callbacks a receiver implements; frames arrive either as byte arrays with an
 * explicit size or as ByteBuffers with the frame's width, height, encoding and time.
 */
package ac10.Studio.Core;

import java.nio.ByteBuffer;

/**
 * What OnlineService hands to the screen that registered through setCallBackData.
 */
public interface IVideoDataCallBack {
	void OnCallbackFunForData(String CallId, byte[] Buf, int Size);

	/**
	 * The same frame data as OnCallbackFunForData, but in a ByteBuffer with its frame geometry.
	 */
	void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime);

	/**
	 * Undecoded bytes, with one more int, mFream, after the time.
	 */
	void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream);

	/**
	 * Takes no CallId, unlike the others.
	 */
	void OnCallbackFunForSDData(byte[] Buf, int Size);

	void OnCallbackFunForSDDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime);

	void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType);

	void OnCallbackFunForRegionMonServer(int iFlag);

	void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

	void OnCallbackFunForGetItem(byte[] byteArray, int result);

	void OnCallbackFunForDownload(String fileName, String path, int downLoadFileSize, int state);

	void CallbackFunForCmdRecData(String buff);
}
