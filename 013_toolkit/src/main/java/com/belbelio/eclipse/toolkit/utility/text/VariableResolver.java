package com.belbelio.eclipse.toolkit.utility.text;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

public class VariableResolver {

	private static final IStringVariableManager MGR = VariablesPlugin.getDefault().getStringVariableManager();
	private static final HashSet<String> VARS = new HashSet<String>();
	
	/**
	 * Names registered here are tried first by reverseResolve.
	 */
	public static final void add(String name) {
		VARS.add(name);
	}
	
	/**
	 * Returns the input unchanged when substitution fails.
	 */
	public static final String resolve(String string) {
		try {
			string = resolve(string, false);
		} catch (CoreException ce) {
			// Ignore this
		}
		return string;
	}

	public static final String resolve(String string, boolean failIfVarNotFound) throws CoreException {
		return MGR.performStringSubstitution(string, failIfVarNotFound);
	}
	
	/**
	 * <b>Note:</b> This is potentially slow. Use with care.
	 */
	public static final String reverseResolve(String string) {
		
		// Apply internal variables
		for (String name : VARS)
			string = reverseResolveOne(string, name, null);
		
		// Apply workspace_loc for all possible project names
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Internal variables are applied before project locations, so their expressions take
		// precedence where values overlap.
		// Longer locations are applied first so a location that is a prefix of another cannot
		// claim part of the longer one.
		IProject[] projects = root.getProjects().clone();
		Arrays.sort(projects, new Comparator<IProject>() {
			public int compare(IProject a, IProject b) {
				return locationLength(b) - locationLength(a);
			}
		});
		for (IProject project : projects)
			string = reverseResolveOne(string, "workspace_loc", project.getName()); //$NON-NLS-1$
		
		return string;
	}
	
	private static int locationLength(IProject project) {
		IPath location = project.getLocation();
		return location == null ? 0 : location.toOSString().length();
	}
	
	/**
	 * Replaces every occurrence of the variable's resolved value with its expression. Example: a
	 * project "p" at C:/ws/p turns C:/ws/p/src into ${workspace_loc:p}/src. On failure the
	 * exception is logged and the input is returned as is.
	 */
	public static final String reverseResolveOne(String string, String name, String argument) {
		try {
			String var = MGR.generateVariableExpression(name, argument);
			String value = MGR.performStringSubstitution(var);
			
			int pos;
			
			StringBuilder sb = new StringBuilder();
			while ( value.length() > 0 && (pos = string.indexOf(value)) != -1 ) {
				sb.setLength(0);
				if (pos > 0)
					sb.append(string.substring(0, pos));
				
				sb.append(var);
				
				pos += value.length();
				if (pos < string.length())
					sb.append(string.substring(pos));
				
				string = sb.toString();
			}
		} catch (CoreException ce) {
			ToolkitPlugin.log(ce);
		}
		
		return string;
	}
	
}
