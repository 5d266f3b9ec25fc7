package com.hk.landerix;

/**
 * One frame from the camera with its time stamp.
 */
public class VideoDataBuf {
	private byte[] buf;
	private int time;

	public VideoDataBuf(byte[] buf, int time) {
		this.buf = buf;
		this.time = time;
	}

	public byte[] getBuf() {
		return buf;
	}

	public int getTime() {
		return time;
	}

	public int getSize() {
		return buf == null ? 0 : buf.length;
	}
}
