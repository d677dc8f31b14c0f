/*
 * Reads a device description XML file (`tcfFile`) into a list of `BoardData` objects. It also
 * records the file's include files and a datasheet taken from its leading comment. `parseDocument`
 * runs `addDatasheet`, `addInlcudeFile` and `addBoard`, in that order. `addBoard` fills each board
 * from its child elements, attaches a C header or CMSIS file if one is named, and then appends the
 * board. Three kinds of names cannot be resolved while reading: inherited boards, memory base
 * references and support-rule control registers. These are parked in maps and resolved later, each
 * at a fixed point. `init` must run before parsing or before the getters are called, because it
 * creates the collections they use.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICHeadParser;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.cmsis.CMSISXMLParser;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.CPUInfo;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Supplies the schema and the `Device` target type to `XMLParserImpl`, and turns the parsed DOM
 * into board data. `isCanceled`, `tcfFile`, `currentBoard` and `unresolvedBaseMap` are shared with
 * the superclass.
 */
public class DeviceParserImpl extends XMLParserImpl {

	/**
	 * Files from the single `include` element, in attribute order. Missing files are still added.
	 * This list is searched for an inherited board when none of this file's boards matches.
	 */
	private	ArrayList<File> fIncludeFileList;
	/**
	 * Boards in document order. A board is added only after all of its children, its external file
	 * and its support rules have been processed.
	 */
	private ArrayList<BoardData>	fBoardList;
	/**
	 * Maps each board to its `inheritsId` name. These are resolved only after every board is read,
	 * so a board may inherit from one that appears later in the file.
	 */
	private	HashMap<BoardData, String> fUnresolvedBoardMap;
	/**
	 * Maps each support rule to its `controlId` register name. `addSupportRule` fills it while one
	 * board is being parsed. `resovleSupportRule` empties it at the end of that board, so names
	 * resolve only against the board that owns the rule.
	 */
	private HashMap<SupportRule, String> fUnresolvedControlMap;
	
	public DeviceParserImpl(File tcfFile) {
		super(tcfFile);
	}

	@Override
	public File[] getIncludeFiles() {
		// Returns a new array on each call. It depends on `init` having created the list.
		return fIncludeFileList.toArray(new File[0]);
	}

	@Override
	public BoardData[] getBoards() {
		return fBoardList.toArray(new BoardData[0]);
	}

	@Override
	protected void init() {
		// The superclass state is initialised first. Then new collections are created, so a
		// repeated parse starts with no leftover boards or pending names.
		super.init();
		fIncludeFileList = new ArrayList<File>(); 
		fBoardList = new ArrayList<BoardData>();
		fUnresolvedBoardMap = new HashMap<BoardData, String>();
		fUnresolvedControlMap = new HashMap<SupportRule, String>();
	}

