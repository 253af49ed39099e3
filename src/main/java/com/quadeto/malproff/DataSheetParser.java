package com.quadeto.malproff;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the SOAP answer of the data-sheet service, whose result lists Document elements each with
 * a DocumentType and a Url.
 */
public class DataSheetParser {

	private String xml;
	private Document doc;

	public DataSheetParser(String xml) {
		this.xml = xml;
	}

	/**
	 * Parses the answer; null if it is not well-formed XML.
	 */
	public Document getDomElement() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			doc = null;
		}
		return doc;
	}

	/**
	 * Text of the first Url element in any namespace, or null if there is none or it is empty.
	 */
	public String getBUrl() {
		if (doc == null) {
			return null;
		}
		NodeList urls = doc.getElementsByTagNameNS("*", "Url");
		if (urls.getLength() == 0) {
			return null;
		}
		String url = urls.item(0).getTextContent().trim();
		return url.length() > 0 ? url : null;
	}
}
