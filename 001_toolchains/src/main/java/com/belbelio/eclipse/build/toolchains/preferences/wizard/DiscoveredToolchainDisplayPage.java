/*
 * Shows the discovered toolchain as labels in a two-column grid, or an error when nothing was
 * detected or the result duplicates a known toolchain. `setToolchain` pushes the toolchain to the
 * wizard and the edit page, then rebuilds the labels, disposing of the previous ones first. A
 * duplicate is any toolchain equal to one in the registry or in the storage manager's display
 * list. Going back skips the discovery page.
 */
package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import com.belbelio.ds.toolchains.Tool;
import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DiscoveredToolchainDisplayPage extends WizardPage {
  /**
   * Created in `createControl`, so `setToolchain` must only be called after this page's control
   * exists.
   */
  private Composite container;
  private Toolchain toolchain;
  /**
   * Labels currently shown, kept so the next update can dispose of them; null before the first
   * update.
   */
  private Set<Label> labels;

  public DiscoveredToolchainDisplayPage() {
    super("Discovered toolchain display", Messages.DISCOVERED_TOOLCHAIN_INFO,
        null);
  }

  /**
   * Null is accepted here and is also passed on to the wizard and the edit page.
   */
  public void setToolchain(Toolchain toolchain) {
    this.toolchain = toolchain;
    ((AddToolchainWizard) getWizard()).setNewToolchain(toolchain);
    ((AddToolchainWizard) getWizard()).getEditPage().setToolchain(toolchain);
    updateLabels();
  }

  private void updateLabels() {
    // Without disposal, repeated discoveries would stack their labels in the grid.
    disposeOfLabels();
    labels = new HashSet<Label>();
    if (toolchain != null) {
      if (!isDuplicate(toolchain)) {
        Label infoLabel = new Label(container, SWT.WRAP);
        infoLabel.setText(Messages.TOOLCHAIN + toolchain.getName() + " " +
            Messages.WAS_DISCOVERED_FROM + " " + toolchain.getPath().toString() + "\n");
        // Spans both grid columns; the label pairs that follow fill one column each, with the name
        // on the left and the value on the right.
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
        labels.add(infoLabel);
        if (toolchain.getTarget() != null) {
          Label targetLabel = new Label(container, SWT.NONE);
          targetLabel.setText(Messages.TARGET);
          labels.add(targetLabel);
          Label targetLabelData = new Label(container, SWT.NONE);
          targetLabelData.setText(toolchain.getTarget());
          labels.add(targetLabelData);	
        }
        // Each tool adds one row, its type's display name plus ": " on the left and its binary on
        // the right.
        for (Tool tool : toolchain.getTools()) {
          Label toolLabel = new Label(container, SWT.NONE);
          toolLabel.setText(tool.getType().getDisplayName() + ": ");
          labels.add(toolLabel);
          Label toolBinaryLabel = new Label(container, SWT.NONE);
          toolBinaryLabel.setText(tool.getBinary());
          labels.add(toolBinaryLabel);
        }
        Label infoLabel2 = new Label(container, SWT.WRAP);
        infoLabel2.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
        infoLabel2.setText("\n" + Messages.TOOLCHAIN_CONFIRM);
        labels.add(infoLabel2);
        setPageComplete(true);
      } else {
        // The error quotes the raw text of the path field, not a path taken from the toolchain.
        String path = ((AddToolchainWizard) getWizard()).getPathSelectionPage().getToolchainPathText().getText();
        Label errorLabel = new Label(container, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1));
        errorLabel.setText(Messages.TOOLCHAIN_DISCOVERED_FROM + path + " " + Messages.IS_A_DUPLICATE);
        labels.add(errorLabel);
        // This page stays complete so Next still works, but marking the edit page incomplete keeps
        // the wizard from finishing, because JFace allows finish only when every page is complete.
        setPageComplete(true);
        EditToolchainInfoPage editPage = ((AddToolchainWizard) getWizard()).getEditPage();
        editPage.setPageComplete(false);
        editPage.setErrorMessage(Messages.DUPLICATE_TOOLCHAIN);
      }
    } else {
      String path = ((AddToolchainWizard) getWizard()).getPathSelectionPage().getToolchainPathText().getText();
      Label errorLabel = new Label(container, SWT.WRAP);
      GridData layoutData = new GridData(SWT.FILL, SWT.LEFT, true, false, 2, 1);
      // The width hint gives the wrapping label a fixed width so a long path wraps instead of
      // widening the dialog.
      layoutData.widthHint = 600;
      errorLabel.setLayoutData(layoutData);
      errorLabel.setText(Messages.UNABLE_TO_DETECT_FROM + " '" + path + "'. " + Messages.MANUAL_MESSAGE);
      labels.add(errorLabel);
      setPageComplete(true);
    }
    // A minimum size is set and layout is forced on all descendants, flushing their caches so the
    // newly created labels get sized and placed.
    Shell currentShell = this.getShell();
    currentShell.setMinimumSize(800, 600);
    currentShell.layout(true, true);
  }

  private boolean isDuplicate(Toolchain toolchainToCheck) {
    // Checks the registry first, then the manager's display list; the first `equals` match returns
    // true.
    List<Toolchain> currentlyStored = ToolchainRegistry.getInstance().list();
    for (Toolchain toolchain : currentlyStored) {
      if (toolchain.equals(toolchainToCheck)) {
        return true;
      }
    }
    List<Toolchain> displayedToolchains = ((AddToolchainWizard) getWizard()).getToolchains().getToDisplay();
    for (Toolchain toolchain : displayedToolchains) {
      if (toolchain.equals(toolchainToCheck)) {
        return true;
      }
    }
    return false;
  }

  private void disposeOfLabels() {
    if (labels != null) {
      for (Label label : labels) {
        label.dispose();
      }
    }
    // Left null here; `updateLabels` assigns a new set straight afterwards.
    labels = null;
  }

  @Override
  public void createControl(Composite parent) {
    container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout(2, false));

    // Stays incomplete until `setToolchain` supplies a result.
    setPageComplete(false);
    setControl(container);
  }

  /**
   * Go back to the path selection page, skipping the discovery page.
   */
  @Override
  public IWizardPage getPreviousPage() {
    return ((AddToolchainWizard) getWizard()).getPathSelectionPage();
  }
}
