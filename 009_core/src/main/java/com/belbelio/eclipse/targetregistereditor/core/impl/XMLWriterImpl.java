/*
 * Serializes target board data into an XML document and keeps the resulting text. The constructor
 * builds an empty DOM and asks the subclass for the root element through createRootElement. It
 * then serializes the finished tree as UTF-8 into a byte buffer, copies the bytes to the given
 * stream and keeps them as contents. The protected add methods are the building blocks a subclass
 * calls while filling that root. Each one creates one element kind from its data object, nests
 * children such as gui_name, description, registers or bit fields, and attaches the result through
 * addChild, which inserts newline-and-space text nodes for layout. Every method works on the
 * single doc field, because DOM nodes can only be appended within the document that created them.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.convert.TargetConfigurationEditorException;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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

/**
 * Abstract implementation of the TCF file Writer
 * 
 */
public abstract class XMLWriterImpl implements XMLWriter {
	/**
	 * Source of all indentation text: a newline followed by a long run of spaces. addIndent takes
	 * a prefix of it, so its length caps the deepest level that can be indented exactly.
	 */
	private static final String strIndent = "\n                                                                                                                "; //$NON-NLS-1$

	
	/** TCF File schema definition */
	protected static final String xmlns = "http://com.belbelio.targetconfigurationeditor"; //$NON-NLS-1$
	/**
	 * The standard XML Schema instance namespace, used for the xsi prefix.
	 */
	protected static final String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
	/**
	 * A schemaLocation value pairs the namespace with a schema file, separated by a space; this
	 * one points at the board schema.
	 */
	protected static final String xsi_schemaLoaction = xmlns + " board-01.xsd"; //$NON-NLS-1$
	
	/**
	 * Same pairing as above, but for the peripheral library schema.
	 */
	protected static final String xsi_perSchemaLoaction = xmlns + " peripheralLib.xsd"; //$NON-NLS-1$

	/** The XML content of the TCF file being written */
	protected String contents;
	/**
	 * The DOM under construction. It is created in the constructor before createRootElement runs,
	 * and every helper creates its nodes from it.
	 */
	protected Document doc;

