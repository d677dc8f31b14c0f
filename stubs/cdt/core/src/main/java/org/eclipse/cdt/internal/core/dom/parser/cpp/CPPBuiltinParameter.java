/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.cpp;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPParameter;
import org.eclipse.cdt.internal.core.dom.parser.c.CBuiltinParameter;

public class CPPBuiltinParameter extends CBuiltinParameter implements ICPPParameter {
	public CPPBuiltinParameter(IType type) {
		super(type);
	}
}
