/*
 * Serializable snapshot of camera settings and status, held as int flags and levels, two memory
 * figures kept as strings and a boolean full flag. Each field has a plain getter and setter that
 * store whatever value they get, with no range check, so callers decide what each int means.
 * Fields start at Java defaults (0 or null), except isHaveSd, which starts at 1, and isFull, which
 * is set to false explicitly.
 */
package com.meltadex.ly.bean;

import java.io.Serializable;

public class Result implements Serializable {
	//是否循环录影
	private int cycleRecord;
	//运动检测时间
	private int motionTime;
	//运动灵敏度
	private int motionLevel;
	//运动检测开关
	private int motionDetection;
	//视频宽度
	private int resolution;
	//detect
	private int isDetect;
	//设置fps
	private int fps;
	private int isShowSsid;
	
	private int detectTime;
	//获取当前模式，拍照，录影，回放
	private int mode;
	//是否有SD卡1.是 0.否
	private int isHaveSd = 1;
	//是否显示时间戳
	private int isShowOsd;
	//是否有声音
	private int isMic;
	//剩余空间
	private String freeMemory;
	/**
	 * Stored as text like freeMemory, so comparing free and total space needs both parsed first.
	 */
	private String totalMemory;
	//spaceIsFull
	private boolean isFull = false;
	//是否正在录影
	private int isRecord;
	/**
	 * The boolean uses isFull/setFull accessors, so bean tools see a property named full, while
	 * the int flags use getIsX/setIsX names.
	 */
	public boolean isFull() {
		return isFull;
	}
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}
	
	public int getCycleRecord() {
		return cycleRecord;
	}
	public void setCycleRecord(int cycleRecord) {
		this.cycleRecord = cycleRecord;
	}
	public int getMotionTime() {
		return motionTime;
	}
	public void setMotionTime(int motionTime) {
		this.motionTime = motionTime;
	}
	public int getMotionLevel() {
		return motionLevel;
	}
	public void setMotionLevel(int motionLevel) {
		this.motionLevel = motionLevel;
	}
	public int getMotionDetection() {
		return motionDetection;
	}
	public void setMotionDetection(int motionDetection) {
		this.motionDetection = motionDetection;
	}
	public int getIsDetect() {
		return isDetect;
	}
	public void setIsDetect(int isDetect) {
		this.isDetect = isDetect;
	}
	public int getDetectTime() {
		return detectTime;
	}
	public void setDetectTime(int detectTime) {
		this.detectTime = detectTime;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getIsHaveSd() {
		return isHaveSd;
	}
	/**
	 * Overwrites the default of 1; a Result that was never filled from device data still reports
	 * an SD card as present.
	 */
	public void setIsHaveSd(int isHaveSd) {
		this.isHaveSd = isHaveSd;
	}
	public int getFps() {
		return fps;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	public int getIsShowSsid() {
		return isShowSsid;
	}
	public void setIsShowSsid(int isShowSsid) {
		this.isShowSsid = isShowSsid;
	}
	public int getIsRecord() {
		return isRecord;
	}
	public void setIsRecord(int isRecord) {
		this.isRecord = isRecord;
	}
	public String getFreeMemory() {
		return freeMemory;
	}
	public void setFreeMemory(String freeMemory) {
		this.freeMemory = freeMemory;
	}
	public String getTotalMemory() {
		return totalMemory;
	}
	public void setTotalMemory(String totalMemory) {
		this.totalMemory = totalMemory;
	}
	public int getIsShowOsd() {
		return isShowOsd;
	}
	public void setIsShowOsd(int isShowOsd) {
		this.isShowOsd = isShowOsd;
	}
	public int getIsMic() {
		return isMic;
	}
	public void setIsMic(int isMic) {
		this.isMic = isMic;
	}

}
