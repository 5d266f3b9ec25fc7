/*
 * Holds byte arrays in first-in, first-out order so one thread can hand them to another; every
 * method locks on this instance, and poll returns null rather than throwing when nothing is
 * queued.
 */
package ac10.Studio.Core;

import java.util.LinkedList;

public class QueueOfAudioByte {
	private LinkedList<byte[]> msgList = null;

	public QueueOfAudioByte() {
		msgList = new LinkedList<byte[]>();
	}
	public byte[] poll(){ 
		synchronized(this){
			byte[] data = null;
			if(msgList.size()>0){
				data = msgList.removeFirst();
			}
			return data;
		}
	}

	public void add(byte[] obj){
		synchronized(this){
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
