/*
 * Reads every element contributed to the CDT managed build definitions extension point and indexes
 * its tool chains, their tools, and the project types whose configurations build on each tool
 * chain. For each variant tool chain from the toolchain manager, it then builds in-memory
 * elements: a derived toolChain that subclasses the base and adds tools carrying the variant's
 * commands, plus copies of each project type rewired onto that tool chain. Every generated tool
 * chain ID is reported back to the manager through variantToolchainCreated. The copies are finally
 * wrapped as IManagedConfigElement through DefaultManagedConfigElement.
 */
package com.belbelio.eclipse.build.toolchains;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElementProvider;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Responsible for merging tool chain definitions with variants.
 */
@SuppressWarnings("restriction")
public class VariantToolchainProvider implements IManagedConfigElementProvider {

	/**
	 * Tried as a second lookup when a base tool ID is not found as given; builtin variants also
	 * strip this suffix from generated IDs.
	 */
	private static final String BASE_COMPATABILITY_SUFFIX = ".base";

	/**
	 * Index rebuilt on each getConfigElements call; since all three maps are HashMaps keyed by ID,
	 * a later element with a duplicate ID replaces the earlier one.
	 */
	private static class BuildDefinitions {
		private Map<String, IConfigurationElement> toolchains = new HashMap<String, IConfigurationElement>();
		private Map<String, Map<String, IConfigurationElement>> tools = new HashMap<String, Map<String, IConfigurationElement>>();
		private Map<String, List<IConfigurationElement>> projects = new HashMap<String, List<IConfigurationElement>>();

