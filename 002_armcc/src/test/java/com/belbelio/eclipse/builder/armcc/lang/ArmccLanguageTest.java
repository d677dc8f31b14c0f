/*
 * Checks the armcc intrinsics for both C and C++ by name, return type, parameters and binding
 * class. It also checks the scanner extensions: an extra keyword, a built-in macro, an extra
 * preprocessor keyword and "$" in identifiers.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.parser.ParserLanguage;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPImplicitFunction;
import org.junit.jupiter.api.Test;

class ArmccLanguageTest {
	/**
	 * Collects the bindings by name with a null scope. A repeated name overwrites the earlier one,
	 * so the size counts distinct names.
	 */
	private static Map<String, IFunction> intrinsics(ParserLanguage lang) {
		Map<String, IFunction> map = new HashMap<String, IFunction>();
		for (IBinding b : new ArmccIntrinsicsProvider(lang).getBuiltinBindings(null)) {
			map.put(b.getName(), (IFunction) b);
		}
		return map;
	}

	@Test
	void intrinsicsForCAndCppAndScannerExtensions() {
		Map<String, IFunction> c = intrinsics(ParserLanguage.C);
		Map<String, IFunction> cpp = intrinsics(ParserLanguage.CPP);
		// Both languages must expose the same 101 distinct intrinsics.
		assertEquals(101, c.size());
		assertEquals(101, cpp.size());
		IFunction ldrex = c.get("__ldrex");
		assertEquals("unsigned int", ldrex.getType().getReturnType().toString());
		// __ldrex takes a pointer to volatile, non-const data.
		IQualifierType pointee = (IQualifierType) ((IPointerType) ldrex.getType().getParameterTypes()[0]).getType();
		assertTrue(pointee.isVolatile() && !pointee.isConst());
		assertTrue(cpp.get("__breakpoint") instanceof CPPImplicitFunction);
		// __pld is modelled as variadic with no fixed parameters.
		assertEquals(0, cpp.get("__pld").getParameters().length);
		assertTrue(cpp.get("__pld").takesVarArgs());
		assertEquals("unsigned long long int", c.get("__smlald").getType().getReturnType().toString());

		ArmccScannerExtensionConfiguration scanner = new ArmccScannerExtensionConfiguration();
		// Checks the token kind the scanner assigns to __packed, and that __va_arg is a
		// function-like macro that dereferences ap cast to a pointer to type.
		assertEquals(243, scanner.getAdditionalKeywords().get("__packed"));
		assertEquals("*((type*)ap)", scanner.getAdditionalMacros().get("__va_arg(ap, type)"));
		assertEquals(11, scanner.getAdditionalPreprocessorKeywords().get("include_next"));
		// armcc accepts "$" in identifiers, so the scanner must too.
		assertTrue(scanner.support$InIdentifiers());
	}
}
