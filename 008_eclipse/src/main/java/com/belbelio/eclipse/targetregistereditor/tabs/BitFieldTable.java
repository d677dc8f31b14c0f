/*
 * Edits the bit fields of one register in a table and draws them as a proportional strip of labels
 * below it. setInput binds a RegisterData; drawGraphic then sorts its fields by low bit, sizes
 * each label as minWidth plus delta pixels per bit (both computed by adjustWidth), and orders the
 * labels by board endianness. Edits come back through contentsChanged, which refreshes the table
 * and redraws the strip. Header controls start a Tracker drag of the composite given to
 * setDragComposite, and an optional ITrackerPositioner may move or dock the tracked rectangle.
 * Closing and clearing the input go through the ICloseActionListener.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.basetab.NumberComparator;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tracker;

public class BitFieldTable extends BaseTable 
{
	private static final int idxNum       		= 0;
	private static final int idxName      		= 1;
	private static final int idxGUIname   		= 2;
	private static final int idxHighBit   		= 3;
	private static final int idxLowBit    		= 4;
	private static final int idxAccess    		= 5;
	private static final int idxDesc      		= 6;
	private static final int idxEnum      		= 7;

	private static final int SIZE 		  		= 8; //=the last column idx + 1

	static interface ICloseActionListener
	{
		void close();
	}
	
	/**
	 * Drag callbacks: start gets the initial rectangle before the tracker opens, move may return a
	 * replacement rectangle or null on each move, stop gets the final rectangle only if the drag
	 * was not cancelled, and getDockRect is used when the cursor leaves the header band.
	 */
	static interface ITrackerPositioner
	{
		public void start(Rectangle startRect);
		public Rectangle move(Rectangle newRect);
		public void stop(Rectangle trackedRect);
		public Rectangle getDockRect();
	}
	
	/**
	 * A leading "*" marks the required columns; these are the same three (name, high bit, low bit)
	 * whose emptiness makes isEmptyData report a row as empty.
	 */
	private static final String[] columnNames = 
		new String[]
{		Messages.getString("GUI.Num"), 
	    "*" + Messages.getString("GUI.UniqueName"), 
	    Messages.getString("GUI.GUINAME"), 
	    "*" + Messages.getString("BitfieldTab.Higher_Bit"), 
	    "*" + Messages.getString("BitfieldTab.Lower_Bit"), 
	    Messages.getString("GUI.ACCESS"), 
	    Messages.getString("GUI.DESCRIPTION"), 
	    Messages.getString("OverviewTab.Enumeration"), };

	/**
	 * Holds one tip per column from the unique-name column onward; the number column has no entry.
	 */
	private static final String[] columnTips = new String[]
	{ 	Messages.getString("TIP_Bitfield_UniqueName"), 
		Messages.getString("TIP_Bitfield_GUIName"), 
		Messages.getString("TIP_Bitfield_high_bit"),
		Messages.getString("TIP_Bitfield_Low_bit"),
		Messages.getString("TIP_Bitfield_Access"), 
		Messages.getString("TIP_Bitfield_Description"), 
		Messages.getString("TIP_Bitfield_Enumeration"), 
	};
	
	private RegisterData                 registerData;
	private ICloseActionListener         closeActionListener;
    private ITrackerPositioner    		 trackerPositioner;	
	/**
	 * Maps enumeration names to their data; it is refilled by getEnumerations each time the combo
	 * list is built, and setValue resolves the chosen name through it.
	 */
	private HashMap<String, EnumerationData> enuDataMap;
	
	private Color                        colorWhite;
	private Color                        colorGraphic;

	private Composite                    compGraphic;
	/**
	 * Label width given to each field before any per-bit share; adjustWidth replaces it with the
	 * widest measured name, never less than 30.
	 */
	private double                       minWidth   = 30;
	/**
	 * Extra pixels per bit, spread over the space left after every field gets minWidth;
	 * adjustWidth resets it to 0 when the fields do not fit.
	 */
	private double                       delta;
	private Composite					 comp;
	/**
	 * Set on each drawGraphic and read by createText and the divider paint listeners, so labels
	 * and dividers always follow the last drawn endianness.
	 */
	private boolean                      isLittle = true;
	private RegisterTable referencedTable;

	private Composite compHead;

	public BitFieldTable(File file, Composite parent) {
		super(file, parent,true);
		enuDataMap  = new HashMap<String, EnumerationData>();
	}
	
	@Override
	protected Composite createContents(Composite container) {
		
		container.setLayout(new FormLayout());
		
		colorWhite = container.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		colorGraphic = Images.getColor(Images.ColorType.colorGraphic);
		
		Composite compTable = new Composite(container, SWT.NONE);
		compTable.setBackground(colorWhite);;
		
		compGraphic = new Composite(container, SWT.NONE);
		compGraphic.setBackground(colorWhite);
		compGraphic.setLayout(new FormLayout());
		FormData fd = new FormData();
		fd.left   = new FormAttachment(0, 5);
		fd.right  = new FormAttachment(100, -5);
		fd.bottom = new FormAttachment(100, -5);
		// The strip's height is four times the height value of the container's first font entry.
		fd.height = container.getFont().getFontData()[0].getHeight() * 4;

		compGraphic.setLayoutData(fd);
		
		fd = new FormData();
		fd.top    = new FormAttachment(0, 0);
		fd.left   = new FormAttachment(0, 0);
		fd.right  = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(compGraphic, 0);
		compTable.setLayoutData(fd);
		
		// Any resize recomputes widths, because the per-bit share depends on the available width.
		compGraphic.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				drawGraphic(true);
			}
		});;

		compGraphic.addPaintListener(new PaintListener() {
			   public void paintControl(PaintEvent e) {
			        Rectangle r = compGraphic.getClientArea();
			        e.gc.setForeground(compGraphic.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			        e.gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			      }
			    });

		
		// The base table is built inside compTable, so it fills everything above the strip.
		return super.createContents(compTable);
	}
	
	@Override
	public void boardChanged(BoardData oldBoard, BoardData newBoard) {
		super.boardChanged(oldBoard, newBoard);
		// Endianness is read from currentBoard in drawGraphic, so a board change may flip the
		// drawing order.
		drawGraphic(true);
	}

	@Override
	protected void reportError(TableItem cursorRow) {
		super.reportError(cursorRow);
		// Errors are also reported on the register table set through setReferencedTable.
		referencedTable.reportError();
	}

	/**
	 * needAjust false keeps the current minWidth and delta, so a rename repaints without resizing
	 * the labels.
	 */
	private void drawGraphic(boolean needAjust) {
		if (registerData == null || compGraphic.isDisposed())
			return;
		
		
		// Old labels are disposed first, so each call rebuilds the strip from scratch; a register
		// with no fields leaves it empty.
		for (Control c : compGraphic.getChildren()) {
			c.dispose();
		}
		
		final BitFieldData[] bts = registerData.getBitFields();
		
		int len = bts.length - 1;
		if (len < 0) 
			return;
		
		CLabel last = null;
		int total = 0;
		long size;
		int clientWidth = compGraphic.getClientArea().width - 5; 

		// A board whose endianness equals IGUIConstants.DefauleEndianess, ignoring case, is drawn
		// with the highest bits on the left; any other board mirrors the layout.
		isLittle = currentBoard.getEndianess().equalsIgnoreCase(IGUIConstants.DefauleEndianess);
		
		// Sorted by low bit, so the last element holds the topmost field.
		sort(bts, idxLowBit);
		size = 1;


		// Register width in bits, taking getSizeValue as a byte count; 8L keeps the product a
		// long.
		long maxSize = registerData.getSizeValue() * 8L;
		// After sorting, the last field's high bit, else its low bit, else 1, is taken as the top
		// used bit.
		long maxBit = getLongValue(bts[len].getHighBit());
		if (maxBit == 0) {
			maxBit = getLongValue(bts[len].getLowBit());
		}
		if (maxBit == 0) {
			maxBit = 1;
		}

		// Unused upper bits get a white placeholder label. For example, a 4-byte register gives
		// maxSize 32; if the top field ends at bit 15, the placeholder covers 32 - 15 - 1 = 16
		// bits and takes minWidth + 16 * delta pixels.
		if (maxBit < maxSize - 1) {
			clientWidth -= minWidth;
			if (needAjust)
				adjustWidth(bts, clientWidth, maxBit);
			
			size = maxSize - maxBit - 1;
			CLabel label = new CLabel(compGraphic, SWT.CENTER);
			label.setBackground(colorWhite);
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 1);
			if(isLittle)
				fd.left = new FormAttachment(0, 1);
			else
				fd.right = new FormAttachment(100, -1);
			fd.bottom = new FormAttachment(100, -1);
			fd.width = (int) (minWidth + delta * size);
			label.setLayoutData(fd);
			last = label;
		} else {
			if (needAjust)
				adjustWidth(bts, clientWidth, maxBit);
		}
		
        // Fields are walked from the highest bit down, each label chained to the one before it.
        for(int i = len ; i >= 0 ; i--) {
        	// A missing or reversed range still counts as one bit, so every field gets a label.
        	size = getLongValue(bts[i].getHighBit()) - getLongValue(bts[i].getLowBit()) + 1;
        	if (size < 1)
        		size = 1;
        		
			int width = (int) (minWidth + delta * size);
			total += width;
			
			String text = createText(bts[i]);
			String tip  = text.replace("\n", " ");
			
			// Once the running width passes the client width (and there is more than one field),
			// this label becomes "..." and i = 0 ends the loop after it, so all remaining fields
			// collapse into it.
			if (total > clientWidth && len != 0) {
				text = "..."; //$NON-NLS-1$
				tip = "More" ; //$NON-NLS-1$
				i = 0;
			}

			
			CLabel label = new CLabel(compGraphic, SWT.CENTER);
			label.setText(text);
			label.setToolTipText(tip);
			label.setBackground(colorGraphic);
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 1);
			// Only the first label with no placeholder before it is anchored to the strip edge:
			// the left edge in little-endian order, the right edge otherwise.
			if (i == len && last == null){
				if(isLittle) 
					fd.left = new FormAttachment(0, 1);
				else 
					fd.right = new FormAttachment(100, -1);
			}
			else{
				if(isLittle)
					fd.left = new FormAttachment(last, 1);	
				else 
					fd.right = new FormAttachment(last, -1);
			}
			
			// The last label also stretches to the opposite edge, taking up any rounding slack.
			if(i == 0) {
				if(isLittle) 
					fd.right = new FormAttachment(100, -1);
				else 
					fd.left = new FormAttachment(0, 1);
			}
			fd.bottom = new FormAttachment(100, -1);
			fd.width = width;
			label.setLayoutData(fd);

			// Every label after the first gets a divider on the side facing its predecessor.
			if (last != null || i < len) {  
				addPaintListener(label);
			}
			
			last = label;
        }
        
        compGraphic.layout();
	}
           
	/**
	 * The line is drawn on the label's left edge in little-endian order and on its right edge
	 * otherwise, which is the side that touches the previous label.
	 */
	private void addPaintListener(final CLabel label) {
		label.addPaintListener(new PaintListener() {
			   public void paintControl(PaintEvent e) {
				   	Rectangle r = label.getClientArea();
				   	e.gc.setForeground(compGraphic.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				   	if(isLittle)
				   		e.gc.drawLine(r.x, r.y, r.x, r.y + r.height);
				   	else
				   		e.gc.drawLine(r.x + r.width - 1, r.y,r.x + r.width - 1, r.y + r.height);
			   }
		    });
	}

	/**
	 * Builds "name\n[range]". With high 7 and low 4, little-endian gives "[7:4]" and big-endian
	 * gives "[4:7]"; equal bits give one number, such as "[3]"; a missing bound leaves its side
	 * blank, such as "[:4]"; with both missing the result is "[]".
	 */
	private String createText(BitFieldData bitFieldData) {
		StringBuffer sb = new StringBuffer();
		String highBit = bitFieldData.getHighBit();
		String lowBit = bitFieldData.getLowBit();
		String name = bitFieldData.getName();
		if (Tools.isEmpty(name))
			name = "<Undefined>"; //$NON-NLS-1$
		sb.append(name);
		sb.append("\n"); //$NON-NLS-1$
		
		sb.append("["); //$NON-NLS-1$
		
		if (!Tools.isEmpty(highBit) && !Tools.isEmpty(lowBit)) {
		   long low = getLongValue(lowBit);
		   long end = getLongValue(highBit);
		   // A high bit below the low bit is treated as a one-bit field at the low bit.
		   if (end < low)
			   end = low;
		   if (end > low) {
			   sb.append(isLittle?end:low);
			   sb.append(":"); //$NON-NLS-1$
		   }
		   
		   sb.append(isLittle?low:end);
		} else if (Tools.isEmpty(highBit) && !Tools.isEmpty(lowBit)) {
			long lowB = getLongValue(lowBit);
			String end = "";
			sb.append(isLittle?end:lowB);
			sb.append(":"); //$NON-NLS-1$
			sb.append(isLittle?lowB:end);
		} else if (!Tools.isEmpty(highBit) && Tools.isEmpty(lowBit)) {
			long end = getLongValue(highBit);
			String lowB = "";
			sb.append(isLittle?end:lowB);
			sb.append(":"); //$NON-NLS-1$
			sb.append(isLittle?lowB:end);
		}
		sb.append("]"); //$NON-NLS-1$
		
		return sb.toString();
	}

	/**
	 * Finds minWidth from the widest field name (at least 30 and at most client) and delta from
	 * the width left over. totalSize counts the bits of each field, at least one each, plus any
	 * unused upper bits, so it is never zero when a field exists.
	 */
	private void adjustWidth(BitFieldData[] bts, int client, long maxBit) {
		delta = 0;
		
		if (bts.length < 1)
			return;
		
		double width = 0;
		double maxWidth = 30;
		// Measured names are capped at the available width while measuring.
		minWidth = client;
		
	    double size = registerData.getSizeValue() * 8L;
	    double totalSize = 0;
	    double bitSize = 1;
	    
	    // With no register size there is no count of unused bits, so totalSize starts at 0 and
	    // only the field bits share the extra width.
	    if (size == 0 ) {
	    	size = getLongValue(bts[bts.length - 1].getHighBit());
	    	if (size == 0)
	    		size = getLongValue(bts[bts.length - 1].getLowBit());
	    	if (size == 0)
	    		size = 1;
    	} else {
	    	totalSize = size -  maxBit - 1;
	    	if (totalSize < 0)
	    		totalSize = 0;
	    }
	    
		for(BitFieldData b : bts) {
		   bitSize = getLongValue(b.getHighBit()) - getLongValue(b.getLowBit()) + 1; 
		   if (bitSize < 1)
			   bitSize = 1;
		   totalSize += bitSize;
		   width = getStringWidth(b.getName(), compGraphic.getFont());
		   if (width > maxWidth) {
			   maxWidth = width;
		   }
		}
		minWidth = maxWidth;
		
		// Every field is first given minWidth. For example, with client 600, three fields and
		// minWidth 50, total is 150, and 32 bits in totalSize give delta = 450 / 32, about 14.06
		// pixels per bit.
		double total = minWidth * bts.length;

		if (client > total)
			delta = (client - total)/(totalSize);
	}

	/**
	 * Sums per-character advance widths using a throwaway Shell and Label that are disposed
	 * afterwards, and caps the result at the current minWidth.
	 */
	private int getStringWidth(String string, Font font) {
		int width = 0;
		
		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
	    GC gc = new GC(label);
	    for (int i=0; i<string.length(); i++) {
	      char c = string.charAt(i);
	      width += gc.getAdvanceWidth(c);
	    }
	    gc.dispose();
	    shell.dispose();
	    
	    if (width > minWidth)
	    	width = (int) minWidth;
	    
	    return width;
	}
	
	/**
	 * Sorts in place through the column accessor getValue: empty values come first, then ascending
	 * numeric order.
	 */
	private void sort(BitFieldData[] bits, final int idx) {
		Arrays.sort(bits, new Comparator<BitFieldData>() {

			public int compare(BitFieldData b1, BitFieldData b2) {
				String s = getValue(b1, idx);
				String d = getValue(b2, idx);
				
				if (Tools.isEmpty(s)) {
					return Tools.isEmpty(d)?0:-1;
				} else if (Tools.isEmpty(d)) {
					return 1;
				} else {
					long v1 = getLongValue(s);
					long v2 = getLongValue(d);
					long v3= v1 - v2;
					if (v3 > 0)
						return 1;
					else if (v3 == 0)
						return 0;
					else 
						return -1;
				}
			}
		});
	}

	/**
	 * Long.decode accepts decimal, 0x or # hex, and octal with a leading 0, so "0x1F" gives 31 and
	 * "010" gives 8; null, empty or non-numeric text gives 0.
	 */
	private long getLongValue(String s) {
		try {
			return Long.decode(s).longValue();
		} catch(Exception e) {
			return 0;
		}
	}
	
	@Override
	protected void createHead(Composite compHead) {
		
		super.createHead(compHead);
		
		this.compHead = compHead;
		
		super.setErrorMessage("trying to install drag listener"); //$NON-NLS-1$
		
		super.setErrorMessage(null);
		
		// Every control in the header, nested ones included, gets the drag listener except
		// toolbars, so toolbar buttons stay clickable.
		ArrayList<Control> list = new ArrayList<Control>();
		
		getAllControls(compHead, list);
		
		for (Control c : list) {
			if (c instanceof ToolBar)
				continue;
			c.addMouseMoveListener(new MouseDragListener());
		}
		
	}

	/**
	 * Walks the tree depth first, adding each composite before its children; the contains checks
	 * keep entries unique.
	 */
	private void getAllControls(Composite comp, ArrayList<Control> list) {
		if (!list.contains(comp))
			list.add(comp);
		for (Control c : comp.getChildren()){
			if (c instanceof Composite)
				getAllControls((Composite)c, list);
			if (!list.contains(c))
				list.add(c);
		}		
	}

	private class MouseDragListener implements MouseMoveListener {

		private Tracker tracker;

		@Override
		public void mouseMove(MouseEvent me) {
			// Starts only while button 1 is held and no tracker is already running; tracker stays
			// non-null during the blocking open, so moves in that time start nothing new.
			if (tracker != null || (me.stateMask & SWT.BUTTON1) == 0) 
				return;
			
	       	// Works on the composite from setDragComposite, which must be set before any drag; its
	       	// bounds are converted to display coordinates.
	       	final Display display = comp.getDisplay();
	    	Point p = comp.toDisplay(0, 0);
			Rectangle rect = comp.getBounds();
	        rect.x = p.x;
	        rect.y = p.y;	
	        
	        final Rectangle d = display.getBounds();
			
	        tracker = new Tracker(display, SWT.NONE);
			tracker.setRectangles(new Rectangle[]{rect});
			tracker.setStippled(true);
			
			// Without a positioner the tracker moves freely, with no docking and no clamping.
			if (trackerPositioner != null)
				tracker.addControlListener(new ControlAdapter() {
					@Override
					public void controlMoved(ControlEvent e) {
						Rectangle rect = tracker.getRectangles()[0];
						Rectangle newRect = trackerPositioner.move(rect);
						// When the cursor leaves the header band of the suggested rectangle (or
						// the raw one if none was returned), the tracker snaps to the dock
						// rectangle if one is given.
						if (badCursorPosition(newRect != null ? newRect : rect)) {
							Rectangle r = trackerPositioner.getDockRect();
							if (r != null) {
								tracker.setRectangles(new Rectangle[]{r});
								return;
							}
						}
						// The suggested rectangle is kept inside the display on the left, top and
						// right; the bottom is not limited.
						if (newRect != null) {
							if (newRect.x < d.x)
								newRect.x = d.x;
							if (newRect.y < d.y) 
								newRect.y = d.y;
							if (newRect.x + newRect.width > d.x + d.width)
								newRect.x = d.x + d.width - newRect.width;
								
							tracker.setRectangles(new Rectangle[]{newRect});						
						}
					}

				});
			
			if (trackerPositioner != null) 
				trackerPositioner.start(tracker.getRectangles()[0]);
	        
			// open blocks until the button is released; it returns false on cancel, and then stop
			// is not called.
			if (tracker.open()) {
				if (trackerPositioner != null)
					trackerPositioner.stop(tracker.getRectangles()[0]);
			}
			
			tracker.close();
			tracker.dispose();
			// Clearing the field lets the next button-1 drag create a new tracker.
			tracker = null;
		}

		/**
		 * True when the cursor is outside the rectangle horizontally, or vertically outside a band
		 * as tall as the header starting at the rectangle's top.
		 */
		private boolean badCursorPosition(Rectangle rect) {
			Point p = Display.getCurrent().getCursorLocation();
			
			if (p.x > rect.x + rect.width || p.x < rect.x) {
				return true;
			}
			
			Rectangle r = compHead.getBounds();
			if (p.y > rect.y + r.height || p.y < rect.y) {
				return true;
			}
			return false;
		}
		
	}

	@Override
	protected String[] getColumnTooltips() {
		return columnTips;
	}

	/**
	 * A row counts as empty if any of the three required values (name, low bit, high bit) is
	 * blank.
	 */
	@Override
	protected boolean isEmptyData(TargetData data) {
		BitFieldData b = (BitFieldData) data;
		String name = b.getName();
		String highBit = b.getHighBit();
		String lowBit = b.getLowBit();
		
		if (Tools.isEmpty(name) || Tools.isEmpty(lowBit)
				|| Tools.isEmpty(highBit))
			return true;
		
		return false;
	}

	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}

	@Override
	protected String getDescription() {
		return null;
	}

	@Override
	protected int[] getCellEditorTypes() {
		// Sized from columnNames, so there is one entry for each of the SIZE columns.
		int[] editors = new int[columnNames.length];
		editors[BitFieldTable.idxNum] = 5;
		editors[BitFieldTable.idxName] = 1;
		editors[BitFieldTable.idxLowBit] = 1;
		editors[BitFieldTable.idxHighBit] = 1;
		editors[BitFieldTable.idxAccess] = 2;
		editors[BitFieldTable.idxGUIname] = 1;
		editors[BitFieldTable.idxDesc] = 1;
		editors[BitFieldTable.idxEnum] = 2;
		return editors;
	}

	public boolean isFocused() {
		return super.isFocused(); 
	}

	@Override
	protected TargetData getRowData() {
		BitFieldData data = DataFactory.createBitFieldData();
		return data;
	}

	@Override
	public void contentsChanged(TargetData data, Object field) {
		if (data == null)
			return;

		// A change to the current register's bit-field list refreshes the rows and resizes the
		// strip; the register is not a BitFieldData, so the checks below then return.
		if (data == registerData && field == TargetDataType.BitField) {
			tableViewer.refresh(true, true);
			drawGraphic(true);
		}
		
		if (!(data instanceof BitFieldData))
			return;
		
		if (field == TargetDataType.Enum)
			tableViewer.refresh(true, true);

		// A rename changes only label text, so widths are kept; Offset and Size changes can change
		// spans, so widths are recomputed.
		if (field == DataField.Name)
			drawGraphic(false);
		else if (field == DataField.Offset || field == DataField.Size)
			drawGraphic(true);
	}
	
	protected void refreshTable() {
		tableViewer.refresh(true,true);
	}
	
	@Override
	protected void insertData(BoardData board, TargetData data, int pos) {
		board.insertData(data, pos);
		// A new row is inserted into the board and also linked to the current register.
		if (registerData != null && data instanceof BitFieldData)
			registerData.addBitField((BitFieldData)data);
	}

	@Override
	protected void removeData(BoardData board, TargetData data) {
		BitFieldData b = (BitFieldData) data;
		if (registerData != null)
			registerData.removeBitField(b);

		// A field can be shared by several registers; it leaves the board only once no register
		// refers to it.
		RegisterData[] regs = b.getRefRegisters();
		if(regs.length == 0)
			board.removeBitField(b);
	}
	
	@Override
	public TargetDataType getSupportedDataType() {
		return TargetDataType.BitField;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.BitField;
	}

	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		// The enumeration names cached in the map belong to the old board, so they are dropped.
		enuDataMap.clear();
	}
	
	@Override
	public void setInput(Object input) {
		if (input instanceof RegisterData) {
			RegisterData reg = (RegisterData) input;
			String name = reg.getName();
			if (Tools.isEmpty(name))
				name = "<Undefined>"; //$NON-NLS-1$
			
			// getTitle returns the fixed message, so repeated calls replace the register name
			// rather than add more of them.
			setTitle(getTitle() + " - " + name ); //$NON-NLS-1$
			setErrorMessage(null);
			// The same register only needs a redraw and refresh; a new one is stored before
			// super.setInput, so getSorterKey and getSelectionContext already return it.
			if (registerData == reg) {
				drawGraphic(true);
				tableViewer.refresh();
			}
	        else {
	            registerData = reg;
	            table.removeAll();
	            super.setInput(input);
	            setFocus();

	            drawGraphic(true);
	        }
		} else if (input instanceof BitFieldData) {
			setSelection((BitFieldData)input, null);
		} else if (input == null) {
			// Clearing the input closes the view through the close listener.
			registerData = null;
			closeActionListener.close();
		}
	}
	
	boolean isDisposed() {
		if (table.isDisposed() || compGraphic.isDisposed())
			return true;
		return false;
	}

	@Override
	protected Object getSorterKey() {
		return registerData;
	}
	
	@Override
	protected Object getSelectionContext(TargetData data) {
		return registerData;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitleBitField");
	}

	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_bitfield"; //$NON-NLS-1$
	}

	@Override
	protected IAction[] getActions(File file) {
		IAction closeAction = new Action() {
			@Override
			public void run() {
				// Focus moves to the strip before errors are reported for the cursor row and the
				// close listener is called.
				compGraphic.setFocus();
				reportError(cursor.getRow());
				if (closeActionListener != null)
					closeActionListener.close();
			}
		};
		closeAction.setText(Messages.getString("BitFieldDialog.Close"));
		closeAction.setImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgCloseAction));
			
		IAction[] actions = new IAction[]{closeAction};
		return actions;
	}

	@Override
	protected int getFirstEditableColumn() {
		return idxName;
	}

	@Override
	public String getValue(TargetData data, int idx) {
		BitFieldData d = (BitFieldData)data;
		
		switch (idx) {
		case idxName:
			return d.getName();
		case idxGUIname:
			return d.getGUIName();
		case idxHighBit:
			return d.getHighBit();
		case idxLowBit:
			return d.getLowBit();
		case idxAccess:
			return Tools.getGUIValue(d.getAccess());
		case idxDesc:
			return d.getDescription();
		case idxEnum:
			EnumerationData enu = d.getEnumeration();
			if (enu != null)
				return enu.getName();
			break;
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public void setValue(TargetData data, int idx, String newVal) {
		BitFieldData d = (BitFieldData)data;
		
		switch (idx) {
		case idxName:
			d.setName(newVal);
			break;
		case idxGUIname:
			d.setGUIName(newVal);
			break;
		case idxHighBit:
			d.setHighBit(newVal);
			break;
		case idxLowBit:
			d.setLowBit(newVal);
			break;
		case idxAccess:
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		case idxDesc:
			d.setDescription(newVal);
			break;
		case idxEnum:
			// Any old link is removed first, so "<Empty>" or a name not in enuDataMap leaves the
			// field with no enumeration.
			EnumerationData eOld = d.getEnumeration();
			if (eOld != null)
				d.setEnumeration(null);
			
			if (!Tools.isEmpty(newVal)) {
				EnumerationData eNew = enuDataMap.get(newVal);
				// The name is resolved through the map filled by the last getEnumerations call,
				// and only an enumeration that has a container is linked.
				if (eNew != null && eNew.getContainer() != null)
					d.setEnumeration(eNew);//reference
			}
			break;
		}
	}

	@Override
	protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
		switch (columnIndex) {
		case idxAccess:
			return IGUIConstants.ACCESS;
		case idxEnum:
			return getEnumerations(item);
		}
		
		return null;
	}

	/**
	 * Builds the enumeration combo list and refills enuDataMap to match. "<Empty>" is always entry
	 * 0, followed by the other names in sorted order.
	 */
	private String[] getEnumerations(TableItem item) {
		enuDataMap.clear();
		
		ArrayList<String> list = new ArrayList<String>();
		long size;
		BitFieldData bit = (BitFieldData) item.getData();
		EnumerationData[] enus = currentBoard.getEnumerations();
		
		String highBit = bit.getHighBit();
		String lowBit = bit.getLowBit();
		// Without both bits the width is unknown, so every named enumeration is offered.
		if (Tools.isEmpty(highBit) || Tools.isEmpty(lowBit)) {
			if (enus != null && enus.length > 0)
			for (EnumerationData e : enus) {
				String name = e.getName();
				if (!Tools.isEmpty(name) && !"<Empty>".equals(name)){ //$NON-NLS-1$
					list.add(name);
					enuDataMap.put(name, e);
				}
			}
		}
		else {
		   size = getLongValue(highBit) - getLongValue(bit.getLowBit()) + 1;
		   if (Tools.isEmpty(highBit))
					size = 1;
		   // A reversed range gives size 0 or less, which leaves only "<Empty>".
		   if (size > 0) {
				// d is the number of values the field can hold. For bits 5:4, size is 2 and d is
				// 4, so an enumeration with value "A,B,C" (3 entries) fits and one with 5 does
				// not; for 31 or more bits the int cast saturates at Integer.MAX_VALUE.
				int d = (int) Math.pow(2, size);
				if (enus != null && enus.length > 0)
				for (EnumerationData e : enus) {
					String value = e.getValue();
					String name = e.getName();
					// Enumerations with no value list are always offered.
					if (Tools.isEmpty(value)) {
						if (!Tools.isEmpty(name) && !"<Empty>".equals(name)){ //$NON-NLS-1$
							list.add(name);
							enuDataMap.put(name, e);
						}
					} else {
						String v[] = value.split(",");
						int length = v.length;
						if (d >= length) {
							if (!Tools.isEmpty(name) && !"<Empty>".equals(name)){ //$NON-NLS-1$
								list.add(name);
								enuDataMap.put(name, e);
							}
						}
					}
				}
			}
		}

		Collections.sort(list);
		
		int len = list.size();
		String[] rslt = new String[len + 1];
		rslt[0] = "<Empty>"; //$NON-NLS-1$
		for (int i = 0; i < len; i++)
			rslt[i+1] = list.get(i);
		return rslt;
	}

	@Override
	protected String[] getFillWithValues(int column, Cell[] selCells) {
		if (column == idxAccess)
		{
			return IGUIConstants.ACCESS;
		}
		return null;
	}

	@Override
	protected Comparator<TargetData> getColumnComparator(int columnIdx,
			boolean ascend) {
		// Bit columns sort numerically, so "10" follows "9" instead of "1".
		if (columnIdx == idxLowBit || columnIdx == idxHighBit)
			return new NumberComparator(this, columnIdx, ascend);
		
		return super.getColumnComparator(columnIdx, ascend);
	}
	
	void setCloseActionListener(ICloseActionListener l) {
		closeActionListener = l;
   }
	
	void setTrackerPositioner(ITrackerPositioner l) {
		trackerPositioner = l;
	}
	
	/**
	 * Sets the composite that a header drag moves; MouseDragListener reads its bounds when a drag
	 * starts.
	 */
	void setDragComposite(Composite comp) {
		this.comp = comp;
	}

	void setReferencedTable(RegisterTable registerTable) {
		this.referencedTable = registerTable; 
	}
}
