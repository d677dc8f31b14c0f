/*
 * A passive license-manager view with two tabs: Configuration holds a license table, Add/Delete
 * buttons and a toolkit drop-down with a warning row, and Diagnostics holds a scrollable text
 * label with a copy button. User actions are not acted on here but passed to handler callbacks,
 * which a caller installs through the setter methods. The caller pushes state back through setters
 * such as setLicenses, setLicenseStatus and setToolkitSelection. Widget fields are assigned only
 * while the dialog body is built, so those setters need the dialog to have been created first.
 * Setters that may run off the UI thread post their work with asyncExec and check for disposal
 * both before posting and inside the posted runnable.
 */
package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.eclipse.licensemanager.Activator;
import com.belbelio.eclipse.licensemanager.HelpContextIDs;
import com.belbelio.eclipse.licensemanager.ILicense;
import com.belbelio.eclipse.licensemanager.LicenseVerifier;
import com.belbelio.eclipse.licensemanager.toolkit.Toolkit;
import com.belbelio.eclipse.licensemanager.toolkit.ToolkitSelection;
import com.belbelio.eclipse.licensemanager.ui.obtain.ObtainLicenseWizard;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Implementation of the License Manager UI - a dialog with buttons to install
 * and delete licenses and a drop-down list for toolkit selection.
 */
public class LicenseManagerDialog extends AbstractLicenseDialog implements ILicenseManagerDialog {

    /**
     * Plugin-relative path of the icon shown for a valid license.
     */
    private static final String SUCCESS_ICON = "icons/success.gif";

    /**
     * Number of pixels to leave between buttons.
     */
    private static final int BUTTON_SPACING = 4;

    /**
     * Each row stores its ILicense under the key ILicense.class.getName(). Its default data holds
     * the tooltip text that setLicenseStatus sets.
     */
    private Table licensesTable;
    private TableViewer licensesViewer;
    private Label licenseInfo;
    /**
     * Only setDeleteButtonEnabled changes the enabled state, and the Delete key handler checks the
     * same state.
     */
    private Button delLicButton;

    /**
     * Handlers may be null until the setters are called, so every listener checks the field at
     * event time before calling.
     */
    private ILicenseManagerDialog.IAddLicenseHandler addLicenseHandler;
    private ILicenseManagerDialog.IDeleteLicenseHandler deleteLicenseHandler;
    private ILicenseManagerDialog.ISelectLicenseHandler selectLicenseHandler;

    /**
     * Each Toolkit is stored as named data on the combo, keyed by its display name, so a selected
     * item's text can be mapped back to its Toolkit.
     */
    private Combo toolkitCombo;
    private Composite toolkitWarning;
    private ILicenseManagerDialog.ISelectToolkitHandler selectToolkitHandler;

    /**
     * Last selected toolkit pushed by setToolkitSelection, used to skip telling the handler when
     * the user re-picks it.
     */
    private Toolkit currentToolkit;

    /**
     * warningImage comes from the workbench's shared images and is not disposed here; successImage
     * and blankImage are created in configureShell and disposed with the shell.
     */
    private Image warningImage;
    private Image successImage;
    private Image blankImage;

