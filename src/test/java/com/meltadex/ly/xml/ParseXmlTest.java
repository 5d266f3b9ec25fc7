/*
 * Tests ParseXml on camera replies: the static parse maps each Cmd to the Status after it, and
 * readStringXmlOut returns the Status as text, or the Value when one follows it.
 */
package com.meltadex.ly.xml;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class ParseXmlTest {

	@Test
	public void readsCameraReplies() {
		Map<Integer, Integer> map = ParseXml.parse("<?xml version=\"1.0\"?><Function>"
				+ "<Cmd>2002</Cmd><Status>1</Status><Cmd>2003</Cmd><Status>2</Status></Function>");
		assertEquals(2, map.size());
		assertEquals(Integer.valueOf(1), map.get(2002));
		assertEquals(Integer.valueOf(2), map.get(2003));

		ParseXml parser = new ParseXml();
		assertEquals("0", parser.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>0</Status></Function>"));
		assertEquals("37", parser.readStringXmlOut("<Function><Cmd>2016</Cmd><Status>0</Status><Value>37</Value></Function>"));
		assertEquals("-22", parser.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>-22</Status></Function>"));
		// Input that isn't XML, and null, both come back as "-1" rather than throwing.
		assertEquals("-1", parser.readStringXmlOut("no xml here"));
		assertEquals("-1", parser.readStringXmlOut(null));
	}
}
