/*
 * Buffers byte arrays in first-in, first-out order for playback, with every method locking on this
 * instance. addA drops the oldest buffer once the queue is over its limit, adjust reports whether
 * it is over that limit, and adjustex signals when the queue is short.
 */
package ac10.Studio.Core;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class QueueOfVideoBytePlayback {
	private LinkedList<byte[]> msgList = null;

	private int VEDIO_QUEUE_SIZE = 25;
	
	public QueueOfVideoBytePlayback() {
		msgList = new LinkedList<byte[]>();
	}
	public void setMax(int max){
		VEDIO_QUEUE_SIZE = max;
	}
	public byte[] poll(){ 
		synchronized(this){
			byte[] data = null;
			int size = msgList.size();
			if(size > 0){
				data = msgList.removeFirst();
			}
		return data;
		}
	}
	/**
	 * Returns 1 when fewer than 50 buffers are queued and -1 otherwise. Any size under 50 is also
	 * at most 200, so only the 50 bound changes the result.
	 */
	public int  adjustex(){
        synchronized(this){
			int result = -1;
			if(msgList.size() <=200 & msgList.size() < 50 ) result=1;
			return result;
		}
	}
	
	public boolean adjust(){
		synchronized(this){
			return msgList.size() > VEDIO_QUEUE_SIZE;
		}
	}	
	public void add(byte[] obj){
		synchronized(this){
			msgList.addLast(obj);
		}		
	}
	/**
	 * Trims one head buffer at most. With the default limit of 25, a queue of 26 loses its head
	 * and regains 26, so it never grows past limit plus one.
	 */
	public void addA(byte[] obj){
		synchronized(this){
			if ( msgList.size() > VEDIO_QUEUE_SIZE){
				try{
				msgList.removeFirst();
				}catch(NoSuchElementException ex) {
				}
			}
			msgList.addLast(obj);
		}		
	}
	public void clear(){
		synchronized(this){
			msgList.clear();
		}		
	}

	public int size(){
		synchronized(this){
			return msgList.size();
		}		
	}

	public boolean isEmpty(){
		synchronized(this){
			return msgList.isEmpty();
		}		
	}
}
