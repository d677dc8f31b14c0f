/*
 * Builds the text of a C header from a parsed header model, writing register, peripheral and
 * bit-field data from the target model back into it. The constructor parses the file with
 * ModelFactory and walks its top-level elements. appendExternalData sends each element by type to
 * an append method, and all of them write into one StringBuilder. The finished text is kept for
 * getContent. The append methods share state while they write: individualReg collects register
 * elements that no peripheral claimed, changedMap holds struct names split off per peripheral,
 * isChanged carries the result of the last getElementsForPer call, and lineNum counts the lines
 * written so far. Because of this sharing, the order of elements in the file affects the output.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICEnum;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICExtern;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICFunction;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICHeadWriter;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides methods to produce C head files' content.
 */
public class CHeadWriter implements ICHeadWriter {
	/**
	 * Model parsed from the file; also used to find elements by register data and to look up types
	 * by byte size.
	 */
	private IResource resource;
	/**
	 * Built once in the constructor; stays null when the constructor gets a null file.
	 */
	private String content;
	/**
	 * Starts at 1 and is raised by each appendNewLine, so it is the number of the line now being
	 * written.
	 */
	private int lineNum = 1;
	/**
	 * Each element is added once; an element is removed again when it later matches a peripheral
	 * or is left out of an independent struct.
	 */
	private ArrayList<ITREDataRelater> individualReg;// record the independent register not in some peripheral
	/**
	 * Filled by appendStruct when a peripheral gets its own struct, and read by appendMacro for
	 * its pointer cast, so it only has an effect when the struct comes before the macro.
	 */
	private HashMap<ICMacro, String> changedMap;
	/**
	 * Reset and set by getElementsForPer, and read by appendStruct straight after that call.
	 */
	private boolean isChanged;
	/**
	 * Memory data whose base was written as a raw expression, mapped to the line it was written
	 * on.
	 */
	private HashMap<IMemoryData, Integer> warningMessage;
	private boolean export;

	/**
	 * The collections must exist before constructOutputWithExternalData runs, because writing
	 * fills them.
	 */
	public CHeadWriter(File file, boolean export) {
		this.export = export;
		individualReg = new ArrayList<ITREDataRelater>();
		changedMap = new HashMap<ICMacro, String>();
		warningMessage = new HashMap<IMemoryData, Integer>();
		constructOutputWithExternalData(file);
	}

	/**
	 * Top-level children are written with no indent; nested blocks pass an indent of one space.
	 */
	private void constructOutputWithExternalData(File file) {
		if (file == null)
			return;
		StringBuilder sb = new StringBuilder();
		resource = ModelFactory.createResouce(file, false);
		ICElement[] elements = resource.getChildren();
		for (ICElement child : elements) {
			appendExternalData(child, sb, 0);
		}
		content = sb.toString();
	}
	
