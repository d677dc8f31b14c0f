/*
 * A preference field editor that lists toolchains in a one-column table, with add and remove
 * buttons and an info pane for the selected entry. Edits go into a TempToolchainStorageManager
 * built in doLoad from the registry's list, and they reach the registry only when saveChanges
 * runs; doStore does nothing. Every change rebuilds the table through refreshTableItems, which
 * also rebuilds the map from table rows back to toolchains. doFillIntoGrid creates the remove
 * button before the first refresh, because refreshing disables it.
 */
package com.belbelio.eclipse.build.toolchains.preferences;

import com.belbelio.ds.toolchains.DuplicateToolchainException;
import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainRegistry;
import com.belbelio.ds.toolchains.ToolchainStorageException;
import com.belbelio.eclipse.build.toolchains.preferences.wizard.AddToolchainWizard;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class ToolchainsEditorPanel extends FieldEditor
{
    private Table toolchainsTable;

    private Button addToolchainButton;

    private Button removeButton;

    private TempToolchainStorageManager toolchains;
    /**
     * Rebuilt on every refresh; it links each row, which holds only the name text, back to its
     * toolchain.
     */
    private Map<TableItem, Toolchain> toolchainTableMap;
    private ToolchainInfoDisplayPane infoDisplayPane;

    public ToolchainsEditorPanel(String name, String labelText, Composite parent)
    {
        super(name, labelText, parent);
    }

    /**
     * Empty, so the widgets keep the spans set in doFillIntoGrid whatever the column count.
     */
    @Override
    protected void adjustForNumColumns(int numColumns)
    {
    }

    @Override
    protected void doFillIntoGrid(final Composite parent, int numColumns)
    {

        GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // A small preferred width, so the grab-and-fill settings rather than the packed column
        // decide how wide the table is.
        tableGridData.widthHint = 50;
        toolchainsTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.RADIO);

        toolchainsTable.setLayoutData(tableGridData);
        toolchainsTable.setHeaderVisible(true);
        toolchainsTable.setLinesVisible(true);
        toolchainsTable.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int selectedIndex = toolchainsTable.getSelectionIndex();
                // Resolves the clicked row through the map built by refreshTableItems.
                Toolchain selected = toolchainTableMap.get(toolchainsTable.getItem(selectedIndex));

                // Updates info pane
                infoDisplayPane.update(selected);

                // Remove button clickable only if the selected toolchain is not builtin.
                if (selected.isBuiltin())
                {
                    removeButton.setEnabled(false);
                }
                else
                {
                    removeButton.setEnabled(true);
                }
            }
        });

        // Links the table to a help context id in the workbench help system.
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(toolchainsTable, "com.belbelio.ds.add_toolchains"); //$NON-NLS-1$

        // The only column; addTableItem writes into index 0 and packs it.
        TableColumn colName = new TableColumn(toolchainsTable, SWT.NONE);
        colName.setText(Messages.COLUMN_NAME);

        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayout(new GridLayout(1, false));
        buttons.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1));

        // Replaces the layout set just above with one that has zero margins.
        GridLayout buttonsLayout = new GridLayout(1, false);
        buttonsLayout.marginWidth = 0;
        buttonsLayout.marginHeight = 0;
        buttons.setLayout(buttonsLayout);

        createAddButton(buttons);
        PlatformUI.getWorkbench()
                .getHelpSystem()
                .setHelp(addToolchainButton, "com.belbelio.ds.add_toolchains"); //$NON-NLS-1$
        // The remove button must exist before refreshTableItems runs at the end of this method.
        createRemoveButton(buttons);

        // Info pane
        infoDisplayPane = new ToolchainInfoDisplayPane(parent);

        // doLoad has to run first, because refreshTableItems reads the manager it creates.
        doLoad();
        refreshTableItems();
    }

    private void createRemoveButton(Composite parent)
    {
        removeButton = new Button(parent, SWT.PUSH);
        removeButton.setText(Messages.REMOVE_BUTTON);
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // resize the table only when all elements have been processed
                toolchainsTable.setRedraw(false);

                // The button is enabled only after a non-builtin row is selected, and every
                // refresh disables it again.
                int selectedIndex = toolchainsTable.getSelectionIndex();
                Toolchain toolchain = toolchainTableMap.get(toolchainsTable.getItem(selectedIndex));
                // Only changes the pending lists; the registry is written by saveChanges.
                toolchains.remove(toolchain);

                // clear table
                refreshTableItems();

                // finished resizing the table
                toolchainsTable.setRedraw(true);
            }
        });
        removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private void createAddButton(final Composite parent)
    {
        addToolchainButton = new Button(parent, SWT.PUSH);
        addToolchainButton.setText(Messages.ADD_BUTTON);
        addToolchainButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Launches the add toolchain wizard
                AddToolchainWizard wizard = new AddToolchainWizard(toolchains);
                WizardDialog wizardDialog = new WizardDialog(parent.getShell(), wizard);
                // Blocks until the wizard closes; OK means it produced a new toolchain.
                int res = wizardDialog.open();
                // If no toolchain was added successfully from the wizard,
                // do not reload the table.
                if (res == Window.OK)
                {
                    Toolchain toolchain = wizard.getNewToolchain();
                    // Shows the toolchain and queues it for registration, or cancels its pending
                    // removal.
                    toolchains.add(toolchain);

                    // clear table
                    refreshTableItems();
                }
            }
        });
        addToolchainButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    }

    private void clearTable()
    {
        // Redraw is suspended so removing all rows repaints once.
        toolchainsTable.setRedraw(false);
        toolchainsTable.removeAll();
        toolchainsTable.setRedraw(true);
    }

    private void refreshTableItems()
    {
        // clear table
        clearTable();

        // A fresh map each time, because removeAll disposed of the old rows.
        toolchainTableMap = new HashMap<TableItem, Toolchain>();

        // populate table
        toolchainsTable.setRedraw(false);
        // Builtin toolchains come first, and each group is in natural order.
        for (Toolchain toolchain : sort(toolchains.getToDisplay()))
        {
            TableItem addTableItem = addTableItem(toolchain.getName());
            toolchainTableMap.put(addTableItem, toolchain);
        }

        toolchainsTable.setRedraw(true);
        toolchainsTable.deselectAll();

        // No row is selected after a refresh, so removal stays off until a non-builtin row is
        // clicked.
        removeButton.setEnabled(false);
    }

    private TableItem addTableItem(String name)
    {
        TableItem newItem = new TableItem(toolchainsTable, SWT.NONE);
        newItem.setText(0, name);

        // Repacks the column after each row so it fits the widest name so far.
        for (TableColumn col : toolchainsTable.getColumns())
        {
            col.pack();
        }

        return newItem;
    }

    @Override
    protected void doLoad()
    {
        // The manager edits the list object returned here directly.
        List<Toolchain> list = ToolchainRegistry.getInstance().list();
        toolchains = new TempToolchainStorageManager(list);
    }

    @Override
    protected void doLoadDefault()
    {
    }

    /**
     * Empty; the page calls saveChanges from performOk instead.
     */
    @Override
    protected void doStore()
    {
    }

    @Override
    public int getNumberOfControls()
    {
        // The table and the button column sit side by side in the two cells this editor fills.
        return 2;
    }

    /**
     * exceptionOccured is set if any registry call failed, and needsRestart if at least one
     * succeeded.
     */
    static class SaveChangesResult
    {
        boolean exceptionOccured, needsRestart;

        public SaveChangesResult(boolean exceptionOccured, boolean needsRestart)
        {
            this.exceptionOccured = exceptionOccured;
            this.needsRestart = needsRestart;
        }
    }

    SaveChangesResult saveChanges()
    {
        boolean exceptionOccured = false;
        boolean needsRestart = false;

        ToolchainRegistry instance = ToolchainRegistry.getInstance();
        // Removals are applied before additions, and a failed removal only sets the flag, without
        // showing a message box.
        for (Toolchain toolchain : toolchains.getToRemove())
        {
            try
            {
                instance.remove(toolchain, ToolchainRegistry.Scope.SINGLE_USER);
                // One successful change is enough to ask for a restart, even if others fail.
                needsRestart = true;
            }
            catch (ToolchainStorageException e)
            {
                exceptionOccured = true;
            }
        }
        for (Toolchain toolchain : toolchains.getToAdd())
        {
            try
            {
                instance.register(toolchain, ToolchainRegistry.Scope.SINGLE_USER);
                needsRestart = true;
            }
            catch (DuplicateToolchainException e)
            {
                // Each failed registration shows its own error box, so two duplicates produce two
                // dialogs.
                MessageBox messageBox = new MessageBox(addToolchainButton.getShell(), SWT.ICON_ERROR);
                messageBox.setText(Messages.DUPLICATE_TOOLCHAIN);
                messageBox.setMessage(Messages.UNABLE_SAVE_TOOLCHAIN_DUPLICATE + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$
                messageBox.open();
                exceptionOccured = true;
            }
            catch (ToolchainStorageException e)
            {
                MessageBox messageBox = new MessageBox(addToolchainButton.getShell(), SWT.ICON_ERROR);
                messageBox.setText(Messages.PROBLEM_SAVING_TOOLCHAINS);
                messageBox.setMessage(Messages.EXCEPTION_WHILE_SAVING_TOOLCHAINS + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$
                messageBox.open();
                exceptionOccured = true;
            }
        }

        // Once done, reload the toolchains from the registry.
        List<Toolchain> list = instance.list();
        // A new manager drops both pending lists, including entries whose save failed, so the
        // table then shows what the registry actually holds.
        toolchains = new TempToolchainStorageManager(list);
        
        refreshTableItems();

        return new SaveChangesResult(exceptionOccured, needsRestart);
    }

    /**
     * Splits the list into builtin and other toolchains, sorts each by Toolchain's natural order,
     * and joins them builtin first; for example, [other X, builtin Y, other Z] gives Y, then X and
     * Z in their natural order.
     */
    private List<Toolchain> sort(List<Toolchain> list)
    {
        List<Toolchain> builtinList = new LinkedList<Toolchain>();
        List<Toolchain> othersList = new LinkedList<Toolchain>();
        for (Toolchain toolchain : list)
        {
            if (toolchain.isBuiltin())
            {
                builtinList.add(toolchain);
            }
            else
            {
                othersList.add(toolchain);
            }
        }

        Collections.sort(builtinList);
        Collections.sort(othersList);
        builtinList.addAll(othersList);
        return builtinList;
    }

}
