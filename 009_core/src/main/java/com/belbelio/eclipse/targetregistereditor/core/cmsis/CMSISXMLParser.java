/*
 * Turns a CMSIS-SVD XML file into a BoardData tree of peripherals, registers, bit fields and
 * enumerations, validating it against a bundled schema along the way. parse() opens the file,
 * doParse() builds a schema-validating DOM, and the chain parseDocument → addBoard → addPeripheral
 * → getRegisters → resolveRegister → addBitField → addEnumerations walks it top-down. Every named
 * element is recorded in derivedFromMap as it is built, so a derivedFrom attribute only resolves
 * to an element that appears earlier in the document. With reOpen set, existing data in the
 * supplied board is matched by name and only receives CMSIS extension data instead of new objects
 * being created and inserted. Schema messages (through the SAX ErrorHandler callbacks) and
 * conversion warnings both end up in errMsgList.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.impl.Messages;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg.Severity;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;
import com.belbelio.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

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
 * Extends DefaultHandler so the instance can be installed as the DocumentBuilder's error handler
 * in doParse, which routes validation warnings and errors into errMsgList.
 */
public class CMSISXMLParser extends DefaultHandler implements XMLParser {

	/**
	 * Names of child elements whose text getChildrenList passes through Tools.getNumberString; a
	 * result starting with '#' is reported as a bad format and wrapped in brackets.
	 */
	private static final HashSet<String> elementSet = new HashSet<String>(Arrays
			.asList("addressUnitBits", "width", "size", "resetValue", "resetMask", "baseAddress", "offset", "dim",
					"dimIncrement", "addressOffset", "minimum", "maximum", "bitOffset", "bitWidth", "lsb", "msb", "value"));

	/**
	 * Holds schema messages and conversion warnings in the order they were reported; getErrors
	 * returns null rather than an empty array when nothing was reported.
	 */
	private ArrayList<ConversionStatusMsg> errMsgList;

	/**
	 * doParse appends its board in a finally block, and parse adds one on a missing file, so each
	 * parse() call adds exactly one board, possibly only partly filled.
	 */
	private ArrayList<BoardData> boardList;

	/**
	 * When non-null, this board is filled in place of a fresh one; with reOpen its existing
	 * peripherals, registers and fields are the ones matched by name.
	 */
	private BoardData currentBoard;

	private File cmsisFile;

	/**
	 * Maps a plain element name to the PeripheralData, RegisterData, BitFieldData or
	 * CMSISEnumeration built for it, in one shared namespace; a later object with the same name
	 * replaces the older entry, and each lookup casts to the kind its caller expects.
	 */
	private HashMap<String, Object> derivedFromMap;

	/**
	 * Numbers generated enumeration names E_0, E_1 and so on; getUniqueEnumerationData decrements
	 * it again when a generated name is matched to an existing enumeration, so no number is
	 * skipped.
	 */
	private int enumCounter = 0;

	/**
	 * Upper bound in bits for register sizes; addBoard overwrites it with the device width when
	 * that parses, for example width 32 caps a 64-bit register at 32 bits (4 bytes).
	 */
	private int maximumBitsWidth = 64;

	/**
	 * When true, no data objects are created, named or inserted; parsed CMSIS details are only
	 * attached to matching existing objects as extension data.
	 */
	private boolean reOpen;

	/**
	 * Builds a parser that creates a new board and does not reopen existing data.
	 */
	public CMSISXMLParser(File cmsisFile) {
		this(cmsisFile, null, false);
	}

	public CMSISXMLParser(File cmsisFile, BoardData currentBoard, boolean reOpen) {
		this.cmsisFile = cmsisFile;
		this.currentBoard = currentBoard;
		this.reOpen = reOpen;
		init();
	}

	/**
	 * Creates empty message, board and derivation collections; derived-name lookups therefore only
	 * see elements from the current file.
	 */
	private void init() {
		errMsgList = new ArrayList<ConversionStatusMsg>();
		boardList = new ArrayList<BoardData>();
		derivedFromMap = new HashMap<String, Object>();
	}

	/**
	 * Cancel loading
	 */
	@Override
	public void cancel() {
	}

	/**
	 * Get the list of include files
	 * @return The list of include files or null
	 */
	@Override
	public File[] getIncludeFiles() {
		return null;
	}

	/**
	 * Get list of boards from the configuration.
	 */
	@Override
	public BoardData[] getBoards() {
		// Returns an array built from the boards collected so far; it is empty before parse() has
		// run.
		return boardList.toArray(new BoardData[0]);
	}

	/**
	 * Report warning error.
	 * 
	 * @param ex description of the error.
	 */
	@Override
	public void warning(SAXParseException ex) throws SAXException {
		// Duplicate reports, with the same message at the same line, are dropped through
		// errorExist.
		if (!errorExist(ex))
			reportError(new ConversionStatusMsg(ex, Severity.Warning));
	}

	@Override
	public void error(SAXParseException ex) throws SAXException {
		if (!errorExist(ex)) {
			// A schema error whose message ends with the fixed-value text for '1.1' is recorded
			// only as a warning, so a version mismatch with the schema's fixed value does not
			// count as an error.
			if (ex.getMessage().endsWith("has a fixed value of '1.1'."))
				reportError(new ConversionStatusMsg(ex, Severity.Warning));
			else
				reportError(new ConversionStatusMsg(ex, Severity.Error));
		}
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		if (!errorExist(ex)) {
			// Recorded as fatal; the parser then throws, and doParse swallows that
			// SAXParseException because the message is already stored.
			reportError(new ConversionStatusMsg(ex, Severity.Fatal));
		}
	}

	private void reportError(ConversionStatusMsg error) {
		errMsgList.add(error);
	}

	/**
	 * Compares the exception's localized message and line number against every stored message;
	 * messages built from plain strings take part with whatever line ConversionStatusMsg gives
	 * them.
	 */
	private boolean errorExist(SAXParseException e) {
		String s = e.getLocalizedMessage();
		for (ConversionStatusMsg err : errMsgList) {
			if (err.getErrorMsg().equals(s) && err.getLine() == e.getLineNumber())
				return true;
		}
		return false;
	}

	@Override
	public ConversionStatusMsg[] getErrors() {
		// Callers must handle null here as meaning that no messages were reported.
		if (errMsgList.size() > 0)
			return errMsgList.toArray(new ConversionStatusMsg[0]);
		return null;
	}

	@Override
	public void parse() {
		InputStreamReader reader = null;
		try {
			// FileReader decodes the file with the platform's default charset, not with the
			// encoding declared in the XML prolog.
			reader = new FileReader(cmsisFile);
			doParse(reader, currentBoard);
		} catch (FileNotFoundException e) {
			// A missing file still yields one board, either the supplied one or an empty new one,
			// together with a single fatal message.
			reportError(new ConversionStatusMsg(e.getLocalizedMessage(), Severity.Fatal));
			boardList.add(currentBoard == null ? DataFactory.createBoardData() : currentBoard);
		} finally {
			Files.closeIgnoringExceptions(reader);
		}
	}

