/*
 * Supplies table rows for three input kinds: a board's data of the table's type, a register's bit
 * fields, or a power domain's rules. inputChanged stores the input by kind, and getElements reads
 * it and records each row's position in a map shared with the label provider.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BaseTableContentProvider implements IStructuredContentProvider {

	private BoardData currentBoard;
	private RegisterData currentRegister;
	private PowerDomain currrentPowerDomain;
	
	private TargetDataType dataType;
	private HashMap<TargetData, Integer> map;
	
	/**
	 * The data type is fixed here from the table and is used only for board input.
	 */
	BaseTableContentProvider(BaseTable baseTable) {
		this.dataType = baseTable.getSupportedDataType();
	}
	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A non-null input replaces only the field of its own kind. The fields for other kinds
		// keep their previous values until a null input clears all three.
		if(newInput != null) {
			if(newInput instanceof BoardData) {
				currentBoard = (BoardData)newInput;
			} else if(newInput instanceof RegisterData) {
				currentRegister = (RegisterData)newInput;
			} else if(newInput instanceof PowerDomain) {
				currrentPowerDomain = (PowerDomain) newInput;
			}
		} else {
			currentBoard = null;
			currentRegister = null;
			currrentPowerDomain = null;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// setDataMap must be called before this, since the finally block writes into the map.
		// Example: three bit fields get positions 0, 1 and 2, while an unmatched input or no
		// current data yields an empty array.
		TargetData[] result = null;
		try {
			if(inputElement instanceof BoardData) {
				if(currentBoard != null) result = currentBoard.getAllDataOfType(dataType);
			} else if(inputElement instanceof RegisterData) {
				if(currentRegister != null) result = currentRegister.getBitFields();
			} else if(inputElement instanceof PowerDomain) {
				if(currrentPowerDomain != null) result = currrentPowerDomain.getSupportRule();
			}
		} finally {
			if(result != null) {
				int len = result.length;
				for(int i = 0; i < len; i++) {
					map.put(result[i], i);
				}
			} else 
				result = new TargetData[0];
		}
		return result;
	}

	void setDataMap(HashMap<TargetData, Integer> map) {
		this.map = map;
	}
}
