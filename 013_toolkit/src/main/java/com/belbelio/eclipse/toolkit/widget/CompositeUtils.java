/*
 * Static helpers over the SWT widget tree: size measurement, layout and redraw control, and focus
 * and ancestry queries that walk getParent() chains. The focus checks need the UI thread because
 * they return false when there is no current display, while setRedraw goes through syncExec and
 * can be called from any thread.
 */
package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.Platform;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class CompositeUtils
{
    /**
     * Packs to the preferred size, then lays out every descendant again with caches flushed, so
     * changes deep in the tree are picked up.
     */
    public static void packAndForceLayout(Composite composite)
    {
        composite.pack(true);
        composite.layout(true, true);
    }
    
    /**
     * Width and height maxima are taken separately, so the result can pair one control's width
     * with another's height; an empty collection gives (0,0).
     */
    public static Point getLargestSize(Collection<? extends Control> controls)
    {
        int maxWidth = 0;
        int maxHeight = 0;
        for (Control control : controls)
        {
            Point size = control.computeSize(-1, -1);
            if (maxWidth < size.x)
            {
                maxWidth = size.x;
            }
            if (maxHeight < size.y)
            {
                maxHeight = size.y;
            }
        }
        
        return new Point(maxWidth, maxHeight);
    }
    
    public static void disposeAllChildren(Composite composite)
    {
        for (Control child : composite.getChildren())
        {
            child.dispose();
        }
    }
    
    /**
     * syncExec blocks the caller until the UI thread has applied the change.
     */
    public static void setRedraw(final Control control, final boolean enabled)
    {
        // Redraw toggling is skipped on Linux.
        if (!Platform.isLinux())
        {
            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    control.setRedraw(enabled);
                }
            });
        }
    }
    
    /**
     * Also counts as focused when the focus control implements AlternateFocus and this control is
     * a descendant of its alternate parent.
     */
    public static boolean isFocus(Control control)
    {
        if (control.isFocusControl())
        {
            return true;
        }
        
        Display display = Display.getCurrent();
        if (display != null)
        {
            Control focus = display.getFocusControl();
            if (focus instanceof AlternateFocus)
            {
                Composite parent = ((AlternateFocus)focus).getAlternateFocusParent();
                if (parent != null)
                {
                    return isChildOf(parent, control);
                }
            }
        }
        
        return false;
    }
    
    public static boolean hasFocusWithin(Composite composite)
    {
        Display display = Display.getCurrent();
        if (display != null)
        {
            Control focus = display.getFocusControl();
            return focus == composite || (focus != null && isChildOf(composite, focus));
        }
        
        return false;
    }
    
    /**
     * A strict check, so a control is not its own child. The walk starts at the control's parent
     * and runs to the top, where a null ancestor would match.
     */
    public static boolean isChildOf(Composite ancestor, Control composite)
    {
        Composite parent = composite.getParent();
        while (parent != null && parent != ancestor)
        {
            parent = parent.getParent();
        }
        
        return parent == ancestor; 
    }
    
    public static void layoutCommonAncestor(Control control1, Control control2)
    {
        Composite ancestor = getCommonAncestor(control1, control2);
        if (ancestor != null)
        {
            ancestor.layout();
        }
    }
    
    /**
     * Collects control1's parents, then walks control2's parents until it meets one in that list,
     * and returns null if none is shared. Neither control itself is a candidate, so if control2 is
     * an ancestor of control1 the result is control2's parent.
     */
    public static Composite getCommonAncestor(Control control1, Control control2)
    {
        ArrayList<Composite> ancestors = new ArrayList<Composite>();
        Composite composite = control1.getParent();
        while (composite != null)
        {
            ancestors.add(composite);
            composite = composite.getParent();
        }
        
        composite = control2.getParent();
        while (composite != null)
        {
            if (ancestors.contains(composite))
            {
                break;
            }
            composite = composite.getParent();
        }
        
        return composite;
    }
    
    /**
     * Returns the first ancestor whose class is superType or a subtype of it, or null; the child
     * itself is never tested.
     */
    public static Composite getAncestorOfType(Control child, Class<?> superType)
    {
        Composite parent = child.getParent();
        while (parent != null && !superType.isAssignableFrom(parent.getClass()))
        {
            parent = parent.getParent();
        }
        
        return parent;
    }
    
    /**
     * Compares by identity and returns -1 if child is not one of parent's direct children.
     */
    public static int getChildIndex(Composite parent, Control child)
    {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] == child)
            {
                return i;
            }
        }
        
        return -1;
    }
}