		public BuildDefinitions(IExtension[] extensions) {
			for (IExtension ext : extensions) {
				IConfigurationElement[] elements = ext.getConfigurationElements();
				for (IConfigurationElement e : elements) {
					String name = e.getName();
					// Add toolchains
					if ("toolChain".equals(name)) {
						String id = e.getAttribute("id");
						toolchains.put(id, e);
						// Add tools
						IConfigurationElement[] tls = e.getChildren("tool");
						Map<String, IConfigurationElement> map = new HashMap<String, IConfigurationElement>();
						for (IConfigurationElement tl : tls) {
							map.put(tl.getAttribute("id"), tl);
						}
						// A tool map is stored under every tool chain ID, even when empty, so a
						// tool chain found by ID always has a non-null tools entry under the same
						// key.
						tools.put(id, map);
					} 
					// Add project types
					else if ("projectType".equals(name)) {
						// Each project type is filed once, under the superClass of the first
						// toolChain in the first configuration that has one; configurations
						// without a toolChain or superClass are skipped and the next one is tried.
						IConfigurationElement[] cs = e.getChildren("configuration");
						for (IConfigurationElement c : cs) {
							IConfigurationElement[] tcs = c.getChildren("toolChain");
							if (tcs.length > 0) {
								String sc = tcs[0].getAttribute("superClass");
								if (sc != null) {
									if (!projects.containsKey(sc)) {
										projects.put(sc, new ArrayList<IConfigurationElement>());
									}
									projects.get(sc).add(e);
									break;
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Returns null when neither the ID nor the ID plus ".base" is known; for example
		 * "gnu.cross" falls back to "gnu.cross.base".
		 */
		public IConfigurationElement getToolchainById(String id) {
			// Try the unmodified ID first
			IConfigurationElement element = toolchains.get(id);
			if (element == null) {
				element = toolchains.get(id + ".base");
			}
			return element;
		}

		public Map<String, IConfigurationElement> getToolsByToolchainId(String id) {
			Map<String, IConfigurationElement> map = tools.get(id);
			if (map == null) {
				map = tools.get(id + ".base");
			}
			return map;
		}

		/**
		 * Returns null, not an empty list, when no project type builds on the tool chain;
		 * createProjectTypeDefinitions handles that case.
		 */
		public List<IConfigurationElement> getProjectTypesByToolchainId(String id) {
			List<IConfigurationElement> list = projects.get(id);
			if (list == null) {
				list = projects.get(id + ".base");
			}
			return list;
		}
	}

	/**
	 * Mutable element assembled in memory, holding its own attributes and children; extension,
	 * namespace and contributor lookups go to the element it was built from, while parent and text
	 * values are always null.
	 */
	private static class VariantConfigurationElement implements IConfigurationElement {

		private final Map<String, String> attributes = new HashMap<String, String>();
		private final List<IConfigurationElement> children = new ArrayList<IConfigurationElement>();
		private final IConfigurationElement element;
		private final String name;

		VariantConfigurationElement(IConfigurationElement element, String name) {
			this.element = element;
			this.name = name;
		}

		public void addChild(IConfigurationElement child) {
			children.add(child);
		}

		public void setAttribute(String name, String value) {
			attributes.put(name, value);
		}

		/**
		 * Loads the class named by the attribute with Class.forName, which uses this class's
		 * loader, and calls its no-argument constructor; any failure, including a missing
		 * attribute, surfaces as a CoreException.
		 */
		@Override
		public Object createExecutableExtension(String propertyName) throws CoreException {
			try {
				String attr = getAttribute(propertyName);
				Class<?> clazz = Class.forName(attr);
				return clazz.newInstance();
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.eclipse.build.toolchains", "", e));
			}
		}

		@Override
		public String getAttribute(String name) throws InvalidRegistryObjectException {
			return getAttributeAsIs(name);
		}

		/**
		 * The locale is ignored; values come back exactly as stored.
		 */
		@Override
		public String getAttribute(String attrName, String locale) throws InvalidRegistryObjectException {
			return getAttributeAsIs(attrName);
		}

		@Override
		public String getAttributeAsIs(String name) throws InvalidRegistryObjectException {
			return attributes.get(name);
		}

		@Override
		public String[] getAttributeNames() throws InvalidRegistryObjectException {
			// Names come back in HashMap order, not in source order.
			Set<String> keys = this.attributes.keySet();
			return keys.toArray(new String[keys.size()]);
		}

		@Override
		public IConfigurationElement[] getChildren() throws InvalidRegistryObjectException {
			return this.children.toArray(new IConfigurationElement[this.children.size()]);
		}

		/**
		 * Filters children by element name, so getChildren("tool") on a tool chain copy returns
		 * only its tool children.
		 */
		@Override
		public IConfigurationElement[] getChildren(String name) throws InvalidRegistryObjectException {
			List<IConfigurationElement> filtered = new ArrayList<IConfigurationElement>();
			for (IConfigurationElement child : this.children) {
				if (child.getName().equals(name)) {
					filtered.add(child);
				}
			}
			return filtered.toArray(new IConfigurationElement[filtered.size()]);
		}

		@Override
		public IExtension getDeclaringExtension() throws InvalidRegistryObjectException {
			return element.getDeclaringExtension();
		}

		@Override
		public String getName() throws InvalidRegistryObjectException {
			return this.name;
		}

		@Override
		public Object getParent() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValue() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValue(String locale) throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getValueAsIs() throws InvalidRegistryObjectException {
			return null;
		}

		@Override
		public String getNamespace() throws InvalidRegistryObjectException {
			return element.getNamespace();
		}

		@Override
		public String getNamespaceIdentifier() throws InvalidRegistryObjectException {
			return element.getNamespaceIdentifier();
		}

		@Override
		public IContributor getContributor() throws InvalidRegistryObjectException {
			return element.getContributor();
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public int getHandleId() {
			// Copies have no registry handle of their own, so each copy is told apart by identity.
			return System.identityHashCode(this);
		}
	}

	/**
	 * Variants are handled independently: one whose base tool chain is missing is skipped with a
	 * warning, and the others still contribute their tool chain and project types.
	 */
	@Override
	public IManagedConfigElement[] getConfigElements() {

		IExtensionPoint point = Platform.getExtensionRegistry()
				.getExtensionPoint("org.eclipse.cdt.managedbuilder.core.buildDefinitions");

		IExtension[] extensions = point.getExtensions();

		// Build a map of IConfigurationElements
		BuildDefinitions definitions = new BuildDefinitions(extensions);

		// Generate variant toolchain definitions
		ToolchainManager toolchainManager = ToolchainManagerPlugin.getInstance().getToolchainManager();

		// Returned results
		List<IManagedConfigElement> results = new ArrayList<IManagedConfigElement>();

		// Loop through variants
		List<VariantToolchain> variants = toolchainManager.getVariantToolchains();
		for (VariantToolchain variant : variants) {

			// List of elements associated with this variant
			List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();

			// Retrieve the base toolchain
			IConfigurationElement baseToolchain = definitions.getToolchainById(variant.getBaseToolchainId());
			// Lookup uses the base ID or its ".base" form, so both spellings of a base tool chain
			// ID resolve.
			if (baseToolchain == null) {
				ToolchainManagerPlugin.getInstance()
						.warn(Messages.bind(Messages.PROVIDER_NO_BASE_TOOLCHAIN, variant.getBaseToolchainId(), variant.getId()));
				continue;
			}
			// Not null here, because the tools map is keyed the same way as the tool chain just
			// found.
			Map<String, IConfigurationElement> baseTools = definitions.getToolsByToolchainId(variant.getBaseToolchainId());

			// Add the toolchain
			IConfigurationElement tc = createToolchainDefinition(baseToolchain, baseTools, variant);
			// Added first, so convertToManagedConfigs takes the declaring extension from this
			// element, which comes from the base tool chain.
			elements.add(tc);

			// Add the project type definitions
			List<IConfigurationElement> baseProjects = definitions.getProjectTypesByToolchainId(variant.getBaseToolchainId());
			List<IConfigurationElement> defs = createProjectTypeDefinitions(baseProjects, variant);
			elements.addAll(defs);

			// Construct managed configuration elements
			results.addAll(convertToManagedConfigs(elements));
		}
		return results.toArray(new IManagedConfigElement[results.size()]);
	}

	/**
	 * Generates the <toolChain> section of a project type definition.
	 * 
	 * @param baseToolchain
	 *            Superclass for the <toolChain>
	 * @param baseTools
	 *            Tools of the base toolchain, keyed by ID
	 * @param variant
	 *            An IVariantToolchain
	 * @return An <toolchain> element
	 */
	private IConfigurationElement createToolchainDefinition(IConfigurationElement baseToolchain,
			Map<String, IConfigurationElement> baseTools, VariantToolchain variant) {

		// The derived tool chain names the base as its superClass, so it inherits everything else;
		// only the variant's own tools are added as children.
		VariantConfigurationElement toolchain = new VariantConfigurationElement(baseToolchain, "toolChain");
		// Id
		toolchain.setAttribute("id", generateId(baseToolchain, variant));
		// Name
		toolchain.setAttribute("name", variant.getName());
		// Superclass
		toolchain.setAttribute("superClass", baseToolchain.getAttribute("id"));
		// Set the environment supplier
		toolchain.setAttribute("configurationEnvironmentSupplier",
				VariantToolchainEnvironmentSupplier.class.getCanonicalName());

		// Replace the command for each variant tool
		for (VariantToolchain.VariantTool variantTool : variant.getTools()) {
			// A missing base tool skips only that tool with a warning; the tool chain is still
			// built without it.
			IConfigurationElement baseTool = baseTools.get(variantTool.getBaseToolId());
			if (baseTool == null) {
				// Fall back to the ID with the compatibility suffix
				baseTool = baseTools.get(variantTool.getBaseToolId() + BASE_COMPATABILITY_SUFFIX);
				if (baseTool == null) {
					ToolchainManagerPlugin.getInstance()
							.warn(Messages.bind(Messages.PROVIDER_NO_BASE_TOOL, variantTool.getBaseToolId(), variant.getId()));
					continue;
				}
			}

			// Id
			VariantConfigurationElement tool = new VariantConfigurationElement(baseTool, "tool");
			String toolName = variantTool.getName();
			// The variant name is a MessageFormat pattern with the base tool's name as {0}; for
			// example "{0} (ARM)" with base "GCC C Compiler" gives "GCC C Compiler (ARM)". A null
			// name stays null.
			if (toolName != null) {
				toolName = MessageFormat.format(toolName, baseTool.getAttribute("name"));
			}

			// Uses the same ID rule as copyToolchain, so overridden tools in copied project types
			// can point their superClass at this tool.
			tool.setAttribute("id", generateId(baseTool, variant));
			tool.setAttribute("name", toolName);
			// Superclass
			tool.setAttribute("superClass", baseTool.getAttribute("id"));
			// Command
			tool.setAttribute("command", variantTool.getCommand());

			toolchain.addChild(tool);
		}

		// Registers the new ID so the manager can map it back to this variant.
		ToolchainManagerPlugin.getInstance().getToolchainManager().variantToolchainCreated(toolchain.getAttribute("id"),
				variant);

		return toolchain;
	}

	/**
	 * Each copied project type gets a variant ID and subclasses its base project type;
	 * configurations are copied with their toolChain children rewired to the variant's tool chain
	 * and all other children deep-copied.
	 */
	private List<IConfigurationElement> createProjectTypeDefinitions(List<IConfigurationElement> baseProjects,
			VariantToolchain variant) {

		List<IConfigurationElement> projects = new ArrayList<IConfigurationElement>();

		// No project types reference the base toolchain
		if (baseProjects == null) {
			return projects;
		}

		// Iterate through the project types that reference the base toolchain
		for (IConfigurationElement baseProject : baseProjects) {
			// Project type
			VariantConfigurationElement project = new VariantConfigurationElement(baseProject, baseProject.getName());
			copyAttributes(baseProject, project, variant);
			// Project type is a subclass of the base project type
			project.setAttribute("superClass", baseProject.getAttribute("id"));

			// Iterate through the project type configurations
			for (IConfigurationElement baseCfg : baseProject.getChildren("configuration")) {
				VariantConfigurationElement config = new VariantConfigurationElement(baseCfg, "configuration");
				copyAttributes(baseCfg, config, variant);

				// Iterate through the configuration elements
				for (IConfigurationElement child : baseCfg.getChildren()) {

					// Update toolchain definitions
					if (child.getName().equals("toolChain")) {
						config.addChild(copyToolchain(child, variant));
					}

					else {
						config.addChild(copyElement(child, variant));
					}
				}

				project.addChild(config);
			}
			projects.add(project);
		}

		return projects;
	}

	private String generateId(IConfigurationElement base, VariantToolchain variant) {
		return generateId(base, "id", variant);
	}

	/**
	 * Generates an ID for the given element and variant
	 * 
	 * @param base
	 * @param attr
	 * @param variant
	 * @return the generated ID
	 */
	private String generateId(IConfigurationElement base, String attr, VariantToolchain variant) {
		// Builtin variants strip a trailing ".base" ("gnu.c.compiler.base" becomes
		// "gnu.c.compiler") and leave other IDs unchanged; they need the attribute present, since
		// replaceAll is called on it. Other variants append ".var." and the variant ID
		// ("gnu.c.compiler" with variant "arm" becomes "gnu.c.compiler.var.arm").
		String result;
		if (variant.isBuiltin()) {
			String attribute = base.getAttribute(attr);
			result = attribute.replaceAll("\\.base$", "");
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(base.getAttribute(attr));
			builder.append(".var.");
			builder.append(variant.getId());
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Passing "superClass" to generateId turns the base tool chain ID into the ID that
	 * createToolchainDefinition produced, so the copy subclasses the derived tool chain. The name
	 * is set to null so it is inherited from the superclass.
	 */
	private IConfigurationElement copyToolchain(IConfigurationElement source, VariantToolchain variant) {
		// Create a toolchain copy that inherits from the given source
		VariantConfigurationElement toolchain = new VariantConfigurationElement(source, source.getName());
		// Id
		toolchain.setAttribute("id", generateId(source, variant));
		// Null name
		toolchain.setAttribute("name", null);
		// Superclass
		toolchain.setAttribute("superClass", generateId(source, "superClass", variant));

		// Copy the children
		for (IConfigurationElement child : source.getChildren()) {
			// Override tool elements if specified by this variant
			if (child.getName().equals("tool") && hasVariantDefinition(child.getAttribute("superClass"), variant)) {
				VariantConfigurationElement tool = copyElement(child, variant);
				tool.setAttribute("name", null);
				tool.setAttribute("superClass", generateId(child, "superClass", variant));
				toolchain.addChild(tool);
			} else {
				toolchain.addChild(copyElement(child, variant));
			}
		}

		// Each copied tool chain in a configuration is registered as well, under its own generated
		// ID.
		ToolchainManagerPlugin.getInstance().getToolchainManager().variantToolchainCreated(toolchain.getAttribute("id"),
				variant);

		return toolchain;
	}

	/**
	 * Recursive deep copy: every descendant gets a new element with its ID rewritten, while its
	 * other attributes are copied unchanged.
	 */
	private VariantConfigurationElement copyElement(IConfigurationElement source, VariantToolchain variant) {
		// Copy the element and its attributes
		VariantConfigurationElement copy = new VariantConfigurationElement(source, source.getName());
		copyAttributes(source, copy, variant);
		// Traverse each child node -- resursion starts here
		for (IConfigurationElement child : source.getChildren()) {
			copy.addChild(copyElement(child, variant));
		}
		return copy;
	}

	private void copyAttributes(IConfigurationElement source, VariantConfigurationElement target,
			VariantToolchain variant) {
		// Only attributes are copied; text values are not, since the copies report null values.
		for (String attr : source.getAttributeNames()) {
			// Copy and change the element ID
			if (attr.equals("id")) {
				target.setAttribute(attr, generateId(source, variant));
			}
			// Copy all other attributes
			else {
				target.setAttribute(attr, source.getAttribute(attr));
			}
		}
	}

	/**
	 * Determines if the variant specifies an override for the given tool ID
	 * 
	 * @param toolId
	 * @param variant
	 * @return true if a variant tool is based on the given tool ID
	 */
	private boolean hasVariantDefinition(String toolId, VariantToolchain variant) {
		// Matches either spelling; a variant tool based on "gnu.c.compiler" matches a superClass
		// of "gnu.c.compiler.base". A null superClass matches nothing.
		for (VariantToolchain.VariantTool variantTool : variant.getTools()) {
			if (variantTool.getBaseToolId().equals(toolId)
				|| (variantTool.getBaseToolId() + BASE_COMPATABILITY_SUFFIX).equals(toolId)) {
				return true;
			}
		}
		return false;
	}

	private List<IManagedConfigElement> convertToManagedConfigs(List<IConfigurationElement> elements) {
		IConfigurationElement[] elementArray = elements.toArray(new IConfigurationElement[elements.size()]);
		// Needs at least one element; getConfigElements always supplies the tool chain first, and
		// the whole list is attributed to that element's declaring extension.
		return Arrays.asList(DefaultManagedConfigElement.convertArray(elementArray, elementArray[0].getDeclaringExtension()));
	}
}
