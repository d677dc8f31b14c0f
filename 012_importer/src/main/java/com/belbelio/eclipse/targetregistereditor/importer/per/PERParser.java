package com.belbelio.eclipse.targetregistereditor.importer.per;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;
import com.belbelio.eclipse.targetregistereditor.importer.share.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Runnable so the parse can run on its own thread; getBoard holds the full result only
 * once isDone returns true, because registers and peripherals are added at the very end of run.
 */
public class PERParser implements Runnable {
	/**
	 * True when line already holds a line read by parserGroupCmd that has not been handled yet, so
	 * the next loop pass must use it instead of reading another line.
	 */
	private boolean isLookAhead = false;
	private File file;
	private BoardData board;
	private ArrayList<PeripheralData> periList;
	private ArrayList<RegisterData> regList;
	private ArrayList<MemoryData> mList;
	/**
	 * Maps the upper-cased offset text of each unconditional base to its MemoryData, so repeated
	 * bases with the same offset share one memory object.
	 */
	private HashMap<String, MemoryData> mOffsetMap;
	/**
	 * Maps the upper-cased, comma-normalised value list of an enumeration to its EnumerationData,
	 * so identical value lists share one object.
	 */
	private HashMap<String, EnumerationData> enumMap;
	/**
	 * Every generated peripheral, register and bit-field name; a name already present gets "_"
	 * plus nameNum appended, so the suffix counter is shared across all three kinds.
	 */
	private ArrayList<String> nameList;
	/**
	 * One [offset, size] pair per group command, in file order; only the last pair is read, as the
	 * current group's base offset and size.
	 */
	private ArrayList<String[]> addrSizeList;
	/**
	 * The result of each group conditional command.
	 */
	private ArrayList<Boolean> condList;
	/**
	 * Counters for the generated names M_n, B_n and E_n and for duplicate-name suffixes; each only
	 * ever increases.
	 */
	private int memoNum = 0;
	private int bitNum = 0;
	private int enumNum = 0;
	private int nameNum = 0;
	/**
	 * The current trimmed line, shared by all parser methods and used as the text of most
	 * warnings.
	 */
	private String line;
	private int lineNum = 0;
	/**
	 * Volatile so a thread other than the one executing run sees the final value set at the end of
	 * run.
	 */
	private volatile boolean done;
	private boolean isCanceled;
	
	/**
	 * Address prefixes that switch on DAP; checkDAP compares against them case-insensitively and
	 * exactly.
	 */
	private String[] doubleAddressPrefix = new String[]{"c0","c1","c2","c3","c4","c5","c6","c7","c8",
		"c9","c10","c11","c12","c13","c14","c15","ice"};
	/**
	 * When true, group offsets and sizes are multiplied by four; it is set by a matching prefix in
	 * a base, address range or two-token group and cleared only by resolveRange.
	 */
	private boolean DAP = false;

	public PERParser(File file, File tcfFile) {
		initBordData(file);
		init();
	}

	private void initBordData(File file) {
		this.file = file;
		board = DataFactory.createBoardData();
		String name = file.getName();
		// Drops the last extension and turns hyphens into underscores, so "my-board.per" becomes
		// the board name "my_board".
		name = name.substring(0, name.lastIndexOf("."));
		if (name.contains("-")) {
			name = name.replace("-", "_");
		}
		board.setName(name);
	}

