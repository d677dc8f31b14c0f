/*
 * Converts parsed BCD board descriptions into the editor's common TargetBoard model, one BoardData
 * per BcdBoard. The constructor first converts every include file reported by the mapper with a
 * nested transformer, then transformData copies each board's settings and items through
 * doTransform. Names that cannot be linked yet are parked in unresolvedDataMap, unresolvedBoardMap
 * and unresolvedBaseMap. Per-board links and missing sizes are settled right after each board;
 * inherited boards and base memories are settled after all boards exist. Duplicate names and
 * unlinked map rules are gathered as text in two StringBuffers, and unknown map-rule names are
 * stored on the target.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.bcdutils.data.BcdAppLoad;
import com.belbelio.bcdutils.data.BcdBitfield;
import com.belbelio.bcdutils.data.BcdBoard;
import com.belbelio.bcdutils.data.BcdConcatRegister;
import com.belbelio.bcdutils.data.BcdEndianess;
import com.belbelio.bcdutils.data.BcdEnum;
import com.belbelio.bcdutils.data.BcdMapRule;
import com.belbelio.bcdutils.data.BcdMemory;
import com.belbelio.bcdutils.data.BcdPeripheral;
import com.belbelio.bcdutils.data.BcdPosition;
import com.belbelio.bcdutils.data.BcdRTOS;
import com.belbelio.bcdutils.data.BcdRegister;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * transform BCD data to common form.
 */
public class DataTransformer implements BcdConstants {
	/**
	 * Text of duplicated names, written by appendDupMessage under a board heading and then a type
	 * heading; boardName and duplicateType record the last headings written so that neither is
	 * repeated.
	 */
	private StringBuffer duplicateMessage;
	/**
	 * Text naming map rules whose referenced names matched neither a memory nor a register,
	 * grouped under one board heading per board; filled by resolveMapRule.
	 */
	private StringBuffer unassociatedMap;
	/**
	 * Last type heading written into duplicateMessage; it is reset to empty when the board changes
	 * so the type heading is written again under the new board.
	 */
	private String duplicateType = "";
	/**
	 * Last board heading written into duplicateMessage; empty means that no heading has been
	 * written yet by this instance.
	 */
	private String boardName = "";

	/**
	 * Separator used between headings in both message buffers.
	 */
	private static final String newline = "\r\n"; //$NON-NLS-N$

	/**
	 * Stripped case-insensitively from include file names before tcfExt is appended, so each
	 * include gets a sibling .tcf path.
	 */
	private static final String bcdExt = ".bcd"; //$NON-NLS-N$

	private static final String tcfExt = ".tcf"; //$NON-NLS-N$

	private static final String warn = "Warning: "; //$NON-NLS-N$

	/** to transform. */
	private TargetBoard target;

	/**
	 * unresolved names referred to by each <code> TargetData </code>, grouped
	 * by <code> TargetDataType </code>.
	 */
	private HashMap<TargetDataType, HashMap<TargetData, String[]>> unresolvedDataMap;

	/** map between <code> TargetData</code> and its <code> BcdPosition </code> */
	private HashMap<TargetData, BcdPosition> positionMap;

	/** map between <code> BoardData </code> and its inherits board name */
	private HashMap<BoardData, String> unresolvedBoardMap;

	/**
	 * map between <code> IMemory </code> and its relative memory name, or maybe
	 * expression
	 */
	private HashMap<TargetData, String> unresolvedBaseMap;

	/**
	 * For each map-rule name, the memory and register names that could not be found, keyed by data
	 * type; a HashMap keeps one name per type, and a later put for the same rule name replaces the
	 * earlier entry. It is handed to the target at the end of transformData.
	 */
	private HashMap<String, HashMap<TargetDataType, String>> map = new HashMap<String, HashMap<TargetDataType, String>>();

	/** List of Boards. */
	private ArrayList<BoardData> boards;

	/** List of include mapper files. */
	private ArrayList<File> includeFileList;

	/**
	 * Constructor.
	 * 
	 * @param bcdFile
	 *            File
	 * @param tcfFile
	 *            File
	 * @param mapper
	 *            IncludeFileMapper
	 * @throws Exception
	 */
	public DataTransformer(File bcdFile, File tcfFile,
			IncludeFileMapper mapper) throws Exception {
		// All collections are created per instance, so nested transformers for include files never
		// share messages or boards with this one.
		duplicateMessage = new StringBuffer();
		unassociatedMap = new StringBuffer();
		boards = new ArrayList<BoardData>();
		includeFileList = new ArrayList<File>();

		// Include files are converted before this file's own data, so their .tcf paths are in
		// includeFileList when transformData passes them to TransformerManager.setIncs and later
		// searches them for inherited boards.
		if (mapper != null) {
			File[] files = mapper.getIncludeFiles();
			if (files != null) {
				// Include .tcf files are placed in the same directory as this tcfFile;
				// getCanonicalPath may throw an IOException, which leaves through the
				// constructor's throws clause.
				String path = tcfFile.getParentFile().getCanonicalPath();
				for (File file : files) {
					String name = file.getName();
					// Example: "Core.BCD" becomes "Core" and then path/Core.tcf; a name without
					// the extension keeps its full name, so "core.xml" gives "core.xml.tcf".
					if (name.toLowerCase().endsWith(bcdExt)) {
						name = name.substring(0, name.length()
								- bcdExt.length());
					}
					File includeTcfFile = new File(path + File.separator
							+ name + tcfExt);
					// The nested transformer gets the mapper registered for that include, so
					// includes of includes are converted recursively; the instance itself is not
					// kept.
					new DataTransformer(file, includeTcfFile,
							mapper.getMapper(file));
					includeFileList.add(includeTcfFile);
				}
			}
		}

		transformData(bcdFile, tcfFile);
	}

