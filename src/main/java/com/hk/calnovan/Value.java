package com.hk.calnovan;

/**
 * 全局变量类
 * @Function 存放登录HKID,IP等全局变量
 */
public class Value {
    //登录HKID
    public static int HKID=666;
    //设备视频编码类型
    public static String DEVTYPE_H264 = "H264";
    //终端IP地址
    public static String IP = System.getProperty("device.address", "192.168.100.2");
}
