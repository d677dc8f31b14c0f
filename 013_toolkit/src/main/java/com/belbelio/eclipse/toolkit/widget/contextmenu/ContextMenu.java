package com.belbelio.eclipse.toolkit.widget.contextmenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds its items on every showing: sorted contributors add them in menuShown, and cleanup
 * disposes them after a command or once the menu hides. The class is its own listener, deferred
 * task and contributor comparator.
 */
public class ContextMenu implements MenuListener, SelectionListener, Runnable, Comparator<ContextMenuContributor> {
    private static final String ID = "id"; //$NON-NLS-1$
    private static final String MENU_ID = "menu"; //$NON-NLS-1$
    private static final String CONTRIBUTOR_ID = "contributor"; //$NON-NLS-1$
    
    private Control mHandlerTarget;
    private Control mClickTarget;
    private Menu mMenu;
    private ISelection mSelection;

    private HashMap<String, Menu> mCascadeMenus = new HashMap<String, Menu>();
    private HashSet<ContextMenuContributor> mContributors = new HashSet<ContextMenuContributor>();
    private ArrayList<ContextMenuContributor> mCurrentContributors = new ArrayList<ContextMenuContributor>();
    
    /**
     * Creates a context menu associated with a single target control that provides a selection
     *
     * @param target the menu clicks target control
     */
    public ContextMenu(Control target) {
        this(target, target);
    }

    /**
     * Creates a context menu associated with a click target control and a selection provider control
     *
     * @param clickTarget the menu clicks target control
     * @param handlerTarget the selection provider control
     */
    public ContextMenu(Control clickTarget, Control handlerTarget) {
        // Checked up front so the casts in menuShown cannot fail.
        if (!((handlerTarget instanceof ISelectionProvider) || (handlerTarget instanceof ContextMenuSelectionResolver))) {
            throw new IllegalArgumentException("target implement either ISelectionProvider or ContextMenuSelectionResolver");
        }
        
        mHandlerTarget = handlerTarget;
        mClickTarget = clickTarget;

        mMenu = new Menu(clickTarget);
        mMenu.addMenuListener(this);
        // Lets code holding only the SWT Menu reach this object.
        mMenu.setData(this);
        clickTarget.setMenu(mMenu);
    }
    
    /**
     * Gets the menu's selection provider control
     *
     * @return the selection provider control
     */
    public final Control getHandlerControl() {
        return mHandlerTarget;
    }

    /**
     * Gets the menu's click target control
     *
     * @return the menu clicks target control
     */
    public final Control getClickControl() {
        return mClickTarget;
    }

    /**
     * Gets the current selection object
     *
     * @return the selected object or null
     */
    public final ISelection getSelection() {
        return mSelection;
    }
    
    /**
     * Add a context menu contributor
     *
     * @param contributor the contributor object
     */
    public final void add(ContextMenuContributor contributor) {
        // A set, so adding the same contributor twice registers it once.
        mContributors.add(contributor);
    }

    /**
     * Remove a context menu contributor
     *
     * @param contributor the contributor object
     */
    public final void remove(ContextMenuContributor contributor) {
        mContributors.remove(contributor);
    }

    /**
     * Get all context menu contributor objects
     *
     * @return an unmodifiable Set<ContextMenuContributor>
     */
    public final Set<ContextMenuContributor> getContributors() {
        return Collections.unmodifiableSet(mContributors);
    }

    /**
     * Create a separator for the menu
     */
    public final void createSeparator() {
        new MenuItem(mMenu, SWT.SEPARATOR);
    }
    
    /**
     * Create a separator for a cascade menu
     * 
     * @param menuID cascade menu ID
     */
    public final void createSeparator(String menuID) {
        // menuID must name a menu made by createCascadeMenu, otherwise the parent passed here is
        // null.
        new MenuItem(mCascadeMenus.get(menuID), SWT.SEPARATOR);
    }

