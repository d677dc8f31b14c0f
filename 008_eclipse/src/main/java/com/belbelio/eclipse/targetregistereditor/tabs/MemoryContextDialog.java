/*
 * A floating dialog for editing a memory entry's name/value parameters, which are grouped by
 * context. setData copies each context's rows from the entry's ParameterData into a working map.
 * The combo picks the context whose rows the parameter table shows, and table edits are stored
 * back into that map. Only OK writes the map back into ParameterData, removing contexts the map no
 * longer holds; Cancel and the toolbar close action just close the shell. createContent must build
 * the widgets before setData is called, because setData fills the form title, combo and table.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MemoryContextDialog extends FloatingDialog{
	
	private ParameterTable tableParameters;
	
	private Color colorLabel;
	
	private Form form;
	private Composite comTable;
	private Composite comp;
		
	private CCombo comboContext;
	
	private Button btnOk;
	private Button btnCancel;
	
	private int width;
	
	private MemoryData currentMemoryData;
	
	private IAction closeAction;
	
	/**
	 * Working copy of the parameters, keyed by context name. It is created fresh by setData, so
	 * setData must run before the OK button or any table edit can use it.
	 */
	private HashMap<String, String[][]> newParams;
	
	private static final String title = Messages.getString("GUI.Title_ContextParameter"); //$NON-NLS-1$
	
	public MemoryContextDialog(Composite parent,int style) {
		super(parent, style);
		// Both this constructor and createContent create the close action only if it is still
		// null, so whichever runs first makes the one instance shared by the toolbar and the
		// buttons.
		if(closeAction==null)createCloseAction();
		setDialogSize(500, 200);
	}
	
	private void createCloseAction() {
		closeAction = new Action() {
			@Override
			public void run() {
				// Closing the shell is the single exit path: Cancel and OK both end by running
				// this action.
				shell.close();
			}
		};
		closeAction.setText(Messages.getString("BitFieldDialog.Close")); //$NON-NLS-1$
		closeAction.setImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgCloseAction));
	}
	
	@Override
	protected void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		
		//form
		FormToolkit toolkit = Activator.getDefault().getToolkit();
		form = toolkit.createForm(parent);
		toolkit.decorateFormHeading(form);
		createFormHeadListener(form.getHead());
		
		//create close action on form tool bar
		if(closeAction==null)createCloseAction();
		IToolBarManager mgr = form.getToolBarManager();
		mgr.add(closeAction);
		mgr.update(true);
		
		//create form body
		form.getBody().setLayout(new FormLayout());
		
		//create scroll composite
		ScrolledComposite sc=new ScrolledComposite(form.getBody(), SWT.H_SCROLL|SWT.V_SCROLL);
		sc.setMinWidth(350);
		sc.setMinHeight(150);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0,5);
		formData.left = new FormAttachment(0,5);
		formData.right = new FormAttachment(100,-5);
		formData.bottom = new FormAttachment(100,-5);
		sc.setLayoutData(formData);
		
		//create body
		comp = new Composite(sc, SWT.NONE);
		sc.setContent(comp);
		
		//init
		colorLabel = Images.getColor(Images.ColorType.colorLabel);
		// The pixel width of the parameter label's text is later fixed as the context label's
		// width, so the combo and the table start at roughly the same left edge.
		width = getStringWidth(Messages.getString("BlockGraphic.Param"), parent.getDisplay().getSystemFont()); //$NON-NLS-1$ 
		comp.setBackground(colorWhite);
		comp.setLayout(new FormLayout());
		
		//create label; set more label
		Label labelContext = new Label(comp, SWT.NONE);
		labelContext.setBackground(colorWhite);
		if(colorLabel!=null)labelContext.setForeground(colorLabel);
		labelContext.setText(Messages.getString("BlockGraphic.Context")); //$NON-NLS-1$
		createToolTip(labelContext, Tools.wrap(Messages.getString("TIP_Memory_Context"))); //$NON-NLS-1$
		
		//create context combo
		comboContext = new CCombo(comp,  SWT.READ_ONLY|SWT.BORDER);
		comboContext.setBackground(colorWhite);
		comboContext.setItems(IGUIConstants.Context);
		comboContext.setToolTipText(Tools.wrap(Messages.getString("TIP_Memory_Context"))); //$NON-NLS-1$

		
		//create label; set more label
		Label labelParater = new Label(comp, SWT.FLAT);
		labelParater.setBackground(colorWhite);
		labelParater.setText(Messages.getString("BlockGraphic.Param")); //$NON-NLS-1$
		createToolTip(labelParater, Tools.wrap(Messages.getString("TIP_Memory_Parameters"))); //$NON-NLS-1$
		if(colorLabel!=null)labelParater.setForeground(colorLabel);
		
		//table
		comTable = new Composite(comp, SWT.FLAT);//fix tool tip not show when hover on first column of under editing table
		comTable.setToolTipText(null);
		tableParameters = new ParameterTable(comTable,
			new String[] { Messages.getString("BlockGraphic.NAME"), Messages.getString("BlockGraphic.Value") },true); //$NON-NLS-1$ //$NON-NLS-2$ 
		comTable.setBackground(colorWhite);
		createToolTip(tableParameters.getTable(), Tools.wrap(Messages.getString("TIP_Memory_Parameters"))); //$NON-NLS-1$
		
		//create ok
		btnOk = new Button(comp, SWT.NONE);
		btnOk.setText(Messages.getString("MemoryContextDialog.OK")); //$NON-NLS-1$
		
		//create cancel
		btnCancel = new Button(comp, SWT.NONE);
		btnCancel.setText(Messages.getString("MemoryContextDialog.Cancel")); //$NON-NLS-1$
	
		//layout
		FormData fd;
		
		fd = new FormData();
		fd.top = new FormAttachment(0,10);
		fd.left = new FormAttachment(0,15);
		fd.width = width;
		labelContext.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0,10);
		fd.left = new FormAttachment(labelContext,15);
		fd.right = new FormAttachment(100,-10);
		comboContext.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(comboContext,15);
		fd.left = new FormAttachment(0,15);
		labelParater.setLayoutData(fd);
		
		// The Cancel and OK buttons are pinned to the bottom-right corner at 60 pixels wide. The
		// table then stretches between the combo and the OK button.
		fd = new FormData();
		fd.right = new FormAttachment(100,-10);
		fd.bottom = new FormAttachment(100,0);
		fd.width = 60;
		btnCancel.setLayoutData(fd);
		
		fd = new FormData();
		fd.right = new FormAttachment(btnCancel,-10);
		fd.bottom = new FormAttachment(100,0);
		fd.width = 60;
		btnOk.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(comboContext,13);
		fd.left = new FormAttachment(labelParater,15);
		fd.right = new FormAttachment(100,-10);
		fd.height = 80;
		fd.bottom = new FormAttachment(btnOk,-10);
		comTable.setLayoutData(fd);
		
		GridLayout gdloutTable = new GridLayout();
		gdloutTable.numColumns=1;
		gdloutTable.marginHeight=2;
		gdloutTable.marginWidth=0;
		comTable.setLayout(gdloutTable);
		
		comp.layout();
		
		addActions();
		
		// OK stays disabled until the user selects a context or stores a valid edit.
		btnOk.setEnabled(false);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belbelio.targetconfigurationeditor.docs.help_memory_context"); //$NON-NLS-1$
	}
	
	private void addActions(){
		btnCancel.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				closeAction.run();
			}
		});
		
		btnOk.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each context already in ParameterData is replaced by its edited rows, or removed
				// if the map no longer has it. Whatever remains in the map is added as a new
				// context. Example: stored A and B with map {A, C} gives A updated, B removed and
				// C added. If the entry has no ParameterData, nothing is saved.
				ParameterData pd = currentMemoryData.getParameters();
				if(pd!=null){
					String[] cs = pd.getContexts();
					if(cs!=null){
						for(String contextName:cs){
							String[][] params = newParams.remove(contextName);
							if(params!=null)pd.setParameters(contextName, params);
							else pd.removeContext(contextName);
						}
					}
					for(String contextName:newParams.keySet()){
						String[][] params = newParams.get(contextName);
						if(params!=null)pd.setParameters(contextName, params);
					}
				}
				closeAction.run();
			}
		});
		
		comboContext.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switching context reloads the table from the working map, not from
				// ParameterData, so edits made under the previous context are kept.
				setDataToParamTable();
				tableParameters.setFocus();
				btnOk.setEnabled(true);
				setErrorMessage(null);
			}
		});
		
		tableParameters.setContentsChangeListener(new IParamChangeListener(){
			@Override
			public void paramChanged() {
				// OK is disabled first and re-enabled only when non-empty rows are stored or a
				// deletion is confirmed.
				btnOk.setEnabled(false);
				int idx = comboContext.getSelectionIndex();
				// The typed or selected text is the map key, so leading or trailing spaces never
				// form a separate context.
				String contextName = comboContext.getText().trim();
				if(contextName.length()==0){
					setErrorMessage(Messages.getString("ErrMessage.SetContext")); //$NON-NLS-1$
					return;
				}
				setErrorMessage(null);
				//store
				String[][] params = tableParameters.getItems();
				// An empty table changes nothing and leaves OK disabled.
				if(params==null||params.length==0){
					return;
				}
				
				// A row counts only if its name column is non-empty. Rows that have only a value
				// are treated like blank rows.
				boolean notEmpty=false;
				for(String[] ss:params){
					if(!Tools.isEmpty(ss[0])){
						notEmpty = true;
						break;
					}
				}
				if(notEmpty){
					newParams.put(contextName, params);
					btnOk.setEnabled(true);
				}else{//delete this context
					// When every name is blank, the edit is treated as deleting the context. If
					// the context had no stored rows, there is nothing to delete and nothing to
					// confirm.
					String[][] oldParams = newParams.get(contextName);
					if(oldParams==null||oldParams.length==0)return;
					boolean okPressed = MessageDialog.openConfirm(shell, 
							Messages.getString("ConfirmDialog.Title"), Messages.getString("ConfirmDialog.DeleteContext")); //$NON-NLS-1$ //$NON-NLS-2$
					// The table is cleared whichever button is pressed. If the user declines, the
					// previous selection is restored and its stored rows are reloaded.
					tableParameters.clear();
					if(okPressed){
						newParams.remove(contextName);
						// Clearing the combo text keeps the deleted context from staying on
						// display.
						comboContext.setText("");//$NON-NLS-1$
						btnOk.setEnabled(true);
					}else{
						comboContext.select(idx);
						setDataToParamTable();
						tableParameters.setFocus();
					}
				}
			}
		});
	}
	
	/**
	 * A null message clears the form message only when it is an error, so other message types
	 * survive. A non-null message is skipped if the same text is already shown.
	 */
	private void setErrorMessage(String errMsg){
		if(errMsg==null){
			if(form!=null&&!form.isDisposed()&&form.getMessageType()==IMessageProvider.ERROR){
				form.setMessage(null);
			}
		}else{
			if(form!=null&&!form.isDisposed()&&!errMsg.equals(form.getMessage())){
				form.setMessage(errMsg, IMessageProvider.ERROR);
			}
		}
	}
	
	void setData(TargetData data){
		currentMemoryData = (MemoryData)data;
		String name = currentMemoryData.getName();
		if(Tools.isEmpty(name)){
			name = "<Undefined>"; //$NON-NLS-1$
		}
		form.setText(title+" - "+name); //$NON-NLS-1$
		
		// A new map on each call drops edits left over from an entry shown earlier.
		newParams = new HashMap<String, String[][]>(2);
		ParameterData pd = currentMemoryData.getParameters();
		if(pd!=null){
			String[] contexts = pd.getContexts();
			if(null!=contexts&&contexts.length>0){
				// The first stored context is shown initially. All contexts are copied so that
				// switching between them works from the map.
				comboContext.setText(contexts[0]);
			for(String context:contexts){
					String[][] params = pd.getParameters(context);
					newParams.put(context, params);
				}
				setDataToParamTable();
				return;
			}
		}
		
		//clear
		comboContext.setText(""); //$NON-NLS-1$
		tableParameters.clear();
	}
	
	/**
	 * Rows are looked up by the combo's current text. A context with no map entry yields an empty
	 * table.
	 */
	private void setDataToParamTable(){
		tableParameters.clear();
		String context = comboContext.getText();
		String[][] params = newParams.get(context);
		if(params!=null){
			for(int i=0; i<params.length; i++){
				tableParameters.addRow(params[i]);
			}
		}
	}
	
	/**
	 * An error message is shown while the head's controls are collected, so the collected list
	 * includes the controls the head shows with a message. The message is cleared afterwards.
	 */
	private void createFormHeadListener(Composite head){
		// add listener
		form.setMessage("Error", IMessageProvider.ERROR); //$NON-NLS-1$
		
		ArrayList<Control> list = new ArrayList<Control>();
		getAllControls(head, list);
		addListener(list, null);
		
		// set back message
		form.setMessage(null);
	}
	
	/**
	 * Focus goes to the context combo, because a context must be chosen before parameters can be
	 * stored.
	 */
	public void open() {
		shell.open();
		
		//set focus
		comboContext.setFocus();
	}
}
