/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IType;

public class CPointerType implements IPointerType {
	private final IType type;

	public CPointerType(IType type, int qualifiers) {
		this.type = type;
	}

	public IType getType() { return type; }

	@Override
	public String toString() { return type + " *"; }
}
