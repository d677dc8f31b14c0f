/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.cpp;

import org.eclipse.cdt.core.dom.ast.IScope;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunctionType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPParameter;
import org.eclipse.cdt.internal.core.dom.parser.c.CImplicitFunction;

/**
 * Here a C implicit function; CDT's class derives from CPPFunction.
 */
public class CPPImplicitFunction extends CImplicitFunction {
	public CPPImplicitFunction(char[] name, IScope scope, ICPPFunctionType type, ICPPParameter[] params, boolean takesVarArgs) {
		super(name, scope, type, params, takesVarArgs);
	}
}