	/**
	 * transform data from BCD form to Target(.tcf) form.
	 * 
	 * @param bcdFile
	 *            File
	 * @param tcfFile
	 *            File
	 */
	private void transformData(File bcdFile, File tcfFile) {
		// Fresh maps per run. unresolvedDataMap and positionMap are cleared after each board
		// because links are resolved within one board, while unresolvedBoardMap and
		// unresolvedBaseMap collect across all boards and are resolved after the loop.
		unresolvedDataMap = new HashMap<TargetDataType, HashMap<TargetData, String[]>>();
		positionMap = new HashMap<TargetData, BcdPosition>();
		unresolvedBoardMap = new HashMap<BoardData, String>();
		unresolvedBaseMap = new HashMap<TargetData, String>();

		target = DataFactory.createTargetBoard(tcfFile, true);
		target.setType(TargetType.Device);
		TargetBcdReader reader = new TargetBcdReader(bcdFile);
		// Include files are registered before any board is processed so that the inherited-board
		// search below can reach them.
		TransformerManager.setIncs(target, includeFileList
				.toArray(new File[] {}));

		BcdBoard[] bcdBoards = reader.getBcdBoard();
		for (BcdBoard bcdBoard : bcdBoards) {
			BoardData boardData = DataFactory.createBoardData();
			// Order matters: doTransform fills the board and the unresolved maps,
			// resolveDataAssociations reads those maps, and calculateSize runs after links are
			// set; only then may the per-board maps be cleared.
			doTransform(bcdBoard, boardData, reader);

			boards.add(boardData);
			resolveDataAssociations(boardData, bcdFile);
			calculateSize(boardData);
			unresolvedDataMap.clear();
			positionMap.clear();
		}

		// Boards are attached before inheritance is resolved, because resolveBoardByName searches
		// the target and a board may inherit from another board of the same file.
		TransformerManager.setBoards(target, boards.toArray(new BoardData[] {}));

		/*
		 * resolve inherited boards, first in this target, then in the include
		 * files.
		 */
		if (unresolvedBoardMap != null && unresolvedBoardMap.size() > 0) {
			// Each inherited name is searched in this target first, then in each include file in
			// list order, stopping at the first match; a name found nowhere leaves the board
			// without an inherited board and prints nothing.
			for (BoardData bd : unresolvedBoardMap.keySet()) {
				String bdName = unresolvedBoardMap.get(bd);
				BoardData d = TransformerManager.resolveBoardByName(target,
						bdName);
				if (d != null) {
					try {
						// A failure while linking is printed to the problem console as an error
						// and the remaining boards are still processed.
						bd.setInheritsBoard(d);
					} catch (Exception e) {
						ProblemConsole.printMessage(ProblemConsole.typeError,
								"Error: " + e.getLocalizedMessage(), //$NON-NLS-N$
								null, 0);
					}
				} else {
					File[] files = TransformerManager.getIncs(target);
					if (files != null) {
						for (File file : files) {
							TargetBoard td = DataFactory
									.createTargetBoard(file);
							d = TransformerManager.resolveBoardByName(td,
									bdName);
							if (d != null) {
								try {
									bd.setInheritsBoard(d);
								} catch (Exception e) {
									ProblemConsole
											.printMessage(
													ProblemConsole.typeError,
													"Error: " //$NON-NLS-N$
															+ e
																	.getLocalizedMessage(),
													null, 0);
								}
								break;
							}
						}
					}
				}
			}
		}

		// Base names are resolved only after inheritance is set, because the search walks from the
		// owning board up its chain of inherited boards until a match is found or the container is
		// no longer a BoardData.
		if (unresolvedBaseMap != null) {
			for (TargetData data : unresolvedBaseMap.keySet()) {
				String s = unresolvedBaseMap.get(data);
				// Entries come from peripherals and registers, which are both treated here as
				// IMemoryData.
				IMemoryData md = (IMemoryData) data;
				TargetData td = null;
				Object container = data.getContainer();
				while (container instanceof BoardData) {
					// Any data type may match; the first board in the inheritance chain that knows
					// the name wins.
					td = ((IDataContainer) container).resolveDataByName(s, null, null);
					if (td != null) {
						break;
					}
					container = ((BoardData) container).getInheritsBoard();
				}
				try {
					if (td != null) {
						// If the matched item is not an IMemoryData, the ClassCastException is
						// caught below and this entry is left unchanged.
						md.setRelativeToData((IMemoryData) td);
					} else {
						// The literal "Absolute" (case-sensitive) clears any relative link; any
						// other unmatched text is kept as an expression, e.g. a base such as "RAM
						// + 0x100" is stored verbatim with the expression flag set.
						if (s.equals("Absolute")) { //$NON-NLS-N$
							md.setRelativeToData(null);
						} else {
							md.setIsExpression(true);
							md.setExpression(s);
						}
					}
				} catch (ClassCastException e) {
				}
			}
		}

		target.setData(map);
	}

	/**
	 * resolve memory/register/peripheral/enum association relationship.
	 * 
	 * @param board
	 *            BoardData
	 * @param bcdFile
	 *            File
	 */
	private void resolveDataAssociations(BoardData board, File bcdFile) {
		// Map rules, registers and bit fields each read their own bucket of unresolvedDataMap and
		// warn with the source line kept in positionMap.
		resolveMapRule(board, bcdFile);
		resolveRegister(board, bcdFile);
		resolveBitField(board, bcdFile);
	}

	/**
	 * resolve enum association to bit field and show warning if unresolved.
	 * 
	 * @param board
	 *            BoardData
	 * @param bcdFile
	 *            File
	 */
	private void resolveBitField(BoardData board, File bcdFile) {
		// This local map is the bit-field bucket of unresolvedDataMap, not the field of the same
		// name.
		HashMap<TargetData, String[]> map = unresolvedDataMap
				.get(TargetDataType.BitField);
		if (map == null) {
			return;
		}
		for (Map.Entry<TargetData, String[]> entry : map.entrySet()) {
			TargetData data = entry.getKey();
			String[] names = entry.getValue();
			// only one enumeration
			if (names.length == 1) {
				String s = names[0];
				// The enumeration is looked up only within this board.
				TargetData d = board.resolveDataByName(s,
						TargetDataType.Enum, null);
				if (d != null) {
					BitFieldData b = (BitFieldData) data;
					EnumerationData e = (EnumerationData) d;
					b.setEnumeration(e);
				} else {
					// The warning names the board, the bit field and the unknown enumeration, and
					// points at the bit field's line in the BCD file.
					ProblemConsole.printMessage(ProblemConsole.typeWarning,
							warn + board.getName() + ", " + //$NON-NLS-N$
									Messages
											.getString("DataTransformer.BitField") //$NON-NLS-N$
									+ 
									Messages
											.getString("DataTransformer.UnknownAssociation") //$NON-NLS-N$
									+ data.getName() + " -> " //$NON-NLS-N$
									+ s, bcdFile, positionMap.get(data)
									.getLine());
				}
			} else {
				// Any count other than one, including zero, is reported as too many associations.
				ProblemConsole.printMessage(ProblemConsole.typeWarning,
						warn + board.getName() + ", " + //$NON-NLS-N$
								Messages
										.getString("DataTransformer.BitField") //$NON-NLS-N$
								+				
								Messages
								.getString("DataTransformer.TooManyUnassociation") //$NON-NLS-N$
								+ data.getName(),
						bcdFile, positionMap.get(data).getLine());
			}
		}
	}

