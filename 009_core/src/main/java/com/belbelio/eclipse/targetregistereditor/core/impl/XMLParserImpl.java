/*
 * Reads a target configuration XML file into board data objects and collects any problems found as
 * status messages. parse opens the file and passes it to doParse. doParse builds a DOM with
 * external entities off, validates it against the schema named by getSchema and routes parser
 * callbacks to this handler, then passes the document to the subclass's parseDocument. The
 * subclass drives the protected add helpers, which copy element attributes into data objects,
 * resolve named links against currentBoard and insert the results. Base address names are not
 * resolved here but queued in unresolvedBaseMap, and the cancel flag is checked inside the loops.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;
import com.belbelio.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract reader whose subclasses choose the schema, the target type and how the document root is
 * walked; it extends DefaultHandler so the same object serves as the DOM builder's SAX
 * ErrorHandler.
 */
public abstract class XMLParserImpl extends DefaultHandler implements XMLParser
{

	/**
	 * init runs first so the message list and base map exist before anything can report.
	 * getTargetType is called from this constructor, so an override runs before the subclass's own
	 * field initializers and must not rely on them.
	 */
	public XMLParserImpl(File tcfFile)
	{
		this.tcfFile = tcfFile;
		init();
		TargetBoard board = DataFactory.createTargetBoard(tcfFile);
		board.setType(getTargetType());
	}

	/**
	 * Overridable; an override must still create errMsgList, because reportError and errorExist
	 * use it without a null check.
	 */
	protected void init()
	{
		errMsgList = new ArrayList<ConversionStatusMsg>();
		unresolvedBaseMap = new LinkedHashMap<TargetData, String>();
	}

	/**
	 * Only a missing or unopenable file is caught here, as a Fatal message; every other failure is
	 * caught and recorded inside doParse. The finally block closes the reader whether or not
	 * doParse completes.
	 */
	@Override
	public void parse()
	{
		InputStreamReader reader = null;

		try
		{
			reader = new FileReader(tcfFile);

			doParse(reader);
		}
		catch (FileNotFoundException e)
		{
			reportError(new ConversionStatusMsg(e
					.getLocalizedMessage(), ConversionStatusMsg.Severity.Fatal));
		}
		finally
		{
			Files.closeIgnoringExceptions(reader);
		}
	}

	/**
	 * do real parsing
	 * @param reader
	 */
	private void doParse(Reader reader)
	{
		// Any exception from schema loading, parsing or parseDocument ends up in the catch below.
		// It is recorded as Fatal unless a message with the same text already exists, so an
		// exception the parser throws after already reporting it through fatalError is not listed
		// twice.
		try
		{

			// A parser cancelled before parse starts returns here without reading the file or
			// recording a message.
			if (isCanceled)
			{
				return;
			}

			InputSource in = new InputSource(reader);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			dbf.setNamespaceAware(true);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Attaching the schema to the factory makes the builder validate while it parses, and
			// validation problems reach the error callback below.
			dbf.setSchema(createSchema());
			dbf.setIgnoringComments(true);

			DocumentBuilder db = dbf.newDocumentBuilder();
			// None of the callbacks rethrows, so warnings and recoverable validation errors are
			// recorded and parsing continues.
			db.setErrorHandler(this);

			final Document doc = db.parse(in);

			parseDocument(doc);
		}
		catch (Exception e)
		{
			if (!errorExist(e))
			{
				reportError(new ConversionStatusMsg(e
						.getLocalizedMessage(), ConversionStatusMsg.Severity.Fatal));
			}
		}
	}

	private Schema createSchema() throws IOException, SAXException, URISyntaxException
	{
		SchemaFactory factory = SchemaFactory
				.newInstance("http://www.w3.org/2001/XMLSchema");
		// A resource name without a leading slash resolves against this class's package; one with
		// a leading slash resolves from the classpath root.
		InputStream in = XMLParserImpl.class.getResourceAsStream(getSchema());

		try
		{
			StreamSource source = new StreamSource(in);
			Schema schema = factory.newSchema(source);
			return schema;
		}
		finally
		{
			// The stream can be closed here because newSchema has finished reading the source
			// before it returns.
			in.close();
		}
	}

