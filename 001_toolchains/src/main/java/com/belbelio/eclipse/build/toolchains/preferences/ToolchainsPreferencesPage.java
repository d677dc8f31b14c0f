/*
 * A preference page that hosts the toolchain editor panel. When OK is pressed, it has the panel
 * write pending edits to the registry, then offers to restart the workbench if any change
 * succeeded. The Restore Defaults button is hidden once it exists, because the panel loads no
 * defaults.
 */
package com.belbelio.eclipse.build.toolchains.preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ToolchainsPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    @Override
    public void init(IWorkbench workbench)
    {
    }

    /**
     * Set in createFieldEditors, which must run before performOk uses it.
     */
    ToolchainsEditorPanel tpe;

    public ToolchainsPreferencesPage()
    {
        // GRID lays the field editor's controls out in columns.
        super(GRID);
        setDescription(Messages.TOOLCHAIN_PANEL_TITLE);

        disableRestoreDefaultsButton();
    }

    private void disableRestoreDefaultsButton()
    {
        // Hides the 'Restore Defaults' button asynchronously on the UI thread
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // The constructor runs before the page's buttons exist, so the lookup is posted to
                // the UI thread and retried every 50 ms until getDefaultsButton returns a button.
                Display.getDefault().asyncExec(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Button defaultsButton;
                        // Check again later until the page's 'Restore Defaults' button exists
                        if ((defaultsButton = getDefaultsButton()) == null)
                        {
                            Display.getDefault().timerExec(50, this);
                            return;
                        }
                        defaultsButton.setVisible(false);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void createFieldEditors()
    {
        // The panel writes through saveChanges rather than through this preference name.
        tpe = new ToolchainsEditorPanel("TECP", "ToolchainEditor", getFieldEditorParent()); //$NON-NLS-1$ //$NON-NLS-2$
        addField(tpe);
    }

    @Override
    public boolean performOk()
    {
        ToolchainsEditorPanel.SaveChangesResult result = tpe.saveChanges();

        boolean exception = result.exceptionOccured;
        // Asked only when at least one registry change succeeded.
        if (result.needsRestart)
        {
            MessageDialog dialog = new MessageDialog(
                    getShell(),
                    Messages.CONFIRM_RESTART_ECLIPSE,
                    null,
                    Messages.CONFIRM_RESTART_DIALOG_MESSAGE,
                    MessageDialog.CONFIRM,
                    new String[] { Messages.RESTART, Messages.NOT_NOW },
                    0);

            int dialogResult = dialog.open();
            // Index 0 is the Restart button in the labels array.
            if (dialogResult == 0)
            {
                // Posted for later so performOk can return before the workbench restarts.
                Display.getDefault().asyncExec(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        PlatformUI.getWorkbench().restart();
                    }
                });
            }
        }
        // Returning false after any save error keeps the preference dialog open.
        return !exception;
    }
}