	private void init() {
		condList = new ArrayList<Boolean>();
		periList = new ArrayList<PeripheralData>();
		regList = new ArrayList<RegisterData>();
		mList = new ArrayList<MemoryData>();
		mOffsetMap = new HashMap<String, MemoryData>();
		enumMap = new HashMap<String, EnumerationData>();
		nameList = new ArrayList<String>();
		addrSizeList = new ArrayList<String[]>();
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			while (true) {
				// Thread.interrupted also clears the interrupt flag, so the cancellation is
				// latched in isCanceled, which the nested tree and group loops check too.
				if (Thread.interrupted()) {
					isCanceled = true;
				}
				if (isCanceled) {
					break;
				}
				// A look-ahead line was already trimmed and counted by parserGroupCmd, so only a
				// fresh read increments lineNum and skips blank lines.
				if (!isLookAhead) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					line = line.trim();
					lineNum++;
					/* Skip empty lines. */
					if (Tools.isEmpty(line)) {
						continue;
					}
				} else {
					if (line == null) {
						// EOF
						break;
					}
				}
				// Each case except the group ones clears isLookAhead, because the pending line has
				// now been consumed.
				PERCmdType type = getType(line);
				switch (type) {
				case BaseType:
					parserBaseCmd(line);
					isLookAhead = false;
					break;
				case GroupType:
				case HGroupType:
				case RGroupType:
				case WGroupType:
				case WSGroupType:
					// isLookAhead is left alone here because parserGroupCmd sets it when it stops
					// on a foreign line; a group outside any tree passes no peripheral, so its
					// registers are kept only in regList.
					parserGroupCmd(reader, type, null);
					break;
				case TreeType:
					isLookAhead = false;
					parserTreeCmd(reader);
					break;
				case EndianType:
					parserEndianCmd(line);
					isLookAhead = false;
					break;
				case NotPERType:
					isLookAhead = false;
					break;
				case Conditional:
					isLookAhead = false;
					parserConditionalCmd(PERCmdType.Conditional);
					break;
				case EndConditional:
					isLookAhead = false;
					parserConditionalCmd(PERCmdType.EndConditional);
					break;
				case CommentType:
				case TextLineType:
				case ConfigType:
				case WidthType:
					isLookAhead = false;
					break;
				default:
					isLookAhead = false;
					buildErrorMessage(line);
					break;
				}
			}
			reader.close();
		} catch (Exception e) {
			// An exception escaping the dispatch ends the read loop, but the registers and
			// peripherals collected so far are still added below.
			buildErrorMessage(line);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Nothing more to do once the file has been read.
				}
			}
		}

		// Registers and peripherals are inserted only now, after every line has been read, while
		// memories, bit fields and enumerations were inserted when parsed.
		for (RegisterData reg : regList) {
			board.insertData(reg);
		}
		for (PeripheralData per : periList) {
			board.insertData(per);
		}
		done = true;
	}

	public boolean isDone() {
		return done;
	}

	private void parserConditionalCmd(PERCmdType type) {
		switch (type) {
		case Conditional:
			/*
			 * Record that this block is active, so that the data inside the
			 * block is marked as conditional.
			 */
			Boolean b = new Boolean(true);
			// Only true is ever pushed, so a non-empty stack always means the code is inside an if
			// or sif block.
			condList.add(b);
			break;
		case EndConditional:
			/*
			 * Once reached it's time to remove of the last conditional command.
			 */
			int size = condList.size();
			// An endif with no open block is ignored instead of failing.
			if (size > 0) {
				condList.remove(size - 1);
			}
			break;
		}
	}

	/**
	 * Determines TargetData object's conditional based on the stack of
	 * conditional command (if).
	 * 
	 * @param targetData
	 */
	private void setConditional(TargetData targetData) {
		int size = condList.size();
		/* Check if we are inside conditional block (if/sif). */
		if (size == 0) {
			return;
		}
		/*
		 * Determine if we are inside of appropriate conditional block.
		 */
		Boolean conditional = condList.get(size - 1);
		/* Set conditional for the TargetData Object */
		targetData.setConditional(conditional);
	}
	
	/**
	 * Long.decode accepts decimal, 0x or # hex, and leading-zero octal text; -1 stands for
	 * unparseable input, so a negative number also reads as a failure and callers fall back to
	 * ExpressionTree.
	 */
	private static long parseAsHexOrDecimalValue(String strVal) {
	    try {
	        return Long.decode(strVal);
	    } catch (Exception e) {
	        return -1;
	    }
	}
	
	/**
	 * Unlike parseAsHexOrDecimalValue, text is always read as hex, so "10" gives 16; an
	 * unparseable value throws NumberFormatException, which resolveAddressRange catches.
	 */
	private static long parseAsHexValue(String strVal) {
	    strVal = strVal.toUpperCase();
	    if (strVal.startsWith("0X")) {
	    	strVal = strVal.substring(2);
	    }
	    return Long.parseLong(strVal, 16);
	}

	private void parserBaseCmd(String cmd) {
		MemoryData m = DataFactory.createMemoryData();
		setConditional(m);
		m.setName("M_" + memoNum++);
		cmd = cmd.toLowerCase();
		// The command is lower-cased first, so "BASE" also matches; what remains is the address,
		// optionally prefixed with "<prefix>:".
		if (cmd.contains("base")) {
			cmd = cmd.replace("base", "").trim();
		}
		if (cmd != null) {
			String value = cmd;
			String offset = value;
			// For "base c1:0x100" the offset becomes "0x100", and the prefix "c1" matches the
			// double-address list and sets DAP.
			if (value.contains(":")) {
				int i = value.indexOf(":");
				if (i >= 0) {
					offset = value.substring(i + 1);
					if (parseAsHexOrDecimalValue(offset) < 0) {
						ExpressionTree t = new ExpressionTree(offset);
						if (t.succeed()) {
							offset = String.valueOf(t.getResult());
						} else {
							buildExprErrMsg(value);
						}
					}
					String prefix = value.substring(0, i);
					if (checkDAP(prefix)){
						DAP = true;
					}
				} else {
					buildErrorMessage(cmd);
				}
			} else if (parseAsHexOrDecimalValue(offset) < 0) {
				ExpressionTree t = new ExpressionTree(offset);
				if (t.succeed()) {
					offset = String.valueOf(t.getResult());
				} else {
					buildExprErrMsg(offset);
				}
			}
					
			// A base inside an if block always gets its own memory object and is never entered
			// into mOffsetMap, so conditional bases are never merged.
			if (m.isConditional()) {
				m.setOffset(offset);
				board.insertData(m);
				mList.add(m);
				return;
			}
			String key = offset.toUpperCase();
			// A repeated offset pushes the existing memory onto mList so later registers refer to
			// it; the new object m is dropped, although its M_n number has already been used.
			if (mOffsetMap.containsKey(key)) {
				MemoryData md = mOffsetMap.get(key);
				mList.add(md);
			} else {
				mOffsetMap.put(key, m);
				m.setOffset(offset);
				board.insertData(m);
				mList.add(m);
			}
		} else {
			buildErrorMessage(cmd);
		}
	}

	private void parserTreeCmd(BufferedReader reader) {
		try {
			// Counts the groups inside this tree; only the first one names the peripheral and
			// fixes its base and offset, later groups just add registers to it.
			int n = 0;
			PeripheralData peri = DataFactory.createPeripheralData();
			setConditional(peri);
			// The tree command line itself, kept because line is overwritten by the reads below;
			// it later supplies the peripheral's names.
			String treeName = line;
			while (true) {
				if (Thread.interrupted()) {
					isCanceled = true;
				}
				if (isCanceled) {
					return;
				}
				if (!isLookAhead) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					line = line.trim();
					lineNum++;
					if (Tools.isEmpty(line)) {
						continue;
					}
				} else {
					if (line == null) {
						// EOF
						break;
					}
				}
				PERCmdType type = getType(line);
				switch (type) {
				case BaseType:
					parserBaseCmd(line);
					isLookAhead = false;
					break;
				case GroupType:
				case HGroupType:
				case RGroupType:
				case WGroupType:
				case WSGroupType:
					n++;
					// The peripheral is named before the group is parsed, so registers created by
					// the group can use that name as their prefix.
					if (n == 1) {
						appendPeripheraDatalName(peri, treeName);
					}
					parserGroupCmd(reader, type, peri);
					if (n == 1) {
						appendPeripheralDataBaseOffset(peri);
					}
					break;
				case TreeType:
					isLookAhead = false;
					// "tree.end" closes this tree; any other tree command opens a nested tree that
					// is parsed recursively with its own peripheral before this loop continues.
					if (line.toLowerCase().startsWith("tree.end")) {
						return;
					} else {
						parserTreeCmd(reader);
					}
					break;
				case Conditional:
					isLookAhead = false;
					parserConditionalCmd(PERCmdType.Conditional);
					break;
				case EndConditional:
					isLookAhead = false;
					parserConditionalCmd(PERCmdType.EndConditional);
					break;
				default:
					isLookAhead = false;
					break;
				}
			}
		} catch (Exception e) {
			buildErrorMessage(line);
		}
	}

	private void parserEndianCmd(String cmd) {
		// indexOf returns -1 when "endian" is missing, and adding its length keeps index
		// non-negative in every case.
		int index = cmd.toLowerCase().indexOf("endian")
				+ "endian".length();
		if (index < 0) {
			buildErrorMessage(cmd);
		} else {
			// The character right after "endian" is skipped, so "endian.be" yields "BE" and sets
			// big endian; values other than BE and LE leave the endianness unchanged.
			String text = cmd.substring(index + 1).trim().toUpperCase();
			if (text.equals("BE")) {
				board.setEndianess("big");
			} else if (text.equals("LE")) {
				board.setEndianess("little");
			}
		}
	}

	private void parserGroupCmd(BufferedReader reader, PERCmdType type,
			PeripheralData per) {
		try {
			RegisterData reg = null;
			BitFieldData bitfld = null;
			String access = null;
			boolean bitfieldConditional = false;
			// Holds [line offset, register] pairs in line order, used to derive each register's
			// size from the gap to the next one.
			ArrayList<Object[]> lineOffsetList = new ArrayList<Object[]>();
			// Stays null until the first line or hide command, so a bit-field command before any
			// register is reported and dropped by appendBifFieldDataBit.
			ArrayList<String> bitList = null;
			while (true) {
				if (Thread.interrupted()) {
					isCanceled = true;
				}
				if (isCanceled) {
					return;
				}
				// The current line is handled before the next one is read, so on the first pass
				// the group command that triggered this call is resolved.
				if (type != null && type != PERCmdType.NotPERType) {
					switch (type) {
					case GroupType:
					case HGroupType:
						resolveGroupCmd(line);
						break;
					case RGroupType:
						// The group kind sets the access text given to every register of this
						// group; a plain group or hgroup leaves it null.
						access = "Read Only";
						resolveGroupCmd(line);
						break;
					case WGroupType:
					case WSGroupType:
						access = "Write Only";
						resolveGroupCmd(line);
						break;
					case LineType:
					case HideType:
						reg = DataFactory.createRegisterData();
						bitList = new ArrayList<String>();
						if (type == PERCmdType.HideType){
							access = "Write Only";
						}						
						addRegisterForPeri(reg, per);
						parserLineCmd(line, lineOffsetList, access, reg);
						break;
					case BitType:
						bitfld = DataFactory.createBitFieldData();
						parserBitCmd(line, bitList, bitfieldConditional, reg,
								bitfld);
						break;
					case SetClrFldType:
						bitfld = DataFactory.createBitFieldData();
						parserSetClrFldCmd(line, bitList, bitfieldConditional,
								reg, bitfld);
						break;
					case EventFldType:
					case BitFldType:
						bitfld = DataFactory.createBitFieldData();
						parserBitFldCmd(line, bitList, bitfieldConditional,
								reg, bitfld);
						break;
					case HexMaskType:
						bitfld = DataFactory.createBitFieldData();
						parserHexMaskCmd(line, bitList, bitfieldConditional,
								reg, bitfld);
						break;
					case Conditional:
						parserConditionalCmd(PERCmdType.Conditional);
						// Inside an if block bit positions may repeat, and the fields created
						// there are marked conditional.
						bitfieldConditional = true;
						break;
					case EndConditional:
						parserConditionalCmd(PERCmdType.EndConditional);
						bitfieldConditional = false;
						break;
					default:
						break;
					}
				}
				// Blank lines classify as NotPERType and, like comments and text lines, keep the
				// group open.
				line = reader.readLine();
				if (line == null) {
					// EOF
					updateRegistersSize(lineOffsetList);
					return;
				}
				line = line.trim();
				lineNum++;
				type = getType(line);
				// Any command that cannot appear inside a group ends it; that line stays in line
				// and the caller processes it next.
				if (outOfGroupParser(type)) {
					isLookAhead = true;
					break;
				}
			}
			// The last register has no following line to size it against, so it is sized against
			// the group's end here.
			updateRegistersSize(lineOffsetList);
		} catch (Exception e) {
			buildErrorMessage(line);
		}
	}

	private void appendPeripheraDatalName(PeripheralData peri, String treeName) {
		String[] names = resolvePeripheraDatalName(treeName);
		if (names != null) {
			String pName = null;
			String gName = null;
			// resolvePeripheraDatalName always returns two slots, but they are null when the name
			// is empty, which the check below reports.
			if (names.length == 2) {
				pName = names[0];
				gName = names[1];
			} else {
				buildErrorMessage(line);
			}
			if (Tools.isEmpty(pName) || Tools.isEmpty(gName)) {
				buildErrorMessage(line);
			} else {
				// A duplicate peripheral name gets a numeric suffix so that register names derived
				// from it stay distinct.
				if (nameList.contains(pName)) {
					pName = pName + "_" + nameNum++;
				}
				nameList.add(pName.toUpperCase());
				peri.setName(pName);
				peri.setGUIName(gName);
			}
		} else {
			buildErrorMessage(line);
		}
	}

	private void appendPeripheralDataBaseOffset(PeripheralData peri) {
		int size = mList.size();
		if (size > 0) {
			// The peripheral is relative to the most recent base; with no base yet, a default
			// memory at zero is created and reported.
			peri.setRelativeToData(mList.get(size - 1));
		} else {
			//Use default memory
			MemoryData md = createDefaultMemory();
			peri.setRelativeToData(md);
		}
		// The peripheral offset is the start offset of its first group, already multiplied by four
		// when DAP is on.
		int s = addrSizeList.size();
		if (s > 0) {
			String[] values = addrSizeList.get(s - 1);
			String offset = values[0];
			peri.setOffset(offset);
		} else {
			buildErrorMessage(line);
		}
		periList.add(peri);
	}

	private void parserLineCmd(String cmd, ArrayList<Object[]> lineOffsetList,
			String access, RegisterData reg) {
		// Replace all tabs by spaces
		if (cmd.contains("\t")) {
			cmd = cmd.replace("\t", " ");
		}
		String name = null;
		String offset = null;
		int quotation = -1;
		int blank = -1;
		// The name is everything from the first quote to the end of the line, quotes included;
		// they are stripped in appendRegDataName.
		if (cmd.contains("\"")) {
			quotation = cmd.indexOf("\"");
			if (quotation >= 0) {
				name = cmd.substring(quotation);
			}
		}
		// The offset is the text between the first space and the first quote, so in line.long 0x04
		// "CTRL,Control" it is "0x04".
		if (cmd.contains(" ")) {
			blank = cmd.indexOf(" ");
			if (blank > 0) {
				offset = cmd.substring(blank, quotation).trim();
			}
		}
		if (!Tools.isEmpty(offset)) {
			appendRegDataOffset(reg, lineOffsetList, offset);
		} else {
			buildErrorMessage(cmd);
		}
		if (!Tools.isEmpty(name)) {
			appendRegDataName(reg, name);
		} else {
			buildErrorMessage(line);
		}
		// Access comes from the enclosing group kind or a hide line, and the register is marked
		// conditional when an if block is open.
		reg.setAccess(access);
		setConditional(reg);
		regList.add(reg);
	}

	private void parserBitFldCmd(String cmd, ArrayList<String> bitList,
			boolean bitfieldConditional, RegisterData reg, BitFieldData bitfld) {
		TokenStream ts = new TokenStream(cmd);
		Token token = null;
		boolean success = false;
		// Token layout: 0 command, 1 offset, 2 bit range, and the name and value list as the last
		// two tokens; a duplicate bit range returns false and the field is silently dropped.
		token = ts.getToken(2);
		if (token != null) {
			success = appendBifFieldDataBit(bitfieldConditional, bitList,
					token.getText(), bitfld);
		} else {
			buildErrorMessage(cmd);
		}
		if (success) {
			int size = ts.getSize();
			if (size > 0) {
				// For bitfld.long 0x00 0.--3. "MODE,Mode" "A,B,C,D" there are five tokens, so the
				// name is token 3 and the value list token 4.
				token = ts.getToken(size - 2);
				if (token != null) {
					appendBifFieldDataName(token.getText(), bitfld);
				} else {
					buildErrorMessage(cmd);
				}
				token = ts.getToken(size - 1);
				if (token != null) {
					appendEnumerationData(token.getText(), bitfld);
				} else {
					buildErrorMessage(cmd);
				}
				setConditional(bitfld);
				if (bitfieldConditional) {
					bitfld.setConditional(bitfieldConditional);
				}
				board.insertData(bitfld);
				reg.addBitField(bitfld);
			} else {
				buildErrorMessage(cmd);
			}
		}
	}

	private void parserBitCmd(String cmd, ArrayList<String> bitList,
			boolean bitfieldConditional, RegisterData reg, BitFieldData bitfld) {
		TokenStream ts = new TokenStream(cmd);
		Token token = null;
		boolean success = false;
		// A bit command has no offset token: 1 is the bit range, 2 the name and 3 the value list.
		token = ts.getToken(1);
		if (token != null) {
			success = appendBifFieldDataBit(bitfieldConditional, bitList,
					token.getText(), bitfld);
		} else {
			buildErrorMessage(cmd);
		}
		if (success) {
			token = ts.getToken(2);
			if (token != null) {
				appendBifFieldDataName(token.getText(), bitfld);
			} else {
				buildErrorMessage(cmd);
			}
			token = ts.getToken(3);
			if (token != null) {
				appendEnumerationData(token.getText(), bitfld);
			} else {
				buildErrorMessage(cmd);
			}
			setConditional(bitfld);
			if (bitfieldConditional) {
				bitfld.setConditional(bitfieldConditional);
			}
			board.insertData(bitfld);
			reg.addBitField(bitfld);
		}
	}

	private void parserSetClrFldCmd(String cmd, ArrayList<String> bitList,
			boolean bitfieldConditional, RegisterData reg, BitFieldData bitfld) {
		TokenStream ts = new TokenStream(cmd);
		Token token = null;
		boolean success = false;
		token = ts.getToken(2);
		if (token != null) {
			success = appendBifFieldDataBit(bitfieldConditional, bitList,
					token.getText(), bitfld);
		} else {
			buildErrorMessage(cmd);
		}
		if (success) {
			// Here the name and value list are taken from fixed tokens 7 and 8, after the bit
			// range at token 2.
			token = ts.getToken(7);
			if (token != null) {
				appendBifFieldDataName(token.getText(), bitfld);
			} else {
				buildErrorMessage(cmd);
			}
			token = ts.getToken(8);
			if (token != null) {
				appendEnumerationData(token.getText(), bitfld);
			} else {
				buildErrorMessage(cmd);
			}
			setConditional(bitfld);
			if (bitfieldConditional) {
				bitfld.setConditional(bitfieldConditional);
			}
			board.insertData(bitfld);
			reg.addBitField(bitfld);
		}
	}

	private void parserHexMaskCmd(String cmd, ArrayList<String> bitList,
			boolean bitfieldConditional, RegisterData reg, BitFieldData bitfld) {
		TokenStream ts = new TokenStream(cmd);
		Token token = null;
		boolean success = false;
		int size = ts.getSize();
		if (size == 0) {
			buildErrorMessage(cmd);
			return;
		}
		token = ts.getToken(2);
		if (token != null) {
			success = appendBifFieldDataBit(bitfieldConditional, bitList,
					token.getText(), bitfld);
		} else {
			buildErrorMessage(cmd);
		}
		if (success) {
			/*
			 * The position of the name token depends on the number of tokens.
			 */
			int nameIndex = -1;
			if (size == 5) {
				nameIndex = 4;
			} else if (size == 6) {
				nameIndex = 5;
			}
			if (nameIndex != -1) {
				token = ts.getToken(nameIndex);
				if (token != null) {
					appendBifFieldDataName(token.getText(), bitfld);
				} else {
					buildErrorMessage(cmd);
				}
			} else {
				buildErrorMessage(cmd);
			}

			setConditional(bitfld);
			if (bitfieldConditional) {
				bitfld.setConditional(bitfieldConditional);
			}
			board.insertData(bitfld);
			reg.addBitField(bitfld);
		}
	}

	private boolean appendBifFieldDataBit(boolean bitfieldConditioanal,
			ArrayList<String> bitList, String text, BitFieldData bitfld) {
		// bitList is null when no line or hide command has started a register in this group.
		if (bitList == null) {
			buildErrorMessage(line);
			return false;
		}
		// Dots are removed, so "8.--15." becomes the range "8--15" and "3." becomes "3".
		if (text.contains(".")) {
			text = text.replace(".", "");
		}
		if (text.contains("--")) {
			int index = text.indexOf("--");
			if (index >= 0) {
				String rangeL = text.substring(0, index);
				String rangeR = text.substring(index + 2, text.length());
				// Parts starting with '0' are passed through Tools.convertToDeci before being
				// stored.
				if (rangeL.charAt(0) == '0') {
					rangeL = Tools.convertToDeci(rangeL);
				}
				if (rangeR.charAt(0) == '0') {
					rangeR = Tools.convertToDeci(rangeR);
				}
				if (Tools.isEmpty(rangeL) || Tools.isEmpty(rangeR)) {
					buildErrorMessage(line);
				} else {
					/*
					 * Detect If this bit field has been declared. If bitList
					 * contains rangeL or rangeR, it's twice declared.
					 */
					if (!bitfieldConditioanal
							&& (bitList.contains(rangeL) || bitList
									.contains(rangeR))) {
						return false;
					} else {
						bitfld.setLowBit(rangeL);
						bitfld.setHighBit(rangeR);
						// Only the two endpoints are recorded, so a later single bit inside the
						// range is not seen as a repeat.
						bitList.add(rangeL);
						bitList.add(rangeR);
					}
				}
			} else {
				buildErrorMessage(line);
			}
		} else {
			if (text.charAt(0) == '0') {
				text = Tools.convertToDeci(text);
			}
			/*
			 * Detect If this bit field has been declared. If bitList contains
			 * text, it's twice declared.
			 */
			if (!bitfieldConditioanal && bitList.contains(text)) {
				return false;
			} else {
				bitfld.setLowBit(text);
				bitfld.setHighBit(text);
				bitList.add(text);
			}
		}
		return true;
	}

	private void appendBifFieldDataName(String text, BitFieldData bitfld) {
		if (text.contains("\"")) {
			text = text.replace("\"", "").trim();
		}
		if (!Tools.isEmpty(text)) {
			String bitfldName = null;
			String bitfldGUIName = null;
			if (text.contains(",")) {
				int index = text.indexOf(",");
				if (index >= 0) {
					// Text before the first comma is the internal name and text after it the
					// display name; both empty gives a generated B_n name.
					bitfldName = text.substring(0, index).trim();
					bitfldGUIName = text.substring(index + 1, text.length())
							.trim();
					if (Tools.isEmpty(bitfldName)
							&& Tools.isEmpty(bitfldGUIName)) {
						String name = "B_" + bitNum++;
						bitfld.setName(name);
						return;
					}
					// An empty internal name is derived from the display name's last two words, so
					// ",Clock Enable" becomes CLOCK_ENABLE; a single-word display name is used as
					// it is.
					if (Tools.isEmpty(bitfldName)) {
						if (bitfldGUIName.contains(" ")) {
							String[] names = bitfldGUIName.split(" ");
							int l = names.length;
							bitfldName = names[l - 2].trim() + '_'
									+ names[l - 1].trim();
						} else {
							bitfldName = bitfldGUIName;
						}
					}
					bitfldName = bitfldName.trim().toUpperCase();
					// Bit-field names share nameList with registers and peripherals, so a clash
					// with any of them adds a suffix.
					if (nameList.contains(bitfldName)) {
						bitfldName = bitfldName + "_" + nameNum++;
					}
					nameList.add(bitfldName);
					bitfld.setName(bitfldName);
					bitfld.setGUIName(bitfldGUIName);
				} else {
					buildErrorMessage(line);
				}
			} else {
				// Without a comma the whole text, upper-cased, is the name and no display name is
				// set.
				text = text.trim().toUpperCase();
				if (nameList.contains(text)) {
					text = text + "_" + nameNum++;
				}
				nameList.add(text);
				bitfld.setName(text);
			}
		} else {
			// An empty name token gives a generated B_n name, which is not added to nameList.
			String name = "B_" + bitNum++;
			bitfld.setName(name);
		}
	}

	private void appendEnumerationData(String names, BitFieldData bitfld) {
		if (names.contains("\"")) {
			names = names.replace("\"", "").trim();
		}
		/**
		 * Convert all strings like "EN ," into "EN,"
		 */
		names = names.replaceAll("(\\s*,\\s*)", ",");
		String key = names.toUpperCase();
		// Lookup ignores case, so two fields whose value lists differ only in case share one
		// enumeration, keeping the spelling seen first.
		if (enumMap.containsKey(key)) {
			EnumerationData ed = enumMap.get(key);
			bitfld.setEnumeration(ed);
		} else {
			EnumerationData ed = DataFactory.createEnumerationData();
			ed.setValue(names);
			ed.setName("E_" + enumNum++);
			enumMap.put(key, ed);
			bitfld.setEnumeration(ed);
			board.insertData(ed);
		}
	}

	private String[] resolvePeripheraDatalName(String tName) {
		// The lowercase check matches any case, but replace removes only the lowercase "tree".
		if (tName.toLowerCase().contains("tree")) {
			tName = tName.replace("tree", "").trim();
		}
		if (tName != null) {
			String pName = null;
			String gName = null;
			String name = tName;
			if (!Tools.isEmpty(name)) {
				if (name.contains("\"")) {
					name = name.replace("\"", "");
				}
				// The display name is the whole unquoted title and the peripheral name its first
				// word, so "UART0 Control" gives UART0.
				gName = name;
				if (name.contains(" ")) {
					int index = name.indexOf(" ");
					if (index >= 0) {
						pName = name.substring(0, index).trim();
					} else {
						buildErrorMessage(line);
					}
				} else {
					pName = name;
				}
				// The slots stay null unless both names are non-empty, which
				// appendPeripheraDatalName turns into a warning.
				String[] names = new String[2];
				if (!Tools.isEmpty(pName) && !Tools.isEmpty(gName)) {
					pName = pName.trim().toUpperCase();
					names[0] = pName;
					names[1] = gName;
				}
				return names;
			} else {
				buildErrorMessage(line);
			} 
		} else {
			buildErrorMessage(line);
		}
		return null;
	}


	private void appendRegDataOffset(RegisterData reg,
			ArrayList<Object[]> lineOffsetList, String addr) {
		// Each register is relative to the most recent base, or to a default memory at zero if
		// there has been none.
		int mSize = mList.size();
		if (mSize > 0) {
			// Relative to the memory of the latest Base command
			MemoryData md = mList.get(mSize - 1);
			reg.setRelativeToData(md);
		} else {
			reg.setRelativeToData(createDefaultMemory());
		}
		int size = addrSizeList.size();
		if (size > 0) {
			String[] values = addrSizeList.get(size - 1);
			if (values.length == 2) {
			    // The line offset is added to the group's start offset, so a group at 256 and a
			    // line at 0x04 give "260".
			    long value = parseAsHexOrDecimalValue(addr);
			    long base = parseAsHexOrDecimalValue(values[0]);
			    if (base >= 0) {
			    	if (value < 0) {
			    		ExpressionTree t = new ExpressionTree(addr);
			    		if (t.succeed()) {
			    			// A line offset that only an expression can resolve is evaluated and
			    			// then added to the numeric group start.
			    			addr = String.valueOf(base+t.getResult());
			    		} else {
			    			buildExprErrMsg(addr);
			    		}
			    	} else {
			    		addr = String.valueOf(base + value);
			    	}
				} else {
					// A group start left as unresolved text is kept symbolically, giving
					// "0x04+<start text>".
					addr = addr + "+" + values[0];
				}
				reg.setOffset(addr);
				// The raw line offset, not the combined address, is recorded; it is -1 when the
				// offset needed an expression.
				appendRegDataSize(reg, value, lineOffsetList);
			}
		}
	}

	private void appendRegDataSize(RegisterData reg, long curOffset,
			ArrayList<Object[]> lineOffsetList) {
		int size = lineOffsetList.size();
		if (size > 0) {
			Object[] objs = lineOffsetList.get(size - 1);
			RegisterData preReg = (RegisterData) objs[1];
			long preOffset = curOffset - (Long) objs[0];
			// The previous register gets the gap to this one when it is 1 to 4 bytes; a gap of 0,
			// a negative gap or one over 4 gives "0x00000004".
			if (preOffset > 0 && preOffset <= 4) {
				preReg.setSize(String.valueOf(preOffset));
			} else {
				preReg.setSize("0x00000004");
			}
		}
		// The pair is recorded for this register so the next line or updateRegistersSize can size
		// it.
		Object[] objs = new Object[2];
		objs[0] = curOffset;
		objs[1] = reg;
		lineOffsetList.add(objs);
	}

	private void appendRegDataName(RegisterData reg, String name) {
		if (Tools.isEmpty(name)) {
			return;
		}
		String regName = null;
		if (name.contains("\"")) {
			name = name.replace("\"", "");
		}
		// Text before the first comma is the name and text after it the display name, so
		// "CTRL,Control" gives name CTRL.
		if (name.contains(",")) {
			int index = name.indexOf(",");
			if (index >= 0) {
				String s = name.substring(0, index).trim();
				String GUIName = name.substring(index + 1, name.length())
						.trim();
				regName = s;
				reg.setGUIName(GUIName);
			} else {
				buildErrorMessage(line);
			}
		} else {
			regName = name;
		}
		// The register name is prefixed with its peripheral's name, or with "P_" when
		// getRefPeripheral returns null, so CTRL in UART0 becomes UART0_CTRL.
		PeripheralData p = reg.getRefPeripheral();
		if (p != null) {
			regName = p.getName() + "_" + regName.trim().toUpperCase();
		} else {
			regName = "P_" + regName.trim().toUpperCase();
		}
		if (nameList.contains(regName)) {
			regName = regName + "_" + nameNum++;
		}
		nameList.add(regName);
		reg.setName(regName);
	}

	/**
	 * This method resolves the group commands.
	 * 
	 * @param cmd
	 */
	private void resolveGroupCmd(String cmd) {
		TokenStream ts = new TokenStream(cmd);
		Token token = null;
		String text = null;
		StringBuilder fifoGrp = new StringBuilder();
		// Token 0 is the command, token 1 either a range containing -- or ++, or an address
		// followed by a size in token 2.
		token = ts.getToken(1);
		if (token != null) {
			text = token.getText();
			if (isDataGroup(text)) {
				if (text.contains(":")) {
					resolveAddressRange(text);
				} else {
					resolveRange(text);
				}
			} else {
				// The address and size tokens are joined with spaces and split again in
				// resolveFIFOGroup.
				fifoGrp.append(text);
				fifoGrp.append(" ");
				token = ts.getToken(2);
				if (token != null) {
					text = token.getText();
					fifoGrp.append(text);
					fifoGrp.append(" ");
					resolveFIFOGroup(fifoGrp);
				} else {
					buildErrorMessage(cmd);
				}
			}
		} else {
			buildErrorMessage(cmd);
		}
	}

	/**
	 * When there's no BASE commands, would create a default memory which offset
	 * equals to 0x00000000.
	 * 
	 * @return default memory
	 */
	private MemoryData createDefaultMemory() {
		// Pushing the memory onto mList means later registers reuse it, so the warning appears
		// only until a real base is read.
		MemoryData m = DataFactory.createMemoryData();
		m.setName("M_" + memoNum++);
		m.setOffset("0x00000000");
		board.insertData(m);
		mList.add(m);
		String memoError = "Warning: "
				+ PERConstants.baseAddrErrorMsg;
		// Reported one line earlier than the current lineNum.
		ProblemConsole.printMessage(ProblemConsole.typeWarning, memoError, file,
				lineNum - 1);
		return m;
	}

	/**
	 * Resolves an address range with an access prefix, resolving the
	 * expressions that are used, and records the resulting offset and size.
	 * The syntax is <prefix>:<start address>--<end address> or
	 * <prefix>:<start address>++<length>.
	 * 
	 * @param text
	 */
	private void resolveAddressRange(String text) {
		boolean autoIncrement = false;
		int indexM = 0;
		// isDataGroup guarantees that -- or ++ is present, so indexM is always set.
		if (text.contains("--")) {
			autoIncrement = false;
			indexM = text.indexOf("--");
		} else if (text.contains("++")) {
			autoIncrement = true;
			indexM = text.indexOf("++");
		}
		if (indexM < 0) {
			buildErrorMessage(line);
		} else {
			String rangeL = text.substring(0, indexM).trim();
			String rangeR = text.substring(indexM + 2, text.length()).trim();
			int indexC = rangeL.indexOf(":");
			if (indexC < 0) {
				buildErrorMessage(line);
			} else {
				String prefix = rangeL.substring(0, indexC);
				// A matching prefix sets DAP, but a non-matching one does not clear it, so DAP
				// keeps any value left by earlier commands.
				if (checkDAP(prefix)) {
					DAP = true;
				}
				rangeL = rangeL.substring(indexC + 1);
				long L, R;
				try {
					// Both ends are read as hex even without 0x; text that is not hex is tried as
					// an expression instead.
					L = parseAsHexValue(rangeL);
				} catch(NumberFormatException e) {
					ExpressionTree t1 = new ExpressionTree(rangeL);
					if (t1.succeed()) {
						L = t1.getResult();
					} else {
						// On an unresolvable expression the raw text is stored as both offset and
						// size, so later steps keep it symbolically.
						evaluateAddrSize(text);
						buildExprErrMsg(text);
						return;
					}
				}
				try {
					R = parseAsHexValue(rangeR);
				} catch(NumberFormatException e) {
					ExpressionTree t2 = new ExpressionTree(rangeR);
					if (t2.succeed()) {
						R = t2.getResult();
					} else {
						evaluateAddrSize(text);
						buildExprErrMsg(text);
						return;
					}
				}				
				// The start address is passed as both the offset and the range start.
				evaluateAddrSize(L, L, R, autoIncrement);
			}
		}
	}

	/**
	 * This method resolves the register group address range (group, rgroup,
	 * wgroup, hgroup, wsgroup etc) without an access prefix. The syntax is
	 * <start address>--<end address> or <start address>++<length>.
	 * 
	 * @param text
	 */
	private void resolveRange(String text) {
		boolean autoIncrement = false;
		// A range without a prefix always turns DAP off, unlike resolveAddressRange and
		// resolveFIFOGroup.
		DAP = false;
		int index = 0;
		if (text.contains("--")) {
			autoIncrement = false;
			index = text.indexOf("--");
		} else if (text.contains("++")) {
			autoIncrement = true;
			index = text.indexOf("++");
		}
		if (index < 0) {
			buildErrorMessage(line);
		} else {
			String rangeL = text.substring(0, index);
			String rangeR = text.substring(index + 2, text.length());
			// Here the ends are read by Long.decode, so "10" is decimal 10 while
			// resolveAddressRange would read it as 16.
			long L = parseAsHexOrDecimalValue(rangeL);
			long R = parseAsHexOrDecimalValue(rangeR);
			if (L < 0) {
				ExpressionTree t1 = new ExpressionTree(rangeL);
				if (t1.succeed()) {
					L = t1.getResult();
				} else {
					evaluateAddrSize(text);
					buildExprErrMsg(text);
					return;
				}
			}
			if (R < 0) {
				ExpressionTree t2 = new ExpressionTree(rangeR);
				if (t2.succeed()) {
					R = t2.getResult();
				} else {
					evaluateAddrSize(text);
					buildExprErrMsg(text);
					return;
				}
			}
			evaluateAddrSize(L, L, R, autoIncrement);
		}
	}

	private void resolveFIFOGroup(StringBuilder fifoGrp) {
		if (fifoGrp.length() == 0) {
			return;
		}
		String[] values = new String[2];
		// s holds the address and the size, for example ["0x20", "0x08"].
		String[] s = fifoGrp.toString().trim().split(" ");
		if (s.length == 0) {
			buildErrorMessage(line);
		} else {
			String addr = s[0];
			String offset = addr;
			if (addr.contains(":")) {
				int index = addr.indexOf(":");
				if (index < 0) {
					buildErrorMessage(line);
				} else {
					offset = addr.substring(index + 1);
					String prefix = addr.substring(0, index);
					if (checkDAP(prefix)) {
						DAP = true;
					}					
				}
			}
			long oft = parseAsHexOrDecimalValue(offset);
			if (oft < 0) {
				ExpressionTree t1 = new ExpressionTree(offset);
				if (t1.succeed()) {
					oft = t1.getResult();
				} else {
					buildExprErrMsg(addr);
				}
			}
			if (oft >= 0) {
				// With DAP on only the offset is multiplied by four; the size is stored as
				// written, so 0x20 becomes "128" with size "0x08".
				if (DAP) {
					values[0] = String.valueOf(oft * 4);
				} else {
					values[0] = String.valueOf(oft);
				}
			}
			// A size that only an expression can resolve is stored as its result, otherwise the
			// text is stored unchanged.
			if (!Tools.isEmpty(s[1])) {
				String rt = s[1];
				if (parseAsHexOrDecimalValue(rt) < 0) {
					ExpressionTree t2 = new ExpressionTree(rt);
					if (t2.succeed()) {
						values[1] = String.valueOf(t2.getResult());
					} else {
						buildExprErrMsg(addr);
					}
				} else {
					values[1] = rt;
				}
			}
			addrSizeList.add(values);
		}
	}

	private void addRegisterForPeri(RegisterData reg, PeripheralData per) {
		if (per != null) {
			per.addRegister(reg);
		}
	}

	/**
	 * Lists every type that may appear inside a group; any other type, including base, tree and
	 * another group, ends the group.
	 */
	private boolean outOfGroupParser(PERCmdType t) {
		switch (t) {
		case LineType:
		case HideType:
		case BitType:
		case SetClrFldType:
		case EventFldType:
		case BitFldType:
		case HexMaskType:
		case CommentType:
		case TextLineType:
		case NotPERType:
		case Conditional:
		case EndConditional:
			return false;
		default:
			return true;
		}
	}

	/**
	 * This method records the resulting offset and size of an address range.
	 * 
	 * @param addr
	 * @param l
	 * @param r
	 * @param autoIncrement
	 * @return offset and size
	 */
	private String[] evaluateAddrSize(long addr, long l, long r,
			boolean autoIncrement) {
		String[] values = new String[2];
		long size = 0;
		// With ++ the right value is a length and the size is r + 1; with -- both ends are
		// inclusive, so 0x10--0x1F gives 16.
		if (autoIncrement) {
			if (DAP) {
				size = ((r + 1) << 2);
			} else {
				size = r + 1;
			}
		} else {
			if (DAP) {
				size = ((r - l + 1) << 2);
			} else {
				size = r - l + 1;
			}
		}
		if (DAP) {
			// With DAP the offset and size are multiplied by four, so c1:0x10++0x3 gives offset 64
			// and size 16.
			values[0] = String.valueOf(addr<<2);
		} else {
			values[0] = String.valueOf(addr);
		}
		values[1] = String.valueOf(size);
		addrSizeList.add(values);
		return values;
	}

	private String[] evaluateAddrSize(String text) {
		String[] values = new String[2];
		// Unresolved text fills both slots; appendRegDataOffset then appends it to register
		// offsets and updateRegistersSize uses it as the last register's size.
		values[0] = text;
		values[1] = text;
		addrSizeList.add(values);
		return values;
	}

	private boolean isDataGroup(String text) {
		// Only the range forms contain -- or ++; anything else is treated as address and size
		// tokens.
		if (text.contains("--") || text.contains("++")) {
			return true;
		} else {
			return false;
		}
	}

	private PERCmdType getType(String line) {
		// Matching is by lowercase prefix, so longer keywords sharing a prefix must be excluded or
		// tested first.
		line = line.toLowerCase();
		if (line.startsWith("group")) {
			return PERCmdType.GroupType;
		} else if (line.startsWith("line")) {
			return PERCmdType.LineType;
		} else if (line.startsWith("hide")) {
			return PERCmdType.HideType;
		} else if (line.startsWith("bit")
				&& !line.startsWith("bitfld")) {
			return PERCmdType.BitType;
		} else if (line.startsWith("bitfld")) {
			return PERCmdType.BitFldType;
		} else if (line.startsWith("setclrfld")) {
			return PERCmdType.SetClrFldType;
		} else if (line.startsWith("hexmask")) {
			return PERCmdType.HexMaskType;
		} else if (line.startsWith("eventfld")) {
			return PERCmdType.EventFldType;
		} else if (line.startsWith("config")) {
			return PERCmdType.ConfigType;
		} else if (line.startsWith("width")) {
			return PERCmdType.WidthType;
		} else if (line.startsWith("base")) {
			return PERCmdType.BaseType;
		} else if (line.startsWith("endian")) {
			return PERCmdType.EndianType;
		} else if (line.startsWith("rgroup")) {
			return PERCmdType.RGroupType;
		} else if (line.startsWith("hgroup")) {
			return PERCmdType.HGroupType;
		} else if (line.startsWith("wgroup")) {
			return PERCmdType.WGroupType;
		} else if (line.startsWith("wsgroup")) {
			return PERCmdType.WSGroupType;
		} else if (line.startsWith("tree")) {
			return PERCmdType.TreeType;
		} else if (line.startsWith(";")) {
			return PERCmdType.CommentType;
		} else if (line.startsWith("textline")) {
			return PERCmdType.TextLineType;
		} else if (line.startsWith("if")
				|| line.startsWith("sif")) {
			return PERCmdType.Conditional;
		} else if (line.startsWith("endif")) {
			return PERCmdType.EndConditional;
		} else {
			return PERCmdType.NotPERType;
		}
	}

	private void updateRegistersSize(ArrayList<Object[]> lineOffsetList) {
		int lengh = lineOffsetList.size();
		if (lengh == 0) {
			return;
		}
		// The last group's size is read, so this must run before another group command adds a
		// pair.
		String s = addrSizeList.get(addrSizeList.size() - 1)[1];
		long size = parseAsHexOrDecimalValue(s);
		Object[] objs = lineOffsetList.get(lengh - 1);
		RegisterData reg = (RegisterData) objs[1];
		long highSize = getBitFldHigh(reg);
		if (size < 0) {
			reg.setSize(s);
		} else {
			// The last register gets the room left up to the group's size, raised to what its bit
			// fields need; group size 8, offset 4 and highest bit 15 give max(2, 4) = "4".
			long l = size - (Long) objs[0];
			l = Math.max(highSize, l);
			if (l > 0 && l <= 4) {
				reg.setSize(String.valueOf(l));
			} else {
				reg.setSize("0x00000004");
			}
		}
	}

	/**
	 * @param reg
	 * @return register size in bytes (1, 2 or 4) covering the highest bit
	 */
	private long getBitFldHigh(RegisterData reg) {
		// Bit numbers are parsed with Long.decode, so high-bit text must be plain decimal or 0x
		// hex.
		BitFieldData[] bfds = reg.getBitFields();
		int high = 0;
		for (BitFieldData bfd : bfds) {
			int l = Long.decode(bfd.getHighBit()).intValue();
			if (l > high) {
				high = l;
			}
		}
		// The highest bit plus one is the bit count needed; up to 8 fits one byte, up to 16 two,
		// anything more four, so a highest bit of 15 gives 2.
		high += 1;
		if (high <= 8) {
			return 1;
		} else if (high <= 16) {
			return 2;
		} else {
			return 4;
		}
	}

	/**
	 * Only a warning is printed and the caller carries on with whatever it has parsed.
	 */
	private void buildErrorMessage(String line) {
		String msg = Messages.getString("WarningMessages.InsufficientData")
				+ "'" + line.trim() + "'";
		ProblemConsole.printMessage(ProblemConsole.typeWarning, msg, file, lineNum);
	}

	private void buildExprErrMsg(String value) {
		String msg = Messages.getString("WarningMessages.NotResolveExpression")+value;
		ProblemConsole.printMessage(ProblemConsole.typeWarning, msg, file, lineNum);
	}

	public BoardData getBoard() {
		return board;
	}
	
    private boolean checkDAP(String prefix) {
    	for (String dap:doubleAddressPrefix) {
    		// The whole prefix must match an entry; a prefix that merely starts with one does not
    		// count.
    		if (prefix.toLowerCase().equals(dap)) {
    			return true;
    		}
    	}
    	
    	return false;
    }


	/**
	 * One whitespace-delimited word of a command, kept with any quotes it contains.
	 */
	private static class Token {
		private String text;

		Token(String text) {
			this.text = text;
		}

		String getText() {
			return text;
		}
	}

	private static class TokenStream {
		private ArrayList<Token> list = new ArrayList<Token>();

		/**
		 * Splits a command line into tokens on whitespace, except inside quotes or parentheses, so
		 * a quoted name with spaces stays one token.
		 */
		TokenStream(String line) {
			constructTokens(line);
		}

		private void constructTokens(String line) {
			char[] chars = line.toCharArray();
			int lengh = chars.length;
			String text = "";
			boolean skipQuoted = false;
			boolean skipBracket = false;
			for (int i = 0; i < lengh; i++) {
				// Each quote toggles the quoted state, and the quote characters stay in the token
				// text.
				if (chars[i] == '\"') {
					skipQuoted = !skipQuoted;
				}
				// Parentheses do not nest: the first ')' ends the protected region.
				if (chars[i] == '(') {
					skipBracket = true;
				}
				if (chars[i] == ')') {
					skipBracket = false;
				}
				// The last character is always appended and the token flushed, so the final token
				// is not lost when the line ends without a separator.
				if (i == lengh - 1) {
					text += chars[i];
				}
				// An unprotected separator ends the current token, and consecutive separators
				// produce no empty tokens.
				if ((isSeparator(chars[i]) && !skipBracket && !skipQuoted)
						|| i == lengh - 1) {
					if (!Tools.isEmpty(text)) {
						list.add(new Token(text));
					}
					text = "";
				} else {
					text += chars[i];
				}
			}
		}

		private boolean isSeparator(char ch) {
			return Character.isWhitespace(ch);
		}

		/**
		 * A position past the end returns null instead of throwing, which every parser checks to
		 * report missing fields.
		 */
		Token getToken(int pos) {
			int size = list.size();
			if (pos < size) {
				return list.get(pos);
			} else {
				return null;
			}
		}

		int getSize() {
			return list.size();
		}
	}
}