	/**
	 * Constructs a new <code>Writer</code>
	 * 
	 * @param tcfFile
	 * @param out
	 */
	public XMLWriterImpl(File tcfFile, OutputStream out){
		final DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		try {
			final DocumentBuilder db= dbf.newDocumentBuilder();
			// The document has to exist before createRootElement is called, since the helpers the
			// subclass uses there build nodes from doc.
			doc=db.newDocument();
			// This call runs inside the superclass constructor, before the subclass constructor
			// body and its field initializers run. Anything it needs must therefore come from
			// tcfFile or static state.
			Element root=createRootElement(tcfFile);
			doc.appendChild(root);
	        // Merges adjacent text nodes, such as back-to-back indent strings, and removes empty
	        // ones everywhere under the root.
	        doc.getDocumentElement().normalize();
	        
	        final TransformerFactory tf=TransformerFactory.newInstance();
	        final Transformer transformer=tf.newTransformer();
	        final DOMSource source=new DOMSource(doc);
			// The output declares and uses UTF-8. INDENT asks the transformer to indent on top of
			// the whitespace text nodes that addChild already inserted.
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			
	        // Serializing to memory first lets the same bytes go both to out and into contents.
	        final ByteArrayOutputStream os=new ByteArrayOutputStream();
			StreamResult result =  new StreamResult(os);  
			transformer.transform(source, result);
			// A null out means only contents is produced. The stream is flushed but not closed, so
			// the caller keeps ownership of it.
			if(out!=null) {
				out.write(os.toByteArray());
				out.flush();
			}
			
			// Decoded with the same charset the transformer was told to write.
			contents=new String(os.toByteArray(), StandardCharsets.UTF_8);
			os.flush();
			os.close();
		} catch (Exception e) {
			// Any failure, including one from createRootElement or from writing to out, surfaces
			// as an unchecked exception, so construction either completes or throws.
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Create root element.
	 * 
	 * @param tcfFile
	 * @return the root element
	 * @throws TargetConfigurationEditorException
	 */
	public abstract Element createRootElement(File tcfFile) throws TargetConfigurationEditorException;
	
	/**
	 * 
	 * @return the content of TCF File
	 */
	public String getContents() {
		// Set only by the constructor, and identical to the text written to the stream.
		return contents;
	}

	/**
	 * @param parent
	 * @param child
	 * @param indent
	 */
	protected void addChild(Element parent, Element child, int indent) {
		// Default layout: the child's closing tag also gets its own indented line.
		addChild(parent, child, indent, false);
	}
	
	/**
	 * Appends an indent text node to parent and then the child. Unless singleLine is set, it also
	 * appends the same indent inside the child, after the child's existing nodes, so the closing
	 * tag lines up with the opening one. Because that trailing indent is added here, all of the
	 * child's own children must be attached before this call. A null parent or child returns
	 * before any text is added, which is how optional elements that createElementByTagName
	 * returned as null drop out without stray whitespace.
	 */
	protected void addChild(Element parent, Element child, int indent, boolean singleLine) {
		if(parent==null || child==null)
			return;
		
		addIndent(parent, indent);

		if(!singleLine)
			addIndent(child, indent);
		
		parent.appendChild(child);
	}
	
	private void addIndent(Element em, int indent) {
		String s;

		try {
			// indent*4+1 keeps the leading newline plus four spaces per level. For example, indent
			// 0 yields just the newline, and indent 2 yields the newline and eight spaces.
			s=strIndent.substring(0, indent*4+1);
			
		} catch (Exception e) {
			// A negative indent, or one deeper than strIndent can supply, makes substring throw,
			// and the whole string is used instead.
			s=strIndent;
		}

		Text text=doc.createTextNode(s);
		em.appendChild(text);
	}

	/**
	 * 
	 * @param element
	 * @param field
	 * @param value
	 */
	protected void setAttribute(Element element, String field, String value) {
		// Optional attributes go through here, so an empty value leaves the attribute out. The
		// name attributes elsewhere call element.setAttribute directly, so they are written
		// without this check.
		if(Tools.isEmpty(value))
			return;

		element.setAttribute(field, value);

	}
	
	/**
	 * Encodes a tri-state flag. It returns null when isSet is false, and otherwise "true" or
	 * "false"; for example, isSet true with value false gives "false".
	 */
	protected String getBoolString(boolean isSet, boolean value) {
		return isSet ? String.valueOf(value) : null;
	}
	
	/**
	 * Add <code>memory</code> elements to XML file
	 * 
	 * @param board
	 * @param bd
	 * @param indent
	 */
	protected void addMemory(Element board, BoardData bd, int indent) {
		// Writes one memory element per entry of the board's memory array, with its children one
		// level deeper than indent.
		MemoryData[] datas =bd.getMemory();
		
		for(MemoryData data : datas){
			Element emMem = doc.createElement("memory"); //$NON-NLS-1$
			emMem.setAttribute("name", data.getName()); //$NON-NLS-1$
			
			final IMemoryData d=data.getRelativeToData();
			// base_addr precedence: the name of the data this memory is relative to comes first.
			// Next, only in DS5Mode and for an expression-based memory, the expression is used if
			// it is not empty. Otherwise null is handed to the helper.
			if(d!=null)
				setAttribute(emMem, "base_addr", d.getName()); //$NON-NLS-1$
			else if(Validator.getMode().equals(ValidationMode.DS5Mode) && data.isExpression()) {
				if(!Tools.isEmpty(data.getExpression()))
					setAttribute(emMem, "base_addr", data.getExpression()); //$NON-NLS-1$
			} else
				setAttribute(emMem, "base_addr", null); //$NON-NLS-1$
			
						
			setAttribute(emMem, "offset", data.getOffset()); //$NON-NLS-1$
			setAttribute(emMem, "size", data.getSize()); //$NON-NLS-1$
			setAttribute(emMem, "width", data.getWidth()); //$NON-NLS-1$
			setAttribute(emMem, "access", data.getAccess()); //$NON-NLS-1$
			setAttribute(emMem, "wait_states", data.getWait_states()); //$NON-NLS-1$
			// volatile, no_sw_bkpts, internal and conditional are tri-state flags, so each is
			// passed through getBoolString.
			setAttribute(emMem, "volatile", getBoolString(data.isSetVolatile(), data.isVolatile())); //$NON-NLS-1$
			setAttribute(emMem, "shared", data.getShared()); //$NON-NLS-1$
			setAttribute(emMem, "sharedId", data.getSharedId()); //$NON-NLS-1$
			setAttribute(emMem, "no_sw_bkpts", getBoolString(data.isSetNo_sw_bkpts(), data.isNo_sw_bkpts())); //$NON-NLS-1$
			setAttribute(emMem, "internal", getBoolString(data.isSetInternal(), data.isInternal())); //$NON-NLS-1$
			setAttribute(emMem, "access_rule", data.getAccess_rule()); //$NON-NLS-1$
			// The address type is stored under the tz_world attribute name.
			setAttribute(emMem, "tz_world", data.getAddressType()); //$NON-NLS-1$

			setAttribute(emMem, "conditional", getBoolString(data.isSetConditional(), data.isConditional())); //$NON-NLS-1$
			final PowerDomain powerDomain=data.getRefPowerDomain();
			setAttribute(emMem, "power_domain_id", powerDomain==null ? null : powerDomain.getName()); //$NON-NLS-1$
			
			//Add a gui_name element
			Element emGuiName = createElementByTagName("gui_name", data.getDescriptionLanguage(), data.getGUIName()); //$NON-NLS-1$
			// gui_name and description are each written on one line. When their text is empty,
			// createElementByTagName returns null and addChild skips them.
			addChild(emMem, emGuiName, indent+1, true);
			
			//Add a description element
			Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription()); //$NON-NLS-1$
			addChild(emMem, emDescrip, indent+1, true);
			
			// Remappable memories get an enable_rule child. addMapRule repeats this check, so a
			// direct call on non-remappable data writes nothing.
			if(data.isRemappable())
				addMapRule(emMem, data, indent+1);
			
			addParameters(emMem, data, indent+1);
			
			// Attached last, after all of its children, as addChild requires.
			addChild(board, emMem, indent);
		}
	}
	
	/** 
	 * Add <code>MapRule</code> elements to XML file
	 * 
	 * @param parentElement
	 * @param memData
	 * @param indent
	 */
	protected void addMapRule(Element parentElement, MemoryData memData, int indent) {
		if(!memData.isRemappable())
			return;
		
		MapRuleData data=memData.getMapRule();
		Element emMapRule = doc.createElement("enable_rule"); //$NON-NLS-1$
		TargetData d=data.getRegister();
		emMapRule.setAttribute("name", data.getName()); //$NON-NLS-1$
		// controlId is the name of the register the rule refers to; without a register, null is
		// passed instead.
		setAttribute(emMapRule, "controlId", d==null ? null : d.getName()); //$NON-NLS-1$
		setAttribute(emMapRule, "mask", data.getMask()); //$NON-NLS-1$
		setAttribute(emMapRule, "value", data.getValue()); //$NON-NLS-1$
		setAttribute(emMapRule, "trigger", data.getTrigger()); //$NON-NLS-1$
		
		//Add a gui_name element
		Element emGuiName = createElementByTagName("gui_name", memData.getDescriptionLanguage(), data.getGUIName()); //$NON-NLS-1$
		addChild(emMapRule, emGuiName, indent+1, true);
				
		addChild(parentElement, emMapRule, indent);
	}
	
	/**
	 * Add <code>enumeration</code> element to XML file
	 * 
	 * @param parentElement
	 * @param datas
	 * @param indent
	 */
	protected void addEnumeration(Element parentElement, EnumerationData[] datas, int indent) {
		for(EnumerationData data : datas){
			Element emEnum = doc.createElement("enumeration"); //$NON-NLS-1$
			emEnum.setAttribute("name", data.getName()); //$NON-NLS-1$
			
			//Add a description
			Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription()); //$NON-NLS-1$
			addChild(emEnum, emDescrip, indent+1,true);
			
			// The cast requires every entry to be an EnumerationDataImpl. Each value row is read
			// as [0] name, [1] number and [2] gui name, so a row needs at least three entries.
			ArrayList<String[]> vList=((EnumerationDataImpl)data).getValueList();
			for(String[] vs : vList){
				
				Element emValue = doc.createElement("enumItem"); //$NON-NLS-1$
				emValue.setAttribute("name", vs[0]); //$NON-NLS-1$
				
				setAttribute(emValue, "number", vs[1]); //$NON-NLS-1$
				
				//Add a gui_name
				Element emGuiName = createElementByTagName("gui_name", data.getDescriptionLanguage(), vs[2]); //$NON-NLS-1$
				// Items sit one level below the enumeration, and each item's gui_name one level
				// below that.
				addChild(emValue, emGuiName, indent+2,true);
				
				addChild(emEnum, emValue, indent+1);			
			}
			
			addChild(parentElement, emEnum, indent);
		}

	}

