package example.cdt;

import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainRegistry;
import com.belbelio.ds.toolchains.discovery.ToolchainDetector;
import com.belbelio.eclipse.build.toolchains.ToolchainManagerPlugin;
import com.belbelio.eclipse.build.toolchains.VariantToolchainEnvironmentSupplier;
import com.belbelio.eclipse.build.toolchains.VariantToolchainProvider;
import com.belbelio.eclipse.builder.armcc.ToolchainOptionsConverter;
import com.belbelio.eclipse.builder.armcc.error.ArmErrorParser;
import com.belbelio.eclipse.builder.armcc.lang.ArmccIntrinsicsProvider;
import com.belbelio.eclipse.builder.armcc.lang.ArmccScannerExtensionConfiguration;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IType;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.core.parser.ParserLanguage;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.osgi.framework.BundleContext;

/**
 * Plays Eclipse CDT's part for the toolchain and armcc plug-ins, through the CDT stand-in: it loads
 * the plug-ins' plugin.xml into an extension registry, registers the toolchains found in the
 * directories given as arguments, and prints what the plug-ins' classes compute.
 */
public class CdtExample {
	private static final String GCC = "com.belbelio.eclipse.cdt.managedbuild.ds5.gcc";
	private static final String OLD_EXE = "com.belbelio.eclipse.build.artefact.baremetal.exe";

