/*
 * Orders VideoPlayBackInfo entries in ascending order of the number before the first underscore in
 * each image name. A null on either side pushes that entry toward the end.
 */
package com.hk.calnovan;

import android.util.Log;

import com.hk.landerix.VideoPlayBackInfo;

import java.util.Comparator;

public class FileNameForPlayBackContentComparator implements Comparator<VideoPlayBackInfo> {

	@Override
	public int compare(VideoPlayBackInfo o1, VideoPlayBackInfo o2) {
		int result = 1;
		if (null != o1) {
			try {
				if (null != o2 && o2 instanceof VideoPlayBackInfo) {
					String name1 = o1.getImageName();
					String name2 = o2.getImageName();
					Log.e("FileNameForPlayBackContentComparator", "name1=" + name1);
					// For example "12345_2.jpg" gives 12345. A name with no underscore makes
					// indexOf return -1, so substring throws, and the catch below turns that into
					// 0 (equal).
					long time1=Long.parseLong(name1.substring(0, name1.indexOf("_")));
					long time2=Long.parseLong(name2.substring(0, name2.indexOf("_")));

					if (time1 > time2) {
						result = 1;
					} else if (time1 < time2) {
						result = -1;
					} else {
						result = 0;
					}
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = 0;
			}
		}
		return result;
	}

}
