/*
 * Counts whole seconds on its own thread. Once the count reaches maxTime, it ends the loop and
 * sends an empty message with what 0 to the handler. Calling stopTimeout earlier sends that same
 * message at once and ends the loop after the current sleep, so the handler cannot tell a timeout
 * from an early stop.
 */
package com.hk.calnovan;

import android.os.Handler;
import android.os.Message;

/**
 *@function 延时定时器,当终端正在登录时或者请求子设备视频时 开启此定时器,若终端超过一段时间没有响应则给予用户提示
 */
public class DelayTimerThread extends Thread {
    private Handler mHandler;
    private int timeoutCount = 0;
    private boolean isTimeout = true;
    private int maxTime = 0;
    private Message msg;

    public DelayTimerThread(int maxTime, Handler mHandler) {
        this.mHandler = mHandler;
        this.maxTime = maxTime;
    }

    @Override
    public void run() {
        try {
            timeoutCount = 0;
            isTimeout = true;
            while (isTimeout) {
                sleep(1000);
                // With maxTime 3 the counts 0, 1 and 2 each advance after a sleep, and the fourth
                // check finds 3. The message therefore goes out after about four seconds.
                if (timeoutCount == maxTime) {
                    stopTimeout();
                } else {
                    // 当超时计数未达到最大超时值时,超时计数自增
                    System.out.println(timeoutCount);
                    timeoutCount++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止计数,清空超时计数
     */
    public void stopTimeout() {
        isTimeout = false;
        timeoutCount = 0;
        mHandler.sendEmptyMessage(0);
    }
}
