/*
 * Runs a two-page wizard that collects developer details and extra information, then creates an
 * account through UserService when Finish is pressed. performFinish validates the first page, runs
 * the remote call through the container, and records any failure in errorMessage and on the
 * current page. Finish succeeds only when no error was recorded. The casts by index rely on the
 * page order set in addPages, and init loads the first page's data through the container once it
 * exists.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.LoginException;
import com.belbelio.eclipse.users.UserPlugin;
import com.belbelio.eclipse.users.remote.CreateUserResponse;
import com.belbelio.eclipse.users.remote.UserService;
import com.belbelio.webapis.client.RemoteAPIException;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public class CreateDeveloperAccountWizard extends Wizard implements IWizardWithInit{
	private UserService service;
	private String email;
	private String password;
	/**
	 * Null means the last finish attempt recorded no error, and performFinish's result depends on
	 * that.
	 */
	private String errorMessage;
	
	public CreateDeveloperAccountWizard()
	{
		setWindowTitle(Messages.CreateDeveloperAccountDialog_DIALOG_TITLE);
		
		service = new UserService();
	}
	
	public boolean canFinish()
	{
		// Only the first page decides whether Finish is enabled.
		return ((DeveloperDetailsPage)getPages()[0]).isValid(false);
	}

	@Override
	public boolean performFinish() {
		// Clears any earlier error so that a retry can succeed.
		setErrorMessage(null);
		if (isValid())
		{
			IRunnableWithProgress r = new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					// The task has 120 units: 20 at the start and 100 once the server replies.
					monitor.beginTask(Messages.CreateDeveloperAccountDialog_CreateDevAccount, 120);
					monitor.worked(20);
					
					try {
						DeveloperDetailsPage detailsPage = ((DeveloperDetailsPage)getPages()[0]);
						ExtraInfoPage extraInfoPage = ((ExtraInfoPage)getPages()[1]);
						CreateUserResponse response = service.createUser(
								detailsPage.getEmailAddress(), detailsPage.getForname(), detailsPage.getSurname(), detailsPage.getCompany(), detailsPage.getCountry(), 
								detailsPage.getState(), detailsPage.getPassword(), Locale.getDefault().getLanguage(), detailsPage.getPhoneNumber(), detailsPage.isSignedUpToNewsletter(), detailsPage.getIndustry(), extraInfoPage.getCores(), extraInfoPage.getOS());
						
						// These values are kept whenever createUser returns, even if the response
						// reports failure.
						email = detailsPage.getEmailAddress();
						password = detailsPage.getPassword();
						monitor.worked(100);
						
						// A reply with success false counts as an error and shows the server's
						// infoMessage.
						if (!response.isSuccess())
						{
							setErrorMessage(response.getInfoMessage());
						}
					} catch (RemoteAPIException e) {
						UserPlugin.log(e);
						setErrorMessage(e.getMessage());
					} catch (LoginException e) {
						UserPlugin.log(e);
						setErrorMessage(e.getMessage());
					}
					monitor.done();
				}
			};
			try {
				// With fork false the runnable runs on the UI thread, which setErrorMessage needs
				// because it updates the page widgets.
				getContainer().run(false, false, r);
			} catch (InvocationTargetException e) {
				UserPlugin.log(e);
				// Shows the cause's toString, or the text null when there is no cause.
				setErrorMessage(String.valueOf(e.getCause()));
			} catch (InterruptedException e) {
				UserPlugin.log(e);
			}
		}
		
		if (errorMessage == null)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean isValid() {
		return ((DeveloperDetailsPage)getPages()[0]).isValid(true);
	}

	private void setErrorMessage(String error)
	{
		this.errorMessage = error;
		// Assumes the current page is a WizardPage.
		WizardPage curPage = (WizardPage) getContainer().getCurrentPage();
		curPage.setErrorMessage(error);
		getContainer().updateMessage();
	}
	
	@Override
	public void addPages() {
		// This order fixes index 0 and index 1, which performFinish and canFinish cast to.
		addPage(new DeveloperDetailsPage(service));
		addPage(new ExtraInfoPage(service));
	}

	@Override
	public void init() {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				((DeveloperDetailsPage)getPage("DeveloperDetailsPage")).initPage(monitor); //$NON-NLS-1$
			}
		};
		try {
			getContainer().run(false, false, r);
		}
		catch  (Exception e)
		{
			// Failures are only logged, and the wizard still opens.
			UserPlugin.log(e);
		}
	}

	/**
	 * Tells the container to provide the progress monitor used by the run calls.
	 */
	public boolean needsProgressMonitor() {
		return true;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
