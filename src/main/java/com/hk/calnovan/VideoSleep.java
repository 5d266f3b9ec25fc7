package com.hk.calnovan;

/**
 * Paces decoded frames: waits the gap between this frame's time stamp (ms) and the previous one,
 * divided by the number of frames waiting, so a backlog is played out faster.
 */
public class VideoSleep {
	private static int lastTime;

	public static void opeartion(int time, int queueSize) {
		int gap = time - lastTime;
		lastTime = time;
		// A first frame, a reset or a jump of the stamp falls back to 25 frames a second.
		if (gap <= 0 || gap > 1000) {
			gap = 40;
		}
		try {
			Thread.sleep(gap / (queueSize + 1));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
