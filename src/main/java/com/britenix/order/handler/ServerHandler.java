/*
 * Pulls the result, desc and sessionid attributes from the home element of a server reply while
 * SAX parses it. The caller reads the three public fields after parsing has finished.
 */
package com.britenix.order.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerHandler extends DefaultHandler {
	public String result;
	public String desc;
	public String sessionid;

	public ServerHandler() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// localName is only filled in by a namespace-aware parser; otherwise it may be empty and
		// no field is set. If several home elements occur, the last one wins.
		if (localName.equals("home")) {
			result = attributes.getValue("result");
			desc = attributes.getValue("desc");
			sessionid = attributes.getValue("sessionid");
			System.out.println("--->获取SeesioniId：result:" + result + "  desc:"
					+ desc + "   sessionid:" + sessionid);
		}
	}
}
