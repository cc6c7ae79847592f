/*
 * Static helpers for reading and writing XML data and for small conversions. They read DOM
 * attributes with fallbacks, collect descendant elements, and load or save XML files in the app's
 * private storage through the activity held in GameActivity.listener. Writing follows a fixed
 * order: startDoc opens the root tag, then startElement, writeAttribute and endElement build the
 * body, and endDoc closes the root under the same name and saves the text. Reading follows
 * openDoc, then loadDoc for the root element, then closeOpenDoc. The parse helpers catch
 * exceptions and return a fallback (0, false, "" or a given default) instead of throwing.
 */
package com.prilanor.engine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.content.Context;

public class MiscHelper {

	/**
	 * Alpha 0.5 gives (int)127.5 = 127, and the result is capped at maxColorAlpha.A. R, G and B
	 * are then set to that same value, so the whole color scales with alpha.
	 */
	public static void getNewColorFromAlpha(Color maxColorAlpha, Color outColor, float alpha) {
		outColor.A = (int) (255.0f * alpha);
		if (outColor.A > maxColorAlpha.A)
			outColor.A = maxColorAlpha.A;
		outColor.R = outColor.G = outColor.B = outColor.A;
	}

	public static Vector<String> splitString(String value, String delimiters) {
		Vector<String> result = new Vector<String>();
		// split treats delimiters as a regular expression and drops trailing empty strings, so
		// "a,b,," split on "," gives [a, b].
		String[] array = value.split(delimiters);
		for (String str : array) {
			result.add(str);
		}
		return result;
	}
	
	public static Vector<Element> getElementsByTagName(Element element,
			String name) {
		Vector<Element> result = new Vector<Element>();
		// The DOM list holds every descendant with this tag in document order, not only direct
		// children. Any item that fails the cast is skipped.
		NodeList list = element.getElementsByTagName(name);
		for (int i=0;i<list.getLength();i++) {
			Node item = list.item(i);
			try {
				Element newElemnt = (Element)item;
				result.add(newElemnt);
			} catch (Exception e) {
				
			}
			
		}
		return result;
	}