	/**
	 * Add <code>power_domain</code> element to XML file
	 * 
	 * @param emboard
	 * @param board
	 * @param indent
	 */
	protected void addPowerDomain(Element emboard, BoardData board, int indent) {
		PowerDomain[] datas=board.getPowerDomain();
		for(PowerDomain data : datas){
			Element emPD = doc.createElement("power_domain"); //$NON-NLS-1$
			emPD.setAttribute("name", data.getName()); //$NON-NLS-1$
			
			SupportRule[] rules=data.getSupportRule();
			// Each support rule becomes a wakeup_condition child one level deeper, added before
			// the power_domain element itself is attached.
			for(SupportRule rule : rules)
				addSupportRule(emPD, rule, indent+1);
			
			addChild(emboard, emPD, indent);
		}
	}
	
	/**
	 * Add <code>wakeup_condition</code> element to XML file
	 * 
	 * @param emPd emPd
	 * @param rule
	 * @param indent
	 */
	private void addSupportRule(Element emPd, SupportRule rule, int indent) {

		// This element gets no name attribute; it is described only by its control register, mask,
		// value and states.
		Element emSupportRule = doc.createElement("wakeup_condition"); //$NON-NLS-1$
		TargetData d=rule.getRegister();
		setAttribute(emSupportRule, "controlId", d==null ? null : d.getName()); //$NON-NLS-1$
		setAttribute(emSupportRule, "mask", rule.getMask()); //$NON-NLS-1$
		setAttribute(emSupportRule, "value", rule.getValue()); //$NON-NLS-1$
		setAttribute(emSupportRule, "states", rule.getStates()); //$NON-NLS-1$
		
		addChild(emPd, emSupportRule, indent);

	}

