/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.ast;

public interface IBasicType extends IType {
	enum Kind {
		eUnspecified, eVoid, eChar, eInt, eFloat, eDouble
	}

	int IS_LONG = 1;
	int IS_SHORT = 1 << 1;
	int IS_SIGNED = 1 << 2;
	int IS_UNSIGNED = 1 << 3;
	int IS_LONG_LONG = 1 << 6;

	Kind getKind();

	int getModifiers();
}