	@Override
	protected void parseDocument(Document doc) {
		Element root = doc.getDocumentElement();
		
		// The datasheet is read from the raw file text and does not depend on the DOM. Include
		// files are read before boards, and all boards exist before the resolution passes below
		// run.
		addDatasheet();
		addInlcudeFile(root);
		addBoard(root);
		
		// Handling the inherits board.
		for(BoardData data : fUnresolvedBoardMap.keySet()) {
			if (isCanceled) {
				return;
			}
			
			String s = fUnresolvedBoardMap.get(data);
			resolveInheritsBoard(data, s);
		}
		
		// Handling the memory or peripheral data which have a reference.
		HashMap<IMemoryData, Object> baseMap = new LinkedHashMap<IMemoryData, Object>();
		for(TargetData data : unresolvedBaseMap.keySet()) {
			if (isCanceled) {
				return;
			}
			
			String s = unresolvedBaseMap.get(data);
			IMemoryData md = (IMemoryData)data;
			IDataContainer container = data.getContainer();
			TargetData td = null;
			// Searches the owning board for a Memory with that name, then for a Peripheral, then
			// repeats on its inherited board, and so on up the chain. The walk stops at the first
			// match or at a container that is not a `BoardData`, null included. This is why
			// inherited boards are resolved first. Example: memory M in board B has base "SRAM". B
			// has no SRAM, but B inherits A, which defines it, so `td` becomes A's SRAM.
			while (container instanceof BoardData) {
				td = container.resolveDataByName(s, TargetDataType.Memory, null);
				if(td == null) {
					td = container.resolveDataByName(s, TargetDataType.Peripheral, null);
				}
				if(td != null) {
					break;
				}
				container = ((BoardData)container).getInheritsBoard();
			}
			// If the found data is not an `IMemoryData`, the cast throws and this entry is left
			// out of `baseMap`. Outside DS5 mode, a base that was not found is passed on as null.
			try {
				// In DS5 mode, if the relative memory can't be found, the memory data is handled as an expression.
				if (Validator.getMode().equals(ValidationMode.DS5Mode)) {
					if (td == null) {
						md.setExpression(s);
						md.setIsExpression(true);
						baseMap.put(md, s);
					} else {
						IMemoryData base = (IMemoryData)td;
						baseMap.put(md, base);	
					}
				} else {
					IMemoryData base = (IMemoryData)td;
					md.setRelativeToData(base);
					baseMap.put(md, base);
				}
			} catch (ClassCastException e) {

			}
		}
		
		// Second pass: applies each stored relation. In DS5 mode the first pass did not call
		// `setRelativeToData` for found bases, so this is where they are linked. String values are
		// set again as expressions.
		for(Map.Entry<IMemoryData, Object> entry : baseMap.entrySet()) {
			// Resolved the memory data's relationship.
			Object obj = entry.getValue();
			if (obj instanceof IMemoryData) {
				entry.getKey().setRelativeToData((IMemoryData)obj);
			} else {
				if (Validator.getMode().equals(ValidationMode.DS5Mode)) {
					entry.getKey().setIsExpression(true);
					entry.getKey().setExpression(obj.toString());
				}
			}
		}			
	}

	/**
	 * Handles every `import` element under the board node, at any depth. A library path that does
	 * not exist and has no parent directory is retried relative to the tcf file's directory. For
	 * example, "lib.xml" becomes "<dir>/lib.xml", but "sub/lib.xml" is not rebased. A missing file
	 * is reported as Fatal but is still passed to `XMLTypeChecker`.
	 */
	private void addImportLibrary(BoardData board, Node nd) {
		NodeList nl = ((Element)nd).getElementsByTagName("import");
		for (int i=0; i< nl.getLength(); i++) {
			if (isCanceled) {
				return;
			}
			
			Node node = nl.item(i);
			HashMap<String, String> map = getAttrList(node);
			// An import whose attribute map is null is skipped.
			if (map == null) {
				continue;
			}
			
			File file = null;
			String id = map.get("id");
			String name = map.get("name");
			String fName = map.get("library");
			String base = map.get("base");
			
			if(!Tools.isEmpty(fName)) {
				file = new File(fName);
				String path = tcfFile.getParent();
				if (!file.exists() && file.getParentFile() == null) {
					file = new File(path + File.separator + fName);
				}
				if (!file.exists()) {
					reportError(new ConversionStatusMsg("File does not exist: " + fName, ConversionStatusMsg.Severity.Fatal));
				}
			}
			if(file != null) {
				XMLTypeChecker checker = new XMLTypeChecker(file);
				TargetDataType type = null;
				// Only peripheral and memory libraries are accepted. Any other type returns from
				// the whole method, so later imports of this board are not processed.
				switch (checker.getXMLType()) {
				case PeripheralLib:
					type = TargetDataType.PeripheralLib;
					break;
				case MemoryLib:
					type = TargetDataType.MemoryLib;
					break;
				default:
					return;
				}
				
				// The tcf file's directory is passed as well as the library file itself.
				board.addLibraryData(type, id, name, base, file, tcfFile.getParent());
			}
		}
	}
	
	/**
	 * Looks for a board whose name equals `inheritsName`. It first checks this file's boards,
	 * skipping `bd` itself by identity. It then checks every board of each include file, loaded
	 * through `DataFactory.createTargetBoard(file, false)`. The first match wins. An exception
	 * from `setInheritsBoard` is ignored, and the method still returns without reporting anything.
	 * Only when nothing matches is a Fatal error reported.
	 */
	private void resolveInheritsBoard(BoardData bd, String inheritsName) {
		if (Tools.isEmpty(inheritsName)) {
			return;
		}
		
		for (BoardData board : fBoardList) {
			if( board != bd) {
				if(inheritsName.equals(board.getName())) {
					try {
						bd.setInheritsBoard(board);
					} catch (Exception e) {

					}
					return;
				}
			}
		}
		for (File file : fIncludeFileList) {
			TargetBoard target = DataFactory.createTargetBoard(file, false);
			BoardData[] boards = target.getAllBoards();
			for (BoardData board : boards) {
				if(inheritsName.equals(board.getName())) {
					try {
						bd.setInheritsBoard(board);
					} catch (Exception e) {

					}
					return;
				}
			}
		}
		
		reportError(new ConversionStatusMsg("Can't find inherits board " + inheritsName, ConversionStatusMsg.Severity.Fatal));
	}
	
