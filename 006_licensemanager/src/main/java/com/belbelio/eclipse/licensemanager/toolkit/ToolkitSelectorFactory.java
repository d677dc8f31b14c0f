/*
 * Assembles the default selector: toolkit definitions come from the toolkits.xml resource beside
 * this class, filtering uses licensed feature keys, and the choice is saved to env.ini. The
 * setting writes ARM_DS_TOOLKIT_KEY with the raw key and four compiler option variables with
 * "--tool_variant=<key>", in that order.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import com.belbelio.ds.DSPlugin;
import com.belbelio.util.Platform;

import java.io.File;
import java.net.URL;

public class ToolkitSelectorFactory
{
	/**
	 * Template "%1$s" stores the toolkit key itself as the value.
	 */
	private static final ToolkitEnvVariable ARM_DS_TOOLKIT_KEY = new ToolkitEnvVariable("ARM_DS_TOOLKIT_KEY", "%1$s", ToolkitEnvVariable.Action.SET); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String CT_TEMPLATE = "--tool_variant=%1$s";	//$NON-NLS-1$
	private static final ToolkitEnvVariable ARMCC5_ASMOPT = new ToolkitEnvVariable("ARMCC5_ASMOPT", CT_TEMPLATE, ToolkitEnvVariable.Action.SET); //$NON-NLS-1$
	private static final ToolkitEnvVariable ARMCC5_CCOPT = new ToolkitEnvVariable("ARMCC5_CCOPT", CT_TEMPLATE, ToolkitEnvVariable.Action.SET); //$NON-NLS-1$
	private static final ToolkitEnvVariable ARMCC5_FROMELFOPT = new ToolkitEnvVariable("ARMCC5_FROMELFOPT", CT_TEMPLATE, ToolkitEnvVariable.Action.SET); //$NON-NLS-1$
	private static final ToolkitEnvVariable ARMCC5_LINKOPT = new ToolkitEnvVariable("ARMCC5_LINKOPT", CT_TEMPLATE, ToolkitEnvVariable.Action.SET); //$NON-NLS-1$

	private static final String ENVIRONMENT_FILE_NAME = "env.ini"; //$NON-NLS-1$
	private static final String DATABASE_PATH = "toolkits.xml"; //$NON-NLS-1$

	public static IToolkitSelector getDefaultToolkitSelector()
	{
		// Resolved relative to this class's package; Class.getResource returns null when the
		// resource is absent.
		final URL dbPath = ToolkitSelectorFactory.class.getResource(DATABASE_PATH);
		final IToolkitDatabase database = new XmlToolkitDatabase(dbPath);
		final IToolkitFilter filter = new FeatureBasedToolkitFilter(new FlexFeatureKeyProvider());
		final IToolkitSetting setting = new EnvVariableToolkitSetting(getEnvironmentConfigFile(), ARM_DS_TOOLKIT_KEY, ARMCC5_ASMOPT, ARMCC5_CCOPT, ARMCC5_FROMELFOPT, ARMCC5_LINKOPT);
		return new ToolkitSelector(database, filter, setting);
	}

	private static File getEnvironmentConfigFile()
	{
		final File dir;
		// On Windows the file lives in the user configuration directory, elsewhere in the
		// environment configuration directory.
		if (Platform.isWindows())
		{
			dir = DSPlugin.getInstance().getDistributionInformation().getUserConfigDir();
		}
		else
		{
			dir = DSPlugin.getInstance().getDistributionInformation().getEnvConfigDir();
		}
		return new File(dir, ENVIRONMENT_FILE_NAME);
	}

}
