/*
 * Creates a new XML serializer together with a public in-memory StringWriter.
 */
package com.prilanor.engine;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class xmlDocWriter {

	XmlSerializer serializer;
	public StringWriter writer;
	 
	public xmlDocWriter()
	{
		serializer = Xml.newSerializer();
		writer = new StringWriter();
	}
 
}
