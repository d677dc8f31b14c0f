/*
 * Builds a wizard page with two scrollable, bordered grids of check boxes, one box per entry in
 * the processor and operating-system name arrays, and reads back the ticked labels. createControl
 * must run before getCores or getOS, because only it fills the two button lists those methods
 * walk; before that the lists are null. The page never holds the wizard back: isValid accepts
 * every state, and setVisible only clears an old error message when the page is shown again.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.HelpContexIDs;
import com.belbelio.eclipse.users.remote.UserService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ExtraInfoPage extends WizardPage implements ICustomWizardPage {
	/**
	 * Each entry becomes one check box label and, when ticked, the exact string returned by
	 * getCores, so editing a name changes what callers receive. The 26 entries fill the
	 * three-column grid row by row, giving nine rows with two boxes in the last.
	 */
	private String[] CORES = { "ARM1136J(F)-S\u2122", "ARM1156T2(F)-S\u2122", "ARM1176JZ(F)-S\u2122", "ARM11\u2122MPCore\u2122", "ARM7EJ-S\u2122", "ARM7TDMI-S\u2122", "ARM926EJ-S\u2122", "ARM946E-S\u2122", //$NON-NLS-8$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"ARM968E-S\u2122", "Cortex-A15", "Cortex-A5", "Cortex-A53", "Cortex-A57", "Cortex-A7", "Cortex-A8", "Cortex-A9", "Cortex-M0", "Cortex-M0+", //$NON-NLS-10$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"Cortex-M1", "Cortex-M3", "Cortex-R4", "Cortex-R5", "Cortex-R7", "SC000", "SC100", "SC300" }; //$NON-NLS-10$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	/**
	 * Plays the same role for the operating-system grid and getOS; its 24 entries fill eight full
	 * rows of three.
	 */
	private String[] OS = { "Android", "Chrome OS", "DSP Bios", "Embedded Linux", "FreeRTOS", "In-house / Custom", "Integrity", "Keil RTX", "Linux", //$NON-NLS-10$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"LynxOS", "MQX", "Neutrino", "No RTOS", "Nucleus", "OSE", "Other", "QNX Neutrino", "ThreadX", "uC/OS II/III", "U-VelOSity", "VxWorks", "Windows Embedded", "Windows Mobile/Phone", "uITRON" }; //$NON-NLS-10$ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	/**
	 * Filled by createControl in the same order as CORES, one button per entry.
	 */
	private List<Button> coreButtons;
	private List<Button> osButtons;

	public ExtraInfoPage(UserService service) {
		super("ExtraInfoPage"); //$NON-NLS-1$
		setTitle(Messages.CreateDeveloperAccountDialog_DIALOG_TITLE);
		setDescription(Messages.CreateDeveloperAccountDialog_DIALOG_MSG);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		// Two columns, with every label and scrolled area below spanning both, so each takes a
		// full row of its own.
		container.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd);

		// Processors Label
		Label lblCores = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		lblCores.setLayoutData(gd);
		lblCores.setText(Messages.ExtraInfoPage_Processors);

		/* Processors */
		final ScrolledComposite scCores = new ScrolledComposite(container, SWT.BORDER |
				SWT.V_SCROLL);
		GridData gd_scCores = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// The area keeps a fixed 150-pixel height and does not grab extra vertical space, so when
		// the boxes overflow it the vertical scroll bar is used and the page does not grow.
		gd_scCores.heightHint = 150;
		scCores.setLayoutData(gd_scCores);
		// With both expand flags on, the content is stretched to fill the viewport, and scrolling
		// starts only once the viewport is smaller than the minimum size set after the buttons
		// exist.
		scCores.setExpandHorizontal(true);
		scCores.setExpandVertical(true);

		final Composite coreComposite = new Composite(scCores, SWT.NONE);
		coreComposite.setLayout(new GridLayout(3, true));
		// List colours on the composite, and again on each button below, make the grid read as one
		// list box.
		coreComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		coreComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		// The same help context goes on the composite and on every box, so help resolves whether
		// focus is on a box or on the area itself.
		HelpContexIDs.register(coreComposite, "com.belbelio.eclipse.users.CREATE_DEV_ACCOUNT_CORES"); //$NON-NLS-1$

		coreButtons = new ArrayList<Button>();
		for (String core : CORES) {
			Button optCore = new Button(coreComposite, SWT.CHECK);
			optCore.setText(core);
			optCore.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			optCore.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			HelpContexIDs.register(optCore, "com.belbelio.eclipse.users.CREATE_DEV_ACCOUNT_CORES"); //$NON-NLS-1$
			coreButtons.add(optCore);
		}

		scCores.setContent(coreComposite);
		// This must come after the loop: computeSize measures the composite with all check boxes
		// present, and a smaller minimum would leave the last rows out of scroll reach.
		scCores.setMinSize(coreComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// OS Label
		Label lblOS = new Label(container, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		lblOS.setLayoutData(gd);
		lblOS.setText(Messages.ExtraInfoPage_OS);

		/* Operating Systems */
		final ScrolledComposite scOS = new ScrolledComposite(container, SWT.BORDER
				| SWT.V_SCROLL);
		// The operating-system area repeats the processor area's setup: fixed height, vertical
		// scrolling, three-column list-coloured grid.
		GridData gd_scOS = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_scOS.heightHint = 150;
		scOS.setLayoutData(gd_scOS);
		scOS.setExpandHorizontal(true);
		scOS.setExpandVertical(true);

		final Composite osComposite = new Composite(scOS, SWT.NONE);
		osComposite.setLayout(new GridLayout(3, true));
		osComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		osComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		HelpContexIDs.register(osComposite, "com.belbelio.eclipse.users.CREATE_DEV_ACCOUNT_OS"); //$NON-NLS-1$

		this.osButtons = new ArrayList<Button>();
		for (String os : OS) {
			Button optOS = new Button(osComposite, SWT.CHECK);
			optOS.setText(os);
			optOS.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			optOS.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			HelpContexIDs.register(optOS, "com.belbelio.eclipse.users.CREATE_DEV_ACCOUNT_OS"); //$NON-NLS-1$
			this.osButtons.add(optOS);
		}

		scOS.setContent(osComposite);
		scOS.setMinSize(osComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public boolean isValid(boolean showErrors) {
		// Always true, so this page never blocks moving on and showErrors has no effect here.
		return true;
	}

	/**
	 * Returns a new list of ticked labels in CORES order, empty when nothing is ticked; ticking
	 * the first and third boxes yields a two-element list holding CORES[0] and CORES[2].
	 */
	public List<String> getCores() {
		List<String> cores = new ArrayList<String>();
		for (Button cmdButton : coreButtons) {
			if (cmdButton.getSelection()) {
				cores.add(cmdButton.getText());
			}
		}
		return cores;
	}

	/**
	 * Works like getCores over the operating-system boxes, keeping OS order.
	 */
	public List<String> getOS() {
		List<String> os = new ArrayList<String>();
		for (Button cmdButton : osButtons) {
			if (cmdButton.getSelection()) {
				os.add(cmdButton.getText());
			}
		}
		return os;

	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Only showing the page clears the message; hiding it leaves the message in place.
			setErrorMessage(null); // Clear any previous messages if
									// re-visiting this page
		}
		super.setVisible(visible);
	}

}
