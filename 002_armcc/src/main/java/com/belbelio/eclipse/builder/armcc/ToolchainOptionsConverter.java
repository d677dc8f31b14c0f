/*
 * Carries tool option values from one tool to another, either as CDT's conversion hook for a whole
 * toolchain (convert) or directly through copyOptions, which ToolSuperClassUpdater calls. Tools
 * and options are paired by walking the source object's superclass chain until the target holds
 * something derived from the same ancestor. convert builds a new ToolChain from the target
 * extension toolchain and copies options tool by tool into it. copyOptions creates a new option in
 * the target for each option set directly on the source and sets its value with the
 * ManagedBuildManager.setOption overload matching the option's value type.
 */
package com.belbelio.eclipse.builder.armcc;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.runtime.Platform;

public class ToolchainOptionsConverter implements IConvertManagedBuildObject {
	
    @Override
	public IBuildObject convert(
    		IBuildObject buildObj, 
    		String fromId, 
    		String toId, 
    		boolean isConfirmed) {
        // Only toolchains are converted; any other build object, or a toId with no extension
        // toolchain, yields null.
        if (!(buildObj instanceof IToolChain)) {
			return null;
		}

        IToolChain fromToolchain = (IToolChain)buildObj;
		IToolChain toToolchain = ManagedBuildManager.getExtensionToolChain(toId);
		if (toToolchain == null) {
            return null;
        }
		
		// The new chain gets a child id of the target extension toolchain and is attached to the
		// source toolchain's parent folder info.
		String id = ManagedBuildManager.calculateChildId(toToolchain.getId(), null);
		ToolChain chain = new ToolChain(
				fromToolchain.getParentFolderInfo(), 
				toToolchain, 
				id, 
				toToolchain.getName(),
				false);
		
		for (ITool fromTool : fromToolchain.getTools()) {
			ITool[] toTools = getToolsByCommonSuperClass(chain, fromTool);
			// Source tools with no common ancestor in the new chain are skipped, and when several
			// match only the first receives options.
			if (toTools.length >= 1) {
				ITool toTool = toTools[0];
				copyOptions(fromTool, toTool);
			}
		}
		
		return chain;
	}

	/**
	 * The walk starts at fromTool's superclass, not fromTool itself: with fromTool -> S1 -> S2 and
	 * target tools derived only from S2, the S1 lookup is empty and S2's tools are returned. An
	 * empty array means no ancestor matched.
	 */
	private ITool[] getToolsByCommonSuperClass(IToolChain toToolchain, ITool fromTool) {
		ITool[] tools = new ITool[0];
		ITool superClass = fromTool.getSuperClass();
		while (superClass != null) {
			tools = toToolchain.getToolsBySuperClassId(superClass.getId());
			if (tools.length > 0) {
				break;
			}
			superClass = superClass.getSuperClass();
		}
		return tools;
	}

	public void copyOptions(ITool from, ITool to) {
		for (IOption option : from.getOptions()) {
			// Options whose parent is another holder are inherited, so skipping them copies only
			// values set on the source tool itself.
			if (!option.getParent().equals(from)) {
				continue;
			}
			
			IOption superClass = getOptionByCommonSuperClass(to, option);
			if (superClass == null) {
				continue;
			}
			
			// The matched superclass id plus "." and a random number gives each created option its
			// own id.
			String id = superClass.getId() + "." + ManagedBuildManager.getRandomNumber();
			IOption created = to.createOption(superClass, id, null, false);
			IResourceInfo resource = to.getParentResourceInfo();
			
			// A failing setOption is logged and copying goes on with the next option.
			try {
				// The created option's value type picks which getter is read from the source
				// option and which setOption overload is called.
				switch (created.getValueType()) {
				case IOption.BOOLEAN: 
					ManagedBuildManager.setOption(resource, to, created, option.getBooleanValue());
					break;
				case IOption.STRING:
				case IOption.ENUMERATED:
				case IOption.TREE:
					ManagedBuildManager.setOption(resource, to, created, option.getStringValue());	
					break;
				case IOption.STRING_LIST:
					ManagedBuildManager.setOption(resource, to, created, option.getStringListValue());
					break;
				case IOption.LIBRARIES:
					ManagedBuildManager.setOption(resource, to, created, option.getLibraries());
					break;
				case IOption.INCLUDE_PATH:
					ManagedBuildManager.setOption(resource, to, created, option.getIncludePaths());
					break;
				case IOption.PREPROCESSOR_SYMBOLS:
					ManagedBuildManager.setOption(resource, to, created, option.getDefinedSymbols());
					break;
				case IOption.LIBRARY_PATHS:
					ManagedBuildManager.setOption(resource, to, created, option.getLibraryPaths());
					break;
				case IOption.LIBRARY_FILES:
					ManagedBuildManager.setOption(resource, to, created, option.getLibraryFiles());
					break;
				case IOption.OBJECTS:
					ManagedBuildManager.setOption(resource, to, created, option.getUserObjects());
					break;
				case IOption.UNDEF_PREPROCESSOR_SYMBOLS:
				case IOption.INCLUDE_FILES:
					Object value = option.getValue();
					// When the source value is not a List, continue moves on to the next source
					// option without setting a value on the option just created.
					if (!(value instanceof List<?>)) {
						continue;
					}
					List<?> list = (List<?>)value;					
					ManagedBuildManager.setOption(resource, to, created, list.toArray(new String[0]));
					break;
				// Value types not listed above still get the created option, but no value is
				// copied into it.
				default:
					break;
				}
			} catch (BuildException e) {
				// A failing setOption is logged through the platform log for this class instead of
				// stopping the loop.
				Platform.getLog(ToolchainOptionsConverter.class).error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Same ancestor walk as getToolsByCommonSuperClass but for options, starting at fromOption's
	 * superclass; returns null when no ancestor id is found among the target's options.
	 */
	private IOption getOptionByCommonSuperClass(IHoldsOptions toOptions, IOption fromOption) {
		IOption option = null;
		fromOption = fromOption.getSuperClass();
		while (fromOption != null) {
			option = toOptions.getOptionBySuperClassId(fromOption.getId());
			if (option != null) {
				break;
			}			
			fromOption = fromOption.getSuperClass();
		}
		return option;
	}	
}
