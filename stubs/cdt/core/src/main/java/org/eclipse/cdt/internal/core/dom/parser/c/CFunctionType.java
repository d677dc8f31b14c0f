/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IType;

public class CFunctionType implements IFunctionType {
	private final IType returnType;
	private final IType[] parameters;

	public CFunctionType(IType returnType, IType[] parameters) {
		this.returnType = returnType;
		this.parameters = parameters;
	}

	public IType getReturnType() { return returnType; }

	public IType[] getParameterTypes() { return parameters; }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder().append(returnType).append(" (");
		for (int i = 0; i < parameters.length; i++) {
			b.append(i > 0 ? ", " : "").append(parameters[i]);
		}
		return b.append(')').toString();
	}
}
