/*
 * A stand-in for the vendor's video decoder (com.microembed.sccodec); the real one is native and
 * unavailable. The camera stand-in sends each frame as a JPEG image: decode turns it into I420
 * (a Y plane of w*h bytes, then U and V planes of (w/2)*(h/2) bytes each, BT.601 studio range),
 * cropping odd sizes to even ones.
 */
package com.microembed.sccodec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class VideoDecoder {
	private int width;
	private int height;

	public void init(int type, int threads, int w, int h) {
		width = w;
		height = h;
	}

	/** Returns the number of bytes written to out, or -1 when the frame can't be decoded or out is too small. */
	public int decode(byte[] in, int len, byte[] out, int cap) {
		Bitmap bmp = in == null ? null : BitmapFactory.decodeByteArray(in, 0, len);
		if (bmp == null)
			return -1;
		int w = bmp.getWidth() & ~1, h = bmp.getHeight() & ~1;
		int size = w * h * 3 / 2;
		if (w == 0 || h == 0 || size > Math.min(cap, out.length))
			return -1;
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int u = w * h, v = u + u / 4;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0) {
					int i = (y / 2) * (w / 2) + x / 2;
					out[u + i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					out[v + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		width = w;
		height = h;
		return size;
	}

	public int frameWidth() {
		return width;
	}

	public int frameHeight() {
		return height;
	}
}
