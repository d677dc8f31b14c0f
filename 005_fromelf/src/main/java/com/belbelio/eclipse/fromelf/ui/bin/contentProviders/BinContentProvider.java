/*
 * Abstract base for table content providers whose input is an ELFFile. The file is held in model
 * and closed on dispose or when a different input arrives. After every non-null input, a refresh
 * and redraw are queued on the UI thread.
 */
package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;

import java.io.IOException;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public abstract class BinContentProvider implements IStructuredContentProvider {
  protected ELFFile model;

  @Override
  public void dispose() {
    if (model != null) {

      try {
        model.close();
      } catch (IOException e) {
      }
      // Clearing model makes repeated dispose calls harmless; the IOException from close is
      // dropped.
      model = null;
    }
  }

  @Override
  public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
    if (newInput == null) {
      dispose();
    } else {
      // Setting the same ELFFile again does not close it; a different one closes the previous file
      // first.
      if (model != newInput) {
        dispose();
      }
      model = ((ELFFile) newInput);
      final Viewer refreshViewer = viewer;
      // Queued with asyncExec, so the refresh runs on the UI thread after inputChanged returns.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          refreshViewer.refresh();
          refreshViewer.getControl().redraw();
        }
      });

    }
  }

}