	/**
	 * Scans the raw lines of the tcf file. The first line that is a whole one-line comment becomes
	 * the datasheet, with its markers removed. Scanning stops at the first line containing a
	 * closing or self-closing tag, so only comments before that point count. Example: `<!-- ds.pdf
	 * -->` gives " ds.pdf ", because trimming happens before the markers are removed. Read errors
	 * leave the datasheet unset.
	 */
	private void addDatasheet() {
		BufferedReader in = null;
		TargetBoard target = DataFactory.createTargetBoard(tcfFile);
		try {
			in = new BufferedReader(new FileReader(tcfFile));
			// Assume the start is a comment <!-- -->;
			while(true) {
				String scmd = in.readLine();
				if (scmd == null)
					break;

				String s = scmd.trim();
				if (s.startsWith("<!--") && s.endsWith("-->")) {
					s = s.replace("<!--", "");
					s = s.replace("-->", "");
					target.setDatasheet(s);
					break;
				} else {
					if (s.contains("</") || s.contains("/>")) {
						break;
					}
				}
			}
		} catch (IOException e) {
		} finally {
			// The reader is closed on every path, including after an I/O error.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore is safe.
				}
			}
		}
	}
	
	/**
	 * Acts only when there is exactly one `include` element. With none or several, nothing is
	 * recorded. The `file` attribute is a comma-separated list, and blank entries are skipped.
	 * Example: "a.xml, ,b.xml" gives a.xml and b.xml.
	 */
	private void addInlcudeFile(Element root) {
		NodeList nl = root.getElementsByTagName("include");
		if (nl.getLength() == 1) {
			Node node = nl.item(0);
			HashMap<String, String> map = getAttrList(node);
			if (map == null) {
				return;
			}
			String files = map.get("file");
			if (files != null && files.trim().length() > 0) {
				String[] fs = files.split(",");
				String path = tcfFile.getParent(); 
				
				TargetBoard target = DataFactory.createTargetBoard(tcfFile);
				
				for(String filename : fs) {
					if (filename.trim().length() == 0)
						continue;
					filename = filename.trim();
					File fileObj = new File(filename);
					// A name that does not exist as given and has no parent directory is looked up
					// next to the tcf file.
					if (!fileObj.exists() && fileObj.getParentFile() == null) {
						fileObj = new File(path + File.separator + filename);
					}
					if (!fileObj.exists()) {
						reportError(new ConversionStatusMsg("File does not exist: " + filename, ConversionStatusMsg.Severity.Fatal));
					}
					// A missing file is still added to both lists after the error is reported.
					// Exceptions from the target board are ignored.
					fIncludeFileList.add(fileObj);
					try {
						target.addIncludeFile(fileObj);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Creates one `BoardData` for every `board` element found at any depth under the root.
	 * `currentBoard` is set first, because the helpers `addConcatRegs` and the language setting
	 * work through it.
	 */
	private void addBoard(Element root) {
		NodeList nl = root.getElementsByTagName("board");
		for (int i=0; i< nl.getLength(); i++) {
			if (isCanceled) {
				return;
			}
			
			Node node = nl.item(i);
			if (node != null) {
				BoardData board = DataFactory.createBoardData();		
				currentBoard = board;
				HashMap<String, String> map = getAttrList(node);
				
				board.setType(map.get("type"));
				board.setSw_bkpts(map.get("sw_bkpts"));
				board.setEndianess(map.get("endianess"));
				board.setTrustZone(map.get("trustzone"));
				board.setPowerDomainSupport(map.get("power_domain_support"));
				board.setConnectMode(map.get("connect_mode"));
				board.setDisconnectMode(map.get("disconnect_mode"));
				
				// Temp variable
				String externalName = map.get("external_data");
				String inheritsName = map.get("inheritsId");
				// The `inheritsId` is recorded for later resolution only when `Tools.isSolid`
				// accepts it.
				if (Tools.isSolid(inheritsName)) {
					fUnresolvedBoardMap.put(board, inheritsName);
				}
				
				board.setName(map.get("name"));
				// The language of each localized string is set on the board before its value is
				// stored.
				LangString ls = getInfoByTagName(node, "category");
				if (ls != null) {
					currentBoard.setCurrentLanguage(ls.getLanguage());
					board.setCategory(ls.getValue());
				}
				ls = getInfoByTagName(node, "description");
				if (ls != null) {
					currentBoard.setCurrentLanguage(ls.getLanguage());
					board.setDescription(ls.getValue());
				}
				
				// The order matters. Peripherals and registers are added before `addConcatRegs`,
				// which resolves register names right away. Power domains collect support rules
				// that are resolved at the end of this board. Group views come after peripherals,
				// because group items look peripherals up by name.
				addImportLibrary(board, node);
				addEnumeration(board, node);
				addPowerDomain(board, node);
				addPeripheral(board, node);
				addRegisters(board, node);
				addConcatRegs(board, node);
				addMemory(board, node);
				addArmCfg(board, node);
				addAppLoad(board, node);
				addCrossTriger(board, node);
				addRtosCfg(board, node);
				addMonitor(board, node);
				addCPUInfo(board, node);
				addGropView(board, node);
				
				// The external file is handled after all data is in place, so names in the header
				// or SVD file can be matched. Support rules are resolved last, then the board is
				// appended.
				board.setExternalFile(resloveExternalFile(externalName, board));
				resovleSupportRule(board);
				
				fBoardList.add(board);
			}
		}
	}

	/**
	 * Resolves each pending `controlId` against this board, with any data type allowed. If the
	 * result is not a register, that rule has no register. The map is cleared afterwards, unless
	 * parsing is cancelled.
	 */
	private void resovleSupportRule(BoardData board) {
		for(SupportRule rule : fUnresolvedControlMap.keySet()) {
			if (isCanceled) {
				return;
			}
			String regName = fUnresolvedControlMap.get(rule);
			TargetData reg = board.resolveDataByName(regName, null, null);
			if(reg instanceof IRegisterData) {
				rule.setRegister((IRegisterData) reg);
			}
		}
		fUnresolvedControlMap.clear();
	}
	
	/**
	 * Every `cpu` element adds to the board's single `CPUInfo`. The `allowed` attribute is split
	 * on commas and each part trimmed. For example, "A9, A15" adds "A9" and "A15".
	 */
	private void addCPUInfo(BoardData board, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("cpu");
		for (int i=0; i<ndList.getLength(); i++) {
			if (isCanceled) {
				return;
			}

			Node nd1 = ndList.item(i);
			CPUInfo info = board.getCPUInfo();
			
			HashMap<String, String> map = getAttrList(nd1);
			String s = map.get("allowed");
			String[] list = s.split(",");
			for (String t : list) {
				info.addCPU(t.trim());
			}
			addCPUTools(info, nd1);
		}
	}
	
	/**
	 * Acts only when there is exactly one `tools` element. Each `cmdline` under a `tool` adds one
	 * option keyed by that tool's name, taken from the trimmed first child's text. A `cmdline`
	 * with no child gives null.
	 */
	private void addCPUTools(CPUInfo info, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("tools");
		if(ndList.getLength() == 1) {
			Node nd1 =ndList.item(0);
			ndList = ((Element)nd1).getElementsByTagName("tool");
			for (int i=0; i<ndList.getLength(); i++) {
				nd1 = ndList.item(i);
				String toolName = getAttrList(nd1).get("name");
				NodeList list = ((Element)nd1).getElementsByTagName("cmdline");
				for (int j=0; j<list.getLength(); j++) {
					Node ndCmd = list.item(j);
					Node ndText = ndCmd.getFirstChild();
					String cmdline = (ndText == null) ? null : ndText.getNodeValue();
					if (cmdline != null) {
						cmdline = cmdline.trim();
					}
					
					info.addToolOption(toolName, cmdline);
				}
			}
		}
	}

	/**
	 * Acts only when there is exactly one `view` element, and reads only its direct children. A
	 * `group_view` adds a group to the board, and `getChildren` fills it. A `group_item` adds an
	 * item directly to the board. Its peripheral is the first one from `getAllPeripherals` whose
	 * name matches, or null if none does.
	 */
	private void addGropView(BoardData board, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("view");
		if(ndList.getLength() == 1) {
			Node nd1 = ndList.item(0);
			ndList = ((Element)nd1).getChildNodes();
			for (int i=0; i<ndList.getLength(); i++) {
				nd1 = ndList.item(i);
				if (nd1.getNodeName().equals("group_view")) {
					HashMap<String, String> map = getAttrList(nd1);
					String grpName = map.get("name");
					String grpId = map.get("id");
					GroupView grpView = DataFactory.createGroupView(GroupView.ViewType.GROUP, grpId, grpName, null);
					board.addGroupView(grpView);
					
					getChildren(board, nd1, grpView);
				}
				if (nd1.getNodeName().equals("group_item")) {
					HashMap<String, String> map = getAttrList(nd1);
					String periName = map.get("peripheral");
					PeripheralData periData = null;
					for (PeripheralData data : board.getAllPeripherals()) {
						if(data.getName().equals(periName)) {
							periData = data;
							break;
						}
					}
					GroupView grpItem = DataFactory.createGroupView(GroupView.ViewType.GROUPITEM, null, null, periData);
					board.addGroupView(grpItem);
					continue;
				}
			}
		}
	}
	
	/**
	 * Builds the nested group tree recursively. Text and other non-element nodes are ignored.
	 * Items attach to `grpView`, and nested views recurse with the new group as parent.
	 */
	private void getChildren(BoardData bd, Node nd,GroupView grpView) {
		if(nd.getNodeType() != Node.ELEMENT_NODE)
			return;
		NodeList nodeList = ((Element)nd).getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				if ( ((Element)node).getNodeName().equals("group_item")) {
					HashMap<String, String> attr = getAttrList(node);
					String pName = attr.get("peripheral");
					PeripheralData periData = null;
					for (PeripheralData data : bd.getAllPeripherals()) {
						if(data.getName().equals(pName)) {
							periData = data;
							break;
						}
					}
					GroupView grpItem = DataFactory.createGroupView(GroupView.ViewType.GROUPITEM, null, null, periData);
					grpView.addGroupItem(grpItem);
					continue;
				}
					
				if ( ((Element)node).getNodeName().equals("group_view")) {
					HashMap<String, String> attr = getAttrList(node);
					String grpViewName = attr.get("name");
					String grpViewId = attr.get("id");
					GroupView grpItem = DataFactory.createGroupView(GroupView.ViewType.GROUP, grpViewId, grpViewName, null);
					grpView.addGroupItem(grpItem);
					getChildren(bd, node, grpItem);
					continue;
				}
			}
		}
	}
	
	/**
	 * Creates one `PowerDomain` for each `power_domain` element, with its name and its wakeup
	 * conditions, and adds it to the board.
	 */
	private void addPowerDomain(BoardData board, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("power_domain");
		for (int i=0; i<ndList.getLength(); i++) {
			if (isCanceled) {
				return;
			}

			nd = ndList.item(i);
			PowerDomain data = DataFactory.createPowerDomain();
			HashMap<String, String> map = getAttrList(nd);
			data.setName(map.get("name"));
			
			addSupportRule(data, nd);
			board.addPowerDomain(data);
		}
	}

	/**
	 * Each `wakeup_condition` becomes a `SupportRule` with mask, value and states. A non-empty
	 * `controlId` is deferred until the board is complete, because the register it names may not
	 * be parsed yet.
	 */
	private void addSupportRule(PowerDomain data, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("wakeup_condition");
		for (int i=0; i<ndList.getLength(); i++) {
			if (isCanceled) {
				return;
			}

			nd = ndList.item(i);
			SupportRule rule = DataFactory.createSupportRule();
			HashMap<String, String> map = getAttrList(nd);
			rule.setMask(map.get("mask"));
			rule.setValue(map.get("value"));
			rule.setStates(map.get("states"));
			
			String regName = map.get("controlId");
			if (!Tools.isEmpty(regName)) {
				fUnresolvedControlMap.put(rule, regName);
			}
			data.addSupportRule(rule);
		}
	}

	/**
	 * The high and low register names are resolved immediately against `currentBoard`, so the
	 * registers must already be added. A name that is missing, or resolves to something other than
	 * a register, leaves that half unset.
	 */
	private void addConcatRegs(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("concat_reg");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			ConcatRegData concatReg = DataFactory.createConcatRegData();
			concatReg.setHighMask(map.get("high_mask"));
			concatReg.setHighShift(map.get("high_shift"));
			concatReg.setLength(map.get("length"));
			concatReg.setLowMask(map.get("low_mask"));
			concatReg.setLowShift(map.get("low_shift"));
			concatReg.setName(map.get("name"));
			
			String highName = map.get("high_name");
			if (highName !=  null) {
				TargetData td = currentBoard.resolveDataByName(highName, null, null);
				if (td instanceof IRegisterData) {
					concatReg.setHighReg((IRegisterData)td);
				}
			}
			String lowName = map.get("low_name");
			if (lowName !=  null) {
				TargetData td = currentBoard.resolveDataByName(lowName, null, null);
				if (td instanceof IRegisterData) {
					concatReg.setLowReg((IRegisterData)td);
				}
			}
			
			LangString ls = getInfoByTagName(nd, "description");
			if (ls != null) {
				currentBoard.setCurrentLanguage(ls.getLanguage());
				concatReg.setDescription(ls.getValue());
			}

			boardData.addConcatReg(concatReg);
		}
	}

	/**
	 * Every `arm_cfg` element writes into the board's single `ARMConfig`, so later elements
	 * overwrite earlier values. The stack/heap, vector and semihosting children are searched at
	 * any depth below it.
	 */
	private void addArmCfg(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("arm_cfg");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			ARMConfig armCfg = boardData.getARMConfig();
			
			armCfg.setTopMemory(map.get("top_memory"));
			armCfg.setVectorCatch(getBoolValue(map.get("vector_catch")));
			
			addStackHeap(armCfg, nd);
			addVectors(armCfg, nd);
			addSemihosting(armCfg, nd);
		}
	}

	/**
	 * Copies the four stack and heap attributes as strings. If there are several elements, the
	 * last one's values remain.
	 */
	private void addStackHeap(ARMConfig armCfg, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("stack_heap");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			armCfg.StackHeap().setHeapBase(map.get("heap_base"));
			armCfg.StackHeap().setHeapSize(map.get("heap_size"));
			armCfg.StackHeap().setStackBottom(map.get("stack_bottom"));
			armCfg.StackHeap().setStackSize(map.get("stack_size"));
		}
	}

	/**
	 * Each vector-catch flag is converted with `getBoolValue`. The last `vectors` element wins.
	 */
	private void addVectors(ARMConfig armCfg, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("vectors");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			armCfg.Vectors().setAddress(getBoolValue(map.get("address")));
			armCfg.Vectors().setD_Abort(getBoolValue(map.get("d_abort")));
			armCfg.Vectors().setError(getBoolValue(map.get("error")));
			armCfg.Vectors().setFIQ(getBoolValue(map.get("fiq")));
			armCfg.Vectors().setIRQ(getBoolValue(map.get("irq")));
			armCfg.Vectors().setP_Abort(getBoolValue(map.get("p_abort")));
			armCfg.Vectors().setReset(getBoolValue(map.get("reset")));
			armCfg.Vectors().setSVC(getBoolValue(map.get("svc")));
			armCfg.Vectors().setUndefined(getBoolValue(map.get("undefined")));
		}
	}

	/**
	 * The SVC numbers and vector are kept as strings. Only `enabled` is converted to a boolean.
	 */
	private void addSemihosting(ARMConfig armCfg, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("semihosting");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			armCfg.Semihosting().setArm_svc_num(map.get("arm_svc_num"));
			armCfg.Semihosting().setThumb_svc_num(map.get("thumb_svc_num"));
			armCfg.Semihosting().setVector(map.get("vector"));
			armCfg.Semihosting().setEnabled(getBoolValue(map.get("enabled")));
		}
	}
	
	/**
	 * Writes into the board's single `AppLoad` object. Its `include_on_load` entries are appended
	 * for every `app_load` element.
	 */
	private void addAppLoad(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("app_load");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			AppLoad appLoad = boardData.getAppLoad();
			appLoad.setLoadCommand(map.get("load_command"));
			appLoad.setLoadSetPc(map.get("load_set_pc"));
			appLoad.setLoadUsing(map.get("load_using"));
			
			addIncOnLoad(appLoad, nd);
		}		
	}
	
	/**
	 * Appends the text of each `include_on_load` element's first child, in document order.
	 */
	private void addIncOnLoad(AppLoad appLoad, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("include_on_load");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			String onLoad = nd.getFirstChild().getNodeValue();
			appLoad.addIncludeOnLoad(onLoad);
		}
	}
	
	/**
	 * Fills the board's single `CrossTrigger` from four element types. Each type's text values are
	 * appended to its own list in document order.
	 */
	private void addCrossTriger(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("cross_trigger");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			CrossTrigger crossTrig = boardData.getCrossTrigger();
			
			NodeList inEnaList = ((Element)nd).getElementsByTagName("trig_in_ena");
			for (int j=0; j<inEnaList.getLength(); j++) {
				Node ndInEna = inEnaList.item(j);
				String inEna = ndInEna.getFirstChild().getNodeValue();
				crossTrig.addInEna(inEna);
			}
			NodeList inDisList = ((Element)nd).getElementsByTagName("trig_in_dis");
			for (int j=0; j<inDisList.getLength(); j++) {
				Node ndInDis = inDisList.item(j);
				String inDis = ndInDis.getFirstChild().getNodeValue();
				crossTrig.addInDis(inDis);
			}
			
			NodeList outEnaList = ((Element)nd).getElementsByTagName("trig_out_ena");
			for (int j=0; j<outEnaList.getLength(); j++) {
				Node ndOutEna = outEnaList.item(j);
				String outEna = ndOutEna.getFirstChild().getNodeValue();
				crossTrig.addOutEna(outEna);
			}
			
			NodeList outDisList = ((Element)nd).getElementsByTagName("trig_out_dis");
			for (int j=0; j<outDisList.getLength(); j++) {
				Node ndOutDis = outDisList.item(j);
				String outDis = ndOutDis.getFirstChild().getNodeValue();
				crossTrig.addOutDis(outDis);
			}
		}
	}
	
	/**
	 * Copies the `rtos_cfg` attributes into the board's `RTOSConfig`. Only `event_capture` is
	 * converted to a boolean, and later elements overwrite earlier ones.
	 */
	private void addRtosCfg(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("rtos_cfg");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			RTOSConfig rtosCfg = boardData.getRTOSConfig();
			rtosCfg.setBaseAddr(map.get("base_addr"));
			rtosCfg.setCpuId(map.get("cpu_id"));
			rtosCfg.setExitOptions(map.get("exit_options"));
			rtosCfg.setLoadWhen(map.get("load_when"));
			rtosCfg.setSystemStop(map.get("system_stop"));
			rtosCfg.setVendor(map.get("vendor"));
			rtosCfg.setEventCapture(getBoolValue(map.get("event_capture")));
			rtosCfg.setRsd(map.get("rsd"));
		}
	}
	
	/**
	 * Sets option and type on the board's single `Monitor`. The last `monitor` element wins.
	 */
	private void addMonitor(BoardData boardData, Node nd) {
		NodeList ndList = ((Element)nd).getElementsByTagName("monitor");
		for (int i=0; i<ndList.getLength(); i++) {
			nd = ndList.item(i);
			HashMap<String, String> map = getAttrList(nd);
			
			Monitor monitor = boardData.getMonitor();
			monitor.setOption(map.get("option"));
			monitor.setType(map.get("type"));
		}
	}

	@Override
	protected String getSchema() {
		return "board-01.xsd";
	}

	@Override
	protected TargetType getTargetType() {
		return TargetType.Device;
	}
	
	/**
	 * The path is always built by appending `externalName` to the tcf file's directory. A missing
	 * file returns null and nothing is parsed. Otherwise the extension is compared in lower case,
	 * so "Regs.H" counts as a header. Any other extension returns the file without parsing it.
	 */
	private File resloveExternalFile(String externalName, BoardData board) {
		if (isCanceled) {
			return null;
		}

		String filePath = tcfFile.getParent() + File.separator + externalName; 
		File externalFile = new File(filePath);
		if (!externalFile.exists()) {
			return null;
		}

		// Resolve by file extension: C header or CMSIS SVD/XML.
		externalName = externalName.toLowerCase();
		if(externalName.endsWith(".h")) {
			resolveCHeaderFile(externalFile, board);
		} else if(externalName.endsWith(".svd") || externalName.endsWith(".xml")) {
			resolveCMSISFile(externalFile, board);
		}
		return externalFile;
	}
	
	/**
	 * A parse failure returns quietly and leaves nothing related. On success, every relater whose
	 * name resolves on the board is linked to that data. For a peripheral, its registers are
	 * matched too, and a parent `SFRPeripheral` block is linked to the same peripheral.
	 */
	private void resolveCHeaderFile(File externalFile, BoardData board) {
		// Parse the c header file
		IResource resource = ModelFactory.createResouce(externalFile, true);
		ICHeadParser parser = ModelFactory.createCHeadParser(null, externalFile, externalFile);
		try {
			parser.parse();
		} catch (Exception e) {
			return;
		}

		// Resolve the cheader
		for (ITREDataRelater rl : resource.getRelaters()) {
			TargetData data = board.resolveDataByName(rl.getName(), null, null);
			if (data != null) {
				if(data instanceof PeripheralData) {
					isDefinePeripheral(rl, board, (PeripheralData)data);
					IBlock parent = rl.getParent();
					if (parent.getElementType() == ElementType.SFRPeripheral) {
						((ITREDataRelater)parent).setRelatedData(data);
					}
				}
				rl.setRelatedData(data);
			}
		}

		// For where SFRPeripheral doesn't get the related peripheral data.
		for(ICElement sfrPer : resource.getElements(ElementType.SFRPeripheral)) {
			ITREDataRelater sp = (ITREDataRelater)sfrPer;
			if(sp.getRelatedData(null) != null) {
				continue;
			}
			
			PeripheralData p = getPeripheralByGUIName(sfrPer.getName(), board);
			if(p != null) {
				sp.setRelatedData(p);
				ICElement[] children = ((IBlock)sfrPer).getChildren();
				for(ICElement et : children) {
					if(isDefinePeripheral(et, board, p)) {
						((ITREDataRelater)et).setRelatedData(p);
					}
				}
			}
		}
	}
	
	/**
	 * The CMSIS parser receives the board directly. Any exception it throws is ignored.
	 */
	private void resolveCMSISFile(File externalFile, BoardData board) {
		CMSISXMLParser cmsisParser = new CMSISXMLParser(externalFile, board, true);
		try {
			cmsisParser.parse();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Returns the first peripheral whose GUI name equals `guiName`, or null.
	 */
	private PeripheralData getPeripheralByGUIName(String guiName, BoardData board) {
		for(PeripheralData p : board.getPeripherals()) {
			if(guiName.equals(p.getGUIName())) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Only macros are handled. If the macro points to a struct, each struct member is matched to a
	 * register and true is returned. Otherwise the macro itself is matched and false is returned,
	 * so callers link only struct-pointer macros to the peripheral.
	 */
	private boolean isDefinePeripheral(ICElement element, BoardData board, PeripheralData relatedData) {
		if (element instanceof ICMacro) {
			// Find out the real pointer macro
			ICMacro macro = (ICMacro)element;
			ICElement pointer = macro.getPointer();
			RegisterData[] regs = relatedData.getRegisters();
			String prefix = relatedData.getName() + "_";
			if (pointer != null && pointer.getElementType() == ElementType.Struct) {				
				IBlock struct = (IBlock)pointer;
				for(ICElement et : struct.getChildren()) {
					relateRegister(et, prefix, regs);
				}
				return true;
			} else {
				relateRegister(macro, prefix, regs);
			}
		}
		return false;
	}

	/**
	 * Tries the exact name first, then the peripheral-prefixed name. For peripheral "UART0" and
	 * member "CR", it tries "CR" and then "UART0_CR". If neither matches, the related data is set
	 * to null.
	 */
	private void relateRegister(ICElement et, String prefix, RegisterData[] regs) {
		if (!(et instanceof ITREDataRelater)) {
			return;
		}
		String name = et.getName();
		RegisterData reg = getRegisterByName(name, regs);
		if(reg == null) {
			name = prefix + name;
			reg = getRegisterByName(name, regs);
		}
		((ITREDataRelater)et).setRelatedData(reg);
	}
	
	/**
	 * Linear search that returns the first register with an equal name, or null.
	 */
	private RegisterData getRegisterByName(String name, RegisterData[] regs) {
		for (RegisterData reg : regs) {
			if (name.equals(reg.getName())) {
				return reg;
			}
		}
		return null;
	}

	/**
	 * Always reports false.
	 */
	@Override
	public boolean getSplited() {
		return false;
	}
}
