package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * used to check the type of XML file without load the whole file.
 */
public class XMLTypeChecker extends DefaultHandler {

	/**
	 * Parsing always ends in an exception, because startElement throws at the first element. The
	 * exception is swallowed and the type found so far is kept; a file with no recognised root
	 * stays Device.
	 */
	public XMLTypeChecker(File file) {
		try

		{
			parserXMLFile(file);
		} catch (Exception e) {
			// if have any exception, check the file length of xml file
			if (file.length() == 0) {
				String name = file.getName().toLowerCase();

				if (name.endsWith(".pcf")) {
					type = TargetType.PeripheralLib;
				} else if (name.endsWith(".tcf")) {
					type = TargetType.Device;
				}
			}
		} finally {

			// special handle empty pcf and tcf
			if (file.length() == 0) {
				String name = file.getName().toLowerCase();

				if (name.endsWith(".pcf")) {
					type = TargetType.PeripheralLib;
				} else if (name.endsWith(".tcf")) {
					type = TargetType.Device;
				}
			}
		}
	}

	private void parserXMLFile(File file) throws SAXException, IOException {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(this);
		reader.setErrorHandler(this);

		// create a file input stream
		try (FileInputStream in = new FileInputStream(file)) {
			InputSource source = new InputSource(in);
			reader.parse(source);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Only the root element is ever seen, and its qualified name is compared ignoring case.
		if (name.equalsIgnoreCase("peripheralLib")) {
			type = TargetType.PeripheralLib;
		}

		if (name.equalsIgnoreCase("memoryLib")) {
			type = TargetType.MemoryLib;
		}

		// stop parser
		throw new SAXException();
	}

	public TargetType getXMLType() {
		return type;
	}

	// -- variable section
	/**
	 * The type of the XML
	 */
	private TargetType type = TargetType.Device;
}
