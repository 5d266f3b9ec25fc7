package com.meltadex.ly.xml;

import com.hk.landerix.FileInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each File element into a FileInfo, built from the NAME, FPATH, SIZE, TIME
 * and ATTR texts read inside it.
 */
class SaxDocument extends DefaultHandler {
	private Stack<String> stack = new Stack<String>();
	StringBuffer sb = new StringBuffer();
	private List<FileInfo> files = null;
	private FileInfo file = null;
	private String name, path, size;
	private String time;
	private String attr;
	private boolean isMovie;
	private String preTag = null;
	private String tempStr = null;

	// 参数：xml 内容、文件处理对象，isMovie 表示是 video 还是 image
	public List<FileInfo> getFiles(String xmlStream, SaxDocument sax, boolean isMovie) throws Exception {
		// Parse errors are printed, not thrown. The result holds the files finished before the
		// error, or null if the document never started.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			this.isMovie = isMovie;
			SAXParser parser = factory.newSAXParser();
			StringReader read = new StringReader(xmlStream);
			InputSource source = new InputSource(read);
			parser.parse(source, sax);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sax.getFiles();
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		files = new ArrayList<FileInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		stack.push(qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// Text is routed by the innermost open tag. Each field keeps its last value, so a File
		// missing a child reuses the previous file's text.
		String tag = stack.peek();
		 
		if ("NAME".equals(tag)) {
			name = new String(ch, start, length);
		}
		else if ("FPATH".equals(tag)) {
			path = new String(ch, start, length);
		}
		else if ("SIZE".equals(tag)) {
			
			size = new String(ch, start, length);
		}
		else if ("ATTR".equals(tag)) {
			attr = new String(ch, start, length);
		}
		else if ("TIME".equals(tag)) {
			// 时间文本可能被拆成两段回调，先暂存前一段再拼接
			if (length<19) {
				if (tempStr == null) {
					tempStr = new String(ch, start, length).replace("\r", "").replace("\n", "");
				}
				else {
					time = tempStr + new String(ch, start, length).replace("\r", "").replace("\n", "");
					tempStr = null;
				}
			}
			else {
				time = new String(ch, start, length).replace("\r", "").replace("\n", "");
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		stack.pop();
		if ("File".equals(qName)) {
			// ATTR must be an integer. Otherwise NumberFormatException ends the parse, and
			// getFiles returns the list built so far.
			files.add(new FileInfo(name, path, size, time, Integer.valueOf(attr)));
		}
	}

}
