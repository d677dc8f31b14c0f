/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.internal.core.dom.parser.c;

import org.eclipse.cdt.core.dom.ast.IBasicType;

public class CBasicType implements IBasicType {
	private final Kind kind;
	private final int modifiers;

	public CBasicType(Kind kind, int modifiers) {
		this.kind = kind;
		this.modifiers = modifiers;
	}

	public Kind getKind() { return kind; }

	public int getModifiers() { return modifiers; }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if ((modifiers & IS_UNSIGNED) != 0) b.append("unsigned ");
		if ((modifiers & IS_SIGNED) != 0) b.append("signed ");
		if ((modifiers & IS_LONG_LONG) != 0) b.append("long long ");
		if ((modifiers & IS_LONG) != 0) b.append("long ");
		if ((modifiers & IS_SHORT) != 0) b.append("short ");
		switch (kind) {
		case eVoid: b.append("void"); break;
		case eChar: b.append("char"); break;
		case eInt: b.append("int"); break;
		case eFloat: b.append("float"); break;
		case eDouble: b.append("double"); break;
		// Kinds not listed, such as eBoolean or eWChar, add no name, so they print empty, where
		// CDT's type printer names them.
		default: break;
		}
		return b.toString().trim();
	}
}
