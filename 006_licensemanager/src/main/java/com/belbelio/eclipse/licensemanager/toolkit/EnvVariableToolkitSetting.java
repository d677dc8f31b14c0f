/*
 * Stores the chosen toolkit key in an environment config file and mirrors each value into the
 * running process environment. Each variable occupies one line of the form ACTION=NAME=VALUE, and
 * ConfigFileEntry finds that line by the "=NAME=" substring. get reads the key variable's line
 * back; set writes the key variable, updates a system property, then writes each additional
 * variable. A null key replaces every line with null rather than a formatted one.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import com.belbelio.eclipse.licensemanager.ConfigFileEntry;
import com.belbelio.system.ProcessEnvironment;

import java.io.File;
import java.io.IOException;

public class EnvVariableToolkitSetting implements IToolkitSetting {

	/**
	 * Argument 1 is the variable name and argument 2 its value, e.g. SET=ARM_DS_TOOLKIT_KEY=abc.
	 */
	private static final String SET_FORMAT      = "SET=%1$s=%2$s";      //$NON-NLS-1$
	private static final String PREPEND_FORMAT  = "PREPEND=%1$s=%2$s";  //$NON-NLS-1$
	private static final String POSTPEND_FORMAT = "POSTPEND=%1$s=%2$s"; //$NON-NLS-1$

	private final File file;
	private final ToolkitEnvVariable toolkitKeyEnvVar;
	private final ToolkitEnvVariable[] additionalEnvVars;

	public EnvVariableToolkitSetting(final File file, final ToolkitEnvVariable toolkitKeyEnvVar, final ToolkitEnvVariable... additionalEnvVars) {
		this.file = file;
		this.toolkitKeyEnvVar = toolkitKeyEnvVar;
		this.additionalEnvVars = additionalEnvVars;
	}

	@Override
	public String get() throws ToolkitSelectorException {
		final ConfigFileEntry entry = getConfigEntry(toolkitKeyEnvVar.getName());
		try {
			final String line = entry.getLine();
			if (line == null) {
				return null;
			}
			// For "SET=ARM_DS_TOOLKIT_KEY=abc" the text after the last '=' is "abc"; an index of
			// -1 (no '=') or 0 yields null.
			final int index = line.lastIndexOf('=');
			if (index <= 0) {
				return null;
			}
			final String value = line.substring(index + 1);
			return value;
		} catch (final IOException e) {
			throw new ToolkitSelectorException(Messages.EnvironmentVariableToolkitSetting_CannotReadUserEnvFile, e);
		}
	}

	@Override
	public boolean set(final String toolkitKey) throws ToolkitSelectorException {
		// The key variable is written first, before the system property and the additional
		// variables.
		persist(toolkitKeyEnvVar, toolkitKey);
		if (toolkitKey == null) {
			System.getProperties().remove("arm.ds.toolkit.key");
		} else {
			System.setProperty("arm.ds.toolkit.key", toolkitKey);
		}
		for (final ToolkitEnvVariable variable : additionalEnvVars) {
			persist(variable, toolkitKey);
		}
		// This implementation always returns false.
		boolean restartNeeded = false;
		return restartNeeded;
	}

	/**
	 * Maps each of the three actions to its line format; the default branch is reached only by a
	 * constant outside those three.
	 */
	private static String getFormat(final ToolkitEnvVariable variable) {
		final ToolkitEnvVariable.Action action = variable.getAction();
		switch (action) {
		case PREPEND:
			return PREPEND_FORMAT;
		case POSTPEND:
			return POSTPEND_FORMAT;
		case SET:
			return SET_FORMAT;
		default:
			throw new IllegalArgumentException("unexpected environment variable action: " + action); //$NON-NLS-1$
		}
	}

	private void persist(final ToolkitEnvVariable variable, final String toolkitKey) throws ToolkitSelectorException {
		final String name = variable.getName();
		// When toolkitKey is null the file line is set to null, yet the process variable still
		// receives getValue(null), which String.format renders as the text "null".
		final String value = variable.getValue(toolkitKey);
		final String format = getFormat(variable);
		final ConfigFileEntry entry = getConfigEntry(name);
		try {
			final String line = (toolkitKey == null) ? null : String.format(format, name, value);
			entry.setLine(line);
			ProcessEnvironment.getInstance().setVariable(name, value);
		} catch (final IOException e) {
			throw new ToolkitSelectorException(Messages.EnvironmentVariableToolkitSetting_CannotWriteUserEnvFile, e);
		}
	}

	/**
	 * Matching "=NAME=" finds the variable's line whatever its action prefix, and cannot match a
	 * longer name that only starts with NAME.
	 */
	private ConfigFileEntry getConfigEntry(final String variable) {
		return new ConfigFileEntry(file, new ConfigFileEntry.EntryMatcher() {
			@Override
			public boolean matches(final String line) {
				return line.contains(new StringBuilder().append('=').append(variable).append('=').toString());
			}
		});
	}
}
