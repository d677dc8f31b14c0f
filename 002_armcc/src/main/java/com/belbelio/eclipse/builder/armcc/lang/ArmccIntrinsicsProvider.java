/*
 * Supplies the parser with declarations for the compiler's built-in intrinsic functions, so names
 * such as __nop resolve to function bindings without a source declaration. Each request builds a
 * fresh BindingFactory for the given scope and this provider's language. It then describes every
 * intrinsic as a return type, a name and parameter types written as strings, and returns the
 * resulting bindings as an array. The strings are looked up in the factory's type table, so the
 * two classes must agree on the spelling of every type.
 */
package com.belbelio.eclipse.builder.armcc.lang;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IScope;
import org.eclipse.cdt.core.dom.parser.IBuiltinBindingsProvider;
import org.eclipse.cdt.core.parser.ParserLanguage;

@SuppressWarnings({"restriction"})
public class ArmccIntrinsicsProvider implements IBuiltinBindingsProvider {
	// Language the parser runs for; it is passed to every BindingFactory so the bindings are built
	// from either the C or the C++ node classes.
	private final ParserLanguage lang;

	// The language is fixed for the provider's lifetime, so a parser for the other language needs
	// its own instance.
	public ArmccIntrinsicsProvider(ParserLanguage lang) {
		this.lang = lang;
	}

	// Nothing is cached between calls, so each call builds new binding objects for the same
	// intrinsics, owned by the scope it was given.
	public IBinding[] getBuiltinBindings(IScope scope) {
		// The factory builds its type table once here and reuses it for every function below.
		final BindingFactory factory = new BindingFactory(scope, lang);
		List<IBinding> bindings = new ArrayList<IBinding>();

		// Each call gives the return type first, then the name, then one string per parameter.
		// Every string used in this method is either a key in the factory's type table or the
		// trailing "...", so any new type spelling must first be added to that table.
		bindings.add(factory.function("void", "__breakpoint", "int"));
		bindings.add(factory.function("void", "__cdp", "int", "int", "int"));
		// A lone "void" goes through the type table like any other parameter, so the count stays 1
		// and the function gets one parameter whose type is void.
		bindings.add(factory.function("void", "__clrex", "void"));
		bindings.add(factory.function("unsigned char", "__clz", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__current_pc", "void"));
		bindings.add(factory.function("unsigned int", "__current_sp", "void"));
		bindings.add(factory.function("void", "__disable_fiq", "void"));
		bindings.add(factory.function("void", "__disable_irq", "void"));
		bindings.add(factory.function("void", "__enable_fiq", "void"));
		bindings.add(factory.function("void", "__enable_irq", "void"));
		bindings.add(factory.function("double", "__fabs", "double"));
		bindings.add(factory.function("float", "__fabsf", "float"));
		bindings.add(factory.function("void", "__force_stores", "void"));
		// "volatile void*" maps to a pointer to a volatile-qualified void, built by the factory's
		// qualifier helpers.
		bindings.add(factory.function("unsigned int", "__ldrex", "volatile void*"));
		bindings.add(factory.function("unsigned long long", "__ldrexd", "volatile void*"));
		bindings.add(factory.function("unsigned int", "__ldrt", "const volatile void*"));
		bindings.add(factory.function("void", "__memory_changed", "void"));
		bindings.add(factory.function("void", "__nop", "void"));
		// A final "..." marks the function as variadic and is dropped from the parameters. Here it
		// is the only entry, so the count falls from 1 to 0: the function has no fixed parameters
		// but accepts any arguments.
		bindings.add(factory.function("void", "__pld", "..."));
		bindings.add(factory.function("void", "__pldw", "..."));
		bindings.add(factory.function("void", "__pli", "..."));
		bindings.add(factory.function("void", "__promise", "int"));
		bindings.add(factory.function("int", "__qadd", "int", "int"));
		bindings.add(factory.function("int", "__qdbl", "int"));
		bindings.add(factory.function("int", "__qsub", "int", "int"));
		bindings.add(factory.function("unsigned int", "__rbit", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__rev", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__return_address", "void"));
		bindings.add(factory.function("unsigned int", "__ror", "unsigned int", "unsigned int"));
		bindings.add(factory.function("void", "__schedule_barrier", "void"));
		bindings.add(factory.function("int", "__semihost", "int", "const void*"));
		bindings.add(factory.function("void", "__sev", "void"));
		bindings.add(factory.function("double", "__sqrt", "double"));
		bindings.add(factory.function("float", "__sqrtf", "float"));
		// Signed and unsigned parameter types are mixed here; each string is resolved separately,
		// so mixed signatures need no special handling.
		bindings.add(factory.function("int", "__ssat", "int", "unsigned int"));
		bindings.add(factory.function("int", "__strex", "int", "volatile void*"));
		bindings.add(factory.function("int", "__strexd", "unsigned long long", "volatile void*"));
		bindings.add(factory.function("void", "__strt", "unsigned int", "volatile void*"));
		bindings.add(factory.function("unsigned int", "__swp", "unsigned int", "volatile void*"));
		bindings.add(factory.function("int", "__usat", "unsigned int", "unsigned int"));
		bindings.add(factory.function("void", "__wfe", "void"));
		bindings.add(factory.function("void", "__wfi", "void"));
		bindings.add(factory.function("void", "__yield", "void"));

		// Every entry in this group takes unsigned int parameters. __sxtb16 and __uxtb16 take one,
		// the __sml entries and __usada8 take three, and the rest take two. Each returns unsigned
		// int, except the four long __sml forms, which return unsigned long long.
		bindings.add(factory.function("unsigned int", "__vfp_status", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qsax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qsub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__qsub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sel", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shsax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shsub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__shsub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smlad", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smladx", "unsigned int", "unsigned int", "unsigned int"));
		// Results wider than unsigned int use the unsigned long long entry, built from the int
		// kind with both the long-long and unsigned modifiers.
		bindings.add(factory.function("unsigned long long", "__smlald", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned long long", "__smlaldx", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smlsd", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smlsdx", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned long long", "__smlsld", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned long long", "__smlsldx", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smuad", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smuadx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smusd", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__smusdx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__ssat16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__ssax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__ssub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__ssub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sxtab16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__sxtb16", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhsax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhsub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uhsub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqadd16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqadd8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqasx", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqsax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqsub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uqsub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usad8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usada8", "unsigned int", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usat16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usax", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usub16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__usub8", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uxtab16", "unsigned int", "unsigned int"));
		bindings.add(factory.function("unsigned int", "__uxtb16", "unsigned int"));

		// Sizing the target array to the list lets toArray fill it directly; the result keeps the
		// order of the add calls above.
		return bindings.toArray(new IBinding[bindings.size()]);
	}
}
