/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.cpp;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.internal.core.dom.parser.c.CQualifierType;

public class CPPQualifierType extends CQualifierType {
	public CPPQualifierType(IType type, boolean isConst, boolean isVolatile) {
		super(type, isConst, isVolatile, false);
	}
}
