/*
 * Shows a status-bar label naming the signed-in user, with a right-click menu to log in, log off
 * or hide it. createControl builds the label, hands this object to the plugin, registers it as a
 * user-state listener and renders the current user at once. Every later change arrives through
 * userChanged, which rewrites the text and resizes the tool item holding the label. The listener
 * is removed when the label is disposed, so both handleClose and workbench teardown stop
 * notifications.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.IUserStateListener;
import com.belbelio.eclipse.users.User;
import com.belbelio.eclipse.users.UserManager;
import com.belbelio.eclipse.users.UserPlugin;
import com.belbelio.eclipse.users.preferences.PreferenceConstants;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class UserDetailsTrim extends WorkbenchWindowControlContribution implements IUserStateListener {
	public static final String ID = "com.belbelio.eclipse.users"; //$NON-NLS-1$

	private Label control;

	public UserDetailsTrim() {
		super(ID);
	}

	@Override
	protected Control createControl(Composite parent) {
		this.control = new Label(parent, SWT.NONE);
		// Starting visibility comes from the stored preference.
		control.setVisible(UserPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.SHOW_USER_DETAILS));
		UserPlugin.getDefault().setTrim(this);
		createMenu(control);
		// Registering before reading the current user means any change after this point still
		// reaches userChanged.
		UserManager.getInstance().addListener(this);
		// Unregistering on dispose keeps the manager from calling setText on a disposed label.
		control.addDisposeListener(e -> UserManager.getInstance().removeListener(this));
		User currentUser = UserManager.getInstance().getCurrentUser();
		userChanged(currentUser);
		return control;
	}

	private Menu createMenu(Control parent) {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time it opens, so fillMenu rebuilds it to match the sign-in
		// state at that moment.
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(parent);
		parent.setMenu(menu);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager menuMgr) {
				fillMenu(menuMgr);
			}
		});
		return menu;
	}

	protected void fillMenu(IMenuManager menuMgr) {
		// No current user offers the login action; any signed-in user gets log off instead. The
		// remove action is added in both cases.
		if (UserManager.getInstance().getCurrentUser() == null) {
			menuMgr.add(new Action(Messages.UserDetailsTrim_LOGIN) {
				@Override
				public void run() {
					UserManager.getInstance().showLoginDialog(control.getShell());
				}
			});
		} else {
			menuMgr.add(new Action(Messages.UserDetailsTrim_LOGOFF) {
				@Override
				public void run() {
					UserManager.getInstance().logoff();
				}
			});
		}

		menuMgr.add(new Action(Messages.UserDetailsTrim_REMOVE) {
			@Override
			public void run() {
				// Only writes the preference; nothing in this class hides the label in response.
				UserPlugin.getDefault().getPreferenceStore().setValue("showUserInStastusBar", false); //$NON-NLS-1$
			}
		});
	}

	public Control getControl() {
		return control;
	}

	public int getValidSides() {
		return SWT.BOTTOM;
	}

	public void dock(int dropSide) {

	}

	@Override
	public String getId() {
		return ID;
	}

	public String getDisplayName() {
		return Messages.UserDetailsTrim_USER_DETAILS;
	}

	public boolean isCloseable() {
		return true;
	}

	public void handleClose() {
		// Disposing the label also fires the dispose listener registered in createControl, which
		// unregisters this object.
		control.dispose();
	}

	public int getWidthHint() {
		return SWT.DEFAULT;
	}

	public int getHeightHint() {
		return SWT.DEFAULT;
	}

	public boolean isResizeable() {
		return false;
	}

	@Override
	public void userChanged(User user) {
		// A null user means nobody is signed in, so the pattern is filled with the not-signed-in
		// text.
		if (user == null) {
			control.setText(MessageFormat.format(Messages.UserDetailsTrim_USER, Messages.UserDetailsTrim_NOT_SIGNED_IN));
		} else {
			control.setText(MessageFormat.format(Messages.UserDetailsTrim_USER, user.getEmail()));

		}
		fitToText();
	}

	/**
	 * The status bar sizes the tool item holding this control once, when it is filled; make the
	 * item fit the new text.
	 */
	private void fitToText() {
		Control holder = control;
		// Walks up from the label until the parent is a ToolBar or there is no parent left; if the
		// label sits inside a composite placed in a tool bar, holder ends as that composite.
		while (holder.getParent() != null && !(holder.getParent() instanceof ToolBar)) {
			holder = holder.getParent();
		}
		if (holder.getParent() instanceof ToolBar) {
			ToolBar toolBar = (ToolBar) holder.getParent();
			for (ToolItem item : toolBar.getItems()) {
				if (item.getControl() == holder) {
					// Passing true to computeSize discards cached sizes, so the width reflects the
					// new text.
					item.setWidth(holder.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
				}
			}
			toolBar.pack();
			// Packing the tool bar and then laying out the shell for it lets neighbouring trim
			// move to the new size.
			holder.getShell().layout(new Control[] { toolBar });
		}
	}
}