    /**
     * Conditionally create a separator for the menu i.e. do not create the separator if the previous element is a separator
     */
    public final void createConditionalSeparator() {
        MenuItem[] items = mMenu.getItems();
        // Skips the separator on an empty menu or right after another separator, so none lead or
        // double up.
        if (items.length > 0 && items[items.length - 1].getStyle() != SWT.SEPARATOR) {
            new MenuItem(mMenu, SWT.SEPARATOR);
        }
    }

    /**
     * Conditionally create a separator for the cascade menu i.e. do not create the separator if the previous element is a separator
     * 
     * @param menuID cascade menu ID
     */
    public final void createConditionalSeparator(String menuID) {
        Menu menu = mCascadeMenus.get(menuID);
        MenuItem[] items = menu.getItems();
        if (items.length > 0 && items[items.length - 1].getStyle() != SWT.SEPARATOR) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    /**
     * Create a command menu item object
     * 
     * @param contributor the contributor to call when menu item selected
     * @param name the menu item label name
     * @param id the menu item ID
     * @param enabled true if the menu item is enabled
     * @return a the menu item
     */
    public final MenuItem createMenuItem(ContextMenuContributor contributor, String name, String id, boolean enabled) {
        return setupMenuItem(contributor, new MenuItem(mMenu, SWT.PUSH), name, id, enabled, false);
    }

    /**
     * Create a command menu item object with icon
     * 
     * @param contributor the contributor to call when menu item selected
     * @param name the menu item label name
     * @param icon the menu item icon
     * @param id the menu item ID
     * @param enabled true if the menu item is enabled   
     * @return a the menu item
     */
    public final MenuItem createMenuItem(ContextMenuContributor contributor, String name, Image icon, String id, boolean enabled) {
        MenuItem item = createMenuItem(contributor, name, id, enabled);
        item.setImage(icon);
        return item;
    }

    /**
     * Create a command menu item object
     * 
     * @param contributor the contributor to call when menu item selected
     * @param name the menu item label name
     * @param id the menu item ID
     * @param enabled true if the menu item is enabled
     * @param checked true if the menu item is checked
     * @return a the menu item
     */
    public final MenuItem createMenuItem(ContextMenuContributor contributor, String name, String id, boolean enabled, boolean checked) {
        // A check item, so the checked state can be shown, unlike the push variants above.
        return setupMenuItem(contributor, new MenuItem(mMenu, SWT.CHECK), name, id, enabled, checked);
    }

    /**
     * Create a command cascade menu item object
     * 
     * @param contributor the contributor to call when menu item selected
     * @param menuID cascade menu ID
     * @param name the menu item label name
     * @param id the menu item ID
     * @param enabled true if the menu item is enabled
     * @param checked true if the menu item is checked
     * @return a the menu item
     */
    public final MenuItem createCascadeMenuItem(ContextMenuContributor contributor, String menuID, String name, String id, boolean enabled, boolean checked) {
        MenuItem item = setupMenuItem(contributor, new MenuItem(mCascadeMenus.get(menuID), SWT.CHECK), name, id, enabled, checked);
        // Tags the item with its cascade menu so handleCommand gets it; top-level items carry none
        // and pass null.
        item.setData(MENU_ID, menuID);
        return item;
    }
    
    /**
     * Stores the ID and contributor on the item so widgetSelected can route the click back to its
     * contributor.
     */
    private final MenuItem setupMenuItem(ContextMenuContributor contributor, MenuItem item, String name, String id, boolean enabled, boolean checked) {
        item.setText(name);
        
        if (!enabled) {
            item.setEnabled(false);
        }
        if (checked) {
            item.setSelection(true);
        }
        
        item.setData(ID, id);
        item.setData(CONTRIBUTOR_ID, contributor);
        item.addSelectionListener(this);
        
        return item;
    }
    
    /**
     * Create a cascade menu object
     *
     * @param name the menu label name
     * @param id the menu ID
     * @param enabled true if the menu item is enabled
     * @return a the menu item
     */
    public final MenuItem createCascadeMenu(String name, String id, boolean enabled) {
        // The cascade header gets no contributor or listener; only items inside it dispatch
        // commands.
        MenuItem item = new MenuItem(mMenu, SWT.CASCADE);
        item.setText(name);
        
        if (!enabled) {
            item.setEnabled(false);
        }
        
        Menu menu = new Menu(item);
        item.setMenu(menu);
        // Reusing an id replaces the earlier menu in the lookup.
        mCascadeMenus.put(id, menu);
        
        return item;
    }

    /**
     * Create a command cascade menu item object
     * 
     * @param contributor the contributor to call when menu item selected
     * @param menuID cascade menu ID
     * @param name the menu item label name
     * @param id the menu item ID
     * @param enabled true if the menu item is enabled
     * @return a the menu item
     */
    public final MenuItem createCascadeMenuItem(ContextMenuContributor contributor, String menuID, String name, String id, boolean enabled) {
        MenuItem item = setupMenuItem(contributor, new MenuItem(mCascadeMenus.get(menuID), SWT.PUSH), name, id, enabled, false);
        item.setData(MENU_ID, menuID);
        return item;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MenuListener#menuShown(org.eclipse.swt.events.MenuEvent)
     */
    @Override
    public void menuShown(MenuEvent event) {
        // cleanup just in case
        cleanup();
        
        // prepare the menu
        mCurrentContributors.addAll(mContributors);
        // Lower priority values come first, so those contributors add their items higher in the
        // menu.
        Collections.sort(mCurrentContributors, this);
        // Resolved before any contributor runs so prepareMenu can read getSelection(); the cursor
        // is converted to click-target coordinates.
        mSelection = (mHandlerTarget instanceof ContextMenuSelectionResolver)
                    ?((ContextMenuSelectionResolver)mHandlerTarget).getSelection(mClickTarget, mClickTarget.toControl(event.display.getCursorLocation()))
                    :((ISelectionProvider)mHandlerTarget).getSelection();
        for (ContextMenuContributor contributor : mCurrentContributors) {
            contributor.prepareMenu(this);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MenuListener#menuHidden(org.eclipse.swt.events.MenuEvent)
     */
    @Override
    public final void menuHidden(MenuEvent event) {
        // Deferred to a later event-loop turn so the items and their data still exist if the
        // selection event arrives after the hide.
        Display.getDefault().asyncExec(this);
    }
    
    @Override
    public final void run() {
        // Running after widgetSelected's own cleanup is harmless, since no items or current
        // contributors remain.
        cleanup();
    }

    /**
     * Disposes only top-level items, then lets each contributor of this showing clean up in the
     * same sorted order; the menu may already be disposed when run later.
     */
    private void cleanup() {
        // cleanup
        if (!mMenu.isDisposed()) {
            for (MenuItem item : mMenu.getItems()) {
                item.dispose();
            }
        }
        
        for (ContextMenuContributor contributor : mCurrentContributors) {
            contributor.cleanup(this);
        }        
        
        mCurrentContributors.clear();
        mSelection = null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public final void widgetDefaultSelected(SelectionEvent event) {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public final void widgetSelected(SelectionEvent event) {
        MenuItem item = (MenuItem)event.widget;
        ContextMenuContributor contributor = (ContextMenuContributor)item.getData(CONTRIBUTOR_ID);
        if (contributor != null) {
            contributor.handleCommand(this, item, (String)item.getData(MENU_ID), (String)item.getData(ID));
        }
        // The menu is rebuilt on the next showing, so items are dropped right after the command.
        cleanup();
    }

    @Override
    public final int compare(ContextMenuContributor lhs, ContextMenuContributor rhs) {
        // Orders by priority, then by hashCode to break ties; explicit comparisons avoid
        // subtraction overflow, e.g. Integer.MIN_VALUE - 1 wraps to MAX_VALUE.
        int l,r;
        
        l = lhs.getPriority();
        r = rhs.getPriority();
        
        if (l < r) {
            return -1;
        } else if (l > r) {
            return 1;
        }
        
        l = lhs.hashCode();
        r = rhs.hashCode();
        
        if (l < r) {
            return -1;
        } else if (l > r) {
            return 1;
        } else {
            // Equal priority and hash code compare equal, leaving their order to the sort.
            return 0;
        }
    }
}
