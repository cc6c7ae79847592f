/*
 * Groups a DOM document with an input source and two file input streams.
 */
package com.prilanor.engine;

import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class xmlDoc {
	Document document;
	InputSource bi;
	FileInputStream fi;
	FileInputStream fis;
}
