/* Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core): only the members this project calls. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/** An option: its value type and value are its own, or else its superclass's. List values are lists of strings. */
public class Option extends BuildObject implements IOption {
	private final IHoldsOptions parent;
	private final IOption superClass;
	private Integer valueType;
	private Object value;

	public Option(IHoldsOptions parent, IOption superClass, String id, String name) {
		super(id, name);
		this.parent = parent;
		this.superClass = superClass;
	}

	public IBuildObject getParent() { return parent; }

	public IOption getSuperClass() { return superClass; }

	public void setValueType(int type) { this.valueType = type; }

	public int getValueType() throws BuildException {
		if (valueType == null) {
			if (superClass == null) {
				throw new BuildException("No value type: " + getId());
			}
			return superClass.getValueType();
		}
		return valueType;
	}

	public void setValue(Object value) {
		this.value = value instanceof String[] ? Arrays.asList((String[]) value) : value;
	}

	public Object getValue() {
		return value == null && superClass != null ? superClass.getValue() : value;
	}

	/**
	 * Only a Boolean true counts, so a "true" String from a defaultValue attribute gives false.
	 */
	public boolean getBooleanValue() throws BuildException { return Boolean.TRUE.equals(getValue()); }

	/**
	 * No getter here checks the value type; CDT throws BuildException on a mismatch, such as
	 * getBooleanValue on a string option.
	 */
	public String getStringValue() throws BuildException { return (String) getValue(); }

	public String[] getStringListValue() throws BuildException { return list(); }

	public String[] getLibraries() throws BuildException { return list(); }

	public String[] getIncludePaths() throws BuildException { return list(); }

	public String[] getDefinedSymbols() throws BuildException { return list(); }

	public String[] getLibraryPaths() throws BuildException { return list(); }

	public String[] getLibraryFiles() throws BuildException { return list(); }

	public String[] getUserObjects() throws BuildException { return list(); }

	private String[] list() {
		Object v = getValue();
		return v == null ? new String[0] : ((List<?>) v).toArray(new String[0]);
	}
}
