package com.belbelio.eclipse.users;

import com.belbelio.eclipse.users.preferences.PreferenceConstants;
import com.belbelio.eclipse.users.ui.UserDetailsTrim;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UserPlugin extends AbstractUIPlugin implements IStartup {

    /**
     * This is the pluginID of Arm User Manager 
     */
    public static final String PLUGIN_ID = "com.belbelio.eclipse.users";

    
    /**
     * Custom status code. When the plug-in is not running, log(IStatus) sends statuses with this
     * code to standard error.
     */
    private static int INTERNAL_ERROR = 150;
    // The shared instance
    private static UserPlugin plugin;
    private UserDetailsTrim trim;
    private IPropertyChangeListener listener;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext )
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before the workbench check, so getDefault and log work in headless runs too.
        plugin = this;
        
        // Without a workbench, neither the trim nor the preference listener is installed.
        if(!PlatformUI.isWorkbenchRunning()){
            return;
        }
        final IPreferenceStore preferences = getPreferenceStore();
        boolean userInStatusBar = preferences.getBoolean(PreferenceConstants.SHOW_USER_DETAILS);
        if(userInStatusBar){
            displayTrim();
        }
        listener =new EnabledPropertyChangeListener();
        preferences.addPropertyChangeListener(listener);
    }
    
    /**
     * Displays the user details status bar
     */
    public void displayTrim() {
        final Display display = Display.getDefault();
        // Deferred to the UI thread because start may run on another thread before any window
        // exists.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // The trim is contributed to the status line by plugin.xml; here it is only shown.
                if (trim != null && !trim.getControl().isDisposed()) {
                    trim.getControl().setVisible(true);
                    trim.getControl().getParent().layout(true, true);
                }
            }
        });
    }
    
    /**
     * Removes the user details status bar
     */
    public void removeTrim() {
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                // Hides the control of the trim shown by displayTrim.
                if (trim == null || trim.getControl().isDisposed()) {
                    return;
                }
                trim.getControl().setVisible(false);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared first, so log calls made during shutdown fall back to the console.
        plugin = null;
        getPreferenceStore().removePropertyChangeListener(listener);
        super.stop(context);
    }

    /**
     * Remembers the status line trim once its control exists, so the preference can show and hide it.
     */
    public void setTrim(UserDetailsTrim trim) {
        this.trim = trim;
    }

    /**
     * Returns the shared instance
     */
    public static UserPlugin getDefault() {
        return plugin;
    }
    
    /**
     * Being an IStartup makes the workbench activate this bundle at startup. That way start runs
     * and the trim appears without other use of the plug-in.
     */
    @Override
    public void earlyStartup() {
        //do nothing but force the plugin to start
    }
    
    /**
     * Shows or removes the user details status bar when the preference changes
     */
    private static class EnabledPropertyChangeListener implements IPropertyChangeListener{
         @Override
         public void propertyChange(PropertyChangeEvent event) {
              if(!PreferenceConstants.SHOW_USER_DETAILS.equals(event.getProperty())){
                  return; //State not a property change, ignore
              }
              // The new value, a Boolean or a String, is read as a boolean. The trim is then shown or removed to match it.
              Boolean enabled = Boolean.valueOf(String.valueOf(event.getNewValue()));
              if(enabled){
                  getDefault().displayTrim();
              }else{
                  getDefault().removeTrim();
              }
        }
    }
    
    /**
     * Write an error for the given throwable to the plug-in log.
     * 
     * PRE: throwable must not be <code>null</code>.
     */
    public static void log(Throwable throwable) {
        log(new Status(IStatus.ERROR, UserPlugin.PLUGIN_ID, INTERNAL_ERROR, throwable.getMessage(), throwable));
    }

    /**
     * Write an error message to the plug-in log.
     * 
     * @param message the status message
     * @param exception the associated exception
     */
    public static void log(String message, Throwable exception) {
        log(new Status(IStatus.ERROR, UserPlugin.PLUGIN_ID, INTERNAL_ERROR, message, exception));
    }  
    

    /**
     * Write a message to the plug-in log. If the plug-in is not running the
     * message is printed to the console instead.
     * 
     * PRE: status must not be <code>null</code>.
     */
    public static void log(IStatus status) {        
        // The shared instance is null before start and after stop. In those cases the message goes
        // to standard error or standard output instead of the plug-in log.
        if (UserPlugin.getDefault() != null) {
            UserPlugin.getDefault().getLog().log(status);
        }else{
            if (status.getSeverity() == IStatus.ERROR || status.getCode() == INTERNAL_ERROR) {
                System.err.println(status.getMessage());
            }else{
                System.out.println(status.getMessage());
            }
        }
    }
}
