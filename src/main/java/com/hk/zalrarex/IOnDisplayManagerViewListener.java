/*
 * Callback through which xDisplayManagerView reports that a touch has started.
 */
package com.hk.zalrarex;

public interface IOnDisplayManagerViewListener {
	public void onTouchStart();
}
