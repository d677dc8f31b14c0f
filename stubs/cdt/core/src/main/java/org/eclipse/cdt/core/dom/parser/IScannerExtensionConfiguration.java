/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.parser;

import java.util.Map;

public interface IScannerExtensionConfiguration {
	boolean support$InIdentifiers();

	/** Additional keywords and the token kinds they scan as. */
	Map<String, Integer> getAdditionalKeywords();

	/** Additional macros: signature to expansion. */
	Map<String, String> getAdditionalMacros();

	/** Additional preprocessor directives and their kinds. */
	Map<String, Integer> getAdditionalPreprocessorKeywords();
}
