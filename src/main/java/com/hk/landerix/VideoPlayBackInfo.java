/*
 * Carries one playback entry: an archive's name, time code and size, plus the preview image's
 * path, name and time. All six values are given together to the single constructor and can be
 * changed later through setters.
 */
package com.hk.landerix;

import java.io.Serializable;

/***
 * 视频回播对象
 */
public class VideoPlayBackInfo implements Serializable {


    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getTarName() {
        return TarName;
    }

    public void setTarName(String tarName) {
        TarName = tarName;
    }

    public long getTarTimeCode() {
        return TarTimeCode;
    }

    public void setTarTimeCode(long tarTimeCode) {
        TarTimeCode = tarTimeCode;
    }

    public String getTarSize() {
        return TarSize;
    }

    public void setTarSize(String tarSize) {
        TarSize = tarSize;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getImageTime() {
        return ImageTime;
    }

    public void setImageTime(String imageTime) {
        ImageTime = imageTime;
    }

    private String TarName;//压缩名
    /**
     * Kept as a long, while the size next to it is held as text.
     */
    private long TarTimeCode;    //时间码
    private String TarSize;    //压缩包体积
    private String ImagePath;    //视频图片路径
    private String ImageName;     //视频图片名称
    private String ImageTime;     //文件时间



    /**
     * Argument order differs from field order: the image name comes first and the tar fields
     * follow, so callers must pass values in this order.
     */
    public VideoPlayBackInfo(String imageName, String tarName, long tarTimeCode, String tarSize, String imagePath, String imageTime) {
        ImageName = imageName;
        TarName = tarName;
        TarTimeCode = tarTimeCode;
        TarSize = tarSize;
        ImagePath = imagePath;
        ImageTime = imageTime;
    }
}