	public static void main(String[] args) throws Exception {
		Path store = Files.createTempDirectory("toolchains").resolve("toolchains.properties");
		System.setProperty(ToolchainRegistry.USER_STORE_PROPERTY, store.toString());
		loadPluginXml();

		section("Toolchains discovered and registered (store " + store + ")");
		for (String dir : args) {
			Toolchain tc = new ToolchainDetector().identify(Paths.get(dir));
			System.out.println(dir + " -> " + (tc == null ? "nothing detected" : tc.getName() + " [" + tc.getFamily() + " " + tc.getVersion() + "]"));
			if (tc != null) {
				ToolchainRegistry.getInstance().register(tc, ToolchainRegistry.Scope.SINGLE_USER);
			}
		}
		// A framework hands start a live context; this one answers null to every call, so start
		// sees no bundle, no services and no properties.
		new ToolchainManagerPlugin().start(proxy(BundleContext.class, null));

		section("T3 VariantToolchainProvider: cloned toolChains and tools");
		List<String> variantIds = new ArrayList<String>();
		for (IManagedConfigElement e : new VariantToolchainProvider().getConfigElements()) {
			if (e.getName().equals("toolChain")) {
				variantIds.add(e.getAttribute("id"));
				System.out.println("toolChain " + e.getAttribute("id") + "  (" + e.getAttribute("name") + ", superClass " + e.getAttribute("superClass") + ")");
				for (IManagedConfigElement t : e.getChildren("tool")) {
					System.out.println("    tool " + t.getAttribute("id") + "  command=" + t.getAttribute("command") + "  name=" + t.getAttribute("name"));
				}
			} else {
				System.out.println(e.getName() + " " + e.getAttribute("id") + "  (superClass " + e.getAttribute("superClass") + ")");
			}
		}

		// CDT loads the build definitions, the variants among them, and then runs the startups.
		ManagedBuildManager.loadExtensions();

		section("T3 VariantToolchainEnvironmentSupplier: PATH of a configuration built with each variant");
		for (String id : variantIds) {
			Configuration cfg = configuration(null, new Configuration(null, "cfg", "Debug"), id);
			IBuildEnvironmentVariable path = new VariantToolchainEnvironmentSupplier().getVariable("PATH", cfg, null);
			System.out.println(id + ":\n    PATH=" + (path == null ? System.getenv("PATH")
					: path.getValue() + File.pathSeparator + System.getenv("PATH") + "   (operation " + path.getOperation() + " = prepend)"));
		}

		section("A1 ArmErrorParser");
		ErrorParserManager epm = new ErrorParserManager(new ArmErrorParser());
		String[] output = {
				"\"main.c\", line 12: Error: #20: identifier \"x\" is undefined",
				"\"main.c\", line 14: Warning: #550-D: variable \"y\" was set but never used",
				"\"main.c\", line 3: Remark: #1293-D: assignment in condition",
				"main.c:3:5: error: 'z' undeclared (first use in this function)",
				"main.c:7:9: warning: unused variable 'w' [-Wunused-variable]",
				"main.c:2:6: note: declared here",
				"main.c(12,5): error #20: identifier \"x\" is undefined",
				"Fatal error: C3900U: Unrecognized option '--foo'.",
				"Error: L6218E: Undefined symbol foo (referred from main.o).",
				"Warning: L6304W: Duplicate input file main.o ignored.",
				"armlink --cpu=Cortex-M3 main.o -o image.axf" };
		for (String line : output) {
			int before = epm.getProblems().size();
			epm.processLine(line);
			System.out.println(line);
			for (ProblemMarkerInfo p : epm.getProblems().subList(before, epm.getProblems().size())) {
				String[] severity = { "info", "warning", "error", "build error" };
				System.out.println("    -> file=" + p.file + " line=" + p.lineNumber + " severity=" + severity[p.severity] + " message=" + p.description);
			}
		}

		section("A2 ProjectUpdateInstaller on LOADED");
		IProject project = proxy(IProject.class, "legacy");
		ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
		ManagedProject mp = new ManagedProject("legacy", "legacy", new ProjectType("com.belbelio.projecttype.baremetal.exe.base", "Bare-metal Executable", OLD_EXE));
		info.setManagedProject(mp);
		Configuration armBase = new Configuration(null, "com.belbelio.config.baremetal.exe.debug.base", "Debug");
		armBase.setCleanCommand("rm -rf");
		Configuration debug = configuration(mp, armBase, "com.belbelio.toolchain.baremetal.exe.debug.base");
		debug.getBuildProperties().setProperty(Configuration.ARTEFACT_TYPE, OLD_EXE);
		debug.setArtifactExtension("axf");
		debug.setCleanCommand("del /Q");
		Configuration gccBase = new Configuration(null, GCC + ".config.base.exe.debug.base", "GCC Debug");
		Configuration gccDebug = configuration(mp, gccBase, GCC + ".toolchain.base.exe.debug.base");
		// An old-style debug tool, as projects made before the tool ids changed have it.
		ITool baseCompiler = ManagedBuildManager.getExtensionToolChain(GCC + ".toolchain.base").getToolsBySuperClassId(GCC + ".tool.c.compiler.base")[0];
		Tool oldExtension = new Tool(null, baseCompiler, GCC + ".tool.c.compiler.exe.debug", "GCC C Compiler", true);
		ToolChain gccToolChain = (ToolChain) gccDebug.getToolChain();
		Tool oldTool = new Tool(gccToolChain, oldExtension, ManagedBuildManager.calculateChildId(oldExtension.getId(), null), "GCC C Compiler", false);
		gccToolChain.addTool(oldTool);
		setOption(oldTool, GCC + ".option.c.compiler.flags.base", "-O0 -g3");
		System.out.println("before: artefact=" + debug.getBuildArtefactType() + " extension=" + debug.getArtifactExtension() + " clean=" + debug.getCleanCommand());
		CoreModel.getDefault().fireCProjectDescriptionEvent(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, project));
		System.out.println("after:  artefact=" + debug.getBuildArtefactType() + " extension=" + debug.getArtifactExtension() + " clean=" + debug.getCleanCommand()
				+ " properties=" + debug.getBuildProperties() + " dirty=" + debug.isDirty());
		System.out.println("language mappings: " + LanguageManager.getInstance().getStoredMappings(project));
		for (ITool tool : gccToolChain.getToolsBySuperClassId(GCC + ".tool.c.compiler.base.exe.debug")) {
			System.out.println("options copied to " + tool.getId() + ": " + localOptions(tool));
		}

		section("A3 ToolchainOptionsConverter");
		ToolChain from = (ToolChain) debug.getToolChain();
		setOption(from.getToolsBySuperClassId("com.belbelio.tool.c.compiler.base")[0], "com.belbelio.option.c.compiler.flags.base", "--cpu=Cortex-M3 -O1");
		for (String toId : variantIds) {
			String configToolChain = toId.replace("com.belbelio.toolchain.baremetal.base.var.", "com.belbelio.toolchain.baremetal.exe.debug.base.var.");
			if (ManagedBuildManager.getExtensionToolChain(configToolChain) == null || configToolChain.equals(toId)) {
				continue;
			}
			IBuildObject converted = new ToolchainOptionsConverter().convert(from, from.getId(), configToolChain, true);
			System.out.println(from.getId() + "\n  -> " + converted.getId() + " (superClass " + ((IToolChain) converted).getSuperClass().getId() + ")");
			for (ITool tool : ((IToolChain) converted).getTools()) {
				System.out.println("    tool " + tool.getId() + " command=" + tool.getToolCommand() + " options=" + localOptions(tool));
			}
		}