	private void doParse(Reader reader, BoardData board) {
		if (board == null) {
			board = DataFactory.createBoardData();
		}
		try {
			InputSource in = new InputSource(reader);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			// With a schema set, validation runs while the document is parsed and reports through
			// this handler; non-fatal validation errors do not stop parsing, so parseDocument
			// still runs on an invalid document.
			dbf.setSchema(createSchema());
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Routes warning, error and fatalError callbacks to this instance.
			db.setErrorHandler(this);
			Document doc = db.parse(in);
			parseDocument(doc, board);
		} catch (SAXParseException e) {
			// The parse exception was handled earlier.
		} catch (Exception e) {
			// Any other failure, including one thrown while building the model from an incomplete
			// document, becomes one fatal message with the exception's localized text.
			reportError(new ConversionStatusMsg(e.getLocalizedMessage(), Severity.Fatal));
		} finally {
			// The board is added even after a failure, keeping whatever was built before the
			// exception.
			boardList.add(board);
		}
	}

	private void parseDocument(Document doc, BoardData board) {
		Element root = doc.getDocumentElement();

		// Only a root element named "device" is processed; any other root leaves the board empty
		// without reporting a message.
		if ("device".equals(root.getNodeName())) {
			addBoard(board, root);
		}
	}

	private void addBoard(BoardData board, Node node) {
		// Maps each direct child element's name to its trimmed text, so entries such as
		// "vendorExtensions" or "peripherals" mainly serve as presence checks.
		HashMap<String, String> childrenMap = getChildrenList(node);

		CMSISBoard cmsisDevice = new CMSISBoard();
		cmsisDevice.setVersion(childrenMap.get("version"));
		cmsisDevice.setVendor(childrenMap.get("vendor"));
		cmsisDevice.setVendorID(childrenMap.get("vendorID"));
		cmsisDevice.setAddressUnitBits(childrenMap.get("addressUnitBits"));
		cmsisDevice.setWidth(childrenMap.get("width"));
		cmsisDevice.setSize(childrenMap.get("size"));
		cmsisDevice.setAccess(childrenMap.get("access"));
		cmsisDevice.setResetValue(childrenMap.get("resetValue"));
		cmsisDevice.setResetMask(childrenMap.get("resetMask"));

		// A width of -1 from Tools.getLongNumber is taken as unparsable and leaves the 64-bit
		// default in place.
		long width = Tools.getLongNumber(cmsisDevice.getWidth());
		if (width != -1)
			maximumBitsWidth = (int) width;

		// The DOM text of vendorExtensions only covers its first child node, so the raw content is
		// read again from the file instead.
		if (childrenMap.containsKey("vendorExtensions"))
			resolveVendorExtensions(cmsisDevice);

		board.setExtData(cmsisDevice);

		// On reopen the board keeps its existing name, description and category.
		if (!reOpen) {
			board.setName(childrenMap.get("name"));
			board.setDescription(childrenMap.get("description"));
			board.setCategory(childrenMap.get("vendorID"));
		}

		// Takes the first direct "peripherals" child; a device without one throws here, and
		// doParse reports that as fatal.
		Node persNode = getChildrenElementsByTagName(node, "peripherals").get(0);
		addPeripheral(board, persNode);

	}

	/**
	 * Reads the file again line by line and collects the lines strictly between a line that is
	 * exactly <vendorExtensions> and one that is exactly </vendorExtensions>, after trimming, each
	 * one preceded by a newline. Tags that share a line with other text are not matched, which
	 * leaves an empty string. The finally block stores whatever was collected, even after an
	 * IOException.
	 */
	private void resolveVendorExtensions(CMSISBoard device) {
		StringBuffer sb = new StringBuffer();

		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(cmsisFile));
			boolean start = false;
			boolean end = false;
			String s;

