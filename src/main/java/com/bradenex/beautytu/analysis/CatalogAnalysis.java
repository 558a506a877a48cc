/*
 * Builds Catalog objects from RSS through SAX callbacks: an opening item tag starts a Catalog, and
 * closing title, link or pubDate tags copy the trimmed gathered text into it. The Catalog joins
 * catalogList when its item closes.
 */
package com.bradenex.beautytu.analysis;

import com.dodola.model.Catalog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS 解析: one Catalog per <item>, with its title, link and pubDate.
 */
public class CatalogAnalysis extends DefaultHandler {

	public List<Catalog> catalogList = new ArrayList<Catalog>();
	private Catalog catalog;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("item".equals(qName)) {
			catalog = new Catalog();
		}
		// Reset at every opening tag, so the buffer holds only text since the latest one;
		// characters may deliver that text in several chunks, hence the append.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The channel's own title and link come before any item, so they set nothing.
		if (catalog == null) {
			return;
		}
		if ("item".equals(qName)) {
			catalogList.add(catalog);
			catalog = null;
		} else if ("title".equals(qName)) {
			catalog.title = text.toString().trim();
		} else if ("link".equals(qName)) {
			catalog.link = text.toString().trim();
		} else if ("pubDate".equals(qName)) {
			catalog.pubDate = text.toString().trim();
		}
	}
}
