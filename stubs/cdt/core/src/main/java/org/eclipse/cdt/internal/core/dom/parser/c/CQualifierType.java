/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;

public class CQualifierType implements IQualifierType {
	private final IType type;
	private final boolean isConst;
	private final boolean isVolatile;

	/**
	 * isRestrict is ignored here, while CDT's qualifier type keeps it and reports it.
	 */
	public CQualifierType(IType type, boolean isConst, boolean isVolatile, boolean isRestrict) {
		this.type = type;
		this.isConst = isConst;
		this.isVolatile = isVolatile;
	}

	public IType getType() { return type; }

	public boolean isConst() { return isConst; }

	public boolean isVolatile() { return isVolatile; }

	@Override
	public String toString() { return (isConst ? "const " : "") + (isVolatile ? "volatile " : "") + type; }
}
