/*
 * Gives armcc C sources their own parser language by reusing the GNU C parser and replacing only
 * its scanner setup and its built-in functions with armcc versions. The intrinsics provider is
 * created for C, so the built-ins are C bindings.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import org.eclipse.cdt.core.dom.ast.gnu.c.GCCLanguage;
import org.eclipse.cdt.core.dom.parser.IBuiltinBindingsProvider;
import org.eclipse.cdt.core.dom.parser.IScannerExtensionConfiguration;
import org.eclipse.cdt.core.parser.ParserLanguage;

/**
 * C as armcc compiles it: GNU C with armcc's keywords, macros and intrinsics.
 */
public class ArmccCLanguage extends GCCLanguage {
	/**
	 * LanguageMappingUpdater maps C source and header content types to this string, so stored
	 * project mappings find the language by this value.
	 */
	public static final String ID = "com.belbelio.eclipse.builder.armcc.c";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "armcc C";
	}

	@Override
	protected IScannerExtensionConfiguration getScannerExtensionConfiguration() {
		return new ArmccScannerExtensionConfiguration();
	}

	@Override
	protected IBuiltinBindingsProvider getBuiltinBindingsProvider() {
		return new ArmccIntrinsicsProvider(ParserLanguage.C);
	}
}
