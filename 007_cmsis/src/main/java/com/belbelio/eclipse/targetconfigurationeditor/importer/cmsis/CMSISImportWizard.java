/*
 * Imports selected CMSIS files into a workspace folder as .tcf target configuration files.
 * performFinish reads the page's choices and runs one cancelable operation; for each file it may
 * ask about size or overwriting, converts on a worker thread while polling the monitor, splits the
 * board data on the display thread, then writes and refreshes the main and split files. The shared
 * isCanceled flag, set by dialogs or the monitor, stops the loop. Files written, other than the
 * one for the page's opened file, go into a map that a background job uses to create markers; that
 * one file is opened in an editor instead.
 */
package com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis;

import com.belbelio.eclipse.targetregistereditor.importer.share.Log;
import com.belbelio.eclipse.targetregistereditor.importer.share.MarkerCreater;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;
import com.belbelio.eclipse.targetregistereditor.core.convert.CMSISTransferrer;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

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
import org.eclipse.osgi.util.NLS;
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

public class CMSISImportWizard extends Wizard implements IImportWizard {
	    
	/**
	 * Help context id attached to the page container in createPageControls.
	 */
	protected static final String	HelpCMSISImport	= "com.belbelio.targetconfigurationeditor.docs.help_cmsisimport";
	/**
	 * Labels for the large-file dialog; index 0 is Continue and index 1 is Cancel, matching the
	 * return codes tested in checkContinue.
	 */
	private static final String[]	Buttons	={"Continue","Cancel"};
	private CMSISImportPage importPage;
	private ISelection selection;
	private CMSISTransferrer cmsisTransferrer;
	/**
	 * Files produced by the DataSpliter for the current CMSIS file, consumed by writeSplitedFile
	 * and hideFolder.
	 */
	private File[] splitResult;
	/**
	 * Workspace file converted from the page's opened CMSIS file; openEditor opens it once the
	 * loop ends.
	 */
	private IFile openedFile;
	private static final String tcfExt = ".tcf";
	/**
	 * Written by the dialogs and by the monitor poll, read by the import loop; performFinish
	 * returns its negation.
	 */
	private boolean isCanceled;
	/**
	 * Container last resolved by createTcfFile; openEditor saves editors for it.
	 */
	private IResource resource;
	/**
	 * Limit in whole megabytes, compared with getFileSize; larger files show a continue-or-cancel
	 * dialog.
	 */
	private static final long MAX_FILE_SIZE = 10;
	private static final long SIZE_MB = 1024*1024;
	public CMSISImportWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("CMSISImportWizard.Title"));
	}
	/**
	 * The page gets the selection stored by init, so init must have run first.
	 */
	public void addPages() {
		importPage = new CMSISImportPage(selection);
		addPage(importPage);
	}
	
	
	public void createPageControls(Composite pageContainer) {
	    
	    super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, HelpCMSISImport);	
	}

	/**
	 * The page's own completeness check comes before the default page checks.
	 */
	public boolean canFinish(){
		if(!importPage.isComplete()){
			return false;
		}
		return super.canFinish();
	}
	
	
	public boolean performFinish() {
		isCanceled = false;
        final File[] files = importPage.getCMSISFiles();
        final File openedCMSISFile = importPage.getOpenedFile();
        final boolean overWrite = importPage.overWrite();
        final Path containerPath = importPage.getContainerPath();
        // Holds main .tcf files not opened in an editor, plus every split file, each mapped to its
        // workspace handle; createMarker reads it after the operation.
        final HashMap<File,IFile> map = new HashMap<File,IFile>();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				int totalWork = getTotalWork(files);
				monitor.beginTask(Messages.getString("CMSISImportWizard.ImportData"), totalWork);
				try {
					ProblemConsole.openConsole();
			        for(int i = 0; i < files.length; i++ ){ 
				        final File cmsisFile = files[i];
					    ProblemConsole.printStartMessage(cmsisFile);
			        	monitor.setTaskName(Messages.getString("CMSISImportWizard.ImportData")+cmsisFile.getName() +Messages.getString("CMSISImportWizard.Wait"));
			        	// A Cancel here ends the whole import, skipping any remaining files; the
			        	// finally block still calls monitor.done.
			        	checkContinue(cmsisFile);
						if (isCanceled){
							return;
						}
			        	final String name = cmsisFile.getName();
			        	// Replaces the last extension, so "core.svd" becomes "core.tcf"; a name
			        	// with no dot makes substring(0,-1) throw, which the outer catch reports
			        	// and which ends the loop.
			        	String fileName = name.substring(0,name.lastIndexOf("."))+tcfExt;

						IFile ifile = createTcfFile(containerPath, fileName);

						// With overwrite off, an existing target asks for confirmation and a
						// refusal cancels the import.
						if(!overWrite){
							checkExist(ifile);
						}
						if(isCanceled)
				            return;
				        // Holders let the anonymous Runnable set flags, because
				        // captured locals must be final.
				        final boolean[] started = new boolean[1];
				        // Atomic so the polling loop sees the worker's completion.
				        final AtomicBoolean done = new AtomicBoolean();
	                    started[0] = false;
	                    done.set(false);
	                    // Cleared so that a constructor failure leaves null, which skips this file
	                    // below.
	                    cmsisTransferrer = null;
						final File tcfFile = ifile.getRawLocation().toFile();
						
                        Thread genThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    cmsisTransferrer = new CMSISTransferrer(cmsisFile);
                                    ConversionStatusMsg[] errors = cmsisTransferrer.getErrors();
                                    if(errors != null) {
                                    	for (ConversionStatusMsg err: errors){
                                    		String errMsg = err.getErrorMsg();
                                    		errMsg = errMsg.substring(errMsg.indexOf(":")+1);
                                    		// Warnings are printed without a file link; errors
                                    		// carry the CMSIS file and line.
                                    		if(err.getSeverity()==ConversionStatusMsg.Severity.Warning){
                                        		ProblemConsole.printMessage(ProblemConsole.typeWarning, "Warning: "+errMsg.trim(),null,0);         			
                                    		}else{
                                        		ProblemConsole.printMessage(ProblemConsole.typeError, "Error: "+errMsg.trim(),cmsisFile,err.getLine());  
                                    		}		
                                    	}	
                                    }
                                }catch(Exception e){
                                    ProblemConsole.printMessage(ProblemConsole.typeError, "Error: "+e.getLocalizedMessage(),cmsisFile,0);
                                }finally{
                                    done.set(true);
                                }
                            }
                        });
			            // The first pass starts the worker; each pass then sleeps 100 ms and adds
			            // one unit of work until the worker finishes or the user cancels.
			            while(true) {
			                if (monitor.isCanceled()) {			                    
			                    // Interrupting only requests a stop; the loop does not wait for
			                    // the worker to end.
			                    genThread.interrupt();
			                    isCanceled = true;
			        			break;
			                }
			                if (done.get()){
			                    break;
			                }else if (!started[0]) {
			                    genThread.start();
			                    started[0] = true;
			                }
				            Thread.sleep(100);
			                monitor.worked(1);
			            }
			            if(isCanceled) {
			                return;
			            }
			            // Null means the conversion threw; the file is closed off in the console
			            // and the loop moves to the next file.
			            if(cmsisTransferrer == null) {
			                ProblemConsole.printEndMessage(cmsisFile);
			                ProblemConsole.addHyperLink();
			                continue;
			            }
	                    final BoardData board = cmsisTransferrer.getBoard();
						final TargetBoard target = DataFactory.createTargetBoard(tcfFile, true);
						
						target.setType(TargetType.Device);
						// Cache file named "." plus the original name in the same container, e.g.
						// ".core.svd"; the board refers to it as its external file.
						File fileCache = createTcfFile(containerPath,("."+name)).getRawLocation().toFile();				
						
	                    board.setExternalFile(fileCache);
	                    // Reset so that, if the split throws, no stale files from the previous
	                    // CMSIS file get written or hidden.
	                    splitResult = new File[0];
						// The operation runs forked, so this blocks the worker until the boards
						// are set, the data is split and the container is refreshed on the display
						// thread; failures are only logged.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
					            try {
									target.setBoards(new BoardData[]{(board)});
									String dir = getSystemFile(containerPath);					
					                DataSpliter dataSpliter = DataFactory.createDataSpliter(dir,tcfFile,false,false);
					                splitResult = dataSpliter.getResult();
					                refreshLocal(dir);
								} catch (Exception e) {
									Log.error(e.getMessage(),e);									
								}
					        }
					    });

						
						// Validation runs before the .tcf file is written, and that write happens
						// after the split.
						target.validateData();				
	              		OutputStream out = new FileOutputStream(tcfFile);
	              		try{
	              			XMLFactory.createXMLWriter(tcfFile, out);
	              			out.flush();
	              		}finally{
	              			out.close();
	              		}

	              		// Makes the workspace pick up the file written outside its API.
	              		ifile.refreshLocal(IResource.DEPTH_ZERO, null);
	                    writeSplitedFile(map); 
	                    
	                    hideFolder(splitResult);
	                    
					    // On the last file this adds the full total so the bar completes.
					    if (i == files.length -1){
	                        monitor.worked(totalWork);
	                    }
					    // The file the page had open is opened in an editor rather than given
					    // markers.
					    if(cmsisFile.equals(openedCMSISFile)){
	                        openedFile = ifile;
	                    }else{
	                        map.put(tcfFile, ifile);
	                    }      
	                    ProblemConsole.printEndMessage(cmsisFile);
					    ProblemConsole.addHyperLink(); 
			        } 
			        // Runs once, after all files; a null file is skipped inside openEditor.
			        openEditor(openedFile);  
				}catch(Exception e){
				    ProblemConsole.printMessage(ProblemConsole.typeError, e.getLocalizedMessage(),null,0);
				} finally{
					monitor.done();
				}
			}

		};
		
		 
		try {
			// Forked and cancelable; the operation runs off the display thread, which is why its
			// dialogs and editor calls go through syncExec.
			getContainer().run(true, true, op);
		}catch(Exception e){
		    ProblemConsole.printMessage(ProblemConsole.typeError, e.getLocalizedMessage(),null,0);
		}
        if (isCanceled){
            ProblemConsole.printCancelMessage();
        }
		// Markers are scheduled after the console is cleared, so their job starts only once the
		// operation has returned.
		ProblemConsole.clear();
		createMarker(map);
		return !isCanceled;
	}
	
	/**
	 * Refreshes the workspace container for the parent directory of the given path. Only the first
	 * matching container is used, and any failure, such as a path with no parent, is ignored.
	 */
	private void refreshLocal(String container){
	    try{

            File containerFile = new File(container);
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IContainer[] dirs = root.findContainersForLocationURI(containerFile.getParentFile().toURI());
            if(dirs.length>0){
                refreshLocal(dirs[0]);
            }
        }catch(Exception e){
            //ignore
        }
	}
	
	/**
	 * Refreshes the resource itself, then each member of its container (its parent if it is a
	 * file) to full depth.
	 */
	private void refreshLocal(IResource res) throws CoreException{
	    if(res != null){
	        res.refreshLocal(IResource.DEPTH_ZERO, null);
	        
            IResource[] members = null;
            if(res.getType() == IResource.FILE){
                members = res.getParent().members();
            }else{
                members = ((IContainer)res).members();
            }
            for(IResource member : members){
                member.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
	    }
	}

    /**
     * Builds markers in a background job for each mapped file not open in an editor. The open
     * editors are gathered before scheduling, on the calling thread. Each target is loaded, passed
     * to MarkerCreater, then disposed.
     */
    private void createMarker(final HashMap<File,IFile> map) {
        if(map.size() == 0)
            return;
        final ArrayList<IFile> openedFiles = new ArrayList<IFile>();
        initOpenedFiles(openedFiles);
        Job job = new Job("Building workspace") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Iterator<File> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    File file = iterator.next();
                    IFile ifile = map.get(file);
                    if (openedFiles.contains(ifile)) {
                        continue;
                    }
                    TargetBoard target = DataFactory.createTargetBoard(file);
                    new MarkerCreater(ifile, target);
                    target.dispose();
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * For each split file, this resolves its workspace handle, creating missing folders, then
     * records it in the map, writes it and refreshes its folder.
     */
    private void writeSplitedFile(HashMap<File,IFile> map) throws Exception {
        OutputStream out;
        for(File file : splitResult){
            IFile ifile = getWorkspaceFile(file);
            //Load to cache
            map.put(file, ifile);
            out = new FileOutputStream(file);
            try{
                XMLFactory.createXMLWriter(file, out);
                out.flush();
            }finally{
                out.close();
            }
            //Load to workspace
            refreshLocal(ifile);
        }      
    }

    /**
     * Hides each split file's parent folder with attrib when the OS is reported as windows;
     * failures are ignored.
     */
    private void hideFolder(File[] result){
        for(File file : result){
            File parentFile = file.getParentFile();
            if(!parentFile.isHidden()){
                try{
                    if(getSystemType().equals("windows")){
                        Runtime.getRuntime().exec(new String[]{"attrib", "+H", parentFile.getAbsolutePath()});
                    }
                }catch(Exception e){
                    //ignore
                }
            }    
        } 
    }
    /**
     * Any OS name without "linux" is treated as windows.
     */
    private String getSystemType(){
        if(System.getProperty("os.name").toLowerCase().contains("linux")){
            return "linux";
        }else{
            return "windows";
        }
    }
    /**
     * Refreshes the file, then every sibling in its parent at depth zero.
     */
    private void refreshLocal(IFile ifile) throws CoreException {
        ifile.refreshLocal(IResource.DEPTH_ZERO, null);
        // Force refresh:
        IContainer parent = ifile.getParent();
        for(IResource res : parent.members()){
            res.refreshLocal(IResource.DEPTH_ZERO, null);
        }  
    }

    /**
     * Collects the workspace files behind open editors; editors whose input cannot be restored are
     * skipped.
     */
    private void initOpenedFiles(ArrayList<IFile> openedFiles) {
        IEditorReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        for(IEditorReference editor: references){
            try {
                IEditorInput input = editor.getEditorInput();
                if(input instanceof IFileEditorInput){
                    openedFiles.add(((IFileEditorInput)input).getFile());
                }
            } catch (PartInitException e) {
                //ignore
            } 
        }
    }

    /**
     * Opens the file on the display thread; a null file returns early, but the finally block still
     * saves editors for the last container.
     */
    private void openEditor(final IFile file){
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                try {
                    if(file == null)
                         return;
                    IWorkbenchPage dest = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    IDE.openEditor(dest, file, true);
                } catch (PartInitException e) {
                    ProblemConsole.printMessage(ProblemConsole.typeError, NLS.bind("Error: ",file.getName())+NLS.bind(Messages.getString("CMSISImportWizard.ErrorOpenFile"),file),null,0);
                } finally{
                    if(resource != null)
                    IDE.saveAllEditors(new IResource[]{resource}, false);
                }
            }
        });
    }

    /**
     * The confirm dialog runs on the display thread and blocks the import until answered;
     * declining sets isCanceled.
     */
    private void checkExist(final IFile ifile) {
		if(ifile.exists()){
			Display.getDefault().syncExec(new Runnable() {
					public void run() {
						boolean proced = MessageDialog.openConfirm(getShell(), 
								Messages.getString("CMSISImportWizard.ConfirmDialogTitle"), 
								Messages.getString("CMSISImportWizard.ConfirmDialogMessage")+"\r\n- "+ifile.getName());
						if (proced){
							return;
						} else {
							isCanceled = true;
							return;
						}
					}
				});
		}
	}

	/**
	 * Resolves the container or throws a CoreException, then returns a handle without creating the
	 * file. A case-insensitive match on disk reuses that spelling, so a request for "core.tcf"
	 * with "CORE.tcf" present returns a handle to "CORE.tcf".
	 */
	private IFile createTcfFile(Path containerPath, String fileName) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		this.resource = root.findMember(containerPath);
		if (resource == null || !resource.exists() || !(resource instanceof IContainer)) {
			String message = Messages.getString("CMSISImportWizard.PathNotExist")+containerPath;
			throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.targetconfigurationeditor.cmsisimporter", message));
		}
		IContainer container = (IContainer) resource;
		File file = new File(resource.getLocationURI());
		if(file.exists() && file.isDirectory()){
			for (File f : file.listFiles()){
				if(f.getName().equalsIgnoreCase(fileName)){
					fileName = f.getName(); 
					break;
				}	
			}
		}
		
		IFile ifile = container.getFile(new Path(fileName));
		
		return ifile;
	}
	/**
	 * Absolute file-system path of the container, passed to the DataSpliter as its directory.
	 */
	private String getSystemFile(Path containerPath) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource res = root.findMember(containerPath);
		if (!res.exists() || !(res instanceof IContainer)) {
			String message = Messages.getString("BCDImportWizard.PathNotExist")+containerPath;
			throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.targetconfigurationeditor.cmsisimporter", message));
		}
		return new File(res.getLocationURI()).getAbsolutePath();
	}
    /**
     * Uses the first workspace file mapped to the location. While its parent is missing, it walks
     * up to the topmost missing ancestor and creates it if it is a folder; a missing ancestor that
     * is not a folder ends the loop.
     */
    private IFile getWorkspaceFile(File file) throws CoreException{
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IFile[] ifiles = root.findFilesForLocationURI(file.toURI());
        IFile ifile = ifiles[0];
        IContainer parent = ifile.getParent();
        if(parent != null){
            while(!parent.exists()){
                IContainer missing = parent;
                while(!missing.getParent().exists()){
                    missing = missing.getParent();
                }
                if(missing.getType() == IResource.FOLDER){
                    IFolder folder = (IFolder) missing;
                    folder.create(true, true, null);
                }else{
                    break;
                }
            }
        }else{
            return ifile;
        }
        return ifile;
    }

	
	/**
	 * A Cancel or a closed dialog sets isCanceled and Continue clears it. Files at or under the
	 * limit show no dialog.
	 */
	private void checkContinue(final File cmsisFile){
		if(getFileSize(cmsisFile)>MAX_FILE_SIZE){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(getShell(), 
							Messages.getString("CMSISImportWizard.Information"), null, 
							NLS.bind(Messages.getString("CMSISImportWizard.MessageContinue"),cmsisFile.getName()), MessageDialog.INFORMATION, Buttons, 0);
					int proced = dialog.open();
					if (proced == 1){ //Cancle button
						isCanceled = true;
						return;
					} else if(proced == 0){//Continue button
						isCanceled = false;
						return;
					}else if(dialog.close()){ //Close dialog
						isCanceled = true;
						return;
					}
				}
			});
		}
	}
	/**
	 * Whole megabytes, rounded down, at least 1: 15,000,000 bytes gives 14, which prompts; 10.5 MB
	 * gives 10, which does not.
	 */
	private long getFileSize(File file){
	    long size = file.length() / SIZE_MB;
		if(size> Long.MAX_VALUE){
			return Long.MAX_VALUE;
		}
		if(size <1){
			return 1;
		}
		return size;
	}
	/**
	 * Allots 100 work units per megabyte, at least 1 per file: 5 MB gives 5,242,880/1024 = 5120,
	 * times 100 is 512,000, divided by 1024 is 500.
	 */
	private int getTotalWork(File[] files){
		int total = 0;
		for(File f : files){
			long workSize = f.length()/1024*100/1024;
			if(workSize > Integer.MAX_VALUE){
				return Integer.MAX_VALUE;
			}else if(workSize <1){
				workSize = 1;
			}
			total += (int)workSize;
		}
		return total;
	}
	/**
	 * Stores the selection that addPages passes to the page.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
}
