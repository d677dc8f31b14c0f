package com.belbelio.eclipse.users;

/**
 * Notifies listeners of any changes to the current logged user.
 */
public interface IUserStateListener {

    /**
     * Notifies of a change to the current user
     * @param user the user object or <code>null</code> if user is logged off
     */
    void userChanged(User user);
}
