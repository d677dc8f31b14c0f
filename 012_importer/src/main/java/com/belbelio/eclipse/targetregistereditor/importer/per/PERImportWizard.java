/*
 * Imports one or more PER script files into a workspace container as tcf files. performFinish
 * collects the page's choices and runs a cancelable operation off the UI thread. For each script,
 * that operation may ask about size and overwriting, then runs a PERParser on its own thread while
 * polling the monitor. It wraps the parsed board in a device target, splits it into extra files,
 * and writes the tcf and split files as XML. Dialogs and the split step go through
 * Display.syncExec, and the fields isCanceled, splitResult and resource carry state between steps.
 * After the run, markers are built in a background job, and the file matching the page's opened
 * file is shown in an editor.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.importer.share.Log;
import com.belbelio.eclipse.targetregistereditor.importer.share.MarkerCreater;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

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

/**
 * Import wizard for PER formatted files. For each selected file it:
 * 1. Parses the selected per formatted file and then splits it into corresponding files.
 * 2. Stores the result in the file with tcf extension.
 */

public class PERImportWizard extends Wizard implements IImportWizard {
	protected static final String HelpPERImport = "com.belbelio.targetconfigurationeditor.docs.help_perimport";
	private PERImportPage importPage;
	private ISelection selection;
	/**
	 * Workspace file for the script equal to the page's opened file; it is set during the run and
	 * opened in an editor at its end.
	 */
	private IFile openedIfile;
	/**
	 * Set by the monitor or by the size and overwrite dialogs. A true value stops the loop and
	 * makes performFinish return false.
	 */
	private boolean isCanceled;
	/**
	 * Container found by the last createTcfFile call; openEditor saves the editors on it.
	 */
	private IResource resource;
	/**
	 * Files produced by the split step for the current script. The UI-thread runnable writes this
	 * field, and writeSplitedFile and hideFolder read it right after. It is empty if splitting
	 * failed.
	 */
	private File[] splitResult;
	private static final String tcfExt=".tcf";
	/**
	 * Compared with getFileSize, so this value counts whole megabytes.
	 */
	private static final long MAX_FILE_SIZE=10; // 10M
	private static final long SIZE_MB=1024*1024;
	
	/**
	 * Constructor for PERImportWizard.
	 */
	public PERImportWizard() {
		super();
		
		// Lets getContainer().run show progress and a Cancel button for the import operation.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("PERWizard.Title"));
	}
	
	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages() {
		importPage=new PERImportPage(selection);
		addPage(importPage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, HelpPERImport);
	}
	
