/*
 * Loads toolkit definitions from an XML resource at a URL and keeps them once read. The first call
 * to getToolkits runs the parse. createDocument gets a namespace-aware builder that does not
 * resolve external entities and validates against a bundled schema, then parses the stream.
 * parseToolkits walks the toolkit elements, reads their key, name and feature keys, and builds a
 * Toolkit from each. Read, parse, schema and entry failures all surface as DatabaseException.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A toolkit database based upon XML data.
 */
public class XmlToolkitDatabase implements IToolkitDatabase {
	
	private static final String TOOLKIT_SCHEMA = "toolkits.xsd";
	
	private static final String TOOLKIT = "toolkit";
	private static final String FEATURES = "features";
	private static final String FEATURE = "feature";
	
	private static final String KEY = "key";
	private static final String NAME = "name";

	private final URL path;
	
	private Set<Toolkit> toolkits;
	
	/**
	 * Internal constructor
	 * 
	 * @param path the url of the path
	 */
	XmlToolkitDatabase(URL path) {
		this.path = path;
	}
	@Override
	public Set<Toolkit> getToolkits() throws DatabaseException {
		// The set is only stored after a successful parse, so a failed parse leaves the field null
		// and the next call parses again.
		if (toolkits == null) {
			toolkits = parseToolkits();
		}
		
		return toolkits;
	}
	
	private Set<Toolkit> parseToolkits() throws DatabaseException {
		// Create the set of Toolkits
		Set<Toolkit> toolkits = new HashSet<Toolkit>();
		
		// Read the XML document and create the toolkits
		Document document = createDocument();
		
		// Get all toolkit entries
		NodeList toolkitElements = document.getDocumentElement().getElementsByTagName(TOOLKIT);
		
		// Read the toolkit entries
		for (int i = 0; i < toolkitElements.getLength(); i++) {
			Element toolkit = (Element)toolkitElements.item(i);
			
			// Get the toolkit key and name
			String key = toolkit.getAttribute(KEY);
			// DOM getAttribute returns an empty string, not null, when the attribute is absent;
			// Toolkit decides whether that is acceptable.
			String name = toolkit.getAttribute(NAME);
			
			
			// Get the set of features
			Set<String> features = parseFeatures(toolkit);
 
			// Add the toolkit
			toolkits.add(createToolkit(key, name, features));
		}
		
		return toolkits;
	}

				
	private Set<String> parseFeatures(Element toolkit) {
		Set<String> features = new HashSet<String>();
		
		// Get the optional features element
		NodeList featuresElements = toolkit.getElementsByTagName(FEATURES);
		// Only the first features element is read, and its feature elements are collected at any
		// depth; repeated feature keys collapse into one set entry.
		if (featuresElements.getLength() > 0) {
			
			// Get feature elements
			NodeList featureElements = ((Element)featuresElements.item(0)).getElementsByTagName(FEATURE);
			for (int i = 0; i < featureElements.getLength(); i++) {
				features.add(((Element)featureElements.item(i)).getAttribute(KEY));
			}
		}
		
		return features;
	}

	private Toolkit createToolkit(String key, String name, Set<String> features) throws DatabaseException {
		try {
			return new Toolkit(key, name, features);
		} catch (IllegalArgumentException e) {
			// Toolkit signals a bad key, name or feature set with IllegalArgumentException, which
			// becomes a checked DatabaseException naming the entry.
			throw new DatabaseException(String.format("Invalid toolkit entry for '%s'", name));
		}
	}
	
	private Document createDocument() throws DatabaseException {
		try {

			DocumentBuilder builder = createDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler(){
				@Override
				public void warning(SAXParseException exception) throws SAXException {}

				// Schema validation problems arrive as errors, so rethrowing them makes parse fail
				// instead of returning a document that broke the schema; warnings are dropped.
				@Override
				public void error(SAXParseException exception) throws SAXException {
					throw exception;
				}
	
				@Override
				public void fatalError(SAXParseException exception) throws SAXException {
					throw exception;
				}});

			InputStream input = path.openStream();
			try {
				return builder.parse(input);
			} finally {
				// Closing in finally releases the stream even when parse throws.
				input.close();
			}
			
		} catch (SAXException e) {
			throw new DatabaseException("Unable to parse toolkit database file", e);
		} catch (IOException e) {
			// Covers failures opening the URL stream as well as reads during parsing.
			throw new DatabaseException("Unable to read toolkit database file", e);
		}
	}
	
	private DocumentBuilder createDocumentBuilder() throws DatabaseException {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	        docFactory.setNamespaceAware(true);
	        
	        // Do not resolve external entities referenced by the database
	        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        
	        // Declare a locally defined XML schema to validate against when parsing the database
	        docFactory.setSchema(getToolkitSchema());
	        
	        return docFactory.newDocumentBuilder();

		} catch (ParserConfigurationException e) {
			throw new DatabaseException(e);
		}
	}

	private Schema getToolkitSchema() throws DatabaseException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		// The name is resolved relative to this class's package on the classpath; a null stream
		// means the resource is not there.
		InputStream schemaSource = this.getClass().getResourceAsStream(TOOLKIT_SCHEMA);
		
		if (schemaSource == null) {
			throw new DatabaseException("Unable to find toolkits schema");
		}
		
		try {
			return schemaFactory.newSchema(new StreamSource(schemaSource));
		} catch (SAXException e) {
			throw new DatabaseException(e);
		}
	}
}
