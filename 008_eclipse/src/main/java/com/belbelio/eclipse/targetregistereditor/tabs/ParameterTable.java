/*
 * Shows rows of strings in an SWT table through a JFace TableViewer and lets the user edit, add,
 * remove and sort them. The content provider's list is the model: every change updates that list
 * and then refreshes the viewer, which reads the rows back through getElements and the label
 * provider. Cell edits go through the modifier, which maps a column property to an index, writes
 * into the row array and notifies the change listener. Clicking below the last row, or focusing an
 * empty table, appends a blank row unless a row still has a blank cell.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ParameterTable
{

    private Table table;
    private TableViewer tableViewer;
    /**
     * Same order as columnNames, so index i here is the column whose name is columnNames[i].
     */
    private TableColumn[] tableColumns;
    private String[] columnNames;
    /**
     * Number of columns, and the length every row array is indexed up to.
     */
    private int columnNum;
    private Image imgUp, imgDn;
    private ContentProvider cp;
    private LabelProvider lp;
    private Modifier modifier;
    private IParamChangeListener listener;

    // provide values
    private static class LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        /**
         * Returns the row array's entry at the column index; an element that is not a String array
         * shows as an empty string.
         */
        public String getColumnText(Object element, int idx)
        {
            if (element instanceof String[])
            {
                String[] ss = (String[]) element;
                return ss[idx];
            }
            return "";
        }

        public void addListener(ILabelProviderListener listener)
        {
        }

        public void dispose()
        {
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        public void removeListener(ILabelProviderListener listener)
        {
        }
    }

    // provider content
    private class ContentProvider implements IStructuredContentProvider
    {
        ArrayList<String[]> list = new ArrayList<String[]>();

        public ContentProvider()
        {
        }

        public void dispose()
        {
        }

        /**
         * Keeps the viewer that received a non-null input, since add and sort work on the outer
         * tableViewer field.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            if (newInput != null && viewer != null && viewer instanceof TableViewer)
            {
                tableViewer = (TableViewer) viewer;
            }
        }

        /**
         * Refresh calls this and gets a fresh array of the list, so the table shows the list's
         * current order and contents.
         */
        public Object[] getElements(Object inputElement)
        {
            return list.toArray();
        }

        /**
         * Rows passed in while no viewer is set are dropped without notice.
         */
        public void add(String[] data)
        {
            if (tableViewer != null)
            {
                list.add(data);
            }
        }

        /**
         * Sorts the model list in place by one column and refreshes. Null cells compare as empty
         * strings and String.compareTo is case-sensitive. For example, ascending on the values b,
         * a and null gives null, a, b; descending negates each result and gives b, a, null.
         */
        public void sort(final int colIdx, final boolean ascend)
        {
            Collections.sort(list, new Comparator<String[]>()
            {
                public int compare(String[] a, String[] b)
                {
                    String s = a[colIdx];
                    String d = b[colIdx];

                    if (s == null) s = "";
                    if (d == null) d = "";

                    int rt = s.compareTo(d);
                    return ascend ? rt : -1 * rt;
                }
            });
            tableViewer.refresh(true, true);
        }
    }

    private class Modifier implements ICellModifier
    {
        private boolean canEdit;

        public Modifier(boolean editable)
        {
            canEdit = editable;
        }

        /**
         * Gives the same answer for every cell, so editing is either on for the whole table or
         * off.
         */
        public boolean canModify(Object element, String property)
        {
            return canEdit;
        }

        /**
         * The text editor is given "" for a null cell or an unknown property, so it always
         * receives a string.
         */
        public Object getValue(Object element, String property)
        {
            int idx = getIndex(property);
            if (idx >= 0)
            {
                String[] ss = (String[]) element;
                return ss[idx] == null ? "" : ss[idx];
            }
            return "";
        }

        /**
         * JFace passes the TableItem here, so the row array comes from its data. A value equal to
         * the current one changes nothing and fires no event. The changed row is written back at
         * the table's selection index, so the edited row is expected to be the selected one.
         */
        public void modify(Object element, String property, Object value)
        {
            int colIdx = getIndex(property);
            if (colIdx >= 0 && value != null)
            {
                String[] ss = (String[]) ((TableItem) element).getData();
                if (ss[colIdx] == null || !ss[colIdx].equals(value))
                {
                    ss[colIdx] = ((String) value);
                    int x = table.getSelectionIndex();
                    cp.list.set(x, ss);
                    tableViewer.refresh(true, true);

                    if (listener != null) listener.paramChanged();
                }
            }
        }

        void setModify(boolean b)
        {
            canEdit = b;
        }
    }

    public IParamChangeListener getListener()
    {
        return this.listener;
    }

    /**
     * Builds nothing when the column names are null or empty. Otherwise the providers and modifier
     * are created before the viewer is wired to them, and cell editors exist only when editable is
     * true.
     */
    public ParameterTable(Composite parent, String[] colNames, boolean editable)
    {
        if (colNames == null || colNames.length == 0)
        {
            return;
        }

        initImage();
        this.cp = new ContentProvider();
        this.lp = new LabelProvider();
        this.modifier = new Modifier(editable);
        columnNames = colNames;
        columnNum = colNames.length;

        // style of the parameter table
        int style = SWT.BORDER
                | SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.FULL_SELECTION
                ;

        table = new Table(parent, style);

        tableViewer = new TableViewer(table);

        if (editable)
        {
            CellEditor[] editors = new CellEditor[columnNum];
            for (int i = 0; i < columnNum; i++)
            {
                TextCellEditor editor = new TextCellEditor(table);
                editors[i] = editor;
            }
            tableViewer.setCellEditors(editors);
        }

        tableColumns = new TableColumn[columnNum];
        for (int i = 0; i < columnNum; i++)
        {
            TableColumn col = new TableColumn(table, SWT.NONE);
            col.setText(colNames[i]);
            col.setToolTipText(colNames[i]);
            tableColumns[i] = col;
            col.setResizable(false);
            col.addSelectionListener(getSortListener());
        }

        // Column properties are the column names, which getIndex turns back into indexes; with
        // duplicate names, every edit goes to the first matching column.
        tableViewer.setColumnProperties(colNames);
        tableViewer.setCellModifier(modifier);
        tableViewer.setContentProvider(cp);
        tableViewer.setLabelProvider(lp);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Setting the input calls inputChanged and makes the viewer read the empty list.
        tableViewer.setInput(cp.list);

        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        // Replaces the parent's layout with a one-column grid so the table fills the whole parent.
        parent.setLayout(layout);

        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        table.setLayoutData(gd);

        // mouse click
        table.addMouseListener(new MouseAdapter()
        {
            // Left button only. A row is added when the table is empty or the click lies below the
            // last row's first-column text. For example, with that text at y 40 and height 18, a
            // click at y 60 adds a row and a click at y 50 does not.
            public void mouseDown(MouseEvent e)
            {
                if (e.button == 1)
                {
                    int cnt = table.getItemCount();
                    boolean addNew = cnt == 0;
                    if (cnt > 0)
                    {
                        TableItem item = table.getItem(table.getItemCount() - 1);
                        Rectangle rect = item.getTextBounds(0);
                        addNew = e.y > rect.y + rect.height;
                    }
                    if (addNew)
                    {
                        addEmptyRow();
                    }
                }
            }
        });

        // fixed column width
        table.addControlListener(new ControlAdapter()
        {
            // Cleared while the widths are being set, so a resize event raised during that work
            // returns at once.
            private boolean valid = true;

            public void controlResized(ControlEvent e)
            {
                if (!valid)
                {
                    return;
                }
                valid = false;

                Rectangle r = table.getClientArea();
                int width = r.width;
                // A single column takes the whole width. Otherwise the first two share it and any
                // further columns keep their width. For example, 301 pixels gives 150 and 151.
                int first = columnNum > 1 ? width / 2 : width;
                tableColumns[0].setWidth(first);
                if (columnNum > 1) tableColumns[1].setWidth(width - first);
                valid = true;
            }
        });
    }

    /**
     * Linear search by column name that returns the first match, or -1 when the name is unknown.
     */
    private int getIndex(String s)
    {
        for (int i = 0; i < columnNum; i++)
        {
            if (columnNames[i].equals(s))
            {
                return i;
            }
        }
        return -1;
    }

    public void setContentsChangeListener(IParamChangeListener listener)
    {
        this.listener = listener;
    }

    public void remove(int index)
    {
        // A negative index, such as -1 from getSelectionIndex with nothing selected, is ignored;
        // an index past the end makes ArrayList throw.
        if (index < 0) return;
        cp.list.remove(index);
        if (listener != null) listener.paramChanged();
        tableViewer.refresh();
        // After a removal the last remaining row is selected.
        if (table.getItemCount() > 0)
        {
            table.select(table.getItemCount() - 1);
        }
    }

    // add an empty row
    public void addEmptyRow()
    {
        // Adds nothing while any row has a null or whitespace-only cell, so repeated clicks do not
        // stack blank rows. The new row is all nulls, is selected, and then selection moves to the
        // first incomplete row.
        for (int i = 0; i < cp.list.size(); i++)
        {
            String[] ss = cp.list.get(i);
            for (int j = 0; j < columnNum; j++)
            {
                if (ss[j] == null || ss[j].trim().length() == 0)
                {
                    return;
                }
            }
        }
        String[] ss = new String[columnNum];
        cp.add(ss);
        table.select(cp.list.size() - 1);
        tableViewer.refresh(true, true);
        selectEmptyRow();
    }

    /**
     * Stores the given array without checking length or blanks; it must have at least columnNum
     * entries, because the label provider indexes it by column.
     */
    public void addRow(String[] val)
    {
        cp.add(val);
        tableViewer.refresh(true, true);
    }

    // jump to the new row
    public void selectEmptyRow()
    {
        // Starts from the last row and switches to the first row that has a null or blank cell, if
        // there is one.
        int count = getItemCount() - 1;
        boolean flag = false;
        for (int i = 0; i < cp.list.size(); i++)
        {
            String[] ss = cp.list.get(i);
            for (int j = 0; j < columnNum; j++)
            {
                if (ss[j] == null || ss[j].trim().length() == 0)
                {
                    flag = true;
                    break;
                }
            }
            if (flag)
            {
                count = i;
                break;
            }
        }
        tableViewer.getTable().select(count);
    }

    /**
     * The outer array is new, but each row is the same String array the table holds, so changing
     * it changes the model.
     */
    public String[][] getItems()
    {
        int sz = cp.list.size();
        return cp.list.toArray(new String[sz][]);
    }

    public int getItemCount()
    {
        return table.getItemCount();
    }

    /**
     * Returns the live row array, not a copy.
     */
    public String[] getItemAt(int idx)
    {
        return cp.list.get(idx);
    }

    public int getSelectionIndex()
    {
        return tableViewer.getTable().getSelectionIndex();
    }

    public void select(int idx)
    {
        table.select(idx);
        tableViewer.refresh(true, true);
    }

    public Table getTable()
    {
        return table;
    }

    // table title sort
    private SelectionListener getSortListener()
    {
        // Each column gets its own listener, so each column keeps its own direction. The first
        // click sorts ascending and shows the up image, and the next click sorts descending. The
        // column is found by its header text, so with duplicate names the first match is sorted.
        SelectionListener listener = new SelectionAdapter()
        {
            boolean ascend = true;

            public void widgetSelected(SelectionEvent e)
            {
                clearColumnImage();

                TableColumn column = ((TableColumn) e.getSource());
                String columnName = column.getText();

                for (int i = 0; i < columnNames.length; i++)
                {
                    if (columnName.equals(columnNames[i]))
                    {
                        cp.sort(i, ascend);

                        if (ascend)
                        {
                            column.setImage(imgUp);
                        }
                        else
                        {
                            column.setImage(imgDn);
                        }
                        ascend = !ascend;
                        return;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Clears every column's image so that only the clicked column shows a sort arrow; a failure on
     * one column is logged and the loop goes on.
     */
    private void clearColumnImage()
    {
        TableColumn[] columns = tableViewer.getTable().getColumns();
        if (columns == null)
        {
            return;
        }
        for (int i = 0; i < columns.length; i++)
        {
            try
            {
                columns[i].setImage(null);
            }
            catch (Exception e)
            {
                Log.error(e.getMessage(), e);
            }
        }
    }

    private void initImage()
    {
        imgUp = Images.getImage(Images.ImageType.imgUp);
        imgDn = Images.getImage(Images.ImageType.imgDn);
    }

    /**
     * Disposes the widget and drops the providers, so no other method of this object can be used
     * afterwards.
     */
    public void dispose()
    {
        table.dispose();
        tableViewer = null;
        cp.dispose();
        cp = null;
        lp.dispose();
        lp = null;
        modifier = null;
        listener = null;
    }

    /**
     * Empties the model without notifying the change listener.
     */
    public void clear()
    {
        cp.list.clear();
        tableViewer.refresh();
    }

    /**
     * True only when every cell of the row is non-null and has non-whitespace text; a cell holding
     * " " counts as blank.
     */
    public boolean isComplete(int idx)
    {
        String[] ss = cp.list.get(idx);
        for (int j = 0; j < columnNum; j++)
        {
            if (ss[j] == null || ss[j].trim().length() == 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the editor on the first row's first column, after making sure at least one row exists.
     */
    public void setFocus()
    {
        table.setFocus();
        // if no items, add an empty one for editting.
        if (table.getItemCount() == 0) addEmptyRow();
        TableItem item = table.getItem(0);
        tableViewer.editElement(item.getData(), 0);
    }

    /**
     * Switches cell editing on or off at run time; this affects only tables built as editable,
     * since the others have no cell editors.
     */
    void setModify(boolean b)
    {
        modifier.setModify(b);
    }
}
