/*
 * Checks well-formedness by parsing the whole text with a new JAXP document builder; a null input,
 * or any exception from setup or parsing, gives false.
 */
package org.op.opencv;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class XmlTools {

	/**
	 * True when the text parses as a well-formed XML document.
	 */
	public static boolean isValidXml(String xml) {
		if (xml == null)
			return false;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A text with a DOCTYPE declaration then fails to parse, so it counts as invalid.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
