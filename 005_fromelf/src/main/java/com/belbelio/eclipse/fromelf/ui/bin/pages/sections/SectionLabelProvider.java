/*
 * Supplies the cell text for each ELFSection row of the sections table, choosing the content by
 * column index. Offsets, addresses and sizes are printed in hex with a width that depends on
 * whether the section is 64-bit, and section types and flags are printed as symbolic ELF names.
 * getTypeString and getFlagsString are static so the table sorter can compare sections by the same
 * text the cells show.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.sections;

import com.belbelio.debug.core.imagereader.nelf.ELFSection;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.util.HexNumberHelper;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class SectionLabelProvider extends CellLabelProvider {
	
	/**
	 * These indices must match the positions at which SectionsPage inserts its columns, otherwise
	 * cells show the wrong field.
	 */
	public static final int NUMBER_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int OFFSET_INDEX = 2;
	public static final int ADDRESS_INDEX = 3;
	public static final int SIZE_INDEX = 4;
	public static final int TYPE_INDEX = 5;
	public static final int FLAGS_INDEX = 6;
	
	/**
	 * Hex widths passed to longToHexString: 8 for 32-bit sections and 16 for 64-bit ones.
	 */
	private static final int ELF_OFFSET_SIZE = 8;
	private static final int ELF_OFFSET_SIZE_64 = 16;
	private static final int ADDRESS_SIZE = 8;
	private static final int ADDRESS_SIZE_64 = 16;

	@Override
	public void update(ViewerCell cell) {
		ELFSection section = (ELFSection)cell.getElement();
		int column = cell.getColumnIndex();
		int offsetSize = (section.is64Bit() ? ELF_OFFSET_SIZE_64 : ELF_OFFSET_SIZE);
		int addressSize = (section.is64Bit() ? ADDRESS_SIZE_64 : ADDRESS_SIZE);

		// Stays empty if a getter throws DebugException or the column index matches none of the
		// cases.
		String text = "";
		try {
			switch(column) {
			case NUMBER_INDEX:
				text = Long.toString(section.getNumber());
				break;
			case NAME_INDEX:
				text = section.name();
				break;
			case OFFSET_INDEX:
				text = HexNumberHelper.longToHexString(section.getOffset(), offsetSize);
				break;
			case ADDRESS_INDEX:
				text = HexNumberHelper.longToHexString(section.getAddress(), addressSize);
				break;
			case SIZE_INDEX:
				// Size is printed with the address width, not the offset width.
				text = HexNumberHelper.longToHexString(section.getSize(), addressSize);
				break;
			case TYPE_INDEX:
				text = getTypeString((int)section.getType());
				break;
			case FLAGS_INDEX:
				text = getFlagsString(section.getFlags());
				break;
			}
		} catch (DebugException e) {
		}
		
		cell.setText(text);
		cell.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof ELFSection) {
			try {
				return ((ELFSection)element).name();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	public static String getFlagsString(long value) {
		StringBuilder flags = new StringBuilder();

		// Flags are tested in this fixed order, not bit order; the first set flag gets no
		// separator and later ones get "+", e.g. 0x6 gives "SHF_ALLOC+SHF_EXECINSTR", 0 gives an
		// empty string, and bits not listed are ignored.
		String seperator = addFlag(flags, 0x2L, "SHF_ALLOC", "", value);
		seperator = addFlag(flags, 0x4L, "SHF_EXECINSTR", seperator, value);
		seperator = addFlag(flags, 0x1L, "SHF_WRITE", seperator, value);
		seperator = addFlag(flags, 0x200L, "SHF_GROUP", seperator, value);
		seperator = addFlag(flags, 0x40L, "SHF_INFO_LINK", seperator, value);
		seperator = addFlag(flags, 0x80L, "SHF_LINK_ORDER", seperator, value);
		seperator = addFlag(flags, 0x10L, "SHF_MERGE", seperator, value);
		seperator = addFlag(flags, 0x100L, "SHF_OS_NONCONFORMING", seperator, value);
		seperator = addFlag(flags, 0x20L, "SHF_STRINGS", seperator, value);
		seperator = addFlag(flags, 0x400L, "SHF_TLS", seperator, value);

		return flags.toString();
	}
	
	/*
	 * Appends flagName to sb if flag is set in value,
	 * and returns the separator to use before the next flag.
	 */
	private static String addFlag(StringBuilder sb, long flag, String flagName, String seperator, long value) {
		// Only when the bit is set does the separator change to "+", so leading unset flags add
		// nothing.
		if ((value & flag) != 0) {
			sb.append(seperator);
			sb.append(flagName);
			seperator = "+";
		}
		return seperator;
	}
	
	public static String getTypeString(long sh_type) {
		// The switch works on the int value while the range tests below use the full long; codes
		// not listed, such as 12 or 13, fall through to those tests.
		switch((int)sh_type) {
		case 0:
			return "SHT_NULL";
		case 1:
			return  "SHT_PROGBITS";
		case 2:
			return  "SHT_SYMTAB";
		case 3:
			return  "SHT_STRTAB";
		case 4:
			return  "SHT_RELA";
		case 5:
			return  "SHT_HASH";
		case 6:
			return  "SHT_DYNAMIC";
		case 7:
			return  "SHT_NOTE";
		case 8:
			return  "SHT_NOBITS";
		case 9:
			return  "SHT_REL";
		case 10:
			return  "SHT_SHLIB";
		case 11:
			return  "SHT_DYNSYM";
		case 14:
			return  "SHT_INIT_ARRAY";
		case 15:
			return  "SHT_FINI_ARRAY";
		case 16:
			return  "SHT_PREINIT_ARRAY";
		case 17:
			return  "SHT_GROUP";
		case 18:
			return  "SHT_SYMTAB_SHNDX";
		default:
			// Ranges are checked in order OS, processor, then negative values; anything else, e.g.
			// 20, prints as "Unknown (20)".
			if ((sh_type >= 0x60000000L) && (sh_type <= 0x6FFFFFFFL)) {
				return "OS Specific (" + sh_type + ")";
			} else if ((sh_type >= 0x70000000L) && (sh_type <= 0x7FFFFFFFL)) {
				return "Processor Specific (" + sh_type + ")";
			} else if ((sh_type >= -2147483648L) && (sh_type <= -1L)) {
				return "User Specific (" + sh_type + ")";
			}
			return "Unknown (" + sh_type + ")";
		}
	}
}
