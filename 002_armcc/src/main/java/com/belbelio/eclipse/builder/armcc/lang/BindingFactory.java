/*
 * Builds parser bindings for implicit functions from type names written as strings, without the
 * caller choosing between the C and C++ parser classes. The constructor creates a NodeFactory for
 * the language and fills a table that maps type spellings to type objects. The function method
 * then resolves each spelling through that table and asks the NodeFactory for the parameter,
 * function type and function objects. Every object built by one instance comes from the same
 * language branch, and the C++ casts in NodeFactory depend on that.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IFunctionType;
import org.eclipse.cdt.core.dom.ast.IParameter;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IScope;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunctionType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPParameter;
import org.eclipse.cdt.core.parser.ParserLanguage;
import org.eclipse.cdt.internal.core.dom.parser.c.CBasicType;
import org.eclipse.cdt.internal.core.dom.parser.c.CBuiltinParameter;
import org.eclipse.cdt.internal.core.dom.parser.c.CFunctionType;
import org.eclipse.cdt.internal.core.dom.parser.c.CImplicitFunction;
import org.eclipse.cdt.internal.core.dom.parser.c.CPointerType;
import org.eclipse.cdt.internal.core.dom.parser.c.CQualifierType;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPBasicType;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPBuiltinParameter;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPFunctionType;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPImplicitFunction;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPPointerType;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPQualifierType;

@SuppressWarnings({"restriction"})
public class BindingFactory {
	// Owning scope given to every function binding this factory creates.
	private final IScope scope;
	// Maps type spellings to type objects; every parameter or return type with the same spelling
	// reuses one object.
	private final Map<String, IType> types;
	private final NodeFactory factory;

	public BindingFactory(IScope scope, ParserLanguage lang) {
		this.scope = scope;
		this.factory = new NodeFactory(lang);
		// Must run after the factory field is set, because createTypes builds every entry through
		// it.
		this.types = createTypes();
	}

	public IBinding function(String returnType, String name, String... parameterTypes) {
		int count = parameterTypes.length;
		boolean varargs = false;
		// The last string decides whether the function is variadic. An empty parameter list has no
		// last element, so the index -1 throws; every call in the provider passes at least one
		// string.
		if (parameterTypes[parameterTypes.length - 1].equals("...")) {
			varargs = true;
			// Only a trailing "..." is removed; a "..." anywhere else is looked up as a type name
			// and finds no entry.
			count--;
		}

		IType pts[] = new IType[count];
		// Taken from the NodeFactory so the array's runtime type matches what implicitFunction
		// casts it to.
		IParameter params[] = factory.parameterArray(count);
		for (int i = 0; i < count; i++) {
			// A spelling missing from the table yields null, which is stored unchanged as the
			// parameter type.
			final IType pType = types.get(parameterTypes[i]);
			pts[i] = pType;
			params[i] = factory.builtinParameter(pType);
		}

		final IType rt = types.get(returnType);
		final IFunctionType ft = factory.functionType(rt, pts);
		// For "__pld" with only "..." this gives zero parameters and varargs true.
		return factory.implicitFunction(name.toCharArray(), scope, ft, params, varargs);
	}

	private Map<String, IType> createTypes() {
		final Map<String,IType> types = new HashMap<String, IType>();
		types.put("double",						factory.basicType(IBasicType.Kind.eDouble));
		types.put("float",						factory.basicType(IBasicType.Kind.eFloat));
		types.put("int",						factory.basicType(IBasicType.Kind.eInt));
		types.put("long long",					factory.basicType(IBasicType.Kind.eInt, IBasicType.IS_LONG_LONG));
		types.put("unsigned char",				factory.basicType(IBasicType.Kind.eChar, IBasicType.IS_UNSIGNED));
		types.put("unsigned int",				factory.basicType(IBasicType.Kind.eInt, IBasicType.IS_UNSIGNED));
		types.put("unsigned long long", 		factory.basicType(IBasicType.Kind.eInt, IBasicType.IS_LONG_LONG | IBasicType.IS_UNSIGNED));
		types.put("void",						factory.basicType(IBasicType.Kind.eVoid));
		// Plain void* uses the pointerType overload that builds the void type itself; the
		// qualified pointers below wrap a qualifier type first.
		types.put("void*",						factory.pointerType(IBasicType.Kind.eVoid));
		types.put("volatile void*",				factory.pointerType(factory.volatileType(factory.basicType(IBasicType.Kind.eVoid))));
		types.put("const void*",				factory.pointerType(factory.constType(factory.basicType(IBasicType.Kind.eVoid))));
		types.put("const volatile void*",		factory.pointerType(factory.constVolatileType(factory.basicType(IBasicType.Kind.eVoid))));
		types.put("", 							factory.basicType(IBasicType.Kind.eUnspecified));
		return types;
	}


	/**
	 * This class provides common interfaces for C and C++
	 */
	private static class NodeFactory {
		/**
		 * True only for the C++ parser; any other language value selects the C classes.
		 */
		private final boolean cpp;

		public NodeFactory(ParserLanguage lang) {
			this.cpp = (lang == ParserLanguage.CPP);
		}

		public IType basicType(IBasicType.Kind kind) {
			return cpp ? new CPPBasicType(kind, 0) : new CBasicType(kind, 0);
		}

		public IType basicType(IBasicType.Kind kind, int modifiers) {
			return cpp ? new CPPBasicType(kind, modifiers) : new CBasicType(kind, modifiers);
		}

		public IPointerType pointerType(IBasicType.Kind kind) {
			return cpp ? new CPPPointerType(basicType(kind)) : new CPointerType(basicType(kind), 0);
		}

		public IPointerType pointerType(IType type) {
			return cpp ? new CPPPointerType(type) : new CPointerType(type, 0);
		}

		public IQualifierType constType(IType type) {
			return cpp ? new CPPQualifierType(type, true, false) : new CQualifierType(type, true, false, false);
		}

		public IQualifierType volatileType(IType type) {
			return cpp? new CPPQualifierType(type, false, true) : new CQualifierType(type, false, true, false);
		}

		public IQualifierType constVolatileType(IType type) {
			return cpp ? new CPPQualifierType(type, true, true) : new CQualifierType(type, true, true, false);
		}

		public IFunctionType functionType(IType returnType, IType[] paramTypes) {
			return cpp ? new CPPFunctionType(returnType, paramTypes) : new CFunctionType(returnType, paramTypes);
		}

		public IParameter builtinParameter(IType type) {
			return cpp ? new CPPBuiltinParameter(type) : new CBuiltinParameter(type);
		}

		public IFunction implicitFunction(char[] name, IScope scope, IFunctionType type, IParameter[] parms, boolean takesVarArgs) {
			// The C++ casts succeed because functionType and parameterArray produced a
			// CPPFunctionType and an ICPPParameter array in the same cpp branch.
			return cpp ? new CPPImplicitFunction(name, scope, (ICPPFunctionType)type, (ICPPParameter[])parms, takesVarArgs) : new CImplicitFunction(name, scope, type, parms, takesVarArgs);
		}

		public IParameter[] parameterArray(int size) {
			// The C++ branch creates an ICPPParameter array because an array created as
			// IParameter[] could not be cast to ICPPParameter[] in implicitFunction.
			return cpp ? new ICPPParameter[size] : new IParameter[size];
		}

	}
}
