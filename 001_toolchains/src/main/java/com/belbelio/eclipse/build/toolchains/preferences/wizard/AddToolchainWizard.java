/*
 * Runs a four-page flow for adding a toolchain: path selection, discovery, display of the result,
 * then editing, in the order `addPages` adds them. Pages reach one another through this wizard's
 * getters. The display page stores the chosen toolchain in `newToolchain`. The storage manager
 * given to the constructor is what the display page checks for duplicates.
 */
package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.eclipse.build.toolchains.preferences.TempToolchainStorageManager;

import org.eclipse.jface.wizard.Wizard;

public class AddToolchainWizard extends Wizard {
  private PathSelectionPage pathSelectionPage;
  private DiscoverToolchainPage discoverPage;
  private DiscoveredToolchainDisplayPage displayPage;
  private EditToolchainInfoPage editPage;
  /**
   * Set by the display page with each discovery result, which may be null.
   */
  private Toolchain newToolchain;
  private TempToolchainStorageManager toolchains;

  public TempToolchainStorageManager getToolchains() {
    return toolchains;
  }

  public Toolchain getNewToolchain() {
    return this.newToolchain;
  }

  public void setNewToolchain(Toolchain newToolchain) {
    this.newToolchain = newToolchain;
  }

  public PathSelectionPage getPathSelectionPage() {
    return pathSelectionPage;
  }

  public DiscoverToolchainPage getDiscoverPage() {
    return discoverPage;
  }

  public DiscoveredToolchainDisplayPage getDisplayPage() {
	return displayPage;
  }

  public EditToolchainInfoPage getEditPage() {
    return editPage;
  }

  public AddToolchainWizard(TempToolchainStorageManager currentToolchains) {
    super();
    toolchains = currentToolchains;
    setWindowTitle(Messages.ADD_NEW_TOOLCHAIN);
    setNeedsProgressMonitor(true);
  }

  @Override
  public boolean performFinish() {
    if (newToolchain != null) {
      return true;
    }
    throw new RuntimeException("Toolchain null but finish button enabled.");
  }

  @Override
  public void addPages() {
    pathSelectionPage = new PathSelectionPage();
    addPage(pathSelectionPage);
    discoverPage = new DiscoverToolchainPage();
    addPage(discoverPage);
    displayPage = new DiscoveredToolchainDisplayPage();
    addPage(displayPage);
    editPage = new EditToolchainInfoPage();
    addPage(editPage);
  }
}
