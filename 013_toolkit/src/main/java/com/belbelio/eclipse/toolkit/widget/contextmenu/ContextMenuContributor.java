package com.belbelio.eclipse.toolkit.widget.contextmenu;

import org.eclipse.swt.widgets.MenuItem;

/**
 * Context menu contributor interface
 */
public interface ContextMenuContributor {

    /**
     * Callback that defines the contributor's priority
     * 
     * @return a value in the range from {@link Integer#MIN_VALUE} to {@link Integer#MAX_VALUE}
     */
    int getPriority();

    /**
     * Callback to prepare menu items
     * 
     * @param menu reference to the creating {@link ContextMenu}
     */
    void prepareMenu(ContextMenu menu);

    /**
     * Callback to handle command menu selection
     * 
     * @param menu reference to the creating {@link ContextMenu}
     * @param item the selected menu item object
     * @param menuID the cascade menu ID (may be null)
     * @param id the menu item ID
     */
    void handleCommand(ContextMenu menu, MenuItem item, String menuID, String id);

    /**
     * Callback to clean up any data after use
     * 
     * @param menu reference to the creating {@link ContextMenu}
     */
    void cleanup(ContextMenu menu);
}
