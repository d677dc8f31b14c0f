package com.belbelio.eclipse.targetregistereditor.core.xml;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.impl.DataFactoryDelegate;
import com.belbelio.eclipse.targetregistereditor.core.impl.XMLTypeChecker;

import java.io.File;
import java.io.OutputStream;

/**
 * Factory to create XMLParser and XMLWriter.
 *
 */
public class XMLFactory {
	
	/**
	 * Create a XMLParser to parse an XML file.
	 * 
	 * @param tcfFile File
	 * @return {@link XMLParser}
	 */
	public static XMLParser createXMLParser(File tcfFile) {
		// The parser is only built here; per the XMLParser contract, parse() starts the reading.
		return DataFactoryDelegate.createXMLParser(tcfFile);
	}
	
	/**
	 * Create a XMLWriter to write objects to XML.
	 * 
	 * @param tcfFile File
	 * @param out {@link OutputStream}
	 * @return {@link XMLWriter}
	 */
	public static XMLWriter createXMLWriter(File tcfFile, OutputStream out) {
		// Nothing here opens or closes out; the stream passes straight to the delegate.
		return DataFactoryDelegate.createXMLWriter(tcfFile, out);
	}
	
	/**
	 * Check the type of a TCF XML file.
	 * 
	 * @param tcfFile File
	 * @return {@link TargetType}
	 */
	public static TargetType checkXMLType(File tcfFile) {
		// A new checker is built on every call, so no result is cached between calls.
		return new XMLTypeChecker(tcfFile).getXMLType();
	}
	
}
