/*
 * Fills table cells for ELFSection rows by column index. The number is in decimal and the name is
 * shown as is. Offset, address and size go through HexNumberHelper with width 8 and use the
 * monospaced text font.
 */
package com.belbelio.eclipse.fromelf.ui.bin;

import com.belbelio.debug.core.imagereader.nelf.ELFSection;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.util.HexNumberHelper;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class SectionLabelProvider extends CellLabelProvider {
	/**
	 * These indexes must match the column order the table viewer creates.
	 */
	public static final int NUMBER_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int OFFSET_INDEX = 2;
	public static final int ADDRESS_INDEX = 3;
	public static final int SIZE_INDEX = 4;
	private static final int ELF_OFFSET_SIZE = 8;
	private static final int ADDRESS_SIZE = 8;

	@Override
	public void update(ViewerCell cell) {

		// Assumes every viewer element is an ELFSection; any other type throws ClassCastException.
		ELFSection section = (ELFSection) cell.getElement();
		int column = cell.getColumnIndex();
		String text = "";
			try {
				switch (column) {
				case NUMBER_INDEX:
					text = Long.toString(section.getNumber());
					break;
				case NAME_INDEX:
					text = section.name();
					break;
				case OFFSET_INDEX:
					text = HexNumberHelper.longToHexString(section.getOffset(), ELF_OFFSET_SIZE);
					break;
				case ADDRESS_INDEX:
					text = HexNumberHelper.longToHexString(section.getAddress(), ADDRESS_SIZE);
					break;
				case SIZE_INDEX:
					// Size is formatted with ADDRESS_SIZE, not ELF_OFFSET_SIZE.
					text = HexNumberHelper.longToHexString(section.getSize(), ADDRESS_SIZE);
					break;
				default:
					break;
				}


			} catch (DebugException e) {
				// leave the cell text empty
			}
		cell.setText(text);// default
		// Only the hex columns get a font set; the number and name columns keep the table's
		// default.
		if ((column == OFFSET_INDEX) || (column == ADDRESS_INDEX) || (column == SIZE_INDEX)) {
    // switch to monospaced
    cell.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
   }
	}
}
