/*
 * Shows a preference page with three radio buttons that choose the validation mode of the target
 * configuration editor, and keeps the choice in the plug-in's preference store under
 * Key_Validation. createContents builds the buttons and selects the one whose ValidationMode name
 * equals the stored string. performApply writes the selected mode's name back, and performOk goes
 * through it. performDefaults only switches the buttons to DS5 mode, the same default
 * TREPreferenceInitializer registers, so the store changes only when the page is applied or
 * confirmed.
 */
package com.belbelio.eclipse.targetregistereditor.preference;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class TREPreference extends PreferencePage implements  IWorkbenchPreferencePage {
	/**
	 * Preference key whose stored value is a ValidationMode constant name;
	 * TREPreferenceInitializer uses the same key for its default.
	 */
	public static final String Key_Validation="Validation";
	private  IPreferenceStore store;
	private Button btnBasic;
	private Button btnBCD;
	private Button btnDS5;
	
	public TREPreference() {
		super();

		store=Activator.getDefault().getPreferenceStore();
	}

	protected Control createContents(Composite parent) {
		Composite  container=new Composite(parent,SWT.NONE);
		container.setLayout(new FormLayout());
		
		//group info
		Label label=new Label(container,SWT.FLAT);
		label.setText("Specify the validation mode of target configuration editor:");

		
		btnBasic=new Button(container,SWT.RADIO);
		btnBasic.setText("&Basic mode");
		btnBasic.setToolTipText(Messages.getString("TCEProperty.ModeBasic"));

		btnBCD=new Button(container,SWT.RADIO);
		btnBCD.setText("B&CD mode");
		btnBCD.setToolTipText(Messages.getString("TCEProperty.ModeBCD"));

		btnDS5=new Button(container,SWT.RADIO);
		btnDS5.setText("D&S-5 mode");
		btnDS5.setToolTipText(Messages.getString("TCEProperty.ModeDS5"));

		FormData fd=new FormData();
		fd.top=new FormAttachment(0,10);
		fd.left=new FormAttachment(0,10);
		label.setLayoutData(fd);
		
		fd=new FormData();
		fd.top=new FormAttachment(label,20);
		fd.left=new FormAttachment(0,10);
		btnBasic.setLayoutData(fd);
		
		fd=new FormData();
		fd.top=new FormAttachment(btnBasic,10);
		fd.left=new FormAttachment(0,10);
		btnBCD.setLayoutData(fd);
		
		fd=new FormData();
		fd.top=new FormAttachment(btnBCD,10);
		fd.left=new FormAttachment(0,10);
		btnDS5.setLayoutData(fd);
		
		
		//restore the select mode
		String mode=store.getString(Key_Validation);
		// If the stored string matches no mode name, no button starts selected.
		btnBasic.setSelection(mode.equals(ValidationMode.BasicMode.name()));
		btnBCD.setSelection(mode.equals(ValidationMode.BCDMode.name()));
		btnDS5.setSelection(mode.equals(ValidationMode.DS5Mode.name()));
		//context sensitive help
		IWorkbench wb=PlatformUI.getWorkbench();
		IWorkbenchHelpSystem  helpSystem=wb.getHelpSystem();
		helpSystem.setHelp(parent, "com.belbelio.targetconfigurationeditor.docs.help_preference");
		return container;
	}
	public void performHelp(){
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_preference");
	}
	@Override
	protected void performDefaults() {
		// Only the widgets change here; the default reaches the store when performApply runs.
		btnBasic.setSelection(false);
		btnBCD.setSelection(false);
		btnDS5.setSelection(true);
		super.performDefaults();
	}


	@Override
	public boolean performOk() {
		performApply();
		return super.performOk();
	}

	public void performApply() {
		if(store!=null)
		{
			String mode="";
			// Later checks overwrite earlier ones, so if several buttons were selected DS5 wins
			// over BCD, which wins over Basic; with none selected mode stays the empty string.
			if(btnBasic.getSelection())
				mode=ValidationMode.BasicMode.name();
			
			if(btnBCD.getSelection())
				mode=ValidationMode.BCDMode.name();
			
			if(btnDS5.getSelection())
				mode=ValidationMode.DS5Mode.name();
			
			// No write happens when the chosen value already matches the store.
			if(mode.equals(store.getString(Key_Validation)))
				return;
			
			store.setValue(Key_Validation, mode);
		}
	}

	public void init(IWorkbench workbench) {
	}

}
