/*
 * Renders one table cell for an ELF segment row. The cell's column index picks which segment
 * property is shown, and numbers are formatted as hexadecimal through HexNumberHelper. The type
 * and flags columns turn known codes into symbolic names. The column index constants are shared
 * with the page that builds the columns and with its sorter, so a column's position must match the
 * same constant in all of them.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.segments;

import com.belbelio.debug.core.imagereader.nelf.ELFSegment;
import com.belbelio.util.HexNumberHelper;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class SegmentLabelProvider extends CellLabelProvider {

	///
	/// Public methods
	///

	@Override
	public void update(ViewerCell cell) {
		ELFSegment segment = (ELFSegment) cell.getElement();
		int index = cell.getColumnIndex();
		String text = "";
		// Width passed to the hex formatter for addresses and sizes: 16 for a 64-bit segment, 8
		// otherwise.
		int addressSize = segment.is64Bit() ? ADDRESS_SIZE_64 : ADDRESS_SIZE;

		switch (index) {
		case NUMBER_INDEX:
			text = Long.toString(segment.getNumber());
			break;

		case TYPE:
			int type = (int) segment.getType();

			switch (type) {
			case 0:
				text = "PT_NULL";
				break;
			case 1:
				text = "PT_LOAD";
				break;
			case 2:
				text = "PT_DYNAMIC";
				break;
			case 3:
				text = "PT_INTERP";
				break;
			case 4:
				text = "PT_NOTE";
				break;
			case 5:
				text = "PT_SHLIB";
				break;
			case 6:
				text = "PT_PHDR";
				break;
			case 0x70000001:
				text = "PT_ARM_EXIDX";
				break;
			default:
				// Any type code not matched above is shown as hex with the width 8, whatever the
				// segment's bitness.
				text = HexNumberHelper.longToHexString(type, ADDRESS_SIZE);
			}
			break;
		case VIRTUAL_ADDRESS_INDEX:
			text = HexNumberHelper.longToHexString(segment.getVirtualAddress(), addressSize);
			break;

		case PHYSICAL_ADDRESS_INDEX:
			text = HexNumberHelper.longToHexString(segment.getPhysicalAddress(), addressSize);
			break;
		case MEM_SIZE_INDEX:
			text = HexNumberHelper.longToHexString(segment.getSizeInMemory(), addressSize);
			break;
		case FILE_SIZE_INDEX:
			text = HexNumberHelper.longToHexString(segment.getSizeInFile(), addressSize);
			break;
		case FLAGS:
			StringBuilder b = new StringBuilder();
			long flags = segment.getFlags();
			String separator = "";

			// Bits 1, 2 and 4 become PF_X, PF_W and PF_R in that order, joined by "+". For flags 5
			// the text is "PF_X+PF_R", and for flags 0 it stays empty.
			if ((flags & 1L) != 0) {
				b.append(separator).append("PF_X");
				separator = "+";
			}
			if ((flags & 2L) != 0) {
				b.append(separator).append("PF_W");
				separator = "+";
			}
			if ((flags & 4L) != 0) {
				b.append(separator).append("PF_R");
				separator = "+";
			}
			// Any bits above the low three are appended as one hex value with width 0. For
			// example, flags 0x10000006 give "PF_W+PF_R+" followed by the hex of 0x10000000.
			long otherFlags = flags & ~7L;

			if (otherFlags != 0) {
				b.append(separator).append(HexNumberHelper.longToHexString(otherFlags, 0));
			}
			text = b.toString();
			break;

		default:
			break;
		}
		// An unknown column index leaves the text empty; every cell, whatever its column, uses the
		// text font.
		cell.setText(text);
		cell.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
	}

	///
	/// Fields
	///

	public static final int NUMBER_INDEX = 0;
	public static final int TYPE = 1;
	public static final int VIRTUAL_ADDRESS_INDEX = 2;
	public static final int PHYSICAL_ADDRESS_INDEX = 3;
	public static final int MEM_SIZE_INDEX = 4;
	public static final int FILE_SIZE_INDEX = 5;
	public static final int FLAGS = 6;

	private static final int ADDRESS_SIZE = 8;
	private static final int ADDRESS_SIZE_64 = 16;

}