	/**
	 * The indent is a count of spaces; an element of a type not listed writes nothing.
	 */
	private void appendExternalData(ICElement element, StringBuilder sb,
			int ident) {
		ElementType type = element.getElementType();
		switch (type) {
		case Block:
			appendBlock((IBlock) element, sb);
			break;
		case Include:
			appendInclude((ICInclude) element, sb, ident);
			break;
		case Struct:
			appendStruct((ICStruct) element, sb);
			break;
		case SFRPerGroup:
			appendSFRPerGroup((IBlock) element, sb);
			break;
		case SFRPeripheral:
			appendSFRPeripheral((IBlock) element, sb);
			break;
		case Macro:
			appendMacro((ICMacro) element, sb, ident);
			break;
		case Flag:
			appendFlag(element, sb, ident);
			break;
		case Type:
			appendType((ICType) element, sb, ident);
			break;
		case Variable:
			appendVariable((ICVariable) element, sb, ident, null);
			break;
		case Function:
			appendFunction((ICFunction) element, sb, ident);
			break;
		case Enum:
			appendEnum((ICEnum) element, sb, ident);
			break;
		case Extern:
			appendExtern((ICExtern) element, sb, ident);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Export mode drops one leading dot from the path, and other mode adds one: ".regs.h" becomes
	 * "regs.h" on export, and "regs.h" becomes ".regs.h" otherwise.
	 */
	private void appendInclude(ICInclude element, StringBuilder sb, int ident) {
		appendIndent(ident, sb);
		String incName = element.getName();
		if (export && incName.startsWith("."))
			incName = incName.substring(1);
		else if (!export && !incName.startsWith(".")) 
			incName = "." + incName;
		sb.append("#include ");
		sb.append("\""+incName+"\"");
		appendNewLine(sb);
	}

	/**
	 * The alias replaces the keyword "extern". A pointer type takes precedence over a plain type,
	 * and "volatile unsigned long" is used when neither is given. Example: no alias, pointer P and
	 * name X give "extern P    *X;".
	 */
	private void appendExtern(ICExtern element, StringBuilder sb, int ident) {
		String alias = element.getExtAliasName();
		appendIndent(ident, sb);
		if (!Tools.isEmpty(alias)) {
			sb.append(alias);
		} else {
			sb.append("extern");
		}
		ICElement pointer = element.getPointer();
		ICType type = element.getType();
		if (pointer != null) {
			sb.append(" " + pointer.getName());
			sb.append("    ");
			sb.append("*");
		} else if (type != null){
			sb.append(" " + type.getName());
			sb.append("    ");
		}
		else
		{
			sb.append(" " + "volatile unsigned long");
			sb.append("    ");
		}
		sb.append(element.getName() + ";");
		appendNewLine(sb);				
	}

	/**
	 * For a block named "UndefiedBlkName", only the first child decides the header: it is "_" plus
	 * the peripheral name when that child is an SFRPeripheral, and nothing otherwise. The children
	 * and the end string are written in both cases.
	 */
	private void appendBlock(IBlock blk, StringBuilder sb) {
		if (blk == null) return;
		ICElement[] elements = blk.getChildren();	
		if (!Tools.isEmpty(blk.getName())
				&& blk.getName().equals("UndefiedBlkName")) {
			if (elements[0] instanceof SFRPeripheral) {
				TargetData data = ((SFRPeripheral)elements[0]).getRelatedData(null);
				sb.append(blk.getStartString());
				sb.append(" ");
				sb.append("_" + data.getName());
				appendNewLine(sb);
			}
		} else {
			sb.append(blk.getStartString());
			sb.append(blk.getName());
			appendNewLine(sb);
		}
		for (ICElement child : elements) {
			appendExternalData(child, sb, 1);
		}
		sb.append(blk.getEndString());
		appendNewLine(sb);
		appendNewLine(sb);
	}

	/**
	 * Writes a banner and a <b> group whose <m> lines name each child peripheral that is still
	 * live, using its GUI name when one is set.
	 */
	private void appendSFRPerGroup(IBlock element, StringBuilder sb) {
		String groupName = element.getName();
		sb.append("// --------------------------");
		sb.append(" " +groupName+" ");
		sb.append("-----------------------------------------");
		appendNewLine(sb);
		sb.append("// <b>");
		sb.append(" " + groupName);
		ICElement[] children = element.getChildren();
		for (ICElement et : children) {
			PeripheralData p = null;
			if (et instanceof ITREDataRelater) {
				ITREDataRelater ir = (ITREDataRelater)et;
				TargetData data = ir.getRelatedData(null);
				if (!ir.isDisposed(null) && (data instanceof PeripheralData)) {
					p = (PeripheralData)data;
				}
			}
			if (p != null) {
				appendNewLine(sb);
				sb.append("// <m>");
				sb.append(" " + getGUIName(p));
			}
		}
		appendNewLine(sb);
		sb.append("// </b>");
		appendNewLine(sb);
		appendNewLine(sb);
	}
	
	/**
	 * A disposed peripheral, or one not linked to PeripheralData, writes nothing, its children
	 * included.
	 */
	private void appendSFRPeripheral(IBlock element, StringBuilder sb) {
		ITREDataRelater sfrPer = (ITREDataRelater)element;
		if (sfrPer.isDisposed(null)) return;
		TargetData data = sfrPer.getRelatedData(null);
		if (!(data instanceof PeripheralData)) return;
		PeripheralData p = (PeripheralData)data;
		sb.append("// ");
		sb.append("<g> ");
		sb.append(getGUIName(p));
		
		appendNewLine(sb);
		ICElement[] elements = element.getChildren();
		for (ICElement child : elements) {
			appendExternalData(child, sb, 1);
		}
		sb.append("// ");
		sb.append("</g>");
		appendNewLine(sb);
		appendNewLine(sb);
	}

	private void appendEnum(ICEnum element, StringBuilder sb, int ident) {
		appendIndent(ident, sb);
		sb.append("typedef ");
		sb.append("enum ");
		String enumParam = element.getEnumParameter();
		// The enum parameter goes on its own line before the brace.
		if (!Tools.isEmpty(enumParam)) {
			sb.append(enumParam + " ");
			appendNewLine(sb);
		}
		sb.append("{");
		appendNewLine(sb);
		sb.append(element.getEnumValue());
		appendNewLine(sb);
		sb.append("} ");
		sb.append(element.getName() + ";");
		appendNewLine(sb);
	}

	private void appendFunction(ICFunction element, StringBuilder sb, int ident) {
		appendIndent(ident, sb);
		sb.append(element.getReturnType() + " ");
		sb.append(element.getName() + " ");
		sb.append("("+element.getArguments());
		sb.append(");");
		appendNewLine(sb);
	}

	/**
	 * Passing the parent peripheral lets the same element resolve to the register of that
	 * peripheral when one struct is shared by several peripherals.
	 */
	private void appendVariable(ICVariable element, StringBuilder sb,
			int ident, TargetData parent) {
		if (element.isDisposed(parent)) return;
		appendIndent(ident, sb);
		TargetData data = element.getRelatedData(parent);
		boolean related = data == null ? false : true;
		String name = element.getName();
		ICElement pointer = element.getPointer();
		// A pointer type takes precedence; otherwise the type is sized from the register.
		if (isAvailable(pointer)) {
			sb.append(pointer.getName() + " ");
			sb.append("*");
		} else {
			appendTypeString(sb, element.getType(), data);
		}
		// The register name replaces the model name, with every "<peripheral>_" removed. Example:
		// register UART0_CR in peripheral UART0 is written as CR.
		if (related) {
			name = data.getName();
			if (data instanceof RegisterData) {
				PeripheralData per = ((RegisterData) data).getRefPeripheral();
				if (per != null) {
					name = name.replace(per.getName() + "_", "");
				}
			}
		}
		sb.append(name);
		sb.append(";");
		if (element.isHide()) {
			appendHide(sb);
		} else {
			appendSFRAnnotation(sb, data);
		}
		appendNewLine(sb);
	}

	/**
	 * Writes one typedef line from the model's type string.
	 */
	private void appendType(ICType element, StringBuilder sb, int ident) {
		appendIndent(ident, sb);
		sb.append("typedef ");
		sb.append(element.getTypeString() + " ");
		sb.append(element.getName() + ";");
		appendNewLine(sb);
	}

	/**
	 * Writes "#define" and the element's name only.
	 */
	private void appendFlag(ICElement element, StringBuilder sb, int ident) {
		appendIndent(ident, sb);
		sb.append("#define ");
		sb.append(element.getName());
		appendNewLine(sb);
	}

	/**
	 * A related macro takes its name and value from the target data, and an unrelated one writes
	 * its stored value. The pointer and value-type casts wrap either kind.
	 */
	private void appendMacro(ICMacro element, StringBuilder sb, int ident) {
		if (element.isDisposed(null)) return;
		TargetData data = element.getRelatedData(null);
		String value;
		IMemoryData base = null;
		boolean related = data == null ? false : true;
		boolean hasBracket = false;
		boolean hasMultiMacro = false;
		String name = element.getName();
		appendIndent(ident, sb);
		sb.append("#define");
		// When a peripheral macro shares its SFRPeripheral block with other children, the part
		// from the first underscore onward is kept: macro OLD_BASE for peripheral UART1 becomes
		// UART1_BASE. Otherwise the data name is used whole.
		if (related) {
			IBlock parent = element.getParent();
			if (parent.getElementType() == ElementType.SFRPeripheral
					&& parent.getChildren().length > 1
					&& data instanceof PeripheralData) {
				hasMultiMacro = true;
				int idx = name.indexOf("_");
				if (idx >0)
					name = data.getName() + name.substring(idx);
			} else {
				name = data.getName();
			}
		}
		sb.append(" "+name);
		sb.append("      ");	
		ICElement pointer =element.getPointer();
		if (isAvailable(pointer)) {
			hasBracket = true;
			// A name in changedMap means appendStruct wrote a separate struct for this peripheral,
			// so the cast uses that struct name.
			String pointerName = changedMap.get(element);
			sb.append("((");
			sb.append((pointerName == null ? pointer.getName() : pointerName) + " " + "*");
			sb.append(") ");
			// The base comes from a register in the struct that refers to this peripheral; if
			// several do, the last one wins.
			if (pointer instanceof ICStruct && hasMultiMacro) {
				ICElement[] vars = ((ICStruct) pointer).getChildren();
				for (ICElement var : vars) {
					TargetData d = ((ITREDataRelater) var).getRelatedData(data);
					if (d instanceof RegisterData) {
						RegisterData reg = (RegisterData) d;
						if (reg.getRefPeripheral() == data) 
							base = reg.getRelativeToData();
					}
				}
			}
		}
		ICType type = element.getValueType();
		if (isAvailable(type)) {
			// Each cast leaves one parenthesis open; a closing one follows the value for each
			// cast.
			hasBracket = true;
			sb.append("((");
			sb.append(type.getName() + ")");
		} 
		// Unrelated macros write "(BASE + value)" only when both a base macro and a value exist;
		// otherwise just the value is written.
		if (related) { 
			appendValue(sb, data, base);
		} else { 
			value = element.getValue();	
			ICMacro bs = null;
			if (element.getBase()!=null && element.getBase() instanceof ICMacro) {
				bs = (ICMacro)element.getBase();
			}
			boolean plain = Tools.isEmpty(value) || bs == null;
			sb.append(plain ? "":"("); 
			if (bs!=null) sb.append(bs.getName());
			sb.append(plain ? "":" + ");
			sb.append(element.getValue());
				sb.append(plain ? "":")");
		}
		
		// Closes the casts. Example: pointer P, value type T and value 0x40 give "((P *)
		// ((T)0x40))".
		if (hasBracket)
			sb.append(")");
		if (isAvailable(pointer) && isAvailable(type))
			sb.append(")");
			
		// A hidden element gets a <hide> marker in place of the register annotation.
		if (element.isHide()) {
			appendHide(sb);
		} else {
			appendSFRAnnotation(sb, data);
		}
		appendNewLine(sb);
	}

	/**
	 * Chooses the layout from the number of macros that point to this struct. With none, it writes
	 * the independent elements, and nothing if none are left. With one, it writes the struct for
	 * that macro's peripheral, naming it "<peripheral>_TypeDef" when it has no name and storing
	 * that name in the model. With several, each changed peripheral gets its own struct, and the
	 * unchanged ones share the original struct.
	 */
	private void appendStruct(ICStruct element, StringBuilder sb) {
		ICMacro[] macs = element.getRefMacros();
		ICElement[] elements = element.getChildren();
		String name = element.getName();
		String start = element.getStartString();
		PeripheralData per = null;
		int len = macs.length;
		if (len == 0) {
			ICElement[] ets = getIndepentElements(name, elements);
			if (ets.length > 0 ) {
				appendStruct(ets, per, name, start, sb);
			}
			return;
		}
		if (len == 1) {
			// A disposed macro whose struct has no children writes no struct.
			if (macs[0].isDisposed(null) && elements.length == 0 ) return;
			per = (PeripheralData)macs[0].getRelatedData(null);
			name = Tools.isEmpty(name) ? per.getName() + "_TypeDef" :name;
			element.setName(name);
			appendStruct(getElementsForPer(macs[0], elements, per), per, name, start, sb);
			return;
		}
		
		PeripheralData noChangedPer = null;
		boolean hasNoChanged = false;
		for (ICMacro mac : macs) {
			per = (PeripheralData)mac.getRelatedData(null);
			ICElement[] ets = getElementsForPer(mac, elements, per);
			// isChanged is valid here only because getElementsForPer has just set it for this
			// macro.
			if (!isChanged) {
				// A macro with no peripheral still keeps the shared struct.
				noChangedPer = per != null ? per : noChangedPer;
				hasNoChanged = true;
			} else {
				String cName = per.getName() + "_TypeDef";
				appendStruct(ets, per, cName , start, sb);
				changedMap.put(mac, cName);
			}
		}
		
		// The shared struct is written once, resolved against the last non-null peripheral among
		// the unchanged macros.
		if (hasNoChanged) {
			appendStruct(elements, noChangedPer, name, start, sb);
		}
		
	}

	/**
	 * Variables are resolved against the given peripheral, nested structs are written inline, and
	 * other elements go through the dispatcher at indent 1.
	 */
	private void appendStruct(ICElement[] elements, PeripheralData per, String name, String start, StringBuilder sb) {
		sb.append("typedef " + start); 
		appendNewLine(sb);
		sb.append("{");
		appendNewLine(sb);
		appendNewLine(sb);
		for (ICElement et : elements) {
			if (et instanceof ICVariable) {
				appendVariable((ICVariable) et, sb, 1, per);
			} else if (et instanceof ICStruct) {
				appendNestStruct((ICStruct)et, sb);
			} else {
				appendExternalData(et, sb, 1);				
			}
		}
		sb.append("} " + name);
		sb.append(";");
		appendNewLine(sb);
		appendNewLine(sb);
	}
	
	/**
	 * Only variables are written inside a nested struct, and they are resolved with no peripheral.
	 */
	private void appendNestStruct(ICStruct struct, StringBuilder sb) {
		ICElement[] elements = struct.getChildren();
		sb.append(" " + struct.getStartString());
		appendNewLine(sb);
		sb.append("{");
		appendNewLine(sb);
		for (ICElement et : elements) {
			if (et instanceof ICVariable) {
				appendVariable((ICVariable) et, sb, 1, null);
			} 
		}
		sb.append("} " + struct.getName());
		sb.append(";");
		appendNewLine(sb);
		appendNewLine(sb);
		
	}

	private void appendIndent(int ident, StringBuilder sb) {
		for (int i=0; i< ident; i++)
			sb.append(" ");
	}
	
	/**
	 * Pairs children with the peripheral's registers by taking each match off a working copy of
	 * the register list. A child whose register is not in that copy (it is outside the peripheral
	 * or already matched) goes to individualReg and marks the struct as changed. Children without
	 * register data are kept. Registers still unmatched at the end are added from elsewhere in the
	 * resource; any such addition also marks the struct as changed.
	 */
	private ICElement[] getElementsForPer(ICMacro macro, ICElement[] children,  PeripheralData p) { 
		isChanged = false;
		if (p == null) return getIndepentElements(macro.getName(), children);
		
		RegisterData[] regs = p.getRegisters();
		ArrayList<RegisterData> regList = new ArrayList<RegisterData>();
		ArrayList<ICElement> elementList = new ArrayList<ICElement>();
		for (RegisterData r : regs) {
			regList.add(r);
		}
		
		for (ICElement et : children) {
			if (et instanceof ITREDataRelater) {
				ITREDataRelater tdr = (ITREDataRelater) et;
				TargetData td = tdr.getRelatedData(p);
				if (td instanceof RegisterData) {
					boolean removed = regList.remove(td);
					if (removed) {
						elementList.add(tdr);
						if (isChanged(tdr, (RegisterData) td))
							isChanged = true;
					} else {
						if (!individualReg.contains(tdr))
							individualReg.add(tdr);
						isChanged = true;
					}
				} else  {
					elementList.add(tdr);
				}
			}
		}	
		
		//add missing register
		if (regList.size() > 0) {
			
			ICStruct[] sts = getSamePerBlock(macro);
			// Missing registers go only to the first child of the block, or to a macro with no
			// sibling structs, so they are not added twice.
			int idx = macro.getParent().indexOf(macro);
			if (sts.length == 0 || idx == 0) {
				for(RegisterData rg : regList) {
					ITREDataRelater et = resource.getElementByData(rg);
					// Skips a register already placed in a struct of a sibling macro.
					if (isInSameBlock(et, sts)) continue;
					if (et !=null) {
						isChanged = true;
						elementList.add(et);
						// The found element is re-linked to the register and is no longer stray.
						et.setRelatedData(rg);
						individualReg.remove(et);
					} 
				}
			}
		}
		return elementList.toArray(new ICElement[0]);
	}
	
	/**
	 * Collects the structs that the other macros in the same SFRPeripheral block point to; for any
	 * other parent the result is empty.
	 */
	private ICStruct[] getSamePerBlock(ICMacro macro) {
		ArrayList<ICStruct> list = new ArrayList<ICStruct>();
		IBlock parent = macro.getParent();
		if (parent.getElementType() == ElementType.SFRPeripheral) {
			ICElement[] chs = parent.getChildren();
			for (ICElement ch : chs) {
				if (ch instanceof ICMacro && ch != macro) {
					ICMacro cm = (ICMacro) ch;
					ICElement pointer = cm.getPointer();
					if (pointer instanceof ICStruct)
						list.add((ICStruct) pointer);
				}
			}
		}
		return list.toArray(new ICStruct[0]);
	}

	private boolean isInSameBlock(ICElement et, ICStruct[] sts) {
		for (ICStruct struct : sts) {
			if (struct.indexOf(et)>=0)
				return true;
		}
		return false;
	}

	/**
	 * Keeps the children not tied to a peripheral register. For "Additional_TypeDef" it also adds
	 * the stray registers held directly by a board, so it only sees strays from structs written
	 * before it.
	 */
	private ICElement[] getIndepentElements(String name, ICElement[] children) { 
		ArrayList<ICElement> elementList = new ArrayList<ICElement>();
		for (ICElement et : children) {
			if (et instanceof ITREDataRelater) {
				ITREDataRelater tdr = (ITREDataRelater) et;
				TargetData td = tdr.getRelatedData(null);
				// Deleted registers and registers that belong to a peripheral are left out of
				// independent structs and removed from the stray list.
				if (tdr.isDisposed(null) || td instanceof RegisterData && ((RegisterData)td).getRefPeripheral() !=null) { 
					individualReg.remove(et);	
					continue;
				}
			}
			elementList.add(et);
		}
		
		if (name.equals("Additional_TypeDef")) {
			for (ITREDataRelater et : individualReg) {
				RegisterData reg = (RegisterData)et.getRelatedData(null);
				IDataContainer container = reg.getContainer();
				if (container instanceof BoardData 
						&& ((BoardData)container).contains(reg) 
						&& reg.getRefPeripheral() == null) {
					elementList.add(et);
				}
			}
		}
			
		return elementList.toArray(new ICElement[0]);
	}
	
	/**
	 * Reports a change when the variable name differs from the register name (after the peripheral
	 * prefix is removed) and is not its "_"-suffix, or when the type size differs from the
	 * register size. Example: variable CR and register UART0_X_CR give "X_CR", which ends in
	 * "_CR", so no change.
	 */
	private boolean isChanged(ITREDataRelater tdr, RegisterData reg) {
		if (tdr instanceof ICVariable) {
			PeripheralData p = reg.getRefPeripheral();
			ICVariable var = (ICVariable) tdr;
			String varName = var.getName();
			String regName = reg.getName();
			if (p != null) { 
				regName = regName.replace(reg.getRefPeripheral().getName()+ "_","");
				
			}
			if (!varName.equals(regName) && !regName.endsWith("_"+varName)) { 
				return true;
			} 
			ICType type = var.getType();
			if (type!= null && type.getSize() != reg.getSizeValue()) { 
				return true;
			}
		}
		return false;
	}

	/**
	 * Elements with an empty name count as absent, just like null.
	 */
	private boolean isAvailable(ICElement element) {	
		if (element == null || Tools.isEmpty(element.getName())) return false;
		return true;
	}

	/**
	 * Non-register data writes no type. Otherwise the size is the register size, else the type
	 * size, else 4. A given type is replaced by a same-family type from the resource only when the
	 * sizes differ.
	 */
	private void appendTypeString(StringBuilder sb, ICType type, TargetData data) {
		if (data != null && !(data instanceof RegisterData)) return;
		long size;
		ICType tp = type;
		size = data != null ? ((RegisterData) data).getSizeValue() : type != null ? type.getSize() : 4L;
		if (isAvailable(tp)) {
			if (size != type.getSize())
				tp = resource.getType(type, size);
		} else {
			tp = resource.getType(null, size);
		}
		sb.append(tp.getName() + " ");
	}
	
	/**
	 * The base is the explicit one, else the data's relative-to data, else (in DS5 mode only) the
	 * raw expression, which is also logged. Example: base UART_BASE with offset 0x10 gives
	 * "(UART_BASE + 0x10)"; no base and no offset give "0x00000000".
	 */
	private void appendValue(StringBuilder sb, TargetData data, IMemoryData explicitBase) {
		if (!(data instanceof IMemoryData)) return;
		Object base = null;
		if (explicitBase == null) {
			IMemoryData im = (IMemoryData) data;
			base = im.getRelativeToData();
			if (base == null && im.isExpression()) {
				if (DataFactory.getValidateMode().equals(ValidationMode.DS5Mode)) {
					base = im.getExpression();
					// lineNum is the current line, because this line's break has not been written
					// yet.
					warningMessage.put(im, lineNum);
				}
			}
		} else {
			base = explicitBase;
		}
		
		boolean needPlus = false;
		boolean needBracket = false;
		String value = "";
		if (data instanceof MemoryData) {
			value = ((MemoryData) data).getOffset();
		} else if (data instanceof PeripheralData) {
			value = ((PeripheralData) data).getOffset();
		} else if (data instanceof RegisterData) {
			value = ((RegisterData) data).getOffset();
		}
		

		if (base != null && !Tools.isEmpty(value)){
			needPlus = true;
			needBracket = true;	
			sb.append("(");
		} else if (base == null && Tools.isEmpty(value)) {
			sb.append("0x00000000");
		}
		
		if (base != null) { 
			if (base instanceof IMemoryData) { 
				sb.append(((IMemoryData) base).getName());
			} else {
				sb.append(base);
			}
		}
		
		if (needPlus)
			sb.append(" + ");
		
		sb.append(value);
		
		if (needBracket)
			sb.append(")");
	}
	
	private void appendHide(StringBuilder sb) {
		sb.append(" //");
		sb.append(" <hide>");
	}

	private void appendSFRAnnotation(StringBuilder sb, TargetData data) {
		if (data instanceof RegisterData) {
			appendRegisterAnnotation(sb, (RegisterData) data);
		}
	}

	/**
	 * Written after the declaration on the same output line, starting with a line break. Access
	 * "Read Only" maps to <r>, "Write Only" to <w>, and any other non-empty value to <rw>. The bit
	 * fields follow before </h>.
	 */
	private void appendRegisterAnnotation(StringBuilder sb, RegisterData r) {
		String des = getDes(r.getDescription(), r.getGUIName());
		appendNewLine(sb);
		sb.append("//");
		sb.append("  ");
		sb.append("<h>");
		sb.append(" ");
		sb.append(r.getGUIName());
		String access = r.getAccess();	
		if (!Tools.isEmpty(access)) {
			sb.append(" ");
			if (access.equals("Read Only")) {
				sb.append("<r>");
			} else if (access.equals("Write Only")){
				sb.append("<w>");
			} else {
				sb.append("<rw>");
			}
		}
		
		if (!Tools.isEmpty(r.getDescription())) {
			appendNewLine(sb);
			sb.append("//");
			sb.append("    ");
			sb.append("<i>");
			sb.append(" ");
			sb.append(des);
		}
		appendNewLine(sb);
	
		BitFieldData[] data = r.getBitFields();
		appendBitFieldAnnotation(sb,data);
		
		sb.append("//");
		sb.append("  ");
		sb.append("</h>");
		appendNewLine(sb);
	}

	/**
	 * Low bit 4 and high bit 7 give "<o.4..7>", and a single bit 3 gives "<o.3>". An enumeration
	 * that is one range such as "<0-15>" goes on the same line; otherwise its values are listed
	 * after it.
	 */
	private void appendBitFieldAnnotation(StringBuilder sb, BitFieldData[] bits) {
		for (BitFieldData bit : bits) {
			boolean enumAnnoFinshed = false;
			EnumerationData em = bit.getEnumeration();
			long offset = Tools.getLongValue(bit.getLowBit());
			long size = Tools.getLongValue(bit.getHighBit()) - offset + 1;
			String des = getDes(bit.getDescription(), bit.getGUIName());
			String access = bit.getAccess();

			sb.append("//");
			sb.append("      ");
			sb.append("<o.");
			sb.append(offset);
			if (size > 1) {
				sb.append("..");
				sb.append(String.valueOf(offset + size -1));
			}
			sb.append(">");
			sb.append(" ");
			sb.append(Tools.isEmpty(bit.getGUIName()) ? bit.getName() : bit.getGUIName());
			sb.append(" ");
			
			if (em != null ){
				String[] values = em.getValue().split(",");
				if ((values.length ==1) && isEnumRange(values[0])) {
					sb.append(values[0]);
					sb.append(" ");
					enumAnnoFinshed = true;
				} 
			}
			// Unlike a register, a bit field is not checked for an empty access value; any value
			// other than the two named ones gives <rw>.
			if (access.equals("Read Only")) {
				sb.append("<r>");
			} else if (access.equals("Write Only")){
				sb.append("<w>");
			} else {
				sb.append("<rw>");
			}
			
			if (!Tools.isEmpty(bit.getDescription())) {
				appendNewLine(sb);
				sb.append("//");	
				sb.append("        ");
				sb.append("<i>");
				sb.append(" ");
				sb.append(des);
			}
			appendNewLine(sb);
			if (em!=null && !enumAnnoFinshed) {
				appendEnumerationAnnotation(sb, em);
			}
		}
	}
	
	/**
	 * Each value is numbered by its position, and empty items are skipped but keep their index:
	 * "A,,C" gives entries 0 and 2.
	 */
	private void appendEnumerationAnnotation(StringBuilder sb, EnumerationData em) {
			String[] values = em.getValue().split(",");
			for (int i = 0; i< values.length;i++) {
				String value = values[i];
				if (!Tools.isEmpty(value)) {
					sb.append("//");
					sb.append("        ");
					sb.append("<");
					sb.append(i);
					sb.append(" ");
					sb.append("=>");
					sb.append(" ");
					sb.append(value);
					appendNewLine(sb);
				}
			}
	}
	
	
	/**
	 * Accepts "<L-R>" or "<L-R:offset>" when L, R and any offset pass Tools.isNumber. "<0-15>"
	 * passes; "<-5>" and "<0->" fail because one side is empty.
	 */
	private boolean isEnumRange(@NonNull String value) {
		if (value.startsWith("<") && value.endsWith(">")) {
			String range;
			String rangeL = "";
			String rangeR = "";
			String offset = "";
			if (value.contains(":")) {
				int index = value.indexOf(":");
				range = value.substring(1, index);
				offset = value.substring(index + 1, value.length() -1);
			} else {
				range = value.substring(1, value.length() -1);
			}
			if (range.isEmpty()) return false;
			if (!offset.isEmpty() && !Tools.isNumber(offset))
				return false;
			
			if (range.contains("-")) {
				int index = range.indexOf("-");
				if (index > 0)
					rangeL = range.substring(0, index);
				if (index < range.length() -1 )
					rangeR = range.substring(index + 1, range.length());
			}
			if (rangeL.isEmpty() || !Tools.isNumber(rangeL) 
					|| rangeR.isEmpty() || !Tools.isNumber(rangeR))
				return false;
			return true;
		}
		return false;	
	}

	private String getGUIName(PeripheralData p) {
		return Tools.isEmpty(p.getGUIName()) ? p.getName() : p.getGUIName(); 
	}
	
	/**
	 * The GUI name stands in when the description is empty.
	 */
	private String getDes(String description, String gui_name) {
		return Tools.isEmpty(description) ? gui_name : description;
	}

	@Override
	public String getContent() {
		return content;
	}
	
	@Override 
	public HashMap<IMemoryData, Integer> getLogContent() {
		return warningMessage;
	}
	
	/**
	 * Every line break must go through here, or lineNum and the logged lines drift.
	 */
	private void appendNewLine(StringBuilder sb) {
		sb.append("\r\n");
		lineNum++;
	}

}
