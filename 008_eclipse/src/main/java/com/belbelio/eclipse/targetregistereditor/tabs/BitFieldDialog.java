/*
 * Hosts a BitFieldTable in its own system-modal, resizable shell that can float over the display
 * or be docked into the register table. The constructor builds the shell centred on the display,
 * and show and hide toggle its visibility, rebuilding the shell if it was disposed. setData and
 * contentsChanged feed data into the table. A tracker positioner given to the table snaps a
 * dragged frame onto a strip along the bottom of the register table's composite, and dropping it
 * there hides the shell and asks the RegisterTable to show its lower table at that height.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.basetab.ITargetSelectionListener;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.io.File;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BitFieldDialog {
	private BitFieldTable btf;
	private File file;
	private Shell shell;
	private Color colorWhite;
	private Composite	compRegTab;
	private Point 		centerPoint;
	private RegisterTable regTab;
	private TargetData currentData;
	//constructor
	BitFieldDialog(File file,Composite parent,RegisterTable regTab){
		this.file=file;
		this.compRegTab=parent;
		this.regTab=regTab;
		colorWhite=parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		createDialog(parent);
	}
	
	private void createDialog(Composite parent){
		shell=new Shell(parent.getShell(),SWT.SYSTEM_MODAL | SWT.RESIZE);
		
		Rectangle r=parent.getDisplay().getBounds();
		centerPoint=Geometry.centerPoint(r);

		int width=500;
		int height=200;
		//init the values
		shell.setSize(width,height);
		// Centres the 500x200 shell: on a 1920x1080 display at the origin the centre is (960,540),
		// giving location (710,440).
		shell.setLocation(centerPoint.x-(width/2), centerPoint.y-(height/2));

		createContent(shell);

	}
	boolean isDisposed(){
		// True if either the shell or the embedded table has been disposed.
		if(shell.isDisposed() || btf.isDisposed())
			return true;
		else
			return false;
	}
	private void createContent(Composite parent){
		parent.setLayout(new FormLayout());		

		//create bit field table
		Composite compBtf=new Composite(parent,SWT.NONE);
		compBtf.setLayout(new FillLayout());
		btf=new BitFieldTable(file, compBtf);
		btf.setDragComposite(shell);
		btf.setReferencedTable(regTab);
		FormData fd=new FormData();
		fd.top=new FormAttachment(0,0);
		fd.left=new FormAttachment(0,0);
		fd.right=new FormAttachment(100,0);
		fd.bottom=new FormAttachment(100,-5);
		compBtf.setLayoutData(fd);
		//set close and movement status
		btf.setCloseActionListener(new BitFieldTable.ICloseActionListener() {
			
			@Override
			public void close() {
				hide();
			}
		});
		
		btf.setTrackerPositioner(new BitFieldTable.ITrackerPositioner() {
			private Rectangle destRect,originRect;
			
			@Override
			public Rectangle move(Rectangle rect) {
				if(rect==null)
					return null;
				// Once docked, dragging above the dock strip's top undocks and restores the size
				// recorded in start; otherwise the frame stays on the strip.
				if(destRect!=null){
					if(rect.y<destRect.y)
						return new Rectangle(rect.x,rect.y,originRect.width,originRect.height);				
					else
						return destRect;
				}
				Point p=compRegTab.toDisplay(0, 0);
				Rectangle r=compRegTab.getBounds();
				// getBounds is relative to the parent, so its origin is replaced with display
				// coordinates before comparing with the tracker.
				r.x=p.x;
				r.y=p.y;
				int btmReg=r.y+r.height;
				int btmTrk=rect.y+rect.height;
				// Docks when the tracker's bottom passes the composite's bottom: with the
				// composite at y=100, height 400 and a tracker at y=350, height 200, 550>500, so
				// the strip is (r.x,300,r.width,200). A tracker taller than the composite is cut
				// to a quarter of the composite's height.
				if(btmTrk>btmReg){
					if(rect.height>r.height)
						rect.height=r.height/4;
					//need to move	
					Rectangle rc=new Rectangle(r.x,btmReg-rect.height,r.width,rect.height);
					destRect=rc;
					return rc;
				}else{
					return rect;
				}

			}
			@Override
			public void start(Rectangle rect) {
				destRect=null;
				originRect=rect;
				
			}
			@Override
			public void stop(Rectangle rect) {
				if(rect==null)
					return;//could be cancelled
					
				// A drop equal to the dock strip hides the floating shell and hands the strip's
				// height to the register table; any other drop just moves the shell.
				if(rect.equals(destRect)){//hide this dialog
					hide();
					regTab.showLowerTable(destRect.height);
				}
				else{				
					shell.setLocation(rect.x,rect.y);
				}
			}
			@Override
			public Rectangle getDockRect() {
				return destRect;
			}
		});

		parent.setBackground(colorWhite);
	}

	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_bitfield";
	}


	public void setData(TargetData data) {
		currentData=data;
		//hide when data is out of scope
		if(shell!=null && !shell.isDisposed()&& shell.isVisible()){
			if(data==null)
				hide();
			else if(Tools.isEmpty(data.getName()))
				hide();
		}
		btf.setInput(currentData);
	}

	public ITREActionExecutor getActionExecutor() {
		return btf.getActionExecutor();
	}

	public void dispose() {
		compRegTab=null;
		btf.setCloseActionListener(null);
		btf.setTrackerPositioner(null);
		btf.dispose();
		shell.dispose();

	}
	public void show(Point location){
		if(shell==null || shell.isDisposed())
			createDialog(compRegTab);
		// Reloads the last data, because contentsChanged does not update the table while the shell
		// is hidden.
		btf.setInput(currentData);
		//show at the given location
		if(location!=null)
			shell.setLocation(location);
		shell.setVisible(true);
		btf.setFocus();
	}
	public void show(Rectangle rect) {
		if(shell==null || shell.isDisposed())
			createDialog(compRegTab);
		// Applies the full bounds first; the delegated show then sets the same location and makes
		// the shell visible.
		shell.setBounds(rect);
		show(new Point(rect.x, rect.y));
	}
	public void hide() {
		shell.setVisible(false);		
	}

	Point getSize(){
		return shell.getSize();	
	}

	boolean isFocused() {
		// A hidden dialog never reports focus.
		if(shell.isVisible())
			return btf.isFocused();
		else
			return false;
	}

	void setSelectionListener(ITargetSelectionListener listener){
		btf.setSelectionListener(listener);
	}
	
	void contentsChanged(TargetData data, Object field){
		if(shell.isVisible()){
			btf.contentsChanged(data, field);
		}
	}
	
}
