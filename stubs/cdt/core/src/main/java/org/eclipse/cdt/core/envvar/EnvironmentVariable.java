/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.envvar;

public class EnvironmentVariable implements IEnvironmentVariable {
	private final String name;
	private final String value;
	private final int operation;
	private final String delimiter;

	public EnvironmentVariable(String name, String value, int op, String delimiter) {
		this.name = name;
		this.value = value;
		this.operation = op;
		this.delimiter = delimiter;
	}

	public String getName() { return name; }

	public String getValue() { return value; }

	public int getOperation() { return operation; }

	public String getDelimiter() { return delimiter; }
}
