/*
 * Turns the section and setting lines handed in by the parser into boards and their parts inside a
 * BcdFile, and sends every problem to that file's reporter. addSection makes a board current, and
 * each following addSetting applies to that board until the next section. addSetting routes a key
 * path through setItem to one setter per kind of item, and these convert values with number, bool
 * and index. A value that fails to convert throws IllegalArgumentException, which addSetting
 * reports as an error at the line. An unknown key is reported as a warning and ignored. Call
 * setFilename before feeding lines, because every position carries the filename.
 */
package com.belbelio.bcdutils.reader;

import com.belbelio.bcdutils.data.BcdAppLoad;
import com.belbelio.bcdutils.data.BcdBitfield;
import com.belbelio.bcdutils.data.BcdBoard;
import com.belbelio.bcdutils.data.BcdConcatRegister;
import com.belbelio.bcdutils.data.BcdConnectMode;
import com.belbelio.bcdutils.data.BcdCrossTrigger;
import com.belbelio.bcdutils.data.BcdDisconnectMode;
import com.belbelio.bcdutils.data.BcdEndianess;
import com.belbelio.bcdutils.data.BcdFile;
import com.belbelio.bcdutils.data.BcdMapRule;
import com.belbelio.bcdutils.data.BcdMemory;
import com.belbelio.bcdutils.data.BcdPeripheral;
import com.belbelio.bcdutils.data.BcdPosition;
import com.belbelio.bcdutils.data.BcdRTOS;
import com.belbelio.bcdutils.data.BcdRegister;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;

import java.util.Arrays;

/**
 * Builds the BcdFile from the lines BcdParser reads. Settings of items take the form
 * <pre>
 *   Advanced_Information.&lt;category&gt;.&lt;section&gt;.&lt;item&gt;.&lt;field&gt;=value
 * </pre>
 * with the sections Memory_block, Peripherals (whose items hold Register.&lt;name&gt;.&lt;field&gt;,
 * which hold bit_fields.&lt;name&gt;.&lt;field&gt;), Register, Register_enum, Map_rule and
 * Concat_Register; the sections Application_Load, RTOS, Attributes and Cross_trigger take
 * &lt;field&gt;=value directly. A board's own keys are description and boardChip_name. Numbers are
 * decimal or 0x hex; an enumerated value is its name, as in the editor, or its index.
 */
