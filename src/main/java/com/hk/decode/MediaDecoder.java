package com.hk.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes an H.264 stream with the platform MediaCodec straight onto a Surface.
 */
public class MediaDecoder {
	private static final long TIMEOUT_US = 10000;
	private MediaCodec codec;
	private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private long frameCount;

	public MediaDecoder(Surface surface, int width, int height) {
		try {
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), surface, null, 0);
		codec.start();
	}

	/**
	 * Queues one frame and renders whatever the codec has finished; a frame is dropped when no
	 * input buffer frees up in time.
	 */
	public void onFrame(byte[] buf, int offset, int length) {
		int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
		if (inIndex >= 0) {
			ByteBuffer input = codec.getInputBuffer(inIndex);
			input.clear();
			input.put(buf, offset, length);
			codec.queueInputBuffer(inIndex, 0, length, frameCount++ * 40000, 0);
		}
		int outIndex;
		while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0) {
			codec.releaseOutputBuffer(outIndex, true);
		}
	}

	public void close() {
		codec.stop();
		codec.release();
	}
}