	/**
	 * Called only after the DOM has been built; it receives the whole document and is expected to
	 * fill currentBoard through the helpers below.
	 */
	protected abstract void parseDocument(Document doc);

	/**
	 * get schema file name
	 * @return schema resource name
	 */
	protected abstract String getSchema();

	/**
	 * Invoked from the constructor, before the subclass has finished initializing.
	 */
	protected abstract TargetType getTargetType();

	/**
	 * Sets a flag only. The loops below stop at their next element and keep whatever data they
	 * have already inserted. isCanceled is assigned nowhere else, so the parser stays cancelled
	 * afterwards.
	 */
	@Override
	public void cancel()
	{
		isCanceled = true;
	}

	/**
	 * The three callbacks differ only in the severity they record: Warning, Error or Fatal.
	 */
	@Override
	public void warning(SAXParseException ex) throws SAXException
	{
		if (!errorExist(ex))
		{
			reportError(new ConversionStatusMsg(ex, ConversionStatusMsg.Severity.Warning));
		}
	}

	@Override
	public void error(SAXParseException ex) throws SAXException
	{
		if (!errorExist(ex))
		{
			reportError(new ConversionStatusMsg(ex, ConversionStatusMsg.Severity.Error));
		}
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException
	{
		if (!errorExist(ex))
		{
			reportError(new ConversionStatusMsg(ex, ConversionStatusMsg.Severity.Fatal));
		}
	}

	/**
	 * Protected so that subclasses can add their own messages to the same list that getErrors
	 * returns.
	 */
	protected void reportError(ConversionStatusMsg error)
	{
		errMsgList.add(error);
	}

	/**
	 * Duplicates are matched only on the message text against getErrorMsg, with a linear scan and
	 * regardless of severity. For example, text first recorded as an Error suppresses a later
	 * Fatal with identical text.
	 */
	private boolean errorExist(Exception e)
	{
		String s = e.getLocalizedMessage();
		for (ConversionStatusMsg err : errMsgList)
		{
			if (err.getErrorMsg().equals(s))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * getElementsByTagName matches memory elements at any depth below node, not only direct
	 * children. Each match becomes a MemoryData, then gets its own gui_name, description, map rule
	 * and parameters, and is then inserted on board.
	 */
	protected void addMemory(BoardData board, Node node)
	{
		NodeList ndList = ((Element) node).getElementsByTagName("memory");

		for (int i = 0; i < ndList.getLength(); i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			MemoryData data = DataFactory.createMemoryData();

			HashMap<String, String> map = getAttrList(nd);
			data.setAccess(map.get("access"));
			String baseName = map.get("base_addr");
			// The base address is stored as a name in unresolvedBaseMap rather than set on the
			// data; being a LinkedHashMap, it keeps the order in which entries are met.
			if (Tools.isSolid(baseName))
			{
				unresolvedBaseMap.put(data, baseName);
			}
			data.setOffset(map.get("offset"));
			data.setSize(map.get("size"));
			data.setWidth(map.get("width"));
			data.setAccess_rule(map.get("access_rule"));
			data.setInternal(getBoolValue(map.get("internal")));
			data.setNo_sw_bkpts(getBoolValue(map.get("no_sw_bkpts")));
			data.setShared(map.get("shared"));
			data.setSharedId(map.get("sharedId"));
			data.setVolatile(getBoolValue(map.get("volatile")));
			data.setWait_states(map.get("wait_states"));
			data.setAddressType(map.get("tz_world"));
			data.setConditional(getBoolValue(map.get("conditional")));
			// The power domain is looked up on board at this point; when the lookup finds nothing,
			// the memory is left unlinked and no message is recorded.
			addToPowerDomain(board, data, map.get("power_domain_id"));
			data.setName(map.get("name"));

			// read gui_names
			LangString ls = getInfoByTagName(nd, "gui_name");
			if (ls != null)
			{
				currentBoard.setCurrentLanguage(ls.getLanguage());
				data.setGUIName(ls.getValue());
			}
			// read desc
			ls = getInfoByTagName(nd, "description");

			if (ls != null)
			{
				currentBoard.setCurrentLanguage(ls.getLanguage());
				data.setDescription(ls.getValue());
			}

			// add map rule
			addMapRule(data, nd);
			// add parameters
			addParameters(data, nd);
			// insert to board
			board.insertData(data);
		}
	}

	/**
	 * Each enable_rule below node either reuses a map rule that currentBoard resolves by name or
	 * builds a new one and inserts it. Because setMapRule is called for every match, a memory with
	 * several enable_rule elements ends up holding the last one.
	 */
	protected void addMapRule(MemoryData memData, Node node)
	{
		NodeList ndList = ((Element) node).getElementsByTagName("enable_rule");

		for (int i = 0; i < ndList.getLength(); i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			// find rule
			String name = map.get("name");
			TargetData td;
			// td is assigned only when the name is non-empty, and the instanceof test also rejects
			// a null result or one of another type; in every such case a new rule is built below.
			if (name != null && name.length() > 0
					&& (td = currentBoard.resolveDataByName(name, TargetDataType.MapRule,
							null)) instanceof MapRuleData)
			{
				memData.setMapRule((MapRuleData) td);
			}
			else
			{
				MapRuleData data = DataFactory.createMapRuleData();
				data.setName(name);
				data.setMask(map.get("mask"));
				data.setValue(map.get("value"));
				data.setTrigger(map.get("trigger"));
				// get register
				String regName = map.get("controlId");

				if (regName != null && regName.length() > 0)
				{
					// A null type is passed to the lookup, and the result is kept only if it is an
					// IRegisterData; any other result leaves the rule without a register.
					TargetData reg = currentBoard.resolveDataByName(regName, null, null);
					if (reg instanceof IRegisterData)
					{
						data.setRegister((IRegisterData) reg);
					}
				}

				// read name
				LangString ls = getInfoByTagName(nd, "gui_name");
				if (ls != null)
				{
					currentBoard.setCurrentLanguage(ls.getLanguage());
					data.setGUIName(ls.getValue());
				}

				// insert to board
				currentBoard.insertData(data);
				memData.setMapRule(data);
			}

		}
	}

	/**
	 * load enumeration
	 * @param boardData
	 * @param node
	 */
	protected void addEnumeration(BoardData boardData, Node node)
	{
		// The values attribute goes to setValue, and every enumItem below the enumeration is added
		// in document order, with a null gui name when it has none. The cast to
		// EnumerationDataImpl requires the factory to return that class; otherwise the
		// ClassCastException reaches doParse and is recorded as Fatal.
		NodeList ndList = ((Element) node).getElementsByTagName("enumeration");

		for (int i = 0; i < ndList.getLength(); i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			EnumerationData data = (EnumerationData) DataFactory
					.createEnumerationData();

			data.setValue(map.get("values"));
			data.setName(map.get("name"));

			LangString ls = getInfoByTagName(nd, "description");
			if (ls != null)
			{
				currentBoard.setCurrentLanguage(ls.getLanguage());
				data.setDescription(ls.getValue());
			}

			// add enums
			NodeList valueList = ((Element) nd).getElementsByTagName("enumItem");

			for (int j = 0; j < valueList.getLength(); j++)
			{
				Node vNode = valueList.item(j);
				HashMap<String, String> vMap = getAttrList(vNode);
				String guiName = null;

				LangString lsItem = getInfoByTagName(vNode, "gui_name");
				if (lsItem != null)
				{
					currentBoard.setCurrentLanguage(lsItem.getLanguage());
					guiName = lsItem.getValue();
				}

				EnumerationDataImpl dataImpl = (EnumerationDataImpl) data;
				dataImpl.addValue(vMap.get("name"), vMap.get("number"), guiName);
			}

			boardData.insertData(data);
		}

	}

	/**
	 * load peripherals
	 * @param board
	 * @param node
	 */
	protected void addPeripheral(BoardData board, Node node)
	{
		// Each peripheral's registers come from getRegisters, which reads every register element
		// below it, however deeply nested. Each of those registers is inserted on board as well as
		// stored in the peripheral's array.
		NodeList ndList = ((Element) node).getElementsByTagName("peripheral");

		for (int i = 0; i < ndList.getLength(); i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			PeripheralDataImpl data = new PeripheralDataImpl();

			HashMap<String, String> map = getAttrList(nd);

			String baseName = map.get("base_addr");
			if (Tools.isSolid(baseName))
			{
				unresolvedBaseMap.put(data, baseName);
			}
			data.setOffset(map.get("offset"));
			data.setSize(map.get("size"));
			data.setWidth(map.get("width"));
			data.setAccess(map.get("access"));
			data.setType(map.get("type"));
			data.setAddressType(map.get("address_type"));
			data.setConditional(getBoolValue(map.get("conditional")));
			// power domain
			addToPowerDomain(board, data, map.get("power_domain_id"));
			// name
			data.setName(map.get("name"));

			// read name
			LangString ls = getInfoByTagName(nd, "gui_name");
			if (ls != null)
			{
				currentBoard.setCurrentLanguage(ls.getLanguage());
				data.setGUIName(ls.getValue());
			}
			// read desc
			ls = getInfoByTagName(nd, "description");

			if (ls != null)
			{
				currentBoard.setCurrentLanguage(ls.getLanguage());
				data.setDescription(ls.getValue());
			}

			// get register
			RegisterData[] regDatas = getRegisters(board, nd);
			data.setRegisters(regDatas);
			// add parameters
			addParameters(data, nd);
			// insert data to board
			board.insertData(data);
		}
	}

	/**
	 * Parameters are read only into a MemoryData whose getParameters is non-null. Each param is
	 * added under the contexts attribute of its enclosing parameters element, and that attribute
	 * is passed as null when it is absent.
	 */
	protected void addParameters(IMemoryData data, Node node)
	{
		ParameterData param = null;

		if (data instanceof MemoryData)
		{
			param = ((MemoryData) data).getParameters();
		}

		if (param == null)
		{
			return;
		}

		NodeList ndList = ((Element) node).getElementsByTagName("parameters");

		for (int i = 0; i < ndList.getLength(); i++)
		{
			Node nd = ndList.item(i);
			String contextName = getAttrList(nd).get("contexts");
			NodeList list = ((Element) nd).getElementsByTagName("param");

			for (int j = 0; j < list.getLength(); j++)
			{
				Node n = list.item(j);
				HashMap<String, String> map = getAttrList(n);
				String paramName = map.get("name");
				String paramValue = map.get("value");

				param.addParameter(contextName, paramName, paramValue);
			}
		}
	}

	/**
	 * add some data to powerDomain specified.
	 * @param board
	 * @param data
	 * @param name power domain name
	 */
	protected void addToPowerDomain(BoardData board, TargetData data, String name)
	{
		// A null or empty domain id leaves the data unlinked; so does a name that the board cannot
		// resolve.
		if (Tools.isEmpty(name))
		{
			return;
		}

		TargetData td = board.resolveDataByName(name, TargetDataType.PowerDomain, null);

		if (td != null)
		{
			((PowerDomain) td).addRefData(data);
		}
	}

	/**
	 * read registers to boardData
	 */
	protected void addRegisters(BoardData boardData, Node node)
	{
		// Unlike getRegisters, this skips register elements nested deeper than one level; for
		// example, a register inside a peripheral below node is left to that peripheral's own
		// reading.
		NodeList ndList = ((Element) node).getElementsByTagName("register");
		int len = ndList.getLength();

		for (int i = 0; i < len; i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			// only direct children of node are read
			if (nd.getParentNode() != node)
			{
				continue;
			}
			resolveRegister(boardData, nd);
		}
	}

	/**
	 * read registers to Register array
	 */
	protected RegisterData[] getRegisters(BoardData board, Node node)
	{
		NodeList ndList = ((Element) node).getElementsByTagName("register");
		int len = ndList.getLength();
		ArrayList<RegisterData> list = new ArrayList<RegisterData>();

		// On cancel, the loop stops and the registers read so far are still returned.
		for (int i = 0; i < len && !isCanceled; i++)
		{
			Node nd = ndList.item(i);
			list.add(resolveRegister(board, nd));
		}

		return list.toArray(new RegisterData[0]);
	}

	/**
	 * read a single node to register
	 * @param boardData
	 * @param nd
	 * @return resolved register
	 */
	protected RegisterData resolveRegister(BoardData boardData, Node nd)
	{
		// Each attribute is copied as a string, with null where it is absent. The enumerationId is
		// resolved on currentBoard at this moment, so if the lookup returns null the register
		// keeps no enumeration. The register is inserted into boardData before it is returned.
		HashMap<String, String> map = getAttrList(nd);
		RegisterData data = DataFactory.createRegisterData();

		data.setOffset(map.get("offset"));
		data.setSize(map.get("size"));
		data.setResetValue(map.get("reset_value"));
		data.setResetMask(map.get("reset_mask"));
		data.setAccess_size(map.get("access_size"));
		data.setAccess(map.get("access"));
		data.setConditional(getBoolValue(map.get("conditional")));
		String baseName = map.get("base_addr");
		if (Tools.isSolid(baseName))
		{
			unresolvedBaseMap.put(data, baseName);
		}
		data.setName(map.get("name"));
		data.setMemory_type(map.get("memory_type"));
		addToPowerDomain(boardData, data, map.get("power_domain_id"));
		// register enumeration
		String enumName = map.get("enumerationId");

		if (Tools.isSolid(enumName))
		{
			TargetData em = currentBoard.resolveDataByName(enumName, TargetDataType.Enum,
					null);
			if (em != null)
			{
				data.setEnumeration((EnumerationData) em);
			}
		}

		data.setType(map.get("type"));
		data.setVolatile(map.get("volatile"));

		// read name
		LangString ls = getInfoByTagName(nd, "gui_name");
		if (ls != null)
		{
			currentBoard.setCurrentLanguage(ls.getLanguage());
			data.setGUIName(ls.getValue());
		}
		// read desc
		ls = getInfoByTagName(nd, "description");

		if (ls != null)
		{
			currentBoard.setCurrentLanguage(ls.getLanguage());
			data.setDescription(ls.getValue());
		}

		// read bitfield
		addBitField(data, nd);

		// add to boardData
		boardData.insertData(data);
		return data;
	}

	/**
	 * read bitfield data
	 * @param regData
	 * @param node
	 */
	private void addBitField(RegisterData regData, Node node)
	{
		// Bitfields are collected from every bitField element below the register and assigned as
		// one array at the end. A cancel returns before that assignment, so the register then gets
		// no bitfields from this call.
		NodeList ndList = ((Element) node).getElementsByTagName("bitField");
		ArrayList<BitFieldData> list = new ArrayList<BitFieldData>();

		for (int i = 0; i < ndList.getLength(); i++)
		{
			if (isCanceled)
			{
				return;
			}

			Node nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			BitFieldData data = null;
			// find bitfield name
			String name = getAttrList(nd).get("name");

			// The finally block inserts the bitfield and adds it to the list even when a setter
			// throws; the exception still propagates on to doParse.
			try
			{
				data = (BitFieldData) DataFactory
						.createBitFieldData();
				data.setAccess(map.get("access"));
				data.setLowBit(map.get("low_bit"));
				data.setHighBit(map.get("high_bit"));
				data.setSigned(getBoolValue(map.get("signed")));
				data.setVolatile(map.get("volatile"));
				data.setConditional(getBoolValue(map.get("conditional")));
				data.setName(name);

				// read bitfield gui_name
				LangString ls = getInfoByTagName(nd, "gui_name");
				if (ls != null)
				{
					currentBoard.setCurrentLanguage(ls.getLanguage());
					data.setGUIName(ls.getValue());
				}
				// read desc
				ls = getInfoByTagName(nd, "description");

				if (ls != null)
				{
					currentBoard.setCurrentLanguage(ls.getLanguage());
					data.setDescription(ls.getValue());
				}

				// read enumeration id
				String enumNameStr = map.get("enumerationId");

				// Only null is skipped here, so an empty enumerationId is still passed to the
				// lookup.
				if (enumNameStr != null)
				{
					TargetData td = currentBoard.resolveDataByName(enumNameStr,
							TargetDataType.Enum, null);
					if (td != null)
					{
						data.setEnumeration((EnumerationData) td);
					}
				}
			}
			finally
			{
				// add data to board
				currentBoard.insertData(data);
				list.add(data);
			}
		}
		regData.setBitFields(list.toArray(new BitFieldData[0]));
	}

	/**
	 * check the first node which uses tagName; if it is a direct child, return its
	 * language and text value
	 * @param node, direct parent node.
	 * @param tagName
	 * @return language and value of the child, or null
	 */
	protected LangString getInfoByTagName(Node node, String tagName)
	{
		// Only the first matching descendant in document order is examined. For example, if a
		// nested register's gui_name comes before the element's own gui_name, this returns null
		// even though a direct child exists further on.
		NodeList ndList = ((Element) node).getElementsByTagName(tagName);
		Node nd = ndList.item(0);

		if (nd == null)
		{
			return null;
		}

		if (nd.getParentNode() != node)
		{
			return null;
		}

		String lang = getAttrList(nd).get("language");
		String value = null;

		if (nd != null)
		{
			// Only the first child's value is taken. For a text node that is its text; if the
			// first child is an element, the value is null.
			Node n = nd.getFirstChild();
			if (n != null)
			{
				value = n.getNodeValue();
			}
		}

		// This also sets the board's current language as a side effect, even before the caller
		// sets it again.
		if (this.currentBoard != null)
		{
			currentBoard.setCurrentLanguage(lang);
		}

		LangString ls = new LangString(lang, value);

		return ls;
	}

	/**
	 * Read node attributes to hash map
	 * @param node
	 * @return attribute names mapped to values
	 */
	protected HashMap<String, String> getAttrList(Node node)
	{
		// A null node yields an empty map. A missing attribute therefore reads as null through
		// get, and callers pass that null straight to the setters.
		HashMap<String, String> map = new HashMap<String, String>();
		if (node != null)
		{
			NamedNodeMap ndMap = node.getAttributes();

			for (int i = 0; i < ndMap.getLength(); i++)
			{
				Node att = ndMap.item(i);
				map.put(att.getNodeName(), att.getNodeValue());
			}

			return map;
		}

		return map;
	}

	/**
	 * get boolean value from string
	 * @param value
	 * @return if value equals 'true', return true, else, return false.
	 */
	protected boolean getBoolValue(String value)
	{
		// Surrounding spaces and letter case are ignored, so " TRUE " gives true, while "1", "yes"
		// or null give false.
		if (value != null && value.trim().equalsIgnoreCase("true"))
		{
			return true;
		}

		return false;
	}

	@Override
	public ConversionStatusMsg[] getErrors()
	{
		// Returns null rather than an empty array when nothing has been recorded, so callers must
		// check for null.
		if (errMsgList.size() > 0)
		{
			return errMsgList.toArray(new ConversionStatusMsg[0]);
		}

		return null;
	}

	// ===variables
	/**
	 * tcf file
	 */
	protected File tcfFile;
	/**
	 * error msg list
	 */
	private ArrayList<ConversionStatusMsg> errMsgList;
	/**
	 * Checked at the top of each element loop and before parsing starts; only cancel assigns it.
	 */
	protected boolean isCanceled;

	// map to find base name
	protected HashMap<TargetData, String> unresolvedBaseMap;
	// current board which is parsing
	protected BoardData currentBoard;
}
