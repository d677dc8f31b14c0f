/*
 * Supplies cell text and icons for table rows. Column 0 shows a one-based row number and a status
 * icon, and other columns take their text from the table.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.HashMap;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class BaseTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	private Image imgError = Activator.getDefault().getErrorImage();
	private Image imgWarning = Activator.getDefault().getWarningImage();

	private BaseTable table;
	private HashMap<TargetData, Integer> map;
	
	BaseTableLabelProvider(BaseTable table) {
		super();
		this.table = table;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// An error icon takes precedence over the conditional-data warning icon, and other columns
		// get no icon.
		if(columnIndex == 0 && element != null && element instanceof TargetData) {
			TargetData data = (TargetData)element;
			if(data.hasError()) 
				return imgError;
			else if(data.isConditional())
				return imgWarning;
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if(element != null && element instanceof TargetData) {
			if(columnIndex == 0) {
				// The position comes from the map the content provider fills, so position 0 shows
				// as "1". An element missing from the map throws NullPointerException on unboxing.
				return Integer.toString(map.get(element).intValue()+1);
			} else {
				TargetData data = (TargetData)element;
				return table.getValue(data, columnIndex);
			}
		}
		return ""; //$NON-NLS-1$
	}

	void setDataMap(HashMap<TargetData, Integer> map) {
		this.map = map;
	}
}
