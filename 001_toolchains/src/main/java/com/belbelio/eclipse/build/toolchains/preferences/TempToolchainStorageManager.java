/*
 * Tracks unsaved edits to the toolchain list. It keeps a list to display and two pending lists of
 * toolchains to register and to unregister. Adding then removing the same toolchain, or removing
 * then adding it, cancels out instead of leaving both operations queued.
 */
package com.belbelio.eclipse.build.toolchains.preferences;

import com.belbelio.ds.toolchains.Toolchain;
import com.belbelio.ds.toolchains.ToolchainRegistry;

import java.util.LinkedList;
import java.util.List;

public class TempToolchainStorageManager
{
    private List<Toolchain> toDisplay;
    private List<Toolchain> toAdd;
    private List<Toolchain> toRemove;

    public List<Toolchain> getToDisplay()
    {
        return toDisplay;
    }

    public List<Toolchain> getToAdd()
    {
        return toAdd;
    }

    public List<Toolchain> getToRemove()
    {
        return toRemove;
    }

    private TempToolchainStorageManager(List<Toolchain> toDisplay, List<Toolchain> toAdd, List<Toolchain> toRemove)
    {
        this.toDisplay = toDisplay;
        this.toAdd = toAdd;
        this.toRemove = toRemove;
    }

    /**
     * The display list is stored as given, not copied, so add and remove change the list object
     * passed in.
     */
    public TempToolchainStorageManager(List<Toolchain> toDisplay)
    {
        this(toDisplay, new LinkedList<Toolchain>(), new LinkedList<Toolchain>());
    }

    public void add(Toolchain tc)
    {
        toDisplay.add(tc);
        // Re-adding a toolchain whose removal is pending cancels that removal instead of queueing
        // a registration.
        if (!toRemove.remove(tc))
        {
            toAdd.add(tc);
        }
    }

    public void remove(Toolchain tc)
    {
        toDisplay.remove(tc);
        toAdd.remove(tc);
        // Only toolchains the registry currently lists are queued for unregistering, so a
        // toolchain added and then removed in one session ends up in neither pending list.
        if (ToolchainRegistry.getInstance().list().contains(tc))
        {
            toRemove.add(tc);
        }
    }
}
