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
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// Text is routed by the innermost open tag. Each field keeps its last value, so a File
		// missing a child reuses the previous file's text. The parser may hand an element's text
		// over in several pieces; sb gathers them since the element started.
		String tag = stack.peek();
		sb.append(ch, start, length);
		 
		if ("NAME".equals(tag)) {
			name = sb.toString();
		}
		else if ("FPATH".equals(tag)) {
			path = sb.toString();
		}
		else if ("SIZE".equals(tag)) {
			
			size = sb.toString();
		}
		else if ("ATTR".equals(tag)) {
			attr = sb.toString();
		}
		else if ("TIME".equals(tag)) {
			// 时间文本可能被拆成多段回调，sb 已拼接本元素的全部文本
			time = sb.toString().replace("\r", "").replace("\n", "");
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
