/*
 * Base for editor tabs over one board file. The constructor loads the board through DataFactory
 * and registers this tab as a board listener. It then builds a form with an optional heading and
 * toolbar plus the subclass contents, and enables or disables the body by target type and page.
 * When the active board switches, boardChanged passes the new board to the subclass and refreshes
 * the action label and widget state. Subclasses report selections through notifySelection, which
 * drops repeats of the last event until setFocus or dispose clears it.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.actions.BoardAction;
import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IBoardChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class TargetTab implements IBoardChangeListener, IDataChangeListener
{
	/**
	 * Minimum size of the scrolled contents: below 720 by 540 pixels the ScrolledComposite shows
	 * scrollbars instead of shrinking the contents.
	 */
	protected final int FIX_WIDTH = 720;
	protected final int FIX_HEIGHT = 540;
	protected FormToolkit toolkit;
	private Label labelDes;
	protected TargetBoard targetBoard;
	protected BoardData currentBoard;
	protected File boardXmlFile;
	private final Form form;
	private BoardAction boardAction;
	private TargetPageType pageType;
	private TargetType targetType;
	/**
	 * Last event sent to the selection listener, kept to suppress identical repeats.
	 */
	private TargetSelectionEvent lastEvent;
	private ITargetSelectionListener selectionListener;
	/**
	 * Read by isDS5Mode on each call.
	 */
	private IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	/**
	 * The board, listener registration and starting target type are set before any widget is
	 * built, because disableWidget at the end uses targetType and getPageType.
	 */
	protected TargetTab(File file, Composite parent, boolean needScroll, boolean needHead)
	{
		boardXmlFile = file;
		targetBoard = DataFactory.createTargetBoard(file);
		targetBoard.addBoardChangeListener(this);
		boardAction = BoardAction.getInstance(file);
		targetType = targetBoard.getType();
		
		parent.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
		initFontColor(parent);
		toolkit = Activator.getDefault().getToolkit();
		form = toolkit.createForm(parent);
		if (needHead)
		{
			createTabHead(parent);
		}
		createTabContents(needScroll);
		disableWidget(targetType);
	}
    
	private void createTabHead(Composite parent)
	{
		// Replaces the fill layout set in the constructor with a default FillLayout before the
		// heading is decorated.
		parent.setLayout(new FillLayout());
		toolkit.decorateFormHeading(form);
		form.setText(getTitle());
		Composite compHead = form.getHead();
		createHead(compHead);
	}
	
	protected void createHead(Composite compHead)
	{
		String strDesc = getDescription();
		if (strDesc != null)
		{
			// Gives the description label the heading's background colour so it blends into the
			// head area.
			Color colorBackgnd = form.getHeadColor(form.getText());
			labelDes = new Label(compHead, SWT.WRAP);
			labelDes.setText(strDesc);
			labelDes.setBackground(colorBackgnd);
			form.setHeadClient(labelDes);
		}
		createActions();
	}
	
	protected void setHeadDescription(String decr)
	{
		// Works only when createHead built the label, that is when the tab has a heading and
		// getDescription returned non-null.
		labelDes.setText(decr);
	}
	
	private void createTabContents(boolean needScroll)
	{
		Composite body = form.getBody();
		int style = SWT.H_SCROLL | SWT.V_SCROLL;
		// With scrolling, the subclass contents go inside a ScrolledComposite that stretches them
		// to the viewport but never below the fixed minimum; without it, they go straight into the
		// form body.
		if (needScroll)
		{
			body.setLayout(new FillLayout());
			ScrolledComposite sc = new ScrolledComposite(body, style);
			sc.setMinWidth(FIX_WIDTH);
			sc.setMinHeight(FIX_HEIGHT);
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
			
			Composite contents = createContents(sc);
			sc.setContent(contents); 			
		}
		else
		{
			createContents(body);
		}
        
		String helpId = getHelpContextID();
		if (helpId != null)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(form, getHelpContextID());	
		}
	}
	
	private void createActions()
	{
		// Adds the actions from getActions to the heading toolbar; update(true) forces the toolbar
		// to rebuild so the new items show.
		IToolBarManager mgr = form.getToolBarManager();
		IAction[] actions = getActions(boardXmlFile);
		if (actions != null)
		{
			for (IAction action : actions)
			{
				mgr.add(action);
			}
		}
		mgr.update(true);
	}
	
	protected IAction[] getActions(File file)
	{
		// By default the toolbar holds just the board action that BoardAction.getInstance returns
		// for this file.
		IAction[] actions = new IAction[] {BoardAction.getInstance(file)};
		return actions;
	}
	
	protected void initFontColor(Composite parent)
	{
		//do nothing
	}
	
	protected void disableWidget(TargetType type)
	{
		if (type == null)
		{
			return;
		}
		// Device targets enable everything. For other types only the five listed pages are
		// disabled. For example, a non-Device type on the Overview page gives true, which is then
		// negated to false.
		boolean enable = (type == TargetType.Device);
		if (enable == false)
		{
			TargetPageType pageType = getPageType();
			enable = pageType == TargetPageType.Overview
					|| pageType == TargetPageType.Memory_Graphic
					|| pageType == TargetPageType.Memory_Table
					|| pageType == TargetPageType.GroupView
					|| pageType == TargetPageType.Configuration;
			enable = !enable;
		}
		Composite comp = form.getBody();
		disableComposite(comp, enable);
	}
	
	private void disableComposite(Composite comp, boolean enabled)
	{
		// Walks the body tree depth-first, setting each child before its parent composite.
		for (Control ctrl : comp.getChildren())
		{
			if (ctrl instanceof Composite)
			{
				Composite c = (Composite)ctrl;
				disableComposite(c, enabled);
				
				// ScrolledComposite containers stay enabled so their scrollbars keep working,
				// while their children follow the flag.
				if (c instanceof ScrolledComposite)
				{
					c.setEnabled(true);
				}
				else
				{
					c.setEnabled(enabled);
				}
			}
			else
			{
				ctrl.setEnabled(enabled);
			}
		}
	}
	
	protected abstract Composite createContents(Composite parent);
	
	protected abstract String getTitle();
	
	protected abstract String getHelpContextID();
	
	protected abstract void activeBoardChanged(BoardData newBoard);
	
	public abstract TargetPageType getPageType();
	
	protected abstract String getDescription();
	
	protected void setTitle(String title)
	{
		// Title and message updates are ignored once the form or its heading is disposed.
		if (form == null || form.isDisposed())
		{
			return;
		}
		Composite head = form.getHead();
		if (head == null || head.isDisposed())
		{
			return;
		}
		form.setText(title);
	}
	
	protected void setErrorMessage(String errMsg)
	{
		setTooltipsMessage(errMsg, IMessageProvider.ERROR);
	}
	
	protected void setWarningMessage(String warnMsg)
	{
		setTooltipsMessage(warnMsg, IMessageProvider.WARNING);
	}
	
	private void setTooltipsMessage(String tooltipsMsg, int impType)
	{
		if (form == null || form.isDisposed())
		{
			return;
		}
		Composite head = form.getHead();
		if (head == null || head.isDisposed())
		{
			return;
		}
		String oldMsg = form.getMessage();
		// A null message clears the heading only when one is shown. Text equal to the current
		// message is not set again, even with a different severity.
		if (tooltipsMsg == null && oldMsg != null)
		{
			form.setMessage(null);
		}
		else if (tooltipsMsg != null && tooltipsMsg.equals(oldMsg) == false)
		{
			form.setMessage(tooltipsMsg, impType);
		}
	}
	
	public void dispose()
	{
		// Board and action are disposed and set to null, so later board events skip the action
		// update.
		if (targetBoard != null)
		{
			targetBoard.dispose();
			targetBoard = null;
		}
		if (boardAction != null)
		{
			boardAction.dispose();
			boardAction = null;
		}
		lastEvent = null;
	}
	
	public void boardChanged(BoardData oldBoard, BoardData newBoard)
	{
		// currentBoard is updated on every call, but the subclass and widget updates run only when
		// both the old and the new board are non-null.
		this.currentBoard = newBoard;
		if (oldBoard != null && newBoard != null)
		{
			//update action information
			activeBoardChanged(currentBoard);
			if (boardAction != null)
			{
				boardAction.updateInfo(currentBoard.getName());
			}
			// targetType keeps the type last applied, so this runs only when the board's type
			// differs from it.
			if (targetType != targetBoard.getType())
			{
				targetType = targetBoard.getType();
				disableWidget(targetType);
			}
		}
	}
	
	public void contentsChanged(TargetData data, Object field)
	{
		// Only changes to BoardData refresh the action label, using that data's name.
		if (data instanceof BoardData)
		{
			if (boardAction != null)
			{
				boardAction.updateInfo(data.getName());
			}
		}
	}
	
	public void setSelectionListener(ITargetSelectionListener listener)
	{
		this.selectionListener = listener;
	}
	
	protected void notifySelection(TargetData data, Object context)
	{
		if (selectionListener != null)
		{
			// The page type is fetched from the subclass on first use and cached.
			if (pageType == null)
			{
				pageType = getPageType();
			}
			TargetSelectionEvent event = new TargetSelectionEvent(pageType, data, context);
			// An event equal to the last one sent is dropped. For example, selecting the same data
			// with the same context twice notifies only once.
			if (event.equals(lastEvent) == false)
			{
				selectionListener.selectionChanged(event);
				lastEvent = event;
			}
		}
	}
	
	public void setSelection(TargetData data, Object context)
	{
		//do nothing
	}
	
	public void setJumpListener(IJumpListener listener)
	{
		//do nothing
	}
	
	public ITREActionExecutor getActionExecutor()
	{
		return null;
	}
	
	/**
	 * Clearing lastEvent lets the first selection after focus returns reach the listener even if
	 * it repeats the last one.
	 */
	public void setFocus()
	{
		//reset value for send selectionNotify
		lastEvent = null;
	}
	
	public void beforeFocusLost()
	{
		//do nothing
	}
	
	public void validateMenuActions()
	{
		//do nothing
	}
	protected void createContextMenu(Control c)
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens, so fillContextMenu rebuilds its items from
		// scratch on every showing.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager mgr)
			{
				fillContextMenu(mgr);
			}});
		Menu menu = menuMgr.createContextMenu(c);
		c.setMenu(menu);
	}
	
	protected void fillContextMenu(IMenuManager mgr)
	{
		//do nothing
	}
	
	protected boolean isDS5Mode()
	{
		// The stored "Validation" preference must be the name of a ValidationMode constant,
		// because valueOf throws IllegalArgumentException for any other string.
		String modeName = store.getString("Validation");
		ValidationMode mode = ValidationMode.valueOf(modeName);
		return (mode.equals(ValidationMode.DS5Mode));
	}
}
