/*
 * Handles the command that opens the license manager. It takes the active shell as parent, creates
 * a license manager dialog, the default license reader and the default toolkit selector, and gives
 * all three to a controller whose open call shows the dialog.
 */
package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.eclipse.licensemanager.LicenseReader;
import com.belbelio.eclipse.licensemanager.LicenseReaderFactory;
import com.belbelio.eclipse.licensemanager.toolkit.IToolkitSelector;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelectorFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class OpenDialogHandler extends AbstractHandler {

	public static final String COMMAND_ID = "com.belbelio.licensemanager.OpenDialog";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

		LicenseReader licReader = LicenseReaderFactory.getDefaultReader();

		LicenseManagerDialog licManDialog = new LicenseManagerDialog(shell);

		IToolkitSelector toolkitManager = ToolkitSelectorFactory.getDefaultToolkitSelector();

		LicenseManagerController licManController = new LicenseManagerController(licManDialog, licReader, toolkitManager);

		licManController.open();

		// Returns null because the command produces no result value.
		return null;
	}

}
