/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.cpp;

import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunctionType;
import org.eclipse.cdt.internal.core.dom.parser.c.CFunctionType;

public class CPPFunctionType extends CFunctionType implements ICPPFunctionType {
	public CPPFunctionType(IType returnType, IType[] types) {
		super(returnType, types);
	}
}
