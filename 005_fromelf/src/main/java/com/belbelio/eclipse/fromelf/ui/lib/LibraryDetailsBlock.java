/*
 * Builds a master/details layout whose master side is a titled section holding a seven-column
 * table of per-object sizes, plus a link that saves the table as CSV. createContent lays out a
 * two-column composite and calls createMasterPart, which calls createTable to fill the viewer from
 * the editor input through LibContentProvider; it then adds a DetailsPart and selects the first
 * row. Viewer selection changes are forwarded to the managed form with the section part as their
 * source. registerPages and createToolBarActions add nothing.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import com.belbelio.eclipse.fromelf.ui.Activator;
import com.belbelio.eclipse.fromelf.ui.SWTUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;

public class LibraryDetailsBlock extends MasterDetailsBlock {

    /**
     * Error texts are looked up once, at class load, and later joined with the target path.
     */
    private static final String COULD_NOT_WRITE_TO = Messages.getString("LibraryDetailsBlock.CouldNotWriteTo"); //$NON-NLS-1$
    private static final String ERROR_OVERWRITING = Messages.getString("LibraryDetailsBlock.ErrorOverwriting"); //$NON-NLS-1$
    /**
     * The owning page is used to reach the editor input, for both the section title and the viewer
     * input.
     */
    private FormPage page;
    /**
     * Set by createTable; createContent and getCsv read it only after that.
     */
    private TableViewer viewer;

    public LibraryDetailsBlock(FormPage page) {
        this.page = page;
    }

    @Override
    public void createContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();

        GridLayout layout = new GridLayout();
        form.getBody().setLayout(layout);
        Composite contents = new Composite(form.getBody(), SWT.NONE);
        contents.setData("form", managedForm); //$NON-NLS-1$
        toolkit.adapt(contents, false, false);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        contents.setLayoutData(data);
        contents.setMenu(form.getBody().getMenu());
        GridLayout contentLayout = new GridLayout();
        // Two columns: the master section on the left and the details page book on the right.
        contentLayout.numColumns = 2;
        contents.setLayout(contentLayout);

        createMasterPart(managedForm, contents);

        // detailsPart is the field inherited from MasterDetailsBlock.
        detailsPart = new DetailsPart(managedForm, contents, SWT.NULL);
        // Finds any ScrolledPageBook child of contents, such as the one the details part adds, and
        // gives it fill-and-grab layout data so it takes the remaining space.
        Control[] controls = contents.getChildren();
        for (Control c : controls) {
            if (c instanceof ScrolledPageBook) {
                ScrolledPageBook pageBook = (ScrolledPageBook) c;
                data = new GridData(GridData.FILL, GridData.FILL, true, true);
                pageBook.setLayoutData(data);
            }
        }
        managedForm.addPart(detailsPart);

        registerPages(detailsPart);
        createToolBarActions(managedForm);

        form.updateToolBar();

        // An empty table returns null here and nothing is selected; otherwise selecting the first
        // row fires the selection listener, which notifies the managed form.
        Object firstObject = viewer.getElementAt(0);
        if (firstObject != null)
            viewer.setSelection(new StructuredSelection(firstObject));
    }

    /**
     * Builds the titled section, the table and the save-as-CSV link; the section does not grab
     * horizontal space, so its width follows the table.
     */
    protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
        FormToolkit toolkit = managedForm.getToolkit();

        Section contentSection = toolkit.createSection(parent, Section.TITLE_BAR);
        contentSection.marginWidth = 10;
        GridData data = new GridData(GridData.FILL, GridData.FILL, false, true);
        contentSection.setLayoutData(data);
        contentSection.setText(Messages.getString("LibraryDetailsBlock.OverView") + page.getEditor().getEditorInput().getName()); //$NON-NLS-1$
        final Composite client = toolkit.createComposite(contentSection, SWT.WRAP);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        client.setLayoutData(data);

        toolkit.paintBordersFor(client);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        client.setLayout(layout);

        // The table spans both columns of the client grid, so the icon label and the link share
        // the row below it.
        final Table table = createTable(managedForm, toolkit, contentSection, client);
        data = new GridData(GridData.FILL_VERTICAL);
        data.horizontalSpan = 2;
        // A small preferred height, so the vertical fill rather than the row count sets the
        // table's height.
        data.heightHint = 45;
        table.setLayoutData(data);

        ImageDescriptor iconImageDescriptor = Activator.getImageDescriptor("save_to_csv.gif");  //$NON-NLS-1$
        // The image is created here and must be disposed explicitly; the dispose listener ties its
        // lifetime to the label that shows it.
        final Image saveToCsvImage = iconImageDescriptor.createImage();

        Label saveLabel = new Label(client, SWT.NULL);
        saveLabel.setImage(saveToCsvImage);
        saveLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                saveToCsvImage.dispose();
            }
        });

        final Hyperlink link = toolkit.createHyperlink(client, Messages.getString("LibraryDetailsBlock.SaveCSV"), SWT.WRAP);  //$NON-NLS-1$
        // Asks for a path, makes sure it ends in .csv, removes any existing file, creates a new
        // one and writes getCsv(table) into it. Each failure shows an error box and ends the
        // action.
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                // A null path ends the action without writing anything.
                String path = SWTUtil.getPathFromDialogSafe(client);
                if (path == null)
                    return;

                // tack on a .csv to the name only if its *not* already there
                if (!path.toLowerCase().endsWith(".csv")) { //$NON-NLS-1$
                    path += ".csv"; //$NON-NLS-1$
                    if (new File(path).exists()) {
                        MessageBox overwriteCheck = new MessageBox(client.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                        overwriteCheck.setText(com.belbelio.eclipse.fromelf.ui.Messages.getString("SWTUtil.Confirm")); //$NON-NLS-1$
                        overwriteCheck.setMessage(path + com.belbelio.eclipse.fromelf.ui.Messages.getString("SWTUtil.AlreadyExists")); //$NON-NLS-1$
                        // Any answer other than Yes, including closing the box, cancels the save.
                        if (overwriteCheck.open() != SWT.YES)
                            return;
                    }
                }
                // An existing file is deleted first so that createNewFile can make a fresh one; if
                // the deletion fails, the save stops with an error box.
                File file = new File(path);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        MessageBox box = new MessageBox(client.getShell(), SWT.ICON_ERROR);
                        box.setText(ERROR_OVERWRITING + path);
                        box.setMessage(COULD_NOT_WRITE_TO + path);
                        box.open();
                        return;
                    }
                }
                PrintStream pStream = null;
                try {
                    // createNewFile returns false while the path is still taken, which also
                    // leads to this message.
                    boolean success = file.createNewFile();
                    if (!success) {
                        MessageBox box = new MessageBox(client.getShell(), SWT.ICON_ERROR);
                        box.setText(ERROR_OVERWRITING + path);
                        box.setMessage(COULD_NOT_WRITE_TO + path);
                        box.open();
                        return;
                    }
                    // Opening a PrintStream on a File throws FileNotFoundException, which is an
                    // IOException, but print itself never throws and only sets an error flag; the
                    // finally block closes the stream on every path.
                    pStream = new PrintStream(file);
                    pStream.print(getCsv(table));
                } catch (IOException e1) {
                    MessageBox box = new MessageBox(client.getShell(), SWT.ICON_ERROR);
                    box.setText(Messages.getString("LibraryDetailsBlock.ErrorWriting") + path); //$NON-NLS-1$
                    box.setMessage(COULD_NOT_WRITE_TO + path);
                    box.open();
                } finally {
                    if (pStream != null) {
                        pStream.close();
                    }
                }
            }
        });
    }

    /**
     * Creates the seven columns in the fixed order that ObjectLabelProvider's indices expect,
     * wires the viewer to LibContentProvider and the label provider, and sizes the columns.
     */
    private Table createTable(final IManagedForm managedForm, FormToolkit toolkit, Section contentSection, Composite client) {
        // SWT.MULTI allows several rows to be selected at once.
        final Table table = toolkit.createTable(client, SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText(Messages.getString("LibraryDetailsBlock.Name"));  //$NON-NLS-1$

        TableColumn codeColumn = new TableColumn(table, SWT.RIGHT);
        codeColumn.setText(Messages.getString("LibraryDetailsBlock.Code")); //$NON-NLS-1$

        TableColumn roColumn = new TableColumn(table, SWT.RIGHT);
        roColumn.setText(Messages.getString("LibraryDetailsBlock.RO")); //$NON-NLS-1$

        TableColumn rwColumn = new TableColumn(table, SWT.RIGHT);
        rwColumn.setText(Messages.getString("LibraryDetailsBlock.RW")); //$NON-NLS-1$

        TableColumn ziColumn = new TableColumn(table, SWT.RIGHT);
        ziColumn.setText(Messages.getString("LibraryDetailsBlock.ZI")); //$NON-NLS-1$

        TableColumn debugColumn = new TableColumn(table, SWT.RIGHT);
        debugColumn.setText(Messages.getString("LibraryDetailsBlock.Debug")); //$NON-NLS-1$

        TableColumn totalColumn = new TableColumn(table, SWT.RIGHT);
        totalColumn.setText(Messages.getString("LibraryDetailsBlock.Total")); //$NON-NLS-1$

        contentSection.setClient(client);

        // The SectionPart is registered with the managed form and used as the source of every
        // selection event forwarded from the viewer.
        final SectionPart sectionPart = new SectionPart(contentSection);
        managedForm.addPart(sectionPart);

        viewer = new TableViewer(table);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                managedForm.fireSelectionChanged(sectionPart, event.getSelection());
            }
        });

        LibContentProvider contentProvider = new LibContentProvider();
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new ObjectLabelProvider());
        // The editor input becomes the viewer input, which is handed to LibContentProvider. A
        // file it cannot read is named in the form's header.
        viewer.setInput(page.getEditor().getEditorInput());
        // A non-null error from the provider is shown as an error message in the form header.
        if (contentProvider.getError() != null)
            managedForm.getForm().setMessage(contentProvider.getError(), IMessageProvider.ERROR);

        // Each column is made the sort column before it is packed, so its width leaves room for
        // the sort indicator. Afterwards the Name column is left showing the indicator, but no
        // comparator is set on this viewer, so the rows stay in the provider's order.
        for (TableColumn column : table.getColumns()) {
            table.setSortColumn(column);
            table.setSortDirection(SWT.DOWN);
            column.pack();
        }
        table.setSortColumn(nameColumn);
        table.setSortDirection(SWT.DOWN);
        table.pack();
        return table;
    }

    /**
     * The table as CSV: the column names, then one line per row, cells as the table shows them.
     */
    private String getCsv(Table table) {
        // The header line comes first, then one line per row. Each cell is followed by a comma,
        // and SWTUtil.replaceLastChar is called with '\n' at the end of each line.
        StringBuilder csv = new StringBuilder();
        for (TableColumn column : table.getColumns()) {
            csv.append(column.getText()).append(',');
        }
        SWTUtil.replaceLastChar(csv, '\n');
        ITableLabelProvider labels = (ITableLabelProvider) viewer.getLabelProvider();
        // Stops at the first index with no element; for example, three rows visit i = 0, 1 and 2.
        for (int i = 0; viewer.getElementAt(i) != null; i++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                csv.append(labels.getColumnText(viewer.getElementAt(i), c)).append(',');
            }
            SWTUtil.replaceLastChar(csv, '\n');
        }
        return csv.toString();
    }

    /**
     * Casts each element to LibContentProvider.ObjectSizes. Column 0 is the name and columns 1 to
     * 5 are the code, RO, RW, ZI and debug sizes in decimal; any other index, such as 6, gives
     * getTotal().
     */
    private class ObjectLabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            LibContentProvider.ObjectSizes sizes = (LibContentProvider.ObjectSizes) element;
            switch (columnIndex) {
            case 0:
                return sizes.name;
            case 1:
                return Long.toString(sizes.code);
            case 2:
                return Long.toString(sizes.ro);
            case 3:
                return Long.toString(sizes.rw);
            case 4:
                return Long.toString(sizes.zi);
            case 5:
                return Long.toString(sizes.debug);
            default:
                return Long.toString(sizes.getTotal());
            }
        }

        @Override
        public void addListener(ILabelProviderListener listener) {
            // Nothing to do here
        }

        @Override
        public void dispose() {
            // Nothing to do here
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            // Nothing to do here
        }
    }

    /**
     * Adds no toolbar actions; createContent still calls it before form.updateToolBar().
     */
    @Override
    protected void createToolBarActions(final IManagedForm managedForm) {

    }

    /**
     * Registers no pages, so the details part has no page to show for a selected row.
     */
    @Override
    protected void registerPages(DetailsPart detailsPart) {
    }
}
