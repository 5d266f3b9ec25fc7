/*
 * Wraps five private SharedPreferences files in static getters and setters. They hold a sync flag,
 * the last Wi-Fi name, one Wi-Fi password, and a per-path download state and sync state. Every
 * setter writes synchronously with commit. The sync, Wi-Fi name and password setters clear their
 * file first, so each of those files holds one entry. The two state files keep one int per path
 * until their clear methods wipe them.
 */
package com.hk.calnovan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences类
 * SharedPreferences保存文件
 */
public class SharedPreferencesMaganger {
    private static final String sync_file = "sync";
    private static final String wifi_name = "wifi_name";
    private static final String wifi_pwd = "wifi_pwd";
    private static final String download_state = "state";
    private static final String sync_file_state = "sync_state";

    /**
     * 同步配置项
     */
    public static boolean getSync(Context ct){
        SharedPreferences settings = ct.getSharedPreferences(sync_file,
                android.content.Context.MODE_PRIVATE);
        // The isEmpty check only matters for a file that was never written, and getBoolean's own
        // default already yields false there.
        if(!settings.getAll().isEmpty()){
            return settings.getBoolean(sync_file,false);
        }else
            return false;
    }

    public static void setSync(Context ct,boolean isSync){
        SharedPreferences settings = ct.getSharedPreferences(sync_file,
                android.content.Context.MODE_PRIVATE);
        if(!settings.getAll().isEmpty()){
            // Clearing before the put keeps this file to the single sync key; clear and put are
            // two separate synchronous commits.
            settings.edit().clear().commit();
        }
        settings.edit().putBoolean(sync_file, isSync).commit();
    }

    /**
     * 连接的wifiName
     */
    public static String getWifi(Context ct){
        SharedPreferences settings = ct.getSharedPreferences(wifi_name,
                android.content.Context.MODE_PRIVATE);
        if(!settings.getAll().isEmpty()){
            return settings.getString("wifi","");
        }else {
            return "";
        }
    }

    public static void setWifi(Context ct,String wifi_name){
        // Uses the literal "wifi_name", which equals the constant, because the parameter of the
        // same name shadows that field here.
        SharedPreferences settings = ct.getSharedPreferences("wifi_name",
                android.content.Context.MODE_PRIVATE);
        if(!settings.getAll().isEmpty()){
            settings.edit().clear().commit();
        }
        settings.edit().putString("wifi", wifi_name).commit();
    }

    /**
     * 设置wifi_pwd
     */
    public static void setPwd(Context ct,String wifiName,String pwd){
        SharedPreferences settings = ct.getSharedPreferences(wifi_pwd,
                android.content.Context.MODE_PRIVATE);
        // Clearing first keeps only the latest network's password. getWifiPwd then returns the
        // fixed default for any other network name.
        if(!settings.getAll().isEmpty()){
            settings.edit().clear().commit();
        }
        settings.edit().putString(wifiName, pwd).commit();
    }

    public static String getWifiPwd(Context ct,String wifiName){
        SharedPreferences settings = ct.getSharedPreferences(wifi_pwd,
                android.content.Context.MODE_PRIVATE);
        if(!settings.getAll().isEmpty()){
            // The same default covers both an unknown network name and a file that was never
            // written.
            return settings.getString(wifiName, "12345678");
        }else {
            return "12345678";
        }
    }

    /**
     * 获取当前文件下载状态
     */
    public static int getDownloadState(Context ct,String file_path) {
        SharedPreferences settings = ct.getSharedPreferences(download_state,
                android.content.Context.MODE_PRIVATE);
        if (!settings.getAll().isEmpty()) {
            // 0 means not downloaded, as documented on setDownloadState, so a path that was never
            // stored reads as not downloaded.
            return settings.getInt(file_path, 0);
        } else {
            return 0;
        }
    }

    /**
     * 设置当前文件下载状态
     * @param file_path：文件名或地址
     * @param state
     *      0：表示为下载
     *      1：表示已经下载
     */
    public static void setDownloadState(Context ct,String file_path,int state){
        SharedPreferences settings = ct.getSharedPreferences(download_state,
                android.content.Context.MODE_PRIVATE);
        // Nothing is cleared here. Each path keeps its own entry, and writing the same path again
        // overwrites it.
        settings.edit().putInt(file_path, state).commit();
    }

    public static void clearDownloadState(Context ct){
        SharedPreferences settings = ct.getSharedPreferences(download_state,
                android.content.Context.MODE_PRIVATE);
        // Removes every path's state at once, so all paths read as 0 afterwards.
        settings.edit().clear().commit();
    }

    /**
     * 设置sync文件同步状态
     */
    public static void setSyncState(Context ct,String filePath,int state){
        SharedPreferences settings = ct.getSharedPreferences(sync_file_state,Context.MODE_PRIVATE);
        // Uses the same per-path layout as the download state, stored in the separate sync_state
        // file.
        settings.edit().putInt(filePath,state).commit();
    }

    public static int getSyncState(Context ct,String filePath){
        SharedPreferences settings = ct.getSharedPreferences(sync_file_state,Context.MODE_PRIVATE);
        if(!settings.getAll().isEmpty()){
            return settings.getInt(filePath,0);
        }else {
            return 0;
        }
    }

    public static void clearSyncState(Context ct){
        SharedPreferences settings = ct.getSharedPreferences(sync_file_state,Context.MODE_PRIVATE);
        // Resets all sync states, after which getSyncState returns 0 for any path.
        settings.edit().clear().commit();
    }
}
