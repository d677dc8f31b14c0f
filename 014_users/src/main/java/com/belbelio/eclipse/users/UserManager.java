package com.belbelio.eclipse.users;

import com.belbelio.eclipse.users.preferences.PreferenceConstants;
import com.belbelio.eclipse.users.remote.UserService;
import com.belbelio.eclipse.users.ui.DeveloperLoginDialog;
import com.belbelio.webapis.client.RemoteAPIException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.FrameworkUtil;

/**
 * Holds the signed-in developer account. The account is verified with the web service on logon
 * and kept across sessions, the email in the plug-in preferences and the password encrypted in the
 * Eclipse secure storage; listeners hear of every change on the UI thread.
 */
public class UserManager {
    private static UserManager instance;

    private final UserService service = new UserService();
    private final List<IUserStateListener> listeners = new CopyOnWriteArrayList<IUserStateListener>();
    private User currentUser;

    private UserManager() {
        IPreferenceStore store = getStore();
        if (store != null && store.getString(PreferenceConstants.USER_EMAIL).length() > 0) {
            String password = ""; //$NON-NLS-1$
            try {
                password = SecurePreferencesFactory.getDefault().node(UserPlugin.PLUGIN_ID).get(PreferenceConstants.USER_PASSWORD, ""); //$NON-NLS-1$
            } catch (StorageException e) {
                UserPlugin.log(e);
            }
            currentUser = new User(store.getString(PreferenceConstants.USER_EMAIL), password);
        }
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * @return the signed-in user, or <code>null</code>
     */
    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Verifies the account with the web service and makes it the current user.
     *
     * @return the signed-in user
     * @throws LoginException the service refused the email and password, or cannot be reached
     */
    public User logon(String email, String password) throws LoginException {
        boolean verified;
        try {
            verified = service.verifyUser(email, password);
        } catch (RemoteAPIException e) {
            throw new LoginException(e.getLocalizedMessage(), e);
        }
        if (!verified) {
            throw new LoginException(Messages.UserManager_UNABLE_AUTH);
        }
        setUser(new User(email, password));
        return currentUser;
    }

    public void logoff() {
        setUser(null);
    }

    /**
     * Makes the given user, possibly <code>null</code>, current again without asking the service.
     */
    public void restoreUser(User user) {
        setUser(user);
    }

    /**
     * Opens the login dialog; the user is signed in when it closes with OK.
     */
    public void showLoginDialog(Shell shell) {
        new DeveloperLoginDialog(shell, this).open();
    }

    public void addListener(IUserStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IUserStateListener listener) {
        listeners.remove(listener);
    }

    private void setUser(final User user) {
        currentUser = user;
        IPreferenceStore store = getStore();
        if (store != null) {
            store.setValue(PreferenceConstants.USER_EMAIL, user == null ? "" : user.getEmail()); //$NON-NLS-1$
            store.setValue(PreferenceConstants.USER_PASSWORD, ""); //$NON-NLS-1$
            try {
                SecurePreferencesFactory.getDefault().node(UserPlugin.PLUGIN_ID).put(PreferenceConstants.USER_PASSWORD, user == null ? "" : user.getPassword(), true); //$NON-NLS-1$
            } catch (StorageException e) {
                UserPlugin.log(e);
            }
        }
        for (final IUserStateListener listener : listeners) {
            if (Display.getCurrent() != null) {
                listener.userChanged(user);
            } else {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        listener.userChanged(user);
                    }
                });
            }
        }
    }

    private static IPreferenceStore getStore() {
        // Outside an OSGi framework (plain Java) there is no plug-in and so no preference store.
        if (FrameworkUtil.getBundle(UserManager.class) == null) {
            return null;
        }
        UserPlugin plugin = UserPlugin.getDefault();
        return plugin == null ? null : plugin.getPreferenceStore();
    }
}
