/*
 * Wizard page where the user picks a source directory, searches it in the background with
 * CMSISFileBrowser, checks some of the found files, and chooses a workspace destination folder, an
 * overwrite flag and one checked file to open. Typing a path, leaving the field, pressing Enter
 * and the directory dialog all lead to notExistDirectory or doBrowse. Those fill the table, and
 * then validateDialogContent sets the error message, the button states and page completion.
 * Checked files are kept in selectedFiles, which also rebuilds the open combo: a blank entry at
 * index 0, then one entry per checked file in the same order.
 */
package com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis;

import com.belbelio.eclipse.targetconfigurationeditor.cmsisimporter.Activator;
import com.belbelio.eclipse.targetregistereditor.importer.share.Log;
import com.belbelio.eclipse.targetregistereditor.importer.share.Tools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Page of the Import wizard receives users input data. Users can select all or part of the CMSIS-SVD files
 * under a search path, and select a destination folder in workspace
 * 
 */
public class CMSISImportPage extends WizardPage
{
	private ISelection selection;
	private Color colorWhite;
	private Path containerPath;
	/**
	 * Directory last checked or searched. A new search runs only when the entered directory
	 * differs from it.
	 */
	private File lastDirectory;
	private Text textDestFolder;
	private Text textDirectory;
	private Table tableCMSISFiles;
	private Button btnDirBrowse;
	private Button btnSelectAll;
	private Button btnDeselectAll;
	private CCombo comboOpen;
	private Button btnFolderBrowse;
	private boolean overWrite;
	/**
	 * Set true when a background search ends, and false when the source is empty or missing.
	 * validateDialogContent uses it to tell "search found nothing" apart from "nothing searched
	 * yet".
	 */
	private boolean needBrowse = false;
	private IPreferenceStore store;
	/**
	 * Preference key under which each searched directory is stored, then read back as the starting
	 * path of the directory dialog.
	 */
	private final static String defaultPath = "DEFAULT_CMSIS";//$NON-NLS-1$
	/**
	 * Checked file chosen in the combo to be opened, or null when the blank entry is selected.
	 */
	private File openedFile;
	/**
	 * Checked files in the order they were checked. The check listener never adds a file twice.
	 */
	private ArrayList<File> selectedFiles;
	private CMSISFileBrowser browser;

