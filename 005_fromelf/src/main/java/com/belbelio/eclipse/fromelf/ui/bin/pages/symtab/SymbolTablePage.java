/*
 * Shows the symbols of an ELF file in an eight-column SWT table on a form page of a BinEditor.
 * createFormContent builds the table, hands rows to a SymbolTableContentProvider, installs the
 * label provider and the shared SymbolsComparator, and then calls update, which sets the page's
 * file as the viewer input. A header click goes through getSelectionAdapter: the comparator
 * records the column and direction, the header shows the sort indicator, the provider re-sorts and
 * the viewer refreshes. The *_INDEX constants tie column creation, label text and comparison to
 * the same positions, so all three must change together.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.symtab;

import com.belbelio.debug.core.imagereader.nelf.ELFSymbol;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.SymbolTableContentProvider;
import com.belbelio.eclipse.fromelf.ui.bin.pages.FromElfPage;
import com.belbelio.util.HexNumberHelper;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * SymbolTablePage provides a view on an SWT table displaying a linked ARM ELF Symbol table.
 */
public class SymbolTablePage extends FromElfPage {

    /**
     * Header labels are looked up once, at class load; a key missing from the bundle shows in the
     * header as !key!.
     */
    private static final String SIZE       = Messages.getString("SymbolTablePage.Size"); //$NON-NLS-1$
    private static final String VISIBILITY = Messages.getString("SymbolTablePage.Vis"); //$NON-NLS-1$
    private static final String SECTION    = Messages.getString("SymbolTablePage.Sect"); //$NON-NLS-1$
    private static final String TYPE       = Messages.getString("SymbolTablePage.Type"); //$NON-NLS-1$
    private static final String BINDING    = Messages.getString("SymbolTablePage.Bind"); //$NON-NLS-1$
    private static final String NAME       = Messages.getString("SymbolTablePage.Name"); //$NON-NLS-1$
    private static final String ADDRESS    = Messages.getString("SymbolTablePage.Addr"); //$NON-NLS-1$
    private static final String NUMBER     = Messages.getString("SymbolTablePage.Num");  //$NON-NLS-1$
    
    /**
     * Column positions, left to right: createColumn inserts each column at its index, and both
     * getColumnText and SymbolsComparator.compare switch on these same values.
     */
    private static final int NUMBER_INDEX   = 0;
    private static final int ADDRESS_INDEX  = 1;
    private static final int NAME_INDEX     = 2;
    private static final int BIND_INDEX     = 3;
    private static final int TYPE_INDEX     = 4;
    private static final int SEC_INDEX      = 5;
    private static final int VIS_INDEX      = 6;
    private static final int SIZE_INDEX     = 7;   

    /**
     * Width argument for HexNumberHelper.longToHexString, chosen per symbol by is64Bit(): 8 for
     * 32-bit symbols and 16 for 64-bit ones.
     */
    private static final int ADDRESS_SIZE = 8;
    private static final int ADDRESS_SIZE_64 = 16;

    /**
     * Both are created in createFormContent and stay null until then, so update and the header
     * listeners depend on that method having run first.
     */
    private TableViewer viewer;
    private SymbolTableContentProvider provider;

    /**
     * One comparator instance is shared by the viewer and every header listener, so the sort
     * column and direction carry over from one click to the next.
     */
    private final SymbolsComparator comparator = new SymbolsComparator();

    private static final String title = Messages.getString("SymbolTablePage.title");  //$NON-NLS-1$

    public SymbolTablePage(BinEditor editor, String id) {
        super(editor, id, title, null);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);

        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();

        Composite contents = form.getBody();
        GridLayout layout = new GridLayout();
        contents.setLayout(layout);
        toolkit.adapt(contents, false, false);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        contents.setLayoutData(data);
        contents.setMenu(form.getBody().getMenu());

