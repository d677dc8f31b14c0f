/*
 * Abstract editor tab that shows target memory or peripheral entries as a vertical stack of
 * labelled blocks on the left and a detail form for the selected entry on the right. drawGraphics
 * wraps each data object in a Block; drawBlock then sorts and lays out pixel positions (adjust,
 * computeSize, fillBlocksToEntireArea, addEmptyBlock) and rebuilds every label widget from
 * scratch. Clicking a block records blkIndexSelected and copies its values into the form through
 * setDataToWidget. Focus-lost listeners on the form write values back through setValue, which
 * dispatches on MemoryData or PeripheralData and can create the data object lazily. blkList,
 * blkIndexSelected, rectBlock and the current address-type and power-domain filters are shared by
 * nearly every method, and subclasses supply the data, overlap map, filter texts and tooltips.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.TREAction;
import com.belbelio.eclipse.targetregistereditor.actions.TREActionFactory;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Section;

public abstract class GraphicTab extends TargetTab {
	
/********************************************************************************************************************************
 ***********************************************                                   **************************************************
 ***********************************************  Definition for Widget and data   **************************************************
 ***********************************************                                   **************************************************
 ********************************************************************************************************************************/
	
	// Images
	private Image errorImg, warnImg;
	private Image imgAT, imgPD, imgAdd, imgRemove, imgDisAT, imgDisPD, imgDisAdd, imgDisRemove;
	
	// Selection colors
	protected Font fontNomal;
	protected Color colorWhite, colorLabel, colorBlack;
	/**
	 * colorFocus marks the selected block; colorFlash marks an unselected block whose data
	 * isComplete rejects; colorGray is the text colour of blocks whose address type differs from
	 * the current filter.
	 */
	private Color colorFlash, colorFocus, colorDefault, colorGray;

	// Labels of two sides
	private Composite compLeft, compRight, compBlock;
	/**
	 * Hosts compBlock, whose height drawBlock sets to the top of the highest block so the column
	 * scrolls once the stack is taller than the visible area.
	 */
	private ScrolledComposite scrollBlock;
	
	// Detail of block
	private CCombo comboBaseId;
	protected CCombo comboAcss; 
	private Text textName, textGUIName, textDscrp, textOfst, textSize;
	private Label labelSize, labelOfst;
	private CLabel labelFilter;
	private CCombo comboWidth;

	// Rich text box
	private Rectangle rectBlock= new Rectangle(0, 0, 100, 200);	
	/**
	 * Pixel width of the block column: client width of the drawing area minus the space the resize
	 * listener reserves for the address labels to its right.
	 */
	private int Block_Width;

	// ToolItems
	private ToolItem itemAdd, itemRM, itemAT, itemPD;
	
	// Current filter to be used by memory generator.
	private String currentAddrType;
	/**
	 * Last board passed to activeBoardChanged; the filters are reset only when a different board
	 * arrives.
	 */
	private BoardData activeBoard;
	private PowerDomain currentPowerDomain;
	/**
	 * Filled by setPowerDomains, leaving out unnamed domains and those named "<Empty>" or "None";
	 * getFilterString drops the current domain when it is no longer in this list.
	 */
	private ArrayList<PowerDomain> powerDomainList;
	// Show all power domain data
	private boolean pdDisplayAll = false;
	
	// Min memory block height in rich text box
	private int MinFontHeight;
	/**
	 * Unscaled value of MinFontHeight; drawBlock derives the shrunken height from this copy, so
	 * repeated redraws of a large list do not shrink it again each time.
	 */
	private int SavedMinFontHeight;
	// Max block height in rich text box
	private static final int MaxBlockHeight= 150;
	// Max height for blank between two blocks
	private int MaxBlankHeight= 30, MinBlankHeight= 20;
	
	// Index of selected data in list
	private ArrayList<Block> blkList;
	/**
	 * Index into blkList, or -1 for no selection; getSelectedBlock clamps it to the last block
	 * when the list has shrunk below it.
	 */
	private int blkIndexSelected= -1;
	
	// Used for data manipulation, value verification 
	private final GraphicActionExecutor executor;
	/**
	 * The five editable Text fields of the form, registered in createRightTopLayer; getActiveItem
	 * scans them to route cut, copy, paste, delete and select-all to whichever one has focus.
	 */
	private ArrayList<Text> textList; 
	
	// Menu Items
	private TREAction cutAction, copyAction, pasteAction, undoAction, redoAction, deleteAction, selectAllAction;
	
	/**
	 * Kept for its shell, which parents the confirmation dialog in doRemovePeripheral.
	 */
	private final Composite parent;
	
	// Base id name -> data
	private final HashMap<String, TargetData> baseMap;
	
	// Field indexes
	private static final int idxName= 1;
	/**
	 * Field selectors passed to getValue and setValue; the switch statements in the four get/set
	 * dispatchers key on these, so every value must stay distinct.
	 */
	private static final int idxBaseId= 2;
	private static final int idxDescription= 3;
	private static final int idxOffset= 4;
	private static final int idxSize= 5;
	private static final int idxWidth= 6;
	private static final int idxAccess= 7;
	private static final int idxGUIName= 8;
	private static final int idxAddrType= 9;
	
	// Filters
	protected static final int filterMP= 0;
	/**
	 * Passed to addFilterListener, getCurrentFilter, getAllFilter and redrawBlock to say which
	 * filter menu is acting: address type or power domain.
	 */
	protected static final int filterAT= 1;
	protected static final int filterPD= 2;
	
	// Display data
	protected class Block{
		// value
		TargetData data;
		
		/**
		 * Real address values: offset resolved from the data, and size either the data's own size
		 * or, for overlapped memory, the span up to the farthest overlapping end.
		 */
		long offset, size;
		/**
		 * Pixel position and height in compBlock, counted upward from its bottom edge: drawBlock
		 * attaches each label's bottom at 100% minus adjustOffset, so low addresses appear at the
		 * bottom.
		 */
		int adjustOffset, adjustSize;

		/**
		 * Created anew on each drawBlock; stays null until the first drawBlock, so setName,
		 * setGray and setFocus need a drawn block.
		 */
		CLabel label;
		
		// For tool-tip
		boolean needEndAddr= false, isAddrTypeChanged = false, isGray= false;

		/**
		 * Holds the paint and mouse listeners bound to the current label; replaced whenever
		 * drawBlock creates a new label.
		 */
		private BlockAction action;

		/**
		 * Bit flags of pending layout changes: 0x01 after an offset change, 0x10 after a size
		 * change; reset clears them once drawBlock has rebuilt the label.
		 */
		int redraw;

		/**
		 * Computes offset and size at once. data may be null for the placeholder block: then
		 * getOffsetValue gives 0, getValue gives "", and getLong("") gives 0 because both
		 * Long.decode("") and Long.decode("0x") throw NumberFormatException.
		 */
		Block(TargetData data){
			this.data= data;
			this.adjustOffset= 0;
			this.adjustSize= 0;
			this.label= null;
			this.redraw= 0;
			compute();
		}
		
		/**
		 * Recomputes both real values from the data; called after a base-id or offset change moves
		 * the block.
		 */
		public void compute(){
			this.offset= getOffsetValue(this.data);
			this.computeSize();
		}
		
		/**
		 * With the overlap view on, a memory block with overlapping partners is sized from its own
		 * offset to the farthest end among itself and those partners. Example: own offset 0x1000
		 * size 0x100, one partner ending at 0x1800, so size becomes 0x800.
		 */
		private void computeSize() {
			HashMap<MemoryData, MemoryData[]> overLappedMap = getOverLappedMap();
			// With overlap off, or no map from the subclass, only the entry's own size field
			// counts.
			if(!getStatusByOverlapMemory() || overLappedMap == null){
				this.size= getLong(getValue(this.data, idxSize));
			}else{
				MemoryData[] datas = overLappedMap.get(this.data);
				if(datas!=null){
					MemoryData mData= (MemoryData)this.data;
					long max= mData.getOffsetValue()+mData.getSizeValue();
					for(MemoryData m:datas){
						long end= m.getOffsetValue()+m.getSizeValue();
						if(end>max)
							max= end;
					}
					this.size= max-mData.getOffsetValue();
				}else{
					this.size= getLong(getValue(this.data, idxSize));
				}
			}
		}

		/**
		 * A null text is ignored. getValue may return the offset with an address-type prefix, so
		 * the comparison is against that displayed form; only a difference sets the offset bit,
		 * fires dataChanged and reloads offset.
		 */
		public void setOffset(String s) {
			if(s== null)
				return;
			if(!s.equals(getValue(this.data, idxOffset))){
				redraw |= 0x01;
				setValue(this.data, idxOffset, s);
				dataChanged();
				this.offset= getOffsetValue(this.data);
			}
			else{
				// An unchanged value is still stored and errors are re-reported so the message
				// area reflects the current data.
				setValue(this.data, idxOffset, s);
				reportError();
			}
		}
		
		/**
		 * Mirrors setOffset for the size field, setting bit 0x10 and recomputing size, which may
		 * include overlapping partners.
		 */
		public void setSize(String s) {
			if(s== null)
				return;
			if(!s.equals(getValue(this.data, idxSize))){
				redraw |= 0x10;
				setValue(this.data, idxSize, s);
				dataChanged();
				computeSize();
			}
			else {
				setValue(this.data, idxSize, s);
				reportError();
			}
		}
		
		public void setName(String s) {
			setValue(this.data, idxName, s);
			dataChanged();
			// A blank name is shown as the localized placeholder text; setDataToWidget maps that
			// text back to an empty field.
			s= (isEmpty(s))? Messages.getString("BlockGraphic.Empty"): s; //$NON-NLS-1$
			this.label.setText(s);
			
			// For an overlapped memory block this replaces the label text with the comma-joined
			// names of its partners and adds the overlap tooltip.
			buildOverLappedString(this.label,this.data);
		}
		
		@Override
		public String toString() {
			return Messages.getString("BlockGraphic.Ofst")+" "+adjustOffset+" "+Messages.getString("BlockGraphic.Size")+adjustSize; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		/**
		 * The index argument is not used. Must run after label is assigned, because BlockAction
		 * captures the label in its constructor; the setFocus(false) call then applies the
		 * unselected image and background.
		 */
		public void createAction(int index) {
			this.action= new BlockAction(this);
			setFocus(false);
		}
		
		public void setGray(boolean isGray){
			this.isGray= isGray;
			this.label.setForeground(isGray? colorGray: colorBlack);
		}
		
		/**
		 * Selecting reports the block's errors, enables the form only for editable data, rebuilds
		 * the base-id choices for this data, fills the form and highlights the label.
		 */
		public void setFocus(boolean b){
			this.action.setFocus(b);
			this.label.setForeground(isGray? colorGray: colorBlack);
			if(b){
				boolean enable= true;
				reportError();
				if(data!=null){
					enable= data.isEditable();
				}
				setWidgetsEnabled(enable);
				updateBaseIdComboItems(data);
				setDataToWidget(data);
				this.label.setBackground(colorFocus);
			}
			else{
				if(data!=null){
					if(data.hasError()){
						this.label.setImage(errorImg);
					}else if(data.isConditional()){
						this.label.setImage(warnImg);
					}
					else{
						this.label.setImage(null);
					}
				}
				if(isComplete(data))
					this.label.setBackground(colorDefault);
				else
					this.label.setBackground(colorFlash);
			}
		}
		
		/**
		 * Updates only the icon and the message area, leaving text and background as they are;
		 * used after edits that do not move the block.
		 */
		public void refresh(){
			// changed base ID or name
			if(data!=null){
				if(data.getErrors()!=null){
					label.setImage(errorImg);
				}else if(data.isConditional()){
					label.setImage(warnImg);
				}
				else{
					label.setImage(null);
				}
				
			}
			reportError();
		}

		public void reset() {
			this.redraw= 0;
		}

		/**
		 * An offset change needs a redraw only when size is known, and a size change only when
		 * offset is computable; Long.MAX_VALUE is the value getLong gives for null and
		 * getOffsetValue gives for a non-computable offset.
		 */
		public boolean needRedraw() {
			if((redraw & 0x01)>0){
				if(size< Long.MAX_VALUE)
					return true;
			}
			if((redraw & 0x10)>0){
				if(offset< Long.MAX_VALUE)
					return true;
			}
			return false;
		}
	}
	
	// Rich Text Box Actions
	private class BlockAction{

		/**
		 * Captured once from the block, so this action stays bound to the label that existed when
		 * it was created.
		 */
		private final CLabel label;
		private boolean focused;
		private final Block myBlock;

		/**
		 * Installs the listeners at once; drawBlock disposes the label on the next rebuild, and
		 * the listeners go with it.
		 */
		BlockAction(Block block){
			this.label= block.label;
			this.myBlock= block;
			this.focused= false;
			addActions();
		}
		
		void setFocus(boolean b){
			focused= b;
		}
		
		/**
		 * Blocks outside the overlap view get a top and bottom line only, dash-dotted when
		 * focused; the label's own background fills the rest.
		 */
		private void addActions() {
			this.label.addPaintListener(new PaintListener(){

				public void paintControl(PaintEvent e) {
					Rectangle r = label.getBounds();	            
					HashMap<MemoryData, MemoryData[]> overLappedMap = getOverLappedMap();
					if(!getStatusByOverlapMemory() || overLappedMap==null || !(myBlock.data instanceof MemoryData)){
						// filter means don't need to overlap the memory blocks	            		
						if(focused)
							e.gc.setLineStyle(SWT.LINE_DASHDOT);
						e.gc.drawLine(0, 0, r.width-1, 0);
						e.gc.drawLine(0, r.height-1, r.width-1, r.height-1);
					}else{
						MemoryData mdBlock = (MemoryData)myBlock.data;
						if(overLappedMap.size()==0 || !overLappedMap.containsKey(mdBlock)){
							// filter means don't need to overlap the memory blocks or the block is not overlapped 
							if(focused)
								e.gc.setLineStyle(SWT.LINE_DASHDOT);
							e.gc.drawLine(0, 0, r.width-1, 0);
							e.gc.drawLine(0, r.height-1, r.width-1, r.height-1);
						}else{
							// draw border
							e.gc.setLineWidth(0);
							if(focused)
								e.gc.setLineStyle(SWT.LINE_DASHDOT);
							
							e.gc.drawLine(0, 0, r.width-1, 0);
							e.gc.drawLine(0, r.height-1, r.width-1, r.height-1);
							e.gc.drawLine(12, 12, r.width-1, 12);
							e.gc.drawLine(0, r.height-14, 12, r.height-14);
							e.gc.drawLine(12, 12, 12, r.height-1);
							e.gc.drawLine(r.width-14, 0, r.width-14, 12);
							
							int width = 12;
							e.gc.setLineStyle(SWT.LINE_DASH|SWT.LINE_DASHDOT);
			            	e.gc.setLineWidth(width);
			            	e.gc.setForeground(colorWhite);
							e.gc.drawLine(width/2, r.height-width-1, width/2, r.height);
							e.gc.drawLine(r.width-width-1, width/2, r.width, width/2);
						}
					}

				}});
			// Handles selection by click; a right click (button 3) first calls the createAction
			// hook with this label.
			this.label.addMouseListener(new MouseAdapter(){

				@SuppressWarnings("synthetic-access")
				public void mouseDown(MouseEvent e) {
					if(e.button==3)
						createAction(label);
						
					// Taking focus first fires the form fields' focus-lost handlers while
					// blkIndexSelected still points at the old block, so pending edits land in
					// that block before the index moves.
					compLeft.setFocus();
					// Every other block is drawn unselected and the clicked one's index is
					// recorded; the clicked block is focused after the loop so its values win in
					// the form.
					for(int i= 0; i< blkList.size(); i++){
						Block blk= blkList.get(i);
						if(blk == myBlock){
							blkIndexSelected = i;
						}
						else{
							blk.setFocus(false);
						}
					}
					
					myBlock.setFocus(true);
					// Change window filter
					// Perform actions for Power Domain or Address Type
					if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){
						// SEC/NS address
						setAddrTypeFromData(myBlock.data);
					}
					if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())){
						// Power Domain
						setPowerDomainFromData(myBlock.data);
					}
					
					// After the selection is announced, focus goes to the scrolled area only when
					// it can actually scroll.
					notifySelection(myBlock.data, null);
					if(scrollBlock.getVerticalBar().isVisible())
						scrollBlock.setFocus();
				}
			});
		}
	}

	/**
	 * The list is created only if none was assigned while the superclass constructor ran. baseMap
	 * and executor are final and set after super returns, so nothing reached from the superclass
	 * constructor can use them.
	 */
	public GraphicTab(File file, Composite parent) {
		super(file, parent, true, true);
		this.parent= parent;
		if(blkList == null)
			blkList = new ArrayList<Block>();
		this.baseMap = new HashMap<String, TargetData>();
		executor = new GraphicActionExecutor();
		
		createActions(file);
	}

	/**
	 * Binds each edit action to the standard Eclipse command id for this file; validateMenuActions
	 * and setTextActionEnabled later switch them on and off.
	 */
	private void createActions(File file) {
		cutAction = TREActionFactory.cut.create(file, "org.eclipse.ui.edit.cut"); //$NON-NLS-1$
		copyAction = TREActionFactory.copy.create(file, "org.eclipse.ui.edit.copy"); //$NON-NLS-1$
		pasteAction = TREActionFactory.paste.create(file, "org.eclipse.ui.edit.paste"); //$NON-NLS-1$
		undoAction = TREActionFactory.undo.create(file, "org.eclipse.ui.edit.undo"); //$NON-NLS-1$
		redoAction = TREActionFactory.redo.create(file, "org.eclipse.ui.edit.redo"); //$NON-NLS-1$
		deleteAction = TREActionFactory.delete.create(file, "org.eclipse.ui.edit.delete"); //$NON-NLS-1$
		selectAllAction = TREActionFactory.selectAll.create(file, "org.eclipse.ui.edit.selectAll"); //$NON-NLS-1$
	}

	/**
	 * Supplies a fresh data object for a new block; used by addBlock, and by setValue and
	 * setBasedData when the selected block has no data yet.
	 */
	protected abstract TargetData getBlockData();
	
	protected abstract TargetData[] getAllGraphicData();
	
	protected abstract String getInfo();
	
	/**
	 * Sorts blkList in place. For idxSize the raw size text is parsed with getLong; for any other
	 * index the resolved offset is compared. Blocks whose text is blank and whose value is 0 sort
	 * first, and equal values keep their relative order because Collections.sort is stable.
	 */
	private void sort(final int idx) {
		// sort by the given field
		Collections.sort(blkList, new Comparator<Block>(){
			@SuppressWarnings("synthetic-access")
			public int compare(Block b1, Block b2) {
				// When sorting by offset, a block whose base is the other block sorts after it
				// even if its own value is lower.
				if(idx == idxOffset){
					// if one block is based on the other, it should be behind the host.
					if(getBasedData(b1.data)==b2.data)
						return 1;
				}
					
				String s= getValue(b1.data, idx);
				String d= getValue(b2.data, idx);
				
				long v1, v2;
				if(idx==idxSize){
					v1= getLong(s);
					v2= getLong(d);
				}
				else{
					v1= getOffsetValue(b1.data);
					v2= getOffsetValue(b2.data);
				}

				if(empty(s, v1)) return empty(d, v2)? 0: -1;
				if(empty(d, v2)) return 1;

				// Example: offsets 0x2000 and 0x1000 give a positive difference, so the first
				// block sorts after the second.
				long v3= v1-v2;
				if(v3>0)
					return 1;
				else if(v3== 0)
					return 0;
				else
					return -1;
			}

			@SuppressWarnings("synthetic-access")
			private boolean empty(String s, long value) {
				if(isEmpty(s) && value== 0) return true;
				else return false;
			}});
	}

	@SuppressWarnings("synthetic-access")
	private boolean isEmpty(String s) {
		return (s==null || s.trim().length()==0)? true: false;
	}
	
	/**
	 * null gives Long.MAX_VALUE, which callers treat as unknown. Long.decode accepts decimal, 0x
	 * or # hex and leading-0 octal ("010" is 8); text that fails is retried as hex, so "1F00"
	 * becomes 0x1F00; text that fails both gives 0, and so does the empty string.
	 */
	private long getLong(String s){
		if(s==null)
			return Long.MAX_VALUE;
		
		try{
			long ofst= Long.decode(s);
			return ofst;
		}
		catch(NumberFormatException e1){
			try{
				long ofst= Long.decode("0x"+s); //$NON-NLS-1$
				return ofst;
			}
			catch(NumberFormatException e2){
				return 0;
			}
		}
	}

	/**
	 * Pads to at least eight uppercase hex digits: 0x1F gives "0x0000001F", while 0x100000000
	 * keeps all nine digits and is not cut.
	 */
	private String getHexString(long value){
		if(value== 0)
			return "0x00000000"; //$NON-NLS-1$
		StringBuffer sb= new StringBuffer();
		sb.append("0x"); //$NON-NLS-1$
		String strHex= Long.toHexString(value).toUpperCase();
		for(int j= 0; j< 8-strHex.length(); j++)
			sb.append('0');
		sb.append(strHex);
		return sb.toString();
	}
	
	/**
	 * Turns real offsets into pixel positions. It remembers the selection, takes the blank
	 * placeholder out, ranks heights by size, then stacks the blocks in offset order with clamped
	 * gaps, reinserts the placeholder and restores blkIndexSelected to the same block.
	 */
	private void adjust() {
		int cnt= blkList.size();
		if(cnt== 0)
			return;
		Block originBlk= getSelectedBlock();

		sort(idxOffset);
		Block blankBlock= null;
		// After the offset sort, a block with both offset and size blank sorts first; it is laid
		// out separately by addEmptyBlock because it has no address.
		if(isEmpty(getValue(blkList.get(0).data, idxOffset)) && isEmpty(getValue(blkList.get(0).data, idxSize))){
			// empty offset block
			blankBlock= blkList.remove(0);
		}
		
		cnt= blkList.size();
		if(cnt== 0){
			addEmptyBlock(blankBlock);
			return;
		}
			
		// computeSize needs the list in ascending size order; the following offset sort then
		// restores address order for the stacking loop.
		sort(idxSize);
		computeSize();
		
		sort(idxOffset);
		long max= 0, minOfst= Long.MAX_VALUE, minSize= Long.MAX_VALUE, maxSize= 0, maxDelta= 0;
		// Set start offset
		minOfst= blkList.get(0).offset;
		minOfst= (minOfst== Long.MAX_VALUE)? 0: minOfst;
		for(int i= 0; i< cnt; i++){
			long sz= blkList.get(i).size;
			minSize= Math.min(sz, minSize);
			maxSize= Math.max(sz, maxSize);
			
			if(i>0){
				long dlt= blkList.get(i).offset-(blkList.get(i-1).offset+blkList.get(i-1).size);
				maxDelta= Math.max(dlt, maxDelta);
			}
		}
		minSize= (minSize==0 || (minSize== Long.MAX_VALUE))? rectBlock.height: minSize;
		maxSize= (maxSize== 0)? rectBlock.height: maxSize;
		Block blk= blkList.get(cnt-1);
		max= blk.offset+ blk.size;
		max= (max<= 0)? rectBlock.height: max;
		long N= max/rectBlock.height;
		N= (N==0)? 1: N;
		// N is used to set the rich text box height over client area
		// M is used to set the blank block height
		int minHeight= (int) (minSize/N), maxHeight= (int) (maxSize/N);
		long Nmin = -1, Nmax = -1;
		if(minHeight< MinFontHeight){
			Nmin = minSize/MinFontHeight;
		}
		if(maxHeight> MaxBlockHeight)
			Nmax= maxSize/(long)MaxBlockHeight;
		
		if(Nmin >0 && Nmax>0){
			N= (Nmin+Nmax)/2;
		}else if(Nmin>0){
			N = Nmin;
		}else if(Nmax>0){
			N= Nmax;
		}
		long M= maxDelta/N;
		M= (M==0)? 1: M;
			
		// Adjust offset and size
		blk= blkList.get(0);
		// Each block starts where the previous one ends in pixels. A real address gap becomes a
		// blank of MinBlankHeight to MaxBlankHeight pixels whatever its byte size, and the block
		// before a gap is flagged to show its end address. Example: previous end 0x1200, next
		// offset 0x1205, so the 5-byte gap is raised to 20 pixels.
		for(int i= 0; i< cnt; i++){
			Block b= blkList.get(i);
			// The highest block always shows its end address; the loop never clears this flag
			// afterwards, since it only touches the previous block.
			if(i== cnt-1) // Max block
				b.needEndAddr= true;
			int ofst= (int) (b.offset/N);
			int lastEndPos= 0;
			long delta= b.offset;
			// The first block sits at the bottom only when its offset is 0; any other start offset
			// counts as a gap below it.
			if(i== 0 && b.offset==0){
				// nothing to modify
				delta= 0;
			}
			else{
				if(i>0){
					delta= b.offset-blk.offset-blk.size;
					lastEndPos= blk.adjustOffset+blk.adjustSize;
				}
				
				if(delta>0){
					// adjust
					blk.needEndAddr= true;
					if(delta<MinBlankHeight)
						delta= MinBlankHeight;
					if(delta>MaxBlankHeight)
						delta= MaxBlankHeight;

				}else{
					blk.needEndAddr= false;
					delta= 0;
				}
			}
			ofst= lastEndPos+ (int)delta;
			ofst= (ofst<0)? 0: ofst;
			b.adjustOffset= ofst;
				
			// When a block starts exactly at the previous block's pixel end, the previous block
			// grows one pixel so the two labels overlap by a pixel.
			if(blk.adjustOffset+blk.adjustSize==ofst) // previous block ends exactly where this one starts
				blk.adjustSize++;
			
			blk= b;
		}
		
		if(blankBlock!=null)
			addEmptyBlock(blankBlock);
		
		// Select the origin block
		if(originBlk!=null){
			for(int i= 0; i< blkList.size(); i++){
				if(blkList.get(i)==originBlk){
					blkIndexSelected= i;
					return;
				}
			}
		}

	}

	/**
	 * Precondition: blkList is non-empty and sorted by size ascending. The smallest block gets
	 * MinFontHeight, the largest MaxBlockHeight, and each distinct size in between one equal step.
	 * Example: MinFontHeight 40 and sizes 0x100, 0x200, 0x400, 0x1000 count two middle steps, so
	 * deltaH is (150-40)/3 = 36 and the heights are 40, 76, 112, 150.
	 */
	private void computeSize() {
		int cnt= blkList.size();
		if(cnt>1){
			Block minBlock= blkList.get(0);
			Block maxBlock= blkList.get(cnt-1);
			
			// If the smallest and largest sizes are equal, every block has that size, so all get
			// the minimum height.
			if(maxBlock.size== minBlock.size){
				for(Block blk: blkList)
					blk.adjustSize= MinFontHeight;
				return;
			}
			minBlock.adjustSize= MinFontHeight;
			maxBlock.adjustSize= MaxBlockHeight;
			
			// Compute how many steps should be added
			int num= 0;
			long size= minBlock.size;
			for(int i= 1; i< cnt-1; i++){
				long sz= blkList.get(i).size;
				if(sz!= size && sz!= maxBlock.size) {
					num++;
					size= sz;
				}
			}
			// Delta between two steps
			int deltaH= (MaxBlockHeight-MinFontHeight)/(num+1);
			int sz= MinFontHeight;
			size= minBlock.size;
			for(int i= 1; i< cnt-1; i++){
				Block blk= blkList.get(i);
				// blocks with same size has same adjustSize
				if(blk.size!= size){
					sz+=deltaH;
					size= blk.size;
				}
				blk.adjustSize= sz;
				if(blk.size != 0) {
					// blocks as large as the max block get the max height
					if(blk.size== maxBlock.size){
						blk.adjustSize= MaxBlockHeight;
					}
				}
			}

		}else
			blkList.get(0).adjustSize= MaxBlockHeight;
	}
	
	/**
	 * Stretches the stack to fill rectBlock.height when it is shorter, scaling positions by h/end
	 * from the top block downward. An empty list makes get(-1) throw, which is caught and ends the
	 * method.
	 */
	private void fillBlocksToEntireArea() {
		Block blk= null;
		try{
			blk= blkList.get(blkList.size()-1);
		}catch(Exception e){};
		
		if(blk== null)
			return;
		
		int end= blk.adjustOffset+blk.adjustSize;
		// end is floored at 1 so the h/end scaling below never divides by zero.
		end= (end<1)? 1: end;
		int h= rectBlock.height;
		if(end<h){
			// Need to fill
			// First compute new offset & size
			int sz= blkList.size();
			int oldOfst= -1, newOfst= -1;
			for(int i= sz; --i>=0;){
				Block b= blkList.get(i);
				// A block whose top reaches the previous (higher) block's original bottom is
				// stretched to touch that block's new bottom plus one pixel; a block separated by
				// a gap is scaled in proportion instead. Example: end 100, h 200, a block at 30 of
				// height 20 becomes 60 of height 40.
				if(oldOfst<= b.adjustOffset+b.adjustSize){
					// Need to correct size
					oldOfst= b.adjustOffset;
					b.adjustOffset= b.adjustOffset*h/end;
					b.adjustSize= newOfst-b.adjustOffset+1;
					newOfst= b.adjustOffset;
				}else{
					oldOfst= b.adjustOffset;
					b.adjustOffset= b.adjustOffset*h/end;
					b.adjustSize= b.adjustSize*h/end;
					newOfst= b.adjustOffset;
				}
			}
			// Adjust size of last block
			blk.adjustSize= h-blk.adjustOffset;
		}
		
		
	}

	/**
	 * Places the address-less placeholder block. It goes in the space below the first block, else
	 * in the first pixel gap between blocks, else on top of the stack. The finally clause inserts
	 * it at the chosen index in every case.
	 */
	private void addEmptyBlock(Block blankBlock) {
		int cnt= blkList.size();
		int ofst= 0, sz= MaxBlockHeight, index = 0, delta= 0;
		boolean needAdjust= false;
		
		try{
			if(cnt== 0){ // means only one blankBlock exists
				if(blankBlock.offset> 0){
					// Add blank space before
					ofst= 0;
				}
			}else{
				Block blk= blkList.get(0);
				// If the bottom space is shorter than MinBlankHeight it is widened, and every
				// block above is pushed up by the difference. Example: first block at 12 with
				// MinBlankHeight 20 gives a 20-pixel blank and shifts the others up 8 pixels.
				if(blk.adjustOffset!=0){
					ofst= 0;
					sz= blk.adjustOffset;
					if(sz<MinBlankHeight){
						delta= MinBlankHeight- sz;
						sz= MinBlankHeight;
						needAdjust= true;
					}else
						needAdjust= false;
				}else{
					boolean gapFound= false;
					for(int i= 1; i< cnt; i++){
						Block c= blkList.get(i);
						index= i;
						int pos= blk.adjustOffset+blk.adjustSize;
						if(pos< c.adjustOffset){
							ofst= pos;
							sz= c.adjustOffset-pos;
							// A narrow gap is widened by delta, and the blank gets MinFontHeight
							// as its height.
							if(sz < MinBlankHeight){
								delta= MinBlankHeight-sz;
								sz= MinFontHeight;
								needAdjust= true;
							}
							else
								needAdjust= false;
							gapFound= true;
							break;
						}
						else
							blk= c;
					}
					// Need to append to last
					if(!gapFound){
						// No gap found: the placeholder goes after the last block, starting one
						// pixel below its top, with at least MinFontHeight of height.
						index++;
						ofst= blk.adjustOffset+blk.adjustSize-1;
						if(ofst<rectBlock.height)
							sz= Math.min(rectBlock.height-ofst, MinFontHeight);
						else
							sz= MinFontHeight;
						sz= (sz<MinFontHeight)? MinFontHeight: sz;
						needAdjust= false;
					}
				}

			}
		}
		finally{
			blankBlock.adjustOffset= ofst;
			blankBlock.adjustSize= sz;
			blkList.add(index, blankBlock);

			if(needAdjust){
				cnt++;
				for(int i= index+1; i< cnt; i++){
					Block b= this.blkList.get(i);
					b.adjustOffset+=delta;
				}
			}
		}
	
	}

	/**
	 * Lists above 500 blocks use smaller blank heights and five sixths of the saved minimum
	 * height. needCompute runs the full layout; false reuses the current pixel positions and only
	 * rebuilds the widgets, for example after a prefix or name change.
	 */
	@SuppressWarnings("synthetic-access")
	private void drawBlock(boolean needCompute) {
		if(blkList.size()>500){
			// shrink blocks
			this.MinBlankHeight= 10;
			this.MaxBlankHeight= 15;
			this.MinFontHeight= (SavedMinFontHeight/6)*5;
		}
		if(needCompute){
			adjust();
			fillBlocksToEntireArea();
		}
		
		// Every label from the previous pass is disposed, so Block.label and its listeners must be
		// re-bound in this same call.
		Control[] ctrls= this.compBlock.getChildren();
		for(Control c: ctrls)
			c.dispose();
		
		int cnt= blkList.size();
		// An empty list gets a data-less placeholder of full height so there is always a block to
		// click and focus.
		if(cnt== 0){
			// add a blank Block
			Block blk= new Block(null);
			blk.adjustSize= rectBlock.height;
			blkList.add(blk);
			cnt= 1;
			
			clearWidgetsData();
		}
		Block blk= blkList.get(cnt-1);
		int max= blk.adjustOffset+blk.adjustSize;
		// The composite is at least as tall as the visible area; a taller stack makes it scroll.
		max= (max<rectBlock.height)? rectBlock.height: max;

		for(int i= 0; i< cnt; i++){
			blk= blkList.get(i);
			//======= Rich text Box =======
			
			CLabel labelBlk= new CLabel(this.compBlock, SWT.CENTER|SWT.FLAT);
			
			// set name or title
			String name= getValue(blk.data, idxName);
			name= (name!= null && name.length()!=0)? name: Messages.getString("BlockGraphic.Empty"); //$NON-NLS-1$
			labelBlk.setText(name);
			labelBlk.setToolTipText(""); //$NON-NLS-1$
			labelBlk.setData(blk.data);
			buildOverLappedString(labelBlk,blk.data);
			if(blk.data!=null){
				if(blk.data.hasError()){
					labelBlk.setImage(errorImg);
				}else if(blk.data.isConditional()){
					labelBlk.setImage(warnImg);
				}
				else{
					labelBlk.setImage(null);
				}
			}
			
			//======= Offset Label =======
			Label labelBlkOfst= new Label(this.compBlock, SWT.FLAT);
			
			String strOffset = getValue(blk.data,idxOffset);
			// resolving the base id may reset an invalid relation
			getValue(blk.data,idxBaseId);
			// In DS5 mode, an entry whose offset cannot be computed shows no address at all.
			IMemoryData imd = null;
			if(blk.data instanceof IMemoryData)
				imd = (IMemoryData)blk.data;
			if(this.isDS5Mode() && imd!=null && !imd.offsetCanCompute()){
				labelBlkOfst.setText("");  //$NON-NLS-1$
			}else{
				String displayOffset = getHexString(getOffsetValue(blk.data));
				// An entry with no offset text and no base shows the localized undefined text;
				// DS5-style prefixed offsets are shown as typed; all others get the address-type
				// prefix from getPrefixedOfst.
				if(isEmpty(strOffset) && getBasedData(blk.data)== null){
					displayOffset = Messages.getString("BlockGraphic.Undefined");
				}else if(hasDS5Prefix(strOffset))
				{
					displayOffset = strOffset;
				}else
					displayOffset = getPrefixedOfst(getValue(blk.data,idxAddrType),displayOffset);
				
				labelBlkOfst.setText(displayOffset);
			}
			labelBlkOfst.setBackground(colorWhite);
			if(colorLabel!=null)
				labelBlkOfst.setForeground(colorLabel);
			
			FormData fd= new FormData();
			fd.height= blk.adjustSize;
			fd.bottom= new FormAttachment(100, -1*blk.adjustOffset);
			fd.left= new FormAttachment(0, 1);
			fd.right= new FormAttachment(0, this.Block_Width-1);
			
			labelBlk.setLayoutData(fd);

			fd= new FormData();
			// Attaching the bottom adjustSize pixels below the block label's top puts the offset
			// text level with the block's lower edge, to the right of the column.
			fd.bottom= new FormAttachment(labelBlk, blk.adjustSize);
			fd.left = new FormAttachment(0, this.Block_Width+10);
			fd.right= new FormAttachment(100, -5);
			labelBlkOfst.setLayoutData(fd);
			
			// Show last address
			if(blk.needEndAddr && blk.size > 0) {
				Label labelBlkEnd= new Label(this.compBlock, SWT.FLAT);
				if(this.isDS5Mode() && imd!=null && !imd.offsetCanCompute()){
					labelBlkEnd.setText("");  //$NON-NLS-1$
				}else{
					String displayEnd = getHexString(getOffsetValue(blk.data)+blk.size);
					if(isEmpty(strOffset) && getBasedData(blk.data)== null){
						displayEnd = Messages.getString("BlockGraphic.Undefined");
					}else
						displayEnd = getPrefixedOfst(getValue(blk.data,idxAddrType),displayEnd);
					
					labelBlkEnd.setText(displayEnd);
				}
				labelBlkEnd.setBackground(colorWhite);
				if(colorLabel!=null)
					labelBlkEnd.setForeground(colorLabel);
				
				fd= new FormData();
				fd.bottom = new FormAttachment(labelBlk, (i<cnt-1)? 0:MinFontHeight/3);
				fd.left= new FormAttachment(0, this.Block_Width+10);
				fd.right= new FormAttachment(100, -5);
				labelBlkEnd.setLayoutData(fd); // align with labelBlkOfst
			}

			// The label must be stored before createAction, because BlockAction reads block.label;
			// reset then clears the pending redraw bits.
			blk.label= labelBlk;
			blk.createAction(i);
			blk.reset();
			
		}
		
		this.compBlock.setSize(this.compBlock.getSize().x, max);
		this.compBlock.layout();

		if(blkIndexSelected>=0){
			Block b= blkList.get(blkIndexSelected);
			b.setFocus(true);
		}
	}

	/**
	 * Only memory blocks listed as overlapped in the subclass map are changed. The tooltip lists
	 * each partner with its start and end address, and the label text becomes the partners' names.
	 */
	private void buildOverLappedString(CLabel labelBlk,TargetData data) {
		if(!(data instanceof MemoryData))
			return;
		HashMap<MemoryData, MemoryData[]> overLappedMap = getOverLappedMap();
		
		if(!getStatusByOverlapMemory() || overLappedMap==null)
			return;
		MemoryData mmd = (MemoryData)data;
		
		if(overLappedMap.size()==0 || !overLappedMap.containsKey(mmd))
		{
			return;
		}
		
		MemoryData[] imdl = overLappedMap.get(mmd);
		StringBuffer sb = new StringBuffer();
		StringBuffer names = new StringBuffer();
		sb.append("Overlapped Memory Blocks: "); //$NON-NLS-1$
		sb.append("\n");//$NON-NLS-1$
		for(MemoryData md:imdl)
		{
			String mdName = md.getName().trim();
			String startOfst = getHexString(getOffsetValue(md));
			String endOfst = getHexString(getOffsetValue(md)+getLong(getValue(md, idxSize)));
			names.append(mdName);
			names.append(", ");//$NON-NLS-1$
			sb.append(mdName);
			sb.append(" ");//$NON-NLS-1$
			sb.append("(");//$NON-NLS-1$
			sb.append(startOfst);
			sb.append(",");//$NON-NLS-1$
			sb.append(" ");//$NON-NLS-1$
			sb.append(endOfst);
			sb.append(")");//$NON-NLS-1$
			sb.append("\n");//$NON-NLS-1$
			
		}
		String sOverLapped = sb.toString();
		final DefaultToolTip tip = createToolTip(labelBlk, sOverLapped.trim());
		// Labels are rebuilt on every drawBlock, so the tooltip is hidden when its label is
		// disposed.
		labelBlk.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				tip.hide();	
			}});
		// show name at front
		createMultiName(labelBlk,names.toString().trim());
	}
	
	/**
	 * Right-click hook for a block label; the base version does nothing.
	 */
	protected void createAction(CLabel labelBlk) {
		
	}

	/**
	 * Refuses to add while any block lacks a name or offset, redrawing without re-layout and
	 * showing a message; otherwise appends a block for getBlockData, selects it and re-lays out
	 * everything. Returns the new data, or null when refused.
	 */
	protected TargetData addBlock(){
		for(int i= 0; i< blkList.size(); i++){
			Block blk= blkList.get(i);
			if(!isComplete(blk.data)){
				// not finished yet
				drawBlock(false);
				setErrorMessage(Messages.getString("ErrMessage.NotFinished")); //$NON-NLS-1$
				return null;
			}
		}
		
		Block blk= new Block(getBlockData());
		blkList.add(blk);
		this.blkIndexSelected= this.blkList.size()-1;
		drawBlock(true);
		return blk.data;
	}
	
	/**
	 * Returns true when removal may go on. If the peripheral has registers the user picks Yes
	 * (remove them from the board), No (keep them and still remove the peripheral) or Cancel; No
	 * is the default button, and Cancel or any other result stops the removal.
	 */
	private boolean doRemovePeripheral(TargetData data) {
		//remove all subordinate registers before removing Peripheral
		PeripheralData per= (PeripheralData)data;
		RegisterData[] regs = per.getRegisters();
		if(regs!= null && regs.length>0){
			String name = per.getName();
			name = Tools.isEmpty(name)?"<Undefined>":name;
			String title = Messages.getString("PeripheralTable.Confirm"); //$NON-NLS-1$
			String message = Messages.getString("PeripheralTable.ThisPeripheral") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
					 name + " " + Messages.getString("PeripheralTable.has") +   //$NON-NLS-1$ //$NON-NLS-2$
					 " " + regs.length + " " +Messages.getString("PeripheralTable.ConfirmMessage");  //$NON-NLS-1$ //$NON-NLS-2$
			Shell shell = this.parent.getShell();
			String[] lable = {Messages.getString("PeripheralTable.ConfirmDialog.Yes"),Messages.getString("PeripheralTable.ConfirmDialog.No"),Messages.getString("PeripheralTable.ConfirmDialog.Cancel")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			MessageDialog dialog = new MessageDialog(shell,title,null,message,MessageDialog.QUESTION,lable,1);
			int doDelete = dialog.open();
			if(doDelete== 0){
				for(RegisterData r:regs)
				{
					currentBoard.removeData(r);
				}
			}else if(doDelete== 2){
				// Cancel
				return false;
			}else if(doDelete== 1){
				// No
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removes the selected block from the display list and returns its data, or null when nothing
	 * is selected or the user cancels. The only board change made here is removing a peripheral's
	 * registers.
	 */
	protected TargetData removeBlock() {
		if(this.blkIndexSelected>= 0){
			Block temp= blkList.get(this.blkIndexSelected);
			TargetData data= temp.data;
			
			
			if(data instanceof PeripheralData && !doRemovePeripheral(data))
				return null;
			
			blkList.remove(this.blkIndexSelected);
			// The selection moves to the last block. When the list becomes empty the index becomes
			// 0, which stays valid because drawBlock adds a placeholder block to an empty list.
			int sz=blkList.size();
			// Remove all blocks && refresh
			if(sz==0){
				// set to be default value and control disabled
				sz = 1;
				clearWidgetsData();
				
			}
			// set index
			blkIndexSelected= sz-1;
			HashMap<MemoryData, MemoryData[]> overLappedMap = getOverLappedMap();
			if(!getStatusByOverlapMemory() || overLappedMap==null){					
				drawBlock(true);
			}else{
				// Removing an overlapped memory entry goes through redrawMemory, which subclasses
				// can override, since it changes other blocks' overlap sizes; everything else gets
				// a plain full redraw.
				if (overLappedMap.containsKey(data))
					redrawMemory(); //for Graphic of Memory
				else
					drawBlock(true);		//for Graphic of Peripheral
			}
			
			if(blkIndexSelected>=0)
				blkList.get(blkIndexSelected).setFocus(true);
			else
				clearWidgetsData();
			
			return temp.data;
			
		}
		// Called only for its side effect of showing the select-first or create-first message.
		this.getSelectedBlock();
		return null;
	}

	/**
	 * Returns null and shows a message when nothing is selected.
	 */
	protected Block getSelectedBlock() {
		if(blkList.size()==0)
			this.blkIndexSelected= -1;
		
		if(blkIndexSelected< 0){ 
			if(blkList.size()>0)
				setErrorMessage(Messages.getString("ErrMessage.SelectFirst")); //$NON-NLS-1$
			else
				setErrorMessage(Messages.getString("ErrMessage.CreateFirst")); //$NON-NLS-1$
			return null;
		}
		if(blkIndexSelected>=blkList.size())
			blkIndexSelected= blkList.size()-1;
		return blkList.get(blkIndexSelected);
	}
		
	/**
	 * Needs a selected block with a drawn label. The name field comes from the data when the label
	 * shows comma-joined overlap names; otherwise it is the label text, with the placeholder text
	 * mapped back to blank.
	 */
	protected void setDataToWidget(TargetData data){
		if(data==null){
			clearWidgetsData();
			return;
		}
		Block blk= getSelectedBlock();

		String s= getValue(data, idxBaseId);
		this.comboBaseId.setText((s==null)? "Absolute": s); //$NON-NLS-1$
		s= getValue(data, idxDescription);
		this.textDscrp.setText((s==null)?"": s); //$NON-NLS-1$
		s= blk.label.getText();
		if(s.contains(",")) //$NON-NLS-1$
			s= getValue(data, idxName);
		else
			s= (Messages.getString("BlockGraphic.Empty").equals(s))? "": s; //$NON-NLS-1$ //$NON-NLS-2$
		this.textName.setText((s==null)? "": s); //$NON-NLS-1$
		s= getValue(data, idxGUIName);
		this.textGUIName.setText((s==null)? "": s); //$NON-NLS-1$
		s= getValue(data, idxOffset);
		// An offset that is only an address-type prefix with no digits is shown as an empty field.
		if(s.equals(IGUIConstants.Prefix[0])||s.equals(IGUIConstants.Prefix[1]))
			s=null;
		this.textOfst.setText((s==null)? "": s); //$NON-NLS-1$
		s= getValue(data, idxSize);
		this.textSize.setText((s==null)? "": s); //$NON-NLS-1$
		s= getValue(data, idxAccess);
		this.comboAcss.setText((s==null)? "": s); //$NON-NLS-1$
		s= getValue(data, idxWidth);
		this.comboWidth.setText((s==null)? "": s); //$NON-NLS-1$
	
	}

	protected void clearWidgetsData() {
		this.comboBaseId.setText(""); //$NON-NLS-1$
		this.textDscrp.setText(""); //$NON-NLS-1$
		this.textName.setText(""); //$NON-NLS-1$
		this.textGUIName.setText(""); //$NON-NLS-1$
		this.textOfst.setText(""); //$NON-NLS-1$
		this.textSize.setText(""); //$NON-NLS-1$
		this.comboAcss.setText(""); //$NON-NLS-1$
		this.comboWidth.setText(""); //$NON-NLS-1$
	}

	/**
	 * The remove tool item follows the same state, so read-only data cannot be removed from here.
	 */
	protected void setWidgetsEnabled(boolean enabled) {
		this.comboBaseId.setEnabled(enabled);
		this.textDscrp.setEnabled(enabled);
		this.textName.setEnabled(enabled);
		this.textGUIName.setEnabled(enabled);
		this.textOfst.setEnabled(enabled);
		this.textSize.setEnabled(enabled);
		this.comboAcss.setEnabled(enabled);
		this.comboWidth.setEnabled(enabled);
		this.itemRM.setEnabled(enabled);
	}

	/*------------------------ Init Font and Color --------------*/
	@Override
	protected void initFontColor(Composite parent){
		Display display= parent.getDisplay();
		this.errorImg = Activator.getDefault().getErrorImage();
		this.warnImg = Activator.getDefault().getWarningImage();
		
		imgAdd= Images.getImage(Images.ImageType.imgAdd);
		imgDisAdd= Images.getImage(Images.ImageType.imgDisAdd);
		imgRemove= Images.getImage(Images.ImageType.imgRemove);
		imgDisRemove= Images.getImage(Images.ImageType.imgDisRemove);
		imgAT= Images.getImage(Images.ImageType.imgAT);
		imgDisAT= Images.getImage(Images.ImageType.imgDisAT);
		imgPD= Images.getImage(Images.ImageType.imgPD);
		imgDisPD= Images.getImage(Images.ImageType.imgDisPD);

		this.fontNomal= parent.getFont();
		
		FontData fontdata= this.fontNomal.getFontData()[0];
		fontdata.setStyle(SWT.BORDER);
		
		this.colorLabel = Images.getColor(Images.ColorType.colorLabel);
		this.colorFlash= Images.getColor(Images.ColorType.colorFlash);
		this.colorFocus= Images.getColor(Images.ColorType.colorFocus);
		this.colorGray= Images.getColor(Images.ColorType.colorGray);
		this.colorWhite= display.getSystemColor(SWT.COLOR_WHITE);
		this.colorDefault= display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		this.colorBlack= display.getSystemColor(SWT.COLOR_BLACK);

		// The smallest block height is four times the font's point height; a 9-point font gives 36
		// pixels.
		this.MinFontHeight= fontdata.getHeight()*4;
		this.SavedMinFontHeight= this.MinFontHeight;
	}

	
	//=================== Init listeners Actions ============
	protected Menu createMenu(Composite parent){
		return null;
	}
	
	/**
	 * Wires the detail form. createRightTopLayer must already have run, since every field except
	 * the base-id combo is used without a null check. Enter moves through name, GUI name,
	 * description, base id, offset, size, width and access.
	 */
	protected void addActions() {
		
		if(this.comboBaseId!= null){
		this.comboBaseId.addSelectionListener(new SelectionAdapter(){

			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				// Index 0 is always "Absolute", meaning no base. In DS5 mode index 1 is the
				// expression entry, so it makes the combo editable and marks the data as an
				// expression whose offset cannot be computed.
				int idx= GraphicTab.this.comboBaseId.getSelectionIndex();

				//Show relative to blocks.
				Block blk= getSelectedBlock();

				if(blk==null || idx< 0)
					return;
				String name = comboBaseId.getItem(idx);
				TargetData data= null;
				if(idx>0)
				{
					data= baseMap.get(name);
				}

				if(isDS5Mode())
				{
					if(idx==1)
					{
						TargetData td = blk.data;
						IMemoryData imData = (IMemoryData)td;
						imData.setIsExpression(true);
						imData.setOffsetCanCompute(false);
						comboBaseId.setEditable(true);
					}
				}else{
					// Outside DS5 mode, choosing the base the block already has does nothing.
					if(getBasedData(blk.data)==null ? data==null : ((TargetData)getBasedData(blk.data)).equals(data)){
						return;
					}
				}
					
				
				if(idx!=1){
					TargetData td = blk.data;
					IMemoryData imData = (IMemoryData)td;
					imData.setIsExpression(false);
					comboBaseId.setEditable(false);
				}
				

					// The relation is set only when the combo is read-only; an expression is
					// committed later by the focus-lost handler. The block is re-laid out only
					// when the resolved offset actually moved.
					long oldOffset = getOffsetValue(blk.data);
					//SetExpression should be done in ComboBox Focus OUT event for DS5
					// Built relationship
					if(!comboBaseId.getEditable()){
						setBasedData(blk.data, data);
					}
					long newOffset = ((IMemoryData)blk.data).getOffsetValue();

				if(newOffset!=oldOffset){					
					blk.compute();
					drawBlock(true);
				}else
					blk.refresh();
				dataChanged();
			}
			
		});
		
		// Enter is consumed so the read-only combo does not act on it, and focus moves on to the
		// offset field.
		this.comboBaseId.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.character=='\r'){
					e.doit= false;
					GraphicTab.this.textOfst.setFocus();
					GraphicTab.this.textOfst.selectAll();
				}
			}
		});
		
		this.comboBaseId.addFocusListener(new FocusAdapter(){
			// In DS5 mode this commits the typed expression, falling back to "Expression" when
			// blank. Rebuilding the items clears the text, so it is put back afterwards.
			public void focusLost(FocusEvent e){
				if(isDS5Mode()){
					Block blk= getSelectedBlock();
					TargetData td = blk.data;
					IMemoryData imData = (IMemoryData)td;
					if(imData.isExpression()){
						String expression = comboBaseId.getText();
						if(Tools.isEmpty(expression))
							expression = "Expression";  //$NON-NLS-1$
						imData.setExpression(expression);
						updateBaseIdComboItems((TargetData)imData);
						comboBaseId.setText(expression);
					}
				}
			}
			@SuppressWarnings("synthetic-access")
			public void focusGained(FocusEvent e){
				Block blk= getSelectedBlock();
				if(isDS5Mode()){
					TargetData tdata = blk.data;
					if((tdata instanceof IMemoryData)){
						IMemoryData imd = (IMemoryData)tdata;
						if(imd.isExpression()){
							comboBaseId.setEditable(true);
						}else{
							comboBaseId.setEditable(false);
						}
					}
				}
				
			}
		});
		}
		
		// After setName the GUI-name field is reloaded from the data, so it shows whatever the
		// data now holds for that field.
		this.textName.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				Block blk= getSelectedBlock();
				if(blk!= null){
					String s= textName.getText();
					blk.setName(s);
					// Perform GUI Name as well
					textGUIName.setText(getValue(blk.data, idxGUIName));
					blk.refresh();
				}
			}
		});
		
		this.textName.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Pressing Ctrl inside a field turns the clipboard actions on before a shortcut
				// reaches them.
				if(e.keyCode==SWT.CTRL){
					setTextActionEnabled(true);
				}
				if(e.character=='\r'){
					e.doit= false;
					textGUIName.setFocus();
					textGUIName.selectAll();
				}
			}
		});
		
		// Writes the GUI name without dataChanged, so the message area is not refreshed here.
		this.textGUIName.addFocusListener(new FocusAdapter(){

			@SuppressWarnings("synthetic-access")
			public void focusLost(FocusEvent e) {
				if(blkIndexSelected>=0){
					String s= textGUIName.getText();
					Block blk= getSelectedBlock();
					if(blk!=null)
						setValue(blk.data, idxGUIName, s);
				}
				
			}});
		
		this.textGUIName.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.keyCode==SWT.CTRL){
					setTextActionEnabled(true);
				}
				if(e.character=='\r'){
					e.doit= false;
					textDscrp.setFocus();
					textDscrp.selectAll();
				}
			}
		});
		
		this.textDscrp.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				
				String s= textDscrp.getText();
				Block blk= getSelectedBlock();
				if(blk!=null){
					setValue(blk.data, idxDescription, s);
					blk.refresh();
				}
				
			}
		});
		
		this.textDscrp.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.keyCode==SWT.CTRL){
					setTextActionEnabled(true);
				}
				// Both Tab and Enter are consumed in the multi-line description and move focus to
				// the base-id combo.
				if(e.character=='\t'){
					e.doit= false;
					comboBaseId.setFocus();
					textDscrp.clearSelection();
				}
				if(e.character=='\r'){
					e.doit= false;
					comboBaseId.setFocus();
					textDscrp.clearSelection();
				}
			}
		});
		
		// convertAddress strips any N:/S: prefix and records the address type before the offset is
		// stored. Under trust zone the block is greyed when its type differs from the current
		// filter.
		this.textOfst.addFocusListener(new FocusAdapter(){
			
			public void focusLost(FocusEvent e){
				
				String s= textOfst.getText();
				Block blk= getSelectedBlock();
				if(blk!= null){
					s= convertAddress(s, blk);
					blk.setOffset(s);
					if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){

						
						if(blk.data instanceof PeripheralData){
							PeripheralData ipd= (PeripheralData)blk.data;
							blk.setGray(ipd.getAddressType()!= null && !ipd.getAddressType().equals(currentAddrType));
							blk.refresh();
							
						}
						if(blk.data instanceof MemoryData){
							MemoryData imd= (MemoryData) blk.data;							
							blk.setGray(imd.getAddressType()!= null && !imd.getAddressType().equals(currentAddrType));
							blk.refresh();
						}

						
					}
					// A moved block needs a full re-layout; a changed address type needs only a
					// redraw for the new prefix; otherwise the stripped text is written back to
					// the field.
					if(blk.needRedraw()){
						blk.compute();
						drawBlock(true);
					}else{
						if(blk.isAddrTypeChanged){
							drawBlock(false); // for the change of prefix
							blk.isAddrTypeChanged = false;
						}else{
							textOfst.setText(s);
							blk.refresh();
						}
					}
					
					
				}
			}});
		
		this.textOfst.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.keyCode==SWT.CTRL){
					setTextActionEnabled(true);
				}
				if(e.character=='\r'){
					e.doit= false;
					textSize.setFocus();
					textSize.selectAll();
				}
			}
		});
		
		// Same pattern as the offset field, without address-type handling.
		this.textSize.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				
				String s= textSize.getText();
				Block blk= getSelectedBlock();
				if(blk!= null){
					blk.setSize(s);
					if(blk.needRedraw())
						drawBlock(true);
					else
						blk.refresh();
						
				}
				
			}
		});
		
		this.textSize.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.keyCode==SWT.CTRL){
					setTextActionEnabled(true);
				}
				if(e.character=='\r'){
					e.doit= false;
					comboWidth.setFocus();
				}
			}
		});
		
		// A blank selection is ignored, so the stored width or access value is never cleared from
		// this combo.
		this.comboWidth.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String s= comboWidth.getText();
				if(s!= null && s.trim().length()>0){
					Block blk= getSelectedBlock();
					if(blk!=null){
						setValue(blk.data, idxWidth, s);
						dataChanged();
						blk.refresh();
					}
				}
				
			}
		});
		
		this.comboWidth.addKeyListener(new KeyAdapter(){
			@SuppressWarnings("synthetic-access")
			public void keyPressed(KeyEvent e){
				if(e.character=='\r'){
					e.doit= false;
					comboAcss.setFocus();
				}
			}
		});
		
		this.comboAcss.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String s= comboAcss.getText();
				if(s!= null && s.trim().length()>0){
					Block blk= getSelectedBlock();
					if(blk!=null){
						setValue(blk.data, idxAccess, s);
						dataChanged();
						blk.refresh();
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Returns the offset without its address-type prefix and stores the type when the board
	 * supports trust zone. "N:0x100" and "s:0x100" both give "0x100", with ADDRESS_TYPE[0] and
	 * ADDRESS_TYPE[1] respectively. Text without a prefix takes the current filter's type, or sets
	 * the filter to ADDRESS_TYPE[0] when none is set. Blank text is returned unchanged.
	 */
	private String convertAddress(String offset, Block blk) {
		if(isEmpty(offset))
			return offset;
			
		String addrType = IGUIConstants.ADDRESS_TYPE[0];
		if(offset.startsWith("N:")||offset.startsWith("n:")){ //$NON-NLS-1$ //$NON-NLS-2$
			// deal with non-secure
			offset = offset.substring(2);
			// The flag is set for any explicit prefix, even one naming the type the data already
			// has.
			blk.isAddrTypeChanged = true;
		}else if(offset.startsWith("S:")||offset.startsWith("s:")){ //$NON-NLS-1$ //$NON-NLS-2$
			offset = offset.substring(2);
			addrType = IGUIConstants.ADDRESS_TYPE[1];
			blk.isAddrTypeChanged = true;
		}else{
			if(currentAddrType != null)
				addrType = currentAddrType;
			else
				setCurrentAddrType(addrType);
		}
		if(this.supportTrustZone()){
			setValue(blk.data, idxAddrType, addrType);
		}else
			blk.isAddrTypeChanged = false;
		
		return offset;
	}
	
	/**
	 * Same trust-zone test as the inline checks in this class and as hasTZFilterWhite.
	 */
	protected boolean supportTrustZone(){
		return currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]);
	}

	/**
	 * Prefixes the offset with the address type unless the board uses the default trust zone.
	 * @param addrType
	 * @param ofst
	 * @return
	 */
	private String getPrefixedOfst(String addrType, String ofst) {
		// Blank text and boards with the default trust zone are returned unchanged, and so are
		// DS5-prefixed offsets. ADDRESS_TYPE[1] gets Prefix[1] and any other type gets Prefix[0].
		if(currentBoard.getTrustZone().equals(IGUIConstants.DefauleTrustZone)||ofst.trim().length()==0)
			return ofst;
		
		if(!hasDS5Prefix(ofst)){
			String prefix = (addrType.equals(IGUIConstants.ADDRESS_TYPE[1]))?IGUIConstants.Prefix[1]:IGUIConstants.Prefix[0];
			return prefix+ofst;
		}
		return ofst;
	}
	
	/**
	 * Rebuilds the base choices for data: "Absolute" first, then in DS5 mode the expression entry,
	 * then memory entries, then in DS5 mode the subclass's peripheral items. The fixed order is
	 * why the selection handler treats index 0 and 1 specially.
	 */
	protected void updateBaseIdComboItems(TargetData data){
		comboBaseId.removeAll();
		baseMap.clear();
		comboBaseId.add("Absolute"); //$NON-NLS-1$
		
		
		if(this.isDS5Mode())
		{			
			if(data != null)
			{
				IMemoryData pd = (IMemoryData) data;				
				if(!Tools.isEmpty(pd.getExpression()))
					comboBaseId.add(pd.getExpression());
				else
					comboBaseId.add("Expression");  //$NON-NLS-1$
			}
			else
			{
				comboBaseId.add("Expression");  //$NON-NLS-1$
			}
		}
			
		
		MemoryData[] datas= currentBoard.getAllMemory();
		// delete data itself from list
		for(MemoryData d: datas){
			if(d!=data){
				IMemoryData baseData= getBasedData(d);
				while(baseData!= null){
					if(((MemoryData)baseData).equals(data))
						break; // Exists circular, should deny it!
					baseData= getBasedData((TargetData) baseData);
				}
				if(baseData!= null)
					continue;
				
				String name= getValue(d, idxName);
				// Unnamed entries and an entry named "Absolute" are skipped. With duplicate names
				// the combo lists each one, but baseMap keeps only the last, so selecting either
				// resolves to the same data.
				if(Tools.isEmpty(name) || "Absolute".equals(name)) //$NON-NLS-1$
					continue;
				comboBaseId.add(name);
				baseMap.put(name, d);
			}
		}
		
		if(this.isDS5Mode())
		{			
			TargetData[] peripheralItems = addPeripheralItems(data);
			if(peripheralItems!= null){
				for(int i= 0; i< peripheralItems.length; i++){
					TargetData td= peripheralItems[i];
					comboBaseId.add(td.getName());
					baseMap.put(td.getName(), td);
				}
			}			
		}
	}
	
	protected abstract TargetData[] addPeripheralItems(TargetData data);
	
	/*====== Set focus on corresponding tab ===========*/
	@Override
	public void setFocus() {
		setItemOfFilterEnabled();
		
		if(this.itemRM!= null)
			this.itemRM.getParent().setFocus();
		
		super.setFocus();
	}

	/**
	 * Enables or disables filter items based on device support functions.
	 */
	private void setItemOfFilterEnabled() {
		this.itemAT.setEnabled(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]));
		this.itemPD.setEnabled(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport()));
		updateFilterLabel();
	}
	
	/**
	 * update filter string to label
	 */
	protected void updateFilterLabel(){
		String label = getFilterString();
		if(this.targetBoard.getType()==TargetType.PeripheralLib && this.getPageType() == TargetPageType.Memory_Graphic)
			label = "";
		if(Tools.isEmpty(label))
			label = "No filter supported.";
		else
			label = "Current filter: "+label;
		labelFilter.setText(label);
	}
	
	/*------------------- Create contents ---------------------*/
	@Override
	protected Composite createContents(Composite parent) {
		textList= new ArrayList<Text>();
		
		parent.setLayout(new FormLayout());
		Composite comp= new Composite(parent, SWT.FILL);
		comp.setBackground(colorWhite);
		comp.setLayout(new FormLayout());
		
		FormData fd= new FormData();
		fd.top= new FormAttachment(0, 5);
		fd.left= new FormAttachment(0, 5);
		fd.right= new FormAttachment(100, -5);
		fd.bottom= new FormAttachment(100, -5);
		comp.setLayoutData(fd);
		
		compLeft= new Composite(comp, SWT.NONE);
		compRight= new Composite(comp, SWT.NONE);
		compLeft.setBackground(colorWhite);
		compRight.setBackground(colorWhite);
		
		fd= new FormData();
		fd.top= new FormAttachment(0, 10); // Add 10 pixels
		fd.left= new FormAttachment(0, 12); // Add 12 pixels
		fd.right= new FormAttachment(57, 0);
		fd.bottom= new FormAttachment(100, 0);
		compLeft.setLayoutData(fd);
		
		fd= new FormData();
		fd.top= new FormAttachment(0, 0);
		fd.left= new FormAttachment(57, 0);
		fd.right= new FormAttachment(100, 0);
		fd.bottom= new FormAttachment(100, 0);
		compRight.setLayoutData(fd);
		
		compLeft.setLayout(new FormLayout());
		
		// Set layout of compRight
		GridLayout layoutRight= new GridLayout();
		layoutRight.marginRight= 14;
		layoutRight.marginTop= 9;
		layoutRight.numColumns= 2;
		compRight.setLayout(layoutRight);

		createLeftTopLayer(compLeft, 0);
		
		createRightTopLayer(compRight);
		
		addActions();
		
		Menu menu= createMenu(parent);
		if(menu!=null){
			compLeft.setMenu(menu);
			compRight.setMenu(menu);
			compBlock.setMenu(menu);
		}

		
		return comp;
	}
	
	/**
	 * Create tool tip
	 * @param c
	 * @param s
	 */
	protected DefaultToolTip createToolTip(Control c, String s){
		c.setToolTipText(""); //$NON-NLS-1$
		DefaultToolTip toolTip = new DefaultToolTip(c);
	    Point location = new Point(10, 10);
	    toolTip.setText(s);
	    toolTip.setShift(location);
	    return toolTip;
	}
	
	/**
	 * text must be non-empty, since its last character is read. A trailing comma left by the
	 * joined name list is dropped.
	 */
	private void createMultiName(CLabel label, String text) {
		if(text.charAt(text.length()-1)==','){
			text = text.substring(0, text.length()-1);
		}
		label.setText(text.trim());
	}

	/**
	 * Create the top left layer
	 * @param compLeft
	 * @param topVerticalIndent
	 */
	protected void createLeftTopLayer(Composite compLeft,
			int topVerticalIndent) {
		final Section secStack= this.toolkit.createSection(compLeft, Section.TITLE_BAR);
		secStack.setText(getStackString());
		
		this.labelFilter= new CLabel(compLeft, SWT.WRAP);
		this.labelFilter.setFont(fontNomal);
		this.labelFilter.setBackground(colorWhite);
		if(this.colorLabel!=null)
			this.labelFilter.setForeground(this.colorLabel);
		
		final ToolBar tb= new ToolBar(secStack, SWT.FLAT);
		final Menu menu= new Menu(tb.getShell(), SWT.POP_UP);
		addFilter(tb, menu);
		
		this.itemAT= new ToolItem(tb, SWT.PUSH);
		this.itemAT.setImage(imgAT);
		this.itemAT.setDisabledImage(imgDisAT);
		this.itemAT.setToolTipText(Messages.getString("GraphicTab.AddrType")); //$NON-NLS-1$

		this.itemPD= new ToolItem(tb, SWT.PUSH);
		this.itemPD.setImage(imgPD);
		this.itemPD.setDisabledImage(imgDisPD);
		this.itemPD.setToolTipText(Messages.getString("GraphicTab.PowerDomain")); //$NON-NLS-1$
			
		new ToolItem(tb, SWT.SEPARATOR);
				
		this.itemAdd= new ToolItem(tb, SWT.PUSH);
		this.itemAdd.setImage(imgAdd);
		this.itemAdd.setDisabledImage(imgDisAdd);
		this.itemAdd.setToolTipText(Messages.getString("BlockGraphic.New")); //$NON-NLS-1$
		
		this.itemRM= new ToolItem(tb, SWT.PUSH);
		this.itemRM.setImage(imgRemove);
		this.itemRM.setDisabledImage(imgDisRemove);
		this.itemRM.setToolTipText(Messages.getString("BlockGraphic.Remove")); //$NON-NLS-1$

		secStack.setTextClient(tb);
		
		// Add selection listener & key listener
		addFilterListener(menu, this.itemAT, filterAT);
		addFilterListener(menu, this.itemPD, filterPD);

		final Composite compBlockBottom= new Composite(compLeft, SWT.NONE);
		compBlockBottom.setBackground(colorWhite);
		compBlockBottom.setLayout(new FormLayout());
		
		this.scrollBlock= new ScrolledComposite(compBlockBottom, SWT.V_SCROLL);
		this.scrollBlock.setBackground(colorWhite);
		this.scrollBlock.setLayout(new FormLayout());
		
		this.compBlock= new Composite(this.scrollBlock, SWT.FILL);
		this.compBlock.setBackground(colorWhite);
		this.compBlock.setLayout(new FormLayout());
		this.scrollBlock.setContent(this.compBlock);
		
		FormData fd= new FormData();
		fd.top= new FormAttachment(0, 0);
		fd.left= new FormAttachment(0, 0);
		fd.bottom= new FormAttachment(100, 0);
		fd.right= new FormAttachment(100, -20);
		this.scrollBlock.setLayoutData(fd);
		
		fd= new FormData();
		fd.top= new FormAttachment(0, 10);
		fd.left= new FormAttachment(0, 5); // increase 5 pixels
		fd.bottom= new FormAttachment(100, -5);
		fd.right= new FormAttachment(100, -10);
		this.compBlock.setLayoutData(fd);
		
		fd= new FormData();
		fd.top= new FormAttachment(0, 5);
		fd.left= new FormAttachment(0, 0);
		fd.right= new FormAttachment(70, 0);
		secStack.setLayoutData(fd);
		
		fd= new FormData();
		fd.top= new FormAttachment(secStack, 0);
		fd.left= new FormAttachment(0, 0);
		fd.right= new FormAttachment(70, 0);
		labelFilter.setLayoutData(fd);
		
		fd= new FormData();
		fd.top= new FormAttachment(labelFilter, 10);
		fd.left= new FormAttachment(0, 1);
		fd.bottom= new FormAttachment(100, -25);
		fd.right= new FormAttachment(100, 0);
		compBlockBottom.setLayoutData(fd);
		
		// Draws the outline of the block column; the address labels lie outside it to the right.
		this.compBlock.addPaintListener(new PaintListener(){

			public void paintControl(PaintEvent e) {
				Rectangle r= compBlock.getBounds();
				e.gc.drawRectangle(r.x, 0, Block_Width-1, r.height-1);
			}});
		
		// A double click inside the block column adds a block; the address area to its right does
		// not.
		this.compBlock.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e) {
				Rectangle r= compBlock.getBounds();
				if(e.x<r.x+Block_Width)
					addBlock();
			}
			public void mouseDown(MouseEvent e) {
				scrollBlock.setFocus();
			}
		});
		
		// Set rectBlock by default
		compBlockBottom.addControlListener(new ControlAdapter(){
			// addrLen is measured once, as the width of a sample address text plus 50 pixels.
			// invalid guards against re-entry while this handler's own resizing and redrawing
			// trigger further resize events.
			private int addrLen;
			private boolean invalid= false;
			public void controlResized(ControlEvent e) {
				if(invalid)
					return;
				invalid= true;
				// Form edits are committed before any redraw, because the resize fires without the
				// fields losing focus.
				setUnSavedValue();
				
				if(addrLen== 0)
					addrLen= getStringWidth("N: 0x00000000", compBlockBottom.getFont())+50; //$NON-NLS-1$
				
				Rectangle r= compBlockBottom.getClientArea();
				Rectangle secRect= secStack.getClientArea();
				compBlock.setSize(r.width, r.height);
				if(rectBlock== null){
					rectBlock= r;
					Block_Width= r.width-addrLen;
				}
				// Only a real size change rescales and redraws. fillBlocksToEntireArea stretches
				// the stack only when it is shorter than the new height, so shrinking leaves
				// positions as they are and the area scrolls.
				if(!rectBlock.equals(r)){
					rectBlock= r;
					Block_Width= r.width-addrLen;

					fillBlocksToEntireArea();
					drawBlock(false);
					scrollComp();

				}
				secStack.setSize(Block_Width, secRect.height);
				invalid= false;
			}});
		
		this.itemAdd.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				itemRM.getParent().setFocus();
				addBlock();
			}
			
		});
		
		// Once the board has no memory left, the base-id choices are rebuilt against the removed
		// data.
		this.itemRM.addSelectionListener(new SelectionAdapter(){

			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {
				itemRM.getParent().setFocus();
				TargetData data = removeBlock();
				if(currentBoard.getAllMemory().length==0)
					updateBaseIdComboItems(data);
			}
		});
	}
	
	/**
	 * Sums per-character advance widths using a throw-away shell and label to get a GC in the
	 * given font; both are disposed before returning.
	 */
	private int getStringWidth(String string, Font font){
		int width= 0;
		Shell shell= new Shell();
		Label label= new Label(shell, SWT.NONE);
		label.setFont(font);
		GC gc= new GC(label);
		for(int i= 0; i< string.length(); i++){
			char c= string.charAt(i);
			width+= gc.getAdvanceWidth(c);
		}
		gc.dispose();
		shell.dispose();
		return width;
	}
	
	/**
	 * Add filter listeners
	 * @param menu
	 * @param item
	 * @param filter 
	 */
	protected void addFilterListener(final Menu menu, final ToolItem item, final int filter) {

		item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Set items
				item.getParent().setFocus();
				
				for(MenuItem item: menu.getItems())
					item.dispose();

				String currentFilter= getCurrentFilter(filter);
				String[] allFilter= getAllFilter(filter);
				
				for(String s: allFilter){
					final MenuItem item= new MenuItem(menu, SWT.CHECK);
					item.setText(s);
					if(s.equals(currentFilter))
						item.setSelection(true);
					item.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e) {
							redrawBlock(item.getText(), filter);
						}});
				}
				
				Rectangle rect= item.getBounds();
				Point p= item.getParent().toDisplay(rect.x, rect.y+rect.height);
				menu.setLocation(p);
				menu.setVisible(true);
			}
		});
	}
	
	/**
	 * Joins the address-type and power-domain parts with a comma, each only where the board
	 * supports it. It also clears currentPowerDomain when that domain is no longer in
	 * powerDomainList, so setPowerDomains must have run when power domains are supported.
	 */
	protected String getFilterString() {
		StringBuffer sb= new StringBuffer();
		
		if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]))
			sb.append(Messages.getString("BlockGraphic.Address")+"="+currentAddrType); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())){
			if(sb.length()>0)
				sb.append(", "); //$NON-NLS-1$
			String name;
			if(pdDisplayAll)
				name= "All";
			else if(currentPowerDomain==null|| !powerDomainList.contains(currentPowerDomain)){
				name= "None";
				currentPowerDomain= null;
			}
			else
				name= Tools.isEmpty(currentPowerDomain.getName())?"<Undefined>":currentPowerDomain.getName();
			sb.append(Messages.getString("GUI.PD")+"="+name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the menu entry to tick: the current address type, the view-all text, "None", the
	 * domain name, or "<Undefined>" for an unnamed domain.
	 */
	protected String getCurrentFilter(int filter){
		if(filter==filterAT)
			return currentAddrType;
		else if(filter==filterPD){
			if(pdDisplayAll)
				return getViewAllString();
			if(currentPowerDomain==null)
				return "None";
			else{
				return Tools.isEmpty(currentPowerDomain.getName())?"<Undefined>":currentPowerDomain.getName();
			}
		}
		else
			return ""; //$NON-NLS-1$
	}
	
	/**
	 * The power-domain menu lists "None", then the view-all entry, then each domain, skipping any
	 * domain whose name equals the view-all text ignoring case.
	 */
	protected String[] getAllFilter(int filter){
		if(filter==filterAT)
			return IGUIConstants.ADDRESS_TYPE;
		else if(filter==filterPD){
			String all= getViewAllString();
			
			ArrayList<String> list= new ArrayList<String>();
			list.add("None");
			list.add(all);
			for(PowerDomain pd: powerDomainList){
				String name= pd.getName();
				if((all).equalsIgnoreCase(name))
					continue;
				list.add(name);
			}
			
			return list.toArray(new String[0]);
		}
		else
			return new String[0];
	}
	
	/**
	 * Applies a filter choice, then calls redrawMemory. For power domains, empty text means none,
	 * the view-all text sets pdDisplayAll, and any other text is resolved by name on the board.
	 */
	protected void redrawBlock(String text, int filter) {
		if(filter == filterAT){
			currentAddrType = text;
		}else if(filter == filterPD){
			PowerDomain pd= null;
			boolean all= pdDisplayAll;
			pdDisplayAll= false;
			if(!text.equals("")){
				if(text.equals(getViewAllString()))
					pdDisplayAll= true;
				else{
					TargetData idata= currentBoard.resolveDataByName(text, TargetDataType.PowerDomain, null);
					pd= (PowerDomain) idata;
				}
			}
			if(all!=pdDisplayAll || currentPowerDomain!= pd)
				currentPowerDomain= pd;
			
		}
		
		redrawMemory();
	}
	
	/**
	 * The base version only defaults the address type to ADDRESS_TYPE[0]; subclasses can override
	 * it to rebuild their blocks.
	 */
	protected void redrawMemory(){
		if(this.currentAddrType == null)
			this.currentAddrType = IGUIConstants.ADDRESS_TYPE[0];
	}
	
	protected String getCurrentAddrType(){
		return currentAddrType;
	}
	protected void setCurrentAddrType(String addrType){
		currentAddrType = addrType;
		
	}
	protected PowerDomain getCurrentPowerDomain(){
		return currentPowerDomain;
	}
	protected void setCurrentPowerDomain(PowerDomain pd){
		currentPowerDomain = pd;
	}
	protected abstract String getStackString();
	protected abstract String getDetailsString();
	
	protected void addFilter(ToolBar bar, Menu menu){
		
	}
	
	protected abstract boolean getStatusByOverlapMemory();
	
	protected abstract HashMap<MemoryData, MemoryData[]> getOverLappedMap();
	
	protected boolean getPdDisplayAll() {
		return pdDisplayAll;
	}
	protected void setPdDisplayAll(boolean b) {
		pdDisplayAll = b;
	}
	
	protected abstract String getViewAllString();
	
	/**
	 * set current address type based on data.
	 * @param data
	 */
	private void setAddrTypeFromData(TargetData data) {
		if(data instanceof MemoryData){
		MemoryData imd= (MemoryData) data;
		setCurrentAddrType(imd.getAddressType());
		}
		if(data instanceof PeripheralData){
			PeripheralData ipd= (PeripheralData)data;
			setCurrentAddrType(ipd.getAddressType());
		}
	}

	/**
	 * set current power domain based on data.
	 * @param data
	 */
	private void setPowerDomainFromData(TargetData data) {
		if(data instanceof MemoryData){
			MemoryData imd= (MemoryData) data;
			setCurrentPowerDomain(imd.getRefPowerDomain());
		}
		if(data instanceof PeripheralData){
			PeripheralData ipd= (PeripheralData)data;
			setCurrentPowerDomain(ipd.getRefPowerDomain());
		}
	}
	
	/**
	 * setup power domain list
	 */
	protected void setPowerDomains() {
		if(powerDomainList== null)
			powerDomainList= new ArrayList<PowerDomain>();
		else
			powerDomainList.clear();
		PowerDomain[] datas= currentBoard.getPowerDomain();
		if(datas!=null){
			for(int i= 0; i< datas.length; i++){
				PowerDomain d= datas[i];
				String name= d.getName();
				if(Tools.isEmpty(name) || "<Empty>".equals(name)||"None".equalsIgnoreCase(name))
					continue;
				powerDomainList.add(d);
			}
		}
	}

	/**
	 * Create the top right layer
	 * @param compRight
	 */
	protected void createRightTopLayer(Composite compRight) {
		
		Section secDetails= toolkit.createSection(compRight, Section.TITLE_BAR);
		secDetails.setText(getDetailsString());
		
		boolean isPeriLib = this.targetBoard.getType()==TargetType.PeripheralLib&&this.getPageType() == TargetPageType.Peripheral_Graphic;
		boolean enableBaseid = !isPeriLib;
		
		final Label labelInfo= new Label(compRight, SWT.WRAP);
		labelInfo.setFont(fontNomal);
		labelInfo.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelInfo.setForeground(this.colorLabel);
		labelInfo.setText(getInfo());

		Label labelName= new Label(compRight, SWT.NONE);
		labelName.setFont(fontNomal);
		labelName.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelName.setForeground(this.colorLabel);
		labelName.setText("*"+Messages.getString("BlockGraphic.Name")); //$NON-NLS-1$ //$NON-NLS-2$
		createToolTip(labelName, Tools.wrap(this.getToolTip(idxName)));
		
		this.textName= new Text(compRight, SWT.BORDER|SWT.FLAT);
		this.textName.setFont(fontNomal);
		this.textName.setBackground(colorWhite);
		createToolTip(this.textName, Tools.wrap(this.getToolTip(idxName)));
		this.textList.add(textName);
		
		Label labelGUIName= new Label(compRight, SWT.NONE);
		labelGUIName.setFont(fontNomal);
		labelGUIName.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelGUIName.setForeground(this.colorLabel);
		labelGUIName.setText(Messages.getString("GUI.GUINAME")+":"); //$NON-NLS-1$ //$NON-NLS-2$
		createToolTip(labelGUIName, Tools.wrap(this.getToolTip(idxGUIName)));
		
		this.textGUIName= new Text(compRight, SWT.BORDER|SWT.FLAT);
		this.textGUIName.setFont(fontNomal);
		this.textGUIName.setBackground(colorWhite);
		createToolTip(this.textGUIName, Tools.wrap(this.getToolTip(idxGUIName)));
		this.textList.add(textGUIName);
		
		Label labelDscrp= new Label(compRight, SWT.NONE);
		labelDscrp.setFont(fontNomal);
		labelDscrp.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelDscrp.setForeground(this.colorLabel);
		labelDscrp.setText(Messages.getString("BlockGraphic.Dscrp")); //$NON-NLS-1$
		createToolTip(labelDscrp, Tools.wrap(this.getToolTip(idxDescription)));
		
		this.textDscrp= new Text(compRight, SWT.V_SCROLL|SWT.BORDER|SWT.WRAP);
		this.textDscrp.setFont(fontNomal);
		this.textDscrp.setBackground(colorWhite);
		createToolTip(this.textDscrp, Tools.wrap(this.getToolTip(idxDescription)));
		this.textList.add(textDscrp);
		
		Label labelBaseId= new Label(compRight, SWT.NONE);
		labelBaseId.setFont(fontNomal);
		labelBaseId.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelBaseId.setForeground(this.colorLabel);
		labelBaseId.setText(Messages.getString("BlockGraphic.BaseId")); //$NON-NLS-1$
		createToolTip(labelBaseId, Tools.wrap(this.getToolTip(idxBaseId)));
		
		this.comboBaseId= new CCombo(compRight, SWT.READ_ONLY|SWT.BORDER|SWT.FLAT);
		this.comboBaseId.setFont(fontNomal);
		this.comboBaseId.setBackground(colorWhite);
		this.comboBaseId.setToolTipText(Tools.wrap(this.getToolTip(idxBaseId)));
		this.comboBaseId.setEnabled(enableBaseid);
		
		labelOfst= new Label(compRight, SWT.NONE);
		labelOfst.setFont(fontNomal);
		labelOfst.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelOfst.setForeground(this.colorLabel);
		labelOfst.setText("*"+Messages.getString("BlockGraphic.Ofst")); //$NON-NLS-1$ //$NON-NLS-2$
		createToolTip(labelOfst, Tools.wrap(this.getToolTip(idxOffset)));
	
		this.textOfst= new Text(compRight, SWT.BORDER|SWT.FLAT);
		this.textOfst.setFont(fontNomal);
		this.textOfst.setBackground(colorWhite);
		createToolTip(this.textOfst, Tools.wrap(this.getToolTip(idxOffset)));
		this.textList.add(textOfst);

		labelSize= new Label(compRight, SWT.NONE);
		labelSize.setFont(fontNomal);
		labelSize.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelSize.setForeground(this.colorLabel);
		labelSize.setText(getSizeText());
		createToolTip(labelSize, Tools.wrap(this.getToolTip(idxSize)));
		
		this.textSize= new Text(compRight, SWT.BORDER|SWT.FLAT);
		this.textSize.setFont(fontNomal);
		this.textSize.setBackground(colorWhite);
		createToolTip(this.textSize, Tools.wrap(this.getToolTip(idxSize)));
		this.textList.add(textSize);
		
		Label labelWidth= new Label(compRight, SWT.NONE);
		labelWidth.setFont(fontNomal);
		labelWidth.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelWidth.setForeground(this.colorLabel);
		labelWidth.setText(Messages.getString("BlockGraphic.Width")); //$NON-NLS-1$
		createToolTip(labelWidth, Tools.wrap(this.getToolTip(idxWidth)));
		
		this.comboWidth= new CCombo(compRight, SWT.BORDER|SWT.READ_ONLY|SWT.FLAT);
		this.comboWidth.setFont(fontNomal);
		this.comboWidth.setBackground(colorWhite);
		this.comboWidth.setItems(IGUIConstants.WIDTH);
		this.comboWidth.setToolTipText(getToolTip(idxWidth));
		
		Label labelAcss= new Label(compRight, SWT.NONE);
		labelAcss.setFont(fontNomal);
		labelAcss.setBackground(colorWhite);
		if(this.colorLabel!=null)
			labelAcss.setForeground(this.colorLabel);
		labelAcss.setText(Messages.getString("BlockGraphic.Acss")); //$NON-NLS-1$
		createToolTip(labelAcss, Tools.wrap(this.getToolTip(idxAccess)));
	
		this.comboAcss= new CCombo(compRight, SWT.BORDER|SWT.READ_ONLY|SWT.FLAT);
		this.comboAcss.setFont(fontNomal);
		this.comboAcss.setBackground(colorWhite);
		this.comboAcss.setItems(getAccessItems());
		this.comboAcss.setToolTipText(getToolTip(idxAccess));
		
		
		GridData gd= new GridData();
		gd.horizontalSpan= 2;
		gd.grabExcessHorizontalSpace= true;
		gd.horizontalAlignment= GridData.FILL;
		secDetails.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalSpan= 2;
		gd.grabExcessHorizontalSpace= true;
		gd.horizontalAlignment= GridData.FILL;
		labelInfo.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelName.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		textName.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelBaseId.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		comboBaseId.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelGUIName.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		textGUIName.setLayoutData(gd);
		
		gd= new GridData();
		gd.verticalAlignment= SWT.BEGINNING;
		gd.horizontalAlignment= GridData.FILL;
		labelDscrp.setLayoutData(gd);

		gd= new GridData();
		gd.heightHint= 45;
		gd.horizontalAlignment= GridData.FILL;
		textDscrp.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelOfst.setLayoutData(gd);

		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		textOfst.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelSize.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		textSize.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelWidth.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		comboWidth.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		labelAcss.setLayoutData(gd);
		
		gd= new GridData();
		gd.horizontalAlignment= GridData.FILL;
		comboAcss.setLayoutData(gd);
		
		compRight.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				textName.setFocus();
			}});
	}

	/**
	 * Writes the form into the selected block's data without waiting for focus loss; read-only
	 * data is left alone. The offset passes through convertAddress so a typed prefix becomes the
	 * address type.
	 */
	private void setUnSavedValue() {
		Block blk= getSelectedBlock();
		if(blk== null)
			return;
		
		TargetData data= blk.data;
		if(data!=null && !data.isEditable())
			return;
		setValue(data, idxName, this.textName.getText());
		setValue(data, idxGUIName, this.textGUIName.getText());
		setValue(data, idxDescription, this.textDscrp.getText());
		String offset= this.convertAddress(this.textOfst.getText(), blk);
		setValue(data, idxOffset, offset);
		setValue(data, idxSize, this.textSize.getText());
	}

	protected String[] getAccessItems(){
		return IGUIConstants.ACCESS;
	}

	/**
	 * Rebuilds blkList from datas, selecting the block for selData by identity, and does a full
	 * layout. When no block matched, the first block is selected and focused so the form is never
	 * left showing stale values.
	 */
	protected void drawGraphics(TargetData[] datas, TargetData selData) {
		this.blkIndexSelected= -1;
		if(this.blkList== null)
			this.blkList= new ArrayList<Block>();
		else
			this.blkList.clear();
		if(datas!=null){
			for(int i= 0; i< datas.length; i++){
				TargetData data= datas[i];
				Block blk= new Block(data);
				this.blkList.add(blk);
				
				if(data== selData)
					this.blkIndexSelected= i;
			}
		}
		drawBlock(true);

		if(this.blkList.size()>0){
			if(this.blkIndexSelected< 0){
				this.blkIndexSelected= 0;
				Block b= this.blkList.get(this.blkIndexSelected);
				b.setFocus(true); // Perform actions
			}
		}else
			clearWidgetsData();
		
		scrollComp();
	}

	/**
	 * Shows one message in priority order: the first error of the selected data, then a
	 * conditional-data warning, then the subclass warning; otherwise the message area is cleared.
	 */
	private void reportError() {
		Block blk= getSelectedBlock();
		
		if(blk!=null && blk.data!=null){
			if(blk.data.hasError())
			{
				// show error
				ErrorType[] errs = blk.data.getErrors();
				if(errs!=null&&errs.length>0){
					setErrorMessage(ErrorMessages.getErrorMsg(errs[0]));
					return;
				}
			}
			
			if(blk.data.isConditional()){
				setWarningMessage("Conditional data"); 
				return;
			}
			
			String warning= getWarning();
			if(warning!= null){
				setWarningMessage(warning);
				return;
			}
		}
		setErrorMessage(null);
	}
	
	protected String getWarning(){
		return null;
	}
	
	/**
	 * Hook run after a field is stored; the base version only refreshes the message area.
	 */
	protected void dataChanged(){
		this.reportError();
	}
	
	/****************  menu actions **************************/
	@Override
	public void validateMenuActions() {
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
		Text t= getActiveItem();
		boolean b= (t!= null)? true: false;
		setTextActionEnabled(b);
	}
	/**
	 * 
	 * @param b
	 */
	private void setTextActionEnabled(boolean b){
		cutAction.setEnabled(b);
		copyAction.setEnabled(b);
		pasteAction.setEnabled(b);
		deleteAction.setEnabled(b);
		selectAllAction.setEnabled(b);
	}
	
	@Override
	public void setSelection(TargetData data, Object context) {
		Block blk= getSelectedBlock();
		if(blk!= null && blkList.size()==1 && blk.data==null){
			blk.data= data;
		}
		
		for(int i= 0; i< blkList.size(); i++){
			Block b= blkList.get(i);
			if(b.data== data){
				blkIndexSelected= i;
				b.setFocus(true);
				scrollComp();
			}
			else
				b.setFocus(false);
		}
		// add a new one
		if(blk!=null && data== null){
			blk.setFocus(true);
		}
		
		reportError();
	}

	/**
	 * Scrolls so the selected block's top sits one block-height below the top of the view.
	 */
	private void scrollComp() {
		Block blk= getSelectedBlock();
		if(blk== null)
			return;

		Rectangle rct= blk.label.getBounds();
		int selX= rct.x;
		int selY= rct.y-rct.height;
		scrollBlock.setOrigin(selX, selY);
	}

	@Override
	protected void activeBoardChanged(BoardData newboard) {
		if(this.activeBoard == null || this.activeBoard!=newboard){
			this.currentAddrType = IGUIConstants.ADDRESS_TYPE[0];
			this.currentPowerDomain = null;
			this.pdDisplayAll = false;
			this.activeBoard = newboard;
		}
		this.setItemOfFilterEnabled();
		refresh();
		this.reportError();
	}
	
	/**
	 * Redraws from the subclass data while keeping the selection on the same data object.
	 */
	protected void refresh(){
		Block blk= getSelectedBlock();
		drawGraphics(getAllGraphicData(), (blk== null)? null: blk.data);
	}
	
	/**
	 * Data owned by another container counts as complete. Memory and peripheral data need a
	 * non-blank offset and name; null and any other type count as incomplete.
	 */
	private boolean isComplete(TargetData data){
		if(data== null)
			return false;
		IDataContainer container= data.getContainer();
		if(container!= null && container!= currentBoard)
			return true;
		if(data instanceof MemoryData){
			MemoryData m= (MemoryData)data;
			String offset= m.getOffset();
			String name= m.getName();
			if(!isEmpty(offset) && !isEmpty(name))
				return true;
			else
				return false;
		}
		else if(data instanceof PeripheralData){
			PeripheralData p= (PeripheralData)data;
			String offset= p.getOffset();
			String name= p.getName();
			if(!isEmpty(offset) && !isEmpty(name))
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * null gives 0, a non-computable DS5 offset gives Long.MAX_VALUE, and any type other than
	 * memory or peripheral gives -1.
	 */
	protected long getOffsetValue(TargetData data){
		if(data == null)
			return 0;
		if(data instanceof IMemoryData){
			IMemoryData imd = (IMemoryData)data;
			if(!imd.offsetCanCompute()&&this.isDS5Mode())
				return Long.MAX_VALUE;
		}
		if(data instanceof MemoryData){
			return ((MemoryData)data).getOffsetValue();
		}else if(data instanceof PeripheralData){
			return ((PeripheralData)data).getOffsetValue();
		}
		return -1l;
	}
	
	protected IMemoryData getBasedData(TargetData data){
		if(data instanceof MemoryData)
			return ((MemoryData)data).getRelativeToData();
		else if(data instanceof PeripheralData)
			return ((PeripheralData)data).getRelativeToData();
		return null;
	}
	
	/**
	 * With no data yet, a new entry is created, appended to the board and bound to the selected
	 * block before the relation is set.
	 */
	protected void setBasedData(TargetData data, TargetData relativeToData){
		if(data== null){
			data= getBlockData();
			currentBoard.insertData(data, Integer.MAX_VALUE);
			
			Block blk= getSelectedBlock();
			if(blk!= null){
				blk.data= data;
				blk.label.setData(data);
				
				notifySelection(data, null);
			}
		}
		if(data instanceof MemoryData)
			((MemoryData)data).setRelativeToData((IMemoryData) relativeToData);
		else if(data instanceof PeripheralData)
			((PeripheralData)data).setRelativeToData((IMemoryData) relativeToData);
	}
	
	/**
	 * null data and unknown types give an empty string; an unknown index on a known type gives
	 * null.
	 */
	protected String getValue(TargetData data, int idx){
		if(data== null)
			return ""; //$NON-NLS-1$
		if(data instanceof MemoryData){
			return this.getMemoryDataValue(data, idx);
		}
		else if(data instanceof PeripheralData){
			return this.getPeripheralDataValue(data,idx);
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Blank input on a data-less block is ignored, so empty fields never create an entry; the
	 * first non-blank value creates one and binds it to the selected block.
	 */
	protected void setValue(TargetData data, int idx, String newVal){
		if(data== null){
			if(Tools.isEmpty(newVal))
				return;
			data= getBlockData();
			currentBoard.insertData(data, Integer.MAX_VALUE);
			
			Block blk= getSelectedBlock();
			if(blk!= null){
				blk.data= data;
				blk.label.setData(data);

				notifySelection(data, null);

			}
		}
		if(data instanceof MemoryData){
			this.setMemoryDataValue(data, idx,newVal);
		}
		else if(data instanceof PeripheralData){
			this.setPeripheralDataValue(data, idx,newVal);
		}
	}

	/**
	 * A base name is resolved among memory entries on the board; an unknown name leaves the
	 * relation as it was. Width and access are stored through Tools.getCoreValue, and the getters
	 * read them back through Tools.getGUIValue.
	 */
	private void setPeripheralDataValue(TargetData data, int idx,
			String newVal) {
		PeripheralData d= (PeripheralData)data;
		switch(idx){
		case idxName:
			d.setName(newVal);
			break;
		case idxBaseId:
			if(this.isDS5Mode() && d.isExpression()){
				d.setExpression(newVal);
				break;
			}
			
			TargetData v = this.currentBoard.resolveDataByName(newVal, TargetDataType.Memory, null);
			if(v!=null)
				d.setRelativeToData((IMemoryData)v);
			break;
		case idxDescription:
			d.setDescription(newVal);
			break;
		case idxOffset:
			d.setOffset(newVal);
			break;
		case idxSize:
			d.setSize(newVal);
			break;
		case idxWidth:
			d.setWidth(Tools.getCoreValue(newVal));
			break;
		case idxAccess:
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		case idxGUIName:
			d.setGUIName(newVal);
			break;
		case idxAddrType:
			d.setAddressType(newVal);
			break;
		}
		
	}

	/**
	 * Same dispatch as the peripheral setter, applied to a memory entry.
	 */
	private void setMemoryDataValue(TargetData data, int idx, String newVal) {
		MemoryData d= (MemoryData)data;
		
		switch(idx){
		case idxName:
			d.setName(newVal);
			break;
		case idxBaseId:
			if(this.isDS5Mode()&& d.isExpression()){
				d.setExpression(newVal);
				break;
			}
			TargetData v = this.currentBoard.resolveDataByName(newVal, TargetDataType.Memory, null);
			if(v!=null)
				d.setRelativeToData((IMemoryData)v);
			break;
		case idxDescription:
			d.setDescription(newVal);
			break;
		case idxOffset:
			d.setOffset(newVal);
			break;
		case idxSize:
			d.setSize(newVal);
			break;
		case idxWidth:
			d.setWidth(Tools.getCoreValue(newVal));
			break;
		case idxAccess:
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		case idxGUIName:
			d.setGUIName(newVal);
			break;
		case idxAddrType:
			d.setAddressType(newVal);
			break;
		}
		
	}

	/**
	 * Reading the base id outside DS5 mode clears a relation to another peripheral and reports
	 * "Absolute", so this getter can change the data.
	 */
	private String getPeripheralDataValue(TargetData data, int idx) {
		PeripheralData d= (PeripheralData)data;
		switch(idx){
		case idxName:
			return d.getName();
		case idxBaseId:
			if(this.isDS5Mode() && d.isExpression()){
				if(!Tools.isEmpty(d.getExpression()))
					return d.getExpression();
				else
					return "Expression";  //$NON-NLS-1$
			}
				
			IMemoryData v = d.getRelativeToData();
			if(v!=null){
				if(this.isDS5Mode())
					return v.getName();
				else{
					if(v instanceof PeripheralData){
						d.setRelativeToData(null);
						return "Absolute";
					}else
						return v.getName();					
				}

			}
			return "Absolute"; //$NON-NLS-1$
		case idxDescription:
			return d.getDescription();
		// Under trust zone the stored offset is returned with the prefix for its address type:
		// ADDRESS_TYPE[1] gets Prefix[1], any other type Prefix[0]. Blank and DS5-prefixed offsets
		// are returned as stored.
		case idxOffset:{
			String tempOfst = d.getOffset();
			if(isEmpty(tempOfst))
				return tempOfst;
			
			if(hasDS5Prefix(tempOfst))
				return tempOfst;
			
			if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){
				if(d.getAddressType().equals(IGUIConstants.ADDRESS_TYPE[1])){
					tempOfst = IGUIConstants.Prefix[1]+tempOfst;
					return tempOfst;
				}
				else{
					tempOfst = IGUIConstants.Prefix[0]+tempOfst;
					return tempOfst;
				}
			}
			return tempOfst;//return offset
		}	
		case idxSize:
			return d.getSize();
		case idxWidth:
			return Tools.getGUIValue(d.getWidth());
		case idxAccess:
			return Tools.getGUIValue(d.getAccess());
		case idxGUIName:
			return d.getGUIName();
		case idxAddrType:
			return d.getAddressType();
		}
		
		return null;
	}

	/**
	 * Same as the peripheral getter, except that a memory entry's base relation is never cleared.
	 */
	private String getMemoryDataValue(TargetData data, int idx) {
		MemoryData d= (MemoryData)data;
		switch(idx){
		case idxName:
			return d.getName();
		case idxBaseId:
			if(this.isDS5Mode()&& d.isExpression()){
				if(!Tools.isEmpty(d.getExpression()))
					return d.getExpression();
				else
					return "Expression";  //$NON-NLS-1$
			}
			IMemoryData v = d.getRelativeToData();
			if(v!=null){
				return v.getName();
			}
			return "Absolute"; //$NON-NLS-1$
		case idxDescription:
			return d.getDescription();
		case idxOffset:{
			String tempOfst = d.getOffset();
			if(isEmpty(tempOfst))
				return tempOfst;
			
			if(hasDS5Prefix(tempOfst))
				return tempOfst;
			
			if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){
				if(d.getAddressType().equals(IGUIConstants.ADDRESS_TYPE[1])){
					tempOfst = IGUIConstants.Prefix[1]+tempOfst;
					return tempOfst;
				}
				else{
					tempOfst = IGUIConstants.Prefix[0]+tempOfst;
					return tempOfst;
				}
			}
			return tempOfst;//return offset
		}	
		case idxSize:
			return d.getSize();
		case idxWidth:
			return Tools.getGUIValue(d.getWidth());
		case idxAccess:
			return Tools.getGUIValue(d.getAccess());
		case idxGUIName:
			return d.getGUIName();
		case idxAddrType:
			return d.getAddressType();
		}
		
		return null;
	}

	/**
	 * Matches the H:, P:, AHB: and APB: prefixes ignoring case, so "ahb:0x10" is true while an
	 * "N:" or "S:" address-type prefix is false.
	 */
	private boolean hasDS5Prefix(String tempOfst) {

		if(tempOfst.contains(":")){
			tempOfst = tempOfst.toUpperCase();
			if(tempOfst.startsWith("H:")||tempOfst.startsWith("P:")||tempOfst.startsWith("AHB:")||tempOfst.startsWith("APB:")){
				return true;
			}
		}
		return false;
	}

	/*-------------------- Action Executor -----------------*/
	@Override
	public ITREActionExecutor getActionExecutor() {
		return this.executor;
	}
	
	protected abstract String getToolTip(int index);
	
	protected abstract String getSizeText();
	
	/**
	 * Returns the form text field that has focus, or null when focus is elsewhere.
	 */
	private Text getActiveItem(){
		for(Text t: this.textList){
			if(t.isFocusControl()){
				return t;
			}
		}
		return null;
	}

	/**
	 * Routes edit commands to the focused form field; undo, redo, insert, select-row and
	 * select-column do nothing here.
	 */
	private class GraphicActionExecutor implements ITREActionExecutor{
	
		public void cut(){
			Text text= getActiveItem();
			if(text!= null)
				text.cut();
		}

		public void copy() {
			Text text= getActiveItem();
			if(text!= null)
				text.copy();
		}

		/**
		 * Removes only the selected range and leaves the caret where it started: "abcdef" with
		 * selection (1,3) becomes "adef" with the caret at 1. Without a selection nothing changes.
		 */
		public void delete() {
			Text text= getActiveItem();
			if(text!= null && !Tools.isEmpty(text.getText())){
				String s= text.getText();
				Point p= text.getSelection();
				if(p.x==p.y)
					return;
				text.setText(s.substring(0, p.x)+s.substring(p.y));
				text.setSelection(p.x, p.x);
			}
		}

		public void insert() {
			
		}

		public void paste() {
			Text text= getActiveItem();
			if(text!= null)
				text.paste();
		}

		public void redo() {
			
		}

		public void selectRow() {
			
		}

		public void undo() {
		}

		public void selectAll(){
			Text text= getActiveItem();
			if(text!= null)
				text.selectAll();			
		}

		public void selectCol() {
		}
		
	}
	
	/**
	 * Same trust-zone test as supportTrustZone.
	 */
	protected boolean hasTZFilterWhite(){
		return currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]);
	}
	
	/**
	 * Same power-domain support test as the one that enables the power-domain filter button.
	 */
	protected boolean hasPDFilterWhiter(){
		return Tools.supportPowerDomain(currentBoard.getPowerDomainSupport());
	}
	
}
