/*
 * Describes one variable written when a toolkit is chosen: its name, a String.format template that
 * receives the toolkit key as argument 1, and whether the value is set, prepended or postpended.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

public class ToolkitEnvVariable {

	public enum Action {
		SET, PREPEND, POSTPEND
	}

	private final String name;
	private final String valueTemplate;
	private final Action action;

	public ToolkitEnvVariable(final String name, final String valueTemplate, final Action action) {
		this.name = name;
		this.valueTemplate = valueTemplate;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public String getValue(final String toolkitKey) {
		// Template "--tool_variant=%1$s" with key "abc" gives "--tool_variant=abc".
		return String.format(valueTemplate, toolkitKey);
	}

	public Action getAction() {
		return action;
	}

}
