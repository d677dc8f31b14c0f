/*
 * Type element whose size is derived from the words of its type string, defaulting to 4.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;

public class CType extends CElement  implements ICType {
	private String typeString;
	private long size = 4;
	
	@Override
	public String getTypeString() {
		return Tools.getString(typeString);
	}
	
	@Override
	public void setTypeString(String typeString) {
		this.typeString = typeString;
		// Splits on single spaces; the first word Tools.isSizeString accepts sets the size, and if
		// none is accepted the previous size stays.
		String[] typeSplit = typeString.split(" ");
		for (String str : typeSplit) {
			if(Tools.isSizeString(str)) {
				this.size = getSizeValue(str);
				break;
			}
		}
	}

	@Override
	public ElementType getElementType() {
		return ElementType.Type;
	}
	
	@Override
	public long getSize() {
		return this.size;
	}

	/**
	 * For example, if "short" is accepted in "unsigned short", the size becomes 2; any accepted
	 * word other than long or short gives 1.
	 */
	private long getSizeValue(String string) {
		if("long".equals(string))
			return 4;
		if("short".equals(string))
			return 2;
		return 1;
	}
	
}
