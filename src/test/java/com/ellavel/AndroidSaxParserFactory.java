package com.ellavel;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's part for SAX: Android's parser reports local names, the JVM's does so only when
 * namespace-aware. Set for the test JVM through javax.xml.parsers.SAXParserFactory (pom.xml).
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		f.setNamespaceAware(true);
		return f.newSAXParser();
	}

	public void setFeature(String n, boolean v) {
	}

	public boolean getFeature(String n) {
		return false;
	}
}
