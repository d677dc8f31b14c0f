/*
 * Builds the tree for an outline viewer from a File input. inputChanged parses a new file into a
 * TargetBoard through DataFactory, and getElements then returns that board as the only root, so
 * inputChanged must run first. getChildren and hasChildren branch on the runtime type of each
 * element: board, category node, peripheral, register, bit field or reference wrapper. Category
 * nodes are cached per BoardData in two maps, so the viewer gets the same node instances on each
 * call, while non-editable memories and peripherals get fresh wrappers on every call.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

// the user can navigate from the outVeiw.
class ContentProvider implements ITreeContentProvider, IOutlineConstants {
	/**
	 * The last File input; inputChanged compares against it so the file is parsed again only when
	 * a different file arrives.
	 */
	private File file;
	/**
	 * Board model parsed from file; the single root returned by getElements.
	 */
	private TargetBoard target;
	/**
	 * Category nodes per board, built on first request and never removed, so the same NodeData
	 * instances are returned for later calls.
	 */
	private HashMap<BoardData, NodeData[]> nodeMap;//0-Memory,1-PERIPHEARL,2-REGISTER
	/**
	 * Configuration sub-nodes per board, cached the same way as nodeMap.
	 */
	private HashMap<BoardData, NodeData[]> configMap; //0-Maprule,1-power;
	
	/**
	 * Shared zero-length result for elements without children.
	 */
	private final Object[] EMPTY = new Object[0];
	
	
	public ContentProvider(){
		nodeMap = new HashMap<BoardData, NodeData[]>();
		configMap = new HashMap<BoardData, NodeData[]>();
	}
	/**
	 * Include files come first, then boards; for example 2 files and 3 boards give indices 0-1 for
	 * the files and 2-4 for the boards.
	 */
	private Object[] getChildrenFromTRE(Object parentElement){
		TargetBoard target = (TargetBoard)parentElement;
		BoardData[] boards = target.getBoards();
		File[] files = target.getIncludeFiles();
		Object[] objects = new Object[boards.length + files.length];
		for(int i = 0; i < files.length; i++){
			objects[i] = files[i];
		}
		int n = files.length;
		for(int i = n; i < n + boards.length; i++){
			objects[i] = boards[i - n];
		}
		return objects;
	}
	/**
	 * Any element type not matched below, and any unmatched category, falls through to EMPTY.
	 */
	public Object[] getChildren(Object parentElement) {
		int size = 0;
		
		if (parentElement == null)
			return EMPTY;
		if(parentElement instanceof TargetBoard){
			return getChildrenFromTRE(parentElement);
		}else if(parentElement instanceof BoardData){
			return getChildrenOfBoard((BoardData)parentElement);
		}else if (parentElement instanceof NodeData) {
			NodeData node = (NodeData)parentElement;
			TargetDataType type = node.getDataType();
			BoardData board = node.getBoard();
			if (type == null) {
				return EMPTY;
			} else if (type == TargetDataType.Peripheral) {
				ArrayList<Object> list = new ArrayList<Object>();
				PeripheralData[] pDatas = board.getAllPeripherals();
				for(PeripheralData pData : pDatas){
					if(pData.isEditable()){
						list.add(pData);
					}else{
						PeripheralLibData pld = getPerLibData(pData);
						list.add(pld);
					}
					
				}
				return list.toArray();
			} else if (type == TargetDataType.Register) {
				ArrayList<TargetData> list = new ArrayList<TargetData>();
				TargetData[] tDatas = board.getAllDataOfType(type);
				for(TargetData t : tDatas){
					RegisterData r = (RegisterData)t;
					if(r.getRefPeripheral() == null){
						list.add(r);
					}
				}
				return list.toArray(new TargetData[0]);
			}else if (type == TargetDataType.Memory) {
				ArrayList<Object> list = new ArrayList<Object>();
				MemoryData [] imds = board.getAllMemory();
				for(MemoryData imd:imds){
					if(imd.isEditable()){
						list.add(imd);
					}else{RefNodeData irnd= getRefdataByMemorydata(imd);
					list.add(irnd);
					}	
				}
				return list.toArray();
			}else if (type == TargetDataType.Configurations) {
				ArrayList<Object> list = new ArrayList<Object>();
				for(NodeData n : getChildrenOfConfigration(board)){
					TargetPageType page = n.getPageType();
					if((page != TargetPageType.Power_Domain || Tools.supportPowerDomain(board.getPowerDomainSupport())) && 
						(page != TargetPageType.ToolsInfo   || board.getARMConfig().isSet() || board.getMonitor().isSet()))
						list.add(n);
				}
				return list.toArray();
			} else {
				// Remaining categories list the board's data of that type directly.
				return board.getAllDataOfType(type);
			}
		}
		else if(parentElement instanceof MemoryData){
		    return EMPTY;
		} else if (parentElement instanceof PeripheralData) {
			PeripheralData peripheral = (PeripheralData)parentElement;
			size = peripheral.getRegisters().length;
			if (size == 0) {
				return EMPTY;
			}
			return peripheral.getRegisters();
		} else if (parentElement instanceof RegisterData) {
			RegisterData registers = (RegisterData)parentElement;
			return registers.getBitFields();
		} else if (parentElement instanceof BitFieldData) {
			BitFieldData bf = (BitFieldData)parentElement;
			if (bf.getEnumeration() == null)
				return EMPTY;
			// A bit field's enumeration is its only possible child.
			return new Object[]{bf.getEnumeration()};
		}else if (parentElement instanceof RefNodeData) {
			 // Of wrapped data, only a bit field expands, to its enumeration.
			 TargetData t =((RefNodeData) parentElement).getData();
		  if(t.getDataType()==TargetDataType.BitField){
			  BitFieldData bit =(BitFieldData)t;
			  if (bit.getEnumeration() == null) {
					return EMPTY;
				} else {
					return new Object[]{bit.getEnumeration()};
				}
		  }	  
		}
	
		return EMPTY;
	}

	/**
	 * Whether the Concat_Register category appears is decided on the first call, giving six nodes
	 * or five; the cached array is reused after that.
	 */
	private NodeData[] getChildrenOfBoard(BoardData board){

		NodeData[] nodes = nodeMap.get(board);
		if(nodes == null){
			ConcatRegData[] conRegs = board.getConcatReg();
			if(conRegs.length > 0){
				nodes = new NodeData[]{new NodeData(board, TargetPageType.Memory),
						 		       new NodeData(board, TargetPageType.Peripheral),
						 		       new NodeData(board, TargetPageType.Register),
						 		       new NodeData(board, TargetPageType.Enumeration),
						 		       new NodeData(board, TargetPageType.Concat_Register),
						 		       new NodeData(board, TargetPageType.Configuration)};
			}else if(conRegs.length == 0){
				nodes = new NodeData[]{new NodeData(board, TargetPageType.Memory),
						 		       new NodeData(board, TargetPageType.Peripheral),
						 		       new NodeData(board, TargetPageType.Register),
						 		       new NodeData(board, TargetPageType.Enumeration),
						 		       new NodeData(board, TargetPageType.Configuration)};
			}
			nodeMap.put(board, nodes);
		}
		return nodes;
	}
	
	/**
	 * MapRule, Power_Domain and ToolsInfo nodes are created once per board; getChildren filters
	 * them on each call.
	 */
	private NodeData[] getChildrenOfConfigration(BoardData board){
		NodeData[] nodes = configMap.get(board);
		if(nodes == null){
			nodes = new NodeData[]{new NodeData(board, TargetPageType.MapRule),
								   new NodeData(board, TargetPageType.Power_Domain),
								   new NodeData(board, TargetPageType.ToolsInfo)};
			configMap.put(board, nodes);
		}
		return nodes;
	}
	
	/**
	 * BitField is mapped to the Register category before the search. The board categories are
	 * searched first, then the configuration nodes; null comes back when no node has that data
	 * type.
	 */
	NodeData getChildrenOfBoard(BoardData board, TargetDataType type){
		NodeData[] nodes = getChildrenOfBoard(board);
		if(type == TargetDataType.BitField){
			type = TargetDataType.Register;
		}
		for(NodeData nd : nodes){
			if(type == nd.getDataType())
				return nd;
		}
		nodes = getChildrenOfConfigration(board);
		for(NodeData nd : nodes){
			if(type == nd.getDataType())
				return nd;
		}
		return null;
	}
	
	public Object getParent(Object element) {
			return null;
	}

	/**
	 * Answers must agree with getChildren, or the viewer shows expand arrows on empty nodes or
	 * hides real children.
	 */
	public boolean hasChildren(Object element) {
		// Counts boards and include files, matching the root children.
		if(element instanceof TargetBoard){
			TargetBoard tb = (TargetBoard)element;
			if(tb.getBoards().length > 0 || tb.getIncludeFiles().length > 0){
				return true;
			}
		}
		if (element instanceof BoardData) {
			return true;
		}
		if(element instanceof MemoryData){
			  return false;
		}
		if (element instanceof PeripheralData) {
			PeripheralData data = (PeripheralData)element;
			if (data.getRegisters().length > 0) {
				return true;
			} else {
				return false;
			}
		}
		if (element instanceof RegisterData) {
			RegisterData register = (RegisterData)element;
			if (register.getBitFields().length > 0) {
				return true;
			} else {
				return false;
			}
		}
		if (element instanceof BitFieldData) {
			BitFieldData bf = (BitFieldData)element;
			if (bf.getEnumeration() != null) {
				return true;
			} else {
				return false;
			}
		}

		if (element instanceof NodeData) {
			NodeData node = (NodeData)element;
			TargetDataType type = node.getDataType();
			if (type != null) {
				if (type == TargetDataType.Register) {
					// Counts registers that getChildren would list; for example 4 registers, 3
					// tied to peripherals, give length 1 and so true.
					int length=0;
					RegisterData [] rDatas=node.getBoard().getRegisters();
					if(rDatas.length > 0){
						for(RegisterData r : rDatas){
							if(r.getRefPeripheral() == null){
								length++;
							}
						}
					}
					if (length > 0) {
						return true;
					} else {
						return false;
					}
				}
				else if(type == TargetDataType.Memory){
					if (node.getBoard().getAllMemory().length > 0) {
						return true;
					} else {
						return false;
					}
				}
				
				else if (type == TargetDataType.Peripheral) {
					if (node.getBoard().getAllPeripherals().length > 0) {
						return true;
					} else {
						return false;
					}
				}else if(type == TargetDataType.Configurations && target.getType() == TargetType.Device){
					return true; 
				}
				
				// Other categories are expandable only when the board holds data of that type.
				TargetData[] ds = node.getBoard().getAllDataOfType(type);
				if (ds.length > 0)
					return true;
				return false;
			}
		}
		// Wrapped bit fields expand only when they have an enumeration, as in getChildren.
		if (element instanceof RefNodeData) {
			TargetData t = ((RefNodeData) element).getData();
			if (t.getDataType() == TargetDataType.BitField) {
				BitFieldData bit = (BitFieldData) t;
				if (bit.getEnumeration() != null) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the parsed board as the one root, but only for a File input after a file has been
	 * loaded.
	 */
	public Object[] getElements(Object inputElement) {

		if ((inputElement instanceof File) && (file != null)) {
			return new Object[]{target};
		}
		return null;
	}

	public void dispose() {
	}
	/**
	 * Input that is null or not a File is ignored and the previous board stays. An equal file is
	 * not parsed again.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if ((newInput == null) || !(newInput instanceof File)) {
			return;
		}
		File f = (File)newInput;
		if (!f.equals(file)) {
			file = f;
			target = DataFactory.createTargetBoard(file);
		}
	}
	
	/**
	 * A new wrapper is created on each call.
	 */
	public RefNodeData getRefdataByMemorydata(MemoryData md){
	    RefNodeData rnd=new RefNodeData(md);
	 return rnd;
	 }
	
	private PeripheralLibData getPerLibData(PeripheralData data){
		PeripheralLibData pData = new PeripheralLibData(data);
		return pData;
	}
}
