/*
 * Adds Open and Close items to a context menu raised on an Outline, depending on whether selected
 * rows that can have children are closed or open. It runs the chosen command on that outline's
 * selected rows.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;

public class OutlineContributor implements ContextMenuContributor {
    @Override
    public void cleanup(ContextMenu cm) {}

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void prepareMenu(ContextMenu cm) {
        Control target = cm.getClickControl();
        if(target instanceof Outline) {
            Outline outline = (Outline)target;
            OutlineModel model = outline.getModel();
            StdSelection selection = model.getSelection();
            boolean needOpen = false;
            boolean needClose = false;
            // Visits selected indices in ascending order, with the first query at 0, and stops
            // early once both flags are set or when nextSelectedIndex returns -1 for no further
            // selection.
            for(int i=-1;!needOpen || !needClose; ) {
                i = selection.nextSelectedIndex(i+1);
                if(i==-1) {
                    break;
                }
                Row row = model.getRowAtIndex(i);
                if(row.canHaveChildren()) {
                    if(row.isOpen()) {
                        needClose = true;
                    } else {
                        needOpen = true;
                    }
                }
            }
            if(needOpen || needClose) {
                // The same localized text is passed as both arguments and is later matched as the
                // command ID in handleCommand.
                cm.createConditionalSeparator();
                if(needOpen) {
                    cm.createMenuItem(this, OutlineContributor_LS.OPEN, OutlineContributor_LS.OPEN, true);
                }
                if(needClose) {
                    cm.createMenuItem(this, OutlineContributor_LS.CLOSE, OutlineContributor_LS.CLOSE, true);
                }
            }
        }
    }

    @Override
    public void handleCommand(ContextMenu cm, MenuItem menuItem, String menuID, String commandID) {
        // The casts rely on prepareMenu adding these items only when the clicked control is an
        // Outline.
        if(OutlineContributor_LS.OPEN.equals(commandID)) {
            ((Outline)(cm.getClickControl())).openSelectedRows(true);
        } else if(OutlineContributor_LS.CLOSE.equals(commandID)) {
            ((Outline)(cm.getClickControl())).closeSelectedRows(true);
        }
    }
}