	/**
	 * Create the CMSISImportPage to support BrowseButton.
	 * 
	 * @param selection
	 *            select source
	 */
	public CMSISImportPage(ISelection selection)
	{
		super(Messages.getString("CMSISImportWizard.Title"));//$NON-NLS-1$

		setTitle(Messages.getString("CMSISImportPage.Title"));//$NON-NLS-1$
		setDescription(Messages.getString("CMSISImportPage.Description"));//$NON-NLS-1$

		setImageDescriptor(Activator.getImageDescriptor("/icons/importCMSIS.png"));//$NON-NLS-1$

		this.selection = selection;
		this.selectedFiles = new ArrayList<File>();
		store = Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Always false, so this page never enables Next.
	 */
	public boolean canFlipToNextPage()
	{
		return false;
	}

	@Override
	public void createControl(Composite parent)
	{
		Font normalFont = parent.getFont();
		FontData fontdata = normalFont.getFontData()[0];
		fontdata.setStyle(SWT.BORDER);
		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());

		Group groupIn = new Group(c, SWT.NONE);
		groupIn.setText(Messages.getString("CMSISImportPage.SelectSource"));//$NON-NLS-1$
		groupIn.setLayout(new FormLayout());
		Composite compTo = new Composite(c, SWT.NONE);
		compTo.setLayout(new FormLayout());
		// The source group grows in both directions with the dialog, while the destination
		// composite keeps its own height. Both ask for a width of 450 pixels.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 450;
		groupIn.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 450;
		compTo.setLayoutData(gd);

		// create group of source of CMSIS-SVD file
		Label labelDir = new Label(groupIn, SWT.FLAT);
		labelDir.setText(Messages.getString("CMSISImportPage.Search"));//$NON-NLS-1$
		labelDir.setFont(normalFont);

		textDirectory = new Text(groupIn, SWT.FLAT | SWT.BORDER);
		textDirectory.setFont(normalFont);
		textDirectory.setBackground(colorWhite);

		btnDirBrowse = new Button(groupIn, SWT.NONE);
		btnDirBrowse.setText(Messages.getString("CMSISImportPage.Browse"));//$NON-NLS-1$
		btnDirBrowse.setFont(normalFont);

		tableCMSISFiles = new Table(groupIn, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		tableCMSISFiles.setBackground(colorWhite);

		Label labelOpen = new Label(groupIn, SWT.FLAT);
		labelOpen.setText(Messages.getString("CMSISImportPage.Open"));//$NON-NLS-1$
		labelOpen.setFont(normalFont);

		comboOpen = new CCombo(groupIn, SWT.BORDER | SWT.READ_ONLY);
		comboOpen.setFont(normalFont);
		comboOpen.setBackground(colorWhite);

		btnSelectAll = new Button(groupIn, SWT.NONE);
		btnSelectAll.setText(Messages.getString("CMSISImportPage.SelectAll"));//$NON-NLS-1$
		btnSelectAll.setFont(normalFont);
		btnSelectAll.setEnabled(false);

		btnDeselectAll = new Button(groupIn, SWT.NONE);
		btnDeselectAll.setText(Messages.getString("CMSISImportPage.DeselectAll"));//$NON-NLS-1$
		btnDeselectAll.setFont(normalFont);
		btnDeselectAll.setEnabled(false);

		// create group of destination to store the CMSIS-SVD file
		Label labelDest = new Label(compTo, SWT.FLAT);
		labelDest.setText(Messages.getString("CMSISImportPage.DestFolder"));//$NON-NLS-1$
		labelDest.setFont(normalFont);

		textDestFolder = new Text(compTo, SWT.FLAT | SWT.BORDER);
		textDestFolder.setFont(normalFont);
		textDestFolder.setBackground(colorWhite);

		btnFolderBrowse = new Button(compTo, SWT.NONE);
		btnFolderBrowse.setText(Messages.getString("CMSISImportPage.FolderBrowse"));//$NON-NLS-1$
		btnFolderBrowse.setFont(normalFont);

		Button btnOverWrite = new Button(compTo, SWT.CHECK);
		btnOverWrite.setText(Messages.getString("CMSISImportPage.OverWrite"));//$NON-NLS-1$
		btnOverWrite.setFont(normalFont);

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 20);
		fd.left = new FormAttachment(0, 5);
		labelDir.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 20);
		fd.left = new FormAttachment(labelDir, 5);
		fd.right = new FormAttachment(btnDirBrowse, -10);
		textDirectory.setLayoutData(fd);

		// The right-hand buttons share one width: the measured Deselect All label plus 20 pixels.
		// This keeps the column aligned whatever the translated texts are.
		int width = getStringWidth(btnDeselectAll.getText(), btnDeselectAll.getFont()) + 20;