	/**
	 * resolve peripheral/enum association to register and show warning if
	 * unresolved.
	 * 
	 * @param board
	 *            BoardData to resolve
	 * @param bcdFile
	 *            BCD File
	 */
	private void resolveRegister(BoardData board, File bcdFile) {
		// Each register has an entry here, holding its enumeration name and/or the
		// "Peripheral_start" marker; an empty array does nothing.
		HashMap<TargetData, String[]> map = unresolvedDataMap
				.get(TargetDataType.Register);
		if (map == null) {
			return;
		}
		for (Map.Entry<TargetData, String[]> entry : map.entrySet()) {
			TargetData data = entry.getKey();
			String[] names = entry.getValue();
			RegisterData r = (RegisterData) data;

			for (String s : names) {
				// The marker, compared ignoring case, makes the register relative to the
				// peripheral returned by getRefPeripheral instead of naming an enumeration.
				if (s.equalsIgnoreCase("Peripheral_start")) { //$NON-NLS-N$
					PeripheralData p = r.getRefPeripheral();
					r.setRelativeToData(p);
					continue;
				}
				// Every other name is treated as an enumeration; if several resolve, the last one
				// set remains.
				TargetData d = board.resolveDataByName(s,
						TargetDataType.Enum, null);
				if (d != null) {
					EnumerationData em = (EnumerationData) d;
					r.setEnumeration(em);
				} else {
					// Unknown enumeration names are warned about with the register's BCD line; the
					// register keeps any enumeration already set.
					ProblemConsole
							.printMessage(
									ProblemConsole.typeWarning,
									warn
											+ board.getName()
											+ ", " + Messages.getString("DataTransformer.Register") //$NON-NLS-N$
											+ Messages
													.getString("DataTransformer.UnknownAssociation") //$NON-NLS-N$
											+ r.getName()
											+ " -> " + s, //$NON-NLS-N$
									bcdFile, positionMap.get(data).getLine());
				}
			}
		}
	}

	/**
	 * resolve memory association to map rule and show warning if unresolved.
	 * 
	 * @param board
	 *            BoardData
	 * @param bcdFile
	 *            File
	 */
	private void resolveMapRule(BoardData board, File bcdFile) {
		// Each map rule's entry holds its OnEqual memory names plus, if set, its register name.
		HashMap<TargetData, String[]> map = unresolvedDataMap
				.get(TargetDataType.MapRule);
		if (map == null) {
			return;
		}

		// Because resolveMapRule runs once per board, bName starts empty on each call and the
		// board heading is written once, before the first unassociated rule of that board.
		String bName = ""; // board name //$NON-NLS-N$

		for (Map.Entry<TargetData, String[]> entry : map.entrySet()) {
			TargetData data = entry.getKey();
			String[] names = entry.getValue();
			if (names == null || names.length == 0) {
				continue;
			}

			MapRuleData mp = (MapRuleData) data;
			for (String s : names) {
				// Names are tried as memories first; a memory joins a rule and the rule records
				// the memory in both directions.
				TargetData d = board.resolveDataByName(s,
						TargetDataType.Memory, null);
				if (d != null) {
					MemoryData m = (MemoryData) d;
					// A memory belongs to at most one map rule: the first rule that claims it
					// keeps it, and a later rule only records the memory name in map, replacing
					// the entry transMapRules stored for that rule name.
					if (m.getMapRule() == null) {
						mp.addMemoryRef(m);
						m.setMapRule(mp);
					} else {
						HashMap<TargetDataType, String> unknow = new HashMap<TargetDataType, String>();
						unknow.put(TargetDataType.Memory, m.getName());
						/*
						 * the memory already belongs to another map rule,
						 * record it against this map rule instead.
						 */
						this.map.put(mp.getName(), unknow);
					}
				} else {
					// Names that are not memories may be any data type; only a register is
					// accepted, and it becomes the rule's register.
					d = board.resolveDataByName(s, null, null);
					if (d instanceof IRegisterData) {
						mp.setRegister((IRegisterData) d);
					} else {
						// A name that is neither is warned about, and the rule's name is added to
						// the unassociated list under the board heading.
						ProblemConsole
								.printMessage(
										ProblemConsole.typeWarning,
										warn
												+ board.getName()
												+ ", " + Messages.getString("DataTransformer.MapRule") //$NON-NLS-N$
												+ Messages
														.getString("DataTransformer.UnknownAssociation") //$NON-NLS-N$
												+ mp
														.getName()
												+ " -> " //$NON-NLS-N$
												+ s, bcdFile,
										positionMap.get(data).getLine());
						/* collect unassociated map rules per board */
						if (!bName.equals(board.getName())) {
							bName = board.getName();
							unassociatedMap.append(newline);
							unassociatedMap
									.append(Messages
											.getString("DataTransformer.Board") //$NON-NLS-N$
											+ bName);
							unassociatedMap.append(newline);
						}
						unassociatedMap.append(" '" + mp.getName() + "' " //$NON-NLS-N$
								);
					}
				}
			}
		}
	}

	/**
	 * calculate the size of register and bit fields if no size in
	 * register/bit-field.
	 * 
	 * @param board
	 *            BoardData
	 */
	private void calculateSize(BoardData board) {
		/*
		 * sort by offset, just in case the position of register is not in
		 * order.
		 */
		PeripheralData[] pers = (PeripheralData[]) sortData(board
				.getPeripherals());
		// Registers are sized within each peripheral separately, after being sorted by offset.
		for (int i = 0; i < pers.length; i++) {
			PeripheralData p = pers[i];
			RegisterData[] regs = (RegisterData[]) sortData(p.getRegisters());
			calculateRegSize(regs);
		}

		// Registers with no owning peripheral are sorted and sized together as one board-level
		// list.
		RegisterData[] regs = (RegisterData[]) sortData(getUnusedRegs(board
				.getRegisters()));
		calculateRegSize(regs);
	}

	/**
	 * Calculate register size for all registers.
	 * 
	 * @param regs
	 *            RegisterData Array
	 */
	private void calculateRegSize(RegisterData[] regs) {
		// A register without a size gets the distance to the next register's offset. Example:
		// offsets 0x0, 0x4, 0x10 give sizes "0x4" and "0x4" (the gap of 12 exceeds 8); the last
		// register has no successor and stays unsized. A zero or negative gap also leaves it
		// unsized.
		long result = 0;
		for (int i = 0; i < regs.length; i++) {
			RegisterData r = regs[i];
			// Size is text; an empty string means none was given.
			if (r.getSize().length() == 0) {
				if (i < regs.length - 1) {
					result = regs[i + 1].getOffsetValue()
							- r.getOffsetValue();
					if (result > 0) {
						if (result > 8) {
							// gaps larger than 8 bytes are taken as 4 bytes
							result = 4;
						}
						r.setSize(getLongString(result));
					}
				}
			}

			BitFieldData[] bits = r.getBitFields();
			for (int j = 0; j < bits.length; j++) {
				BitFieldData b = bits[j];
				// A bit field without a high bit ends just below the next field's low bit, e.g.
				// low 0 with next low 3 gives high "2"; the fields are taken in getBitFields
				// order, not sorted here, and the last field is never derived.
				if (b.getHighBit().length() == 0 && j < bits.length - 1) {
					long low = getLongValue(b.getLowBit());
					result = getLongValue(bits[j + 1]
							.getLowBit())
							- low;
					if (result > 0) {
						b.setHighBit(String.valueOf(low + result - 1));
					}
				}
			}
		}
	}

