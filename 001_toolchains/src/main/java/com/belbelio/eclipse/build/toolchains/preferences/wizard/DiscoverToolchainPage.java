/*
 * Runs toolchain detection on a background thread each time this page becomes visible, while an
 * indeterminate progress bar spins. The path must be supplied through `setPathToDiscover` before
 * the page is shown. Once detection ends and a pause of at least one second passes, the result,
 * which may be null, goes to the display page on the UI thread. The wizard then jumps straight to
 * that page.
 */
package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.discovery.ToolchainDetector;

import java.nio.file.Path;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;

public class DiscoverToolchainPage extends WizardPage {
  /**
   * Written by the worker thread and read by the `asyncExec` runnable, which runs on the UI
   * thread.
   */
  private Toolchain discoveredToolchain = null;
  private Path pathToDiscover;

  public void setPathToDiscover(Path pathToDiscover) {
    this.pathToDiscover = pathToDiscover;
  }

  protected DiscoverToolchainPage() {
    super("DiscoverToolchainPage", Messages.ATTEMPTING_AUTODISCOVER,
        null);
  }

  @Override
  public void createControl(Composite parent) {
    final Composite container = new Composite(parent, SWT.NULL);
    container.setLayout(new GridLayout(1, false));

    ProgressBar progressBar = new ProgressBar(container, SWT.INDETERMINATE);
    progressBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    setControl(container);

    // Each Show event starts a fresh thread, so the UI thread stays free to animate the progress
    // bar while detection runs.
    container.addListener(SWT.Show, new Listener() {
      @Override
      public void handleEvent(Event event) {
    	  Thread t = new Thread(new Runnable() {
              @Override
              public void run() {
            	  discoveredToolchain = discoverToolchain(pathToDiscover);
            	  //This is to stop the bar from flashing too fast if we instantly discover toolchain
            	  try {
            	    Thread.sleep(1000);
            	  } catch (InterruptedException e) {
            		Thread.currentThread().interrupt();
            	  }
            	  // SWT widgets may only be touched on the UI thread, so the page hand-off is
            	  // posted through `asyncExec` rather than done on the worker thread.
            	  Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                      DiscoveredToolchainDisplayPage displayPage = ((AddToolchainWizard) getWizard()).getDisplayPage();
                      // The wizard may have closed during detection, and touching a disposed
                      // control throws, so the result is dropped in that case.
                      if (!displayPage.getControl().isDisposed()) {
                    	displayPage.setToolchain(discoveredToolchain);
                        setPageComplete(true);
                        // Jumps directly to the display page, without the user pressing Next.
                        getContainer().showPage(displayPage);
                      }
                    }
                  });
              }
            });
            t.start();
      }
    });
    // Starts incomplete so Next stays disabled until detection hands off its result.
    setPageComplete(false);
  }

  /**
   * Returns whatever the detector identifies; the display page treats a null result as nothing
   * detected.
   */
  private Toolchain discoverToolchain(Path path) {
    ToolchainDetector detector = new ToolchainDetector();
    Toolchain detected = detector.identify(path);
    return detected;
  }
}
