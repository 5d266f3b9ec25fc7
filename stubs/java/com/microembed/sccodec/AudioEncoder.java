/*
 * A stand-in for the vendor's audio encoder (com.microembed.sccodec); the real one is native and
 * unavailable. No job reaches it: it encodes nothing and reports failure.
 */
package com.microembed.sccodec;

public class AudioEncoder {
	public int init(int type, int bitRate, int sampleRate, int channels, int bits, int frameSize) {
		return -1;
	}

	public int encode(short[] samples, int size, byte[] out, int outSize) {
		return -1;
	}

	public void destroy() {
	}
}
