/*
 * Holds one device's settings and state as a serializable bean: identity, channel, network type,
 * online flag, status, codec types, Wi-Fi details, login names and passwords, and a remark. Every
 * field is read and written through plain getters and setters with no checks, so any value,
 * including null, is stored as given.
 */
package com.hk.landerix;

import java.io.Serializable;

/***
 * 设备数据
 */
public class DevInfo implements Serializable {


	private String devid;//设备ID
	private int channel;//设备视频通道号
	private int netType;//网络类型
	/**
	 * Exposed through isOnline() and setOnline() rather than a getter named after the field; it is
	 * false until set.
	 */
	private boolean isOnline;
	private int status;//设备状态
	private int hkid;
	private String callId;
	/**
	 * Capitalised field, reached only through getName/setName and the first constructor.
	 */
	private String Name;
	private String videotype;
	private String audioType;
	private String wifiName;
	private String wifiPwd;
	private int index;
	/***
	 * 用户名、密码
	 */


	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Declared after the accessors above; wanPassword's own getter and setter come further down.
	 */
	private  String wanPassword;
	private String password;
	private String userName;
	/***
	 * 标记设备
	 */
	private String remark;

	/**
	 * Fills six fields: key becomes hkid and devtype becomes videotype, while channel, netType,
	 * status and index stay 0, isOnline stays false and the other strings stay null.
	 */
	public DevInfo(String wifi, String name, String devid, int key, String devtype, String audioType) {
		this.devid = devid;
		this.hkid = key;
		this.videotype = devtype;
		this.audioType = audioType;
		this.Name = name;
		this.wifiName =wifi;
	}
	/**
	 * Sets only the device ID and remark; all other fields keep Java defaults.
	 */
	public DevInfo(String devid,String remark){
		this.devid = devid;
		this.remark = remark;
		
	}
	/**
	 * Leaves every field at its default, to be filled by setters.
	 */
	public DevInfo() {}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }

	public int getHkid() {
		return hkid;
	}
	public void setHkid(int hkid) {
		this.hkid = hkid;
	}
	public String getWanPassword() {
		return wanPassword;
	}
	public void setWanPassword(String wanPassword) {
		this.wanPassword = wanPassword;
	}
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public String getAudioType() {
		return audioType;
	}
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getVideotype() {
		return videotype;
	}
	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public int getNetType() {
		return netType;
	}
	public void setNetType(int netType) {
		this.netType = netType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
	public String getWifiPwd() {
		return wifiPwd;
	}
	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}
}
