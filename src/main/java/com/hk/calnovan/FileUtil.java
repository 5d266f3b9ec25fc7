/*
 * Static helpers for a media folder under external storage. They create directories, list, rename
 * and delete files, and turn yyyyMMddHHmmss names into readable dates and times. They also pick a
 * thumbnail from a directory listing, sort files by modification time and format sizes. Several
 * helpers resolve names against root, and the three date parsers reassign the shared static df and
 * formatter fields on every call.
 */
package com.hk.calnovan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class FileUtil {
    /**
     * root ends with a slash, so callers append bare file names, e.g. root + "temp.png".
     */
    public final static String root = Environment.getExternalStorageDirectory()+"/MeltaDex/";
    private static SimpleDateFormat df;
    private static SimpleDateFormat formatter;
    /**
     * mkdirs also creates missing parent directories, and its result is ignored.
     */
    public static void CheckFilePath(String path){
        File f = new File(path);
        if(!f.exists())
            f.mkdirs();
    }
	/*获取文件创建准确时间*/
    public static String getCreateTime(File f){
        Calendar cal = Calendar.getInstance();
        // Uses lastModified, because File exposes no creation time. A missing file gives 0, which
        // formats as the epoch in local time.
        long time = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /*
     * 从文件路径中获得日期
     */
    public static String getDataWithPath(String path){
        try {
            df = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Removes "G_", parses the 14-digit stamp at the start of the name, and reformats it.
            // It then keeps only the date part before the space, appended to root. parse ignores
            // trailing text such as an extension. A name that does not start with a stamp returns
            // "" instead.
            return root+ formatter.format(df.parse(path.replace("G_", ""))).split(" ")[0];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 从文件路径中获得时间
     */
    public static String getTimeWithPath(String path){
        try {
            df = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeAll = formatter.format(df.parse(path));
            // Keeps the HH:mm:ss half. Unlike getDataWithPath, this does not remove a "G_" prefix,
            // so such names fail to parse and yield "".
            return timeAll.split(" ")[1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 从文件路径中获得全时间
     */
    public static String getFullTimeWithPath(String path){
        try {
            df = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.format(df.parse(path));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 判断该文件是否已存在
     */
    public static boolean isExist(String fileName){
        File file = new File(root);
        // Only direct children of root are compared, by exact name. A missing or unreadable root
        // gives a null array, and the method returns false.
        File[] fileList = file.listFiles();
        for(int i=0;fileList != null && i<fileList.length;i++){
        	if(fileList[i].getName().equals(fileName))
        		return true;
        }
        return false;
    }

    /*获得录屏时截图的文件*/
    public final static String recordThumbnailFileName = "temp.png";
    public static File GetRecordThumbnailFile(){
        // Creates an empty file on first use so callers get one that exists. An IOException is
        // only printed, and the File is still returned.
        File recordThumbnailFile = new File(root+recordThumbnailFileName);
        if (!recordThumbnailFile.exists()) {
            try {
            	recordThumbnailFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return recordThumbnailFile;
    }

    /*
     * 获取摄像头截图(如果已经存在截图)
     */
    public static String GetThumbnailFilePath(){
        File file = new File(root);
        File[] fileList = file.listFiles();
        // Takes whatever entry listFiles returns last. listFiles guarantees no ordering, and the
        // entry may be a directory or temp.png.
        if(fileList != null && fileList.length > 0)
            return fileList[fileList.length-1].getAbsolutePath();
        else
            return null;
    }

    /*
     * 获取摄像头截图列表(如果已经存在截图)
     */
    public static List<File> GetThumbnailFileList(String path){
        System.out.println(path);
        List<File> fileLst = new ArrayList<File>();
        File file = new File(path);
        File[] fileList = file.listFiles();
        for(int i=0;fileList != null && i<fileList.length;i++){
            fileLst.add(fileList[i]);
        }
        return fileLst;
    }

    /*
     * 获取拍照或录屏截图bitmap
     */
    public static Bitmap GetCaptureThumbnaiBitmap(){
        Bitmap bm = null;
        String path = FileUtil.GetThumbnailFilePath();
        System.out.println("path = "+path);
        if(path != null){
            // Names ending in "png" are decoded as images, and anything else is treated as a
            // video. Either call can return null.
            if(path.endsWith("png"))
                bm = BitmapFactory.decodeFile(path);
            else
                bm = ThumbnailUtils.createVideoThumbnail(path,0);
        }
        return bm;
    }

    /*
     * 获取拍照或录屏截图
     */
    public static File GetThumbnailFile(){
        String path = FileUtil.GetThumbnailFilePath();
        return path == null ? null : new File(path);
    }

    /*
     * 对文件进行重命名
     */
    public static void UpdateFileName(String oldFileName,String newFileName){
        File oldfile = new File(root+oldFileName);
        File newfile = new File(root+newFileName);
        // Both names are relative to root. The boolean from renameTo is dropped, so a failed
        // rename goes unnoticed.
        oldfile.renameTo(newfile);
    }


    /*
     * 删除文件
     */
    public static boolean DeleteFile(String fileName){
    	boolean b =true;
    	try {
			// Unlike UpdateFileName, this takes a full path. The result of delete() is ignored, so
			// b stays true for a missing or undeletable file. Only a thrown exception, such as
			// from a null path, gives false.
			File file=new File(fileName);
			if(file.exists()){
				file.delete();
			}
		} catch (Exception e) {
			b=false;
		}
    	return b;
    }

    /**
     * 根据修改时间进行降序排序
     */
    public static File[] sortFileTime(File[] files){
        if(files != null){
            // Sorts the given array in place, newest first, and returns that same array; null
            // passes through unchanged.
            Arrays.sort(files, new CompratorByLastModified());
        }
        return files;
    }

    /**
     * 时间排序
     *
     */
    static class CompratorByLastModified implements Comparator<File> {
        public boolean equals(Object obj) {
            return true;
        }

        public int compare(File f1, File f2) {
            // A later f1 gives a positive diff and -1, so it sorts before f2.
            long diff = f1.lastModified() - f2.lastModified();
            if(diff > 0){
                return -1;
            }else if(diff == 0){
                return 0;
            }else{
                return 1;
            }
        }

    }

    /**
     * The input is taken in units one step below MB. For example, 2048 gives "2.0 MB" and 1572864
     * gives "1.5 GB". Above 100 MB the decimal is dropped.
     */
    public static String convertFileSizeForMb(long size) {
        long mb = 1024;
        long gb = mb*1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else{
            return String.format("%d MB", size);
        }

    }

    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb*1024;
        long gb = mb*1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            // Values over 100 lose the decimal: 157286400 bytes gives 150.0, shown as "150 MB",
            // while 1572864 gives "1.5 MB". String.format uses the default locale, so the
            // separator may be a comma.
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else{
            return String.format("%d B", size);
        }

    }


    public static void renameDirectory(String oldName , String newName) {
		File toBeRenamed = new File(oldName);
		if (toBeRenamed.exists() && toBeRenamed.isDirectory()) {
			File newNamed = new File(newName);

			boolean success = toBeRenamed.renameTo(newNamed);
			if (success) {
				System.out.println("Success!");
			} else {
				System.out.println("Error");
			}
		} else {
			System.out.println("Directory does not exist: " + oldName);
		}
	}
}
