/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IParameter;
import org.eclipse.cdt.core.dom.ast.IScope;

public class CImplicitFunction implements IFunction {
	private final char[] name;
	private final IScope scope;
	private final IFunctionType type;
	private final IParameter[] parms;
	private final boolean takesVarArgs;

	public CImplicitFunction(char[] name, IScope scope, IFunctionType type, IParameter[] parms, boolean takesVarArgs) {
		this.name = name;
		this.scope = scope;
		this.type = type;
		this.parms = parms;
		this.takesVarArgs = takesVarArgs;
	}

	public String getName() { return new String(name); }

	public IScope getScope() { return scope; }

	public IFunctionType getType() { return type; }

	public IParameter[] getParameters() { return parms; }

	public boolean takesVarArgs() { return takesVarArgs; }
}
