/*
 * Orders FileInfo entries in descending order of their names read as numbers. It strips "-", "_"
 * and ".JPG" from each name and compares the remaining digits as longs, with o2 and o1 swapped so
 * that larger values sort first.
 */
package com.hk.calnovan;

import com.hk.landerix.FileInfo;

import java.util.Comparator;

/**
 *  本地图片列表排序比较器
 *
 */
public class FileNameForLocalContentComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo o1, FileInfo o2) {
		int result = 1;
		if (null != o1) {
			try {
				if (null != o2 && o2 instanceof FileInfo) {
					long name1 = Long.valueOf(o2.getFileName().replace("-", "")
							.replace("_", "").replace(".JPG", ""));
					long name2 = Long.valueOf(o1.getFileName().replace("-", "")
							.replace("_", "").replace(".JPG", ""));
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
			} catch (Exception e) {
				// A name that is not a plain number after stripping, or one too long for a long,
				// makes the pair compare as equal.
				result = 0;
			}
		}
		return result;
	}

}
