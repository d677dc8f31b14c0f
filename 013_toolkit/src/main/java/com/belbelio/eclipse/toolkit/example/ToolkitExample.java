/*
 * Runs as an Equinox application. start creates the display and runs the workbench with an advisor
 * whose postStartup builds the demo shell through open, then disposes the display when the
 * workbench returns. Disposing the shell closes the workbench, which is what makes
 * createAndRunWorkbench return; a restart code maps to EXIT_RESTART. open lays out a two-column
 * grid: the table and the outline on the first row, the chart and the graph on the second, and the
 * busy panel spanning both columns on the third. TableModel serves both as the table's model and
 * as the renderer of every cell.
 */
package com.belbelio.eclipse.toolkit.example;

import com.belbelio.eclipse.toolkit.widget.BusyPainter;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTable;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableCellRenderer;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableModel;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableTextCellRenderer;
import com.belbelio.eclipse.toolkit.widget.chart.BarChart;
import com.belbelio.eclipse.toolkit.widget.chart.Graph;
import com.belbelio.eclipse.toolkit.widget.chart.GraphDataProvider;
import com.belbelio.eclipse.toolkit.widget.chart.GraphDataSet;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Header;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineContributor;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The application com.belbelio.eclipse.toolkit.example: starts the workbench the widgets draw
 * with and opens a window with the toolkit's widgets on small models: a BigTable of 5000 rows, an
 * Outline of nested rows, a BarChart, a Graph and a BusyPainter. Closing the window ends it.
 */
