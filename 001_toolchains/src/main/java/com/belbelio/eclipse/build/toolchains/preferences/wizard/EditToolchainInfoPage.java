/*
 * A wizard page with a form for a toolchain's family, version parts, optional target and the
 * binary for each tool the family needs; it can be prefilled from a detected toolchain.
 * setToolchain must come after createControl, because updateControls rebuilds every widget inside
 * the container that createControl made. Picking a family swaps in that family's target and tool
 * fields. Each edit re-runs validate and, if it passes, buildToolchain and isDuplicate, then hands
 * the result to AddToolchainWizard and sets page completion. Field maps and widget lists are
 * shared instance state that these methods replace as a whole.
 */
package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import com.belbelio.ds.toolchains.ArmCompilerNameProvider;
import com.belbelio.ds.toolchains.Family;
import com.belbelio.ds.toolchains.GccNameProvider;
import com.belbelio.ds.toolchains.IToolchainNameProvider;
import com.belbelio.ds.toolchains.Tool;
import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainBuilder;
import com.belbelio.ds.toolchains.ToolchainRegistry;
import com.belbelio.ds.toolchains.Version;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This page allows the user to edit the information of the toolchain being detected or to (re)enter the
 * toolchain information after a failed autodiscovery. Flags unset or invalid information.
 * 
 */

public class EditToolchainInfoPage extends WizardPage {

	/**
	 * Constructor for EditToolchainInfoPage.
	 */

	public EditToolchainInfoPage() {
		// Registers the page under a fixed name with a localized title and no image.
		super("EditToolchainInfoPage", Messages.EDIT_TOOLCHAIN_INFO, null); //$NON-NLS-1$
	}

	/**
	 * Passing null leaves every field empty and the page incomplete; a toolchain prefills the
	 * fields and marks the page complete.
	 */
	public void setToolchain(Toolchain toolchain) {
		this.toolchain = toolchain;
		updateControls();
	}

