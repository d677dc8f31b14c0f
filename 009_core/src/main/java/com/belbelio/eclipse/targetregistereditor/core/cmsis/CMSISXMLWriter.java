/*
 * Builds a CMSIS-SVD style XML document from a board's peripherals, registers, bit fields and
 * enumerations, using the DOM and a Transformer, and keeps the resulting text in memory. The
 * constructor runs the export at once through buildContent and doExport, so getContents is ready
 * right after construction. createDeviceElement builds the tree top-down through addPeripherals,
 * addRegisters, addBitField and the addEnumeratedValues overloads. All of them share the doc field
 * and attach children through addChild, which inserts newline-and-indent text nodes. Derived items
 * leave out values equal to their base, and numLine is a running counter that appears only in
 * DS5-mode log lines.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmsis;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CMSISXMLWriter implements XMLWriter {
	private static final String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Once set, doExport returns without rebuilding; the constructor has already exported, so this
	 * affects only later doExport calls.
	 */
	private boolean stoped = false;
	/**
	 * Starts at 2 and goes up for each created element and each indent text node. It steps back
	 * once before a container is attached. Its value appears only in writeLog messages.
	 */
	private int numLine = 2;
	private final StringBuilder logContents;
	private BoardData board;
	/**
	 * The peripherals that are exported; a null constructor argument falls back to every
	 * peripheral on the board.
	 */
	private PeripheralData[] datas;
	private Document doc;
	private String contents;

	public CMSISXMLWriter(BoardData board, PeripheralData[] datas) {
		this.board = board;
		if (datas == null) {
			this.datas = board.getAllPeripherals();
		} else {
			this.datas = datas;
		}
		logContents = new StringBuilder();
		// Runs the export immediately, so board and this.datas must be assigned before this call.
		buildContent(board, datas);
	}

	/**
	 * Fills contents; a failure leaves contents as it was and propagates to the caller.
	 */
	public void doExport() throws Exception {
		if (stoped) {
			return;
		}

		// Checks the board's full peripheral list, not the array chosen for export, so a board
		// with no peripherals yields a single space rather than XML.
		if (board.getAllPeripherals().length == 0) {
			contents = " ";
		} else {
			contents = constructOutputString();
		}
	}

	@Override
	public String getContents() {
		if (contents != null) {
			// The serializer may escape '>' in text, for example in expressions; it is turned back
			// into a raw character here, while '<' stays escaped. The stored contents are replaced on
			// each call.
			contents = contents.replace("&gt;", ">");
		}
		return contents;
	}

	public String getLogContents() {
		return logContents.toString();
	}

	public void stop() {
		stoped = true;
	}

	/**
	 * Creates a fresh Document and stores it in doc before any element is built, because every
	 * helper creates nodes through that field.
	 */
	private String constructOutputString() throws Exception {
		// XML format output start.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();

			Element emDevices = createDeviceElement();
			doc.appendChild(emDevices);

			// Merges adjacent text nodes, such as the consecutive indentation nodes that addChild
			// inserts, before serialization.
			doc.getDocumentElement().normalize();

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			DOMSource source = new DOMSource(doc);
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(os);
			transformer.transform(source, result);

			// Decodes with the same UTF-8 charset declared in the ENCODING property, so the stored
			// string matches the serialized bytes.
			contents = new String(os.toByteArray(), "UTF-8");

			os.flush();
			os.close();

		} catch (Exception e) {
			// errors are passed on to the caller
			throw e;
		}

		return contents;
	}

	/**
	 * Multi-line form: the child also gets a trailing indent node, so its closing tag sits on its
	 * own line.
	 */
	private void addChild(Element parent, Element child, int indent) {
		addChild(parent, child, indent, false);
	}

	/**
	 * A null parent or child is ignored; this is how optional tags from createElementByTagName
	 * vanish. The parent gets a newline plus indent before the child. When singleLine is false,
	 * the child gets the same text after its own content. Example: indent 2 writes "\n" followed
	 * by eight spaces.
	 */
	private void addChild(Element parent, Element child, int indent, boolean singleLine) {

		if (parent == null || child == null) {
			return;
		}

		addIndent(parent, indent);
		if (!singleLine) {
			addIndent(child, indent);
		}
		parent.appendChild(child);
	}

	/**
	 * Each indent level is four spaces, and each call counts as one more output line in numLine.
	 */
	private void addIndent(Element em, int indent) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		numLine++;
		while (indent-- > 0) {
			sb.append("    ");
		}

		Text text = doc.createTextNode(sb.toString());
		em.appendChild(text);
	}

	/**
	 * Empty values produce no attribute at all, instead of an empty one.
	 */
	private void setAttribute(Element element, String field, String value) {
		if (Tools.isEmpty(value)) {
			return;
		}

		element.setAttribute(field, value);
	}

	/**
	 * Children appear in the order they are appended here. Name, version, description,
	 * addressUnitBits and width are always written, using "Undefined", "1.0", "8" and "32" when
	 * the board or its CMSISBoard data gives nothing.
	 */
	private Element createDeviceElement() {
		Element emDevice = doc.createElement("device");
		numLine++;
		setAttribute(emDevice, "schemaVersion", "1.0");
		setAttribute(emDevice, "xmlns:xsi", xmlns_xsi);
		setAttribute(emDevice, "xsi:noNamespaceSchemaLocation", "CMSIS-SVD_Schema.xsd");

		// The board's extension data must be a CMSISBoard or null; any other type fails this cast.
		CMSISBoard extData = (CMSISBoard) board.getExtData();
		boolean hasExtData = extData != null;

		// add name tag
		addChild(emDevice, createElementByTagName("name", getValidTagName(board.getName(), "Undefined"),
				true), 1, true);

		// add version tag
		String version = "1.0";
		if (hasExtData) {
			version = Tools.isEmpty(extData.getVersion()) ? version : extData.getVersion();
		}
		addChild(emDevice, createElementByTagName("version", version, true), 1, true);

		// add description tag
		addChild(emDevice, createElementByTagName("description", board.getDescription(), true), 1, true);

		// add addressUnitBits and width tags
		String addressUnitBits = "8";
		String width = "32";
		if (hasExtData) {
			addressUnitBits = Tools.isEmpty(extData.getAddressUnitBits()) ? addressUnitBits : extData.getAddressUnitBits();
			width = Tools.isEmpty(extData.getWidth()) ? width : extData.getWidth();
		}
		addChild(emDevice, createElementByTagName("addressUnitBits", addressUnitBits, true), 1, true);
		addChild(emDevice, createElementByTagName("width", width, true), 1, true);

		// register info
		if (hasExtData) {
			addRegisterPropertiesGroup(emDevice, 1, extData.getSize(), extData.getAccess(), extData.getResetValue(),
					extData.getResetMask());
		}

		Element emPeriphs = doc.createElement("peripherals");
		numLine++;

		addPeripherals(emPeriphs, board, 2);

		// Undoes one count before the container is attached, because addChild counts the indent
		// placed before the closing tag.
		numLine--;
		addChild(emDevice, emPeriphs, 1);

		if (hasExtData) {
			addChild(emDevice,
					createElementByTagName("vendorExtensions", extData.getVendorExtensions(), false), 1);
		}

		return emDevice;
	}

	/**
	 * Iterates the datas field chosen in the constructor; the bd argument is not read.
	 */
	private void addPeripherals(Element parentElement, BoardData bd, int indent) {

		for (PeripheralData perData : datas) {

			Element emPeriph = doc.createElement("peripheral");
			numLine++;

			CMSISPeripheral extData = (CMSISPeripheral) perData.getExtData();
			boolean hasExtData = extData != null;
			PeripheralData derived = null;

			if (hasExtData) {
				derived = extData.getDerivedFrom();

				if (derived != null) {
					String derivePeri = extData.getDerivedFrom().getName();
					setAttribute(emPeriph, "derivedFrom", derivePeri);
				}
			}

			// peripheral name
			addChild(emPeriph,
					createElementByTagName("name", getValidTagName(perData.getName(), "Undefined"),
							true), indent + 1, true);

			if (hasExtData) {
				// version
				addChild(emPeriph, createElementByTagName("version", extData.getVersion(), false),
						indent + 1, true);
			}

			// peripheral description
			String description = perData.getDescription();
			// A derived peripheral drops a description equal to its base's, so that value is
			// inherited instead of repeated.
			if (derived != null) {
				if (isEqualString(description, derived.getDescription())) {
					description = null;
				}
			}

			addChild(emPeriph, createElementByTagName("description", description, false), indent + 1, true);

			// GUI name
			String groupName = isEqualString(perData.getName(), perData.getGUIName()) ? "" : perData.getGUIName();
			addChild(emPeriph, createElementByTagName("groupName", groupName, false), indent + 1, true);

			if (hasExtData) {
				if (Tools.isEmpty(groupName)) {

					addChild(emPeriph, createElementByTagName("groupName", extData.getGroupName(), false),
							indent + 1, true);
				}

				// prependToName
				addChild(emPeriph,
						createElementByTagName("prependToName", extData.getPrependToName(), false),
						indent + 1, true);
				// appendToName
				addChild(emPeriph, createElementByTagName("appendToName", extData.getAppendToName(), false),
						indent + 1, true);
				// disableCondition
				addChild(emPeriph,
						createElementByTagName("disableCondition", extData.getDisableCondition(), false),
						indent + 1, true);
			}

			// In DS5 mode, an offset that cannot be computed is written as "expression+hexOffset".
			// The expression is taken from the peripheral itself or from the first expression node
			// up its relative-to chain.
			if (isDS5Mode() && !perData.offsetCanCompute()) {
				// peripheral offset value
				String name = getValidTagName(perData.getName(), "Undefined");
				String expression = null;
				if (!perData.isExpression()) {
					IMemoryData temp = perData.getRelativeToData();
					// The relative-to chain must reach a node that reports isExpression; a null
					// link before that would throw.
					while (!temp.isExpression()) {
						temp = temp.getRelativeToData();
					}
					expression = temp.getExpression();
				} else {
					writeLog(name, perData.getExpression());
					expression = perData.getExpression();

				}

				addChild(emPeriph,
						createElementByTagName("baseAddress", expression + "+"
								+ Tools.getHexString(String.valueOf(perData.getOffsetValue())), true), indent + 1, true);
			} else {
				// peripheral offset value
				addChild(emPeriph,
						createElementByTagName("baseAddress",
								Tools.getHexString(String.valueOf(perData.getOffsetValue())), true), indent + 1, true);
			}

			// Register defaults, address blocks and interrupts come only from CMSIS extension
			// data.
			if (hasExtData) {
				// register info
				addRegisterPropertiesGroup(emPeriph, indent + 1, extData.getSize(), extData.getAccess(),
						extData.getResetValue(), extData.getResetMask());

				// addressBlock info
				addAddressBlock(emPeriph, indent + 1, extData.getAllAddressBlocks());
				// interrupt info
				addInterrupt(emPeriph, indent + 1, extData.getAllInterrupts());
			}

			// A derived peripheral writes registers only when they changed or some are not
			// inherited; otherwise they come from the base. extData is non-null here because
			// derived is set only from it.
			if (derived != null) {
				if (perData.isRegisterChanged()) {
					addRegisters(emPeriph, perData, indent + 1);
				} else {
					if (extData.getAllUnderivedRegisters() != null) {
						addRegisters(emPeriph, perData, indent + 1);
					}
				}
			} else {
				addRegisters(emPeriph, perData, indent + 1);
			}

			numLine--;
			addChild(parentElement, emPeriph, indent);
		}

	}

	/**
	 * Maps editor labels to SVD tokens, for example "Read Only" to "read-only". An empty string
	 * with extension data becomes the sentinel "external", which callers replace with the
	 * extension's own access. Other strings pass through unchanged, and null stays null.
	 */
	private String getAccessType(String access, boolean hasExternal) {

		if (access == null) {
			return null;
		}

		String validVal = "";

		if ((access.equals("Read Write"))) {
			validVal = "read-write";
		} else if ((access.equals("Write Only"))) {
			validVal = "write-only";
		} else if ((access.equals("Read Only"))) {
			validVal = "read-only";
		} else if (access.equals("") && hasExternal) {
			validVal = "external";
		} else {
			validVal = access;
		}

		return validVal;
	}

	private void addRegisters(Element parentElement, PeripheralData peri, int indent) {

		RegisterData[] registers = peri.getRegisters();

		CMSISPeripheral periExtData = (CMSISPeripheral) peri.getExtData();

		HashSet<String> regClusterNames = null;
		Set<RegisterData> clusters = null;

		// cluster names that are also source registers are not skipped
		if (periExtData != null) {
			regClusterNames = periExtData.getAllRegClusterNames();
			clusters = periExtData.getAllSourceRegisters();
			for (RegisterData reg : clusters) {
				if (regClusterNames.contains(reg.getName())) {
					regClusterNames.remove(reg.getName());
				}
			}
		}

		// With no registers, no registers element is written at all.
		if (registers.length == 0) {
			return;
		}

		Element emRegisters = doc.createElement("registers");
		numLine++;

		for (int i = 0, length = registers.length; i < length; i++) {

			RegisterData regData = registers[i];
			Element emReg = doc.createElement("register");
			// The element is created and counted before the cluster check, so skipped registers
			// still advance numLine.
			numLine++;

			// register name.
			String regName = removeNamePrefix(regData.getName(), peri.getName());

			if (regClusterNames != null) {
				if (regClusterNames.contains(regName)) {
					// for register cluster
					continue;
				}
			}

			CMSISRegister extData = (CMSISRegister) regData.getExtData();
			boolean hasExtData = extData != null;
			RegisterData derived = null;

			if (hasExtData) {
				derived = extData.getDerivedFrom();

				if (derived != null) {
					setAttribute(emReg, "derivedFrom", removeNamePrefix(derived.getName(), peri.getName()));
				}

				// dim info
				addDimElementGroup(emReg, indent + 2, extData.getDim(), extData.getDimIncrement(), extData.getDimIndex());
			}

			// Prefers the original name recorded in the peripheral's extension data and falls back
			// to the stripped register name.
			String dimName = null;
			if (periExtData != null) {
				dimName = removeNamePrefix(periExtData.getOriginalName(regData), peri.getName());
			}
			if (dimName == null) {
				dimName = regName;
			}
			addChild(emReg, createElementByTagName("name", getValidTagName(dimName, "Undefined"), false),
					indent + 2, true);

			// display name
			String guiName = null;
			if (periExtData != null) {
				guiName = removeNamePrefix(periExtData.getOriginalGUIName(regData), peri.getName());
			}
			if (guiName == null) {
				// The display name is written only when it differs from the name chosen above.
				guiName = isEqualString(dimName, regData.getGUIName()) ? "" : regData.getGUIName();
			}

			addChild(emReg, createElementByTagName("displayName", guiName, false), indent + 2, true);

			// description
			String description = regData.getDescription();
			if (derived != null) {
				if (isEqualString(description, derived.getDescription())) {
					description = null;
				}
			}
			addChild(emReg, createElementByTagName("description", description, false), indent + 2, true);

			if (hasExtData) {
				// alternateGroup
				addChild(emReg,
						createElementByTagName("alternateGroup", extData.getAlternateGroup(), false),
						indent + 2, true);
			}

			// A register placed directly relative to this peripheral gets a plain numeric
			// difference; for example 0x40001010 and 0x40001000 give "16".
			String offsetStr = null;
			if (regData.getRelativeToData() != null && regData.getRelativeToData().equals(peri)) {
				offsetStr = String.valueOf(regData.getOffsetValue() - peri.getOffsetValue());
			} else {
				// register offset value
				String regOffsetValue = getOffset(regData);
				// Other registers combine getOffset strings of the form "expr+N" or "N". getOffset
				// must not return null here, or lastIndexOf throws.
				String perOffsetValue = getOffset(peri);

				String regFirstPart = null;
				String perFirstPart = null;
				Long regLastPart = null;
				Long perLastPart = null;

				// lastIndexOf picks the '+' that getOffset appended, so an expression containing
				// '+' stays whole in the first part.
				int index = regOffsetValue.lastIndexOf("+");
				if (index != -1) {
					regFirstPart = regOffsetValue.substring(0, index);
					regLastPart = Long.parseLong(regOffsetValue.substring(index + 1));
				} else {
					regLastPart = Long.parseLong(regOffsetValue);
				}

				index = perOffsetValue.lastIndexOf("+");
				if (index != -1) {
					perFirstPart = perOffsetValue.substring(0, index);
					perLastPart = Long.parseLong(perOffsetValue.substring(index + 1));
				} else {
					perLastPart = Long.parseLong(perOffsetValue);
				}

				// Negative differences are parenthesized and so are peripheral expressions
				// containing '+'. For example, register "BASE+4" and peripheral "10" give
				// "BASE+(-6)", while register "24" and peripheral "BASE+4" give "20-BASE".
				String numberPart = String.valueOf(regLastPart - perLastPart);
				if (numberPart.contains("-")) {
					numberPart = "(" + numberPart + ")";
				}
				if (perFirstPart != null && perFirstPart.contains("+")) {
					perFirstPart = "(" + perFirstPart + ")";
				}
				if (regFirstPart == null && perFirstPart == null) {
					offsetStr = numberPart;
				} else if (regFirstPart == null) {
					offsetStr = numberPart + "-" + perFirstPart;
				} else if (perFirstPart == null) {
					offsetStr = regFirstPart + "+" + numberPart;
				} else {
					offsetStr = regFirstPart + "+" + numberPart + "-" + perFirstPart;
				}
			}

			// Only logs the expression in DS5 mode; the offset written is still offsetStr.
			if (isDS5Mode() && regData.isExpression()) {
				String name = getValidTagName(regData.getName(), "Undefined");
				writeLog(name, regData.getExpression());
			}
			addChild(emReg, createElementByTagName("addressOffset", offsetStr, false), indent + 2, true);

			// size access.
			String access = regData.getAccess();
			String size = regData.getSize();

			addRegisterProperitesGroup(emReg, indent + 2, size, access, extData, periExtData);

			if (hasExtData) {
				// modified write value
				addChild(emReg,
						createElementByTagName("modifiedWriteValues", extData.getModifiedWriteValues(),
								false), indent + 2, true);

				// write constrain
				addWriteConstraint(emReg, extData.getWriteConstraint(), indent + 2);

				// read action
				addChild(emReg, createElementByTagName("readAction", extData.getReadAction(), false),
						indent + 2, true);
			}

			// add field
			if (derived != null) {
				if (regData.isBitfieldChanged()) {
					addBitField(emReg, regData, indent + 2);
				} else {
					if (extData.getAllUnderivedFields() != null) {
						addBitField(emReg, regData, indent + 2);
					}
				}
			} else {
				addBitField(emReg, regData, indent + 2);
			}

			// Compensates for the indent counted when the register is attached, as done for every
			// container.
			numLine--;
			addChild(emRegisters, emReg, indent + 1);
		}

		numLine--;
		addChild(parentElement, emRegisters, indent);
	}

	/**
	 * Returns "expression+N" when the offset cannot be computed, and "N" otherwise. It returns
	 * null when the expression found is empty. The expression comes from the item or from the
	 * first expression node up its relative-to chain.
	 */
	private String getOffset(IMemoryData regData) {
		String regOffsetValue = null;
		if (!regData.offsetCanCompute()) {
			String expression = null;
			if (!regData.isExpression()) {
				IMemoryData temp = regData.getRelativeToData();
				while (!temp.isExpression()) {
					temp = temp.getRelativeToData();
				}
				expression = temp.getExpression();
			} else {
				expression = regData.getExpression();
			}
			if (!Tools.isEmpty(expression)) {
				regOffsetValue = expression + "+" + String.valueOf(regData.getOffsetValue());
			}
		} else {
			regOffsetValue = String.valueOf(regData.getOffsetValue());
		}
		return regOffsetValue;
	}

	/**
	 * Empty names or peripheral names are returned unchanged. replaceFirst treats the prefix as a
	 * regular expression, and the catch returns the name unchanged if that call throws.
	 */
	private String removeNamePrefix(String name, String perName) {

		if (Tools.isEmpty(name) || Tools.isEmpty(perName)) {
			return name;
		}

		String prefix = perName + "_";
		if (name.startsWith(prefix)) {

			try {
				name = name.replaceFirst(prefix, "");

			} catch (Exception e) {
				return name;
			}
		}

		return name;

	}

	/**
	 * Insertion sort by low bit, done in place on the array returned by getBitFields. Entries with
	 * equal low bits keep their order; for example, low bits 8, 0, 4 become 0, 4, 8.
	 */
	private void addBitField(Element parentElement, RegisterData regData, int indent) {

		// Must keep in ascending order of bitfield address.
		BitFieldData[] bitFields = regData.getBitFields();

		for (int i = 0; i < bitFields.length; i++) {

			BitFieldData bd = bitFields[i];

			long lowBit = Tools.getLongNumber(bd.getLowBit());

			int index = i;

			while (index > 0 && (Tools.getLongNumber(bitFields[index - 1].getLowBit()) > lowBit)) {
				bitFields[index] = bitFields[index - 1];
				index--;
			}

			bitFields[index] = bd;
		}

		// The sort runs first, but an empty array yields no fields element.
		if (bitFields.length == 0) {
			return;
		}

		Element emFields = doc.createElement("fields");
		numLine++;

		for (int j = 0; j < bitFields.length; j++) {

			BitFieldData bd = bitFields[j];

			Element emField = doc.createElement("field");
			numLine++;

			CMSISBitfield extData = (CMSISBitfield) bd.getExtData();
			boolean hasExtData = extData != null;
			boolean isDerived = false;
			BitFieldData derived = null;

			if (hasExtData) {
				if (extData.getDerivedFrom() != null) {
					derived = extData.getDerivedFrom();
					setAttribute(emField, "derivedFrom", derived.getName());
					isDerived = true;
				}
			}

			// field name
			addChild(emField, createElementByTagName("name",
					getValidTagName(bd.getName(), "Undefined"), false), indent + 2, true);

			// field desc
			String description = bd.getDescription();
			if (isDerived) {
				if (isEqualString(description, derived.getDescription())) {
					description = null;
				}
			}
			addChild(emField, createElementByTagName("description", description, false), indent + 2, true);

			// field range.
			addBitFieldChoice(emField, bd, indent + 2);

			// Field access is written only when it differs from the register's. A derived field
			// also drops an access equal to its base's, and the resulting null produces no tag.
			String access = bd.getAccess();
			if (!isEqualString(access, regData.getAccess())) {

				if (isDerived) {
					if (isEqualString(access, derived.getAccess())) {
						access = null;
					}
				}

				// field access

				String accessStr = getAccessType(access, hasExtData);
				// The "external" sentinel is replaced by the access text stored in the bit field's
				// extension data.
				if (accessStr != null && accessStr.equals("external") && hasExtData) {
					accessStr = extData.getAccess();
				}
				addChild(emField, createElementByTagName("access", accessStr, false), indent + 2, true);
			}

			if (hasExtData) {

				// modified write value
				addChild(emField,
						createElementByTagName("modifiedWriteValues", extData.getModifiedWriteValues(), false),
						indent + 2, true);

				// write constrain
				addWriteConstraint(emField, extData.getWriteConstraint(), indent + 2);

				// read action
				addChild(emField, createElementByTagName("readAction", extData.getReadAction(), false),
						indent + 2, true);
			}

			// add enumeration fields
			EnumerationData enumData = bd.getEnumeration();

			// A derived field repeats its enumeration only when it is a different object from the
			// base's; this is an identity check, not equality.
			if (enumData != null) {
				if (isDerived) {
					if (enumData != derived.getEnumeration()) {
						addEnumeratedValues(emField, enumData, extData, indent + 2);
					}
				} else {
					addEnumeratedValues(emField, enumData, extData, indent + 2);
				}
			}

			numLine--;
			addChild(emFields, emField, indent + 1);
		}

		numLine--;
		addChild(parentElement, emFields, indent);
	}

	/**
	 * When the enumeration's name and value still match those recorded in the extension data, the
	 * full CMSIS enumeration list is written, one enumeratedValues element per entry. Otherwise
	 * the EnumerationData form is written.
	 */
	private void addEnumeratedValues(Element emField, EnumerationData enumData, CMSISBitfield extData, int indent) {

		String name = enumData.getName();
		String value = enumData.getValue();

		if (extData != null) {
			if (isEqualString(name, extData.getEnumeratedName())
					&& isEqualString(value, extData.getEnumeratedValue())) {
				// is used the CMSIS enumeration.
				CMSISEnumeration[] allEnumerationValues = extData.getAllEnumerationValues();

				for (int i = 0, length = allEnumerationValues.length; i < length; i++) {
					CMSISEnumeration cmsisEnum = allEnumerationValues[i];
					addEnumeratedValues(emField, cmsisEnum, indent);
				}

				return;
			}

			addEnumeratedValues(emField, enumData, indent);
		} else {
			addEnumeratedValues(emField, enumData, indent);
		}
	}

	/**
	 * A derived enumeration writes name and usage only where they differ from its base. Each map
	 * entry holds a key and a list of name and optional description, and empty lists are skipped.
	 * Entries follow HashMap iteration order, so their output order is not fixed.
	 */
	private void addEnumeratedValues(Element emField, CMSISEnumeration aenum, int indent) {

		if (aenum == null) {
			return;
		}

		// Enumeration Values
		Element emEnum = doc.createElement("enumeratedValues");

		CMSISEnumeration derivedEnum = aenum.getDerivedFrom();

		if (derivedEnum != null) {
			setAttribute(emEnum, "derivedFrom", derivedEnum.getName());

			if (!isEqualString(aenum.getName(), derivedEnum.getName())) {
				addChild(emEnum, createElementByTagName("name", aenum.getName(), false), indent + 1,
						true);
			}

			if (!isEqualString(aenum.getUsage(), derivedEnum.getUsage())) {
				addChild(emEnum, createElementByTagName("usage", aenum.getUsage(), false),
						indent + 1, true);
			}
		} else {
			addChild(emEnum, createElementByTagName("name", aenum.getName(), false), indent + 1, true);
			addChild(emEnum, createElementByTagName("usage", aenum.getUsage(), false), indent + 1,
					true);
		}

		HashMap<String, ArrayList<String>> valueList = aenum.getEnumeratedValue();

		for (Iterator<Map.Entry<String, ArrayList<String>>> iterator = valueList.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ArrayList<String>> myEntry = iterator.next();
			String key = myEntry.getKey();
			ArrayList<String> value = myEntry.getValue();
			if (value == null || value.size() == 0) {
				continue;
			}

			String name = value.get(0);
			Element emEnumValue = doc.createElement("enumeratedValue");
			addChild(emEnumValue, createElementByTagName("name", name, true), indent + 2, true);

			if (value.size() > 1) {
				addChild(emEnumValue, createElementByTagName("description", value.get(1), false),
						indent + 2, true);
			}

			// Keys "true" or "false", in any case, become isDefault; every other key becomes a
			// value element.
			int choice = (key.equalsIgnoreCase("true") || key.equalsIgnoreCase("false") ? 1 : 0);
			addEnumerationChoice(emEnumValue, key, indent + 2, choice);
			addChild(emEnum, emEnumValue, indent + 1);
		}

		addChild(emField, emEnum, indent);

	}

	/**
	 * The value string is split on commas, and each item's position becomes its value. Items equal
	 * to "NA" in any case are skipped but still use up their index, so "OFF,ON,NA,FAST" gives 0, 1
	 * and 3. The value must be non-null for splitString.
	 */
	private void addEnumeratedValues(Element parentElement, EnumerationData data, int indent) {

		Element emEnum = doc.createElement("enumeratedValues");
		CMSISEnumeration extData = (CMSISEnumeration) data.getExtData();
		boolean hasExtData = extData != null;
		CMSISEnumeration derivedEnum = null;

		if (hasExtData) {
			if (extData.getDerivedFrom() != null) {
				derivedEnum = extData.getDerivedFrom();

				setAttribute(emEnum, "derivedFrom", derivedEnum.getName());

			}
		}

		if (derivedEnum != null) {
			if (!isEqualString(data.getName(), derivedEnum.getName())) {
				addChild(emEnum, createElementByTagName("name", data.getName(), false), indent + 1,
						true);
			}
		} else {
			// Enumeration Values
			addChild(emEnum, createElementByTagName("name", data.getName(), false), indent + 1, true);

			if (hasExtData) {
				addChild(emEnum, createElementByTagName("usage", extData.getUsage(), false),
						indent + 1, true);
			}
		}

		String[] values = splitString(data.getValue());

		if (values.length != 0) {
			for (int i = 0; i < values.length; i++) {
				String value = values[i];

				if (!value.equalsIgnoreCase("NA")) {

					Element emEnumValue = doc.createElement("enumeratedValue");
					addChild(emEnumValue, createElementByTagName("name", value, true), indent + 2,
							true);

					addEnumerationChoice(emEnumValue, String.valueOf(i), indent + 2, 0);

					addChild(emEnum, emEnumValue, indent + 1);
				}
			}
		} else {
			Element emEnumValue = doc.createElement("enumeratedValue");
			addChild(emEnumValue, createElementByTagName("name", null, true), indent + 2, true);
			addEnumerationChoice(emEnumValue, String.valueOf(0), indent + 2, 0);
			addChild(emEnum, emEnumValue, indent + 1);
		}

		addChild(parentElement, emEnum, indent);
	}

	/**
	 * Choice 0 writes a value tag; any other choice writes isDefault.
	 */
	private void addEnumerationChoice(Element parentElement, String val, int indent, int choice) {

		switch (choice) {
		case 0:
			addChild(parentElement, createElementByTagName("value", val, false), indent, true);
			break;
		default:
			addChild(parentElement, createElementByTagName("isDefault", val, false), indent,
					true);
			break;
		}
	}

	/**
	 * Commas outside double quotes split items; the quotes themselves are kept, and each item is
	 * trimmed. For example, a, "b,c" ,d gives a, "b,c" and d, while a trailing comma adds a final
	 * empty item, so "a," gives "a" and "".
	 */
	private String[] splitString(String str) {

		ArrayList<String> argList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		int len = str.length();
		boolean inQuote = false;

		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c == '"') {
				inQuote = !inQuote;
			}
			if (i == len - 1 && c != ',') {
				sb.append(c);
			}
			if (((c == ',') && (!inQuote)) || (i == len - 1)) {
				String s = sb.toString().trim();
				argList.add(s.toString());
				// add empty value
				if (i == len - 1 && c == ',') {
					argList.add("");
				}
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		return argList.toArray(new String[] {});
	}

	/**
	 * @param mandatory
	 *            <strong> Only the mandatory element will add empty string when the
	 *            value is null or empty.</strong>
	 *
	 * @return Element
	 */
	private Element createElementByTagName(String tagName, String value, boolean mandatory) {

		// Returning null for an empty optional value is what makes addChild skip the tag.
		if (Tools.isEmpty(value)) {
			if (!mandatory) {
				return null;
			}

			value = "";
		}

		Element element = doc.createElement(tagName);
		Text text = doc.createTextNode(value);
		element.appendChild(text);

		return element;
	}

	/**
	 * Writes the four register-default tags in a fixed order, leaving out any that are empty.
	 */
	private void addRegisterPropertiesGroup(Element parentElement, int indent, String size, String access, String value,
			String mask) {
		addChild(parentElement, createElementByTagName("size", size, false), indent, true);
		addChild(parentElement, createElementByTagName("access", access, false), indent, true);
		addChild(parentElement, createElementByTagName("resetValue", value, false), indent, true);
		addChild(parentElement, createElementByTagName("resetMask", mask, false), indent, true);
	}

	/**
	 * Nothing is written when a derived register keeps its base's size and access.
	 */
	private void addRegisterProperitesGroup(Element emReg, int indent, String size, String access, CMSISRegister extData,
			CMSISPeripheral periExtData) {

		// nothing to write when size and access equal those of the derived register
		if (extData != null) {
			RegisterData rd = extData.getDerivedFrom();

			if (rd != null) {

				if (isEqualString(size, rd.getSize())) {

					if (isEqualString(access, rd.getAccess())) {
						return;
					}
				}
			}
		}

		// A size that Long.decode accepts is treated as bytes and turned into bits, so "4" or
		// "0x4" becomes "32". Anything else, and a literal "-1", which matches the sentinel, is
		// left unchanged.
		long l = 0;
		try {
			l = Long.decode(size);
		} catch (Exception e) {
			l = -1;
		}

		if (l != -1) {
			size = String.valueOf(l * 8);
		}

		access = getAccessType(access, extData != null);
		if ("external".equals(access)) {
			access = extData != null ? extData.getAccess() : "";
		}

		// The tags are also left out when size and access equal the peripheral's defaults. When
		// the peripheral has neither default, the board's CMSIS values are compared instead. That
		// fallback is checked only when the peripheral has extension data.
		if (periExtData != null) {
			String extSize = periExtData.getSize();
			String extAccess = periExtData.getAccess();

			if (Tools.isEmpty(extSize) && Tools.isEmpty(extAccess)) {
				// if there no external value in peripheral data, get from board data
				if (board.getExtData() != null) {
					extSize = ((CMSISBoard) board.getExtData()).getSize();
					extAccess = ((CMSISBoard) board.getExtData()).getAccess();

					if (isEqualString(size, extSize)) {

						if (isEqualString(access, extAccess)) {
							return; // ignore
						}
					}
				}

			} else {

				if (isEqualString(size, extSize)) {

					if (isEqualString(access, extAccess)) {
						return; // ignore
					}
				}

			}
		}

		// Without register extension data, reset value and mask are empty, so their tags are
		// omitted.
		String resetValue = extData == null ? "" : extData.getResetValue();
		String resetMask = extData == null ? "" : extData.getResetMask();
		addRegisterPropertiesGroup(emReg, indent, size, access, resetValue, resetMask);
	}

	/**
	 * Offset, size and usage are mandatory, so each block writes all three tags, even empty ones;
	 * the array must be non-null.
	 */
	private void addAddressBlock(Element parentElement, int indent, AddressBlock[] blocks) {
		for (int i = 0, length = blocks.length; i < length; i++) {

			AddressBlock b = blocks[i];
			Element emAddrBlock = doc.createElement("addressBlock");
			addChild(emAddrBlock, createElementByTagName("offset", b.getOffset(), true), indent + 1, true);
			addChild(emAddrBlock, createElementByTagName("size", b.getSize(), true), indent + 1, true);
			addChild(emAddrBlock, createElementByTagName("usage", b.getUsage(), true), indent + 1, true);

			addChild(parentElement, emAddrBlock, indent);
		}
	}

	/**
	 * Name and value are mandatory and written even when empty; the array must be non-null.
	 */
	private void addInterrupt(Element parentElement, int indent, Interrupt[] interrupts) {
		for (int i = 0, length = interrupts.length; i < length; i++) {

			Interrupt inter = interrupts[i];
			Element emInterrupt = doc.createElement("interrupt");
			addChild(emInterrupt, createElementByTagName("name", inter.getName(), true), indent + 1,
					true);
			addChild(emInterrupt, createElementByTagName("value", inter.getValue(), true),
					indent + 1, true);
			addChild(parentElement, emInterrupt, indent);
		}
	}

	private void addDimElementGroup(Element parentElement, int indent, String dim, String dimIncrement,
			String dimIndext) {
		addChild(parentElement, createElementByTagName("dim", dim, false), indent, true);
		addChild(parentElement, createElementByTagName("dimIncrement", dimIncrement, false), indent,
				true);
		addChild(parentElement, createElementByTagName("dimIndex", dimIndext, false), indent, true);
	}

	/**
	 * Writes "[high:low]". A missing low bit becomes 0 and a missing high bit copies the low bit,
	 * so low "3" alone gives "[3:3]" and high "7" alone gives "[7:0]". Both strings must be
	 * non-null.
	 */
	private void addBitFieldChoice(Element parentElement, BitFieldData data, int indent) {

		String lowBit = data.getLowBit();
		String highBit = data.getHighBit();

		// if both signs do not specify bit-range, exit the method
		if (lowBit.equals("") && highBit.equals("")) {
			return;
		}

		// If the lsb(Low bit) value is undefined,
		// assume the value as '0'.
		if (lowBit.equals("") && !highBit.equals("")) {
			lowBit = "0";
		} else if (!lowBit.equals("") && highBit.equals("")) {
			highBit = lowBit;
		}

		addChild(parentElement,
				createElementByTagName("bitRange", "[" + highBit + ":" + lowBit + "]", false), indent,
				true);

	}

	/**
	 * Only one form is written, in priority order: writeAsRead, then useEnumeratedValues, then a
	 * range. A range missing either bound returns before anything is attached.
	 */
	private void addWriteConstraint(Element parentElement, WriteConstraint value, int indent) {

		if (value == null) {
			return;
		}

		Element emWriteConstraint = doc.createElement("writeConstraint");

		if (value.getWriteAsRead() != null) {

			addChild(emWriteConstraint, createElementByTagName("writeAsRead",
					value.getWriteAsRead(), false), indent + 1, true);

		} else if (value.getUseEnumeratedValues() != null) {
			addChild(emWriteConstraint, createElementByTagName("useEnumeratedValues", value.getUseEnumeratedValues(),
					false), indent + 1, true);
		} else {
			if (value.getMaximum() == null || value.getMinimum() == null) {
				return;
			}

			Element emRan = doc.createElement("range");
			addChild(emRan, createElementByTagName("minimum", value.getMinimum(), false), indent + 2, true);
			addChild(emRan, createElementByTagName("maximum", value.getMaximum(), false), indent + 2, true);
			addChild(emWriteConstraint, emRan, indent + 1);
		}

		addChild(parentElement, emWriteConstraint, indent);
	}

	private String getValidTagName(String attribute, String constants) {
		return Tools.isEmpty(attribute) ? constants : attribute;
	}

	/**
	 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
	 */
	private boolean isEqualString(String current, String another) {
		return current == null ? (another == null ? true : false) : current.equals(another);
	}

	/**
	 * Both arguments are ignored. Any export failure is discarded, leaving contents null so that
	 * getContents returns null.
	 */
	private void buildContent(BoardData data, PeripheralData[] allData) {
		try {
			doExport();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the global validation mode from DataFactory; a null mode counts as not DS5.
	 */
	private boolean isDS5Mode() {
		if (DataFactory.getValidateMode() != null) {
			if (DataFactory.getValidateMode().equals(ValidationMode.DS5Mode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends a CRLF-terminated line with the current numLine, and only in DS5 mode.
	 */
	private void writeLog(String dataName, String value) {
		if (isDS5Mode()) {
			logContents.append("[Expression] line: " + numLine + ", " + dataName + ",  it has expression \"" + value
					+ "\" as base address\r\n");
		}
	}
}
