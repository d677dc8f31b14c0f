package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;
import com.belbelio.eclipse.toolkit.utility.io.StdLog;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple utility class for displaying error dialogs
 */
public class Error implements Runnable
{
    private Shell mShell;
    private IStatus mStatus;

    /**
     * Display a message dialog using user message passed.
     *
     * @param message
     *            The string message we want to display
     */
    public static void show(String message)
    {
        // The cast selects the Shell overload, because a bare null would also match
        // show(Throwable, String).
        Error.show((Shell)null, message);
    }
    public static void show(Shell shell, String message)
    {
        Error.show(shell, new Status(IStatus.ERROR, "com.belbelio.eclipse.toolkit", message));
    }

    /**
     * Display a message dialog using the exception passed.
     *
     * @param throwable
     *            An exception we want to display
     */
    public static void show(Throwable throwable)
    {
        Error.show(null, throwable);
    }
    public static void show(Throwable throwable, String message)
    {
        Error.show(null, new Status(IStatus.ERROR, "com.belbelio.eclipse.toolkit", message, throwable));
    }
    public static void show(Shell shell, Throwable throwable)
    {
        // The wrapped exception is unwrapped so the dialog reports the real failure. A
        // CoreException supplies its own status.
        if (throwable instanceof InvocationTargetException)
            throwable = ((InvocationTargetException)throwable).getTargetException();
        IStatus status;
        if (throwable instanceof CoreException)
            status = ((CoreException)throwable).getStatus();
        else
            status = new Status(IStatus.ERROR, "com.belbelio.eclipse.toolkit", Error.retrieveMessage(throwable), throwable);
        Error.show(shell, status);
    }
    
    /**
     * Recursively search for a message to report, sometimes the first cause may be null so try again.
     * 
     * @param throwable
     *            An exception we want to display
     * @return Message or null if not available.
     */
    public final static String retrieveMessage(Throwable throwable)
    {
        // Follows the cause chain past null or empty messages. Returns null if no throwable in the
        // chain has one.
        if (throwable != null)
        {
            String msg = throwable.getMessage();
            if (msg == null || msg.isEmpty())
                return retrieveMessage(throwable.getCause());
            return msg;
        }
        return null;
    }

    /**
     * Display a message based on the status passed.
     *
     * @param status
     *            The status to display
     */
    public static void show(IStatus status)
    {
        Error.show(null, status);
    }
    public static void show(Shell shell, IStatus status)
    {
        // With no UI available, the status is logged with its own severity instead.
        if (WorkspaceUtils.isHeadless())
        {
            // When running in headless mode we can't show UI.
            StdLog.log(status.getSeverity(), ToolkitPlugin.getInstance(), status.getMessage(), status.getException());
        }
        else
        {
            // The dialog is handed to UITask so that it opens on the UI thread.
            UITask.blockingCallOnUIThread(new Error(shell, status));
        }
    }
    
    private Error(Shell shell, IStatus status)
    {
        mShell = shell;
        mStatus = status;
    }

    @Override
    public void run()
    {
        // Without a given shell, the dialog is parented to the current display's active shell.
        if (mShell == null)
            mShell = Display.getCurrent().getActiveShell();
        ErrorDialog.openError(mShell, null, null, mStatus);
    }
}