		fd = new FormData();
		fd.top = new FormAttachment(0, 18);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnDirBrowse.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDir, 20);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnSelectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(btnSelectAll, 5);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnDeselectAll.setLayoutData(fd);

		// The table fills the space below the search row and above the open combo, left of the
		// button column.
		fd = new FormData();
		fd.top = new FormAttachment(labelDir, 20);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(btnSelectAll, -10);
		fd.bottom = new FormAttachment(comboOpen, -15);
		tableCMSISFiles.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -10);
		labelOpen.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(labelOpen, 5);
		fd.right = new FormAttachment(btnSelectAll, -10);
		fd.bottom = new FormAttachment(100, -10);
		comboOpen.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 15);
		fd.left = new FormAttachment(0, 5);
		labelDest.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 14);
		fd.left = new FormAttachment(labelDest, 5);
		fd.right = new FormAttachment(btnFolderBrowse, -10);
		textDestFolder.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 13);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnFolderBrowse.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDest, 25);
		fd.left = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		btnOverWrite.setLayoutData(fd);

		tableCMSISFiles.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Only check-box toggles change the selection; plain row selection is ignored.
				// Checking appends the row's file once and unchecking removes it. The combo and
				// messages are then rebuilt.
				if (e.detail != SWT.CHECK)
				{
					return;
				}
				TableItem item = (TableItem) e.item;
				File f = (File) item.getData();
				boolean isChecked = item.getChecked();
				if (isChecked)
				{
					if (!selectedFiles.contains(f))
					{
						selectedFiles.add(f);
					}
				}
				else
				{
					selectedFiles.remove(f);
				}
				updateFileItems();
				validateDialogContent();
			}
		});

		btnSelectAll.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The list is rebuilt from every row in table order, so after Select All the combo
				// follows table order rather than check order.
				selectedFiles.clear();
				for (TableItem item : tableCMSISFiles.getItems())
				{
					item.setChecked(true);
					File f = (File) item.getData();
					selectedFiles.add(f);
				}

				updateFileItems();
				validateDialogContent();
				btnSelectAll.setEnabled(false);
				btnDeselectAll.setEnabled(true);
			}
		});

		btnDeselectAll.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				for (TableItem item : tableCMSISFiles.getItems())
				{
					item.setChecked(false);
				}
				selectedFiles.clear();
				updateFileItems();
				validateDialogContent();
				btnSelectAll.setEnabled(true);
				btnDeselectAll.setEnabled(false);
			}
		});

		textDirectory.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the field re-checks the typed path, and searches it if it changed.
				notExistDirectory();
			}
		});

		textDirectory.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Pressing Enter checks the path without leaving the field.
				if (e.keyCode == SWT.CR)
				{
					notExistDirectory();
				}
			}
		});

		// selecting the source folder to search CMSIS-SVD files
		btnDirBrowse.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// The dialog opens at the directory of the last search, read from the preference
				// store.
				dialog.setFilterPath(store.getString(CMSISImportPage.defaultPath));
				dialog.setText(Messages.getString("CMSISImportPage.SelectDialogTitle"));//$NON-NLS-1$
				dialog.setMessage(Messages.getString("CMSISImportPage.SelectDialogDescription"));//$NON-NLS-1$
				String dir = dialog.open();
				if (dir != null)
				{
					File f = new File(dir);
					// A directory that differs from the last one is searched at once. If doBrowse
					// did not search because the path is missing, needBrowse is false and
					// notExistDirectory reports why. Choosing the same directory again only
					// re-validates.
					if (!f.equals(lastDirectory))
					{
						textDirectory.setText(dir);
						lastDirectory = f;
						doBrowse(f);
						if (!needBrowse)
							notExistDirectory();
					}
					else
					{
						notExistDirectory();
					}
				}
			}
		});

		comboOpen.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Index 0 is the blank entry. Index i maps to selectedFiles[i-1], matching how
				// updateFileItems fills the combo; for example, index 2 picks the second checked
				// file.
				int idx = comboOpen.getSelectionIndex();
				if (idx > 0)
				{
					openedFile = selectedFiles.get(idx - 1);
				}
				else
				{
					openedFile = null;
				}
			}
		});

		textDestFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Every change of the text replaces containerPath, including text set by
				// initialize and selectDestFolder, so the field and the path stay in step.
				containerPath = new Path(textDestFolder.getText());
				validateDialogContent();
			}
		});

		// selecting Browse button to change the current destination folder
		btnFolderBrowse.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectDestFolder();
			}
		});

		// select Overwrite check button to set whether existing files are overwritten
		btnOverWrite.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				overWrite = btnOverWrite.getSelection();
			}
		});

		// The page starts incomplete. initialize runs after the listeners exist, so its
		// destination text passes through the modify listener and sets containerPath.
		setPageComplete(false);
		initialize();
		setControl(c);
	}

	// To judge if the specified source directory exists
	private boolean notExistDirectory()
	{
		// Returns true after clearing the table, the selection and the open file when the typed
		// path does not exist or ends with a space. An existing path that differs from
		// lastDirectory is searched; an unchanged one is only re-validated.
		setErrorMessage(null);
		String dirct = textDirectory.getText();
		File f = new File(dirct);
		if (!f.exists() || dirct.endsWith(" "))//$NON-NLS-1$
		{
			// The bad path is stored so that typing the earlier good directory again counts as a
			// change and runs a fresh search.
			lastDirectory = f;
			selectedFiles.clear();
			tableCMSISFiles.removeAll();
			openedFile = null;
			updateFileItems();

			// An empty field is not reported as an error. It only resets needBrowse so that no
			// "nothing found" message appears later.
			if (!Tools.isEmpty(dirct))
			{
				updateMessages(Messages.getString("CMSISImportPage.ErrorDirNotExist"));//$NON-NLS-1$
			}
			else
			{
				needBrowse = false;
			}

			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			setPageComplete(false);
			return true;
		}
		else if (!f.equals(lastDirectory))
		{
			lastDirectory = f;
			doBrowse(f);
		}
		else
		{
			validateDialogContent();
		}
		return false;
	}

	private boolean validateDestFolder()
	{
		// Checks run in this order and stop at the first failure: rows exist but none are checked,
		// the path is empty, the member is neither a project nor a folder, no member exists, and
		// the member is not accessible.
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
		int sizeSelFiles = selectedFiles.size();
		int size = tableCMSISFiles.getItemCount();
		if (sizeSelFiles == 0 && size > 0)
		{
			updateMessages(Messages.getString("CMSISImportPage.ErrorSelectEmpty"));//$NON-NLS-1$
			return false;
		}

		if (containerPath == null || containerPath.toString().length() == 0)
		{
			updateMessages(Messages.getString("CMSISImportPage.ErrorNoDestFolder"));//$NON-NLS-1$
			return false;
		}
		else if (container != null && ((container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0))
		{
			updateMessages(Messages.getString("CMSISImportPage.ErrorDestFolderInvalid"));//$NON-NLS-1$
			return false;
		}
		else if (container == null)
		{
			updateMessages(Messages.getString("CMSISImportPage.ErrorDestFolderNotExist"));//$NON-NLS-1$
			return false;
		}
		else if (!container.isAccessible())
		{
			updateMessages(Messages.getString("CMSISImportPage.ErrorAccessable"));//$NON-NLS-1$
			return false;
		}

		return true;
	}

	// To verify the information in the dialog items
	private void validateDialogContent()
	{
		// With nothing checked, the page stays incomplete and reports, in priority order: a
		// finished search with no rows, then rows with none checked. With no rows and no search, a
		// valid destination only clears the error.
		int sizeSelFiles = selectedFiles.size();
		int size = tableCMSISFiles.getItemCount();
		if (sizeSelFiles == 0)
		{
			setPageComplete(false);
			btnDeselectAll.setEnabled(false);

			if (needBrowse && size == 0)
			{
				btnSelectAll.setEnabled(false);
				updateMessages(Messages.getString("CMSISImportPage.ErrorNoCMSISFound"));//$NON-NLS-1$
				return;
			}
			else if (size > 0)
			{
				btnSelectAll.setEnabled(true);
				updateMessages(Messages.getString("CMSISImportPage.ErrorSelectEmpty"));//$NON-NLS-1$
				return;
			}

			if (!validateDestFolder())
			{
				return;
			}
			else
			{
				setErrorMessage(null);
				return;
			}
		}
		else if (sizeSelFiles > 0 && sizeSelFiles < size)
		{
			btnSelectAll.setEnabled(true);
			btnDeselectAll.setEnabled(true);
		}

		if (sizeSelFiles == size)
		{
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(true);
		}

		if (!validateDestFolder())
		{
			return;
		}
		else
		{
			// A null message clears the error and marks the page complete.
			updateMessages(null);
		}
	}

	// Set ErrorMessage on the dialog
	private void updateMessages(String message)
	{
		setErrorMessage(message);
		// Any message blocks completion; only null completes the page.
		setPageComplete((message == null));
	}

	private void doBrowse(final File dir)
	{
		if (dir != null && dir.exists())
		{
			// Kick off a background search
			store.setValue(defaultPath, dir.getPath());

			browser = new CMSISFileBrowser();

			// The runnable touches only browser and needBrowse, not widgets, because the container
			// runs it forked. The table is filled afterwards from the calling thread.
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						browser.browseFiles(dir, monitor);
					}
					catch (Exception e)
					{
						// Any exception ends the search without a message. The finally block still
						// sets needBrowse, so whatever was collected so far is shown.
						return;
					}
					finally
					{
						monitor.done();
						needBrowse = true;
					}
				}
			};

			try
			{
				// run returns only when the runnable has ended, so setDataToTable below sees the
				// full result list, or the partial one left by cancellation.
				getContainer().run(true, true, runnable);

			}
			catch (InterruptedException ie)
			{
				Log.error(ie.getLocalizedMessage(), ie);
			}
			catch (InvocationTargetException ie)
			{
				Log.error(ie.getLocalizedMessage(), ie);
			}

			setDataToTable(dir);
			validateDialogContent();
		}
		else
		{
			needBrowse = false;
		}
	}

	private void setDataToTable(final File file)
	{
		// The old selection and open file are dropped, and the combo is reset to its blank entry,
		// before the rows are replaced.
		openedFile = null;
		selectedFiles.clear();
		updateFileItems();
		tableCMSISFiles.removeAll();

		File[] cmsisFiles = browser.getFiles();
		// File.toURI ends a directory's path with a slash, so substring(len) gives the path below
		// the searched directory. Example: searching /data/svd and finding /data/svd/st/a.svd
		// shows st/a.svd.
		int len = file.toURI().getPath().length();
		for (final File f : cmsisFiles)
		{
			TableItem item = new TableItem(tableCMSISFiles, SWT.NONE);
			item.setData(f);
			if (f.getParent().equals(file.getParent()))
			{
				item.setText(f.getName());
			}
			else
			{
				item.setText(f.toURI().getPath().substring(len));
			}
			item.setChecked(false);
		}

		// Select All is enabled only when the search produced rows. Deselect All waits until
		// something is checked.
		if (tableCMSISFiles.getItemCount() > 0)
		{
			btnSelectAll.setEnabled(true);
		}
	}

	private void updateFileItems()
	{
		// The combo mirrors selectedFiles behind a blank first entry and shows only file names.
		// The current openedFile is kept if it is still checked. Otherwise the first checked file
		// becomes the default, or none when nothing is checked.
		comboOpen.removeAll();
		comboOpen.add(""); //$NON-NLS-1$
		for (File file : selectedFiles)
		{
			comboOpen.add(file.getName());
		}

		if (openedFile != null && selectedFiles.contains(openedFile))
		{
			comboOpen.setText(openedFile.getName());
		}
		else if (selectedFiles.size() > 0)
		{
			comboOpen.select(1);
			openedFile = selectedFiles.get(0);
		}
		else
		{
			comboOpen.select(0);
			openedFile = null;
		}
	}

	/**
	 * Get String width by Character
	 * 
	 * @param string
	 *            which will be measured
	 * @param font
	 *            which Font will be measured
	 * @return width of accumulating all the character length
	 */
	private int getStringWidth(String string, Font font)
	{
		// Sums per-character advance widths measured with a temporary shell and label. Disposing
		// the shell also disposes the label, so nothing outlives the call.
		int width = 0;
		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
		GC gc = new GC(label);
		for (int i = 0; i < string.length(); i++)
		{
			char c = string.charAt(i);
			width += gc.getAdvanceWidth(c);
		}
		gc.dispose();
		shell.dispose();
		return width;
	}

	private void initialize()
	{
		// Only a single selected workspace resource fills in the destination. A container is used
		// itself, and any other resource gives its parent.
		if (selection != null && (!selection.isEmpty()) && selection instanceof IStructuredSelection)
		{
			IStructuredSelection issel = (IStructuredSelection) selection;
			if (issel.size() > 1)
				return;
			Object obj = issel.getFirstElement();
			if (obj instanceof IResource)
			{
				IContainer container;
				if (obj instanceof IContainer)
				{
					container = (IContainer) obj;
				}
				else
				{
					container = ((IResource) obj).getParent();
				}
				String containerPath = container.getFullPath().toString();
				// The full path begins with "/", which is dropped so the field shows a form like
				// proj/svd; findMember on the workspace root resolves that relative form.
				if (containerPath.startsWith("/"))//$NON-NLS-1$
					containerPath = containerPath.substring(1);
				textDestFolder.setText(containerPath);
			}
		}
	}

	/**
	 * Uses standard container selection dialog to choose the new value for the container field.
	 */
	private void selectDestFolder()
	{
		// The dialog starts at the current destination, climbing from a file up to its nearest
		// container. A missing member leaves null.
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);

		while (!(container instanceof IContainer) && container != null)
		{
			container = container.getParent();
		}

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), (IContainer) container, true,
				Messages.getString("CMSISImportPage.SelectDestFolder"));//$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK)
		{
			Object[] result = dialog.getResult();
			if (result.length == 1)
			{
				// Setting the text below also fires the modify listener, which rebuilds
				// containerPath from the text without the leading slash.
				containerPath = (Path) result[0];
				String pathString = containerPath.toString();
				if (pathString.startsWith("/"))//$NON-NLS-1$
					pathString = pathString.substring(1);
				textDestFolder.setText(pathString);
			}
		}
	}

	public Path getContainerPath()
	{
		return containerPath;
	}

	public boolean isComplete()
	{
		// True only when the page is complete and at least one file is checked.
		return (isPageComplete() && selectedFiles.size() > 0);
	}

	public File[] getCMSISFiles()
	{
		// Returns a new array of the checked files, in selection order.
		return selectedFiles.toArray(new File[0]);
	}

	public File getOpenedFile()
	{
		return openedFile;
	}

	public boolean overWrite()
	{
		return overWrite;
	}

	@Override
	public void performHelp()
	{
		// Opens the help topic registered under this context id.
		PlatformUI.getWorkbench().getHelpSystem()
				.displayHelp("com.belbelio.targetconfigurationeditor.docs.help_cmsisimport");//$NON-NLS-1$
	}
}
