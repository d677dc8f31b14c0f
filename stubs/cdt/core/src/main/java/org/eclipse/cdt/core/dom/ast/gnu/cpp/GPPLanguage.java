/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.ast.gnu.cpp;

import org.eclipse.cdt.core.dom.parser.IBuiltinBindingsProvider;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.model.ILanguage;

/** The parser asks a language for its scanner extension and its builtin bindings. */
public class GPPLanguage implements ILanguage {
	public String getId() {
		return "org.eclipse.cdt.core.g++";
	}

	public String getName() {
		return "GNU C++";
	}

	protected IScannerExtensionConfiguration getScannerExtensionConfiguration() {
		return null;
	}

	protected IBuiltinBindingsProvider getBuiltinBindingsProvider() {
		return null;
	}
}
