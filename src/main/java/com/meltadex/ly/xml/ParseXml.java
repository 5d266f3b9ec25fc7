/*
 * Parses XML reply strings with dom4j and scans only the root's direct children, in document
 * order. Each public method parses through parseDocument, then picks out Status, String, Value or
 * Cmd elements and turns them into a string or a code-to-status map.
 */
package com.meltadex.ly.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/***
 * 解析xml
 */

public class ParseXml {

	/**
	 * Returns a String child's trimmed text only if a Status of 0 came before it, else "":
	 * <R><Status>0</Status><String>ok</String></R> gives "ok", and the reverse order gives "".
	 * Parse and number errors are printed, and whatever was found so far is returned.
	 */
	public String readStringXmlOutString(String xml) {
		String st = "";
		try {

			Document doc = parseDocument(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点
			Iterator<Element> iters = rootElt.elementIterator();
			int status = -1;

			while (iters.hasNext()) {
				Element recordEle = iters.next();
				String name = recordEle.getName();

				if (name.equals("Status")) {
					status = Integer.parseInt(recordEle.getTextTrim());
				}

				if (name.equals("String")&&status == 0) {
					st = recordEle.getTextTrim();
				}
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return st;
	}


	/**
	 * Starts at "-1"; a Status overwrites it, and a later Value replaces it only while it equals
	 * "0". Status 0 then Value 5 gives "5", Status 3 gives "3", and no Status gives "-1".
	 */
	public String readStringXmlOut(String xml) {
		String st = "-1";
		try {

			Document doc = parseDocument(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点
			Iterator<Element> iters = rootElt.elementIterator();

			while (iters.hasNext()) {
				Element recordEle = iters.next();
				String name = recordEle.getName();
				if (name.equals("Status")) {
					st = recordEle.getTextTrim();

				}

				if (name.equals("Value")&&st.equals("0")) {
					st = recordEle.getTextTrim();

				}
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return st;
	}

	/**
	 * Same scan as readStringXmlOut, but parse and number errors reach the caller instead of being
	 * printed.
	 */
	public String readStringXmlOutForException(String xml) throws Exception {
		String st = "-1";


		Document doc = parseDocument(xml); // 将字符串转为XML
		Element rootElt = doc.getRootElement(); // 获取根节点
		Iterator<Element> iters = rootElt.elementIterator();

		while (iters.hasNext()) {
			Element recordEle = iters.next();
			String name = recordEle.getName();
			if (name.equals("Status")) {
				st = recordEle.getTextTrim();

			}

			if (name.equals("Value")&&st.equals("0")) {
				st = recordEle.getTextTrim();

			}
		}


		return st;
	}

	/**
	 * Keys each Status by the last Cmd read before it, so Cmd 3, Status 0, Cmd 4, Status 1 gives
	 * {3=0, 4=1}. A Status before any Cmd is stored under -1, and a repeated code keeps its last
	 * status.
	 */
	public static Map<Integer, Integer> parse(String xml) {
		Map<Integer, Integer> stMap = new HashMap<Integer, Integer>();
		try {

			Document doc = parseDocument(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点
			Iterator<Element> iters = rootElt.elementIterator();
			int code = -1;
			while (iters.hasNext()) {
				Element recordEle = iters.next();
				String name = recordEle.getName();

				if (name.equals("Cmd")) {
					code = Integer.parseInt(recordEle.getTextTrim());
				}
				if (name.equals("Status")) {
					int status = Integer.parseInt(recordEle.getTextTrim());
					stMap.put(code,status);
				}

			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stMap;
	}

	private static Document parseDocument(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		// External entities and DTDs resolve to empty text, so the reader never loads them.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(xml));
	}

}