public class ToolkitExample implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					// No perspective id is given; the demo content lives in the shell that
					// postStartup builds.
					return null;
				}

				@Override
				public void postStartup() {
					Shell shell = open(display);
					// Closing the workbench when the shell is disposed is what lets
					// createAndRunWorkbench return and start finish.
					shell.addListener(SWT.Dispose, e -> PlatformUI.getWorkbench().close());
				}
			});
			// Any return code other than restart ends with EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			// The finally block disposes the display even when the workbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		// The workbench ends with the window.
	}

	/** A table of addresses, their squares and their parity. */
	static class TableModel extends ControlAdapter implements IBigTableModel, IBigTableTextCellRenderer {
		private final int mRows;
		/**
		 * Column ids 0 to 3 select the cell text in getText, and in the copy code they decide
		 * whether a tab or a newline follows a cell.
		 */
		private final List<IBigTableColumn> mColumns = Arrays.asList(
			new BigTableColumn(0, "Row", "Row number", 80, 40),
			new BigTableColumn(1, "Address", "Row number times 4, in hex", 120, 40),
			new BigTableColumn(2, "Square", "Row number squared", 120, 40),
			new BigTableColumn(3, "Parity", "Even or odd", 80, 40));

		TableModel(int rows) { mRows = rows; }

		public int getRows() { return mRows; }
		public List<IBigTableColumn> getColumns() { return mColumns; }
		/**
		 * Returning this makes the model render every cell itself, through getText and the getters
		 * below.
		 */
		public IBigTableCellRenderer getRenderer(IBigTableColumn column, int row) { return this; }
		public int getRowHeight() { return 18; }
		public int getCharWidth() { return 0; }
		public void refresh() { }
		public void updateBounds() { }

		public String getText(IBigTableColumn column, int row) {
			switch (column.getId()) {
			case 0: return Integer.toString(row);
			// Row 5 shows 0x00000014, that is five times four, printed as eight upper-case hex
			// digits.
			case 1: return String.format("0x%08X", row * 4);
			// The cast to long comes before the multiply, because squares of rows above 46340
			// would overflow int; 5000 rows reach 24990001 at most.
			case 2: return Long.toString((long) row * row);
			// Any column id other than 0 to 2 lands here, so column 3 shows the parity.
			default: return row % 2 == 0 ? "even" : "odd";
			}
		}
		public String getToolTipText(IBigTableColumn column, int row) { return null; }
		public Color getBackground(IBigTableColumn column, int row) { return null; }
		public Color getForeground(IBigTableColumn column, int row) { return null; }
		public Font getFont(IBigTableColumn column, int row) { return null; }
		public int getHorizontalOrientation(IBigTableColumn column, int row) { return SWT.LEFT; }
		public int getVerticalOrientation(IBigTableColumn column, int row) { return SWT.CENTER; }
	}

	/** An outline row of a name and a size. */
	static class Item extends Row {
		private final String mName;
		private final int mSize;

		Item(String name, int size) { mName = name; mSize = size; }

		@Override
		public String getDataAsText(Column column) {
			// Column 0 gives the name, and any other column gives the size.
			return column.getID() == 0 ? mName : Integer.toString(mSize);
		}
	}

	static Shell open(Display display) {
		Shell shell = new Shell(display);
		shell.setText("Toolkit widgets");
		shell.setLayout(new GridLayout(2, true));

		// BigTable over 5000 rows; copy puts the selected rows on the clipboard.
		TableModel tableModel = new TableModel(5000);
		BigTable table = new BigTable(shell, SWT.BORDER) {
			@Override
			public String getSelectionAsText() {
				StringBuilder text = new StringBuilder();
				for (int row : getStdSelectionIndexes(this)) {
					for (IBigTableColumn column : tableModel.getColumns())
						text.append(tableModel.getText(column, row)).append(column.getId() < 3 ? "\t" : "\n");
				}
				return text.toString();
			}
			@Override
			protected void copyToClipboard() {
				String text = getSelectionAsText();
				// An empty selection leaves the clipboard untouched.
				if (text.isEmpty())
					return;
				Clipboard clipboard = new Clipboard(getDisplay());
				clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
				// The Clipboard holds a platform resource, so it is disposed right after setting
				// the contents.
				clipboard.dispose();
			}
		};
		table.setModel(tableModel);
		table.setLayoutData(grid(300, 1));
		// A plain window has no global edit actions: Ctrl+C and Ctrl+A are bound here.
		table.getControl().addListener(SWT.KeyDown, e -> {
			// SWT reports Ctrl+C as character 3 and Ctrl+A as character 1, the ASCII control
			// codes. These are routed to handleCommand with the workbench's copy and select-all
			// ids.
			if (e.character == 3)
				table.handleCommand(null, null, null, ActionFactory.COPY.getId());
			else if (e.character == 1)
				table.handleCommand(null, null, null, ActionFactory.SELECT_ALL.getId());
		});

		// Outline of nested rows under a header that sorts and configures its columns.
		Composite outlineArea = new Composite(shell, SWT.BORDER);
		GridLayout layout = new GridLayout();
		// Zero margins and spacing let the header sit flush above the outline.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		outlineArea.setLayout(layout);
		outlineArea.setLayoutData(grid(300, 1));
		Header header = new Header(outlineArea, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		OutlineModel outlineModel = new OutlineModel();
		outlineModel.addColumn(0, new Column(0, "Name", true));
		outlineModel.addColumn(1, new Column(1, "Size", false));
		for (int i = 1; i <= 5; i++) {
			Item folder = new Item("folder " + i, i * 100);
			for (int j = 1; j <= 12; j++) {
				// Sizes fall in 0 to 96; for file 1.1 the size is (37 + 11) % 97 = 48.
				Item file = new Item("file " + i + "." + j, (j * 37 + i * 11) % 97);
				// Every fourth file (j = 4, 8, 12) gets one child, which gives a third level of
				// nesting.
				if (j % 4 == 0)
					file.addChild(new Item("part " + i + "." + j + ".a", j));
				folder.addChild(file);
			}
			outlineModel.addRow(folder);
		}
		Outline outline = new Outline(outlineArea, outlineModel, true);
		outline.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		outline.setHeader(header);
		outline.setDefaultConfig(outline.getConfig());
		new ContextMenu(outline).add(new OutlineContributor());
		// The first folder starts expanded; the others stay closed.
		outlineModel.getTopLevelRows().get(0).setOpen(true);

		// BarChart and Graph on a small data set.
		HashMap<String, Long> bars = new HashMap<String, Long>();
		bars.put("main.c", 42L);
		bars.put("startup.s", 7L);
		bars.put("uart.c", 19L);
		bars.put("timer10.c", 1L);
		BarChart chart = new BarChart(shell, bars, 42, "hit", "hits");
		chart.setDisplayRawValue(true);
		chart.setLayoutData(grid(200, 1));

		GraphDataProvider provider = new GraphDataProvider();
		provider.addDataSet(new GraphDataSet("reads", Colors.getSystemBlue(), 255, 0));
		provider.addDataSet(new GraphDataSet("writes", Colors.getSystemRed(), 255, 0));
		for (int t = 0; t < 40; t++)
			provider.addValues("t" + t, 5 + (t * 7) % 13, (t * 3) % 5);
		Graph graph = new Graph(shell, provider, true);
		graph.setLayoutData(grid(200, 1));

		// BusyPainter over a panel, switched by a button.
		Composite busyArea = new Composite(shell, SWT.BORDER);
		// Spanning both columns puts the busy panel alone on the third row.
		busyArea.setLayoutData(grid(120, 2));
		busyArea.setLayout(new GridLayout());
		Button busy = new Button(busyArea, SWT.CHECK);
		busy.setText("Busy");
		BusyPainter painter = new BusyPainter(busyArea);
		painter.setDisabled(false);
		// The check box state drives the painter on every selection change.
		busy.addListener(SWT.Selection, e -> painter.setBusy(busy.getSelection()));

		shell.setSize(1100, 800);
		shell.open();
		return shell;
	}

	private static GridData grid(int height, int columns) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, columns, 1);
		// heightHint sets each cell's preferred height: 300 for the first row, 200 for the charts
		// and 120 for the busy panel.
		data.heightHint = height;
		return data;
	}

	private static int[] getStdSelectionIndexes(BigTable table) {
		// Throws ClassCastException if the table's selection is of any other type.
		return ((com.belbelio.eclipse.toolkit.widget.selection.ReadOnlyStdSelection) table.getSelection()).getSelectedIndexes();
	}
}