	/**
	 * Add group views to XML file
	 * 
	 * @param parentElement
	 * @param groups
	 * @param indent
	 * @param isTVF 
	 * @param tvfFile 
	 */
	protected void addGroupView(Element parentElement, GroupView[] groups, int indent, boolean isTVF, File tvfFile) {
		// Nothing is written for a null or empty array, not even an empty view element.
		if(groups==null || groups.length<=0) {
			return;
		}
		
		Element emView = null;
		// For TVF output the groups go straight into parentElement. Decrementing indent places the
		// group_view elements, written at indent+1, at the original indent. For example, with
		// indent 2 a group_view lands at level 2 here, while otherwise view is at 2 and group_view
		// at 3.
		if(isTVF) {
			emView=parentElement;
			indent--;
		} else {
			emView=doc.createElement("view"); //$NON-NLS-1$		
		}
		
		for(GroupView group : groups){
			switch(group.getType()){
			case GROUP:
			{
				Element emGroup = doc.createElement("group_view"); //$NON-NLS-1$				
				setAttribute(emGroup, "id", group.getGroupId()); //$NON-NLS-1$
				setAttribute(emGroup, "name", group.getGroupName()); //$NON-NLS-1$			    
				GroupView[] items=group.getAllGroupTtems();
			    // Nested entries start two levels below indent: one level for this group_view and
			    // one more for its contents.
			    appendChildren(items,emGroup,indent+2);
			    addChild(emView, emGroup, indent+1);
			    break;
			    }
			case GROUPITEM:
			{
				final Element emGroupItem = doc.createElement("group_item"); //$NON-NLS-1$
									
				// A group item without peripheral data is created but never attached, so it does
				// not appear in the output.
				if(group.getPeripheralData() != null){
					final PeripheralData pData = group.getPeripheralData();					
					setAttribute(emGroupItem, "peripheral", pData.getName()); //$NON-NLS-1$
					addChild(emView, emGroupItem, indent+1, true);			
				}
				break;
				}
			// Entries of any other view type are ignored.
			default:
				break;
			}
		}
		// Only the non-TVF path created a wrapper element, so only that path attaches one; the TVF
		// groups are already in parentElement.
		if(!isTVF) {		
			addChild(parentElement, emView, indent);		
		}
	}

