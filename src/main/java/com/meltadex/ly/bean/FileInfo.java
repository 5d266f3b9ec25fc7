/*
 * Serializable value holder for one file entry: strings for name, path, size, time and a second
 * length value, an int attr, and download and lock flags, all read and written through plain
 * accessors.
 */
package com.meltadex.ly.bean;

import java.io.Serializable;

public class FileInfo implements Serializable{
	private boolean isDownload;
	private boolean isLock;
	private int attr;
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	public boolean isLock() {
		return isLock;
	}
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}
	public int getAttr() {
		return attr;
	}
	public void setAttr(int attr) {
		this.attr = attr;
	}
	private String fileName;
	private String fileSize;
	private String filePath;
	private String time;
	private String fileLangth;
	public FileInfo() {
		super();
	}
	/**
	 * Takes path before size, the reverse of the field order; isDownload and isLock stay false and
	 * fileLangth stays null until their setters are called.
	 */
	public FileInfo(String fileName,String filePath,String fileSize,String time,int attr) {
		super();
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.filePath = filePath;
		this.time = time;
		this.attr = attr;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileLangth() {
		return fileLangth;
	}
	public void setFileLangth(String fileLangth) {
		this.fileLangth = fileLangth;
	}

	@Override
	public String toString() {
		// Only name and size appear, under the label SdFileInfo, so two entries with equal names
		// and sizes print alike.
		return "SdFileInfo [fileName=" + fileName + ", fileSize=" + fileSize
				+ "]";
	}

	
}
