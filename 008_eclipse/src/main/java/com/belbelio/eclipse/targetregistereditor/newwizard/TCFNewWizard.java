/*
 * Collects a file and a target type through a single page. On Finish, the page creates the
 * workspace file, and then the container runs doFinish off the UI thread. doFinish writes the
 * target configuration XML through XMLFactory, refreshes the workspace resource and opens the
 * default editor on the UI thread. Any failure in doFinish is wrapped, reported in an error
 * dialog, and keeps the wizard open.
 */
package com.belbelio.eclipse.targetregistereditor.newwizard;

import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard that creates a new target configuration file and opens it in an editor.
 */

public class TCFNewWizard extends Wizard implements INewWizard
{
	/**
	 * Help context attached to the page container in createPageControls.
	 */
	protected final static String HelpNewFile = "com.belbelio.targetconfigurationeditor.docs.help_newwizard";
	private ISelection selection;
	private TCFNewWizardPage newFilePage;

	/**
	 * Constructor for TCFNewWizard.
	 */
	public TCFNewWizard()
	{
		super();
		// Required because performFinish runs its work through the container with a progress
		// monitor.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("TCFNewWizard.Title"));
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages()
	{
		super.addPages();
		
		// The selection passed to init is handed to the page here, so init must run before
		// addPages.
		newFilePage = new TCFNewWizardPage(selection);
		addPage(newFilePage);
	}

	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, HelpNewFile);
	}
	
	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and
	 * run it using wizard as execution context.
	 */
	@Override
	public boolean performFinish()
	{
		final IFile ifile = newFilePage.createNewFile();
		// Returning false keeps the wizard open when the page could not create the file.
		if (ifile == null)
		{
			return false;
		}

		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				try
				{
					doFinish(ifile, monitor);
				}
				catch (Exception e)
				{
					// Wraps every failure so the container rethrows it to performFinish as an
					// InvocationTargetException.
					throw new InvocationTargetException(e);
				}
				finally
				{
					monitor.done();
				}
			}
		};
		try
		{
			// fork is true, so doFinish runs on a worker thread; cancel is false, so the
			// InterruptedException branch covers only the container's own interruption.
			getContainer().run(true, false, op);
		}
		catch (InterruptedException e)
		{
			return false;
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the exception from doFinish so the dialog shows its message rather than the
			// wrapper's.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), Messages.getString("TCFNewWizard.OpenFileError"),
					realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It writes the new target configuration into the file and opens the editor on it.
	 */
	private void doFinish(IFile file, IProgressMonitor monitor) throws Exception
	{
		final IFile ifile = file;
		final String fileName = ifile.getName();
		// The task is sized at two units of work: one for writing the file and one for opening the
		// editor.
		monitor.beginTask(NLS.bind(Messages.getString("TCFNewWizard.CreateFileMsg"), fileName), 2);
		try
		{
			File tcfFile = ifile.getRawLocation().toFile();
			TargetBoard target = DataFactory.createTargetBoard(tcfFile);
			// The board is built from the new file's location and given the target type chosen on
			// the page.
			target.setType(newFilePage.getTargetType());
			// FileOutputStream truncates any existing content, and the finally block closes the
			// stream even when writing fails.
			OutputStream out = new FileOutputStream(tcfFile);
			try
			{
				XMLFactory.createXMLWriter(tcfFile, out);
				out.flush();
			}
			finally
			{
				out.close();
			}
			// Refreshing only this resource makes the workspace see content that was written
			// through java.io instead of the resource API.
			ifile.refreshLocal(IResource.DEPTH_ZERO, null);
		}
		catch (Exception e)
		{
			throw e;
		}
		monitor.worked(1);
		monitor.setTaskName(NLS.bind(Messages.getString("TCFNewWizard.OpenFileMsg"), fileName));
		openEditor(ifile);
	}

	/**
	 * Open the default editor on the file.
	 */
	private void openEditor(final IFile file)
	{
		// Opening an editor touches the workbench UI, so it must run on the display thread rather
		// than the worker thread.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					if (file == null)
					{
						return;
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// Any error while opening the editor is swallowed, so Finish still succeeds
					// once the file is written.
					IDE.openEditor(page, file, true);
				}
				catch (Exception e)
				{
					//do nothing
				}
			}
		});
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.selection = selection;
	}
}
