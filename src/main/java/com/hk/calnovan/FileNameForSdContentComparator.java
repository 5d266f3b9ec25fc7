/*
 * Orders FileInfo entries in ascending order of their file names read as longs, after removing
 * ".tar", ".mov" and ".jpg". A null entry sorts after a non-null one.
 */
package com.hk.calnovan;

import com.hk.landerix.FileInfo;

import java.util.Comparator;

/**
 * SD卡内容排序比较器
 *  
 */
public class FileNameForSdContentComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo o1, FileInfo o2) {
		int result = 1;
		if (null != o1) {
			if (null != o2 && o2 instanceof FileInfo) {
				// There is no try here, so a name that is not numeric after stripping throws
				// NumberFormatException out of the sort instead of comparing as equal.
				long name1 = Long.valueOf(o1.getFileName().replace(".tar", "")
						.replace(".mov", "").replace(".jpg", ""));
				long name2 = Long.valueOf(o2.getFileName().replace(".tar", "")
						.replace(".mov", "").replace(".jpg", ""));
				if (name1 > name2) {
					result = 1;
				} else if (name1 < name2) {
					result = -1;
				} else {
					result = 0;
				}
			} else {
				result = -1;
			}
		}

		return result;
	}

}
