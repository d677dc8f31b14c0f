/*
 * Models one parsed C header as a tree of blocks, plus lists that index the same elements by kind:
 * includes, macros, variables, structs, externs, types, flags and SFR peripheral blocks.
 * addElement sorts an element into its lists. createElementByData builds a model element for
 * peripheral, register or memory data, places it in the tree next to the latest element of a
 * matching kind, then registers it and binds the data. getElementByData finds the element already
 * bound to some data, and getType resolves a C type string for a byte size, reusing entries of the
 * type list.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICExtern;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Resource extends Block implements IResource {

	private ArrayList<ICInclude> incList = new ArrayList<ICInclude>();
	private ArrayList<ICMacro> macroList = new ArrayList<ICMacro>();
	private ArrayList<ICVariable> variableList = new ArrayList<ICVariable>(); //Registers
	private ArrayList<ICStruct> structList;
	private ArrayList<ICExtern> externList;
	private ArrayList<ICType> typeList;
	private ArrayList<ICElement> flagList;
	private ArrayList<IBlock> sfrPerList;
	/**
	 * Each key maps to the very list held in a field, so additions through the fields show up in
	 * getElements and reset clears them all through the map.
	 */
	private HashMap<ElementType, ArrayList<? extends ICElement>> map;
	/**
	 * Holds every macro and variable added, since those carry target data; it is exposed under
	 * ElementType.Element and through getRelaters.
	 */
	private ArrayList<ITREDataRelater> relaterList = new ArrayList<ITREDataRelater>();

	public Resource() {
		super();
		structList = new ArrayList<ICStruct>();
		externList = new ArrayList<ICExtern>();
		typeList = new ArrayList<ICType>();
		flagList = new ArrayList<ICElement>();
		sfrPerList = new ArrayList<IBlock>();
		map = new HashMap<ElementType, ArrayList<? extends ICElement>>();
		map.put(ElementType.Include, incList);
		map.put(ElementType.Macro, macroList);
		map.put(ElementType.Variable, variableList);
		map.put(ElementType.Element, relaterList);
		map.put(ElementType.Struct, structList);
		map.put(ElementType.Extern, externList);
		map.put(ElementType.Type, typeList);
		map.put(ElementType.Flag, flagList);
		map.put(ElementType.SFRPeripheral, sfrPerList);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.Resource;
	}

	// Sorts the element into the list matching its element type.
	public void addElement(ICElement element) {
		if (element == null)
			return;
		ElementType type = element.getElementType();
		// Element types with no case here, such as Resource, are dropped without error.
		switch (type) {
		case Include:
			ICInclude inc = (ICInclude) element;
			incList.add(inc);
			// pick up the types defined in the included file
			addType(inc);
			break;
		case Struct:
			structList.add((ICStruct) element);
			break;
		case Macro:
			macroList.add((ICMacro) element);
			relaterList.add((ITREDataRelater) element);
			break;
		case Flag:
			flagList.add(element);
			break;
		case Type:
			typeList.add((ICType) element);
			break;
		case Variable:
			variableList.add((ICVariable) element);
			relaterList.add((ITREDataRelater) element);
			break;
		case Extern:
			externList.add((ICExtern) element);
			break;
		case SFRPeripheral:
			sfrPerList.add((IBlock) element);
			break;

		}
	}

	// Copies the type definitions of the included file into this
	// resource's type list, skipping ones already present.
	private void addType(ICInclude inc) {
		// Builds a resource for the included file and merges its types; duplicates are judged by
		// the types' own equality.
		File keyFile = inc.getKeyFile();
		IResource incRes = ModelFactory.createResouce(keyFile, false);
		ICElement[] types = incRes.getElements(ElementType.Type);
		for (ICElement type : types) {
			ICType ct = (ICType) type;
			if (!typeList.contains(ct)) {
				typeList.add(ct);
			}

		}
	}

	@Override
	public void addNewElement(TargetData addData) {
		createElementByData(addData);
	}

	private void createElementByData(TargetData addData) {
		if (addData == null)
			return;
		TargetDataType dataType = addData.getDataType();
		ITREDataRelater relater = null;
		IBlock parent = null;
		int pos = -1;
		switch (dataType) {
		case Peripheral:
			relater = new SFRPeripheral();
			// A new peripheral goes after the latest SFR peripheral: climb from it until reaching
			// a direct child of this resource's first child, which must be a block, and insert
			// after that ancestor.
			if (sfrPerList.size() > 0) {
				IBlock sfrPer = sfrPerList.get(sfrPerList.size() - 1);
				parent = (IBlock) this.getChildren()[0];
				IBlock p = sfrPer;
				while (p != null && p.getParent() != parent) {
					p = p.getParent();
				}
				pos = parent.indexOf(p) + 1;
			}
			break;
		case Register:
			relater = new CVariable();
			// A new register is placed after the latest struct; if that struct has no parent
			// nothing is created.
			if (structList.size() > 0) {
				IBlock struct = structList.get(structList.size() - 1);
				parent = struct.getParent();
				if (parent == null)
					return;
				pos = parent.indexOf(struct) + 1;
			}
			break;
		case Memory:
			relater = new CMacro();
			// Uses the first macro bound to memory data; pos is that macro's own index, so the new
			// macro goes before it.
			for (ICMacro macro : macroList) {
				if (macro.getRelatedData(null) instanceof MemoryData) {
					parent = macro.getParent();
					if (parent == null)
						return;
					pos = parent.indexOf(macro);
					break;
				}
			}
			break;
		default:
			break;
		}
		if (relater == null)
			return;
		// With no anchor found, the element is appended to every top-level child that is a block.
		if (parent == null) {
			for (ICElement et : this.getChildren()) {
				if (et instanceof IBlock) {
					((IBlock) et).addChild(relater);
				}
			}
		} else {
			addAdditioanlPeriInfo(parent, pos, relater, addData);

		}
		// Registered only after it is in the tree, and bound to its data last.
		addElement(relater);
		relater.setRelatedData(addData);
	}

	private void addAdditioanlPeriInfo(IBlock parent, int pos,
			ITREDataRelater relater, TargetData addData) {
		TargetDataType dataType = addData.getDataType();
		switch (dataType) {
		case Peripheral:
			// Wraps the peripheral in a new #ifndef/#endif block at pos, adds a struct after the
			// latest struct (or right after the new block when there is none), and hangs a macro
			// inside the peripheral that is bound to the peripheral data and points at that
			// struct.
			if (relater instanceof SFRPeripheral) {
				IBlock blk = ModelFactory.createBlock();
				blk.setStartString("#ifndef");
				blk.setName("UndefiedBlkName");
				blk.setEndString("#endif");
				parent.addChild(pos, blk);
				blk.addChild(relater);
				ICStruct struct = ModelFactory.createStruct();
				if (structList.size() > 0) {
					IBlock s = structList.get(structList.size() - 1);
					IBlock p = s.getParent();

					int i = p.indexOf(s) + 1;
					p.addChild(i, struct);
				} else {
					parent.addChild(parent.indexOf(blk) + 1, struct);
					addElement(struct);
				}
				PeripheralData peri = (PeripheralData) addData;

				ICMacro macro = ModelFactory.createMacro();
				macro.setRelatedData(peri);
				macro.setPointer(struct);

				((SFRPeripheral) relater).addChild(macro);
			}
			break;
		case Register:
			// Registers are collected in the struct named Additional_TypeDef, the one
			// createAdditionalStruct makes.
			for (ICStruct s : structList) {
				String name = s.getName().trim();
				if (name.equals("Additional_TypeDef")) {
					s.addChild(relater);
					break;
				}
			}
			break;
		case Memory:
			parent.addChild(pos, relater);
			break;
		}
	}

	/**
	 * Creates the Additional_TypeDef struct at most once; it is placed after the latest struct, or
	 * appended to every top-level block when no struct exists yet.
	 */
	protected void createAdditionalStruct() {
		for (ICStruct s : structList) {
			String name = s.getName().trim();
			if (name.equals("Additional_TypeDef")) {
				return;
			}
		}
		int pos = 0;
		IBlock parent = null;
		ICStruct struct = ModelFactory.createStruct();
		struct.setName("Additional_TypeDef");
		struct.setStartString("struct");
		if (structList.size() > 0) {
			IBlock s = structList.get(structList.size() - 1);
			parent = s.getParent();
			pos = parent.indexOf(s) + 1;
		}
		this.addElement(struct);
		if (parent == null) {
			for (ICElement et : this.getChildren()) {
				if (et instanceof IBlock) {
					((IBlock) et).addChild(struct);
				}
			}
		} else {
			parent.addChild(pos, struct);
		}
	}

	// only peripheral, register and memory data are looked up
	public ITREDataRelater getElementByData(TargetData data) {
		if (data == null)
			return null;
		// Registers may be modelled as variables or as macros, so both lists are searched,
		// variables first.
		TargetDataType dataType = data.getDataType();

		ITREDataRelater element = null;
		switch (dataType) {
		case Peripheral:
			element = getExistElement(data, sfrPerList);
			break;
		case Register:
			element = getExistElement(data, variableList);
			if (element == null) {
				element = getExistElement(data, macroList);
			}
			break;
		case Memory:
			element = getExistElement(data, macroList);
			break;
		}
		return element;
	}

	@SuppressWarnings("unchecked")
	private ITREDataRelater getExistElement(TargetData data,
			@SuppressWarnings("rawtypes") ArrayList list) {
		// A match is either a TREDataRelater that reports containing the data, or an element whose
		// related data is the same object; the comparison is by identity, not equals.
		for (Object o : list) {
			ICElement element = (ICElement) o;
			ITREDataRelater relater = (ITREDataRelater) element;
			if (relater instanceof TREDataRelater) {
				if (((TREDataRelater) relater).contains(data))
					return relater;
			}
			TargetData td = relater.getRelatedData(null);
			if (td == data)
				return relater;
		}
		return null;
	}

	public ICElement[] getElements(ElementType type) {
		// A null type or a type with no list yields an empty array; otherwise a fresh array copy
		// of the list is returned.
		if (type == null)
			return new ICElement[0];
		ArrayList<? extends ICElement> list = map.get(type);
		if (list == null)
			return new ICElement[0];
		return list.toArray(new ICElement[0]);
	}

	@Override
	public ITREDataRelater[] getRelaters() {
		return relaterList.toArray(new ITREDataRelater[0]);
	}

	@Override
	public void reset() {
		// Clears the block's own children first, then every indexed list.
		this.clear();
		for (ElementType type : map.keySet()) {
			map.get(type).clear();
		}

	}

	@Override
	public ICType getType(ICType oldType, long size) {
		// check existing type
		String newValue = "";
		// Without an old type the default string is built, e.g. size 1 gives "volatile unsigned
		// char"; otherwise the old size word is swapped, e.g. "volatile unsigned short" with size
		// 4 becomes "volatile unsigned long".
		if (oldType == null) {
			newValue = getDefaultType(size);
		} else {
			newValue = oldType.getTypeString().replace(
					getSizeString(oldType.getSize()), getSizeString(size));
		}
		// A known type with exactly the same string is reused; a newly built type is returned
		// without being added to the type list.
		for (ICType type : this.typeList) {
			if (newValue.equals(type.getTypeString()))
				return type;
		}
		// or create new one
		ICType newType = new CType();
		newType.setName(newValue);
		newType.setTypeString(newValue);
		return newType;

	}

	private String getDefaultType(long size) {
		return "volatile unsigned " + getSizeString(size);
	}

	private String getSizeString(long size) {
		// Sizes other than 1, 2 and 4, e.g. 8, fall back to "long".
		if (size == 4) {
			return "long";
		} else if (size == 2) {
			return "short";
		} else if (size == 1) {
			return "char";
		}
		return "long";
	}

}
