/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IParameter;
import org.eclipse.cdt.core.dom.ast.IScope;
import org.eclipse.cdt.core.dom.ast.IType;

public class CBuiltinParameter implements IParameter {
	private final IType type;

	public CBuiltinParameter(IType type) {
		this.type = type;
	}

	public IType getType() { return type; }

	public String getName() { return ""; }

	public IScope getScope() { return null; }
}
