/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.parser;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractScannerExtensionConfiguration implements IScannerExtensionConfiguration {
	private final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();
	private final Map<String, String> macros = new LinkedHashMap<String, String>();
	private final Map<String, Integer> directives = new LinkedHashMap<String, Integer>();

	protected void addKeyword(char[] name, int tokenKind) {
		keywords.put(new String(name), tokenKind);
	}

	/**
	 * Keeps signature and expansion as plain strings; CDT instead parses them into macro objects.
	 */
	protected void addMacro(String signature, String value) {
		macros.put(signature, value);
	}

	protected void addPreprocessorKeyword(char[] name, int directiveKind) {
		directives.put(new String(name), directiveKind);
	}

	public boolean support$InIdentifiers() {
		return false;
	}

	public Map<String, Integer> getAdditionalKeywords() {
		return keywords;
	}

	public Map<String, String> getAdditionalMacros() {
		return macros;
	}

	public Map<String, Integer> getAdditionalPreprocessorKeywords() {
		return directives;
	}
}