	public static String parseStringOfNamedNodeMapItem(NamedNodeMap attribs,
			String name) {
		// Returns "" when the attribute is absent, and also when attribs is null, because the
		// resulting exception is caught.
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null)
				return node.getNodeValue();
		} catch (Exception exce) {

		}
		return "";
	}

	public static String parseStringOfNamedNodeMapItem(NamedNodeMap attribs,
			String name, String Default) {
		// Same lookup as above, but the caller chooses the fallback for an absent attribute or a
		// failed lookup.
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null)
				return node.getNodeValue();
		} catch (Exception exce) {

		}
		return Default;
	}

	public static xmlDocWriter startDoc(String filename, String startElement) {
		
		// The root start tag is opened here, so endDoc must later be called with the same
		// startElement name to close it. Errors are only printed, and the writer is still
		// returned.
		xmlDocWriter newWriter = new xmlDocWriter();
		try {
			newWriter.serializer.setOutput(newWriter.writer);
			newWriter.serializer.startDocument("UTF-8", true);
			newWriter.serializer.startTag("", startElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newWriter;
	}

	public static void endDoc(xmlDocWriter writer, String filename,
			String startElement) {
		FileOutputStream fos = null;
		try {
			writer.serializer.endTag("", startElement);
			writer.serializer.endDocument();
			// The file is written only now, after the root and the document are closed. The whole
			// buffered text goes to the app's private file, and MODE_PRIVATE replaces any existing
			// file with that name.
			fos = ((GameActivity)GameActivity.listener).openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(writer.writer.toString().getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the stream is closed if it was opened, and a second failure is ignored.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e2) {
			}
		}

	}

	public static void startElement(xmlDocWriter writer, String element) {
		try {
			writer.serializer.startTag("", element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void endElement(xmlDocWriter writer, String element) {
		try {
			writer.serializer.endTag("", element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeAttribute(xmlDocWriter writer, String attribute,
			String attributeValue) {
		try {
			writer.serializer.attribute("", attribute, attributeValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static xmlDoc openDoc(String filename) {
		xmlDoc doc = new xmlDoc();
		try {
			doc.fis = ((GameActivity)GameActivity.listener).openFileInput(filename);
			// A second FileInputStream is made over the same descriptor. Both streams stay open
			// after parsing and must be released with closeOpenDoc.
			doc.fi = new FileInputStream(doc.fis.getFD());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc.document = builder.parse(doc.fi);
		} catch (Exception e) {
			e.printStackTrace();
			// Any open or parse failure closes what was opened and returns null, so loadDoc must
			// not be called on the result unchecked.
			closeOpenDoc(doc);
			doc = null;
		}
		return doc;
	}
	
	public static xmlDoc openDoc(StringReader data) {
		xmlDoc doc = new xmlDoc();
		try {
			// String input opens no file streams, so closeOpenDoc only has the InputSource to
			// drop.
			doc.fis = null;
			doc.fi = null;
			doc.bi = new InputSource(data);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc.document = builder.parse(doc.bi);
		} catch (Exception e) {
			e.printStackTrace();
			doc = null;
		}
		return doc;
	}


	public static Element loadDoc(xmlDoc doc) {
		// doc must be a non-null result of openDoc. A null doc throws a NullPointerException here.
		Element root = doc.document.getDocumentElement();
		return root;
	}

	public static void closeOpenDoc(xmlDoc doc) {
		// Each field is nulled after it is closed, so calling this twice does not close a stream
		// twice.
		try {
			if (doc.fi != null) {
				doc.fi.close();
				doc.fi = null;
			}
			if (doc.fis != null) {
				doc.fis.close();
				doc.fis = null;
			}
			if (doc.bi != null) {
				doc.bi = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAttribute(Element cur, String attribute) {
		return cur.getAttribute(attribute);
	}

	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap attribs,
			String name) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				// An absent or empty attribute returns 0. Text that Integer.parseInt rejects, such
				// as "1.5", throws inside the try and also yields 0.
				if (value.length() > 0)
					return Integer.parseInt(value);
			}
		} catch (Exception exce) {

		}
		return 0;
	}

	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap attribs,
			String name) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				if (value.length() > 0)
					return Float.parseFloat(value);
			}
		} catch (Exception exce) {

		}
		return 0;
	}

	public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap attribs,
			String name) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				// Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "yes"
				// give false.
				if (value.length() > 0)
					return Boolean.parseBoolean(value);
			}
		} catch (Exception exce) {

		}
		return false;
	}

	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap attribs,
			String name, int Default) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				// Absent, empty and unparsable values all give Default; for example, "abc" with
				// Default 5 returns 5.
				if (value.length() > 0)
					return Integer.parseInt(value);
			}
		} catch (Exception exce) {

		}
		return Default;
	}

	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap attribs,
			String name, float Default) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				if (value.length() > 0)
					return Float.parseFloat(value);
			}
		} catch (Exception exce) {

		}
		return Default;
	}

	public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap attribs,
			String name, boolean Default) {
		try {
			Node node = attribs.getNamedItem(name);
			if (node != null) {
				String value = node.getNodeValue();
				if (value.length() > 0)
					return Boolean.parseBoolean(value);
			}
		} catch (Exception exce) {

		}
		return Default;
	}

	public static float parseFloatOfElementAttribute(Element el, String attrib) {
		float f = 0.f;
		try {
			// Element.getAttribute returns "" for a missing attribute, so the length check sends
			// missing and empty values alike to 0.
			String value = el.getAttribute(attrib);
			if (value.length() > 0)
				return Float.parseFloat(value);
		} catch (Exception exce) {

		}
		return f;
	}

	public static int parseIntegerOfElementAttribute(Element el, String attrib) {
		int f = 0;
		try {
			String value = el.getAttribute(attrib);
			if (value.length() > 0)
				return Integer.parseInt(value);
		} catch (Exception exce) {

		}

		return f;
	}

	public static float parseFloatOfNodeAttribute(Node el, String attrib) {
		float f = 0.f;
		try {
			// getAttributes is null for nodes that are not elements. The inner helper catches the
			// resulting exception and returns 0.
			NamedNodeMap attribs = el.getAttributes();
			f = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, attrib);
		} catch (Exception e) {

		}

		return f;

	}

	public static int parseIntegerOfNodeAttribute(Node el, String attrib) {
		int i = 0;
		try {
			NamedNodeMap attribs = el.getAttributes();
			i = MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, attrib);
		} catch (Exception e) {

		}

		return i;
	}

	public static boolean parseBooleanOfElementAttribute(Element el,
			String attrib) {
		String value;
		boolean b = false;
		try {
			value = el.getAttribute(attrib);

			if (value.length() > 0)
				b = Boolean.parseBoolean(value);
		} catch (Exception e) {

		}
		return b;
	}

	public static String parseStringOfNodeAttribute(Node el, String attrib) {
		String value;
		try {

			NamedNodeMap attribs = el.getAttributes();
			// A missing attribute comes back as "" from the inner helper. null is returned only if
			// el itself cannot be read, for example when el is null.
			value = MiscHelper.parseStringOfNamedNodeMapItem(attribs, attrib);
		} catch (Exception e) {
			value = null;
		}

		return value;
	}

}
