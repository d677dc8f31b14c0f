/*
 * Builds a preference page that shows the signed-in user's email, a link that signs in or out, and
 * a checkbox for showing the user in the status bar. While its contents exist, the page is
 * registered with the shared UserManager and redraws the label and link whenever the user changes.
 * The checkbox is written to the preference store only on OK. Cancel hands the manager the user
 * captured when the page object was created.
 */
package com.belbelio.eclipse.users.preferences;

import com.belbelio.eclipse.users.HelpContexIDs;
import com.belbelio.eclipse.users.IUserStateListener;
import com.belbelio.eclipse.users.User;
import com.belbelio.eclipse.users.UserManager;
import com.belbelio.eclipse.users.UserPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UserPreferencePage extends PreferencePage implements IUserStateListener, IWorkbenchPreferencePage {

    private Button optShowUser;
    private IPreferenceStore store = UserPlugin.getDefault().getPreferenceStore();
    private Link cmdLink;
    private UserManager userManager = UserManager.getInstance();
    /**
     * Captured once at construction, before any widget exists; performCancel passes it back to the
     * manager to undo sign-ins or sign-outs made on the page.
     */
    private User orginalUser = userManager.getCurrentUser();
    private Label txtCurrentUser;

    public UserPreferencePage() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public boolean performCancel() {
        userManager.restoreUser(orginalUser);
        return super.performCancel();
    }
    
    @Override
    public boolean performOk() {
        // The checkbox value reaches the store only here; the plug-in's preference listener then
        // shows or hides the status bar trim.
        store.setValue(PreferenceConstants.SHOW_USER_DETAILS, optShowUser.getSelection());
        return super.performOk();
    }
    
    // Override method for Default button
    @Override
    protected void performDefaults() {
        // Defaults sign the user out as well as resetting the checkbox; the store itself is not
        // written until OK.
        userManager.logoff();
        optShowUser.setSelection(store.getDefaultBoolean(PreferenceConstants.SHOW_USER_DETAILS));
    }

    @Override
    protected Control createContents(Composite parent) {
        HelpContexIDs.register(parent, HelpContexIDs.DEV_ACCOUNT_PREF_PAGE);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
        composite.setLayout(new GridLayout(2, false));
        Label lblCurrentUser=new Label(composite, SWT.NONE);
        lblCurrentUser.setText(Messages.UserPreferencePage_CURRENT_USER);
        txtCurrentUser=new Label(composite, SWT.NONE);
        txtCurrentUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        cmdLink = new Link(composite, SWT.NONE);
        cmdLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        optShowUser = new Button(composite, SWT.CHECK);
        optShowUser.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        optShowUser.setText(Messages.UserPreferencePage_SHOW_LOGGED_USER);
        // Must run after cmdLink, txtCurrentUser and optShowUser are created, since initDialog and
        // updateLink write to all three.
        initDialog();
        cmdLink.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The link toggles on the current state: a signed-in user is signed out, otherwise
                // the login dialog opens over this page's shell.
                if(userManager.getCurrentUser()!=null){
                    userManager.logoff();
                }else{
                    userManager.showLoginDialog(getShell());
                }
            }
        });
        // Registered so the labels follow sign-ins and sign-outs; dispose removes the
        // registration.
        userManager.addListener(this);
        applyDialogFont(composite);
        return composite;
    }

    @Override
    public void userChanged(User user) {
       updateLink(); 
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#dispose()
     */
    @Override
    public void dispose() {
        userManager.removeListener(this);
        super.dispose();
    }

    public void initDialog() {
        optShowUser.setSelection(store.getBoolean(PreferenceConstants.SHOW_USER_DETAILS));
        updateLink();
    }
    
    public void updateLink(){
        User user = userManager.getCurrentUser();
        // A null user means no one is signed in, so the link offers to connect.
        if(user!=null){
            cmdLink.setText(Messages.UserPreferencePage_DISCONNECT);
            txtCurrentUser.setText(user.getEmail());
        }else{
            cmdLink.setText(Messages.UserPreferencePage_CONNECT);
            txtCurrentUser.setText(Messages.UserPreferencePage_NOT_SIGINED_IN);
        }
    }
}
