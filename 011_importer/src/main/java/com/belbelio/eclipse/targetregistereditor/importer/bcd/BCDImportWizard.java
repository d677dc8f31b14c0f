/*
 * Imports the .bcd files picked on the import page into .tcf files in a workspace container, then
 * splits each result into separate files. performFinish runs a cancelable operation that handles
 * one file at a time. A worker thread resolves includes among sibling .bcd files, transforms the
 * data, builds targets on the UI thread and splits the output, while the operation thread polls it
 * every 100 ms. The written files are collected in a File-to-IFile map, which a background job
 * then uses to create markers. The fields isCanceled, incFiles, splitResult, resolverMap and
 * openedIfile carry state between these steps and threads.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.importer.share.MarkerCreater;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class BCDImportWizard extends Wizard implements IImportWizard {
	/**
	 * Help context attached to the page container in createPageControls.
	 */
	protected static final String HelpBCDImport = "com.belbelio.targetconfigurationeditor.docs.help_bcdimport"; //$NON-NLS-1$
	private ImportPage importPage;
	private ISelection selection;
	/**
	 * Set together with openedTCFfile when an imported file equals the page's opened file;
	 * openFiles reads both after the loop.
	 */
	private IFile openedIfile;
	private File openedTCFfile;
	/**
	 * Last container found by createTcfFile; openFiles saves the editors of this resource.
	 */
	private IResource resource;
	private StringBuffer info = new StringBuffer();
	/**
	 * Include files gathered by initTarget for the current .bcd file, excluding the .tcf itself;
	 * cleared per file and written by writeFile.
	 */
	private ArrayList<File> incFiles;
	/**
	 * Caches one IncludeFileBrowser per .bcd file; the shown code never clears it, so a file is
	 * scanned once for the wizard's lifetime.
	 */
	private HashMap<File, IncludeFileBrowser> resolverMap;
	/**
	 * Holds the .bcd files on the current doBrowse recursion chain; a file already in it is not
	 * browsed again, which stops include cycles.
	 */
	private HashSet<File> browsing = new HashSet<File>();
	/**
	 * Written by the worker thread and read on the operation thread only after the polling loop
	 * has seen done.
	 */
	private File[] splitResult;

	private final static String bcdExt = ".bcd"; //$NON-NLS-1$
	private final static String tcfExt = ".tcf"; //$NON-NLS-1$

	/**
	 * Set from dialogs on the UI thread and from the polling loop; performFinish returns its
	 * negation.
	 */
	private boolean isCanceled;

	/**
	 * File Size > MAX_FILE_SIZE, a message will be displayed
	 */
	private final static long MAX_FILE_SIZE = 10;// MB

	/**
	 * Equals 1 MB
	 */
	private final static long SIZE_MB = 1024 * 1024;

	/**
	 * Constructor for ImportWizard.
	 */
	public BCDImportWizard() {
		super();
		// Needed because performFinish forks a cancelable operation that reports progress.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("BCDImportWizard.Title")); //$NON-NLS-1$
		// Created once per wizard, not per finish, so resolvers are reused across finishes.
		resolverMap = new HashMap<File, IncludeFileBrowser>();
		incFiles = new ArrayList<File>();
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// init stores the selection; it has to run before addPages for the page to receive it.
		importPage = new ImportPage(selection);
		addPage(importPage);
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(pageContainer, HelpBCDImport);
	}

	public boolean canFinish() {
		// The page's own completion check gates Finish before the default page checks.
		if (!importPage.isComplete())
			return false;
		else
			return super.canFinish();
	}

	public void dispose() {
		super.dispose();
		// initTarget also clears TransformerManager after each file; this clears anything left
		// when the wizard closes.
		TransformerManager.clear();
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */
	public boolean performFinish() {
		// Reset so that a cancel from an earlier finish does not carry over.
		isCanceled = false;

		// Page values are captured here, before the operation is forked to another thread.
		final File[] files = importPage.getBcdFiles();
		final File openedBCDfile = importPage.getOpenedFile();
		final boolean overWrite = importPage.overWrite();
		final Path containerPath = importPage.getContainerPath();
		// Collects every written local file with its workspace handle; createMarker works through
		// it after the operation ends.
		final HashMap<File, IFile> map = new HashMap<File, IFile>();

		IRunnableWithProgress op = new IRunnableWithProgress() {
			// done and failed are volatile because the worker thread writes them while the
			// operation thread polls; started is only touched by the operation thread.
			private volatile boolean done;
			private boolean started;
			private volatile boolean failed;

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				final int totalWork = getTotalWork(files);
				monitor.beginTask(
						Messages.getString("BCDImportWizard.ImportData"), totalWork); //$NON-NLS-1$
				try {
					// create a new console to record log messages
					ProblemConsole.openConsole();

					for (int i = 0; i < files.length; i++) {
						final File bcdFile = files[i];
						// Cleared so that includes of the previous .bcd file are not written again
						// for this one.
						incFiles.clear();

						// print start messages
						ProblemConsole.printStartMessage(bcdFile);

						String name = bcdFile.getName();

						monitor
								.setTaskName(Messages
										.getString("BCDImportWizard.ImportData") + name + Messages.getString("BCDImportWizard.Wait")); //$NON-NLS-1$ //$NON-NLS-2$

						// May show a size warning and set isCanceled; returning here also skips
						// every later file.
						checkContinue(bcdFile);

						if (isCanceled) {
							return;
						}

						final IncludeFileMapper mapper = new IncludeFileMapper(bcdFile);

						// A name without a dot makes lastIndexOf return -1 and substring throw;
						// the outer catch logs this, which ends the whole import.
						name = name.substring(0, name.lastIndexOf("."));

						String fileName = name + tcfExt;
						// Throws CoreException when the container is missing, which ends the loop
						// through the outer catch.
						IFile ifile = createTcfFile(containerPath, fileName);
						// The existence prompt appears only when overwriting is not allowed;
						// declining it cancels the import.
						if (!overWrite) {
							checkExist(ifile);
						}

						if (isCanceled) {
							return;
						}

						// Flags reset per file, because one anonymous operation object serves
						// every file.
						started = false;
						done = false;
						failed = false;

						final File tcfFile = ifile.getRawLocation().toFile();
						// The worker's order matters: includes are resolved into mapper before the
						// transformer uses it, and targets are built before the data is split.
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									doBrowse(bcdFile, mapper);
									new DataTransformer(bcdFile, tcfFile, mapper);
									initTarget(tcfFile, bcdFile);
									String dir = getSystemFile(containerPath);
									DataSpliter dataSpliter = DataFactory.createDataSpliter(dir, tcfFile, false, false);
									splitResult = dataSpliter.getResult();
								} catch (Exception e) {
									failed = true;
									ProblemConsole.printMessage(ProblemConsole.typeError,
											"Error: " //$NON-NLS-1$
													+ bcdFile.getName()
													+ ","//$NON-NLS-1$
													+ Messages.getString("TargetBcdReader.CouldNotParse") + bcdFile, //$NON-NLS-1$
											null, 0);
								} finally {
									// Set in finally so the polling loop also ends when parsing
									// throws. The error is logged, and the file is then
									// skipped.
									done = true;
								}
							}
						});

						// On its first pass the loop starts the thread, so a cancel seen before
						// that never starts it. Each 100 ms tick reports one unit of work.
						// interrupt only signals the worker; the loop stops waiting at once.
						while (true) {
							if (monitor.isCanceled()) {
								thread.interrupt();
								isCanceled = true;
								break;
							}
							if (done) {
								break;
							}
							if (!started) {
								thread.start();
								started = true;
							}

							// An interrupt here throws InterruptedException, which the outer catch
							// logs.
							Thread.sleep(100);
							monitor.worked(1);
						}

						if (isCanceled) {
							return;
						}

						// A failed file writes nothing and does not add to the map; the loop moves
						// on to the next file.
						if (failed) {
							ProblemConsole.printEndMessage(bcdFile);
							ProblemConsole.addHyperLink();
							continue;
						}

						// Writes the main .tcf and its includes, then the split files, and hides
						// the split files' folders; all of these rely on splitResult from the
						// worker.
						writeFile(tcfFile, ifile, containerPath, map);
						writeSplitedFile(map);
						hideFolder(splitResult);
						// On the last file the remaining work is reported so the bar fills.
						if (i == (files.length - 1)) {
							monitor.worked(totalWork);
						}

						if (bcdFile.equals(openedBCDfile)) {
							openedIfile = ifile;
							openedTCFfile = tcfFile;
						}

						ProblemConsole.printEndMessage(bcdFile);
						ProblemConsole.addHyperLink();
					}

					// Runs asynchronously on the UI thread after every file is done.
					openFiles();
				} catch (Exception e) {
					ProblemConsole.printMessage(ProblemConsole.typeError,
							e.getLocalizedMessage(), null, 0);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// Forked and cancelable; this call blocks until op returns.
			getContainer().run(true, true, op);
		} catch (Exception e) {
			ProblemConsole.printMessage(ProblemConsole.typeError, e
					.getLocalizedMessage(), null, 0);
		}

		if (isCanceled) {
			ProblemConsole.printCancelMessage();
		}

		ProblemConsole.clear();
		// Markers are created only after the operation has finished writing every file in map.
		createMarker(map);

		// Returning false keeps the wizard open after a cancel.
		return !isCanceled;
	}

	private void initTarget(final File tcfFile, final File bcdFile) {
		// syncExec runs this on the UI thread and blocks the worker until it completes. Each
		// target gets its boards and include files; only targets with includes are validated. An
		// include that fails is logged and the loop goes on to the next one.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				TargetBoard[] allTargets = TransformerManager.getAllTargets();
				for (TargetBoard target : allTargets) {
					target.setBoards(TransformerManager.getBoards(target));
					File[] incs = TransformerManager.getIncs(target);
					if (incs != null) {
						for (File inc : incs) {
							try {
								target.addIncludeFile(inc);
								if (!inc.equals(tcfFile) && !incFiles.contains(inc)) {
									incFiles.add(inc);
								}
							} catch (Exception e) {
								ProblemConsole.printMessage(ProblemConsole.typeError, Messages
										.getString("TargetBcdReader.CouldNotParse") //$NON-NLS-1$
										+ bcdFile, null, 0);
							}
						}

						target.validateData();
					}
				}

				// Cleared so the next .bcd file starts with no targets from this one.
				TransformerManager.clear();
			}
		});
	}

	private void writeSplitedFile(HashMap<File, IFile> map) throws Exception {
		// Each split file is mapped to its workspace handle (getWorkspaceFile creates any missing
		// folders) before it is written.
		for (File file : splitResult) {
			IFile ifile = getWorkspaceFile(file);
			map.put(file, ifile);

			// The stream is closed in finally, even when createXMLWriter throws.
			OutputStream outputStream = new FileOutputStream(file);
			try {
				XMLFactory.createXMLWriter(file, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}

			// Refreshes the file and its siblings so that files written through java.io become
			// visible in the workspace.
			refreshLocal(ifile);
		}
	}

	// hide the folder on windows
	private void hideFolder(File[] result) {
		// Runs attrib +H on each split file's parent folder that is not already hidden.
		// getSystemType reports "windows" for any OS that is not Linux, and errors from exec are
		// ignored. The process is not waited for.
		for (File file : result) {
			File parentFile= file.getParentFile();
			if (!parentFile.isHidden()) {
				try {
					if (getSystemType().equals("windows")) { //$NON-NLS-1$
						Runtime.getRuntime().exec(new String[] { "attrib", "+H", parentFile.getAbsolutePath() }); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private String getSystemType() {
		// For example "Linux" becomes "linux", while "Mac OS X" falls through to "windows".
		if (System.getProperty("os.name").toLowerCase().contains("linux")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "linux"; //$NON-NLS-1$
		} else {
			return "windows"; //$NON-NLS-1$
		}
	}

	private void refreshLocal(IFile ifile) throws CoreException {
		ifile.refreshLocal(IResource.DEPTH_ZERO, null);
		IContainer parent = ifile.getParent();
		// Each member of the parent is refreshed at depth zero, so siblings written outside the
		// workspace API show up.
		for (IResource res : parent.members()) {
			res.refreshLocal(IResource.DEPTH_ZERO, null);
		}
	}

	private void writeFile(File tcfFile, IFile ifile, Path path,
			HashMap<File, IFile> map) throws Exception {
		// The main file is mapped before it is written, so it still gets markers even if a later
		// include write throws.
		map.put(tcfFile, ifile);
		OutputStream outputStream = new FileOutputStream(tcfFile);
		try {
			XMLFactory.createXMLWriter(tcfFile, outputStream);
			outputStream.flush();
		} finally {
			outputStream.close();
		}
		ifile.refreshLocal(IResource.DEPTH_ZERO, null);

		// Rebuilt per file with one "-name" line for each include.
		info = new StringBuffer();
		for (File f : incFiles) {
			info.append("-" + f.getName() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

			// Each include is placed in the same container under its own name, with the case
			// matched to an existing file by createTcfFile.
			IFile iIncFile = createTcfFile(path, f.getName());
			File incFile = iIncFile.getRawLocation().toFile();

			map.put(incFile, iIncFile);
			outputStream = new FileOutputStream(incFile);
			try {
				XMLFactory.createXMLWriter(incFile, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			iIncFile.refreshLocal(IResource.DEPTH_ZERO, null);
		}
	}

	private void createMarker(final HashMap<File, IFile> map) {
		// An empty map means nothing was written, so no job is scheduled.
		if (map.size() == 0) {
			return;
		}

		final ArrayList<IFile> openedFiles = new ArrayList<IFile>();
		// Open editors are snapshotted here, on the calling thread, before the job runs in the
		// background; files open in an editor get no markers from it.
		initOpenedFiles(openedFiles);

		Job job = new Job("Building workspace") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				for (File file : map.keySet()) {
					IFile ifile = map.get(file);
					if (openedFiles.contains(ifile)) {
						continue;
					}

					TargetBoard target = DataFactory.createTargetBoard(file);
					new MarkerCreater(ifile, target);
					// Each target is built only to create markers, and it is disposed right after.
					target.dispose();
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void initOpenedFiles(ArrayList<IFile> openedFiles) {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference editor : page.getEditorReferences()) {
			try {
				// Editors whose input cannot be restored throw PartInitException and are skipped.
				IEditorInput input = editor.getEditorInput();
				if (input instanceof IFileEditorInput) {
					openedFiles.add(((IFileEditorInput) input).getFile());
				}
			} catch (PartInitException e) {
			}
		}
	}

	/**
	 * Scale the 100 work to fit the task
	 */
	private int getTotalWork(File[] files) {
		int totalWork = 0;

		for (File f : files) {
			long fileSize = f.length();

			// change the scale down otherwise the number will be outside
			// of the max value of integer
			fileSize = (fileSize / 1024) * 100 / 1024;

			// file size larger than MAX_INT, change the total work to MAX_INT
			if (fileSize > Integer.MAX_VALUE) {
				totalWork = Integer.MAX_VALUE;
				break;
			}

			// we don't need workers so small
			if (fileSize < 1L) {
				fileSize = 1L;
			}

			totalWork = (int) (totalWork + fileSize);
		}

		return totalWork;
	}

	/**
	 * Check the file before importing
	 */
	private void checkContinue(final File bcdFile) {
		// if the file is big, warn user
		long size = getFileSize(bcdFile);
		if (size > MAX_FILE_SIZE) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog dlg = new MessageDialog(getShell(), Messages
							.getString("BCDImportWizard.Information"), //$NON-NLS-1$
							null, "The file " + bcdFile.getName() //$NON-NLS-1$
									+ " is very large, importing may take " + "several minutes.", //$NON-NLS-1$  //$NON-NLS-2$
							MessageDialog.INFORMATION, BcdConstants.Buttons, 0);

					// open returns the index of the pressed button, with 0 treated as yes and 1 as
					// no. A yes also clears isCanceled. Any other value cancels only if close()
					// returns true.
					int proceed = dlg.open();
					// no
					if (proceed == 1) {
						isCanceled = true;
						return;
					}
					// yes
					else if (proceed == 0) {
						isCanceled = false;
						return;
					}
					// dialog dismissed otherwise
					else {
						if (dlg.close()) { // if the dialog is closed
							isCanceled = true;
							return;
						}
					}

				}
			});
		}
	}

	/**
	 * @param file
	 * @return the size of the file in MB
	 */
	private long getFileSize(File file) {
		long fileSize = file.length();
		// Integer division: 15.9 MB gives 15, and anything under 1 MB is reported as 1.
		long size = fileSize / SIZE_MB;

		// cap the size at Long.MAX_VALUE
		if (size > Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}

		// report at least 1 MB
		if (size < 1L) {
			return 1L;
		}

		return size;
	}

	private void checkExist(final IFile ifile) {
		// check if file is exist
		if (ifile.exists()) {

			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					// openConfirm returns true for OK, which leaves isCanceled unchanged.
					boolean proceed = MessageDialog.openConfirm(
							getShell(),
							Messages.getString("BCDImportWizard.Confirm"), //$NON-NLS-1$
							Messages.getString("BCDImportWizard.FileExist") //$NON-NLS-1$
									+ "\r\n- " + ifile.getName()); //$NON-NLS-1$
					if (!proceed) {
						isCanceled = true;
						return;
					}
				}
			});
		}
	}

	private void doBrowse(File bcdFile, IncludeFileMapper mapper)
			throws Exception {
		// The cached browser lists the include names this file cannot resolve on its own.
		IncludeFileBrowser resolver = resolverMap.get(bcdFile);
		if (resolver == null) {
			resolver = new IncludeFileBrowser(bcdFile);
			resolverMap.put(bcdFile, resolver);
		}

		String[] incBoards = resolver.getUnresolved();

		if (incBoards == null) {
			return;
		} else {
			for (String name : incBoards) {
				// Only .bcd files in the same folder (extension matched case-insensitively) are
				// searched; if listFiles returns null the name is neither resolved nor reported.
				File[] files = bcdFile.getParentFile().listFiles(
						new FileFilter() {
							public boolean accept(File pathname) {
								if (pathname.isFile()
										&& pathname.getName().toLowerCase()
												.endsWith(bcdExt)) {
									return true;
								}

								return false;
							}
						});// list .bcd file in the same folder
				if (files != null) {
					boolean resolved = false;

					// The first sibling that contains the name wins. Its includes are browsed
					// recursively with a sub-mapper, while bcdFile sits in browsing. If A needs B
					// and B needs A, B's search finds A already in browsing and does not recurse.
					for (File f : files) {
						if (f.equals(bcdFile))
							continue;
						resolver = resolverMap.get(f);
						if (resolver == null) {
							resolver = new IncludeFileBrowser(f);
							resolverMap.put(f, resolver);
						}

						if (resolver.contains(name)) {
							resolved = true;
							mapper.addIncludeFile(f);
							if (!browsing.contains(f)) {
								IncludeFileMapper m = mapper.getMapper(f);
								browsing.add(bcdFile);
								try {
									doBrowse(f, m);
								} finally {
									browsing.remove(bcdFile);
								}
							}
							break;
						}
					}

					if (!resolved) {
						ProblemConsole
								.printMessage(
										ProblemConsole.typeError,
										Messages.getString("ImportPage.CanNotResolve") + name + " - " + bcdFile, //$NON-NLS-1$ //$NON-NLS-2$
										null, 0);
					}
				}
			}
		}
	}

	/**
	 * Finds the container and returns the handle of the tcf file in it.
	 */
	private IFile createTcfFile(Path containerName, String tcfFileName)
			throws CoreException {
		// retrieve the file handle from the workspace root
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Stored in the field for openFiles as well as used here.
		resource = root.findMember(containerName);
		if (resource != null && resource.exists() && resource instanceof IContainer) {
			IContainer container = (IContainer) resource;

			// if the file exists, use the name has the same case as the one in
			// the workspace
			// windows OS will not separate between tcf and Tcf
			File file = new File(resource.getLocationURI());
			if (file.exists() && file.isDirectory()) {
				// Matches an existing file case-insensitively: with "Board.TCF" present,
				// "board.tcf" becomes "Board.TCF", so the existing file is reused.
				for (File f : file.listFiles()) {
					if (f.getName().equalsIgnoreCase(tcfFileName)) {
						tcfFileName = f.getName();
						break;
					}
				}
			}

			IFile ifile = container.getFile(new Path(tcfFileName));
			return ifile;
		} else {
			String message = Messages.getString("BCDImportWizard.PathNotExist") //$NON-NLS-1$
					+ containerName;
			throw new CoreException(new Status(IStatus.ERROR,
					"com.belbelio.targetconfigurationeditor.bcdimporter", message)); //$NON-NLS-1$
		}
	}

	private String getSystemFile(Path containerPath) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource res = root.findMember(containerPath);
		// Returns the container's file system path, which DataSpliter uses as its output
		// directory.
		if (res.exists() && res instanceof IContainer) {
			return new File(res.getLocationURI()).getAbsolutePath();
		} else {
			String message = Messages.getString("BCDImportWizard.PathNotExist") //$NON-NLS-1$
					+ containerPath;
			throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.targetconfigurationeditor.bcdimporter", message)); //$NON-NLS-1$
		}
	}

	/**
	 * Uses the first workspace file mapped to the location. It creates each missing folder below
	 * the first existing ancestor, the outermost first.
	 */
	private IFile getWorkspaceFile(File file) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] ifiles = root.findFilesForLocationURI(file.toURI());
		IFile ifile = ifiles[0];

		IContainer parent = ifile.getParent();
		if (parent == null) {
			return ifile;
		}
		// Creates the missing ancestors from the outermost down. For a missing a/b/c where a
		// exists, the inner loop climbs to b and creates it, then c on the next pass. A missing
		// container that is not a folder stops the loop.
		while (!parent.exists()) {
			IContainer missing = parent;
			while (!missing.getParent().exists()) {
				missing = missing.getParent();
			}
			if (missing.getType() == IResource.FOLDER) {
				IFolder folder = (IFolder) missing;
				folder.create(true, true, null);
			} else {
				break;
			}
		}
		return ifile;
	}

	private void openFiles() {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				try {
					// Nothing is opened unless the page's opened file was imported successfully.
					if (openedIfile == null) {
						return;
					}

					IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
					TargetBoard target = DataFactory.createTargetBoard(openedTCFfile);
					// The includes of the opened file are looked up by name in its folder and
					// opened before the main file.
					for (File file : target.getAllIncludeFiles()) {
						IFile f = openedIfile.getParent().getFile(new Path(file.getName()));
						if (f != null && f.exists()) {
							openEditor(page, f);
						}
					}
					openEditor(page, openedIfile);
				} catch (Exception e) {
					ProblemConsole.printMessage(ProblemConsole.typeError, e
							.getLocalizedMessage(), null, 0);
				} finally {
					if (resource != null) {
						// Saves the editors of the last container without asking, and runs even
						// when opening fails.
						IDE.saveAllEditors(new IResource[] { resource }, false);
					}
				}
			}
		});
	}

	private void openEditor(IWorkbenchPage page, IFile file) {
		try {
			IDE.openEditor(page, file, false);
		} catch (Exception e) {
			// A failure to open is logged, and the caller goes on opening the remaining files.
			ProblemConsole.printMessage(ProblemConsole.typeError, "Error: " + file.getName()
							+ ","//$NON-NLS-1$
							+ "Could not open file: " //$NON-NLS-1$
							+ file, null, 0);
		}
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Stored for addPages, which passes it to the import page.
		this.selection = selection;
	}
}
