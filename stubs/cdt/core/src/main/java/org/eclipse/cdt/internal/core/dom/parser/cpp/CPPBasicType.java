/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.cpp;

import org.eclipse.cdt.internal.core.dom.parser.c.CBasicType;

public class CPPBasicType extends CBasicType {
	public CPPBasicType(Kind kind, int modifiers) {
		super(kind, modifiers);
	}
}
