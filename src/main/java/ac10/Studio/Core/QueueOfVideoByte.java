package ac10.Studio.Core;

import com.hk.landerix.VideoDataBuf;

import java.util.LinkedList;

/**
 * Frames waiting to be decoded; once setMax is given, add drops the oldest beyond it.
 */
public class QueueOfVideoByte {
	private LinkedList<VideoDataBuf> msgList = new LinkedList<VideoDataBuf>();
	private int max = Integer.MAX_VALUE;

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void add(VideoDataBuf obj) {
		if (msgList.size() >= max && !msgList.isEmpty()) {
			msgList.removeFirst();
		}
		msgList.addLast(obj);
	}

	public synchronized VideoDataBuf poll() {
		return msgList.poll();
	}

	public synchronized void clear() {
		msgList.clear();
	}

	public synchronized int size() {
		return msgList.size();
	}

	public synchronized boolean isEmpty() {
		return msgList.isEmpty();
	}
}