	@Override
	public boolean canFinish() {
		// The page's own completeness is checked before the default check over all pages.
		if(!importPage.isComplete()){
			return false;
		}
		return super.canFinish();
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 * We will create an operation and run it using wizard as execution context.
	 */
	@Override
	public boolean performFinish() {
		isCanceled=false;
		final File[] files=importPage.getPERScripts();
		final File openedHfile=importPage.getOpenedFile();
		final boolean overWrite=importPage.overWrite();
		final Path containerPath=importPage.getContainerPath();
		// Maps each written tcf or split file to its workspace handle for marker creation after
		// the run. The tcf for the script matching the opened file is left out.
		final HashMap<File,IFile> map=new HashMap<File,IFile>();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			private boolean started=false;
			@Override
			public void run(IProgressMonitor monitor)throws InvocationTargetException, InterruptedException {
				// Work units are hundredths of a megabyte per file; the poll loop below adds one
				// unit per 100 ms tick.
				int totalWork=getTotalWork(files);
				monitor.beginTask(Messages.getString("PERWizard.ImportData"), totalWork);
				try {
					ProblemConsole.openConsole();
					for (int i=0;i<files.length;i++) {
						File script=files[i];
						ProblemConsole.printStartMessage(script);
						String name=script.getName();
						monitor.setTaskName(Messages.getString("PERWizard.ImportData")+name+Messages.getString("PERWizard.Wait"));
						checkContinue(script);
						if(isCanceled){
							return;
						}
						// Replaces the last extension with .tcf, so board.per becomes board.tcf. A
						// name without a dot makes substring throw, which ends the whole run in
						// the catch below.
						String fileName=name.substring(0,name.lastIndexOf("."))+tcfExt;
						IFile ifile=createTcfFile(containerPath,fileName);
						if(!overWrite){
							// Declining the overwrite prompt sets isCanceled, which stops the
							// whole import, not just this file.
							checkExist(ifile);
						}
						if(isCanceled){
							return ;
						}
						// Reset for each script so its new parser thread is started once, on the
						// first pass that is neither canceled nor done.
						started = false;
						final File tcfFile=ifile.getRawLocation().toFile();
						PERParser parser=new PERParser(script,tcfFile);
						Thread thread=new Thread(parser);
						// Polls every 100 ms. A canceled monitor interrupts the parser thread and
						// ends the run; otherwise the loop waits until isDone reports true.
						while(true){
							if(monitor.isCanceled()){
								thread.interrupt();
								isCanceled=true;
								break;
							}
							if (parser.isDone()) {
								break;
							}
							if (!started) {
								thread.start();
								started = true;
							}
							Thread.sleep(100);
							monitor.worked(1);
						}
						if(isCanceled){
							return;
						}
						final BoardData board=parser.getBoard();
						final TargetBoard target=DataFactory.createTargetBoard(tcfFile,true);
						target.setType(TargetType.Device);
						// Runs on the UI thread and blocks until it finishes, so splitResult is
						// set before the calls below read it.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								try {
									target.setBoards(new BoardData[] { board });
									String dir = getSystemFile(containerPath);
									DataSpliter dataSpliter = DataFactory.createDataSpliter(dir, tcfFile, false, false);
									splitResult = dataSpliter.getResult();
								} catch (Exception e) {
									splitResult = new File[0];
									Log.error(e.getMessage(), e); 
								}
							}
						});
						target.validateData();
						// The tcf file is written after validation, and its resource is then
						// refreshed so the workspace sees the new contents.
						OutputStream out=new FileOutputStream(tcfFile);
						try{
							XMLFactory.createXMLWriter(tcfFile,out);
							out.flush();
						}finally{
							out.close();
						}
						ifile.refreshLocal(IResource.DEPTH_ZERO,null);

						writeSplitedFile(map);
						hideFolder(splitResult);
						
						// On the last script the monitor is credited with the full total, so the
						// bar ends complete whatever the ticks reported.
						if (i==(files.length-1)) {
							monitor.worked(totalWork);
						}
						if(script.equals(openedHfile)) {
							openedIfile=ifile;
						}else {
							map.put(tcfFile,ifile);
						}
						ProblemConsole.printEndMessage(script);
						ProblemConsole.addHyperLink();
					}
					// open the opened tcf file in the editor.
					openEditor(openedIfile);
				} catch (Exception e) {
					// A failure in any script ends the whole loop here and is only reported to the
					// problem console.
					ProblemConsole.printMessage(ProblemConsole.typeError,e.getLocalizedMessage(), null, 0);
				}finally{
					monitor.done();
				}
			}
		};
		try {
			// fork=true runs the operation outside the UI thread, which is why its dialogs and the
			// split step use syncExec. cancelable=true enables the monitor's cancel flag.
			getContainer().run(true,true,op);
		} catch (InvocationTargetException e) {
			ProblemConsole.printMessage(ProblemConsole.typeError,e.getLocalizedMessage(), null, 0);
		} catch (InterruptedException e) {
			ProblemConsole.printMessage(ProblemConsole.typeError,e.getLocalizedMessage(), null, 0);
		}
		if(isCanceled){
			ProblemConsole.printCancelMessage();
		}
		ProblemConsole.clear();
		// Markers are still created after a cancel, for the files already written.
		createMarker(map);
		// Returning false on cancel keeps the wizard open.
		return !isCanceled;
	}
	
	//store the files that are opened in the editors.
	private void initOpenedFiles(ArrayList<IFile> openedFiles){
		// Only the active page of the active window is read, so this call must run on the UI
		// thread. Editors whose input fails to initialize are skipped.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for(IEditorReference editor:page.getEditorReferences()){
			try {
				IEditorInput input=editor.getEditorInput();
				if(input instanceof IFileEditorInput){
					openedFiles.add(((IFileEditorInput)input).getFile());
				}
			} catch (PartInitException e) {
			}
		}
	}
	/**
	 * Registers each split file in the map, writes it as XML, and refreshes it and its siblings.
	 * getWorkspaceFile first creates any missing workspace folders.
	 */
	private void writeSplitedFile(HashMap<File,IFile> map)throws Exception{
		for (File file:splitResult) {
			IFile ifile=getWorkspaceFile(file);
			map.put(file, ifile);
			OutputStream out=new FileOutputStream(file);
			try{
				XMLFactory.createXMLWriter(file,out);
				out.flush();
			}finally{
				out.close();
			}
			refreshLocal(ifile);
		}
	}
	private void hideFolder(File[] result) {
		for (File file : result) {
			File parentFile = file.getParentFile();
			// Only on a system reported as windows, an attrib +H process marks the split file's
			// parent folder hidden. Errors are ignored.
			if (!parentFile.isHidden()) {
				try {
					if (getSystemType().equals("windows")) {
						Runtime.getRuntime().exec(new String[] { "attrib", "+H", parentFile.getAbsolutePath() });
					}
				} catch (Exception e) {
				}
			}
		}
	}
	private String getSystemType() {
		// Any OS name not containing linux is reported as windows.
		String type = System.getProperty("os.name").toLowerCase();
		if (type.contains("linux")) {
			return "linux";
		} else {
			return "windows";
		}
	}
	
	private void refreshLocal(IFile ifile)throws CoreException {
		ifile.refreshLocal(IResource.DEPTH_ZERO,null);
		IContainer parent=ifile.getParent();
		// Refreshes the file and then every sibling in its folder, each at depth zero.
		for (IResource res:parent.members()) {
			res.refreshLocal(IResource.DEPTH_ZERO,null);
		}
	}
	
	private int getTotalWork(File[] files){
		int total=0;
		for(File f:files){
			// Hundredths of a megabyte, rounded down at each step. For a 5 MB file,
			// 5242880/1024=5120, times 100 is 512000, and divided by 1024 gives 500. A file under
			// about 10 KB gives 0, which is raised to 1.
			long sizeMb=(f.length()/1024)*100/1024;
			if(sizeMb>Integer.MAX_VALUE){
				return Integer.MAX_VALUE;
			}
			if (sizeMb<1) {
				sizeMb=1;
			}
			total+=sizeMb;
		}
		return total;
	}
	private void checkContinue(final File script){
		// getFileSize rounds down to whole megabytes with a minimum of 1. An 11 MB file therefore
		// prompts, but a 10.9 MB file counts as 10 and does not.
		if(getFileSize(script)>MAX_FILE_SIZE){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog dlg = new MessageDialog(getShell(), Messages.getString("PERWizard.Information"), 
							null,
							"The file "+script.getName()+" is very large, importing may take several minutes.",
							MessageDialog.INFORMATION,
							PERConstants.Buttons,
							0);
					int proceed = dlg.open();
					// Button index 1 cancels and index 0 continues. Any other result, such as
					// closing the dialog, cancels only if close() returns true.
					if (proceed == 1) {
						isCanceled = true;
						return;
					} else if (proceed == 0) {
						isCanceled = false;
						return;
					} else if (dlg.close()) {
						isCanceled = true;
						return;
					}
				}
			});
		}
	}
	private long getFileSize(File file){
		long size=file.length()/SIZE_MB;
		if(size>Long.MAX_VALUE){
			return Long.MAX_VALUE;
		}else if(size<1){
			return 1;
		}
		return size;
	}
	private void checkExist(final IFile ifile) {
		// An existing tcf file triggers a confirmation dialog on the UI thread.
		if(ifile.exists()){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					boolean proceed=MessageDialog.openConfirm(getShell(), 
							Messages.getString("PERWizard.Confirm"), 
							Messages.getString("PERWizard.FileExist")+"\r\n- "+ifile.getName());
					if (!proceed) {
						isCanceled = true;
						return;
					}
				}
			});
		}
	}
	
	private void createMarker(final HashMap<File,IFile> map){
		// There is nothing to mark when only the opened file, or no file, was written.
		if(map.size()==0){
			return;
		}
		final ArrayList<IFile> openedFiles=new ArrayList<IFile>();
		// Collected now on the UI thread, because the job runs later on a worker thread.
		initOpenedFiles(openedFiles);
		Job job=new Job("Building workspace"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Files open in an editor are skipped. Each other file is reloaded as a
				// TargetBoard, marked, and then disposed.
				for(File file:map.keySet()){
					IFile ifile=map.get(file);
					if(openedFiles.contains(ifile)){
						continue;
					}
					TargetBoard target = DataFactory.createTargetBoard(file);
					new MarkerCreater(ifile,target);
					target.dispose();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * Returns a handle for the tcf file in the given container, reusing the
	 * name of an existing file that differs only in case.
	 */
	
	private IFile createTcfFile(Path containerName,String tcfFileName)throws CoreException{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		resource = root.findMember(containerName);
		// The container must exist in the workspace; otherwise a CoreException stops the whole
		// run.
		if (resource != null && resource.exists() && (resource instanceof IContainer)) {
			IContainer container = (IContainer) resource;
			File file=new File(resource.getLocationURI());
			if(file.exists()&&file.isDirectory()){
				// A case-insensitive match reuses the name on disk. For board.tcf, an existing
				// Board.TCF is returned instead of a second file.
				for(File f:file.listFiles()){
					if(f.getName().equalsIgnoreCase(tcfFileName)){
						tcfFileName=f.getName();
						break;
					}
				}
			}
			IFile ifile = container.getFile(new Path(tcfFileName));
			return ifile;
		} else {
			String message = Messages.getString("PERWizard.PathNotExist") + containerName;
			throw new CoreException(new Status(IStatus.ERROR,"com.belbelio.targetconfigurationeditor.perimporter",message));
		}
	}
	
	private String getSystemFile(Path containerPath)throws CoreException{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource res = root.findMember(containerPath);
		// Resolves the container to its absolute file-system path, which is used as the split
		// output directory.
		if (res.exists() && (res instanceof IContainer)) {
			return new File(res.getLocationURI()).getAbsolutePath();
		} else {
			String message = Messages.getString("BCDImportWizard.PathNotExist") + containerPath;
			throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.targetconfigurationeditor.perimporter", message));
		}
	}
	
	private IFile getWorkspaceFile(File file)throws CoreException{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile[] ifiles=root.findFilesForLocationURI(file.toURI());
		// The first workspace file mapped to this location is used.
		IFile ifile=ifiles[0];

		IContainer parent=ifile.getParent();
		if(parent!=null){
			// Creates missing folders from the outermost one down, so each parent exists before
			// its child; non-folder containers are not created.
			while(!parent.exists()){
				IContainer missing=parent;
				// For a file in a/b/c where only a exists, the first pass creates a/b and the
				// second creates a/b/c.
				while(!missing.getParent().exists()){
					missing=missing.getParent();
				}
				if(missing.getType()==IResource.FOLDER){
					IFolder folder=(IFolder)missing;
					folder.create(true, true, null);
				}else{
					break;
				}
			}
		}
		return ifile;
	}
	/**
	 * Open an editor on the new file.
	 */
	private void openEditor(final IFile file) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// The file is null when no script matched the page's opened file, so nothing
					// is opened.
					if (file == null) {
						return;
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IDE.openEditor(page, file, true);
				} catch (Exception e) {
					ProblemConsole.printMessage(ProblemConsole.typeError,
							"Error: "+file.getName()+","+"Could not open file: " + file, null, 0);
				}finally{
					// Whether or not opening succeeded, editors on the last target container are
					// saved without a confirmation prompt.
					if(resource!=null){
						IDE.saveAllEditors(new IResource[]{resource},false);
					}
				}
			}
		});
	}
	
	/**
	 * Stores the workbench selection for initializing the import page.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
}
