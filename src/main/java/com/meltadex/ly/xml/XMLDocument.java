/*
 * Declares one operation turning an input string and a resources directory into a string.
 */
package com.meltadex.ly.xml;

public interface XMLDocument {


	String parseXML (String str, String resourcesDir);
}