	/**
	 * Append children to parent element
	 * 
	 * @param items
	 * @param emGroup
	 * @param indent
	 */
	private void appendChildren(GroupView[] items, Element emGroup, int indent) {
		// Handles nested levels with the same two cases as addGroupView. Each nested group adds
		// one indent level through recursion and is filled before it is attached to its parent, as
		// addChild requires. An empty array writes nothing.
		if(items.length >0){
			for(GroupView item : items){
				if(item.getType().equals(GroupView.ViewType.GROUPITEM)){
					final Element emGroupItem = doc.createElement("group_item"); //$NON-NLS-1$								
					if(item.getPeripheralData() != null){
						final PeripheralData pData = item.getPeripheralData();						
						setAttribute(emGroupItem, "peripheral", pData.getName()); //$NON-NLS-1$
						addChild(emGroup, emGroupItem, indent, true);
					}
				} else if(item.getType().equals(GroupView.ViewType.GROUP)){
					final Element emGroupViewItem=doc.createElement("group_view"); //$NON-NLS-1$
					setAttribute(emGroupViewItem, "id", item.getGroupId()); //$NON-NLS-1$
					setAttribute(emGroupViewItem, "name", item.getGroupName()); //$NON-NLS-1$
					final GroupView[] childItems=item.getAllGroupTtems();
				    final int tempIndent=indent;
				    appendChildren(childItems,emGroupViewItem,tempIndent+1);
					addChild(emGroup, emGroupViewItem, indent);
				}
			}
		}
	}

	/**
	 * Add <code>parameters</code> element to XML file
	 * 
	 * @param parentElement
	 * @param data
	 * @param indent
	 */
	protected void addParameters(Element parentElement, IMemoryData data, int indent) {
		ParameterData param=null;
		// Only MemoryData instances carry parameters; for any other IMemoryData nothing is
		// written.
		if(data instanceof MemoryData)
			param=((MemoryData)data).getParameters();
	
		if(param==null)
			return;
	
		// One parameters element is written per context. Each row is read as [0] name and [1]
		// value, and each param element is written on a single line.
		for(String context : param.getContexts()){
			final String[][] params=param.getParameters(context);
			final Element emParam = doc.createElement("parameters"); //$NON-NLS-1$
			setAttribute(emParam, "contexts",  context); //$NON-NLS-1$
			for(int i=0; i<params.length; i++){
				final Element pm = doc.createElement("param"); //$NON-NLS-1$
				setAttribute(pm, "name", params[i][0]); //$NON-NLS-1$
				setAttribute(pm, "value", params[i][1]); //$NON-NLS-1$
				addChild(emParam, pm, indent+1, true);
			}
		
			addChild(parentElement, emParam, indent);
		}
	}

