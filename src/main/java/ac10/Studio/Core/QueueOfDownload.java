/*
 * Keeps FileInfo entries in first-in, first-out order for a download consumer, with every method
 * locking on this instance. add always appends, while addA drops the oldest entry once the queue
 * is over its limit. adjust compares the size with that limit, and adjustex compares it with a
 * fixed 6. removeFile takes out queued entries by name.
 */
package ac10.Studio.Core;

import com.hk.landerix.FileInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class QueueOfDownload {
	private LinkedList<FileInfo> msgList = null;
	/**
	 * The limit is read by adjust and addA. It defaults to 25 and setMax changes it.
	 */
	private int VEDIO_QUEUE_SIZE = 25;	
	public QueueOfDownload() {
		msgList = new LinkedList<FileInfo>();
	}
	public void setMax(int max){
		VEDIO_QUEUE_SIZE = max;
	}
	/**
	 * Removes every entry whose file name matches, not just the first. name must not be null,
	 * because equals is called on it.
	 */
	public void removeFile(String name) throws Exception{
		synchronized(this){
			Iterator<FileInfo> it = msgList.iterator();
			while(it.hasNext()){
				if(name.equals(it.next().getFileName())){
					it.remove();
				}
			}

		}
	}
	public FileInfo poll(){ 
		synchronized(this){
			FileInfo info = null;
			if(msgList.size()>0){
				info =msgList.removeFirst();

			}
			return info;
		}
	}
	/**
	 * The threshold is fixed at 6 and does not follow setMax, so it returns true from 7 entries
	 * upward.
	 */
	public boolean adjustex(){
		synchronized(this){
			boolean result = false;
			if (msgList.size() > 6){
				result = true;
			}

			return result;
		}
	}
	public boolean adjust(){
		synchronized(this){
			return msgList.size() > VEDIO_QUEUE_SIZE;
		}
	}	
	public void add(FileInfo obj){
		synchronized(this){
			msgList.addLast(obj);
		}		
	}
	/**
	 * Drops at most one head entry per call, so the size settles one above the limit. With a limit
	 * of 25, at 26 entries the head is removed and the new one is added, leaving 26 again.
	 */
	public void addA(FileInfo obj){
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
