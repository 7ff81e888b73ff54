package com.britenix.order.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that keeps the server time from the "time" attribute of the "home" element.
 */
public class OrderTimeHandler extends DefaultHandler {
	/**
	 * Holds the value from the last "home" element seen; stays null if none appears or the
	 * attribute is missing.
	 */
	public String time;

	public OrderTimeHandler() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Matches on localName, which SAX leaves empty unless the parser is namespace-aware.
		if (localName.equals("home")) {
			time = attributes.getValue("time");
		}
	}
}
