/*
 * Shows a tooltip for the table cell under the mouse. For the first column it lists the row's
 * error messages and a conditional-data note. Otherwise, or when the row has neither, it shows the
 * cell's text, and a tooltip is created only when that text is non-empty.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.tabs.ErrorMessages;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class BaseTableToolTip extends DefaultToolTip {

	private TableViewer tableViewer;

	public BaseTableToolTip(TableViewer tableViewer) {
		super(tableViewer.getControl());
		this.tableViewer = tableViewer;
		// Offsets the tooltip from the pointer so it does not cover the hovered cell.
		setShift(new Point(12, 3));
	}

	@Override
	protected String getText(Event event) {
		if (tableViewer == null)	return null;
		TableItem item = null;
		Table table = tableViewer.getTable();
		
		// Scans visible rows downward from the top index, and their columns, until a cell's bounds
		// contain the mouse point.
		for(int index = table.getTopIndex(); index < table.getItemCount(); index++) {
			item = table.getItem(index);
			
			Point pt = new Point(event.x, event.y);
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					if(i == 0) {
						TargetData data = (TargetData)item.getData();
						ErrorType[] errs = data.getErrors();
						if (errs != null && errs.length > 0) {
							StringBuffer sb = new StringBuffer();
							int n = errs.length;
							for(int j = 0; j < n; j++) {
								String err = ErrorMessages.getErrorMsg(errs[j]);
								// Skips a message already contained in the text, so errors A, A, B
								// produce A and B on two lines.
								if(sb.indexOf(err) < 0) {
									if(j != 0) sb.append("\n");
									sb.append(err);
								}
							}
							if(data.isConditional()) {
								sb.append("\n");
								sb.append("Conditional data");
							}
							
							return sb.toString().trim();
						} else if(data.isConditional()) {
							return "Conditional data";
						}
					}
					
					String text = item.getText(i);
					
					// SWT label text treats a single & as a mnemonic marker, so each one is
					// doubled to show literally.
					if(text.contains("&")) text = text.replaceAll("&", "&&");
					return text;
				}
			}
		}
		return null;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		// Returning false for empty text stops an empty tooltip from appearing.
		if(Tools.isEmpty(getText(event)))	return false;
		return super.shouldCreateToolTip(event);
	}
	

}
