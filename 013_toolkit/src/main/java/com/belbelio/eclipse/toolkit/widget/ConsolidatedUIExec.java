/*
 * Coalesces UI work per owner and key. The first exec for a pair schedules one instance of this
 * class, and later calls made before it runs only replace the stored runnable, so run() executes
 * whichever runnable was stored last. All bookkeeping lives in the static PENDING map under its
 * lock, and the user runnable runs outside that lock.
 */
package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.HashMap;

import org.eclipse.swt.widgets.Display;

public class ConsolidatedUIExec implements Runnable
{
    private static final HashMap<Object,HashMap<Object,Runnable>> PENDING = new HashMap<Object,HashMap<Object,Runnable>>(); 
    
    private Object mOwner;
    private Object mKey;
    
    /**
     * post stays true only when no runnable was already pending for the pair. If one was, the new
     * runnable waits for the run already scheduled, even on the UI thread without alwaysDefer.
     */
    public static synchronized void exec(Object owner, Object key, Runnable runnable, boolean alwaysDefer)
    {
        boolean post = true;
        synchronized (PENDING)
        {
            HashMap<Object,Runnable> map = PENDING.get(owner);
            if (map == null)
            {
                map = new HashMap<Object, Runnable>();
                map.put(key, runnable);
                PENDING.put(owner, map);
            }
            else
            {
                Runnable previous = map.put(key, runnable);
                post = previous == null;
            }
        }
        
        if (post)
        {
            ConsolidatedUIExec consolidated = new ConsolidatedUIExec(owner, key);
            
            if (alwaysDefer || Display.getCurrent() == null)
            {
                Display.getDefault().asyncExec(consolidated);
            }
            else
            {
                consolidated.run();
            }
        }
    }
    
    private ConsolidatedUIExec(Object owner, Object key)
    {
        mOwner = owner;
        mKey = key;
    }

    /**
     * The entry is removed before the runnable runs, so an exec for the same pair from inside it
     * schedules a new run. Exceptions are logged instead of reaching the display loop.
     */
    @Override
    public void run()
    {
        try
        {
            Runnable runnable = null;
            synchronized (PENDING)
            {
                HashMap<Object,Runnable> map = PENDING.get(mOwner);
                if (map != null)
                {
                    runnable = map.remove(mKey);
                    
                    if (map.isEmpty())
                    {
                        PENDING.remove(mOwner);
                    }
                }
            }
            
            if (runnable != null)
            {
                runnable.run();
            }
        }
        catch (Exception e)
        {
            ToolkitPlugin.log(e);
        }
    }
}