	/**
	 * Get unused Registers.
	 * 
	 * @param regs
	 *            RegisetData Array
	 * @return RegisterData Array
	 */
	private RegisterData[] getUnusedRegs(RegisterData[] regs) {
		// Collects registers that no peripheral references, i.e. those defined at board level.
		ArrayList<RegisterData> regList = new ArrayList<RegisterData>();
		for (RegisterData r : regs) {
			if (r.getRefPeripheral() == null) {
				regList.add(r);
			}
		}

		return regList.toArray(new RegisterData[] {});
	}

	/**
	 * Obtain the long value of a string.
	 * 
	 * @param s
	 *            String
	 * @return long Value
	 */
	private long getLongValue(String s) {
		// Long.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "0x10" gives 16 and
		// "010" gives 8; null, empty or non-numeric text gives 0.
		try {
			return Long.decode(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sort registers/bit fields according to its offset/size.
	 * 
	 * @param data
	 *            TargetData Array to be sort
	 * @return TargetData array sorted
	 */
	private TargetData[] sortData(TargetData[] data) {
		// In-place exchange sort returning the same array: position i is swapped with each later
		// element whose key is smaller, so it ends with the smallest remaining key. Example keys
		// 8,4,0: i=0 gives 4,8,0 then 0,8,4; i=1 gives 0,4,8. Unparsable keys count as 0.
		// Peripherals match neither branch, so l1 and l2 stay 0 and their order is left as given.
		int len = data.length;
		long l1 = 0, l2 = 0;
		for (int i = 0; i < len; i++) {
			for (int j = i; j < len; j++) {
				// Registers are ordered by decoded offset.
				if (data[i] instanceof RegisterData) {
					RegisterData reg = (RegisterData) data[i];
					RegisterData reg1 = (RegisterData) data[j];
					l1 = getLongValue(reg.getOffset());
					l2 = getLongValue(reg1.getOffset());
				}

				// Bit fields are ordered by decoded low bit.
				if (data[i] instanceof BitFieldData) {
					BitFieldData bit = (BitFieldData) data[i];
					BitFieldData bit1 = (BitFieldData) data[j];
					l1 = getLongValue(bit.getLowBit());
					l2 = getLongValue(bit1.getLowBit());
				}

				if (l1 > l2) {
					TargetData temp = data[j];
					data[j] = data[i];
					data[i] = temp;
				}
			}
		}
		return data;
	}

	/**
	 * Add unresolved Data into unresolvedDataMap.
	 * 
	 * @param data
	 *            TargetData
	 * @param names
	 *            String Array
	 * @param position
	 *            BcdPosition
	 */
	private void addUnresolvedData(TargetData data, String[] names,
			BcdPosition position) {
		// The bucket for the data's type is created on first use; a second call for the same data
		// replaces its names and position.
		HashMap<TargetData, String[]> map = unresolvedDataMap.get(data
				.getDataType());
		if (map == null) {
			map = new HashMap<TargetData, String[]>();
			unresolvedDataMap.put(data.getDataType(), map);
		}
		map.put(data, names);
		// The position supplies the BCD line for warnings raised when the names cannot be
		// resolved.
		positionMap.put(data, position);
	}

	/**
	 * Do transformation.
	 * 
	 * @param bcdBoard
	 *            BCD BcdBoard
	 * @param boardData
	 *            BoardData
	 * @param reader
	 *            TargetBcdReader
	 */
	private void doTransform(BcdBoard bcdBoard, BoardData boardData,
			TargetBcdReader reader) {
		// Board-level properties come from the wrapper or the reader; the item conversions follow.
		TargetBcdBoard board = new TargetBcdBoard(bcdBoard);

		boardData.setName(board.getBoardName());
		boardData.setDescription(board.getDescription());
		boardData.setCategory(reader.getCategory(bcdBoard));
		boardData.setType(reader.getType(bcdBoard));
		boardData.setSw_bkpts(reader.getSw_btpksMap(bcdBoard));
		boardData.setConnectMode(board.getConnectMode());
		boardData.setDisconnectMode(board.getDisconnectMode());

		String inheritsBdName = reader.getInheritsBoardName(bcdBoard);
		// A board naming itself as its inherited board is ignored.
		if (inheritsBdName != null
				&& !inheritsBdName.equals(board.getBoardName())) {
			unresolvedBoardMap.put(boardData, inheritsBdName);
		}

		// Memories and registers must be inserted before transMapRules and transConcatRegs, which
		// look their names up at once; enumeration links are resolved later, so their order does
		// not matter.
		transArmCfg(boardData, bcdBoard, reader);
		transOthers(boardData, bcdBoard, reader);
		transEndianess(board, boardData);
		transEnumerations(board, boardData);
		transPeripherals(board, boardData); // include registers in it.
		transRegisters(board, boardData);
		transMemorys(board, boardData);
		transMapRules(board, boardData);
		transConcatRegs(board, boardData);
		transAppLoad(board, boardData);
		transRtosCfg(board, boardData);
	}

	/**
	 * Transform ARM Config data from BCD to common form.
	 * 
	 * @param boardData
	 *            BoardData
	 * @param bcdBoard
	 *            BcdBoard
	 * @param reader
	 *            TargetBcdReader
	 */
	private void transArmCfg(BoardData boardData, BcdBoard bcdBoard,
			TargetBcdReader reader) {
		// Keys are matched ignoring case, with dotted group prefixes, e.g. "Stack_Heap.stack_size"
		// sets the stack size; boolean settings are true only for the text "true", and unknown
		// keys are ignored.
		HashMap<String, String> armCfgs = reader.getArmConfigs(bcdBoard);
		ARMConfig armCfg = boardData.getARMConfig();
		if (armCfgs == null) {
			return;
		}
		String stack = "Stack_Heap."; //$NON-NLS-N$
		String vector = "Vectors."; //$NON-NLS-N$
		String semih = "Semihosting."; //$NON-NLS-N$

		for (Map.Entry<String, String> entry : armCfgs.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key == null) {
				continue;
			}
			if (key.equalsIgnoreCase("top_memory")) { //$NON-NLS-N$
				armCfg.setTopMemory(value);
			} else if (key.equalsIgnoreCase("vector_catch")) { //$NON-NLS-N$
				armCfg.setVectorCatch(getBoolean(value));
			} else if (key.equalsIgnoreCase(stack
					+ "stack_bottom")) { //$NON-NLS-N$
				armCfg.StackHeap().setStackBottom(value);
			} else if (key.equalsIgnoreCase(stack + "stack_size")) { //$NON-NLS-N$
				armCfg.StackHeap().setStackSize(value);
			} else if (key.equalsIgnoreCase(stack + "heap_base")) { //$NON-NLS-N$
				armCfg.StackHeap().setHeapBase(value);
			} else if (key.equalsIgnoreCase(stack + "heap_size")) { //$NON-NLS-N$
				armCfg.StackHeap().setHeapSize(value);
			} else if (key.equalsIgnoreCase(vector + "Reset")) { //$NON-NLS-N$
				armCfg.Vectors().setReset(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector
					+ "Undefined")) { //$NON-NLS-N$
				armCfg.Vectors().setUndefined(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "SVC")) { //$NON-NLS-N$
				armCfg.Vectors().setSVC(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector
					+ "P_Abort")) { //$NON-NLS-N$
				armCfg.Vectors().setP_Abort(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector
					+ "D_Abort")) { //$NON-NLS-N$
				armCfg.Vectors().setD_Abort(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "Address")) { //$NON-NLS-N$
				armCfg.Vectors().setAddress(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "IRQ")) { //$NON-NLS-N$
				armCfg.Vectors().setIRQ(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "FIQ")) { //$NON-NLS-N$
				armCfg.Vectors().setFIQ(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "FIQ")) { //$NON-NLS-N$
				armCfg.Vectors().setFIQ(getBoolean(value));
			} else if (key.equalsIgnoreCase(vector + "Error")) { //$NON-NLS-N$
				armCfg.Vectors().setError(getBoolean(value));
			} else if (key.equalsIgnoreCase(semih + "enabled")) { //$NON-NLS-N$
				armCfg.Semihosting().setEnabled(getBoolean(value));
			} else if (key.equalsIgnoreCase(semih + "vector")) { //$NON-NLS-N$
				armCfg.Semihosting().setVector(value);
			} else if (key.equalsIgnoreCase(semih
					+ "arm_svc_num")) { //$NON-NLS-N$
				armCfg.Semihosting().setArm_svc_num(value);
			} else if (key.equalsIgnoreCase(semih
					+ "thumb_svc_num")) { //$NON-NLS-N$
				armCfg.Semihosting().setThumb_svc_num(value);
			} else {
				/* ignore unknown */
			}
		}
	}

	/**
	 * Transform other data from BCD file to common form.
	 * 
	 * @param boardData
	 *            BoardData
	 * @param bcdBoard
	 *            BCD BoardData
	 * @param reader
	 *            TargetBcdReader
	 */
	private void transOthers(BoardData boardData, BcdBoard bcdBoard,
			TargetBcdReader reader) {
		// Each key maps to a list of values; trigger keys append every value, while monitor keys
		// set the value repeatedly so the last one in the list remains, e.g. type ["A","B"] leaves
		// "B".
		HashMap<String, ArrayList<String>> others = reader
				.getOthers(bcdBoard);
		if (others == null) {
			return;
		}
		Monitor monitor = boardData.getMonitor();
		CrossTrigger crsTrig = boardData.getCrossTrigger();
		for (Map.Entry<String, ArrayList<String>> entry : others
				.entrySet()) {
			String key = entry.getKey();
			ArrayList<String> value = entry.getValue();
			if (key == null) {
				continue;
			}

			if (key.equalsIgnoreCase("trig_in_ena")) { //$NON-NLS-N$
				for (String s : value) {
					crsTrig.addInEna(s);
				}
			} else if (key.equalsIgnoreCase("trig_in_dis")) { //$NON-NLS-N$
				for (String s : value) {
					crsTrig.addInDis(s);
				}
			} else if (key.equalsIgnoreCase("trig_out_dis")) { //$NON-NLS-N$
				for (String s : value) {
					crsTrig.addOutDis(s);
				}
			} else if (key.equalsIgnoreCase("trig_out_ena")) { //$NON-NLS-N$
				for (String s : value) {
					crsTrig.addOutEna(s);
				}
			} else if (key.equalsIgnoreCase("type")) { //$NON-NLS-N$
				for (String s : value) {
					monitor.setType(s);
				}
			} else if (key.equalsIgnoreCase("option")) { //$NON-NLS-N$
				for (String s : value) {
					monitor.setOption(s);
				}
			} else {
				// ignore unknown
			}
		}
	}

	/**
	 * Transform endianess data from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transEndianess(TargetBcdBoard bcdBoard, BoardData board) {
		BcdEndianess[] es = bcdBoard.getEndianess();
		if (es != null) {
			for (BcdEndianess e : es) {
				// the first set endianess decides; 0 means big endian.
				if (e.isSetEndianess()) {
					// Only the first entry with endianess set is used. A value of 0 writes "big",
					// while any other value writes "little".
					// "little" is also written when no entry is set.
					int val = e.getEndianess();
					if (val == 0) {
						board.setEndianess("big"); //$NON-NLS-N$
					} else {
						board.setEndianess("little"); //$NON-NLS-N$
					}
					return;
				}
			}
		}

		board.setEndianess("little"); //$NON-NLS-N$
	}

	/**
	 * Transform enumerations from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transEnumerations(TargetBcdBoard bcdBoard, BoardData board) {
		// Empty entries are skipped; name and values are copied only when present in the BCD data.
		BcdEnum[] enums = bcdBoard.getEnumerations();
		if (enums == null) {
			return;
		}
		EnumerationData data;

		for (BcdEnum e : enums) {
			if (e.isEmpty()) {
				continue;
			}
			data = DataFactory.createEnumerationData();
			if (e.isSetName()) {
				data.setName(e.getName());
			}
			if (e.isSetNames()) {
				data.setValue(e.getNames());
			}
			// Insert first, then compare with all enumerations of the board; appendDupMessage
			// skips the item itself through equalsTo.
			board.insertData(data);
			appendDupMessage(board, Messages
					.getString("DataTransformer.Enumeration"), board //$NON-NLS-N$
					.getEnumerations(), data);
		}
	}

	/**
	 * transform bit fields
	 * 
	 * @param bcdReg
	 *            BCD register
	 * @param board
	 *            BoardData
	 * @return BCD bit Fields
	 */
	private BitFieldData[] transBitfileds(BcdRegister bcdReg, BoardData board) {
		// Builds one BitFieldData per non-empty BCD bit field, inserting each into the board and
		// returning them for the register.
		BitFieldData data;
		ArrayList<BitFieldData> bits = new ArrayList<BitFieldData>();
		Set<BcdBitfield> bitFields = bcdReg.getBitfields();
		long low = 0;

		if (bitFields == null) {
			return bits.toArray(new BitFieldData[] {});
		}
		for (BcdBitfield bit : bitFields) {
			if (bit.isEmpty()) {
				continue;
			}
			// The low bit is reset per field, so a field without a position starts at bit 0.
			low = 0;
			data = DataFactory.createBitFieldData();

			if (bit.isSetPosition()) {
				low = bit.getPosition();
			}
			data.setLowBit(Long.toString(low));
			if (bit.isSetName()) {
				data.setName(bit.getName());
			}
			// High bit derives from size: position 4, size 3 gives low "4", high "6"; a missing or
			// zero size makes a single-bit field with high equal to low.
			if (bit.isSetSize() && bit.getSize() > 0) {
				data.setHighBit(Long.toString(bit.getSize() + low - 1));
			} else {
				data.setHighBit(Long.toString(low));
			}
			// The enumeration is linked later by resolveBitField, once all enumerations of the
			// board exist.
			if (bit.isSetEnum()) {
				String emName = bit.getEnum();
				addUnresolvedData(data, new String[] { emName },
						bit.position);
			}
			if (bit.isSetGuiName()) {
				data.setDescription(bit.getGuiName());
			}
			// Read-only takes precedence over write-only; if neither is set the access is left
			// untouched.
			if (bit.isSetReadOnly() && bit.getReadOnly()) {
				data.setAccess(IDataConstants.ACCESS[0]);
			} else if (bit.isSetWriteOnly() && bit.getWriteOnly()) {
				data.setAccess(IDataConstants.ACCESS[1]);
			}
			if (bit.isSetSigned()) {
				data.setSigned(bit.getSigned());
			}
			if (bit.isSetVolatile()) {
				// The volatile code is used as an index into the constant table.
				data.setVolatile(IDataConstants.Volatitle[bit.getVolatile()]);
			}
			board.insertData(data);
			bits.add(data);
		}
		return bits.toArray(new BitFieldData[] {});
	}

	/**
	 * Transform map rules from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transMapRules(TargetBcdBoard bcdBoard, BoardData board) {
		// Converts map rules, recording their names immediately in map for missing items and in
		// unresolvedDataMap for linking after the whole board is built.
		MapRuleData data;
		BcdMapRule[] mapRules = bcdBoard.getMapRules();
		if (mapRules == null) {
			return;
		}
		for (BcdMapRule m : mapRules) {
			if (m.isEmpty()) {
				continue;
			}
			// Collects names not found right now, keyed by type.
			HashMap<TargetDataType, String> unknow = new HashMap<TargetDataType, String>();
			data = DataFactory.createMapRuleData();
			// Mask and value are stored as hex text, e.g. 255 becomes "0xff".
			if (m.isSetMask()) {
				data.setMask(getLongString(m.getMask()));
			}
			if (m.isSetValue()) {
				data.setValue(getLongString(m.getValue()));
			}
			if (m.isSetName()) {
				data.setName(m.getName());
			}
			if (m.isSetUpdateRule()) {
				// The update-rule code indexes the trigger constants.
				data.setTrigger(IDataConstants.MapRule.TRIGGER[m.getUpdateRule()]);
			}
			Set<String> set = m.getOnEqualSet();
			// An empty OnEqual set gets an empty name so the rule still has one name to resolve.
			if (set.size() == 0) {
				set.add("");
			}
			// Only one Memory entry can be kept, so with several missing memory names the last one
			// iterated remains.
			for (String s : set) {
				TargetData d = board.resolveDataByName(s,
						TargetDataType.Memory, null);
				if (d == null) {
					unknow.put(TargetDataType.Memory, s);
				}
			}
			if (m.isSetRegister()) {
				String regName = m.getRegister();
				TargetData d = board.resolveDataByName(regName,
						TargetDataType.Register, null);
				if (d == null) {
					unknow.put(TargetDataType.Register, regName);
				}
				// The register name joins the memory names so that resolveMapRule can tell them
				// apart by trying memory first.
				set.add(regName);
			}

			addUnresolvedData(data, set.toArray(new String[] {}),
					m.position);
			// Stored under the rule's name; a later rule with the same name replaces this entry.
			map.put(m.getName(), unknow);
			board.insertData(data);
		}
	}

	/**
	 * Transform memories from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transMemorys(TargetBcdBoard bcdBoard, BoardData board) {
		// Converts memories, copying each attribute only when it is set in the BCD data.
		MemoryData data;
		BcdMemory[] ms = bcdBoard.getMemorys();
		if (ms == null) {
			return;
		}
		for (BcdMemory m : ms) {
			if (m.isEmpty()) {
				continue;
			}
			data = DataFactory.createMemoryData();
			if (m.isSetName()) {
				data.setName(m.getName());
			}
			// TzWorld value 1 selects the first address type and any other value the second; any
			// memory with TzWorld set marks the whole board as TrustZone supported.
			if (m.isSetTzWorld()) {
				data
						.setAddressType(m.getTzWorld() == 1 ? IDataConstants.AddressType[0]
								: IDataConstants.AddressType[1]);
				board.setTrustZone("Supported"); //$NON-NLS-N$
			}
			if (m.isSetDescription()) {
				data.setDescription(m.getDescription());
			}
			// Start and length become hex text, e.g. 4096 gives "0x1000".
			if (m.isSetStart()) {
				data.setOffset(getLongString(m.getStart()));
			}
			if (m.isSetLength()) {
				data.setSize(getLongString(m.getLength()));
			}
			if (m.isSetAccess()) {
				// Access, access rule and shared codes are used as indexes into their constant
				// tables.
				data.setAccess(IDataConstants.Memory.TYPE[m.getAccess()]);
			}
			if (m.isSetAccessSize()) {
				data.setWidth(Long.toString(m.getAccessSize()));
			}
			if (m.isSetAccessRule()) {
				data.setAccess_rule(IDataConstants.Memory.Access_rule[m
						.getAccessRule()]);
			}
			if (m.isSetAccessSize()) {
				data.setWidth(String.valueOf(m.getAccessSize()));
			}
			if (m.isSetInternal()) {
				data.setInternal(m.getInternal());
			}
			if (m.isSetNoSwBkpts()) {
				data.setNo_sw_bkpts(m.getNoSwBkpts());
			}
			if (m.isSetShared()) {
				data.setShared(IDataConstants.Memory.Shared[m.getShared()]);
			}
			if (m.isSetSharedId()) {
				data.setSharedId(getLongString(m.getSharedId()));
			}
			if (m.isSetVolatile()) {
				data.setVolatile(m.getVolatile());
			}
			if (m.isSetWaitStates()) {
				data.setWait_states(getLongString(m.getWaitStates()));
			}
			// A flash type is kept as a parameter in the first memory context, labelled "Fme File
			// Path".
			if (m.isSetFlashType()) {
				ParameterData param = data.getParameters();
				param.addParameter(IDataConstants.Memory.Context[0], "Fme File Path", m
						.getFlashType());
			}
			board.insertData(data);
			appendDupMessage(board, Messages
					.getString("DataTransformer.Memory"), board.getMemory(), data); //$NON-NLS-N$
		}
	}

	/**
	 * Transform peripherals and their registers from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transPeripherals(TargetBcdBoard bcdBoard, BoardData board) {
		// Converts peripherals; their registers are converted and inserted into the board before
		// the peripheral itself.
		PeripheralData data;
		BcdPeripheral[] peripherals = bcdBoard.getPeripherals();
		if (peripherals == null) {
			return;
		}
		for (BcdPeripheral p : peripherals) {
			if (p.isEmpty()) {
				continue;
			}
			data = DataFactory.createPeripheralData();

			if (p.isSetName()) {
				data.setName(p.getName());
			}
			if (p.isSetDescription()) {
				data.setDescription(p.getDescription());
			}
			// Without an explicit start the peripheral begins at its lowest register start.
			if (p.isSetStart()) {
				data.setOffset(getLongString(p.getStart()));
			} else {
				data.setOffset(getOffset(p.getRegisters()));
			}
			if (p.isSetLength()) {
				data.setSize(getLongString(p.getLength()));
			}
			if (p.isSetType()) {
				data.setType(IDataConstants.Peripheral.TYPE[p.getType()]);
			}
			// A base name is resolved after all boards exist, through the inheritance chain in
			// transformData.
			if (p.isSetBase()) {
				String memName = p.getBase();
				unresolvedBaseMap.put(data, memName);
			}

			RegisterData[] regs = getRegisters(p, board);
			data.setRegisters(regs);
			board.insertData(data);
			appendDupMessage(board, Messages
					.getString("DataTransformer.Peripheral"), board //$NON-NLS-N$
					.getPeripherals(), data);
		}
	}

	/**
	 * get the offset for peripheral.
	 * 
	 * @param regs
	 *            BCD register set
	 * @return offset
	 */
	private String getOffset(Set<BcdRegister> regs) {
		// Returns the smallest register start as hex, e.g. starts 0x20, 0x8, 0x14 give "0x8"; an
		// empty set gives "0x0".
		BcdRegister[] r = regs.toArray(new BcdRegister[] {});
		long offset = 0;
		if (r.length > 0) {
			offset = r[0].getStart();
			for (int i = 1; i < r.length; i++) {
				long l = r[i].getStart();
				if (l < offset) {
					offset = l;
				}
			}
		}
		return getLongString(offset);
	}

	/**
	 * get all registers for peripheral.
	 * 
	 * @param bcdPer
	 *            BCD peripheral
	 * @param board
	 *            BoardData
	 * @return reg Array
	 */
	private RegisterData[] getRegisters(BcdPeripheral bcdPer, BoardData board) {
		// Empty BCD registers are skipped; the rest are converted and inserted into the board by
		// resolveRegsiter.
		ArrayList<RegisterData> list = new ArrayList<RegisterData>();
		Set<BcdRegister> set = bcdPer.getRegisters();
		for (BcdRegister r : set) {
			if (r.isEmpty()) {
				continue;
			}
			list.add(resolveRegsiter(r, board));
		}
		return list.toArray(new RegisterData[] {});
	}

	/**
	 * Transform a register and its bit fields and insert it into the board.
	 * 
	 * @param reg
	 *            BCD register
	 * @param board
	 *            BoardData
	 * @return the created register
	 */
	private RegisterData resolveRegsiter(BcdRegister reg, BoardData board) {
		// Names collected here (enumeration and the "Peripheral_start" marker) are resolved later
		// by resolveRegister; other base names go to unresolvedBaseMap instead.
		ArrayList<String> list = new ArrayList<String>();
		RegisterData data = DataFactory.createRegisterData();
		if (reg.isSetName()) {
			data.setName(reg.getName());
		}
		if (reg.isSetStart()) {
			data.setOffset(getLongString(reg.getStart()));
		}
		if (reg.isSetLength()) {
			data.setSize(getLongString(reg.getLength()));
		}
		if (reg.isSetGuiName()) {
			data.setDescription(reg.getGuiName());
		}
		// Read-only takes precedence over write-only, as for bit fields.
		if (reg.isSetReadOnly() && reg.getReadOnly()) {
			data.setAccess(IDataConstants.ACCESS[0]);
		} else if (reg.isSetWriteOnly() && reg.getWriteOnly()) {
			data.setAccess(IDataConstants.ACCESS[1]);
		}
		if (reg.isSetMemoryType()) {
			data.setMemory_type(IDataConstants.Register.Memory_Type[reg.getMemoryType()]);
		}
		if (reg.isSetVolatile()) {
			data.setVolatile(IDataConstants.Volatitle[reg.getVolatile()]);
		}
		if (reg.isSetType()) {
			data.setType(IDataConstants.Register.Type[reg.getType()]);
		}
		if (reg.isSetEnum()) {
			list.add(reg.getEnum());
		}
		if (reg.isSetBase()) {
			String memName = reg.getBase();
			if ("Peripheral_start".equalsIgnoreCase(memName)) { //$NON-NLS-N$
				list.add(memName);
			} else {
				unresolvedBaseMap.put(data, memName);
			}
		}
		// Every register is registered, even with no names, so positionMap holds a BCD line for
		// each one.
		addUnresolvedData(data, list.toArray(new String[] {}), reg.position);

		// Bit fields are converted and inserted before the register, so they are already in the
		// board when the register is.
		BitFieldData[] bits = transBitfileds(reg, board);
		data.setBitFields(bits);
		board.insertData(data);
		appendDupMessage(board, Messages
				.getString("DataTransformer.Register"), board.getRegisters(), //$NON-NLS-N$
				data);
		return data;
	}

	/**
	 * Transform board level registers from BCD file to common form.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transRegisters(TargetBcdBoard bcdBoard, BoardData board) {
		// Board-level registers use the same conversion as peripheral registers but are attached
		// to no peripheral.
		BcdRegister[] regs = bcdBoard.getRegisters();
		if (regs == null) {
			return;
		}
		for (BcdRegister reg : regs) {
			if (reg.isEmpty()) {
				continue;
			}
			resolveRegsiter(reg, board);
		}
	}

	/**
	 * Transform concatenated registers and resolve their high/low registers.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transConcatRegs(TargetBcdBoard bcdBoard, BoardData board) {
		// Concatenated registers are created first and their high and low register names resolved
		// afterwards, against data of any type.
		BcdConcatRegister[] concatRegs = bcdBoard.getConReg();
		ConcatRegData conRegData;
		HashMap<ConcatRegData, String> crLowRegMap = new HashMap<ConcatRegData, String>();
		HashMap<ConcatRegData, String> crHighRegMap = new HashMap<ConcatRegData, String>();

		for (BcdConcatRegister concatReg : concatRegs) {
			conRegData = DataFactory.createConcatRegData();
			if (concatReg.isSetName()) {
				conRegData.setName(concatReg.getName());
			}
			if (concatReg.isSetGuiName()) {
				conRegData.setDescription(concatReg.getGuiName());
			}
			if (concatReg.isSetHighMask()) {
				conRegData.setHighMask(getLongString(concatReg.getHighMask()));
			}
			if (concatReg.isSetHighName()) {
				crHighRegMap.put(conRegData, concatReg.getHighName());
			}
			if (concatReg.isSetHighShift()) {
				conRegData
						.setHighShift(getLongString(concatReg.getHighShift()));
			}
			if (concatReg.isSetLength()) {
				conRegData.setLength(getLongString(concatReg.getLength()));
			}
			if (concatReg.isSetLowMask()) {
				conRegData.setLowMask(getLongString(concatReg.getLowMask()));
			}
			if (concatReg.isSetLowName()) {
				crLowRegMap.put(conRegData, concatReg.getLowName());
			}
			if (concatReg.isSetLowShift()) {
				conRegData.setLowShift(getLongString(concatReg.getLowShift()));
			}
			// The concat register is added before its parts are linked; linking only fills in
			// references.
			board.addConcatReg(conRegData);
		}

		if (crHighRegMap != null && crHighRegMap.size() > 0) {
			for (Map.Entry<ConcatRegData, String> entry : crHighRegMap
					.entrySet()) {
				ConcatRegData crd = entry.getKey();
				String name = entry.getValue();
				TargetData d = board.resolveDataByName(name, null, null);
				// Only a register is accepted; an unknown name or a non-register leaves the part
				// unset without a warning.
				if (d instanceof IRegisterData) {
					crd.setHighReg((IRegisterData) d);
				}
			}
		}

		if (crLowRegMap != null && crLowRegMap.size() > 0) {
			for (Map.Entry<ConcatRegData, String> entry : crLowRegMap
					.entrySet()) {
				ConcatRegData crd = entry.getKey();
				String name = entry.getValue();
				TargetData d = board.resolveDataByName(name, null, null);
				if (d instanceof IRegisterData) {
					crd.setLowReg((IRegisterData) d);
				}
			}
		}

		crLowRegMap.clear();
		crHighRegMap.clear();
	}

	/**
	 * Transform application load settings.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transAppLoad(TargetBcdBoard bcdBoard, BoardData board) {
		// All entries write into the board's single AppLoad, so later entries overwrite the scalar
		// settings while include-on-load values accumulate.
		BcdAppLoad[] appLoads = bcdBoard.getAppLoad();
		for (BcdAppLoad app : appLoads) {
			AppLoad appLoad = board.getAppLoad();
			if (app.isSetLoadSetPC()) {
				// Load-set-PC and load-using codes index their constant tables.
				appLoad.setLoadSetPc(IDataConstants.AppLoad.LoadSetPC[app.getLoadSetPC()]);
			}
			if (app.isSetLoadUsing()) {
				appLoad.setLoadUsing(IDataConstants.AppLoad.LoadUsing[app.getLoadUsing()]);
			}
			if (app.isSetLoadCommand()) {
				appLoad.setLoadCommand(app.getLoadCommand());
			}
			if (app.isSetIncludeOnLoad()) {
				appLoad.addIncludeOnLoad(app.getIncludeOnLoad());
			}
		}
	}

	/**
	 * Transform RTOS settings.
	 * 
	 * @param bcdBoard
	 *            TargetBcdBoard
	 * @param board
	 *            BoardData
	 */
	private void transRtosCfg(TargetBcdBoard bcdBoard, BoardData board) {
		// All entries write into the board's single RTOSConfig, so a later entry overwrites values
		// set by an earlier one.
		BcdRTOS[] rtoses = bcdBoard.getRtos();
		for (BcdRTOS rtos : rtoses) {
			RTOSConfig rtosCfg = board.getRTOSConfig();
			if (rtos.isSetBaseAddress()) {
				rtosCfg.setBaseAddr(rtos.getBaseAddress());
			}
			if (rtos.isSetCpuId()) {
				rtosCfg.setCpuId(rtos.getCpuId());
			}
			if (rtos.isSetEventCapture()) {
				rtosCfg.setEventCapture(rtos.getEventCapture());
			}
			if (rtos.isSetExitOptions()) {
				rtosCfg.setExitOptions(IDataConstants.RTOS.ExitOption[rtos.getExitOptions()]);
			}
			if (rtos.isSetLoadWhen()) {
				rtosCfg.setLoadWhen(IDataConstants.RTOS.LoadWhen[rtos.getLoadWhen()]);
			}
			if (rtos.isSetRsd()) {
				rtosCfg.setRsd(IDataConstants.RTOS.Rsd[rtos.getRsd()]);
			}
			if (rtos.isSetSystemStop()) {
				rtosCfg.setSystemStop(IDataConstants.RTOS.SystemStop[rtos.getSystemStop()]);
			}
			if (rtos.isSetVendor()) {
				rtosCfg.setVendor(rtos.getVendor());
			}

			// Event slots 0 to 7 are copied only where set.
			for (int i = 0; i < 8; i++) {
				if (rtos.isSetEvent(i)) {
					rtosCfg.events().setEvent(i, rtos.getEvent(i));
				}
			}
		}
	}

	/**
	 * collect duplicated data and show warning.
	 * 
	 * @param board
	 *            board currently processing
	 * @param type
	 *            type of <code> TargetData </code>
	 * @param allData
	 *            all data will be checked upon
	 * @param data
	 *            data.
	 */
	private void appendDupMessage(BoardData board, String type,
			TargetData[] allData, TargetData data) {
		// Appends the name once if another item with the same name exists. Example: the first
		// duplicate memory "RAM" on board "B1" appends the board heading, a newline, the memory
		// type, then " 'RAM' "; a further duplicate of the same type on that board appends only
		// its name; a new board starts a new heading and resets the type.
		String bName = board.getName();
		for (int i = 0; i < allData.length; i++) {
			TargetData d = allData[i];
			String name = data.getName();
			// equalsTo excludes the item itself, which is already inserted in allData.
			if (!d.equalsTo(data) && d.getName().equals(name)) {
				if (boardName.trim().length() == 0) {
					duplicateMessage
							.append(Messages
									.getString("DataTransformer.Board") //$NON-NLS-N$
									+ bName);
					boardName = bName;
				} else if (!boardName.equals(bName)) {
					duplicateMessage.append(newline);
					duplicateMessage
							.append(Messages
									.getString("DataTransformer.Board") //$NON-NLS-N$
									+ bName);
					boardName = bName;
					duplicateType = "";
				}
				if (!duplicateType.equals(type)) {
					duplicateMessage.append(newline);
					duplicateMessage.append(type);
					duplicateType = type;
				}
				duplicateMessage.append(" '" + name + "' " //$NON-NLS-N$
						);
				// Stop at the first match so one item adds its name only once.
				return;
			}
		}
	}

	/**
	 * @param l
	 *            value
	 * @return the value as hexadecimal string with "0x" prefix
	 */
	private String getLongString(long l) {
		// Negative values come out as their 64-bit two's complement, e.g. -1 gives
		// "0xffffffffffffffff".
		return "0x" + Long.toHexString(l); //$NON-NLS-N$
	}
	
	/**
	 * @param s
	 *            String
	 * @return true if the string is "true", ignoring case
	 */
	private boolean getBoolean(String s) {
		// Only "true" in any letter case counts as true; "1" or "yes" give false.
		if (s.equalsIgnoreCase("true")) { //$NON-NLS-N$
			return true;
		}
		return false;
	}
}
