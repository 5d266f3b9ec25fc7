/*
 * Holds a file's name, path, URLs, time and sizes, plus download progress, as plain fields; each
 * constructor fills its own subset and leaves the rest null, 0 or false. Being Serializable, it
 * can be copied through serialization.
 */
package com.hk.landerix;

import java.io.Serializable;

/**
 * One camera or local file, and the progress of its download.
 */
public class FileInfo implements Serializable {
	private String fileName;
	private String filePath;
	private String url;
	private String thumbnailUrl;
	private String fileTime;
	/**
	 * The size as text; fileSize holds the same value parsed to an int when the five-argument
	 * constructor is used.
	 */
	private String size;
	private int fileSize;
	/**
	 * Set only through setLoading, apart from state.
	 */
	private boolean loading;
	private int state;
	private int completeSize;

	public FileInfo() {
	}

	public FileInfo(String fileName, String url, String filePath) {
		this.fileName = fileName;
		this.url = url;
		this.filePath = filePath;
	}

	/**
	 * A download report: state 2 while loading, 1 when done, with the bytes loaded so far.
	 */
	public FileInfo(String fileName, int state, int completeSize) {
		this.fileName = fileName;
		this.state = state;
		this.completeSize = completeSize;
	}

	public FileInfo(String fileName, String filePath, String size, String fileTime, int attr) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.size = size;
		this.fileTime = fileTime;
		// The text is trimmed first, so " 1024 " gives 1024; a null, empty or non-numeric size
		// throws.
		this.fileSize = Integer.parseInt(size.trim());
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the same field as getFileName; setfileName likewise writes it.
	 */
	public String getfileName() {
		return fileName;
	}

	public void setfileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * state and completeSize have no setters; only the three-argument constructor sets them,
	 * otherwise both stay 0.
	 */
	public int getState() {
		return state;
	}

	public int getCompleteSize() {
		return completeSize;
	}
}
