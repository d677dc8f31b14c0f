/*
 * Builds a form page with two equal-width sections: an instruction-type breakdown on the left and
 * a functional breakdown on the right. Each section offers bar, pie and table buttons plus a
 * save-to-CSV link. A button stores its mode in that section's field and redraws only that
 * section. The draw method fetches labels and values as a Tuple, then either clears the section's
 * display composite for a chart or rebuilds a one-row table. setActive and redrawSizesData redraw
 * both sections, so createFormContent must have run first, because the draws use the composites
 * and modes it sets up.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.sizes;

import com.belbelio.eclipse.fromelf.ui.ICSVGenerator;
import com.belbelio.eclipse.fromelf.ui.SWTUtil;
import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.pages.FromElfPage;
import com.belbelio.eclipse.fromelf.ui.birt.ChartType;
import com.belbelio.util.Tuple;

import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class SizesPage extends FromElfPage
{
	
	/**
	 * Read from the bundle once at class load and passed to the superclass as the page title.
	 */
	private static final String title = Messages.getString("SizesPage.Sizes"); //$NON-NLS-1$
	/**
	 * Display mode of the instruction-type section. It is BAR once the section is built and
	 * changes only through that section's buttons.
	 */
	private chartType instTypeChartType;
	private chartType funcChartType;
	
	/**
	 * Containers whose children are disposed and replaced on every redraw. They are null until
	 * createFormContent has built the sections.
	 */
	private Composite instTypeComposite;
	private Composite funcComposite;

	/**
	 * Five shared category labels used both as the functional column headers and as the first CSV
	 * row. getFuncBreakData hands out this same vector, so a change made by one caller affects
	 * every page.
	 */
	private static final Vector<String> xValues;
	static
	{
		xValues = new Vector<String>();
		xValues.add(Messages.getString("SizesPage.Load")); //$NON-NLS-1$
		xValues.add(Messages.getString("SizesPage.Store")); //$NON-NLS-1$
		xValues.add(Messages.getString("SizesPage.Branch")); //$NON-NLS-1$
		xValues.add(Messages.getString("SizesPage.Compute")); //$NON-NLS-1$
		xValues.add(Messages.getString("SizesPage.Other")); //$NON-NLS-1$
	}
	
	public SizesPage(BinEditor editor, String id) 
	{
		super(editor, id, title, null);
	}
	
	/**
	 * This is where the form is constructed.   All controls are created
	 * and populated.
	 */
	protected void createFormContent(IManagedForm managedForm) 
	{
		super.createFormContent(managedForm);
		
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		
		
		GridLayout layout= new GridLayout();
		form.getBody().setLayout(layout);
		
		Composite contents = new Composite(form.getBody(), SWT.NONE);
		// Stores the managed form under the key "form", so code holding only this composite can
		// reach it through getData.
		contents.setData("form", managedForm); //$NON-NLS-1$
		toolkit.adapt(contents, false, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(data);
		contents.setMenu(form.getBody().getMenu());
		
		GridLayout contentLayout = new GridLayout(2, true);
		contents.setLayout(contentLayout);
			
		// Call order fixes column placement in the two-column grid: the instruction-type section
		// fills the left cell and the functional section the right.
		createInstructionTypeBreakdown(contents, toolkit);
		createFunctionalBreakdown(contents, toolkit);
	}
	
	/**
	 * Builds the functional section. Its client uses a three-column grid in which the display
	 * composite spans all three columns, so the three image buttons share the row beneath it.
	 */
	private Section createFunctionalBreakdown(final Composite composite, FormToolkit toolkit)
	{
		Section section = toolkit.createSection(composite, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(Messages.getString("SizesPage.FuncTitle")); //$NON-NLS-1$
		section.setDescription(Messages.getString("SizesPage.FuncDesc")); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		section.setLayoutData(data);
		
		final Composite client = toolkit.createComposite(section, SWT.NONE);
		client.setLayout(new GridLayout(3, false));
		section.setClient(client);
		// Double buffering lets the composite repaint from an off-screen buffer while its charts
		// or table are swapped.
		funcComposite = new Composite(client, SWT.DOUBLE_BUFFERED);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 3;
		funcComposite.setLayoutData(data);
		funcComposite.setLayout(new GridLayout(1, false));	
		
		Button barChartButton = SWTUtil.createImageButton(client, "barcharticon.gif", 16); //$NON-NLS-1$
		Button pieChartButton = SWTUtil.createImageButton(client, "piecharticon.gif", 16); //$NON-NLS-1$
		Button tableButton = SWTUtil.createImageButton(client, "tableicon.gif", 16); //$NON-NLS-1$
		
		// Each button only records the new mode and redraws this section. The instruction-type
		// section is left untouched.
		barChartButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				funcChartType = chartType.BAR;
				drawFuncBreakDown();
			}
		});
		
		pieChartButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				funcChartType = chartType.PIE;
				drawFuncBreakDown();
			}
		});
		
		tableButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				funcChartType = chartType.TABLE;
				drawFuncBreakDown();
			}
		});
		
		
		// Default mode, so a redraw before any click still has a non-null value to switch on.
		funcChartType = chartType.BAR;
		
		SWTUtil.createSaveToCSVLink(toolkit, client, new ICSVGenerator()
		{
			
			// Writes the labels as one comma-separated row and the values as a second row.
			// replaceLastChar turns each trailing comma into a newline, so values 3 and 4 become
			// "3,4\n".
			public StringReader getCsvValueStream()
			{
				StringBuilder builder = new StringBuilder();
				Tuple<Vector<String>, Vector<Integer>> values = getFuncBreakData();
				for (String s : values.ta)
				{
					builder.append(s);
					builder.append(","); //$NON-NLS-1$
				}
				SWTUtil.replaceLastChar(builder, '\n');
				for (Integer i : values.tb)
				{
					builder.append(i);
					builder.append(","); //$NON-NLS-1$
				}
				SWTUtil.replaceLastChar(builder, '\n');
				return new StringReader(builder.toString());
			}
		});
	
		
		// Marks the bar button as the initial choice, matching the BAR default set above.
		barChartButton.setSelection(true);
		return section;
	}

	/**
	 * Replaces the composite's contents with a table that has one centered, fixed-width column per
	 * label and a single row built from tb. For labels [A, B] and tb [120, 40], the row reads 120
	 * | 40.
	 */
	private void drawTable(List<String> ta, List<Integer> tb, Composite dataDisplayComposite)
	{
		for(Control c : dataDisplayComposite.getChildren())
		{
			c.dispose();
		}
		
		TableViewer viewer = new TableViewer(dataDisplayComposite, SWT.MULTI);  
		Table table = viewer.getTable(); 
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalAlignment = SWT.LEFT;
		data.horizontalSpan = 3;
		table.setLayoutData(data); 
		table.setHeaderVisible(true);  
		table.setLinesVisible(false);  
		  
		// The columns are kept so they can be packed after the row is added, letting each width
		// fit both the header and the cell text.
		TableColumn[] columns = new TableColumn[ta.size()];
		for(int i = 0; i < ta.size(); i++)
		{
			TableColumn column = new TableColumn(table, SWT.CENTER);
			column.setText(ta.get(i));
			column.setResizable(false);
			columns[i] = column;
		}
		  
		viewer.setLabelProvider(new ITableLabelProvider()
		{

			public void removeListener(ILabelProviderListener listener)
			{
			
			}
			
			public boolean isLabelProperty(Object element, String property)
			{
				return false;
			}
			
			public void dispose()
			{
			}
			
			public void addListener(ILabelProviderListener listener)
			{

			}
			
			// The element is the whole tb vector, and the column index picks the value under the
			// matching label. A label with no value shows an empty cell.
			public String getColumnText(Object element, int columnIndex)
			{
				Vector<?> vector = ((Vector<?>)element);
				if (columnIndex >= vector.size() || vector.get(columnIndex) == null)
				{
					return ""; //$NON-NLS-1$
				}
				Integer integer = (Integer)vector.get(columnIndex);
				return integer.toString();
			}
			
			public Image getColumnImage(Object element, int columnIndex)
			{
				return null;
			}
		});
		
		
		// The whole value vector is added as one element, so the table always holds exactly one
		// row and getColumnText picks that row's cells by index.
		viewer.add(tb);
		for(int i = 0; i < columns.length; i++)
		{
			columns[i].pack();
		}
		table.pack();
		
		// The composite had already been laid out before its children were replaced, so it must
		// lay out again to size and place the new table.
		dataDisplayComposite.layout();
	}

	/**
	 * funcChartType must be non-null, since switching on a null enum throws NullPointerException.
	 * There is no default branch, so each constant needs its own case.
	 */
	private void drawFuncBreakDown()
	{
		Tuple<Vector<String>, Vector<Integer>> data = getFuncBreakData();
		switch(funcChartType)
		{
		case PIE:
			drawFuncBreakChart(data.ta, data.tb, funcComposite, ChartType.PIE);
			break;
		case BAR:
			drawFuncBreakChart(data.ta, data.tb, funcComposite, ChartType.BAR);
			break;
		case TABLE:
			drawTable(data.ta, data.tb, funcComposite);
		}
	}

	/**
	 * Clears the display composite by disposing its children, so switching from table to chart
	 * removes the old table.
	 */
	private void drawFuncBreakChart(Vector<String> ta, Vector<Integer> tb, Composite dataDisplayComposite, ChartType type)
	{
		for(Control c : dataDisplayComposite.getChildren())
		{
			c.dispose();
		}

	}

	/**
	 * Pairs the shared static labels with a new, empty value vector on every call.
	 */
	private Tuple<Vector<String>, Vector<Integer>> getFuncBreakData()
	{
		Vector<Integer> yValues = new Vector<Integer>();
		return new Tuple<Vector<String>, Vector<Integer>>(xValues, yValues);
	}

	/**
	 * Builds the instruction-type section with the same layout, buttons and CSV link as the
	 * functional one. This client is additionally adapted to the toolkit.
	 */
	private Section createInstructionTypeBreakdown(Composite contents, FormToolkit toolkit)
	{
		Section section = toolkit.createSection(contents, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(Messages.getString("SizesPage.ARMvThumb")); //$NON-NLS-1$
		section.setDescription(Messages.getString("SizesPage.ARMvThumDesc")); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		section.setLayoutData(data);
		
		final Composite client = toolkit.createComposite(section, SWT.NONE);
		client.setLayout(new GridLayout(3, false));
		section.setClient(client);
		toolkit.adapt(client);
		instTypeComposite = new Composite(client, SWT.DOUBLE_BUFFERED);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 3;
		instTypeComposite.setLayoutData(data);
		instTypeComposite.setLayout(new GridLayout(1, false));	
		
		Button barChartButton = SWTUtil.createImageButton(client, "barcharticon.gif", 16); //$NON-NLS-1$
		Button pieChartButton = SWTUtil.createImageButton(client, "piecharticon.gif", 16); //$NON-NLS-1$
		Button tableButton = SWTUtil.createImageButton(client, "tableicon.gif", 16); //$NON-NLS-1$
		
		barChartButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				// Records the mode and redraws only the instruction-type section.
				instTypeChartType = chartType.BAR;
				drawInstTypeBreakDown();
				
			}
		});
		
		pieChartButton.addSelectionListener(new SelectionAdapter()
		{
			

			public void widgetSelected(SelectionEvent e)
			{
				instTypeChartType = chartType.PIE;
				drawInstTypeBreakDown();
			}
		});
		
		barChartButton.setSelection(true);
		
		tableButton.addSelectionListener(new SelectionAdapter()
		{
			
			
			public void widgetSelected(SelectionEvent e)
			{
				instTypeChartType = chartType.TABLE;
				drawInstTypeBreakDown();
			}
		});
		
		
		// Default mode used until a button is clicked. drawInstTypeBreakDown depends on it being
		// non-null.
		instTypeChartType = chartType.BAR;
		
		SWTUtil.createSaveToCSVLink(toolkit, client, new ICSVGenerator()
		{
			
			// Same two-row CSV format as the functional section, built from getInstTypeData: the
			// first row holds the two instruction-set labels.
			public StringReader getCsvValueStream()
			{
				StringBuilder builder = new StringBuilder();
				Tuple<Vector<String>, Vector<Integer>> values = getInstTypeData();
				for (String s : values.ta)
				{
					builder.append(s);
					builder.append(","); //$NON-NLS-1$
				}
				SWTUtil.replaceLastChar(builder, '\n');
				for (Integer i : values.tb)
				{
					builder.append(i);
					builder.append(","); //$NON-NLS-1$
				}
				SWTUtil.replaceLastChar(builder, '\n');
				return new StringReader(builder.toString());
			}
		});
		
		return section;
	}

	/**
	 * Maps the page's own mode onto the chart library's ChartType for PIE and BAR. TABLE goes to
	 * drawTable, because ChartType has no table counterpart.
	 */
	private void drawInstTypeBreakDown()
	{
		Tuple<Vector<String>, Vector<Integer>> data = getInstTypeData();
		switch (instTypeChartType)
		{
		case PIE:
			drawInstTypesChart(data.ta, data.tb, instTypeComposite, ChartType.PIE);
			break;
		case BAR:
			drawInstTypesChart(data.ta, data.tb, instTypeComposite, ChartType.BAR);
			break;
		case TABLE:
			drawTable(data.ta, data.tb, instTypeComposite);
		}
	}

	/**
	 * The xValues parameter shadows the static label vector inside this method.
	 */
	private void drawInstTypesChart(Vector<String> xValues, Vector<Integer> yValues, Composite dataDisplayComposite,
			ChartType type)
	{
		for(Control c : dataDisplayComposite.getChildren())
		{
			c.dispose();
		}	
	}

	/**
	 * Builds a fresh two-label vector on each call, unlike the functional data, which shares the
	 * static labels.
	 */
	private Tuple<Vector<String>, Vector<Integer>> getInstTypeData()
	{
		Vector<String> xValues = new Vector<String>();
		xValues.add(Messages.getString("SizesPage.ARMInstructions")); //$NON-NLS-1$
		xValues.add(Messages.getString("SizesPage.ThumbInstructions")); //$NON-NLS-1$
		
		Vector<Integer> yValues = new Vector<Integer>();
		return new Tuple<Vector<String>, Vector<Integer>>(xValues, yValues);
	}
	
	/**
	 * Redraws both sections on every activation change, deactivation included, so it must not run
	 * before createFormContent.
	 */
	public void setActive( boolean status )
	{
		super.setActive(status);
		
		redrawSizesData();
	}
	
	/**
	 * The page's own display modes. PIE and BAR map onto the library ChartType, while TABLE is
	 * handled locally by drawTable.
	 */
	private enum chartType
	{
		PIE, BAR, TABLE
	};

	@Override
	protected void update()
	{
		
	}
	
	/**
	 * Redraws the functional section first and then the instruction-type section, each in its
	 * current mode.
	 */
	public void redrawSizesData()
	{
		drawFuncBreakDown();
		drawInstTypeBreakDown();
	}
}