			while (!end && (s = br.readLine()) != null) {
				if (s.trim().equals("<vendorExtensions>"))
					start = true;
				// The inner loop consumes lines up to the closing tag or the end of the file and
				// then sets end, so only the first block is read.
				while (start) {
					String line = br.readLine();
					if (line == null) {
						end = true;
						break;
					}
					if (line.trim().equals("</vendorExtensions>")) {
						start = false;
						end = true;
					} else {
						sb.append("\n");
						sb.append(line);
					}
				}
			}
			br.close();
		} catch (IOException e) {
		} finally {
			device.setVendorExtensions(sb.toString());
		}
	}

	/**
	 * Handles direct "peripheral" children in document order; because derivedFromMap is filled as
	 * each one finishes, a peripheral can only derive from one that appears above it.
	 */
	private void addPeripheral(BoardData board, Node node) {
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "peripheral");
		for (int i = 0; i < nodeList.size(); i++) {
			Node perNode = nodeList.get(i);
			HashMap<String, String> childrenMap = getChildrenList(perNode);

			CMSISPeripheral cmsisPeripheral = new CMSISPeripheral();
			cmsisPeripheral.setVersion(childrenMap.get("version"));
			cmsisPeripheral.setGroupName(childrenMap.get("groupName"));
			cmsisPeripheral.setPrependToName(childrenMap.get("prependToName"));
			cmsisPeripheral.setAppendToName(childrenMap.get("appendToName"));
			cmsisPeripheral.setDisableCondition(childrenMap.get("disableCondition"));
			cmsisPeripheral.setSize(childrenMap.get("size"));
			cmsisPeripheral.setAccess(childrenMap.get("access"));
			cmsisPeripheral.setResetValue(childrenMap.get("resetValue"));
			cmsisPeripheral.setResetMask(childrenMap.get("resetMask"));
			// Address blocks and interrupts are kept only in the CMSIS extension data, not in
			// PeripheralData.
			if (childrenMap.containsKey("addressBlock"))
				resovleAddressBlcok(cmsisPeripheral, perNode);
			if (childrenMap.containsKey("interrupt"))
				resolveInterrupt(cmsisPeripheral, perNode);

			HashMap<String, String> attrMap = getAttrList(perNode);
			boolean isDerived = false;
			String derivedFrom;
			derivedFrom = attrMap.get("derivedFrom");
			if (derivedFrom != null) {
				isDerived = true;
				// Looks the source up by its plain name; the result is null when no earlier
				// element of that name has been recorded.
				cmsisPeripheral.setDerivedFrom((PeripheralData) this.derivedFromMap.get(derivedFrom));
			}

			PeripheralData perData = null;
			String name;
			name = childrenMap.get("name");

			// On reopen an unmatched name leaves perData null, so this peripheral gets no
			// extension data and its registers are not visited.
			if (reOpen) {
				TargetData td = getTargetDataByName(board, name);
				if (td != null)
					perData = (PeripheralData) td;
			} else {

				if (isDerived) {
					PeripheralData pd = cmsisPeripheral.getDerivedFrom();
					if (pd == null) {
						this.reportError(new ConversionStatusMsg(Messages.getString("CMSISXMLParser.PeriNotFound")
								+ derivedFrom, Severity.Warning));
						perData = DataFactory.createPeripheralData();
					} else
						perData = derivePeripheral(pd);
				} else
					perData = DataFactory.createPeripheralData();
				perData.setName(name);

				String offset = childrenMap.get("baseAddress");
				// In DS5 mode a baseAddress such as SYS+(0x40) is split at the last '+' into the
				// expression "SYS" and the offset "0x40", with the first and last characters
				// removed when the part contains '('.
				if (DataFactory.getValidateMode() != null && DataFactory.getValidateMode().equals(ValidationMode.DS5Mode)) {

					String base = null;
					String realOffset = null;
					if (offset != null && offset.contains("+")) {
						base = offset.substring(0, offset.lastIndexOf("+"));
						realOffset = offset.substring(offset.lastIndexOf("+") + 1);
						perData.setIsExpression(true);
						perData.setExpression(base);
						if (realOffset.contains("("))
							realOffset = realOffset.substring(1, realOffset.length() - 1);
						perData.setOffset(realOffset);
					} else
						perData.setOffset(offset);
				} else {
					perData.setOffset(offset);
				}
				// groupName becomes the display name; when it is absent, the name set by the
				// factory or copied from the source stays.
				if (childrenMap.containsKey("groupName"))
					perData.setGUIName(childrenMap.get("groupName"));
				if (childrenMap.containsKey("description"))
					perData.setDescription(childrenMap.get("description"));
			}
			if (perData != null)
				perData.setExtData(cmsisPeripheral);

			if (childrenMap.containsKey("registers") && perData != null) {
				// Uses the first "registers" element found anywhere below the peripheral, in
				// document order.
				Node regsNode = (Node) ((Element) perNode).getElementsByTagName("registers").item(0);
				RegisterData[] regDatas = getRegisters(board, perData, regsNode);
				if (!reOpen)
					perData.setRegisters(regDatas);
				isDerived = false;
			}
			// Prefixes every register name with the peripheral name, for example "CR" in UART0
			// becomes "UART0_CR". Registers inherited through derivePeripheral had the source
			// prefix removed by deriveRegisters, so "UART0_CR" copied into UART1 becomes
			// "UART1_CR".
			if (!reOpen) {
				String perName = perData.getName();
				RegisterData[] rDatas = perData.getRegisters();
				for (RegisterData rd : rDatas) {
					rd.setName(perName + "_" + rd.getName());
					rd.setRelativeToData(perData);
				}

				// Inserts enumerations, bit fields, registers and then the peripheral into the
				// board, skipping objects the board already contains.
				insertTargetData(board, perData);
			}
			// Records the peripheral under its unprefixed name; a null perData on reopen is
			// ignored by putDataToDerivedMap.
			putDataToDerivedMap(name, perData);
		}
	}

	/**
	 * Builds one AddressBlock from the offset, size and usage of each direct addressBlock child;
	 * offset and size are already normalised as number elements.
	 */
	private void resovleAddressBlcok(CMSISPeripheral cmsisPer, Node node) {
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "addressBlock");
		for (int i = 0; i < nodeList.size(); i++) {
			Node nd = nodeList.get(i);
			AddressBlock block = new AddressBlock();
			HashMap<String, String> map = getChildrenList(nd);
			block.setOffset(map.get("offset"));
			block.setSize(map.get("size"));
			block.setUsage(map.get("usage"));
			cmsisPer.addAddressBlock(block);
		}
	}

	/**
	 * Builds one Interrupt from the name and number of each direct interrupt child.
	 */
	private void resolveInterrupt(CMSISPeripheral cmsisPer, Node node) {
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "interrupt");
		for (int i = 0; i < nodeList.size(); i++) {
			Node nd = nodeList.get(i);
			Interrupt interrupt = new Interrupt();
			HashMap<String, String> map = getChildrenList(nd);
			interrupt.setName(map.get("name"));
			interrupt.setValue(map.get("value"));
			cmsisPer.addInterrupt(interrupt);
		}
	}

	/**
	 * Collects the registers of every direct register child, including dim copies; on reopen
	 * resolveRegister returns nothing, so the result is empty.
	 */
	private RegisterData[] getRegisters(BoardData board, PeripheralData perData, Node node) {
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "register");
		ArrayList<RegisterData> list = new ArrayList<RegisterData>();
		for (int i = 0; i < nodeList.size(); i++) {
			Node nd = nodeList.get(i);
			RegisterData[] regDatas = resolveRegister(board, nd, perData);

			if (!reOpen) {
				for (RegisterData rd : regDatas)
					list.add(rd);
			}
		}
		return list.toArray(new RegisterData[0]);
	}

	/**
	 * Builds one register, or a dim array of registers, from a register element. The returned
	 * array holds the copies for index 1 onward first and the original, which carries index 0,
	 * last; on reopen it is empty.
	 */
	private RegisterData[] resolveRegister(BoardData board, Node node, PeripheralData perData) {
		HashMap<String, String> childrenMap = getChildrenList(node);

		CMSISRegister cmsisRegister = new CMSISRegister();
		if (childrenMap.containsKey("dim"))
			cmsisRegister.setDim(childrenMap.get("dim"));
		cmsisRegister.setDimIncrement(childrenMap.get("dimIncrement"));
		cmsisRegister.setDimIndex(childrenMap.get("dimIndex"));
		cmsisRegister.setAlternateGroup(childrenMap.get("alternateGroup"));
		cmsisRegister.setSize(childrenMap.get("size"));
		cmsisRegister.setAccess(childrenMap.get("access"));
		cmsisRegister.setResetValue(childrenMap.get("resetValue"));
		cmsisRegister.setResetMask(childrenMap.get("resetMask"));
		cmsisRegister.setModifiedWriteValues(childrenMap.get("modifiedWriteValues"));
		if (childrenMap.containsKey("writeConstraint"))
			resolveWriteConstraint(cmsisRegister, node);
		cmsisRegister.setReadAction(childrenMap.get("readAction"));
		String name = childrenMap.get("name");
		String regName = name;

		CMSISPeripheral cmsisPeri = (CMSISPeripheral) perData.getExtData();

		// For an array register the first index names the main object, for example "CH%s" with dim
		// 3 gives "CH0", and every expanded name is registered in the peripheral's cluster names.
		String[] dimIndexs = getDimIndexNames(cmsisRegister.getDim(), cmsisRegister.getDimIndex());
		if (dimIndexs != null) {
			regName = getReplacedName(name, dimIndexs[0]);
			for (String index : dimIndexs)
				cmsisPeri.addRegClusterName(getReplacedName(name, index));
		}

		HashMap<String, String> attrMap = getAttrList(node);
		boolean isDerived = false;
		String derivedFrom;
		derivedFrom = attrMap.get("derivedFrom");
		if (derivedFrom != null) {
			isDerived = true;
			cmsisRegister.setDerivedFrom((RegisterData) derivedFromMap.get(derivedFrom));
		}

		RegisterData regData = null;

		if (reOpen) {
			// On reopen the match uses the prefixed name, for example "UART0_CR", because
			// addPeripheral stored register names that way.
			TargetData td = getTargetDataByName(perData, perData.getName() + "_" + regName);
			if (td != null)
				regData = (RegisterData) td;

		} else {
			if (isDerived) {
				RegisterData rd = cmsisRegister.getDerivedFrom();
				if (rd == null) {
					this.reportError(new ConversionStatusMsg(Messages.getString("CMSISXMLParser.RegNotFound")
							+ derivedFrom, Severity.Warning));
					regData = DataFactory.createRegisterData();
				} else
					regData = deriveRegisters(new RegisterData[] { rd })[0];
			} else
				regData = DataFactory.createRegisterData();

			String offset = childrenMap.get("addressOffset");
			// In DS5 mode an addressOffset such as BASE+(16) sets the expression "BASE" and keeps
			// "(16)" for the rest of the handling below.
			if (DataFactory.getValidateMode() != null && DataFactory.getValidateMode().equals(ValidationMode.DS5Mode)) {
				String base = null;
				String realOffset = offset;

				int indexOfRightBrace;
				if (offset.contains("+")) {
					base = offset.substring(0, offset.lastIndexOf("+"));
					realOffset = offset.substring(offset.lastIndexOf("+") + 1);
					regData.setIsExpression(true);
					regData.setExpression(base);
				}

				// An offset containing '-' is cut to the first parenthesised term or to the text
				// before the first '-', for example "(8)-4" gives "(8)" and "8-4" gives "8".
				// Without an expression the register is then treated as absolute.
				if (realOffset.contains("-")) {
					if (realOffset.contains("(")) {
						indexOfRightBrace = realOffset.indexOf(")");
						realOffset = realOffset.substring(0, indexOfRightBrace + 1);
					} else {
						int indexOfFirstMinus = realOffset.indexOf("-");
						realOffset = realOffset.substring(0, indexOfFirstMinus);
					}

					if (!regData.isExpression())
						regData.setRelativeToData(null);
				} else {
					regData.setRelativeToData(perData);
				}

				if (realOffset.contains("("))
					realOffset = realOffset.substring(1, realOffset.length() - 1);

				// Absolute and expression offsets are made absolute by adding the peripheral's
				// offset value, for example 4096 plus 16 gives the hex form of 4112.
				if (regData.isExpression() || regData.getRelativeToData() == null) {
					realOffset = Tools.getHexString(String.valueOf(perData.getOffsetValue() + Long.parseLong(realOffset)));
				}
				regData.setOffset(realOffset);
			} else {
				// Outside DS5 mode the raw text is kept as an offset relative to the peripheral.
				regData.setOffset(offset);
				regData.setRelativeToData(perData);
			}
			regData.setName(regName);
			// A derived register without its own reset value or mask keeps what deriveRegisters copied.
			if (!isDerived || childrenMap.containsKey("resetValue"))
				regData.setResetValue(childrenMap.get("resetValue"));
			if (!isDerived || childrenMap.containsKey("resetMask"))
				regData.setResetMask(childrenMap.get("resetMask"));

			// Falls back to the register name when displayName is missing or empty.
			String dispName = childrenMap.get("displayName");
			if (!Tools.isEmpty(dispName))
				regData.setGUIName(dispName);
			else
				regData.setGUIName(regName);// set gui name as name

			if (childrenMap.containsKey("description"))
				regData.setDescription(childrenMap.get("description"));

			setRegisterAccessAndSize(regData, cmsisRegister, cmsisPeri, board, isDerived);
		}

		if (regData != null)
			regData.setExtData(cmsisRegister);

		// Fields are attached before the dim copies below are made, so each copy gets its own
		// copies of these bit fields.
		if (childrenMap.containsKey("fields")) {
			Node bitNode = (Node) ((Element) node).getElementsByTagName("fields").item(0);
			addBitField(board, regData, bitNode);
		}
		ArrayList<RegisterData> list = new ArrayList<RegisterData>();
		if (!reOpen) {
			// Expands arrays: with base offset 0x10 (16), dimIncrement 4 and dim 3, the offsets
			// are "16", "20" and "24" as decimal strings. Index 0 reuses regData and the other
			// indexes are copies. If either number is unparsable, the copies get an empty offset
			// and regData keeps its own.
			if (dimIndexs != null) {
				boolean isOffset = true;
				int increment = (int) Tools.getLongNumber(cmsisRegister.getDimIncrement());
				int base = (int) Tools.getLongNumber(regData.getOffset());
				if (increment == -1 || base == -1)
					isOffset = false;
				for (int i = 0; i < dimIndexs.length; i++) {
					String dimName = getReplacedName(name, dimIndexs[i]);
					String guiName = childrenMap.get("displayName");
					if (!Tools.isEmpty(guiName))
						guiName = getReplacedName(guiName, dimIndexs[i]);
					else
						guiName = dimName;
					String dimOffset = "";
					if (isOffset)
						dimOffset = String.valueOf(base + increment * i);

					if (i == 0) {
						regData.setGUIName(guiName);
						if (isOffset)
							regData.setOffset(dimOffset);
					} else {
						RegisterData rd = deriveRegisters(new RegisterData[] { regData })[0];
						rd.setName(dimName);
						rd.setGUIName(guiName);
						rd.setOffset(dimOffset);
						list.add(rd);
					}
				}

			}
			list.add(regData);
		}
		// The peripheral's extension data records the raw name and display name, which may still
		// contain %s.
		cmsisPeri.addRegister(regData, new String[] { childrenMap.get("name"),
				childrenMap.get("displayName") });

		// Recorded under the expanded first name, for example "CH0" and not "CH%s", so a later
		// derivedFrom must use that name.
		putDataToDerivedMap(regName, regData);
		cmsisPeri.addUnderivedRegister(regData);

		return list.toArray(new RegisterData[0]);
	}

	/**
	 * Strips a leading "PER_" prefix from a register name, for example "UART0_CR" under UART0
	 * gives "CR"; the name is returned unchanged when either input is empty.
	 */
	private String removeNamePrefix(String name, String perName) {
		if (!Tools.isEmpty(name) && !Tools.isEmpty(perName)) {
			String prefix = perName + "_";
			if (name.startsWith(prefix)) {
				name = name.replaceFirst(prefix, "");
			}
		}
		return name;
	}

	/**
	 * Resolves access and size through the chain register, peripheral, the peripheral's
	 * derivedFrom sources in order, then device. A derived register that has no value of its own
	 * keeps what deriveRegisters copied. Sizes are in bits and are stored as bytes: 32 gives "4";
	 * 64 under a 32-bit width is clamped to 32 and gives "4"; an unparsable size is stored as
	 * written; 0 leaves the size unset.
	 */
	private void setRegisterAccessAndSize(RegisterData regData, CMSISRegister cmsisRegister,
			CMSISPeripheral cmsisPeri, BoardData board, boolean isDerived) {
		String access = cmsisRegister.getAccess();
		if (Tools.isEmpty(access)) {
			if (!isDerived) {

				access = cmsisPeri.getAccess();
				if (Tools.isEmpty(access)) {
					PeripheralData pd = cmsisPeri.getDerivedFrom();
					while (pd != null) {
						access = ((CMSISPeripheral) pd.getExtData()).getAccess();
						if (!Tools.isEmpty(access)) {
							break;
						}
						pd = ((CMSISPeripheral) pd.getExtData()).getDerivedFrom();
					}
					if (Tools.isEmpty(access)) {
						access = ((CMSISBoard) board.getExtData()).getAccess();
					}
				}
				regData.setAccess(toTCEAccess(access));
			}
		} else {
			regData.setAccess(toTCEAccess(access));
		}

		String size = cmsisRegister.getSize();
		if (Tools.isEmpty(size)) {
			if (isDerived)
				;
			else {
				size = cmsisPeri.getSize();
				if (Tools.isEmpty(size)) {
					PeripheralData pd = cmsisPeri.getDerivedFrom();
					while (pd != null) {
						size = ((CMSISPeripheral) pd.getExtData()).getSize();
						if (!Tools.isEmpty(size)) {
							break;
						}
						pd = ((CMSISPeripheral) pd.getExtData()).getDerivedFrom();
					}
					if (Tools.isEmpty(size)) {
						size = ((CMSISBoard) board.getExtData()).getSize();
					}
				}
			}
		}
		if (!Tools.isEmpty(size)) {
			int regSize = (int) Tools.getLongNumber(size);
			if (regSize > maximumBitsWidth) {
				regSize = maximumBitsWidth;
			}
			if (regSize != 0) {
				if (regSize != -1) {
					regData.setSize(String.valueOf(regSize / 8));
				} else
					regData.setSize(size);
			}
		}
	}

	/**
	 * Reads the first writeConstraint element below the node; minimum and maximum of its range are
	 * already normalised because they are number elements.
	 */
	private void resolveWriteConstraint(Object cmsisObject, Node node) {
		Node writeNode = (Node) ((Element) node).getElementsByTagName("writeConstraint").item(0);
		HashMap<String, String> map = getChildrenList(writeNode);

		WriteConstraint writeConstraint = new WriteConstraint();
		writeConstraint.setWriteAsRead(map.get("writeAsRead"));
		writeConstraint.setUseEnumeratedValues(map.get("useEnumeratedValues"));
		if (map.containsKey("range")) {
			Node rangeNode = (Node) ((Element) writeNode).getElementsByTagName("range").item(0);
			HashMap<String, String> rangeMap = getChildrenList(rangeNode);
			writeConstraint.setMinimum(rangeMap.get("minimum"));
			writeConstraint.setMaximum(rangeMap.get("maximum"));
		}

		// Attaches the constraint according to the runtime type; any other object leaves it
		// unused.
		if (cmsisObject instanceof CMSISRegister) {
			((CMSISRegister) cmsisObject).setWriteConstraint(writeConstraint);
		} else if (cmsisObject instanceof CMSISBitfield) {
			((CMSISBitfield) cmsisObject).setWriteConstraint(writeConstraint);
		}
	}

	/**
	 * Returns null when dim is missing or unparsable. Otherwise it returns dim names: without
	 * dimIndex they are "0".."dim-1"; "3-6" gives 3,4,5,6; "A-C" with dim 4 gives A,B,C,""; a
	 * comma list is trimmed, extra items are dropped and missing ones are filled with "", which
	 * triggers a warning.
	 */
	private String[] getDimIndexNames(String dim, String dimIndex) {
		if (Tools.isEmpty(dim))
			return null;
		int dimCount = (int) Tools.getLongNumber(dim);
		if (dimCount == -1)
			return null;
		String[] idxs = new String[dimCount];
		if (Tools.isEmpty(dimIndex)) {
			for (int i = 0; i < dimCount; i++)
				idxs[i] = String.valueOf(i);
			return idxs;
		}
		if (dimIndex.matches("[0-9]+-[0-9]+"))
			evaluateIndexs(dimIndex, idxs, false);
		else if (dimIndex.matches("[A-Z]-[A-Z]"))
			evaluateIndexs(dimIndex, idxs, true);
		else if (dimIndex.matches("[_0-9a-zA-Z]+(,\\s*[_0-9a-zA-Z]+)+")) {
			String[] dims = dimIndex.split(",");
			for (int i = 0; i < dims.length; i++) {
				if (i < dimCount)
					idxs[i] = dims[i].trim();
			}
			if (dims.length < dimCount) {
				for (int i = dims.length; i < dimCount; i++) {
					idxs[i] = "";
				}
			}
		}

		if (Arrays.asList(idxs).contains("")) {
			this.reportError(new ConversionStatusMsg("DimIndex is smaller than dim, use space for the remained registers.", Severity.Warning));
		}

		return idxs;
	}

	/**
	 * Counts from the first bound toward the second, up or down, and fills any remaining slots
	 * with "": "5-3" with dim 4 gives 5,4,3,"". Letters are stepped by their char code.
	 */
	private void evaluateIndexs(String dimIndex, String[] idxs, boolean isChar) {
		String head = dimIndex.substring(0, dimIndex.indexOf("-"));
		String tail = dimIndex.substring(dimIndex.indexOf("-") + 1);
		long front = isChar ? head.charAt(0) : Long.parseLong(head);
		long back = isChar ? tail.charAt(0) : Long.parseLong(tail);
		boolean ascending = front <= back;
		for (int i = 0; i < idxs.length; i++) {
			if (ascending) {
				if (front <= back)
					idxs[i] = isChar ? String.valueOf((char) front++) : String.valueOf(front++);
				else
					idxs[i] = "";
			} else {
				if (front >= back) {
					idxs[i] = isChar ? String.valueOf((char) front--) : String.valueOf(front--);
				} else
					idxs[i] = "";
			}
		}
	}

	/**
	 * Replaces every %s with the index, or otherwise appends "_" and the index, for example "REG"
	 * and "2" give "REG_2"; an empty name gives null.
	 */
	private String getReplacedName(String name, String index) {
		if (Tools.isEmpty(name)) {
			return null;
		}
		String replacedName = name;
		if (name.contains("%s")) {
			replacedName = name.replace("%s", index);
		} else
			replacedName = name + "_" + index;
		return replacedName;
	}

	/**
	 * Builds the bit fields of a register from its direct field children. Fields named RESERVED in
	 * any letter case are skipped completely, so they get no data, no map entry and no extension
	 * data.
	 */
	private void addBitField(BoardData board, RegisterData regData, Node node) {
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "field");
		ArrayList<BitFieldData> list = new ArrayList<BitFieldData>();
		for (int i = 0; i < nodeList.size(); i++) {
			Node nd = nodeList.get(i);
			HashMap<String, String> childrenMap = getChildrenList(nd);
			CMSISBitfield cmsisField = new CMSISBitfield();
			String name = childrenMap.get("name");
			if (name.toUpperCase().equals("RESERVED"))
				continue;
			cmsisField.setAccess(childrenMap.get("access"));
			cmsisField.setModifiedWriteValues(childrenMap.get("modifiedWriteValues"));
			if (childrenMap.containsKey("writeConstraint"))
				resolveWriteConstraint(cmsisField, nd);
			if (childrenMap.containsKey("readAction"))
				cmsisField.setReadAction(childrenMap.get("readAction"));

			HashMap<String, String> attrMap = getAttrList(nd);
			boolean isDerived = false;
			String derivedFrom;
			derivedFrom = attrMap.get("derivedFrom");
			if (derivedFrom != null) {
				isDerived = true;
				cmsisField.setDerivedFrom((BitFieldData) derivedFromMap.get(derivedFrom));
			}

			BitFieldData bitData = null;
			if (reOpen) {
				// On reopen fields are matched by their plain name, since bit field names are
				// never prefixed.
				TargetData td = getTargetDataByName(regData, name);
				if (td != null)
					bitData = (BitFieldData) td;
			} else {
				if (isDerived) {
					BitFieldData bd = (BitFieldData) this.derivedFromMap.get(derivedFrom);
					if (bd != null) {
						bitData = deriveBitFields(new BitFieldData[] { bd })[0];
					} else {
						this.reportError(new ConversionStatusMsg(
								Messages.getString("CMSISXMLParser.BitNotFound") + derivedFrom, Severity.Warning));
						bitData = DataFactory.createBitFieldData();
					}

				} else {
					bitData = DataFactory.createBitFieldData();
				}
				bitData.setName(name);
				if (childrenMap.containsKey("description"))
					bitData.setDescription(childrenMap.get("description"));
				// The register's access has already been converted; toTCEAccess leaves such text
				// unchanged because it matches none of the SVD spellings.
				String access = cmsisField.getAccess();
				if (Tools.isEmpty(access)) {
					access = regData.getAccess();
				}
				bitData.setAccess(toTCEAccess(access));
				resolveBit(bitData, childrenMap);
				list.add(bitData);
			}

			if (bitData != null) {
				bitData.setExtData(cmsisField);
			}

			// Enumerations are read even on reopen, where addEnumerations only updates the field's
			// CMSIS extension data.
			if (childrenMap.containsKey("enumeratedValues")) {
				addEnumerations(board, bitData, nd);
			}

			putDataToDerivedMap(name, bitData);
			((CMSISRegister) regData.getExtData()).addUnderivedField(bitData);
			if (!reOpen) {
				// Replaces the register's whole field array with the list so far on each pass, so
				// after the last non-reserved field every field is present.
				regData.setBitFields(list.toArray(new BitFieldData[0]));
			}
		}
	}

	/**
	 * Gathers all enumeratedValues sets of a field into its extension data and then reduces them
	 * to one combined name and one value string. On a fresh load the result is matched against the
	 * board's enumerations, so fields that share a value list share one EnumerationData.
	 */
	private void addEnumerations(BoardData board, BitFieldData bitData, Node nd) {
		ArrayList<Node> ndList = getChildrenElementsByTagName(nd, "enumeratedValues");
		CMSISBitfield cmsisField = (CMSISBitfield) bitData.getExtData();
		for (int j = 0; j < ndList.size(); j++) {
			Node enumNode = ndList.get(j);
			resolveEnumerationValues(cmsisField, enumNode);
		}
		CMSISEnumeration[] enumValues = cmsisField.getAllEnumerationValues();
		String enumName = getEnumerationName(enumValues);
		String value = constructEnumeratedValue(enumValues);
		if (!reOpen) {
			boolean isGenerated = false;
			// Unnamed sets get E_<counter>, which getUniqueEnumerationData may swap for an
			// existing enumeration's name.
			if (Tools.isEmpty(enumName)) {
				enumName = "E_" + enumCounter++;
				isGenerated = true;
			}
			EnumerationData enumData = getUniqueEnumerationData(enumName, value, isGenerated, board);
			if (enumData == null) {
				enumData = DataFactory.createEnumerationData();
				enumData.setName(enumName);
				enumData.setValue(value);
			}
			enumName = enumData.getName();
			if (!board.contains(enumData))
				board.insertData(enumData);

			bitData.setEnumeration(enumData);
		}
		// Stores the final name, which may be the name of an existing enumeration that was reused.
		cmsisField.setEnumeratedName(enumName);
		cmsisField.setEnumeratedValue(value);
	}

	/**
	 * Matches on an identical value string. A generated name accepts any enumeration with that
	 * value and undoes the counter step: the first unnamed "OFF=0,ON=1" becomes E_0, and a second
	 * one briefly takes E_1, matches E_0 and puts the counter back to 1. An explicit name must
	 * also be equal.
	 */
	private EnumerationData getUniqueEnumerationData(String enumName, String value, boolean isGenerated,
			BoardData board) {
		EnumerationData enumData = null;
		if (board != null) {
			for (EnumerationData ed : board.getEnumerations()) {
				if (ed.getValue().equals(value)) {
					if (isGenerated) {
						enumData = ed;
						this.enumCounter--;
						break;
					} else if (ed.getName().equals(enumName)) {
						enumData = ed;
						break;
					}
				}
			}
		}

		return enumData;
	}

	/**
	 * Joins the non-empty set names with "_", using the source's name for a derived set without
	 * its own, for example "MODE" and "STATE" give "MODE_STATE"; the result is empty when no set
	 * has a name.
	 */
	private String getEnumerationName(CMSISEnumeration[] values) {
		String name = "";
		for (CMSISEnumeration ce : values) {
			String n = ce.getName();
			if (Tools.isEmpty(n) && ce.getDerivedFrom() != null)
				n = ce.getDerivedFrom().getName();
			if (!Tools.isEmpty(n)) {
				if (Tools.isEmpty(name)) {
					name = n;
				} else
					name = name + "_" + n;
			}
		}
		return name;
	}

	/**
	 * Builds "name=value,name=value" ordered by the value string as text, so "10" sorts before
	 * "2". Each value lists the names stored for it (index 0 of each list; index 1 is the
	 * description), in HashSet order. Sets derived without their own values use the source's
	 * values.
	 */
	private String constructEnumeratedValue(CMSISEnumeration[] enumValues) {
		SortedMap<String, Set<String>> normalised = new TreeMap<String,Set<String>>();

		for(CMSISEnumeration ce : enumValues) {
			HashMap<String, ArrayList<String>> enumEntries = ce.getEnumeratedValue();
			if(enumEntries.isEmpty() && ce.getDerivedFrom() != null) {
				enumEntries = ce.getDerivedFrom().getEnumeratedValue();
			}

			for(Map.Entry<String, ArrayList<String>> entry : enumEntries.entrySet()) {
				String enumValue = entry.getKey();
				ArrayList<String> enumNames = entry.getValue();
				if((enumNames == null) || (enumNames.isEmpty())) {
					continue;
				}

				Set<String> names = normalised.get(enumValue);
				if(names == null)
					names = new HashSet<String>();

				// Only the first entry of each list (the name) is used, and removing null drops a
				// value whose name element was missing.
				names.add(enumNames.get(0));
				names.remove(null);
				normalised.put(enumValue, names);
			}
		}

		StringBuilder b = new StringBuilder();
		String separator = "";
		for(Map.Entry<String, Set<String>> entry : normalised.entrySet()) {
			String enumVal = entry.getKey();
			for(String enumName : entry.getValue()) {
				b.append(separator);
				b.append(enumName);
				b.append("=");
				b.append(enumVal);
				separator = ",";
			}
		}

		return b.toString();
	}

	/**
	 * Accepts the three SVD forms; later forms override earlier ones. "[7:4]" gives high 7 and low
	 * 4; lsb and msb are used as given; bitOffset 4 with bitWidth 3 gives low 4 and high 6.
	 * Without bitWidth the width comes from the high and low bits already on bitData, for example
	 * ones copied from a derived field, and otherwise defaults to 1 with a warning.
	 */
	private void resolveBit(BitFieldData bitData, HashMap<String, String> map) {
		String lowBit = null;
		String highBit = null;

		if (map.get("bitRange") != null) {
			String bitRange = map.get("bitRange");
			int loc = bitRange.indexOf(":");
			highBit = bitRange.substring(1, loc);
			lowBit = bitRange.substring(loc + 1, bitRange.length() - 1);
		}

		if (map.get("lsb") != null) {
			lowBit = map.get("lsb");
		}

		if (map.get("msb") != null) {
			highBit = map.get("msb");
		}

		if (map.get("bitOffset") != null) {
			lowBit = map.get("bitOffset");
			String width;
			if (map.get("bitWidth") != null) {
				width = map.get("bitWidth");
			} else {
				long derivedWidth = 1;
				if (Tools.isEmpty(bitData.getHighBit()) || Tools.isEmpty(bitData.getLowBit())) {
					this.reportError(new ConversionStatusMsg("BitWidth not existed, use 0x00000001 by default.", Severity.Warning));
				} else
					derivedWidth = Tools.getLongNumber(bitData.getHighBit()) - Tools.getLongNumber(bitData.getLowBit()) + 1;

				width = String.valueOf(derivedWidth);
			}

			if ((Tools.getLongNumber(lowBit) != -1) && (Tools.getLongNumber(width) != -1)) {
				long high = Tools.getLongNumber(lowBit) + Tools.getLongNumber(width) - 1;
				highBit = String.valueOf(high);
			}
		}

		lowBit = Tools.formatNumberString(lowBit);
		highBit = Tools.formatNumberString(highBit);

		bitData.setLowBit(lowBit);
		bitData.setHighBit(highBit);
	}

	/**
	 * Builds one enumeration set. A derivedFrom must name a CMSISEnumeration recorded earlier,
	 * whose name, usage and values are copied first. The set's own name and usage then override
	 * them, and its own values always replace the copied map, even when it has none;
	 * constructEnumeratedValue then falls back to the source's values.
	 */
	private void resolveEnumerationValues(CMSISBitfield cmsisField, Node node) {
		CMSISEnumeration cmsisEnum = null;
		String derivedFrom;
		HashMap<String, String> attrMap = getAttrList(node);
		derivedFrom = attrMap.get("derivedFrom");
		if (derivedFrom != null) {
			if (derivedFromMap.get(derivedFrom) instanceof CMSISEnumeration) {
				CMSISEnumeration cmsisE = (CMSISEnumeration) derivedFromMap.get(derivedFrom);

				cmsisEnum = derivedEnumerationValues(derivedFromMap, cmsisE);
				cmsisEnum.setDerivedFrom(cmsisE);
			} else {
				this.reportError(new ConversionStatusMsg(Messages.getString("CMSISXMLParser.EnumNotFound")
						+ derivedFrom, Severity.Warning));
				cmsisEnum = new CMSISEnumeration();
			}
		} else {
			cmsisEnum = new CMSISEnumeration();
		}
		HashMap<String, String> childrenMap = getChildrenList(node);
		if (childrenMap.containsKey("name"))
			cmsisEnum.setName(childrenMap.get("name"));
		if (childrenMap.containsKey("usage"))
			cmsisEnum.setUsage(childrenMap.get("usage"));
		ArrayList<Node> nodeList = getChildrenElementsByTagName(node, "enumeratedValue");
		HashMap<String, ArrayList<String>> valMap = new HashMap<String, ArrayList<String>>();
		for (int i = 0; i < nodeList.size(); i++) {
			Node nd = nodeList.get(i);
			HashMap<String, String> enumValue = getChildrenList(nd);
			ArrayList<String> list = new ArrayList<String>();
			list.add(enumValue.get("name"));
			if (enumValue.containsKey("description"))
				list.add(enumValue.get("description"));
			if (enumValue.containsKey("value")) {
				String value = enumValue.get("value");
				// Keys are the decimal text of the parsed number, so values that parse the same
				// collapse to one key and the later entry wins.
				value = String.valueOf(Tools.getLongNumber(value));
				valMap.put(value, list);
			}
			// isDefault entries are keyed "true" or "false", with "1" and "0" mapped to these,
			// instead of by a number.
			if (enumValue.containsKey("isDefault")) {
				String value = enumValue.get("isDefault");
				if (value.equals("1"))
					value = "true";
				else if (value.equals("0"))
					value = "false";
				valMap.put(value, list);
			}
		}
		cmsisEnum.setEnumeratedValue(valMap);
		// Only named sets are recorded, so only named sets can be used by a later derivedFrom.
		if (!Tools.isEmpty(cmsisEnum.getName()))
			putDataToDerivedMap(cmsisEnum.getName(), cmsisEnum);
		cmsisField.addEnumerationValue(cmsisEnum);
	}

	/**
	 * Loads the schema from a resource resolved relative to this class's package and builds a new
	 * Schema for each parse.
	 */
	private Schema createSchema() throws IOException, URISyntaxException, SAXException {
		SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		InputStream in = this.getClass().getResourceAsStream(getSchema());
		try {
			StreamSource source = new StreamSource(in);
			Schema schema = factory.newSchema(source);
			return schema;
		} finally {
			in.close();
		}
	}

	private String getSchema() {
		return "CMSIS-SVD_Schema_1_1_draft.xsd";
	}

	/**
	 * Maps every attribute of the node by name; a null node gives an empty map.
	 */
	private HashMap<String, String> getAttrList(Node node) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (node != null) {
			NamedNodeMap ndMap = node.getAttributes();
			for (int i = 0; i < ndMap.getLength(); i++) {
				Node att = ndMap.item(i);
				map.put(att.getNodeName(), att.getNodeValue());
			}
		}
		return map;
	}

	/**
	 * Looks only at direct child elements and uses the first child node's text, trimmed, or null
	 * when it is empty; for a repeated element name the last occurrence wins.
	 */
	private HashMap<String, String> getChildrenList(Node node) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (node != null) {
			NodeList ndList = node.getChildNodes();
			for (int i = 0; i < ndList.getLength(); i++) {
				Node nd = ndList.item(i);
				if (nd.getNodeType() == Node.ELEMENT_NODE) {
					String value = getNodeValue(nd);
					if (Tools.isEmpty(value))
						value = null;
					else
						value = value.trim();
					if (isNumberElement(nd.getNodeName())) {
						value = Tools.getNumberString(value);
						if (value.startsWith("#")) {
							this.reportError(new ConversionStatusMsg(Messages.getString("CMSISXMLParser.BadFormat")
									+ value, Severity.Warning));
							value = "[" + value + "]";
						}
					}
					map.put(nd.getNodeName(), value);
				}
			}
		}
		return map;
	}

	private String getNodeValue(Node nd) {
		String value = null;
		if (nd != null) {
			Node n = nd.getFirstChild();
			if (n != null) {
				value = n.getNodeValue();
			}
		}
		return value;
	}

	/**
	 * getElementsByTagName searches all descendants, so the parent check keeps only direct
	 * children; node type 1 is an element.
	 */
	private ArrayList<Node> getChildrenElementsByTagName(Node node, String tagName) {
		ArrayList<Node> list = new ArrayList<Node>();
		if (node.getNodeType() == 1) {
			NodeList nodeList = ((Element) node).getElementsByTagName(tagName);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node nd = nodeList.item(i);
				if (nd.getParentNode() == node)
					list.add(nd);
			}
		}
		return list;
	}

	private boolean isNumberElement(String nodeName) {
		if (elementSet.contains(nodeName))
			return true;
		return false;
	}

	/**
	 * Maps SVD access words to display text, turns the writeOnce variants into an empty string and
	 * returns anything else, including null or empty input, unchanged.
	 */
	private String toTCEAccess(String access) {
		if (!Tools.isEmpty(access)) {
			if (access.equals("read-only"))
				access = "Read Only";
			else if (access.equals("write-only"))
				access = "Write Only";
			else if (access.equals("read-write"))
				access = "Read Write";
			else if (access.equals("read-writeOnce") || access.equals("writeOnce"))
				access = "";
		}

		return access;
	}

	/**
	 * Stores only TargetData and CMSISEnumeration objects and skips an object already stored under
	 * any name; null fails both type checks and is ignored.
	 */
	private void putDataToDerivedMap(String name, Object data) {
		if (!derivedFromMap.containsValue(data)) {
			if (data instanceof TargetData)
				derivedFromMap.put(name, data);
			else if (data instanceof CMSISEnumeration)
				derivedFromMap.put(name, data);
		}
	}

	/**
	 * Inserts children before their parents (enumeration, bit field, register, then the
	 * peripheral), checking with contains so that shared enumerations are inserted once.
	 */
	private void insertTargetData(BoardData board, TargetData td) {
		if (td instanceof PeripheralData) {
			for (RegisterData reg : ((PeripheralData) td).getRegisters()) {
				for (BitFieldData bit : reg.getBitFields()) {
					EnumerationData en = bit.getEnumeration();
					if (!board.contains(en))
						board.insertData(en);
					if (!board.contains(bit))
						board.insertData(bit);
				}
				if (!board.contains(reg))
					board.insertData(reg);
			}
			if (!board.contains(td))
				board.insertData(td);
		}
	}

	/**
	 * Returns the first child with exactly this name among a board's peripherals, a peripheral's
	 * registers or a register's bit fields, or null for no match or another kind of data.
	 */
	private TargetData getTargetDataByName(TargetData data, String name) {
		TargetData td = null;

		if (data != null) {
			if (data instanceof BoardData) {
				for (PeripheralData pd : ((BoardData) data).getAllPeripherals()) {
					if (!Tools.isEmpty(pd.getName()) && pd.getName().equals(name)) {
						td = pd;
						break;
					}
				}

			} else if (data instanceof PeripheralData) {
				for (RegisterData rd : ((PeripheralData) data).getRegisters()) {
					if (!Tools.isEmpty(rd.getName()) && rd.getName().equals(name)) {
						td = rd;
						break;
					}
				}

			} else if (data instanceof RegisterData) {
				for (BitFieldData bd : ((RegisterData) data).getBitFields()) {
					if (!Tools.isEmpty(bd.getName()) && bd.getName().equals(name)) {
						td = bd;
						break;
					}
				}

			}
		}
		return td;
	}

	/**
	 * Returns a new peripheral with the same attributes and copies of the source's registers; the
	 * CMSIS extension data is not copied.
	 */
	private PeripheralData derivePeripheral(PeripheralData perData) {
		PeripheralData data = DataFactory.createPeripheralData();
		data.setName(perData.getName());
		data.setGUIName(perData.getGUIName());
		data.setRelativeToData(perData.getRelativeToData());
		data.setOffset(perData.getOffset());
		data.setSize(perData.getSize());
		data.setWidth(perData.getWidth());
		data.setAccess(perData.getAccess());
		data.setDescription(perData.getDescription());
		data.setRegisters(deriveRegisters(perData.getRegisters()));
		return data;
	}

	/**
	 * Copies each register, removing the owning peripheral's name prefix so that the caller can
	 * apply its own. The expression is copied only in DS5 mode, bit fields are copied, and the
	 * enumeration object is shared.
	 */
	private RegisterData[] deriveRegisters(RegisterData[] registers) {
		ArrayList<RegisterData> list = new ArrayList<RegisterData>();
		for (RegisterData reg : registers) {
			RegisterData rd = DataFactory.createRegisterData();
			rd.setName(removeNamePrefix(reg.getName(), reg.getRelativeToData().getName()));
			rd.setGUIName(reg.getGUIName());
			rd.setRelativeToData(reg.getRelativeToData());
			rd.setOffset(reg.getOffset());
			rd.setAccess_size(reg.getAccess_size());
			rd.setSize(reg.getSize());
			rd.setAccess(reg.getAccess());
			rd.setDescription(reg.getDescription());
			rd.setResetValue(reg.getResetValue());
			rd.setResetMask(reg.getResetMask());
			if (DataFactory.getValidateMode() != null && DataFactory.getValidateMode().equals(ValidationMode.DS5Mode)) {
				if (reg.isExpression()) {
					rd.setIsExpression(true);
					rd.setExpression(reg.getExpression());
				}
			}
			rd.setBitFields(deriveBitFields(reg.getBitFields()));
			rd.setEnumeration(reg.getEnumeration());
			list.add(rd);
		}
		return list.toArray(new RegisterData[0]);
	}

	/**
	 * Copies each field's attributes into a new object; the EnumerationData is shared, not copied.
	 */
	private BitFieldData[] deriveBitFields(BitFieldData[] bitFields) {
		ArrayList<BitFieldData> list = new ArrayList<BitFieldData>();
		for (BitFieldData bit : bitFields) {
			BitFieldData b = DataFactory.createBitFieldData();
			b.setName(bit.getName());
			b.setGUIName(bit.getGUIName());
			b.setHighBit(bit.getHighBit());
			b.setLowBit(bit.getLowBit());
			b.setAccess(bit.getAccess());
			b.setDescription(bit.getDescription());
			b.setEnumeration(bit.getEnumeration());
			list.add(b);
		}

		return list.toArray(new BitFieldData[0]);
	}

	/**
	 * Copies name, usage and the value map when e is a value in the map; the copied map shares its
	 * per-value lists with the source.
	 */
	private CMSISEnumeration derivedEnumerationValues(HashMap<String, Object> map, CMSISEnumeration e) {
		CMSISEnumeration cmsisEnum = new CMSISEnumeration();
		if (map.containsValue(e)) {
			cmsisEnum.setName(e.getName());
			cmsisEnum.setUsage(e.getUsage());
			HashMap<String, ArrayList<String>> enumMap = new HashMap<String, ArrayList<String>>();
			if (e.getEnumeratedValue() != null) {
				for (String s : e.getEnumeratedValue().keySet()) {
					enumMap.put(s, (ArrayList<String>) e.getEnumeratedValue().get(s));
				}
			}
			cmsisEnum.setEnumeratedValue(enumMap);
		}
		return cmsisEnum;
	}

	/**
	 * Always false: a parse produces one board from a single file.
	 */
	@Override
	public boolean getSplited() {
		return false;
	}

}