	/**
	 * Disposes all widgets and decorations, then builds the family combo and the four version
	 * fields again, each with an error decoration.
	 */
	private void updateControls() {
		disposeOfControls();
		// While false, the family listener does not attach textListener to new fields; the loop
		// near the end attaches it once to every Text created so far.
		listening = false;
		controls = new LinkedList<Control>();
		controlDecorationMap = new HashMap<Control, ControlDecoration>();

		// toolchain family
		familyLabel = new Label(container, SWT.NONE);
		familyLabel.setText(Messages.FAMILY);
		controls.add(familyLabel);

		familyCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The combo lists families in Family.values() order and shows their names; later lookups
		// turn the chosen name back into a Family by comparing names.
		final Family[] families = Family.values();
		String[] familyNames = new String[families.length];
		for (int i = 0; i < families.length; ++i) {
			familyNames[i] = families[i].getName();
		}
		familyCombo.setItems(familyNames);
		familyCombo.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));
		// Runs whenever the family text changes, including through setText during prefill, and
		// replaces the family-specific rows with that family's fields.
		familyCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// dispose of all old toolchain binary path components and
				// re-draw page
				disposeOfBinaryControls();
				targetText = null;
				toolTypeTextMap = null;
				// A fresh map, so tool types from the previously chosen family can no longer be
				// looked up.
				toolTypeTextMap = new HashMap<Tool.Type, Text>();
				binaryControls = new LinkedList<Control>();
				String familyString = familyCombo.getText();
				Family selectedFamily = null;
				for (Family family : Family.values()) {
					if (familyString.equals(family.getName())) {
						selectedFamily = family;
					}
				}
				// Only GCC gets a target row, so targetText stays null for every other family.
				if (selectedFamily.equals(Family.GCC)) {
					Label targetLabel = new Label(container, SWT.NONE);
					targetLabel.setText(Messages.TARGET);
					controls.add(targetLabel);
					binaryControls.add(targetLabel);

					targetText = new Text(container, SWT.BORDER);
					GridData targetTextLayout = new GridData();
					targetTextLayout.horizontalAlignment = SWT.LEFT;
					targetTextLayout.widthHint = 200;
					targetTextLayout.horizontalSpan = 1;
					targetText.setLayoutData(targetTextLayout);
					// After updateControls finishes, fields made for a newly chosen family get the
					// listener here, since the setup loop will not run again.
					if (listening) {
						targetText.addModifyListener(textListener);
					}
					controls.add(targetText);
					binaryControls.add(targetText);
				}
				for (Tool tool : selectedFamily.getTools()) {
					// tool type descriptor label
					Label toolLabel = new Label(container, SWT.NONE);
					controls.add(toolLabel);
					binaryControls.add(toolLabel);
					toolLabel.setText(tool.getType().getDisplayName() + ": "); //$NON-NLS-1$

					// tool binary text field
					Text toolText = new Text(container, SWT.BORDER);
					GridData gd = new GridData();
					gd.horizontalAlignment = SWT.LEFT;
					gd.widthHint = 200;
					gd.horizontalSpan = 1;
					toolText.setLayoutData(gd);
					if (listening) {
						toolText.addModifyListener(textListener);
					}
					controls.add(toolText);
					// Keyed by tool type; buildToolchain and the prefill code find each tool's
					// binary field this way.
					toolTypeTextMap.put(tool.getType(), toolText);
					binaryControls.add(toolText);
				}

				// force page to redraw so new controls are displayed
				container.layout(true, true);
				// Resizes the shell to fit the added or removed rows.
				getShell().pack();
			}
		});

		// Every decoration is kept in controlDecorationMap so setErrorStatus can find it and
		// disposeOfControls can release it.
		ControlDecoration familyDeco = new ControlDecoration(familyCombo,
				ERROR_IMAGE_POSITION);
		familyDeco.setImage(ERROR_IMAGE);
		controlDecorationMap.put(familyCombo, familyDeco);

		controls.add(familyCombo);

		// version major
		Label versionMajorLabel = new Label(container, SWT.NONE);
		versionMajorLabel.setText(Messages.VERSION_MAJOR);
		controls.add(versionMajorLabel);

		versionMajorText = new Text(container, SWT.BORDER);
		GridData versionMajorLayout = new GridData();
		versionMajorLayout.horizontalAlignment = SWT.LEFT;
		versionMajorLayout.horizontalSpan = 1;
		versionMajorLayout.widthHint = 200;
		versionMajorText.setLayoutData(versionMajorLayout);
		ControlDecoration versionMajorDeco = new ControlDecoration(
				versionMajorText, ERROR_IMAGE_POSITION);
		versionMajorDeco.setImage(ERROR_IMAGE);
		controlDecorationMap.put(versionMajorText, versionMajorDeco);
		controls.add(versionMajorText);

		// version minor
		Label versionMinorLabel = new Label(container, SWT.NONE);
		versionMinorLabel.setText(Messages.VERSION_MINOR);
		controls.add(versionMinorLabel);

		versionMinorText = new Text(container, SWT.BORDER);
		GridData versionMinorLayout = new GridData();
		versionMinorLayout.horizontalAlignment = SWT.LEFT;
		versionMinorLayout.horizontalSpan = 1;
		versionMinorLayout.widthHint = 200;
		versionMinorText.setLayoutData(versionMinorLayout);
		ControlDecoration versionMinorDeco = new ControlDecoration(
				versionMinorText, ERROR_IMAGE_POSITION);
		versionMinorDeco.setImage(ERROR_IMAGE);
		controlDecorationMap.put(versionMinorText, versionMinorDeco);
		controls.add(versionMinorText);

		// version patch
		Label versionPatchLabel = new Label(container, SWT.NONE);
		versionPatchLabel.setText(Messages.VERSION_PATCH);
		controls.add(versionPatchLabel);

		versionPatchText = new Text(container, SWT.BORDER);
		GridData versionPatchLayout = new GridData();
		versionPatchLayout.horizontalAlignment = SWT.LEFT;
		versionPatchLayout.horizontalSpan = 1;
		versionPatchLayout.widthHint = 200;
		versionPatchText.setLayoutData(versionPatchLayout);
		ControlDecoration versionPatchDeco = new ControlDecoration(
				versionPatchText, ERROR_IMAGE_POSITION);
		versionPatchDeco.setImage(ERROR_IMAGE);
		controlDecorationMap.put(versionPatchText, versionPatchDeco);
		controls.add(versionPatchText);

		// version build
		Label versionBuildLabel = new Label(container, SWT.NONE);
		versionBuildLabel.setText(Messages.VERSION_BUILD);
		controls.add(versionBuildLabel);

		versionBuildText = new Text(container, SWT.BORDER);
		GridData versionBuildLayout = new GridData();
		versionBuildLayout.horizontalAlignment = SWT.LEFT;
		versionBuildLayout.horizontalSpan = 1;
		versionBuildLayout.widthHint = 200;
		versionBuildText.setLayoutData(versionBuildLayout);
		ControlDecoration versionBuildDeco = new ControlDecoration(
				versionBuildText, ERROR_IMAGE_POSITION);
		versionBuildDeco.setImage(ERROR_IMAGE);
		controlDecorationMap.put(versionBuildText, versionBuildDeco);
		controls.add(versionBuildText);

		// Setting the combo text below fires the family listener first, which creates targetText
		// and the tool fields that the later steps fill in.
		if (toolchain != null) {
			// previously a toolchain has been set, fill fields with relevant
			// values from this toolchain
			familyCombo.setText(toolchain.getFamily().getName());
			Version version = toolchain.getVersion();
			versionMajorText.setText(String.valueOf(version.getMajor()));
			// Minor, patch and build may be null, and then their fields stay empty.
			if (version.getMinor() != null) {
				versionMinorText.setText(version.getMinor().toString());
			}
			if (version.getPatch() != null) {
				versionPatchText.setText(version.getPatch().toString());
			}
			if (version.getBuild() != null) {
				versionBuildText.setText(version.getBuild().toString());
			}

			// targetText exists only once GCC has been selected, and ARM toolchains have no target.
			if (targetText != null && toolchain.getTarget() != null) {
				targetText.setText(toolchain.getTarget());
			}

			// Only tools whose type has a field for the chosen family are filled; any others are
			// skipped.
			Tool[] tools = toolchain.getTools();
			for (int i = 0; i < tools.length; ++i) {
				Tool tool = tools[i];
				final Text currentToolText = toolTypeTextMap.get(tool
						.getType());
				if (currentToolText != null) {
					currentToolText.setText(tool.getBinary());
				}
			}
			// A supplied toolchain counts as complete as it stands; with none, the page waits for
			// valid input.
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}

		// Text fields get the shared textListener; the combo gets a selection listener that does
		// the same checks.
		for (Control control : controls) {
			// use a listener to test as contents are modified to see if all
			// required fields have been changed
			if (control instanceof Text) {
				Text text = (Text) control;
				text.addModifyListener(textListener);
			} else if (control instanceof Combo) {
				Combo combo = (Combo) control;
				combo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Same sequence as textListener: validate, build, reject duplicates, then
						// publish the new toolchain to the wizard.
						if (validate()) {
							// build a toolchain based on validated values
							final Toolchain newToolchain = buildToolchain();
							// A toolchain equal to one already registered or shown blocks
							// completion and replaces the validation message.
							if (isDuplicate(newToolchain)) {
								setPageComplete(false);
								setErrorMessage(Messages.DUPLICATE_TOOLCHAIN);
								return;
							}
							// set the new toolchain to be added, and set page
							// complete
							((AddToolchainWizard) getWizard())
									.setNewToolchain(newToolchain);
							setPageComplete(true);
						} else {
							setPageComplete(false);
						}
					}
				});
			}
		}
		// Text fields created later for another family get the same listener.
		listening = true;
		// Sets the error decorations and message for the initial contents; the result is ignored
		// because page completion was set above.
		validate();

		// Fits the shell to the rebuilt form.
		getShell().pack();
	}

	/**
	 * Compares with equals against the registry's toolchains first, then against the toolchains
	 * this wizard lists, and returns true at the first match.
	 */
	private boolean isDuplicate(Toolchain newToolchain) {
		// check against all active toolchains
		final ToolchainRegistry registry = ToolchainRegistry.getInstance();
		final List<Toolchain> storedToolchains = registry.list();
		for (Toolchain toolchain : storedToolchains) {
			if (toolchain.equals(newToolchain)) {
				return true;
			}
		}
		// check against the toolchains displayed by this wizard
		final List<Toolchain> displayedToolchains = ((AddToolchainWizard) getWizard())
				.getToolchains().getToDisplay();
		for (Toolchain toolchain : displayedToolchains) {
			if (toolchain.equals(newToolchain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects validate to have passed and the family listener to have made a field for each of the
	 * family's tools.
	 */
	private Toolchain buildToolchain() {
		ToolchainBuilder builder = new ToolchainBuilder();

		String familyString = familyCombo.getText();
		Family family = null;
		for (Family candidate : Family.values()) {
			if (familyString.equals(candidate.getName())) {
				family = candidate;
			}
		}

		// first build binary array
		List<String> binaries = new LinkedList<String>();
		// Binaries are gathered in the order of family.getTools(), so that order must match what
		// ToolchainBuilder expects.
		Tool[] familyTools = family.getTools();
		for (int i = 0; i < familyTools.length; ++i) {
			Tool tool = familyTools[i];
			String binary = toolTypeTextMap.get(tool.getType())
					.getText();
			binaries.add(binary);
		}
		String[] newBinaries = binaries.toArray(new String[binaries.size()]);

		// figure out toolchain path
		String path = ((AddToolchainWizard) getWizard())
				.getPathSelectionPage().getToolchainPathText().getText();

		// validate has already required the major to be digits that fit an int; for example major
		// "4" with empty minor and patch gives major 4, minor null, patch null.
		int major = Integer.parseInt(versionMajorText.getText());
		String minorString = versionMinorText.getText();
		Integer minor = minorString.equals("") ? null : Integer //$NON-NLS-1$
				.parseInt(minorString);
		String patchString = versionPatchText.getText();
		Integer patch = patchString.equals("") ? null : Integer //$NON-NLS-1$
				.parseInt(patchString);
		// The build text stays a string and is not parsed; empty becomes null.
		String build = versionBuildText.getText().equals("") ? null : //$NON-NLS-1$
				versionBuildText.getText();
		String target = null;
		// Target is read only for GCC, the only family whose form has a target field.
		if (family.equals(Family.GCC)) {
			target = targetText.getText();
		}

		final IToolchainNameProvider nameProvider;
		// GCC names come from GccNameProvider; every other family, including ones not listed, uses
		// ArmCompilerNameProvider(true).
		switch (family) {
		case GCC:
			nameProvider = new GccNameProvider();
			break;
		case ARM_COMPILER_6:
		case ARM_COMPILER_5:
		case ARM_COMPILER_4:
		default:
			nameProvider = new ArmCompilerNameProvider(true);
			break;
		}

		String name = nameProvider.getName(major, minor, patch, build, target);

		Toolchain newToolchain = builder.binaries(newBinaries).family(family)
				.name(name).major(major).minor(minor).patch(patch).build(build)
				.target(target).path(path).create();

		return newToolchain;
	}

	/**
	 * Recomputes decorations and the error message from scratch. Returns true when a family is
	 * chosen, major is digits within int range, and minor and patch are each empty or such digits.
	 */
	private boolean validate() {
		// build a report of any invalid values in the component fields
		boolean allValid = true;
		// Cleared first so setErrorStatus can append each failing field's text to a fresh message;
		// with no family and major "x", the message becomes a leading space, then the family text,
		// then the major text.
		setErrorMessage(null);
		final boolean familySet = !familyCombo.getText().equals(""); //$NON-NLS-1$
		setErrorStatus(familyCombo, familySet, Messages.MUST_CHOOSE_FAMILY);
		// The major must be digits that parse as an int; "3000000000" matches the regex but fails
		// fitsInt.
		final boolean majorVersionSet = !versionMajorText.getText().equals("") //$NON-NLS-1$
				&& versionMajorText.getText().matches(INT_REGEX)
				&& fitsInt(versionMajorText.getText());
		setErrorStatus(versionMajorText, majorVersionSet,
				Messages.MAJOR_VERSION_ERROR);
		// Minor and patch may be left empty; otherwise the same digits-and-int-range rule applies.
		final boolean minorVersionValid = versionMinorText.getText().equals("") //$NON-NLS-1$
				|| (versionMinorText.getText().matches(INT_REGEX)
				&& fitsInt(versionMinorText.getText()));
		setErrorStatus(versionMinorText, minorVersionValid,
				Messages.MINOR_VERSION_ERROR);
		final boolean patchVersionValid = versionPatchText.getText().equals("") //$NON-NLS-1$
				|| (versionPatchText.getText().matches(INT_REGEX)
				&& fitsInt(versionPatchText.getText()));
		setErrorStatus(versionPatchText, patchVersionValid,
				Messages.PATCH_VERSION_ERROR);
		// field does not need validation
		setErrorStatus(versionBuildText, true, ""); //$NON-NLS-1$
		// The build field plays no part in the result.
		allValid = familySet && majorVersionSet && minorVersionValid
				&& patchVersionValid;

		return allValid;
	}

	/**
	 * Catches the NumberFormatException that Integer.parseInt throws for digit strings beyond the
	 * int range.
	 */
	private static boolean fitsInt(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The control must have a decoration in controlDecorationMap; only the family combo and the
	 * four version fields do.
	 */
	private void setErrorStatus(Control controlToSetFor, boolean valid,
			String descriptionText) {
		// flag whether or not the control is correct
		ControlDecoration deco = controlDecorationMap.get(controlToSetFor);
		if (valid) {
			deco.hide();
			container.redraw();
		} else {
			deco.show();
			container.redraw();
			// The text becomes the decoration's hover description and is also appended, after a
			// space, to the page's error message.
			deco.setDescriptionText(descriptionText);
			// add to error message
			setErrorMessage(new StringBuilder(getErrorMessage() == null ? "" //$NON-NLS-1$
					: getErrorMessage()).append(" ").append(descriptionText) //$NON-NLS-1$
					.toString());
		}
	}

	/**
	 * Disposes every tracked widget and decoration, then nulls both collections so updateControls
	 * can build new ones.
	 */
	private void disposeOfControls() {
		if (controls != null) {
			for (Control control : controls) {
				control.dispose();
			}
		}
		controls = null;
		if (controlDecorationMap != null) {
			for (ControlDecoration deco : controlDecorationMap.values()) {
				deco.dispose();
			}
		}
		controlDecorationMap = null;
	}

	/**
	 * Disposes only the target and tool rows of the current family and nulls the list before the
	 * family listener builds a new one.
	 */
	private void disposeOfBinaryControls() {
		if (binaryControls != null) {
			for (Control control : binaryControls) {
				control.dispose();
			}
		}
		binaryControls = null;
	}

	/**
	 * Two columns, so each label sits beside its field; fields stay empty until setToolchain calls
	 * updateControls.
	 */
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		container.setLayout(layout);
		setPageComplete(true);
		setControl(container);
	}

	/**
	 * Rebuilds the toolchain from the fields whenever one of them changes.
	 */
	private final ModifyListener textListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (validate()) {
				// build a toolchain based on validated values
				final Toolchain newToolchain = buildToolchain();
				// A duplicate keeps the page incomplete and shows only the duplicate message.
				if (isDuplicate(newToolchain)) {
					setPageComplete(false);
					setErrorMessage(Messages.DUPLICATE_TOOLCHAIN);
				} else {
					// set the new toolchain to be added, and set
					// page complete
					setErrorMessage(null);
					((AddToolchainWizard) getWizard())
							.setNewToolchain(newToolchain);
					setPageComplete(true);
				}
			} else {
				setPageComplete(false);
			}
		}
	};

	/**
	 * Becomes true at the end of updateControls; the family listener checks it to decide whether
	 * to attach textListener.
	 */
	private boolean listening;

	/**
	 * With String.matches the whole text must match, so "12a" and "-1" both fail.
	 */
	private static final String INT_REGEX = "^\\d+"; //$NON-NLS-1$
	private static final int ERROR_IMAGE_POSITION = SWT.LEFT | SWT.CENTER;
	private static final int LABEL_WIDTH_HINT = 200;
	/**
	 * The shared error image from the default field decoration registry, placed at the left and
	 * vertically centred.
	 */
	private static final Image ERROR_IMAGE = FieldDecorationRegistry
			.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
			.getImage();

	/**
	 * The toolchain most recently passed to setToolchain, used only to prefill the fields.
	 */
	private Toolchain toolchain;

	/**
	 * Every widget made by updateControls and the family listener, so disposeOfControls can
	 * release them together.
	 */
	private List<Control> controls;
	/**
	 * Only the target and tool rows of the current family, so they can be swapped without
	 * rebuilding the whole form.
	 */
	private List<Control> binaryControls;
	private Map<Tool.Type, Text> toolTypeTextMap;
	private Map<Control, ControlDecoration> controlDecorationMap;

	/**
	 * Created by createControl; every widget on the page is a child of it.
	 */
	private Composite container;
	private Combo familyCombo;
	private Label familyLabel;
	private Text versionMajorText;
	private Text versionMinorText;
	private Text versionPatchText;
	private Text versionBuildText;
	private Text targetText;
}
