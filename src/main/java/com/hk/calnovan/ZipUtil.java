/*
 * Each JPG entry is streamed to a file in destDir, then recorded as a VideoPlayBack row built from
 * the image name, the tar name and size, the stamp and the image's path.
 */
package com.hk.calnovan;

import android.content.Context;

import com.hk.landerix.VideoPlayBackInfo;
import com.hk.lorronia.VideoPlayBack;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks a clip's "<stamp>.tar" of preview JPGs and indexes each one in the VideoPlayBack table.
 */
public class ZipUtil {
	private VideoPlayBack playBack;

	public ZipUtil(Context context) {
		playBack = new VideoPlayBack(context);
	}

	public void unTar(File tar, String destDir, Context context) throws IOException {
		String tarName = tar.getName();
		// Every ".tar" in the name is removed; Long.valueOf below throws NumberFormatException
		// unless what remains is a number, as "1700.tar" gives 1700.
		String stamp = tarName.replace(".tar", "");
		TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar));
		try {
			TarArchiveEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Only the entry's own name is kept, so nothing is written outside destDir.
				String imageName = new File(entry.getName()).getName();
				// Directories and non-JPG entries are skipped; the suffix check ignores case.
				if (!entry.isFile() || !imageName.toLowerCase().endsWith(".jpg")) {
					continue;
				}
				// Entries sharing a base name in different folders write the same file, the later
				// one overwriting.
				File image = new File(destDir, imageName);
				OutputStream out = new FileOutputStream(image);
				try {
					byte[] buf = new byte[8192];
					int n;
					// The tar stream's read ends at the current entry's end, so only this entry's
					// bytes are copied.
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
				// The row is inserted only after the image is fully written.
				playBack.insert(new VideoPlayBackInfo(imageName, tarName, Long.valueOf(stamp),
						String.valueOf(tar.length()), image.getAbsolutePath(),
						FileUtil.getFullTimeWithPath(stamp)));
			}
		} finally {
			in.close();
		}
	}
}
