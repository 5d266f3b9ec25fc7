/*
 * Parses a file-list XML string into FileInfo objects, using a fresh SAX handler per call.
 */
package com.meltadex.ly.xml;

import com.hk.landerix.FileInfo;

import java.util.List;

import org.apache.http.ParseException;

public class ParseFileListXml {
	public List<FileInfo> parseFile(String xml, boolean isMovie) throws Exception, ParseException {
		SaxDocument sax = new SaxDocument();
		return sax.getFiles(xml, sax, isMovie);
	}
}