public class BcdFileConstructor {
	/**
	 * Values are stored as an index into this array, so "big" becomes 0 and "little" becomes 1;
	 * index also accepts "0" or "1" directly.
	 */
	private static final String[] ENDIANESS = { "big", "little" }; //$NON-NLS-1$ //$NON-NLS-2$
	/** sections the editor reads elsewhere (the token walk of the importer) or not at all */
	private static final String[] OTHER_SECTIONS = { "ARM_config", "Monitor", "Register_window", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Register_Pos_Len", "Vectors", "Semihosting", "Stack_Heap", "comments" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * The file being filled; it supplies both the reporter and the lookup of boards by name.
	 */
	private BcdFile bcdFile;
	/**
	 * Put into every BcdPosition; it stays null until setFilename is called.
	 */
	private String filename;
	/**
	 * The board named by the latest section line; while it is null, addSetting rejects every
	 * setting.
	 */
	private BcdBoard board;

	public BcdFileConstructor(BcdFile bcdFile) {
		this.bcdFile = bcdFile;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Called by the parser for a malformed line, so the error carries the same filename-and-line
	 * position as the other reports.
	 */
	void syntaxError(String message, int line) {
		bcdFile.getReporter().reportError(new BcdPosition(filename, line), message);
	}

	/**
	 * The board named in the section is made current even when the type is unknown; only a warning
	 * results.
	 */
	void addSection(String type, String name, int line) {
		BcdPosition pos = new BcdPosition(filename, line);
		// The type is matched against IDataConstants.BoardType ignoring case, so "board" passes as
		// well as "BOARD".
		if (indexOf(IDataConstants.BoardType, type) < 0) {
			bcdFile.getReporter().reportWarning(pos, "Unknown section type '" + type + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		board = bcdFile.getBoard(name, pos);
	}

	/**
	 * path is the key split at dots, for example
	 * ["Advanced_Information","Default","Memory_block","SRAM","start"] for the key
	 * Advanced_Information.Default.Memory_block.SRAM.start.
	 */
	void addSetting(String[] path, String value, int line) {
		BcdPosition pos = new BcdPosition(filename, line);
		if (board == null) {
			bcdFile.getReporter().reportError(pos, "Setting outside of a [BOARD=...] section"); //$NON-NLS-1$
			return;
		}
		try {
			// A one-part key belongs to the board itself; boardChip_name is accepted and dropped
			// without a warning.
			if (path.length == 1) {
				if (path[0].equals("description")) { //$NON-NLS-1$
					board.setDescription(value);
				} else if (!path[0].equals("boardChip_name")) { //$NON-NLS-1$
					unknown(pos, path);
				}
				return;
			}
			// path[1], the category, is never examined; with the example above, section is
			// "Memory_block" and rest is ["SRAM","start"].
			if (!path[0].equals("Advanced_Information") || path.length < 3) { //$NON-NLS-1$
				unknown(pos, path);
				return;
			}
			String section = path[2];
			String[] rest = Arrays.copyOfRange(path, 3, path.length);
			// A rejection stays silent for sections read elsewhere, whatever their depth, and for
			// one-part Attributes fields other than the three that setItem handles.
			if (!setItem(section, rest, value, pos)
					&& !(indexOf(OTHER_SECTIONS, section) >= 0 || rest.length == 1 && section.equals("Attributes"))) { //$NON-NLS-1$
				unknown(pos, path);
			}
		} catch (IllegalArgumentException e) {
			bcdFile.getReporter().reportError(pos, e.getMessage());
		}
	}

	/**
	 * @return false when the section or field is not known
	 */
	private boolean setItem(String section, String[] rest, String value, BcdPosition pos) {
		// n counts the key parts after the section name, so the n checks below fix how deep each
		// section's keys may go.
		int n = rest.length;
		if (section.equals("Memory_block") && n == 2) { //$NON-NLS-1$
			return setMemory(board.getMemory(rest[0], pos), rest[1], value);
		} else if (section.equals("Peripherals") && n == 2) { //$NON-NLS-1$
			return setPeripheral(board.getPeripheral(rest[0], pos), rest[1], value);
		} else if (section.equals("Peripherals") && n >= 4 && rest[1].equals("Register")) { //$NON-NLS-1$ //$NON-NLS-2$
			BcdRegister r = board.getPeripheral(rest[0], pos).getRegister(rest[2], pos);
			return setRegisterOrBitfield(r, Arrays.copyOfRange(rest, 3, n), value, pos);
		} else if (section.equals("Register") && n >= 2) { //$NON-NLS-1$
			return setRegisterOrBitfield(board.getRegister(rest[0], pos), Arrays.copyOfRange(rest, 1, n), value, pos);
		} else if (section.equals("Register_enum") && n == 2 && rest[1].equals("names")) { //$NON-NLS-1$ //$NON-NLS-2$
			board.getEnum(rest[0], pos).setNames(value);
			return true;
		} else if (section.equals("Map_rule") && n == 2) { //$NON-NLS-1$
			return setMapRule(board.getMapRule(rest[0], pos), rest[1], value);
		} else if (section.equals("Concat_Register") && n == 2) { //$NON-NLS-1$
			return setConcatRegister(board.getConcatRegister(rest[0], pos), rest[1], value);
		} else if (section.equals("Application_Load") && n == 1) { //$NON-NLS-1$
			BcdAppLoad app = new BcdAppLoad(pos);
			board.getBcdAppLoadSet().add(app);
			return setAppLoad(app, rest[0], value);
		} else if (section.equals("RTOS") && n == 1) { //$NON-NLS-1$
			BcdRTOS rtos = new BcdRTOS(pos);
			board.getBcdRTOSSet().add(rtos);
			return setRtos(rtos, rest[0], value);
		} else if (section.equals("Cross_trigger") && n == 1) { //$NON-NLS-1$
			board.getBcdCrossTriggerSet().add(new BcdCrossTrigger(pos, rest[0]));
			return true;
		} else if (section.equals("Attributes") && n == 1) { //$NON-NLS-1$
			// Each Attributes line adds a new object to its set. index runs before the add, so a
			// bad value adds nothing.
			if (rest[0].equals("endianess")) { //$NON-NLS-1$
				BcdEndianess e = new BcdEndianess(pos);
				e.setEndianess(index(ENDIANESS, value));
				board.getBcdEndianessSet().add(e);
				return true;
			} else if (rest[0].equals("connect_mode")) { //$NON-NLS-1$
				BcdConnectMode c = new BcdConnectMode(pos);
				c.setConnectMode(index(IDataConstants.conModes, value));
				board.getBcdConnectModeSet().add(c);
				return true;
			} else if (rest[0].equals("disconnect_mode")) { //$NON-NLS-1$
				BcdDisconnectMode d = new BcdDisconnectMode(pos);
				d.setDisconnectMode(index(IDataConstants.disModes, value));
				board.getBcdDisconnectModeSet().add(d);
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles one field per call. A recognised field is converted and set; any other name returns
	 * false, so addSetting warns about it.
	 */
	private boolean setMemory(BcdMemory m, String field, String value) {
		if (field.equals("description")) m.setDescription(value); //$NON-NLS-1$
		else if (field.equals("start")) m.setStart(number(value)); //$NON-NLS-1$
		else if (field.equals("length")) m.setLength(number(value)); //$NON-NLS-1$
		else if (field.equals("access")) m.setAccess(index(IDataConstants.Memory.TYPE, value)); //$NON-NLS-1$
		else if (field.equals("access_size")) m.setAccessSize(number(value)); //$NON-NLS-1$
		else if (field.equals("access_rule")) m.setAccessRule(index(IDataConstants.Memory.Access_rule, value)); //$NON-NLS-1$
		else if (field.equals("internal")) m.setInternal(bool(value)); //$NON-NLS-1$
		else if (field.equals("no_sw_bkpts")) m.setNoSwBkpts(bool(value)); //$NON-NLS-1$
		else if (field.equals("shared")) m.setShared(index(IDataConstants.Memory.Shared, value)); //$NON-NLS-1$
		else if (field.equals("shared_id")) m.setSharedId(number(value)); //$NON-NLS-1$
		else if (field.equals("volatile")) m.setVolatile(bool(value)); //$NON-NLS-1$
		else if (field.equals("wait_states")) m.setWaitStates(number(value)); //$NON-NLS-1$
		else if (field.equals("flash_type")) m.setFlashType(value); //$NON-NLS-1$
		else if (field.equals("tz_world")) m.setTzWorld((int) number(value)); //$NON-NLS-1$
		else return false;
		return true;
	}

	private boolean setPeripheral(BcdPeripheral p, String field, String value) {
		if (field.equals("description")) p.setDescription(value); //$NON-NLS-1$
		else if (field.equals("start")) p.setStart(number(value)); //$NON-NLS-1$
		else if (field.equals("length")) p.setLength(number(value)); //$NON-NLS-1$
		else if (field.equals("type")) p.setType(index(IDataConstants.Peripheral.TYPE, value)); //$NON-NLS-1$
		else if (field.equals("base")) p.setBase(value); //$NON-NLS-1$
		else return false;
		return true;
	}

	/**
	 * rest is either &lt;field&gt; of the register or bit_fields.&lt;name&gt;.&lt;field&gt;.
	 */
	private boolean setRegisterOrBitfield(BcdRegister r, String[] rest, String value, BcdPosition pos) {
		// A bit-field key must have exactly three parts, bit_fields.<name>.<field>; any other
		// multi-part rest is rejected just below.
		if (rest.length == 3 && rest[0].equals("bit_fields")) { //$NON-NLS-1$
			return setBitfield(r.getBitfield(rest[1], pos), rest[2], value);
		}
		if (rest.length != 1) {
			return false;
		}
		String field = rest[0];
		if (field.equals("start")) r.setStart(number(value)); //$NON-NLS-1$
		else if (field.equals("length")) r.setLength(number(value)); //$NON-NLS-1$
		else if (field.equals("gui_name")) r.setGuiName(value); //$NON-NLS-1$
		else if (field.equals("read_only")) r.setReadOnly(bool(value)); //$NON-NLS-1$
		else if (field.equals("write_only")) r.setWriteOnly(bool(value)); //$NON-NLS-1$
		else if (field.equals("memory_type")) r.setMemoryType(index(IDataConstants.Register.Memory_Type, value)); //$NON-NLS-1$
		else if (field.equals("volatile")) r.setVolatile(index(IDataConstants.Volatitle, value)); //$NON-NLS-1$
		else if (field.equals("type")) r.setType(index(IDataConstants.Register.Type, value)); //$NON-NLS-1$
		else if (field.equals("enum")) r.setEnum(value); //$NON-NLS-1$
		else if (field.equals("base")) r.setBase(value); //$NON-NLS-1$
		else return false;
		return true;
	}

	private boolean setBitfield(BcdBitfield b, String field, String value) {
		if (field.equals("position")) b.setPosition(number(value)); //$NON-NLS-1$
		else if (field.equals("size")) b.setSize(number(value)); //$NON-NLS-1$
		else if (field.equals("enum")) b.setEnum(value); //$NON-NLS-1$
		else if (field.equals("gui_name")) b.setGuiName(value); //$NON-NLS-1$
		else if (field.equals("read_only")) b.setReadOnly(bool(value)); //$NON-NLS-1$
		else if (field.equals("write_only")) b.setWriteOnly(bool(value)); //$NON-NLS-1$
		else if (field.equals("signed")) b.setSigned(bool(value)); //$NON-NLS-1$
		else if (field.equals("volatile")) b.setVolatile(index(IDataConstants.Volatitle, value)); //$NON-NLS-1$
		else return false;
		return true;
	}

	private boolean setMapRule(BcdMapRule m, String field, String value) {
		if (field.equals("mask")) m.setMask(number(value)); //$NON-NLS-1$
		else if (field.equals("value")) m.setValue(number(value)); //$NON-NLS-1$
		else if (field.equals("register")) m.setRegister(value); //$NON-NLS-1$
		else if (field.equals("update_rule")) m.setUpdateRule(index(IDataConstants.MapRule.TRIGGER, value)); //$NON-NLS-1$
		else if (field.equals("on_equal")) { //$NON-NLS-1$
			// Splits on commas and drops empty pieces, so "A, B,,C" passes "A", "B" and "C" to
			// addOnEqual.
			for (String s : value.split(",")) { //$NON-NLS-1$
				if (s.trim().length() > 0) {
					m.addOnEqual(s.trim());
				}
			}
		} else return false;
		return true;
	}

	private boolean setConcatRegister(BcdConcatRegister c, String field, String value) {
		if (field.equals("gui_name")) c.setGuiName(value); //$NON-NLS-1$
		else if (field.equals("high_name")) c.setHighName(value); //$NON-NLS-1$
		else if (field.equals("high_mask")) c.setHighMask(number(value)); //$NON-NLS-1$
		else if (field.equals("high_shift")) c.setHighShift(number(value)); //$NON-NLS-1$
		else if (field.equals("length")) c.setLength(number(value)); //$NON-NLS-1$
		else if (field.equals("low_name")) c.setLowName(value); //$NON-NLS-1$
		else if (field.equals("low_mask")) c.setLowMask(number(value)); //$NON-NLS-1$
		else if (field.equals("low_shift")) c.setLowShift(number(value)); //$NON-NLS-1$
		else return false;
		return true;
	}

	private boolean setAppLoad(BcdAppLoad a, String field, String value) {
		if (field.equals("load_set_pc")) a.setLoadSetPC(index(IDataConstants.AppLoad.LoadSetPC, value)); //$NON-NLS-1$
		else if (field.equals("load_using")) a.setLoadUsing(index(IDataConstants.AppLoad.LoadUsing, value)); //$NON-NLS-1$
		else if (field.equals("load_command")) a.setLoadCommand(value); //$NON-NLS-1$
		else if (field.equals("include_on_load")) a.setIncludeOnLoad(value); //$NON-NLS-1$
		else return false;
		return true;
	}

	private boolean setRtos(BcdRTOS r, String field, String value) {
		if (field.equals("base_address")) r.setBaseAddress(value); //$NON-NLS-1$
		else if (field.equals("cpu_id")) r.setCpuId(value); //$NON-NLS-1$
		else if (field.equals("event_capture")) r.setEventCapture(bool(value)); //$NON-NLS-1$
		else if (field.equals("Exit_Options")) r.setExitOptions(index(IDataConstants.RTOS.ExitOption, value)); //$NON-NLS-1$
		else if (field.equals("load_when")) r.setLoadWhen(index(IDataConstants.RTOS.LoadWhen, value)); //$NON-NLS-1$
		else if (field.equals("RSD")) r.setRsd(index(IDataConstants.RTOS.Rsd, value)); //$NON-NLS-1$
		else if (field.equals("System_Stop")) r.setSystemStop(index(IDataConstants.RTOS.SystemStop, value)); //$NON-NLS-1$
		else if (field.equals("vendor")) r.setVendor(value); //$NON-NLS-1$
		else if (field.matches("event[0-7]")) r.setEvent(field.charAt(5) - '0', bool(value)); //$NON-NLS-1$
		else return false;
		return true;
	}

	/**
	 * Joins the path back into its dotted form, so the warning shows the key as written in the
	 * file.
	 */
	private void unknown(BcdPosition pos, String[] path) {
		StringBuffer key = new StringBuffer();
		for (String s : path) {
			key.append(key.length() > 0 ? "." : "").append(s); //$NON-NLS-1$ //$NON-NLS-2$
		}
		bcdFile.getReporter().reportWarning(pos, "Unknown setting '" + key + "' ignored"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Long.decode accepts an optional sign, decimal, 0x, 0X or # hex, and leading-0 octal: "0x400"
	 * gives 1024 and "010" gives 8. The failure is rethrown with a message naming the value, for
	 * addSetting to report.
	 */
	private static long number(String value) {
		try {
			return Long.decode(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("'" + value + "' is not a number"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Accepts true or false in any case, or 1 or 0, after trimming; any other text throws.
	 */
	private static boolean bool(String value) {
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equals("1")) return true; //$NON-NLS-1$ //$NON-NLS-2$
		if (v.equalsIgnoreCase("false") || v.equals("0")) return false; //$NON-NLS-1$ //$NON-NLS-2$
		throw new IllegalArgumentException("'" + value + "' is not true or false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the index of the value in names, ignoring case, or the value itself when it is an
	 *         index of names
	 */
	private static int index(String[] names, String value) {
		// A name match takes priority; only then is the value read as a number. With ENDIANESS,
		// "Little" and "1" both give 1, while "2" throws.
		int i = indexOf(names, value.trim());
		if (i >= 0) {
			return i;
		}
		try {
			i = Integer.parseInt(value.trim());
			if (i >= 0 && i < names.length) {
				return i;
			}
		} catch (NumberFormatException e) {
		}
		// The message lists every accepted name, so the reporter shows the valid choices.
		throw new IllegalArgumentException("'" + value + "' is not one of " + Arrays.toString(names)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Linear search ignoring case; returns the first match, or -1 when there is none.
	 */
	private static int indexOf(String[] names, String value) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		return -1;
	}
}
