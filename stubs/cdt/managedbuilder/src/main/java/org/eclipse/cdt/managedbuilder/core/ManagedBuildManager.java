/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * Build information of projects and the extension toolchains, kept in memory. loadExtensions reads the
 * buildDefinitions extensions (toolChain, tool and option elements, and the elements of each
 * dynamicElementProvider) and then tells each buildDefinitionStartup.
 */
public class ManagedBuildManager {
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.managedbuilder.core.buildDefinitions";

	private static final Map<IResource, IManagedBuildInfo> buildInfos = new HashMap<IResource, IManagedBuildInfo>();
	private static final Map<String, IToolChain> extensionToolChains = new HashMap<String, IToolChain>();
	private static final Random random = new Random();

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		// Only info stored by createBuildInfo is found; CDT reads a project's build info from its
		// project description.
		return buildInfos.get(resource);
	}

	public static ManagedBuildInfo createBuildInfo(IResource resource) {
		ManagedBuildInfo info = new ManagedBuildInfo();
		buildInfos.put(resource, info);
		return info;
	}

	public static void addExtensionToolChain(ToolChain toolChain) {
		extensionToolChains.put(toolChain.getId(), toolChain);
	}

	public static IToolChain getExtensionToolChain(String id) {
		return extensionToolChains.get(id);
	}

	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix == null ? Integer.toString(getRandomNumber()) : suffix);
	}

	public static int getRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return set(option, value);
	}

	public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String value) throws BuildException {
		return set(option, value);
	}

	public static IOption setOption(IResourceInfo resConfig, IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return set(option, value);
	}

	/**
	 * resConfig and holder are ignored, and the given option itself changes, even an extension
	 * one; CDT may instead set and return a new child option of the holder.
	 */
	private static IOption set(IOption option, Object value) throws BuildException {
		if (!(option instanceof Option)) {
			throw new BuildException("Option cannot be set: " + option.getId());
		}
		((Option) option).setValue(value);
		return option;
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(final IConfiguration cfg) {
		// This builds a new object on each call, holding only the configuration's id and name, not
		// the description CDT keeps for it.
		return new ICConfigurationDescription() {
			public String getId() { return cfg.getId(); }

			public String getName() { return cfg.getName(); }
		};
	}

	private static final Map<String, IManagedConfigElement> toolChainElements = new HashMap<String, IManagedConfigElement>();
	private static final Map<String, String> toolOwners = new HashMap<String, String>();
	private static final Map<String, ITool> extensionTools = new HashMap<String, ITool>();
	private static final Map<String, IOption> extensionOptions = new HashMap<String, IOption>();

	/**
	 * Nothing loads until this call, so getExtensionToolChain gives null before it; CDT loads
	 * these extensions itself when first needed.
	 */
	public static void loadExtensions() throws CoreException {
		List<IManagedBuildDefinitionsStartup> startups = new ArrayList<IManagedBuildDefinitionsStartup>();
		for (IExtension extension : Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID).getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if (element.getName().equals(IManagedBuildDefinitionsStartup.BUILD_DEFINITION_STARTUP)) {
					startups.add((IManagedBuildDefinitionsStartup) element.createExecutableExtension(IManagedBuildDefinitionsStartup.CLASS_ATTRIBUTE));
				} else if (element.getName().equals(IManagedConfigElementProvider.ELEMENT_NAME)) {
					IManagedConfigElementProvider provider = (IManagedConfigElementProvider) element.createExecutableExtension("class");
					for (IManagedConfigElement e : provider.getConfigElements()) {
						collect(e);
					}
				} else {
					collect(new DefaultManagedConfigElement(element, extension));
				}
			}
		}
		for (String id : new ArrayList<String>(toolChainElements.keySet())) {
			toolChain(id);
		}
		// Startups get only buildDefsLoaded; CDT also calls buildDefsResolved afterwards, which
		// never happens here.
		for (IManagedBuildDefinitionsStartup startup : startups) {
			startup.buildDefsLoaded();
		}
	}

	/** Notes every toolChain element, also those inside projectType configurations, and the toolchain owning each tool. */
	private static void collect(IManagedConfigElement element) {
		if (element.getName().equals("toolChain")) {
			toolChainElements.put(element.getAttribute("id"), element);
			for (IManagedConfigElement tool : element.getChildren("tool")) {
				toolOwners.put(tool.getAttribute("id"), element.getAttribute("id"));
			}
		} else {
			for (IManagedConfigElement child : element.getChildren()) {
				collect(child);
			}
		}
	}

	private static IToolChain toolChain(String id) {
		if (id == null || extensionToolChains.containsKey(id) || !toolChainElements.containsKey(id)) {
			return extensionToolChains.get(id);
		}
		IManagedConfigElement element = toolChainElements.get(id);
		ToolChain toolChain = new ToolChain(null, toolChain(element.getAttribute("superClass")), id, element.getAttribute("name"), true);
		extensionToolChains.put(id, toolChain);
		for (IManagedConfigElement t : element.getChildren("tool")) {
			String superId = t.getAttribute("superClass");
			if (superId != null && !extensionTools.containsKey(superId)) {
				toolChain(toolOwners.get(superId));
			}
			Tool tool = new Tool(toolChain, extensionTools.get(superId), t.getAttribute("id"), t.getAttribute("name"), true);
			tool.setToolCommand(t.getAttribute("command"));
			for (IManagedConfigElement o : t.getChildren("option")) {
				String superOption = o.getAttribute("superClass");
				Option option = (Option) tool.createOption(superOption == null ? null : extensionOptions.get(superOption), o.getAttribute("id"), o.getAttribute("name"), true);
				if (o.getAttribute("valueType") != null) {
					// A valueType name missing from VALUE_TYPES gives type -1.
					option.setValueType(VALUE_TYPES.indexOf(o.getAttribute("valueType")));
				}
				option.setValue(o.getAttribute("defaultValue"));
				extensionOptions.put(option.getId(), option);
			}
			extensionTools.put(tool.getId(), tool);
			toolChain.addTool(tool);
		}
		return toolChain;
	}

	/** The valueType attribute values, at the index of their IOption constant. */
	private static final List<String> VALUE_TYPES = List.of("boolean", "enumerated", "string", "stringList",
			"includePath", "definedSymbols", "libs", "userObjs", "includeFiles", "libPaths", "libFiles");
}
