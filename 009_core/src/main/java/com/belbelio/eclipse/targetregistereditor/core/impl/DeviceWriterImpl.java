package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl.CHeadWriter;
import com.belbelio.eclipse.targetregistereditor.core.cmsis.CMSISXMLWriter;
import com.belbelio.eclipse.targetregistereditor.core.convert.TargetConfigurationEditorException;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.CPUInfo;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.LibraryData;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DeviceWriterImpl extends XMLWriterImpl {

	private ArrayList<ICElement> incElements;

	public DeviceWriterImpl(File tcfFile, OutputStream out) {
		super(tcfFile, out);
	}

	public Element createRootElement(File tcfFile) throws TargetConfigurationEditorException {
		return createTargetBoard(tcfFile);
	}

	private Element createTargetBoard(File tcfFile) throws TargetConfigurationEditorException {
		TargetBoard targetBoard = DataFactory.createTargetBoard(tcfFile);
		Element elementBoards = doc.createElement("boards");
		setAttribute(elementBoards, "xmlns", "http://com.belbelio.targetconfigurationeditor");
		setAttribute(elementBoards, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		setAttribute(elementBoards, "xsi:schemaLocation", "http://com.belbelio.targetconfigurationeditor board-01.xsd");
		String comments = targetBoard.getDatasheet();
		if (!Tools.isEmpty(comments)) {
			elementBoards.appendChild(doc.createComment(targetBoard.getDatasheet()));
		}
		File[] files = targetBoard.getIncludeFiles();
		if(files.length > 0) {
			Element includeFile = doc.createElement("include");
			String parent = tcfFile.getParent(); 
			StringBuffer sb = new StringBuffer();
			int n = files.length;
			for(int i=0; i < n; i++) {
				String pf = files[i].getParent();
				if(pf.equals(parent)) {
					sb.append(files[i].getName());
				}else{
					sb.append(files[i]);
				}
				if(i < n-1) {
					sb.append(",");
				}
			}
			includeFile.setAttribute("file", sb.toString());
			addChild(elementBoards, includeFile, 1, true);
		}
		for (BoardData board : targetBoard.getBoards()) {
			Element elementBoard = createBoard(tcfFile, board, 2);
			addChild(elementBoards, elementBoard, 1);
		}		
		return elementBoards;
	}

	private Element createBoard(File tcfFile, BoardData board, int indent) throws TargetConfigurationEditorException {
		Element emboard = doc.createElement("board");
		emboard.setAttribute("name", board.getName());
		BoardData bd = board.getInheritsBoard();
		setAttribute(emboard, "inheritsId", bd==null ? null : bd.getName());
		setAttribute(emboard, "endianess", board.getEndianess());
		setAttribute(emboard, "type", board.getType());
		setAttribute(emboard, "sw_bkpts", board.getSw_bkpts());
		setAttribute(emboard, "trustzone", board.getTrustZone());
		File externalFile = board.getExternalFile();
		setAttribute(emboard, "external_data", externalFile==null ? null : externalFile.getName());
		setAttribute(emboard, "power_domain_support", board.getPowerDomainSupport());
		setAttribute(emboard, "connect_mode", board.getConnectMode());
		setAttribute(emboard, "disconnect_mode", board.getDisconnectMode());
		addImportLibrary(emboard, board, indent);
		addChild(emboard, createElementByTagName("category", board.getCategoryLanguage(), board.getCategory()), indent, true);
		addChild(emboard, createElementByTagName("description", board.getDescriptionLanguage(), board.getDescription()), indent, true);
		addPowerDomain(emboard, board, indent);
		addMemory(emboard, board, indent);
		addPeripheral(emboard, board, indent);
		RegisterData[] regDatas = board.getRegisters();
		ArrayList<RegisterData> unusedReg = new ArrayList<RegisterData>();
		for (RegisterData reg : regDatas) {
			if (reg.getRefPeripheral() == null) {
				unusedReg.add(reg);
			}
		}
		addRegister(emboard, unusedReg.toArray(new RegisterData[0]), indent);
		EnumerationData[] enumDatas = board.getEnumerations();
		addEnumeration(emboard, enumDatas, indent);
		ConcatRegData[] concatRegs = board.getConcatReg();
		addConcatRegs(emboard, concatRegs, indent);
		addChild(emboard, createAppLoad(board, indent+1), indent);
		addChild(emboard, createArmCfg(board, indent+1), indent);
		addChild(emboard, createCrossTrig(board, indent+1), indent);
		addChild(emboard, createRtosCfg(board, indent+1), indent);
		addChild(emboard, createMonitor(board, indent+1), indent);
		addChild(emboard, createCPUInfo(board, indent+1), indent);
		writeExternalFile(board);
		File tvfFile = writeExternalTVFFile(tcfFile, board);
		GroupView[] groups = board.getAllGroupView();
		addGroupView(emboard, groups, indent, false, tvfFile);
		return emboard;
	}

	private void addImportLibrary(Element emboard, BoardData board, int indent) {
		List<LibraryData> libs = new ArrayList<LibraryData>();
		libs.addAll(Arrays.asList(board.getAllLibrary(TargetDataType.PeripheralLib)));
		libs.addAll(Arrays.asList(board.getAllLibrary(TargetDataType.MemoryLib)));
		for (LibraryData lib : libs) {
			Element emImp = doc.createElement("import");
			emImp.setAttribute("id", lib.getId());
			if (Tools.isSolid(lib.getName())) {
				emImp.setAttribute("name", lib.getName());
			}
			emImp.setAttribute("base", lib.getBaseAddress());
			emImp.setAttribute("library", lib.getLibrary().getAbsolutePath());
			addChild(emboard, emImp, indent);
		}
	}

	private void addConcatRegs(Element parentElement, ConcatRegData[] datas, int indent) {
		for (ConcatRegData data : datas) {
			Element emConcatReg = doc.createElement("concat_reg");
			emConcatReg.setAttribute("name", data.getName());
			setAttribute(emConcatReg, "high_mask", data.getHighMask());
			IRegisterData highReg = data.getHighReg();
			setAttribute(emConcatReg, "high_name", highReg==null?null:highReg.getName());
			setAttribute(emConcatReg, "high_shift", data.getHighShift());
			setAttribute(emConcatReg, "low_mask", data.getLowMask());
			IRegisterData lowReg = data.getLowReg();
			setAttribute(emConcatReg, "low_name", lowReg==null?null:lowReg.getName());
			setAttribute(emConcatReg, "low_shift", data.getLowShift());
			setAttribute(emConcatReg, "length", data.getLength());
			Element emDescrip = createElementByTagName("description", data.getDescriptionLanguage(), data.getDescription());
			addChild(emConcatReg, emDescrip, indent+1, true);
			addChild(parentElement, emConcatReg, indent);
		}
	}

	private Element createAppLoad(BoardData board, int indent) {
		AppLoad appLoad = board.getAppLoad();
		if (!appLoad.isSet()) {
			return null;
		}
		Element emAppLoad = doc.createElement("app_load");
		setAttribute(emAppLoad, "load_command", appLoad.getLoadCommand());
		setAttribute(emAppLoad, "load_set_pc", appLoad.getLoadSetPc());
		setAttribute(emAppLoad, "load_using", appLoad.getLoadUsing());
		for (String s : appLoad.getIncludeOnLoad()) {
			if (Tools.isSolid(s)) {
				Element emOnLoads = doc.createElement("include_on_load");
				Text option = doc.createTextNode(s);
				emOnLoads.appendChild(option);
				addChild(emAppLoad, emOnLoads, indent, true);
			}
		}
		return emAppLoad;
	}

	private Element createArmCfg(BoardData board, int indent) {
		ARMConfig armCfg = board.getARMConfig();
		if(!armCfg.isSet()) {
			return null;
		}
		Element emArmCfg = doc.createElement("arm_cfg");
		setAttribute(emArmCfg, "top_memory", armCfg.getTopMemory());
		setAttribute(emArmCfg, "vector_catch", getBoolString(armCfg.isSetVectorCatch(), armCfg.isVectorCatch()));
		ARMConfig.StackHeap stackHeap = armCfg.StackHeap();
		if (stackHeap.isSet()) {
			Element emStack = doc.createElement("stack_heap");
			setAttribute(emStack, "stack_bottom", stackHeap.getStackBottom());
			setAttribute(emStack, "stack_size", stackHeap.getStackSize());
			setAttribute(emStack, "heap_base", stackHeap.getHeapBase());
			setAttribute(emStack, "heap_size", stackHeap.getHeapSize());
			addChild(emArmCfg, emStack, indent, true);
		}
		ARMConfig.Vectors vectors = armCfg.Vectors();
		if(vectors.isSet()) {
			Element emVectors = doc.createElement("vectors");
			setAttribute(emVectors, "reset", getBoolString(vectors.isSetReset(), vectors.isReset()));
			setAttribute(emVectors, "undefined", getBoolString(vectors.isSetUndefined(), vectors.isUndefined()));
			setAttribute(emVectors, "svc", getBoolString(vectors.isSetSVC(), vectors.isSVC()));
			setAttribute(emVectors, "p_abort", getBoolString(vectors.isSetP_Abort(), vectors.isP_Abort()));
			setAttribute(emVectors, "d_abort", getBoolString(vectors.isSetD_Abort(), vectors.isD_Abort()));
			setAttribute(emVectors, "address", getBoolString(vectors.isSetAddress(), vectors.isAddress()));
			setAttribute(emVectors, "irq", getBoolString(vectors.isSetIRQ(), vectors.isIRQ()));
			setAttribute(emVectors, "fiq", getBoolString(vectors.isSetFIQ(), vectors.isFIQ()));
			setAttribute(emVectors, "error", getBoolString(vectors.isSetError(), vectors.isError()));			
			addChild(emArmCfg, emVectors, indent, true);
		}
		ARMConfig.Semihosting semihosting = armCfg.Semihosting();
		if (semihosting.isSet()) {
			Element emSemihosting = doc.createElement("semihosting");
			setAttribute(emSemihosting, "enabled", getBoolString(semihosting.isSetEnabled(), semihosting.isEnabled()));
			setAttribute(emSemihosting, "vector", semihosting.getVector());
			setAttribute(emSemihosting, "arm_svc_num", semihosting.getArm_svc_num());
			setAttribute(emSemihosting, "thumb_svc_num", semihosting.getThumb_svc_num());
			addChild(emArmCfg, emSemihosting, indent, true);
		}		
		return emArmCfg;
	}

	private Element createCrossTrig(BoardData board, int indent) {
		CrossTrigger crossTrig = board.getCrossTrigger();
		if (!crossTrig.isSet()) {
			return null;
		}
		Element emCrossTrig = doc.createElement("cross_trigger");
		for (String s : crossTrig.getInEna()) {
			if (Tools.isSolid(s)) {
				Element emInEna = doc.createElement("trig_in_ena");
				Text option = doc.createTextNode(s);
				emInEna.appendChild(option);
				addChild(emCrossTrig, emInEna, indent, true);
			}
		}
		for (String s : crossTrig.getInDis()) {
			if (Tools.isSolid(s)) {
				Element emInDis = doc.createElement("trig_in_dis");
				Text option = doc.createTextNode(s);
				emInDis.appendChild(option);
				addChild(emCrossTrig, emInDis, indent, true);
			}
		}
		for (String s : crossTrig.getOutEna()) {
			if (Tools.isSolid(s)) {
				Element emOutEna = doc.createElement("trig_out_ena");
				Text option = doc.createTextNode(s);
				emOutEna.appendChild(option);
				addChild(emCrossTrig, emOutEna, indent, true);
			}
		}
		for (String s : crossTrig.getOutDis()) {
			if (Tools.isSolid(s)) {
				Element emOutDis = doc.createElement("trig_out_dis");
				Text option = doc.createTextNode(s);
				emOutDis.appendChild(option);
				addChild(emCrossTrig, emOutDis, indent, true);
			}
		}
		return emCrossTrig;
	}

	private Element createRtosCfg(BoardData board, int indent) {
		RTOSConfig rtosCfg = board.getRTOSConfig();
		if (!rtosCfg.isSet()) {
			return null;
		}
		Element emRtosCfg = doc.createElement("rtos_cfg");
		setAttribute(emRtosCfg, "vendor", rtosCfg.getVendor());
		setAttribute(emRtosCfg, "base_addr", rtosCfg.getBaseAddr());
		setAttribute(emRtosCfg, "cpu_id", rtosCfg.getCpuId());
		setAttribute(emRtosCfg, "load_when", rtosCfg.getLoadWhen());
		setAttribute(emRtosCfg, "exit_options", rtosCfg.getExitOptions());
		setAttribute(emRtosCfg, "rsd", rtosCfg.getRsd());
		setAttribute(emRtosCfg, "system_stop", rtosCfg.getSystemStop());
		setAttribute(emRtosCfg, "event_capture", getBoolString(rtosCfg.isSetEventCapture(), rtosCfg.isEventCapture()));
		return emRtosCfg;
	}

	private Element createMonitor(BoardData board, int indent) {
		Monitor monitor = board.getMonitor();
		if (!monitor.isSet()) {
			return null;
		}
		Element emMonitor = doc.createElement("monitor");
		setAttribute(emMonitor, "type", monitor.getType());
		setAttribute(emMonitor, "option", monitor.getOption());
		return emMonitor;
	}

	private Element createCPUInfo(BoardData board, int indent) {
		CPUInfo cpu = board.getCPUInfo();
		if(!cpu.isSet()) {
			return null;
		}
		Element emCPU = doc.createElement("cpu");
		String[] allowed = cpu.getCPUAllowed();
		StringBuffer sb = new StringBuffer();
		int n = allowed.length;
		for(int i=0; i < n; i++) {
			sb.append(allowed[i]);
			if(i < n-1) {
				sb.append(",");
			}
		}
		setAttribute(emCPU, "allowed", sb.toString());
		String[] names = cpu.getAllTools();
		Element emTools = null;
		if(names.length > 0) {
			emTools = doc.createElement("tools");
			for(String toolName : names) {
				String cmdLine  = cpu.getOptions(toolName);
				if(cmdLine!=null && cmdLine.trim().length() > 0) {
					cmdLine = cmdLine.trim(); 
					Element emTool = doc.createElement("tool");
					setAttribute(emTool, "name", toolName);
					Element emCmdLine = doc.createElement("cmdline");
					Text option = doc.createTextNode(cmdLine);
					emCmdLine.appendChild(option);
					addChild(emTool, emCmdLine, indent+2, true);						
					addChild(emTools, emTool, indent+1);
				}
			}
		}
		addChild(emCPU, emTools, indent);
		return emCPU;
	}

	private void writeExternalFile(final BoardData board) throws TargetConfigurationEditorException {
		File file = board.getExternalFile();
		if(file == null) {
			return;
		}
		String fileName = file.getName().toLowerCase();
		if(fileName.endsWith(".h")) {
			CHeadWriter wt = new CHeadWriter(file, false);
			writeFile(file, wt.getContent());
			incElements = null;
			getAllIncElements(file);
			for(ICElement inc : incElements) {
				final String name = inc.getName();
				String refName = name.startsWith(".") ? name : "." + name;
				String incPath = file.getParent() + File.separator + refName;
				writeFile(new File(incPath), ((ICInclude)inc).getContents());
			}
		} else if(fileName.endsWith(".svd") || fileName.endsWith(".xml")) {
			writeFile(file, new CMSISXMLWriter(board, null).getContents());
		}
	}

	private File writeExternalTVFFile(File tcfFile, BoardData board) throws TargetConfigurationEditorException {
		File tvfFile;
		String tcfFileName = tcfFile.getName().substring(0,tcfFile.getName().lastIndexOf("."));
		String tvfFilePath; 
		if (Tools.isEmpty(board.getName())) {		
			tvfFilePath = tcfFile.getParent()+File.separator+"."+"Undefined"+"_lib"+File.separator+tcfFileName+"_"+"Undefined"+".tvf";		
		} else {
			String boardName = validateName(board.getName());
			tvfFilePath = tcfFile.getParent()+File.separator+"."+boardName+"_lib"+File.separator+tcfFileName+"_"+boardName+".tvf";
		}
		tvfFile = new File(tvfFilePath);
		TargetViewFileImpl writer = new TargetViewFileImpl(tcfFile,board,tvfFile);
		writer.delete(board, tvfFile);
		writer.deleteRemovedBoard(tcfFile);
		if(board.getAllGroupView().length == 0){
			return null;
		} 
		writer.write(tvfFile);
		String contents = writer.getTVFContents();	
		try {
			writeFile(tvfFile, contents);
		} catch (TargetConfigurationEditorException e) {
			// Only a split board has the "_lib" folder. The groups are in the .tcf file as well.
		}
		return tvfFile;
	}

	private void writeFile(File file, String contents) throws TargetConfigurationEditorException {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8));
			try {
				writer.write(contents);
				writer.flush();
			} finally {
				writer.close();
			}
		}catch(Exception e) {
			throw new TargetConfigurationEditorException(e.getMessage(), e);
		}
	}

	private void getAllIncElements(File file) {
		if(incElements == null) {
			incElements = new ArrayList<ICElement>();
		}
		IResource resource = ModelFactory.createResouce(file, false);
		ICElement[] incs = resource.getElements(ElementType.Include);
		for(ICElement inc : incs) {
			incElements.add(inc);
			ICInclude include = (ICInclude)inc;
			getAllIncElements(include.getKeyFile());
		}
	}

	private String validateName(String name) {		
		char[] cs = name.toCharArray(); 
		for(int i=0; i < cs.length; i++) {
			char c = cs[i];
			if (getSystemType().equals("windows")) {
				if(c=='\\' || c=='/' || c==':' || c=='*' || c=='?' || c=='\"' || c=='<' || c=='>' || c=='|') {
					name = name.replace(c, '_');
				}
			}else if(getSystemType().equals("linux")) {
				if(c=='/' || c=='\u0000') {
					name = name.replace(c, '_');
				}
			}			
		}
		return name;
	}
	
	private String getSystemType() {
		if(System.getProperty("os.name").toLowerCase().contains("linux")) {
			return "linux";
		}
		return "windows";
	}
}