        // With SWT.VIRTUAL, table items are created only as rows need them, and the rows are
        // filled through the content provider; FULL_SELECTION highlights the whole row.
        Table table = toolkit.createTable(contents, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        // A small preferred height means the fill-and-grab layout data, not the number of rows,
        // decides how tall the table is inside the form.
        data.heightHint = 45;
        table.setLayoutData(data);
	
        viewer = new TableViewer(table);
        // The table starts empty; rows come only once update sets the input.
        viewer.setItemCount(0);

        // The provider keeps the viewer it was built with, and the sort listener later calls
        // sortSymbols on this same instance.
        provider = new SymbolTableContentProvider(viewer);
        viewer.setContentProvider(provider);

        // Columns are created before the label provider and comparator are attached, so the
        // indices those use already name real columns.
        createColumns(table, viewer);
        viewer.setLabelProvider(getLabelProvider());
        viewer.setComparator(comparator);

        // Make sure all the columns are big enough to display every possible thing
        table.pack();

        // Now update the content
        update(); 
    }


    /**
     * Maps an ELFSymbol and a column index to cell text and never supplies images; the listener
     * methods do nothing because these labels never change for a given element.
     */
    private ITableLabelProvider getLabelProvider() {
        return new ITableLabelProvider() {

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {

                if (element instanceof ELFSymbol) {
                    ELFSymbol symbol = (ELFSymbol) element;
                    // For example, a symbol whose is64Bit() is true gets a width of 16 for both
                    // its address and its size.
                    int addressSize = symbol.is64Bit() ? ADDRESS_SIZE_64 : ADDRESS_SIZE;
                    switch (columnIndex) {
                        case NUMBER_INDEX:
                            return Integer.toString(symbol.getSymbolNumber());

                        case ADDRESS_INDEX:	    
                            // A negative value is rendered as an empty cell; see renderAsHex.
                            return renderAsHex(symbol.getValue(), addressSize);

                        case SIZE_INDEX:  	    
                            return renderAsHex(symbol.getSize(), addressSize);
                                
                        case TYPE_INDEX:
                            return symbol.getType();

                        case NAME_INDEX:
                            return symbol.getSymbolName();

                        case BIND_INDEX:
                            return symbol.getBind();

                        case SEC_INDEX:
                            return symbol.getSec();

                        case VIS_INDEX:
                            return symbol.getVis();

                        // Any index outside 0..7 throws, so a new column also needs a case here.
                        default:
                            throw new RuntimeException("Supplied with unknown column index");  //$NON-NLS-1$
                    }
                }
                else {
                    // The viewer must only ever hold ELFSymbol elements; anything else throws.
                    throw new RuntimeException("Received an input that was not a Symbol");     //$NON-NLS-1$
                }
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
            public void addListener(ILabelProviderListener listener) {
                // Nothing to do here
            }

            @Override
            public void removeListener(ILabelProviderListener listener) {
                // Nothing to do here
            }
        };
    }

    /**
     * Negative values, such as -1, give an empty string, and any other value is formatted by
     * HexNumberHelper at the given width.
     */
    private String renderAsHex(long value, int size) {
        if( value < 0 ) 
            return new String();
        else 
            return HexNumberHelper.longToHexString(value, size);
    }

    /**
     * Each sample string is measured only to set the starting width of its column; the header text
     * replaces it inside createColumn.
     */
    private void createColumns(final Table table, final TableViewer viewer) {
        createColumn(table, NUMBER, "1234567", SWT.LEFT, NUMBER_INDEX); //$NON-NLS-1$
        createColumn(table, ADDRESS, "0xDEADBEEF01234567", SWT.LEFT, ADDRESS_INDEX); //$NON-NLS-1$
        createColumn(table, NAME, "This is a String indicative of symbol name length", SWT.LEFT, NAME_INDEX); //$NON-NLS-1$
        createColumn(table, BINDING, "ABCD", SWT.LEFT, BIND_INDEX); //$NON-NLS-1$
        createColumn(table, TYPE, "ABCD", SWT.LEFT, TYPE_INDEX); //$NON-NLS-1$
        createColumn(table, SECTION, "ABCD", SWT.LEFT, SEC_INDEX); //$NON-NLS-1$
        createColumn(table, VISIBILITY, "ABCD", SWT.LEFT, VIS_INDEX); //$NON-NLS-1$
        createColumn(table, SIZE, "0xDEADBEEF01234567", SWT.LEFT, SIZE_INDEX); //$NON-NLS-1$
    }

    /**
     * Packs the column twice, once around the sample text and once around the header while it is
     * the sort column, so the arrow's width is included, and keeps the wider. For example, sample
     * 120 px and header 80 px gives 120; sample 40 px and header 60 px gives 65, because the
     * header case adds 5 pixels.
     */
    private TableColumn createColumn(Table table, String name, String dummyInput, int pos, int index) {
        // Create Column
        TableColumn column = new TableColumn(table, pos, index);

        // Make sure we're wide enough for that dummy input
        column.setText(dummyInput);
        column.pack();
        int widthDummy = column.getWidth();
        // And wide enough to display that column name and the little 
        // arrow that indicates the sort order
        column.setText(name);
        // Each listener is bound to this column's index, so a click sorts by this column.
        column.addSelectionListener(getSelectionAdapter(viewer, index));
        // Making this the sort column before packing means the measured width includes the sort
        // indicator.
        table.setSortColumn(column);
        column.pack();
        int widthNameAndSortIndicator = column.getWidth();
        // But we don't want any wider than it has to be
        if (widthDummy > widthNameAndSortIndicator) {
            column.setWidth(widthDummy);
        } else {
            column.setWidth(widthNameAndSortIndicator + 5);
        }
        return column;
    }

    @Override
    protected void update() {
        try {
            // The page's file becomes the viewer input; any exception, including one raised while
            // loading symbols, is passed to writeError instead of propagating.
            viewer.setInput(getFile());
        } catch (Exception e) {
            writeError(e);
        }
    }

    /**
     * The order matters: setColumn has to run before getDirection so the header arrow shows the
     * new direction, and the provider re-sorts its symbols before refresh redraws the rows.
     */
    private SelectionAdapter getSelectionAdapter(final TableViewer viewer, final int index) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                comparator.setColumn(index);
                int dir = comparator.getDirection();
                Table table = viewer.getTable();
                table.setSortColumn(table.getColumn(index));
                table.setSortDirection(dir);
                provider.sortSymbols();
                viewer.refresh();
            }
        };
        return selectionAdapter;
    }

    /**
     * Holds the current sort column and direction, starting with the number column ascending.
     * setColumn toggles the direction when the same column is clicked again and resets to
     * ascending for a new column: clicking Name gives Name up, clicking Name again gives down, and
     * clicking Address then gives Address up.
     */
    public class SymbolsComparator extends ViewerComparator {
        private int currentSortColumn = NUMBER_INDEX;
        private int direction = SWT.UP;

        public int getDirection() {
            return this.direction;
        }

        public void setColumn(int column) {
            if (column == this.currentSortColumn) {
                // Same column as last sort; toggle the direction
                this.direction = this.direction == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                currentSortColumn = column;
                this.direction = SWT.UP;
            }	
        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            ELFSymbol symbol1 = ((ELFSymbol) e1);
            ELFSymbol symbol2 = ((ELFSymbol) e2);
            int result = 0;
            switch (currentSortColumn) {
            case NUMBER_INDEX:
                // For example, symbol numbers 3 and 7 give signum(-4) = -1, so symbol 3 sorts
                // first when ascending.
                result = Long.signum(symbol1.getSymbolNumber() - symbol2.getSymbolNumber()); 
                break;
            case ADDRESS_INDEX:
                try
                {
                    result = (symbol1.getValueAsAddress().compareTo(symbol2.getValueAsAddress()));
                }
                catch (DebugException e)
                {
                    // If either address cannot be produced, the result stays 0 and the pair counts
                    // as equal.
                    break;
                }
                break; 
            case SIZE_INDEX:
                result = Long.signum(symbol1.getSize() - symbol2.getSize());
                break;
            case TYPE_INDEX:
                result = (symbol1.getType().compareTo(symbol2.getType()));
                break;
            case NAME_INDEX:
                result = (symbol1.getSymbolName().compareTo(symbol2.getSymbolName()));    
                break;
            case BIND_INDEX:
                result = (symbol1.getBind().compareTo(symbol2.getBind()));
                break;
            case SEC_INDEX:
                result = (symbol1.getSec().compareTo(symbol2.getSec()));
                break;
            case VIS_INDEX:
                result = (symbol1.getVis().compareTo(symbol2.getVis()));
                break;
            }
            // Descending order is obtained by negating the ascending result.
            if (direction == SWT.DOWN) {
                result = -result;
            }
            return result;
        }
    }
}