		section("A4 armcc language support");
		ArmccScannerExtensionConfiguration scanner = new ArmccScannerExtensionConfiguration();
		System.out.println("keywords: " + scanner.getAdditionalKeywords());
		System.out.println("macros: " + scanner.getAdditionalMacros());
		System.out.println("directives: " + scanner.getAdditionalPreprocessorKeywords());
		System.out.println("$ in identifiers: " + scanner.support$InIdentifiers());
		for (ParserLanguage lang : ParserLanguage.values()) {
			IBinding[] bindings = new ArmccIntrinsicsProvider(lang).getBuiltinBindings(null);
			System.out.println(lang + ": " + bindings.length + " intrinsics, e.g.");
			for (IBinding b : bindings) {
				if (b.getName().matches("__breakpoint|__ldrex|__pld|__smlald|__semihost|__clrex")) {
					IFunction f = (IFunction) b;
					StringBuilder params = new StringBuilder();
					for (IType t : f.getType().getParameterTypes()) {
						params.append(params.length() > 0 ? ", " : "").append(t);
					}
					if (f.takesVarArgs()) {
						params.append(params.length() > 0 ? ", ..." : "...");
					}
					System.out.println("    " + f.getType().getReturnType() + " " + f.getName() + "(" + params + ")   [" + f.getClass().getSimpleName() + "]");
				}
			}
		}
	}

	/** A project configuration whose toolchain is a child of the extension toolchain tcId. */
	private static Configuration configuration(ManagedProject mp, Configuration parent, String tcId) {
		Configuration cfg = new Configuration(parent, ManagedBuildManager.calculateChildId(parent.getId(), null), parent.getName());
		IToolChain extension = ManagedBuildManager.getExtensionToolChain(tcId);
		cfg.getRootFolderInfo().setToolChain(new ToolChain(cfg.getRootFolderInfo(), extension, ManagedBuildManager.calculateChildId(tcId, null), extension.getName(), false));
		if (mp != null) {
			mp.addConfiguration(cfg);
		}
		return cfg;
	}

	/** Sets an option on the tool, as a user does in the project's properties. */
	private static void setOption(ITool tool, String baseOptionId, String value) {
		IOption base = tool.getOptionBySuperClassId(baseOptionId);
		((Option) tool.createOption(base, ManagedBuildManager.calculateChildId(base.getId(), null), null, false)).setValue(value);
	}

	private static List<String> localOptions(ITool tool) {
		List<String> list = new ArrayList<String>();
		for (IOption option : tool.getOptions()) {
			if (option.getParent() == tool) {
				list.add(option.getId() + "=" + option.getValue());
			}
		}
		return list;
	}

	/** Loads the plugin.xml of the CDT stand-in and of the project's plug-ins on the class path. */
	private static void loadPluginXml() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		Enumeration<URL> urls = CdtExample.class.getClassLoader().getResources("plugin.xml");
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			URL manifest = new URL(url.toString().replaceFirst("plugin\\.xml$", "META-INF/MANIFEST.MF"));
			String name = new Manifest(manifest.openStream()).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
			// Only bundles whose symbolic name begins with one of these two prefixes contribute,
			// where an Eclipse runtime adds the plugin.xml of every resolved bundle; the split
			// drops directives such as singleton from the name.
			if (name.startsWith("org.eclipse.cdt.") || name.startsWith("com.belbelio.eclipse.")) {
				registry.addContribution(url.openStream(), new RegistryContributor(name, name, null, null), false, name, null, token);
			}
		}
	}

	/**
	 * Stands in for IProject and BundleContext but answers only equals, hashCode, toString and
	 * getName: any other method gives null, so one with a primitive return type throws
	 * NullPointerException when the proxy returns, and equals is identity, so two proxies with the
	 * same name differ, while Eclipse resources compare by path.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, String name) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "equals": return p == a[0];
			case "hashCode": return System.identityHashCode(p);
			case "toString":
			case "getName": return name;
			default: return null;
			}
		});
	}

	private static void section(String title) {
		System.out.println("\n== " + title);
	}
}
