/*
 * Lets a control compute the context-menu selection from the click point, given in that control's
 * coordinates.
 */
package com.belbelio.eclipse.toolkit.widget.contextmenu;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public interface ContextMenuSelectionResolver {
    public ISelection getSelection(Control clickTarget, Point point);
}
