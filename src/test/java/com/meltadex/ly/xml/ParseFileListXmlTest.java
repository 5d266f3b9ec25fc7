/*
 * Feeds ParseFileListXml.parseFile a LIST of File elements and checks each FileInfo's name, path,
 * size and time. The cases cover a two-file listing whose second time is wrapped in CRLF, an
 * entity inside a name, and a listing cut off mid-element.
 */
package com.meltadex.ly.xml;

import static org.junit.Assert.assertEquals;

import com.hk.landerix.FileInfo;

import java.util.List;

import org.junit.Test;

public class ParseFileListXmlTest {
	/**
	 * Each doubled backslash in the Java literal is one backslash in the XML, and FPATH must come
	 * back with the same single backslashes.
	 */
	private static final String PHOTO = "<ALLFile><File><NAME>2026_1217_073739_001.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\2026_1217_073739_001.JPG</FPATH>"
			+ "<SIZE>204800</SIZE><TIME>2026/12/17 07:37:39</TIME><ATTR>32</ATTR></File></ALLFile>\n";
	private static final String CLIP = "<ALLFile><File><NAME>2026_1216_235959_002.MOV</NAME><FPATH>A:\\CARDV\\MOVIE\\2026_1216_235959_002.MOV</FPATH>"
			+ "<SIZE>52428800</SIZE><TIME>\r\n2026/12/16 23:59:59\r\n</TIME><ATTR>33</ATTR></File></ALLFile>\n";

	@Test
	public void readsEachFileOfTheListing() throws Exception {
		List<FileInfo> files = new ParseFileListXml().parseFile("<?xml version=\"1.0\"?>\n<LIST>\n" + PHOTO + CLIP + "</LIST>\n", false);
		assertEquals(2, files.size());
		FileInfo photo = files.get(0), clip = files.get(1);
		assertEquals("2026_1217_073739_001.JPG", photo.getFileName());
		assertEquals("A:\\CARDV\\PHOTO\\2026_1217_073739_001.JPG", photo.getFilePath());
		assertEquals(204800, photo.getFileSize());
		assertEquals("2026/12/17 07:37:39", photo.getFileTime());
		assertEquals("2026_1216_235959_002.MOV", clip.getFileName());
		assertEquals(52428800, clip.getFileSize());
		assertEquals("line breaks around the time are dropped", "2026/12/16 23:59:59", clip.getFileTime());
	}

	@Test
	public void aTextHandedOverInPiecesIsReadWhole() throws Exception {
		// The parser hands "Trip &amp; Co" to the handler in three pieces.
		String xml = "<?xml version=\"1.0\"?>\n<LIST>\n" + PHOTO.replace("_001", "_Trip &amp; Co") + "</LIST>\n";
		// The &amp; entity must be decoded and joined with the text around it, in both NAME and
		// FPATH.
		FileInfo f = new ParseFileListXml().parseFile(xml, false).get(0);
		assertEquals("2026_1217_073739_Trip & Co.JPG", f.getFileName());
		assertEquals("A:\\CARDV\\PHOTO\\2026_1217_073739_Trip & Co.JPG", f.getFilePath());
	}

	@Test
	public void aListingCutShortKeepsTheFilesBeforeTheCut() throws Exception {
		// The first 60 characters of CLIP end one character into the second File's FPATH.
		// parseFile must return the complete first file rather than throw.
		String xml = "<?xml version=\"1.0\"?>\n<LIST>\n" + PHOTO + CLIP.substring(0, 60);
		List<FileInfo> files = new ParseFileListXml().parseFile(xml, false);
		assertEquals(1, files.size());
		assertEquals("2026_1217_073739_001.JPG", files.get(0).getFileName());
	}
}