	/**
	 * Add <code>peripheral</code> element to XML file
	 * 
	 * @param board
	 * @param bd
	 * @param indent
	 */
	protected void addPeripheral(Element board, BoardData bd, int indent) {
		final PeripheralData[] datas = bd.getPeripherals();
		
		for(PeripheralData data : datas){
			final Element emPeriph = doc.createElement("peripheral"); //$NON-NLS-1$
			emPeriph.setAttribute("name", data.getName()); //$NON-NLS-1$
			// base_addr follows the same precedence as in addMemory.
			final IMemoryData d=data.getRelativeToData();
			if(d!=null)
				setAttribute(emPeriph, "base_addr", d.getName()); //$NON-NLS-1$
			else if(Validator.getMode().equals(ValidationMode.DS5Mode) && data.isExpression()) {
				if(!Tools.isEmpty(data.getExpression()))
					setAttribute(emPeriph, "base_addr", data.getExpression()); //$NON-NLS-1$
			} else
				setAttribute(emPeriph, "base_addr", null); //$NON-NLS-1$
						
			setAttribute(emPeriph, "offset", data.getOffset()); //$NON-NLS-1$
			setAttribute(emPeriph, "size", data.getSize()); //$NON-NLS-1$
			setAttribute(emPeriph, "width", data.getWidth()); //$NON-NLS-1$
			setAttribute(emPeriph, "access", data.getAccess()); //$NON-NLS-1$
			setAttribute(emPeriph, "type", data.getType()); //$NON-NLS-1$
			setAttribute(emPeriph, "address_type", data.getAddressType()); //$NON-NLS-1$
			final PowerDomain powerDomain=data.getRefPowerDomain();
			setAttribute(emPeriph, "power_domain_id", powerDomain==null ? null : powerDomain.getName()); //$NON-NLS-1$
			setAttribute(emPeriph, "conditional", getBoolString(data.isSetConditional(), data.isConditional())); //$NON-NLS-1$
			
			//Add a gui name
			final Element emGuiName = createElementByTagName("gui_name", data.getDescriptionLanguage(), data.getGUIName()); //$NON-NLS-1$
			addChild(emPeriph, emGuiName, indent+1, true);
			
			//Add a description
			final Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription()); //$NON-NLS-1$
			addChild(emPeriph, emDescrip, indent+1, true);
				
			// Registers and then parameters follow gui_name and description, in the order the
			// children are appended.
			final RegisterData[] regDatas = data.getRegisters();
			addRegister(emPeriph, regDatas, indent+1);
			addParameters(emPeriph, data, indent+1);
			
			addChild(board, emPeriph, indent);
		}
	}
	
	/**
	 * Add <code>register</code> element to XML file
	 * 
	 * @param parentElement
	 * @param datas
	 * @param indent
	 */
	protected void addRegister(Element parentElement, RegisterData[] datas, int indent) {
		for(RegisterData data : datas){
			final Element emReg = doc.createElement("register"); //$NON-NLS-1$
			emReg.setAttribute("name", data.getName()); //$NON-NLS-1$
			// base_addr follows the same precedence as in addMemory.
			final IMemoryData d=data.getRelativeToData();
			if(d!=null)
				setAttribute(emReg, "base_addr", d.getName()); //$NON-NLS-1$
			else if(Validator.getMode().equals(ValidationMode.DS5Mode) && data.isExpression()) {
				if(!Tools.isEmpty(data.getExpression()))
					setAttribute(emReg, "base_addr", data.getExpression()); //$NON-NLS-1$
			} else
				setAttribute(emReg, "base_addr", null); //$NON-NLS-1$
			
			setAttribute(emReg, "offset", data.getOffset()); //$NON-NLS-1$
			setAttribute(emReg, "size", data.getSize()); //$NON-NLS-1$
			setAttribute(emReg, "access_size", data.getAccess_size()); //$NON-NLS-1$
			setAttribute(emReg, "reset_value", data.getResetValue()); //$NON-NLS-1$
			setAttribute(emReg, "reset_mask", data.getResetMask()); //$NON-NLS-1$
			setAttribute(emReg, "access", data.getAccess()); //$NON-NLS-1$
			setAttribute(emReg, "memory_type", data.getMemory_type()); //$NON-NLS-1$
			// References the enumeration by its name, the same name addEnumeration writes on the
			// enumeration element.
			setAttribute(emReg, "enumerationId", data.getEnumeration()==null ? null : data.getEnumeration().getName()); //$NON-NLS-1$
			setAttribute(emReg, "type", data.getType()); //$NON-NLS-1$
			// Unlike in memory elements, volatile here is a string written as given, not a
			// tri-state flag.
			setAttribute(emReg, "volatile", data.getVolatile()); //$NON-NLS-1$
			final PowerDomain powerDomain=data.getRefPowerDomain();
			setAttribute(emReg, "power_domain_id", powerDomain==null ? null : powerDomain.getName()); //$NON-NLS-1$
			setAttribute(emReg, "conditional", getBoolString(data.isSetConditional(), data.isConditional())); //$NON-NLS-1$
			
			//Add a gui name to the Register
			final Element emGuiName = createElementByTagName("gui_name", data.getDescriptionLanguage(), data.getGUIName()); //$NON-NLS-1$
			addChild(emReg, emGuiName, indent+1, true);
			
			// Add a description to the Register
			final Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription()); //$NON-NLS-1$
			addChild(emReg, emDescrip, indent+1, true);
		
			// Bit fields are appended after gui_name and description, so they follow them inside
			// the register.
			addBitField(emReg, data, indent+1);		
			addChild(parentElement, emReg, indent);
	
		}
		
	}

	/**
	 * Add <code>bitField</code> element to XML file
	 * 
	 * @param parentElement
	 * @param regData
	 * @param indent
	 */
	private void addBitField(Element parentElement, RegisterData regData, int indent) {
		final BitFieldData[] datas = regData.getBitFields();
		
		for(BitFieldData data : datas){
			final Element emBitField = doc.createElement("bitField"); //$NON-NLS-1$
			emBitField.setAttribute("name", data.getName());//$NON-NLS-1$
			// The low and high bit values are written as given; nothing here checks their order or
			// range.
			setAttribute(emBitField, "low_bit", data.getLowBit()); //$NON-NLS-1$
			setAttribute(emBitField, "high_bit", data.getHighBit()); //$NON-NLS-1$
			setAttribute(emBitField, "access", data.getAccess());//$NON-NLS-1$
			final EnumerationData ed=data.getEnumeration();
			setAttribute(emBitField, "enumerationId", ed==null ? null : ed.getName());//$NON-NLS-1$
			// signed and conditional are tri-state flags, so each passes through getBoolString;
			// volatile is a plain string.
			setAttribute(emBitField, "signed", getBoolString(data.isSetSigned(), data.isSigned()));//$NON-NLS-1$
			setAttribute(emBitField, "volatile", data.getVolatile()); //$NON-NLS-1$
			setAttribute(emBitField, "conditional", getBoolString(data.isSetConditional(), data.isConditional())); //$NON-NLS-1$
			
			final Element emGuiName = createElementByTagName("gui_name", data.getDescriptionLanguage(), data.getGUIName()); //$NON-NLS-1$
			addChild(emBitField, emGuiName, indent+1, true);
			
			// Add description to this element
			final Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription()); //$NON-NLS-1$
			addChild(emBitField, emDescrip, indent+1, true);
			
			addChild(parentElement, emBitField, indent);
		}
	}

	/**
	 * Create an Element with <code>tagName</code> and Text content of <code>value</code>
	 * @param tagName
	 * @param lang
	 * @param value
	 * 
	 * @return the created Element, or null if <code>value</code> is empty
	 */
	protected Element createElementByTagName(String tagName, String lang, String value) {

		// Empty text yields null rather than an empty element. Callers hand that null to addChild,
		// which then adds nothing.
		if(Tools.isEmpty(value)){
			return null;
		}

		Element element=doc.createElement(tagName);
		// The language attribute is left out when lang is empty, but the element is still created
		// with its text.
		setAttribute(element, "language", lang);//$NON-NLS-1$
		Text text = doc.createTextNode(value);
		element.appendChild(text);
		return element;
	}

}
