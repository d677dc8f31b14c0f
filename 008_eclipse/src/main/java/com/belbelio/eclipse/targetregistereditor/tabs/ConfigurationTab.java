/*
 * Builds a configuration page with three collapsible sections, for memory map rules, power domains
 * and debug settings, each hosting a child editor, and keeps them accordion-like: opening one
 * section collapses the one opened before it. When the active board changes, every child refreshes
 * its data, and for a different board the expansion of each section is chosen from which data that
 * board holds. The debug section moves above the power domain section while the board lacks power
 * domain support. Edit commands and menu validation go to whichever child has focus, and content
 * changes go to the map rule table or the power domain entry.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.TREAction;
import com.belbelio.eclipse.targetregistereditor.actions.TREActionFactory;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ConfigurationTab extends TargetTab {
	
	final private File file;
	
	private Section secPowerDomain;
	private Section secDebugEntry;
	private Section secMemoryMapEntry;
	/**
	 * The section most recently opened, tracked so that opening another one can collapse it; null
	 * when no section is tracked.
	 */
	private Section lastSection;
	
	private Composite compPowerDomain;
	private Composite compDebugEntry;
	private Composite compMemoryMapEntry;
	
	private ScrolledForm form;
	
	private MapRuleTable memoryMap;
	private PowerDomainEntry powerDomain;
	private ARMDebugEntry debug;
     
	private final ITREActionExecutor executor;
	
	private final ITREActionExecutor mapRuleExecutor;
	private final ITREActionExecutor debugExecutor;
	private final ITREActionExecutor powerDomainExecutor;
	
	private TREAction cutAction;
	private TREAction copyAction;
	private TREAction pasteAction;
	private TREAction undoAction;
	private TREAction redoAction;
	private TREAction deleteAction;
	private TREAction selectAllAction;

	/**
	 * Board for which the section layout was last reset; a plain data refresh for the same board
	 * keeps the user's current expansion.
	 */
	private BoardData activeBoard;
	
	/**
	 * True while the debug section sits above the power domain section, so judgeDebugPosition
	 * moves it only on a change of state.
	 */
	private boolean moveAbove = false;

	public ConfigurationTab(final File file, final Composite c) {
		super(file, c, false, true);
		
		this.file = file;
		
		// Order matters: the children need the section composites set up by createContents, and
		// the three executors below read from children created here.
		createClients();
		createActions(file);
		
		executor = new ConfigurationActionExecutor();
		
		mapRuleExecutor = memoryMap.getActionExecutor();
		debugExecutor = debug.getActionExecutor();
		powerDomainExecutor = powerDomain.getActionExecutor();
		
	}
	
	private void createActions(final File file) {
		
		cutAction = TREActionFactory.cut.create(file, "org.eclipse.ui.edit.cut");
		copyAction = TREActionFactory.copy.create(file, "org.eclipse.ui.edit.copy");
		pasteAction = TREActionFactory.paste.create(file, "org.eclipse.ui.edit.paste");
		undoAction = TREActionFactory.undo.create(file, "org.eclipse.ui.edit.undo");
		redoAction = TREActionFactory.redo.create(file, "org.eclipse.ui.edit.redo");
		deleteAction = TREActionFactory.delete.create(file, "org.eclipse.ui.edit.delete");
		selectAllAction = TREActionFactory.selectAll.create(file, "org.eclipse.ui.edit.selectAll");
		
	}

	@Override
	protected void activeBoardChanged(final BoardData newBoard) {
		
		memoryMap.refreshData(newBoard);
		powerDomain.refreshData(newBoard);
		debug.refreshData(newBoard);
		
		// Identity comparison: only a different board object resets expansion and lastSection; the
		// same board refreshed keeps what the user opened.
		if(activeBoard != newBoard){
			
			lastSection = null;
			initSectionStatus();
			
			activeBoard = newBoard;
			
		}
		
	}

	/**
	 * Shows or hides the power domain section without changing its expansion, places the debug
	 * section, then focuses the first expanded section in the order memory map, power domain,
	 * debug; with none expanded it clears the error message.
	 */
	public void setFocus() {
		
		validatePowerDomain(false, secPowerDomain.isExpanded());
		judgeDebugPosition(secDebugEntry.isVisible());
		
		if (secMemoryMapEntry.isExpanded()) {
			memoryMap.setFocus();
		} else if (secPowerDomain.isExpanded()) {
			powerDomain.setFocus();
		} else if (secDebugEntry.isExpanded()) {
			debug.setFocus();
		} else {
			reportError(null);
		}
		
	}
	
	/**
	 * Focuses the child of the opened section and collapses the previously opened one, so at most
	 * one section opened this way stays expanded. A null or unknown section falls back to the
	 * public setFocus and forgets lastSection.
	 */
	private void setFocus(final Section sec) {
		if (sec == secMemoryMapEntry) {
			memoryMap.setFocus();
			if(lastSection != null && lastSection != secMemoryMapEntry) {
				lastSection.setExpanded(false);
			}
			lastSection = secMemoryMapEntry;
		} else if (sec == secPowerDomain) {
			powerDomain.setFocus();
			if(lastSection != null && lastSection != secPowerDomain) {
				lastSection.setExpanded(false);
			}
			lastSection = secPowerDomain;
		} else if (sec == secDebugEntry) {
			debug.setFocus();
			if(lastSection != null && lastSection != secDebugEntry) {
				lastSection.setExpanded(false);
			}
			lastSection = secDebugEntry;
		} else {
			setFocus();
			lastSection = null;
		}
	}
	
	/**
	 * Chooses the initial layout from currentBoard: memory map if it has rules, else power domain
	 * if supported and it has domains, else debug if ARM config or monitor is set. Example: 0 map
	 * rules, power domain support and 2 domains gives power domain expanded, debug collapsed but
	 * visible if set.
	 */
	private void initSectionStatus() {
		
		boolean b = currentBoard.getMapRules().length > 0;
		secMemoryMapEntry.setExpanded(b);
		
		if(b) {
			lastSection = secMemoryMapEntry;
		}
		
		// With map rules present, canExpand is false, so the power domain section is collapsed; b
		// stays true if either section ended up expanded.
		b = validatePowerDomain(true, !b) || b;
		
		boolean visable = currentBoard.getARMConfig().isSet() ||
				currentBoard.getMonitor().isSet();

		// Debug expands only when neither earlier section did and it has something to show; it
		// stays visible even when collapsed.
		b = !b && visable;
		secDebugEntry.setExpanded(b);
		secDebugEntry.setVisible(visable);
		
		if(b) {
			lastSection = secDebugEntry;
		}
		
		judgeDebugPosition(visable);
		
		form.reflow(true);
		
	}
	
	/**
	 * Puts debug above power domain when debug is visible and power domain is unsupported,
	 * otherwise back below it; reflows only after an actual move.
	 */
	private void judgeDebugPosition(boolean visable) {
		
		if(visable && !Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
			if(moveAbove) {
				return;
			}
			
			secDebugEntry.moveAbove(secPowerDomain);
			
			moveAbove = true;
			
		} else {
			
			if(!moveAbove) {
				return;
			}
			
			secDebugEntry.moveBelow(secPowerDomain);
			
			moveAbove = false;
		}
		
		form.reflow(true);
		
	}
	
	/**
	 * Sets power domain visibility from the board's support; expansion is decided only when init
	 * is true, otherwise the current state is kept. Returns whether the section is now expanded
	 * and, if so, records it as lastSection.
	 */
	private boolean validatePowerDomain(final boolean init, final boolean canExpand) {
		
		if (Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
			secPowerDomain.setVisible(true);
			if (init) {
				secPowerDomain.setExpanded(canExpand && currentBoard.getPowerDomain().length > 0);
			}
		} else {
			secPowerDomain.setVisible(false);
			secPowerDomain.setExpanded(false);
		}
		
		boolean b = secPowerDomain.isExpanded();
		if(b) {
			lastSection = secPowerDomain;
		}
		
		return b;
		
	}

	@Override
	public void contentsChanged(final TargetData data, final Object field) {
			
		// A null change is ignored; debug settings never receive content changes from here.
		if(data == null) {
			return;
		}
		
		// Map rule data, or a change to the current board whose field is the MapRule type, goes to
		// the rule table; PowerDomain instances go to the power domain entry; anything else is
		// dropped.
		if(data.getDataType() == TargetDataType.MapRule  || (data == currentBoard && field == TargetDataType.MapRule) ) {
			memoryMap.contentsChanged(data, field);
		} else if(data instanceof PowerDomain) {
			powerDomain.contentsChanged(data, field);
		}
		
	}

	@Override
	public void validateMenuActions() {
		
		// A child validates the menu only if its section is expanded and it holds focus; checked
		// in the order map, debug, power domain, and if none qualifies every edit action is
		// disabled.
		if(secMemoryMapEntry.isExpanded() && memoryMap.isFocused()) {
			memoryMap.validateMenuActions();
		} else if(secDebugEntry.isExpanded() && debug.isFocused()) {
			debug.validateMenuActions();
		} else if(secPowerDomain.isExpanded() && powerDomain.isFocused()) {
			powerDomain.validateMenuActions();
		} else {
			disableActions();
		}
		
	}
	
	private void disableActions() {
		
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
		deleteAction.setEnabled(false);
		selectAllAction.setEnabled(false);
		
	}
	
	/**
	 * Enables plain text editing actions while keeping undo and redo disabled.
	 */
	protected void setTextActionEnable() {
		
		cutAction.setEnabled(true);
		copyAction.setEnabled(true);
		pasteAction.setEnabled(true);
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
		deleteAction.setEnabled(true);
		selectAllAction.setEnabled(true);
		
	}
	
	@Override
	protected Composite createContents(final Composite parent) {
		
		parent.setLayout(new FillLayout());
		form = toolkit.createScrolledForm(parent);
		Composite comp = form.getBody();
		// A single fixed column stacks the three sections vertically in the order memory map,
		// power domain, debug; judgeDebugPosition may later swap the last two.
		ColumnLayout layout = new ColumnLayout();
		layout.horizontalSpacing = 30;
		layout.verticalSpacing = 10;
		layout.minNumColumns = 1;
        layout.maxNumColumns = 1;
		comp.setLayout(layout);
		
		secMemoryMapEntry = toolkit.createSection(comp, 290);
		secMemoryMapEntry.setText(Messages.getString("ConfigurationTab.MPConfig"));//$NON-NLS-1$
		compMemoryMapEntry = toolkit.createComposite(secMemoryMapEntry);
		secMemoryMapEntry.setClient(compMemoryMapEntry);
		Label labelMap = new Label(secMemoryMapEntry, SWT.FLAT | SWT.WRAP);
		labelMap.setText(Messages.getString("MapRuleTab.Description"));//$NON-NLS-1$
		labelMap.setBackground(form.getBackground());
        secMemoryMapEntry.setDescriptionControl(labelMap);

		secPowerDomain = toolkit.createSection(comp, 290);
		secPowerDomain.setText(Messages.getString("ConfigurationTab.PDConfig"));//$NON-NLS-1$
		compPowerDomain = toolkit.createComposite(secPowerDomain);
		secPowerDomain.setClient(compPowerDomain);
		Label labelPD = new Label(secPowerDomain, SWT.FLAT | SWT.WRAP);
		labelPD.setText(Messages.getString("ConfigurationTab.Description"));//$NON-NLS-1$
		labelPD.setBackground(form.getBackground());
        secPowerDomain.setDescriptionControl(labelPD);
		
		secDebugEntry = toolkit.createSection(comp, 290);
		secDebugEntry.setText(Messages.getString("ConfigurationTab.DebugConfig"));//$NON-NLS-1$
		compDebugEntry = toolkit.createComposite(secDebugEntry);
		secDebugEntry.setClient(compDebugEntry);
		Label labelDebug = new Label(secDebugEntry, SWT.FLAT | SWT.WRAP);
		labelDebug.setText(Messages.getString("ARMConfigurationTab.Description"));//$NON-NLS-1$
		labelDebug.setBackground(form.getBackground());
        secDebugEntry.setDescriptionControl(labelDebug);
		
		// Every section gets the same listener, so any user toggle goes through setFocus(Section)
		// and keeps the accordion behaviour.
		addExpansionListener(secPowerDomain);
		addExpansionListener(secDebugEntry);
		addExpansionListener(secMemoryMapEntry);
		
		return form;
		
	}
	
	private void addExpansionListener(final Section sec) {
		
		sec.addExpansionListener(new ExpansionAdapter() {
			
			public void expansionStateChanged(final ExpansionEvent e) {
				
				form.reflow(true);
				// Collapsing passes null, which refocuses whatever remains expanded and clears
				// lastSection.
				setFocus(e.getState() ? sec : null);
				
			}
			
		});
		
	}
	
	/**
	 * Must run after createContents, since each child is built inside the composite of its
	 * section.
	 */
	private void createClients() {
		
		powerDomain = new PowerDomainEntry(file, compPowerDomain,this);
		debug = new ARMDebugEntry(file, compDebugEntry,this);
		memoryMap= new MapRuleTable(file, compMemoryMapEntry,this);
		
	}

	@Override
	public void setSelection(final TargetData data, final Object context) {
		
		// Expands and focuses the matching section only if it is collapsed, so an open section
		// keeps its state; the selection itself is forwarded only to the rule table and the power
		// domain entry.
		if(context == TargetPageType.MapRule) {
			
			if (!secMemoryMapEntry.isExpanded()) {
				secMemoryMapEntry.setExpanded(true);
				setFocus(secMemoryMapEntry);
			} 
			memoryMap.setSelection(data, null);
			
		} else if(context == TargetPageType.Power_Domain) {
			
			if(!secPowerDomain.isExpanded()) {
				secPowerDomain.setExpanded(true);
				setFocus(secPowerDomain);
			}
			powerDomain.setSelection(data);
			
		} else if(context == TargetPageType.ToolsInfo) {
			
			if(!secDebugEntry.isExpanded()) {
				secDebugEntry.setExpanded(true);
				setFocus(secDebugEntry);
			}
			
		}
		
	};

	public ITREActionExecutor getActionExecutor() {
		return executor;
	}

	@Override
	protected void notifySelection(final TargetData data, final Object context) {
		super.notifySelection(data, context);
	}

	@Override
	protected String getDescription() {
		return Messages.getString("ConfigurationTab.Info"); //$NON-NLS-1$
	}

	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_configuration"; //$NON-NLS-1$
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Configuration;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitleToolsInfo"); //$NON-NLS-1$
	}

	protected void reflow() {
		form.reflow(true);
	}
	
	protected void reportError(final String message) {
		setErrorMessage(message);
	}

	@Override
	public void dispose() {
		
		// Children are disposed before the base class tears down the page that contains them.
		memoryMap.dispose();
		debug.dispose();
		powerDomain.dispose();
		
		super.dispose();
		
	}
	
	/**
	 * Routes each edit command to the executor of the focused child, checked in the order memory
	 * map, debug, power domain; if no child has focus the command does nothing. The child
	 * executors are captured once in the constructor.
	 */
	private class ConfigurationActionExecutor implements ITREActionExecutor {

		public void cut() {
			
			// The focus check is repeated on every call, because focus can move between children
			// between commands.
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.cut();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.cut();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.cut();
				
			}
			
		}

		public void copy() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.copy();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.copy();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.copy();
				
			}
			
		}

		public void delete() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.delete();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.delete();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.delete();
				
			}
			
		}

		public void insert() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.insert();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.insert();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.insert();
				
			}
			
		}

		public void paste() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.paste();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.paste();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.paste();
				
			}
			
		}

		public void redo() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.redo();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.redo();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.redo();
				
			}
			
		}

		public void selectAll() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.selectAll();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.selectAll();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.selectAll();
				
			}
			
		}

		/**
		 * Column and row selection follow the same routing, so a child executor that ignores them
		 * makes the command do nothing.
		 */
		public void selectCol() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.selectCol();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.selectCol();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.selectCol();
				
			}
			
		}

		public void selectRow() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.selectRow();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.selectRow();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.selectRow();
				
			}
			
		}

		/**
		 * Undo is routed even though setTextActionEnable keeps the undo action disabled; enabling
		 * is left to the focused child's validation.
		 */
		public void undo() {
			
			if(memoryMap.isFocused()) {
				
				mapRuleExecutor.undo();
				
			} else if(debug.isFocused()) {
				
				debugExecutor.undo();
				
			} else if(powerDomain.isFocused()) {
				
				powerDomainExecutor.undo();
				
			}
			
		}
		
	}
	
}
