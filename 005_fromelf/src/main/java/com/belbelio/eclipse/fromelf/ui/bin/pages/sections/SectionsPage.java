/*
 * Lists the sections of the editor's ELF file in a sortable table. createFormContent creates a
 * holder observable for the parsed ELFFile, then createElfSectionsArea builds the viewer with
 * ElfSectionContentProvider, SectionLabelProvider and the shared comparator, adds seven columns
 * and binds a table-refreshing observable to the holder. update parses the file and sets the
 * holder; the binding passes the file to the viewer as input and the first row is selected.
 * Clicking a column header makes the comparator sort by that column, toggling the direction when
 * the same header is clicked again.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.sections;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.imagereader.nelf.ELFSection;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.eclipse.fromelf.ui.FileFactory;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.contentProviders.ElfSectionContentProvider;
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

public class SectionsPage extends FromElfPage {

	private static final String TITLE = Messages.getString("SectionsPage.Title");
	private static final String NUMBER = Messages.getString("SectionsPage.Number");
	private static final String NUMBER_TOOLTIP = Messages.getString("SectionsPage.NumberTooltip");
	private static final String NAME = Messages.getString("SectionsPage.Name");
	private static final String NAME_TOOLTIP = Messages.getString("SectionsPage.NameTooltip");
	private static final String OFFSET = Messages.getString("SectionsPage.Offset");
	private static final String OFFSET_TOOLTIP = Messages.getString("SectionsPage.OffsetTooltip");
	private static final String ADDRESS = Messages.getString("SectionsPage.Address");
	private static final String ADDRESS_TOOLTIP = Messages.getString("SectionsPage.AddressTooltip");
	private static final String SIZE = Messages.getString("SectionsPage.Size");
	private static final String SIZE_TOOLTIP = Messages.getString("SectionsPage.SizeTooltip");
	private static final String TYPE = Messages.getString("SectionsPage.Type");
	private static final String TYPE_TOOLTIP = Messages.getString("SectionsPage.TypeTooltip");
	private static final String FLAGS = Messages.getString("SectionsPage.Flags");
	private static final String FLAGS_TOOLTIP = Messages.getString("SectionsPage.FlagsTooltip");

	/**
	 * Holds the parsed ELFFile; null until createFormContent runs, and the binding forwards each
	 * value written here to the table.
	 */
	private IObservableValue elfModelObserver;

	public SectionsPage(BinEditor editor, String id) {
		super(editor, id, TITLE, null);
	}

	/**
	 * Creates page contents.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		ScrolledForm form = managedForm.getForm();

		FormToolkit toolkit = managedForm.getToolkit();

		Composite contents = form.getBody();
		GridLayout layout = new GridLayout();
		contents.setLayout(layout);

		toolkit.adapt(contents, false, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(data);
		contents.setMenu(form.getBody().getMenu());

		elfModelObserver = new WritableValue() {
			private ELFFile model;

			@Override
			public void doSetValue(Object o) {
				model = (ELFFile)o;
				super.doSetValue(o);
			}

			public Object getValueType() {
				return ELFFile.class;
			}

			public Object doGetValue() {
				return model;
			}
		};

		createElfSectionsArea(toolkit, contents);

		form.layout(true);
		// Called last, once the binding is in place, so the parsed file reaches the viewer.
		update();
	}
	
	private void addTableColumn(TableViewer viewer, final int index, String name, String tooltip, int style , int weight) {
		Table table = viewer.getTable();

		// Inserting at index keeps the column order in line with SectionLabelProvider's index
		// constants and the comparator's cases.
		final TableColumn column = new TableColumn(table, style, index);
		column.setToolTipText(tooltip);
		column.addSelectionListener(getSelectionAdapter(viewer, index));

		column.setText(name);
		// Packing sizes the column to its header text; that width becomes the column's minimum in
		// ColumnWeightData.
		column.pack();

		// Set the minimum size in pixels
		int nameWidth = column.getWidth();

		// The layout data used by TableColumnLayout
		TableColumnLayout layout = (TableColumnLayout) table.getParent().getLayout();
		// The cast holds only because createElfSectionsArea installs a TableColumnLayout on the
		// table's parent before adding any column.
		layout.setColumnData(column, new ColumnWeightData(weight, nameWidth));
	}

	private void createElfSectionsArea(FormToolkit toolkit, Composite parent) {

		Table sectionTable = toolkit.createTable(parent, SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
		sectionTable.setLayoutData(data);

		TableViewer viewer = new TableViewer(sectionTable);
		viewer.setContentProvider(new ElfSectionContentProvider());
		viewer.setLabelProvider(new SectionLabelProvider());
		// The comparator field is initialised when the page is constructed, so it is already set
		// when this runs even though it is declared further down.
		viewer.setComparator(comparator);

		TableColumnLayout tcLayout = new TableColumnLayout();
		// Replaces the GridLayout set in createFormContent; this must happen before
		// addTableColumn, which reads the parent's layout.
		parent.setLayout(tcLayout);

		// Number has weight 0, so it keeps its minimum width and takes no extra space; the others
		// share it by weight, e.g. Name gets 40 of the 160 total.
		addTableColumn(viewer, 0, NUMBER, NUMBER_TOOLTIP, SWT.RIGHT, 0);
		addTableColumn(viewer, 1, NAME, NAME_TOOLTIP, SWT.LEFT, 40);
		addTableColumn(viewer, 2, OFFSET, OFFSET_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, 3, ADDRESS, ADDRESS_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, 4, SIZE, SIZE_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, 5, TYPE, TYPE_TOOLTIP, SWT.RIGHT, 20);
		addTableColumn(viewer, 6, FLAGS, FLAGS_TOOLTIP, SWT.RIGHT, 40);
		
		sectionTable.setHeaderVisible(true);


		IObservableValue tableObserver = new WritableValue() {
			@Override
			public void doSetValue(Object value) {
				// After setInput, getElementAt(0) is the first element in sorted order, or null
				// for empty or null input, in which case nothing is selected.
				viewer.setInput(value);
				Object atZero = viewer.getElementAt(0);
				if (atZero != null) {
					viewer.setSelection(new StructuredSelection(atZero));
				}
				super.doSetValue(value);
			}
		};

		DataBindingContext dbc = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));

		// The binding pushes the holder's current value into tableObserver at once and again on
		// each change, so writing elfModelObserver reloads the table.
		dbc.bindValue(tableObserver, elfModelObserver, null, null);
	}
	
	/**
	 * One instance is shared by the viewer and every header listener, so it holds the single sort
	 * state for the table.
	 */
	private final SectionsComparator comparator = new SectionsComparator();
	public class SectionsComparator extends ViewerComparator {
		/**
		 * Sorting starts on column 0, the section number, ascending.
		 */
		private int currentSortColumn = 0;
		private int direction = SWT.UP;

		public int getDirection() {
			return direction;
		}

		/**
		 * For example, clicking Name switches to column 1 ascending, and clicking it again flips
		 * to descending.
		 */
		public void setColumn(final int column) {
			if (column == currentSortColumn) {
				// Reverse the direction.
				direction = (direction == SWT.UP) ? SWT.DOWN : SWT.UP;
			} else {
				// Sort in ascending order by column.
				currentSortColumn = column;
				direction = SWT.UP;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			ELFSection section1 = (ELFSection) e1;
			ELFSection section2 = (ELFSection) e2;
			int result = 0;

			switch (currentSortColumn) {
			case 0:
				// signum reduces the long difference to -1, 0 or 1 so it fits the int result.
				result = Long.signum(section1.getNumber() - section2.getNumber());
				break;
			case 1:
				try {
					result = section1.name().compareTo(section2.name());
				} catch (DebugException e) {
				}
				break;
			case 2:
				result = Long.signum(section1.getOffset() - section2.getOffset());
				break;
			case 3:
				result = Long.signum(section1.getAddress() - section2.getAddress());
				break;
			case 4:
				result = Long.signum(section1.getSize() - section2.getSize());
				break;
			case 5:
				// Compares the displayed type names alphabetically rather than numerically, e.g.
				// "SHT_DYNSYM" sorts before "SHT_NULL".
				result = SectionLabelProvider.getTypeString(section1.getType()).compareTo(SectionLabelProvider.getTypeString(section2.getType()));
				break;
			case 6:
				// Compares the joined flag strings as text; a section with no listed flags has an
				// empty string and sorts first when ascending.
				result = SectionLabelProvider.getFlagsString(section1.getFlags()).compareTo(SectionLabelProvider.getFlagsString(section2.getFlags()));
				break;
			default:
				break;

			}
			// Negating the result reverses the order for descending sorts.
			if (direction == SWT.DOWN)
				result = -result;
			return result;
		}
	}
	
	/**
	 * Each column gets its own listener holding its index; it updates the comparator, sets the
	 * header's sort indicator, then refresh re-sorts the rows.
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
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	@Override
	protected void update() {
		// Any exception from parsing or from setting the value goes to writeError; a successful
		// run clears the error with null.
		try {
			final ELFFile ef = FileFactory.createElfFile(getFile());
			elfModelObserver.setValue(ef);
			super.writeError(null);
		} catch (Exception e) {
			super.writeError(e);
		}
	}
}
