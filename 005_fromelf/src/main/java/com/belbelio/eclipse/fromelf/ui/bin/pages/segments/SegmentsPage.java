/*
 * Shows the segments of an ELF file as a sortable table on a form page. createFormContent first
 * creates an observable holder for the parsed ELFFile. It then builds the table and binds a second
 * observable to that holder, so each file stored in the holder becomes the viewer's input; the
 * holder must exist before the table area is built, because the binding uses it. update parses the
 * page's file through FileFactory, stores the result in the holder, and reports success or the
 * caught exception through writeError. Clicking a column header changes the shared comparator's
 * column and direction and refreshes the viewer.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.segments;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.imagereader.nelf.ELFSegment;
import com.belbelio.eclipse.fromelf.ui.FileFactory;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.ElfSegmentContentProvider;
import com.belbelio.eclipse.fromelf.ui.bin.pages.FromElfPage;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class SegmentsPage extends FromElfPage {

	///
	/// Constructors
	///

	public SegmentsPage(BinEditor editor, String id) {
		super(editor, id, TITLE, null);
	}

	///
	/// Protected methods
	///

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		final ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		Composite contents = form.getBody();
		GridLayout layout = new GridLayout();
		contents.setLayout(layout);
		toolkit.adapt(contents, false, false);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(data);
		contents.setMenu(form.getBody().getMenu());

		// Holder for the current ELFFile. doSetValue keeps the file in a local field before the
		// superclass notifies listeners, and doGetValue returns that field, so reads always see
		// the latest file.
		elfModelObserver = new WritableValue() {
			private ELFFile model;

			@Override
			public void doSetValue(Object value) {
				model = (ELFFile) value;
				super.doSetValue(value);
			}

			@Override
			public Object getValueType() {
				return ELFFile.class;
			}

			@Override
			public Object doGetValue() {
				return model;
			}
		};

		// The table is built only after the holder exists, because createElfSegmentsArea binds to
		// it; update then runs once to load the file.
		createElfSegmentsArea(toolkit, contents);
		form.layout(true);

		update();
	}

	///
	/// Private methods
	///

	private void addTableColumn(TableViewer viewer, int number, String prompt, String tooltip, int alignment, int weight) {
		Table table = viewer.getTable();
		// Inserting at position number keeps each column's table index equal to its
		// SegmentLabelProvider constant. The label provider, the comparator and the header
		// listener all rely on that index.
		TableColumn column = new TableColumn(table, alignment, number);
		column.setToolTipText(tooltip);
		column.addSelectionListener(getSelectionAdapter(viewer, number));
		column.setText(prompt);
		// set minWidth to the header text width
		column.pack();
		int nameWidth = column.getWidth();
		// The cast relies on createElfSegmentsArea having set a TableColumnLayout on the table's
		// parent before any column is added.
		TableColumnLayout layout = (TableColumnLayout) table.getParent().getLayout();
		// The column grows by its weight's share of the spare width but never shrinks below its
		// header width; a weight of 0 keeps it at that minimum.
		layout.setColumnData(column, new ColumnWeightData(weight, nameWidth));
	}

	private void createElfSegmentsArea(FormToolkit toolkit, Composite parent) {
		Table segmentTable = toolkit.createTable(parent, SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
		segmentTable.setLayoutData(data);
		TableViewer viewer = new TableViewer(segmentTable);
		viewer.setContentProvider(new ElfSegmentContentProvider());
		viewer.setLabelProvider(new SegmentLabelProvider());
		// The page-wide comparator is shared with the header listeners, which change its column
		// and direction.
		viewer.setComparator(comparator); 

		// use a column layout for the table's parent
		TableColumnLayout tcLayout = new TableColumnLayout();
		// Replaces the GridLayout set in createFormContent. It must come before the addTableColumn
		// calls, which cast the parent's layout to TableColumnLayout.
		parent.setLayout(tcLayout);
		// Columns are added in index order 0 to 6. The number column has weight 0, and the other
		// six share the spare width equally at weight 20.
		addTableColumn(viewer, SegmentLabelProvider.NUMBER_INDEX, NUMBER, NUMBER_TOOLTIP, SWT.RIGHT, 0);
		addTableColumn(viewer, SegmentLabelProvider.TYPE, TYPE, TYPE_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, SegmentLabelProvider.VIRTUAL_ADDRESS_INDEX, VIRTUAL_ADDRESS, VIRTUAL_ADDRESS_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, SegmentLabelProvider.PHYSICAL_ADDRESS_INDEX, PHYSICAL_ADDRESS, PHYSICAL_ADDRESS_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, SegmentLabelProvider.MEM_SIZE_INDEX, MEM_SIZE, MEM_SIZE_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, SegmentLabelProvider.FILE_SIZE_INDEX, FILE_SIZE, FILE_SIZE_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, SegmentLabelProvider.FLAGS, FLAGS, FLAGS_TOOLTIP, SWT.RIGHT, 20);

		segmentTable.setHeaderVisible(true);
		// Target side of the binding. Setting it makes the model the viewer's input, which the
		// content provider turns into rows, and then selects the first row.
		IObservableValue tableObserver = new WritableValue() {

			@Override
			public void doSetValue(Object value) {
				viewer.setInput(value);

				// getElementAt returns null for an empty table, so nothing is selected in that
				// case.
				Object first = viewer.getElementAt(0);

				if (first != null) {
					viewer.setSelection(new StructuredSelection(first));
				}
				super.doSetValue(value);
			}
		};

		DataBindingContext dbc = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));
		// Binds the table observable to the ELFFile holder, so each file that update stores is
		// pushed into the viewer.
		dbc.bindValue(tableObserver, elfModelObserver, null, null);
	}

	/**
	 * Sorts rows by the numeric value behind the current sort column, starting with the number
	 * column in ascending order.
	 */
	public class SectionsComparator extends ViewerComparator {

		public int getDirection() {
			return (direction);
		}

		/**
		 * Choosing the current column flips the direction, while choosing another column makes it
		 * current and sorts ascending. For example, from the start a click on Number gives
		 * descending; a click on Type then gives Type ascending, and a second click on Type gives
		 * descending.
		 */
		public void setColumn(int column) {
			if (column == currentSortColumn) {
				direction = (direction == SWT.UP) ? SWT.DOWN : SWT.UP;
			}
			else {
				currentSortColumn = column;
				direction = SWT.UP;
			}
		}
		
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			ELFSegment section1 = (ELFSegment) e1;
			ELFSegment section2 = (ELFSegment) e2;
			long a;
			long b;

			switch (currentSortColumn) {
			case SegmentLabelProvider.NUMBER_INDEX:
				a = section1.getNumber();
				b = section2.getNumber();
				break;
			case SegmentLabelProvider.TYPE:
				a = section1.getType();
				b = section2.getType();
				break;
			case SegmentLabelProvider.VIRTUAL_ADDRESS_INDEX:
				a = section1.getVirtualAddress();
				b = section2.getVirtualAddress();
				break;
			case SegmentLabelProvider.PHYSICAL_ADDRESS_INDEX:
				a = section1.getPhysicalAddress();
				b = section2.getPhysicalAddress();
				break;
			case SegmentLabelProvider.MEM_SIZE_INDEX:
				a = section1.getSizeInMemory();
				b = section2.getSizeInMemory();
				break;
			case SegmentLabelProvider.FILE_SIZE_INDEX:
				a = section1.getSizeInFile();
				b = section2.getSizeInFile();
				break;
			case SegmentLabelProvider.FLAGS:
				a = section1.getFlags();
				b = section2.getFlags();
				break;
			default:
				a = 0;
				b = 0;
				break;
			}
			// The sign of the difference gives -1, 0 or 1. A column index outside 0 to 6 compares
			// every pair as equal.
			int result = Long.signum(a - b);

			// DOWN negates the result, reversing the ascending order.
			return (direction == SWT.DOWN) ? -result : result;
		}

		private int currentSortColumn = SegmentLabelProvider.NUMBER_INDEX;
		private int direction = SWT.UP;
	}

	/**
	 * Builds the header listener for one column index. It updates the comparator first, then
	 * copies the comparator's column and direction to the table's sort indicator, and refreshes so
	 * the viewer re-sorts.
	 */
	private SelectionAdapter getSelectionAdapter(TableViewer viewer, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				Table table = viewer.getTable();
				final int dir = comparator.getDirection();

				table.setSortColumn(table.getColumn(index));
				table.setSortDirection(dir);
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	@Override
	protected void update() {
		try {
			// Any exception from parsing the file or from pushing it through the binding is caught
			// and passed to writeError; on success writeError receives null.
			ELFFile ef = FileFactory.createElfFile(getFile());

			elfModelObserver.setValue(ef);
			super.writeError(null);
		}
		catch (Exception e) {
			super.writeError(e);
		}
	}

	///
	/// Private fields
	///

	private final SectionsComparator comparator = new SectionsComparator();

	/**
	 * Created in createFormContent; update writes each parsed file to it.
	 */
	private IObservableValue elfModelObserver;

	/**
	 * Each label is resolved once, when the class loads; a missing key yields the "!key!" text
	 * from Messages rather than an exception.
	 */
	private static final String TITLE = Messages.getString("SegmentsPage.Title");
	private static final String NUMBER = Messages.getString("SegmentsPage.Number");
	private static final String NUMBER_TOOLTIP = Messages.getString("SegmentsPage.NumberTooltip");
	private static final String VIRTUAL_ADDRESS = Messages.getString("SegmentsPage.VirtualAddress");
	private static final String VIRTUAL_ADDRESS_TOOLTIP = Messages.getString("SegmentsPage.VirtualAddressTooltip");
	private static final String PHYSICAL_ADDRESS = Messages.getString("SegmentsPage.PhysicalAddress");
	private static final String PHYSICAL_ADDRESS_TOOLTIP = Messages.getString("SegmentsPage.PhysicalAddressTooltip");
	private static final String MEM_SIZE = Messages.getString("SegmentsPage.MemSize");
	private static final String MEM_SIZE_TOOLTIP = Messages.getString("SegmentsPage.MemSizeTooltip");
	private static final String FILE_SIZE = Messages.getString("SegmentsPage.FileSize");
	private static final String FILE_SIZE_TOOLTIP = Messages.getString("SegmentsPage.FileSizeTooltip");
	private static final String TYPE = Messages.getString("SegmentsPage.Type");
	private static final String TYPE_TOOLTIP = Messages.getString("SegmentsPage.TypeTooltip");
	private static final String FLAGS = Messages.getString("SegmentsPage.Flags");
	private static final String FLAGS_TOOLTIP = Messages.getString("SegmentsPage.FlagsTooltip");
}
