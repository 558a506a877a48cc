/*
 * Parses XML with SAX from a String, a byte array or an InputStream, feeding every parse event to
 * the caller's DefaultHandler, which keeps whatever results the parse builds. Each call builds a
 * fresh factory, parser and reader, so no parser state is shared between calls. All three methods
 * are static synchronized on the same class, so only one parse runs at a time. Errors are printed
 * and swallowed, so a caller can judge a failed or partial parse only from what its handler
 * collected.
 */
package com.bradenex.beautytu.analysis;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Analysis {
   
	
	public static synchronized void parser(DefaultHandler handler,String xml ,String encoding){
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);
		// This encoding does not change how a character-stream source is read; the String is
		// already decoded text.
		source.setEncoding(encoding);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			xr.parse(source);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

	}
	
	
	
	public static synchronized void parser(DefaultHandler handler,byte[] byteStr){
		
		ByteArrayInputStream bias = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			// The finally block closes this stream whether parsing succeeds or fails.
			bias = new ByteArrayInputStream(byteStr);
			xr.parse(new InputSource(bias));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(bias != null){
				try {
					bias.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	

	}	
	public static synchronized void parser(DefaultHandler handler, InputStream is ) {
		try {
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(is));
			// The caller's stream is closed here only when parse returns normally; an exception
			// skips this line and leaves closing to the caller.
			is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
