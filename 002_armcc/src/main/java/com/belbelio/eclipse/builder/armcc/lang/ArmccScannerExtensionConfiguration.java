/*
 * Extends the scanner with the compiler's extra keywords, a few variadic-argument macros and extra
 * preprocessor directives, and lets identifiers contain '$'. Everything is registered in the
 * constructor through the AbstractScannerExtensionConfiguration helpers.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import org.eclipse.cdt.core.dom.parser.AbstractScannerExtensionConfiguration;

@SuppressWarnings({"restriction"})
public class ArmccScannerExtensionConfiguration extends
		AbstractScannerExtensionConfiguration {

	public ArmccScannerExtensionConfiguration() {
		// Keywords (raw token kinds)
		addKeyword("__align".toCharArray(), 243);
		// Keywords given the same number are scanned as the same token kind, so __alignof__ and
		// __ALIGNOF__, or __inline and __forceinline, are handled identically.
		addKeyword("__alignof__".toCharArray(), 151);
		addKeyword("__ALIGNOF__".toCharArray(), 151);
		addKeyword("__asm".toCharArray(), 56);
		addKeyword("__forceinline".toCharArray(), 87);
		addKeyword("__global_reg".toCharArray(), 243);
		addKeyword("__inline".toCharArray(), 87);
		addKeyword("__INTADDR__".toCharArray(), 151);
		addKeyword("__irq".toCharArray(), 243);
		addKeyword("__packed".toCharArray(), 243);
		addKeyword("__pure".toCharArray(), 243);
		addKeyword("__smc".toCharArray(), 243);
		addKeyword("__softfp".toCharArray(), 243);
		addKeyword("__svc".toCharArray(), 243);
		addKeyword("__svc_indirect".toCharArray(), 243);
		addKeyword("__svc_indirect_r7".toCharArray(), 243);
		addKeyword("__value_in_regs".toCharArray(), 243);
		addKeyword("__weak".toCharArray(), 243);
		addKeyword("__writeonly".toCharArray(), 243);
		addKeyword("__declspec".toCharArray(), 155);
		addKeyword("__attribute__".toCharArray(), 154);
		addKeyword("__attribute".toCharArray(), 154);
		addKeyword("__restrict__".toCharArray(), 137);
		addKeyword("__restrict".toCharArray(), 137);

		// Macros
		addMacro("__va_start(ap, parmN)", "");
		// __va_start and __va_end expand to nothing, while __va_arg(p, int) expands to *((int*)p),
		// which reads the value at p without advancing p.
		addMacro("__va_arg(ap, type)", "*((type*)ap)");
		addMacro("__va_end(ap)", "");

		// Preprocessor keywords (raw directive kinds)
		addPreprocessorKeyword("assert".toCharArray(), 		-2);
		// Directives sharing a number are treated alike, as assert and unassert are with -2.
		addPreprocessorKeyword("include_next".toCharArray(),	11);
		addPreprocessorKeyword("unassert".toCharArray(),		-2);
		addPreprocessorKeyword("warning".toCharArray(),  	13);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.core.dom.parser.AbstractScannerExtensionConfiguration#support$InIdentifiers()
	 */
	@Override
	public boolean support$InIdentifiers() {
		// Returning true lets '$' appear inside identifiers.
		return true;
	}
}