    /**
     * Create a new dialog parented by the given shell. The shell may be null in
     * which case this dialog will be detached from the rest of the UI.
     *
     * @param parentShell The shell to use as a parent - may be null.
     */
    public LicenseManagerDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.LicenseManagerDialog_Title);

        // Load the shared warning image
        warningImage = PlatformUI.getWorkbench().getSharedImages()
                        .getImage(ISharedImages.IMG_OBJS_WARN_TSK);

        // Load the success image
        successImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.belbelio.eclipse.licensemanager",
                                                                  SUCCESS_ICON).createImage();

        // The blank image copies the warning icon's size so rows with and without a status icon
        // keep text aligned. A 1-bit image with a one-colour palette whose pixel 0 is transparent
        // draws nothing; for a 16x16 warning icon it is a fully transparent 16x16 image.
        Rectangle size = warningImage.getBounds();
        PaletteData palette = new PaletteData(new RGB[] { newShell.getDisplay().getSystemColor(SWT.COLOR_WHITE).getRGB() });
        ImageData sourceData = new ImageData(size.width, size.height, 1, palette);
        sourceData.transparentPixel = 0;
        blankImage = new Image(newShell.getDisplay(), sourceData);
        // Only the two images created here are disposed; disposing the shared warning image would
        // break it for the rest of the workbench.
        newShell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                successImage.dispose();
                blankImage.dispose();
            }
        });
    }

    /**
     * Create the table used to display installed licenses.
     *
     * @param parent The parent composite to use for layout.
     */
    private void createLicensesTable(Composite parent) {
        // SWT.SINGLE means getSelectionIndex yields one row index, or -1 when nothing is selected.
        licensesTable = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        licensesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Watermark.addWatermark(licensesTable, Messages.LicenseManagerDialog_NoLicenses);

        licensesTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Row indexes match positions in the list passed to setLicenses, because rows are
                // added in list order.
                if (selectLicenseHandler != null) {
                    selectLicenseHandler.selectLicense(licensesTable.getSelectionIndex());
                }
            }
        });
        licensesTable.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // The Delete key acts only when the Delete button is enabled, so the keyboard
                // cannot get round the enablement that setDeleteButtonEnabled sets. The index may
                // still be -1.
                if (e.keyCode == SWT.DEL && deleteLicenseHandler != null && delLicButton.isEnabled()) {
                    deleteLicenseHandler.deleteLicense(licensesTable.getSelectionIndex());
                }
            }
        });

        licensesViewer = new TableViewer(licensesTable);

        // Used to display tooltip during mouseover
        licensesViewer.setLabelProvider(new CellLabelProvider() {
            // The viewer has no input, so the element here is the table item's default data, which
            // is the tooltip string set by setLicenseStatus; null or non-String data shows no
            // tooltip.
            @Override
            public String getToolTipText(Object element) {
                if (element != null && element instanceof String) {
                    return (String)element;
                } else {
                    return null;
                }
            }

            @Override
            public void update(ViewerCell cell) {
                cell.setText(cell.getElement().toString());
            }
        });

        // NO_RECREATE keeps one tooltip while the mouse stays over the same area instead of
        // rebuilding it on every move.
        ColumnViewerToolTipSupport.enableFor(licensesViewer, ToolTip.NO_RECREATE);
    }

    /**
     * Create the contents of the diagnostics tab.
     *
     * @param parent The parent composite to use for layout.
     */
    private void createLicenseInfo(Composite parent) {
        // The diagnostics tab stacks, top to bottom, the instructions, a scrollable label for the
        // diagnostics text, and a copy button.
        Label licenseInfoLabel = new Label(parent, SWT.WRAP);
        licenseInfoLabel.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
        licenseInfoLabel.setText(Messages.LicenseManagerDialog_DiagInstructions);

        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        scrolledComposite.setLayout(new FillLayout());

        // The label is the scrolled composite's content; setDiagnostics re-packs it after each
        // change so its size follows the text and the scrollbars appear for long text.
        licenseInfo = new Label(scrolledComposite, SWT.BORDER);
        licenseInfo.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        licenseInfo.setBackground(parent.getBackground());

        // Packing before setContent gives the label an initial size while it is still empty.
        licenseInfo.pack();
        scrolledComposite.setContent(licenseInfo);

        Button copyToClipboardButton = new Button(parent, SWT.PUSH);
        copyToClipboardButton.setText(Messages.LicenseManagerDialog_DiagCopyToClipboard);
        copyToClipboardButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String info = licenseInfo.getText();
                // A new clipboard is made for each click and disposed right after use, because it
                // holds native resources.
                Clipboard cb = new Clipboard(e.display);
                TextTransfer textTransfer = TextTransfer.getInstance();
                cb.setContents(new Object[] {info}, new Transfer[] {textTransfer});
                cb.dispose();
            }
        });
    }

    /**
     * Create the buttons to the right of the table.
     *
     * @param parent The parent composite to use for layout.
     */
    private void createLicenseButtonPanel(Composite parent) {
        // The button panel is the second cell of the two-column grid, centred beside the table and
        // aligned to its top.
        Composite buttonsComposite = new Composite(parent, SWT.NONE);

        buttonsComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, true ));
        // A vertical FillLayout gives both buttons the same width and height, BUTTON_SPACING
        // pixels apart.
        FillLayout buttonsLayout = new FillLayout(SWT.VERTICAL);
        buttonsLayout.spacing = BUTTON_SPACING;
        buttonsComposite.setLayout(buttonsLayout);

        Button addLicButton = new Button(buttonsComposite, SWT.PUSH);
        addLicButton.setText(Messages.LicenseManagerDialog_AddLicense);

        addLicButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent selectionevent) {
                // The wizard dialog is opened and blocks here until closed, after which its
                // license is read.
                ObtainLicenseWizard wiz = new ObtainLicenseWizard();
                WizardDialog obtainLicDialog = new WizardDialog(getShell(), wiz);
                obtainLicDialog.open();

                // The handler is called only when the wizard produced a license, so a wizard that
                // returns none adds nothing.
                if (wiz.getLicense() != null && addLicenseHandler != null) {
                    addLicenseHandler.addLicense(wiz.getLicense());
                }
            }
        });

        delLicButton = new Button(buttonsComposite, SWT.PUSH);
        delLicButton.setText(Messages.LicenseManagerDialog_DeleteLicense);
        delLicButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent selectionevent) {
                if (deleteLicenseHandler != null) {
                    // The index is -1 when no row is selected; the handler must cope with that.
                    deleteLicenseHandler.deleteLicense(licensesTable.getSelectionIndex());
                }
            }
        });
    }

    /**
     * Create a horizontal separator between the license buttons and the
     * toolkit pulldown, spanning both columns of the surrounding composite.
     *
     * @param parent The parent composite to use for layout.
     */
    private void createHorizontalSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spanning two columns makes the separator run under both the table and the button panel.
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    /**
     * Create the composite used for selecting a toolkit.
     *
     * @param parent The parent composite to use for layout.
     */
    private void createToolkitSelectionPanel(Composite parent) {
        Composite toolkitPanel = new Composite(parent, SWT.NONE);
        // The toolkit panel takes the whole last row of the two-column grid.
        toolkitPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        toolkitPanel.setLayout(new GridLayout(2, false));

        Label toolkitInstructions = new Label(toolkitPanel, SWT.LEFT);
        toolkitInstructions.setText(Messages.LicenseManagerDialog_ToolkitInstructions);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(toolkitInstructions);

        // READ_ONLY lets the user pick only from the listed toolkit names.
        toolkitCombo = new Combo(toolkitPanel, SWT.READ_ONLY | SWT.DROP_DOWN);
        toolkitCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        toolkitCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                Combo source = (Combo) event.getSource();

                // Look up the toolkit stored under the selected item's name
                String name = source.getItem(source.getSelectionIndex());
                // This lookup depends on toolkit names being unique. If two toolkits share a name,
                // the one added later replaces the earlier under that key, and both items map to
                // it.
                Toolkit selected = (Toolkit) source.getData(name);

                // Re-picking the toolkit last pushed by setToolkitSelection is ignored.
                // currentToolkit is not updated here, so re-picking a toolkit the user just chose
                // still reaches the handler until the caller pushes a new selection.
                if ( currentToolkit != null && currentToolkit.equals(selected) ) {
                    return;
                }
                if (selectToolkitHandler != null) {
                    selectToolkitHandler.selectToolkit(selected);
                }
            }
        });
        // A disabled placeholder item is shown until setToolkitSelection supplies toolkits.
        toolkitCombo.add(Messages.LicenseManagerDialog_NoAvailableToolkit);
        toolkitCombo.select(0);
        toolkitCombo.setEnabled(false);

        toolkitWarning = new Composite(toolkitPanel,SWT.NONE);
        toolkitWarning.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
        RowLayout layout = new RowLayout();
        layout.pack = true;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.spacing = 0;
        toolkitWarning.setLayout(layout);

        // The warning row starts hidden but still takes its grid space, so showing it later does
        // not shift the layout.
        toolkitWarning.setVisible(false);
        Label warningIcon = new Label(toolkitWarning, SWT.NONE);
        warningIcon.setImage(warningImage);
        Label warningText = new Label(toolkitWarning, SWT.NONE);
        warningText.setText(Messages.LicenseManagerDialog_NoSelectedToolkit);
    }

    @Override
    protected void createDialogBody(Composite parent) {
        // The configuration tab uses a two-column grid: the table and button panel share the first
        // row, and the separator and toolkit panel each span both columns.
        parent.setLayout(new FillLayout());
        TabFolder folder = new TabFolder(parent, SWT.TOP);

        // Configuration tab
        TabItem configItem = new TabItem(folder, SWT.NONE);
        configItem.setText(Messages.LicenseManagerDialog_ConfigTab);

        Composite configComposite = new Composite(folder, SWT.NONE);
        configComposite.setLayout(new GridLayout(2, false));
        configItem.setControl(configComposite);
        // GridLayout places children in creation order, so reordering these calls would move
        // widgets into the wrong cells.
        createLicensesTable(configComposite);
        createLicenseButtonPanel(configComposite);
        createHorizontalSeparator(configComposite);
        createToolkitSelectionPanel(configComposite);

        // Diagnostic tab
        TabItem diagItem = new TabItem(folder, SWT.NONE);
        diagItem.setText(Messages.LicenseManagerDialog_DiagTab);

        Composite diagComposite = new Composite(folder, SWT.NONE);
        diagComposite.setLayout(new GridLayout());
        diagItem.setControl(diagComposite);
        createLicenseInfo(diagComposite);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, registered with OK_ID, so closing the dialog by it yields OK.
        createButton(parent, IDialogConstants.OK_ID, Messages.LicenseManagerDialog_Close, true);
    }

    @Override
    public void create() {
        // Title, message and help registration need the shell and contents that super.create
        // builds.
        super.create();
        setTitle(Messages.LicenseManagerDialog_SubTitle);
        setMessage(Messages.LicenseManagerDialog_Instructions);
        HelpContextIDs.register(getContents(), "com.belbelio.eclipse.licensemanager.LicenseManagerDialog");
    }

    @Override
    public void setLicenses(List<ILicense> licenses) {
        // All rows are rebuilt with a blank icon and no tooltip, so statuses must be pushed again
        // through setLicenseStatus. This method touches the table directly, so it must be called
        // on the UI thread.
        licensesTable.removeAll();
        for (ILicense license : licenses) {
            TableItem t = new TableItem(licensesTable, SWT.NONE);
            t.setData(ILicense.class.getName(), license);
            t.setText(license.getDescription());
            t.setImage(blankImage);
        }
        // An empty list disables the table.
        licensesTable.setEnabled(!licenses.isEmpty());
    }

    @Override
    public void setLicenseStatus(final ILicense license, final LicenseVerifier.Status status, final String message) {
        // We may get called from a different thread so make sure we only do manipulation on the UI thread
        if ( licensesTable.isDisposed()) {
            // The check happens before posting because getDisplay throws on a disposed widget.
            return;
        }

        // Rows are updated later on the UI thread, so a caller on another thread does not wait.
        licensesTable.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Potentially marshall to UI thread so confirm licenses table is valid
                    if (licensesTable.isDisposed()) {
                        // The dialog may have closed between posting and running, so disposal is
                        // checked again.
                        return;
                    }

                    TableItem[] items = licensesTable.getItems();
                    for (TableItem item : items) {
                        ILicense itemLicense = (ILicense) item.getData(ILicense.class.getName());
                        // Licenses are matched by identity, so the argument must be the same
                        // instance given to setLicenses; an equal copy updates no row.
                        if (itemLicense == license) {
                            Image image = blankImage;
                            String tooltip = null;
                            // Only COMPLETE changes the icon: with a message it shows the warning
                            // icon and the message as tooltip, and without one it shows the
                            // success icon. Any other status resets the row to blank with no
                            // tooltip.
                            if (status == LicenseVerifier.Status.COMPLETE) {
                                if ( message != null ) {
                                    image = warningImage;
                                    tooltip = message;
                                }
                                else {
                                    image = successImage;
                                    tooltip = Messages.LicenseManagerDialog_LicenseIsValid;
                                }
                            }
                            item.setImage(image);
                            item.setData(tooltip);
                        }
                    }
                    // Warnings are recounted over all rows after each update. If two rows warn and
                    // one becomes valid, the message stays; once neither warns, it is cleared with
                    // null.
                    boolean hasWarnings = false;
                    for (TableItem item : items) {
                        // Warning rows are found by identity with the shared warning image.
                        if (item.getImage() == warningImage) {
                            hasWarnings = true;
                        }
                    }
                    LicenseManagerDialog.this.setWarningMessage(hasWarnings ? Messages.LicenseManagerDialog_WarningsExist : null);
                }
            });

    }

    @Override
    public void setLicenseSelection(int selection) {
        // Runs directly on the widget, so it must be called on the UI thread.
        licensesTable.setSelection(selection);
    }

    @Override
    public void setToolkitSelection(ToolkitSelection selection) {
        // We may get called from a different thread so make sure we only do manipulation on the UI thread
        if ( toolkitCombo.isDisposed()) {
            // This is the same two-step disposal check as setLicenseStatus, needed because
            // getDisplay throws on a disposed combo.
            return;
        }

        toolkitCombo.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {

                //Potentially marshall to UI thread so confirm toolkit combo is valid
                if (toolkitCombo.isDisposed()) {
                    return;
                }

                Set<Toolkit> available = selection.getAvailableToolkits();
                // currentToolkit is recorded even when nothing is available, so the selection
                // listener compares against the latest pushed value.
                currentToolkit = selection.getSelectedToolkit();

                // With toolkits available, the items are replaced by their names in sorted order,
                // each name keyed to its Toolkit.
                if (!available.isEmpty()) {
                    toolkitCombo.removeAll();
                    Toolkit[] toolkits = sortToolkitsByName(available);

                    Toolkit selected = selection.getSelectedToolkit();
                    for (Toolkit toolkit: toolkits) {
                        toolkitCombo.add(toolkit.getName());
                        toolkitCombo.setData(toolkit.getName(), toolkit);
                    }

                    // With no selected toolkit the combo is left with no selection; if the
                    // selected toolkit's name is not listed, indexOf gives -1 and the combo
                    // ignores the out-of-range select.
                    if (selected != null) {
                        toolkitCombo.select(toolkitCombo.indexOf(selected.getName()));
                    }
                    toolkitCombo.setEnabled(true);
                    toolkitCombo.redraw();
                } else {
                    // With none available, the disabled placeholder returns, as when the panel was
                    // first built.
                    toolkitCombo.removeAll();
                    toolkitCombo.add(Messages.LicenseManagerDialog_NoAvailableToolkit);
                    toolkitCombo.select(0);
                    toolkitCombo.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void showToolkitSelectionWarning(final boolean show){
        // We may get called from a different thread so make sure we only do manipulation on the UI thread
        if ( toolkitWarning.isDisposed()) {
            // This is the same two-step disposal check as the other cross-thread setters.
            return;
        }

        toolkitWarning.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {

                //Potentially marshall to UI thread so confirm toolkit warning is valid
                if (toolkitWarning.isDisposed()) {
                    return;
                }

                // Visibility toggles only; the row's space is reserved either way.
                toolkitWarning.setVisible(show);
                toolkitWarning.redraw();
            }
        });
    }

    /**
     * Sort toolkits by name into alphabetical order
     *
     * @param toolkits List to sort
     * @return Sorted toolkit array
     */
    private Toolkit[] sortToolkitsByName(Set<Toolkit> toolkits) {
        // The set is copied into an array of its size so it can be sorted.
        Toolkit[] sorted = new Toolkit[toolkits.size()];
        toolkits.toArray(sorted);

        // String.compareTo orders by character code and is case-sensitive, so "Zeta" sorts before
        // "alpha".
        Arrays.sort(sorted, new Comparator<Toolkit>() {
            @Override
            public int compare(Toolkit o1, Toolkit o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return sorted;
    }

    @Override
    public void setAddButtonEnabled(boolean enabled) {
        // Intentionally does nothing - the add button is always enabled
    }

    @Override
    public void setDeleteButtonEnabled(boolean enabled) {
        // This also gates the Delete key in the license table.
        delLicButton.setEnabled(enabled);
    }

    @Override
    public void setAddLicenseHandler(IAddLicenseHandler handler) {
        // The handler setters just replace the fields; the listeners read them at event time, so a
        // handler may be changed at any point.
        addLicenseHandler = handler;
    }

    @Override
    public void setDeleteLicenseHandler(IDeleteLicenseHandler handler) {
        deleteLicenseHandler = handler;
    }

    @Override
    public void setSelectLicenseHandler(ISelectLicenseHandler handler) {
        selectLicenseHandler = handler;
    }

    @Override
    public void setSelectToolkitHandler(ISelectToolkitHandler handler) {
        selectToolkitHandler = handler;
    }

    @Override
    public void reportException(final String title, final Exception ex) {
        // This method might be called on a background thread so post to the UI thread
        Shell shell = getShell();
        // The error dialog is posted to the UI thread and shows the exception's localized message
        // under the given title.
        if (shell.isDisposed()) {
            return;
        }
        shell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                MessageDialog.openError(getShell(), title, ex.getLocalizedMessage());
            }
        });
    }

    @Override
    public void logException(String message, Exception ex) {
        // The exception is written at ERROR severity, under the plugin id, to the plugin's log.
        Status status = new Status(IStatus.ERROR, "com.belbelio.eclipse.licensemanager", message, ex);
        Activator.getDefault().getLog().log(status);
    }

    @Override
    public boolean confirmDeleteLicense(ILicense license) {
        // NLS.bind inserts the license description into the question's placeholder.
        String question = NLS.bind(Messages.DeleteLicenseDialog_Question, license.getDescription());

        MessageDialog dialog = new MessageDialog(
                getShell(), Messages.DeleteLicenseDialog_Title, null,
                question, MessageDialog.CONFIRM,
                new String[] { Messages.DeleteLicenseDialog_DeleteButton, Messages.DeleteLicenseDialog_CancelButton }, 0);
        // The dialog blocks until answered; Delete is button index 0, which equals Dialog.OK, so
        // only Delete returns true and any other result, such as Cancel, returns false.
        if (dialog.open() == Dialog.OK) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void confirmRestartEclipse() {
        // Restart is button 0 and the default, so only choosing it restarts the workbench; Not Now
        // does nothing.
        MessageDialog dialog = new MessageDialog(
                getShell(), Messages.RestartDialog_Title, null,
                Messages.RestartDialog_Message, MessageDialog.CONFIRM,
                new String[] { Messages.RestartDialog_RestartEclipse, Messages.RestartDialog_NotNow }, 0);

        if (dialog.open() == Dialog.OK) {
            PlatformUI.getWorkbench().restart();
        }
    }

    @Override
    public void showBusyIndicator(final boolean show) {

        // The shell is captured once so the runnable acts on the same shell it checked.
        final Shell shell = this.getShell();

        // With no shell yet or a disposed one, there is no display to post to.
        if ( shell == null || shell.isDisposed()) {
            return;
        }

        final Display display = shell.getDisplay();

        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (shell.isDisposed()) {
                    return;
                }
                // A null cursor restores the shell's default, clearing the wait cursor.
                Cursor cursor = show ? display.getSystemCursor(SWT.CURSOR_WAIT) : null;
                shell.setCursor(cursor);
            }
        });
    }

    @Override
    public void setDiagnostics(final String diagnostics) {
        // This is the same disposal check before and after posting as the other cross-thread
        // setters.
        if (licenseInfo.isDisposed()) {
            return;
        }
        licenseInfo.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (licenseInfo.isDisposed()) {
                    return;
                }
                // Re-packing resizes the label to the new text, so the scrolled composite shows
                // scrollbars when the text exceeds the visible area.
                licenseInfo.setText(diagnostics);
                licenseInfo.pack();
            }
        });
    }
}
