/*
 * Two-page export wizard that turns TCF target files into C header files. On Finish, a forked,
 * cancelable operation fills a board-to-data map, using the export page's selection or, when that
 * is empty, reading every selected file on worker threads. For each board it writes headers for
 * inherited boards, runs a CHeadExporter on a worker thread polled every 100 ms, and shows errors
 * and warnings in UI-thread dialogs. It then writes the .h file and, when needed, a .log file. The
 * isCanceled flag is set by the progress monitor and by any declined or error dialog, and it is
 * checked between steps; includeFiles prevents the same include header from being written twice in
 * one run.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.exporter.share.ConfirmDialog;
import com.belbelio.eclipse.targetregistereditor.exporter.share.ErrorDialog;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;
import com.belbelio.eclipse.targetregistereditor.exporter.share.WarningDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class CHeadExportWizard extends Wizard implements IExportWizard {

	protected static final String HelpCExport_SelectFile = "com.belbelio.targetconfigurationeditor.docs.help_cexport_selectfile";
	protected static final String HelpCExport_ConfigData = "com.belbelio.targetconfigurationeditor.docs.help_cexport_configdata";

	private IStructuredSelection selection;
	private FileSelectPage selectPage;
	private CHeadExportPage exportPage;
	/**
	 * Names of include headers already written during the current Finish; cleared at the start of
	 * performFinish.
	 */
	private ArrayList<String> includeFiles = new ArrayList<String>();

	private static final String hExt = ".h"; //$NON-NLS-1$
	private static final String filePathSep = System
			.getProperty("file.separator"); //$NON-NLS-1$
	/**
	 * Index 0 is the task-name prefix and index 1 is the suffix placed after the file name.
	 */
	private static final String[] strExport = {
			Messages.getString("CHeadWizard.Exporting"), Messages.getString("CHeadWizard.Wait") }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String initialize = Messages.getString("CHeadExportWizard.InitFiles"); //$NON-NLS-1$

	/**
	 * Set from the operation thread on cancel and from UI-thread dialogs inside syncExec; once
	 * true, the board loop stops and performFinish returns false.
	 */
	private boolean isCanceled;

	/**
	 * Constructor
	 */
	public CHeadExportWizard() {
		super();
		setWindowTitle(Messages.getString("CHeadWizard.Title")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		super.setHelpAvailable(false);
	}

	@Override
	public void addPages() {
		selectPage = new FileSelectPage(selection);
		exportPage = new CHeadExportPage();
		addPage(selectPage);
		addPage(exportPage);
	}

	@Override
	public void dispose() {
		super.dispose();
		Tools.clearExportData();
		TCFReader.dispose();
	}

	/**
	 * Determine whether to complete the export
	 */
	@Override
	public boolean canFinish() {
		// Each query pushes the current file selection into the export page, so that page always
		// reflects the first page's choice; while the first page is showing, Finish is allowed
		// exactly when Next would be.
		if (selectPage.isCurrentPage()) {
			exportPage.addTCF(selectPage.getTCFFiles());
			return selectPage.canFlipToNextPage();
		}
		if (exportPage.isCurrentPage()) {
			exportPage.addTCF(selectPage.getTCFFiles());
		}
		return exportPage.isPageComplete();
	}

	/**
	 * Process path for concatenation with file name
	 * 
	 * @param s
	 * @return String
	 */
	private String adjustToFilePath(String s) {
		// Appends the platform separator only when it is missing, so "out" becomes "out/" on Unix
		// and "out/" stays unchanged.
		if (!s.endsWith(filePathSep)) {
			return s + filePathSep;
		}
		return s;
	}

	/**
	 * Initialize export data
	 * 
	 * @param files
	 * @param dataMap
	 * @param monitor
	 */
	private void initDataMap(final File[] files,
			final HashMap<BoardData, TargetData[]> dataMap,
			IProgressMonitor monitor) {
		monitor.setTaskName(initialize);
		// check[0] means the reader thread has started and check[1] means it has finished; an
		// array is used because the anonymous Runnable can write only to an effectively final
		// reference.
		final boolean[] check = new boolean[2];
		try {
			for (final File file : files) {
				if (isCanceled) {
					break;
				}
				// Set the initial value
				check[0] = false;
				check[1] = false;

				// start to init
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// TCFReader must read the file before DataFactory builds the board
							// tree; each board is then mapped to all of its exportable data.
							TCFReader.readFile(file);
							TargetBoard target = DataFactory
									.createTargetBoard(file);
							for (BoardData board : target.getAllBoards()) {
								dataMap.put(board,
										Tools.getAllExportedData(board));
							}
						} catch (Exception e) {
							showError(e.getLocalizedMessage());
						} finally {
							// Marking the thread finished in finally lets the poll loop exit even
							// when reading throws.
							check[1] = true;
						}
					}
				});

				// Starts the thread on the first pass, then sleeps 100 ms and reports 5 work units
				// per pass until the thread finishes or the user cancels.
				while (true) {
					// User cancels
					if (monitor.isCanceled()) {
						thread.interrupt();
						isCanceled = true;
						// Stopping the reader and joining the thread make sure no reading
						// continues after the loop exits.
						TCFReader.stop();
						thread.join();
						break;
					}

					// Export end
					if (check[1]) {
						break;
					}

					// Start export
					if (!check[0]) {
						thread.start();
						check[0] = true;
					}

					// Update the progress bar
					Thread.sleep(100);
					monitor.worked(5);
				}

				check[0] = false;
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
	}

	@Override
	public boolean performFinish() {
		// Data initialization
		isCanceled = false;
		includeFiles.clear();
		// An empty map means nothing was prepared on the export page, so it is filled from the
		// files inside the operation.
		final HashMap<BoardData, TargetData[]> dataMap = exportPage.getData();
		final boolean needWarning = selectPage.needWarning();
		final String parent = adjustToFilePath(selectPage.getDestination());
		final boolean originalFormat = exportPage.originalFormat();
		final boolean useStruct = exportPage.useStruct();
		final boolean addAnnotation = exportPage.addAnnotation();

		final File[] files = selectPage.getTCFFiles();

		// Mission
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			// Export end tag
			private volatile boolean done = false;
			// Task start tag
			private boolean started = false;

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				// Total workload
				int total = getTotalWork(files);
				monitor.beginTask(strExport[0], total);
				try {
					// If there is no initialized data, initialized from files
					if (dataMap.size() == 0) {
						initDataMap(files, dataMap, monitor);
					}

					// Currently executed tasks
					int num = 0;

					for (final BoardData bd : dataMap.keySet()) {
						if (isCanceled) {
							break;
						}
						num++;

						// New or partial export file name
						String name = bd.getName();
						// If a board named "X" has 10 exportable items and 4 are selected, the
						// lengths differ and the file becomes "X_partial.h"; a nameless board
						// becomes "Undefined".
						name = (Tools.isEmpty(name)) ? "Undefined" : name; //$NON-NLS-1$
						name = (Tools.getAllExportedData(bd).length == dataMap
								.get(bd).length) ? name : name + "_partial"; //$NON-NLS-1$

						final File hFile = new File(parent + name + hExt);
						// Log File
						File logFile = new File(parent + name + ".log");
						// Skips a board whose header was already written as an include for another
						// board. includeFiles is cleared at each Finish, so this holds for one
						// run.
						if (includeFiles.contains(hFile.getName())) {
							continue;
						}
						// Set the task name
						monitor.setTaskName(strExport[0] + hFile.getName()
								+ strExport[1]);

						// check file exists
						if (needWarning) {
							// The overwrite prompt can set isCanceled, so the flag is checked
							// again right after it.
							checkExist(hFile);
						}
						if (isCanceled) {
							break;
						}

						// Set the initial value
						started = false;
						done = false;

						// Creating an Exporter
						final TargetData[] data = dataMap.get(bd);
						final CHeadExporter exporter = new CHeadExporter(
								hFile, bd, data, addAnnotation, originalFormat,
								useStruct);

						// Creating include headers
						createIncludeFile(hFile, bd.getInheritsBoard(),
								addAnnotation, originalFormat, useStruct);

						// Start export
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									exporter.doExport();
								} catch (Exception e) {
									showError(e.getLocalizedMessage());
								} finally {
									done = true;
								}
							}
						});

						// Same polling scheme as initDataMap, except that cancel only interrupts
						// the thread and does not wait for it.
						while (true) {
							// User cancels
							if (monitor.isCanceled()) {
								thread.interrupt();
								isCanceled = true;
								break;
							}

							// Export end
							if (done) {
								break;
							}

							// Start export
							if (!started) {
								thread.start();
								started = true;
							}

							// Update the progress bar
							Thread.sleep(100);
							monitor.worked(5);
						}

						if (isCanceled) {
							break;
						}

						// Confirm validation result
						ValidationMode mode = DataFactory.getValidateMode();
						TargetBoard target = (TargetBoard) bd.getContainer();
						if (mode != ValidationMode.BasicMode) {
							DataFactory.setValidateMode(
									ValidationMode.BasicMode, target);
						}
						showConfirm(exporter.getErrors(), name);
						if (mode != ValidationMode.BasicMode) {
							DataFactory.setValidateMode(mode, target);
						}
						if (isCanceled) {
							break;
						}
						// Only in DS5Mode is the user asked about expression warnings; a null
						// message shows no dialog.
						if (mode.equals(ValidationMode.DS5Mode)) {
							boolean hasExpWarning = exporter
									.isExpressionWarning();
							final String warning = hasExpWarning ? NLS.bind(
									Messages.getString("WarningMessage.Expression_Continue_Export"), hFile.getName()) : null; //$NON-NLS-1$
							showWarning(warning);
						}
						if (isCanceled) {
							break;
						}

						// Complete the rest of the work at once
						if (num == dataMap.size()) {
							monitor.worked(total);
						}

						// Write to file
						writeFile(hFile, exporter.getContents());
						String log = exporter.getLogContents();
						if (!Tools.isEmpty(log)) {
							writeFile(logFile, log);
						}
					}
				} catch (Exception e) {
					showError(e.getLocalizedMessage());
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork=true runs the operation off the UI thread, which is why every dialog goes
			// through Display.syncExec.
			getContainer().run(true, true, runnable);
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		// Returning false keeps the wizard open after a cancel or an error.
		return !isCanceled;
	}

	/**
	 * Each file counts 100 units per MiB, with a minimum of 1: a 5 MiB file gives 5120 KB, and
	 * 5120*100/1024 = 500, while a 10 KB file gives 0 and is raised to 1.
	 */
	private int getTotalWork(File[] files) {
		int total = 0;
		for (File f : files) {
			long kb = f.length() / 1024;
			kb = kb * 100 / 1024;
			if (kb > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			}
			if (kb < 1) {
				kb = 1;
			}
			total += kb;
		}
		return total;
	}

	/**
	 * Joins all error strings and shows the dialog only when the result is non-empty; declining
	 * sets isCanceled.
	 */
	private void showConfirm(final String[] errList, final String name) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				StringBuffer err = new StringBuffer();
				for (int i = 0, len = errList.length; i < len; i++) {
					err.append(errList[i]);
				}
				if (err.length() > 0) {
					ConfirmDialog dialog = new ConfirmDialog(getShell(),
							Messages.getString("CHeadWizard.Confirm"), name, err); //$NON-NLS-1$
					if (!dialog.confirm()) {
						isCanceled = true;
						dialog.close();
					}
				}
			}
		});
	}

	/**
	 * Every error cancels the export after its dialog is closed.
	 */
	private void showError(final String localizedMessage) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				new ErrorDialog(getShell(), Messages.getString("CHeadWizard.ErrorInfo"), localizedMessage).open(); //$NON-NLS-1$
				isCanceled = true;
			}
		});
	}

	/**
	 * Asks for overwrite confirmation only when the file already exists; refusing sets isCanceled.
	 */
	private void checkExist(final File hFile) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (hFile.exists()) {
					boolean proceed = MessageDialog.openConfirm(getShell(),
							Messages.getString("CHeadWizard.Confirm"), Messages //$NON-NLS-1$
									.getString("CHeadWizard.ConfirmOverwrite") //$NON-NLS-1$
									+ "\r\n" + hFile.getName()); //$NON-NLS-1$
					if (!proceed) {
						isCanceled = true;
						return;
					}
				}
			}
		});
	}

	/**
	 * Create include header
	 * 
	 * @param hFile
	 *            Initial header file
	 * @param inherit
	 *            Include header data
	 * @param originalFormat
	 *            Whether to export in the original format
	 * @param useStruct
	 *            Whether to use structure export
	 */
	private void createIncludeFile(File hFile, BoardData inherit,
			boolean addAnnotation, boolean originalFormat, boolean useStruct) {
		if (inherit == null) {
			return;
		}

		// A hyphen-free name, so an inherited board "ABC-12" yields "ABC12.h".
		String cheadName = inherit.getName().replace("-", "") + hExt; //$NON-NLS-1$ //$NON-NLS-2$
		if (includeFiles.contains(cheadName)) {
			return;
		}
		includeFiles.add(cheadName);

		String path = hFile.getParent() + File.separator + cheadName;
		File file = new File(path);

		// Include headers hold all of the inherited board's memory, register and peripheral data
		// in that order, not the user's selection.
		ArrayList<TargetData> datas = new ArrayList<TargetData>();
		appendDataToList(datas, inherit.getMemory());
		appendDataToList(datas, Tools.getRegisterData(inherit));
		appendDataToList(datas, inherit.getPeripherals());

		CHeadExporter exporter = new CHeadExporter(file, inherit,
				datas.toArray(new TargetData[0]), addAnnotation,
				originalFormat, useStruct);
		try {
			exporter.doExport();
			writeFile(file, exporter.getContents());
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}

		// Recurses up the inheritance chain; the includeFiles check above stops any header from
		// being written twice.
		if (inherit.getInheritsBoard() != null) {
			createIncludeFile(hFile, inherit.getInheritsBoard(), addAnnotation,
					originalFormat, useStruct);
		}
	}

	/**
	 * Write to file
	 * 
	 * @param file
	 *            File
	 * @param contents
	 *            String
	 */
	private void writeFile(File file, String contents) {
		// FileWriter replaces any existing content; a failure is reported through showError, which
		// also cancels the run.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(contents);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void showWarning(final String warning) {
		if (Tools.isEmpty(warning)) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				WarningDialog dg = new WarningDialog(getShell(), warning);
				// Any result other than OK cancels the remaining export.
				if (dg.open() != Window.OK) {
					isCanceled = true;
				}
			}
		});
	}

	private void appendDataToList(ArrayList<TargetData> list, TargetData[] datas) {
		for (TargetData data : datas) {
			list.add(data);
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The stored selection is handed to FileSelectPage in addPages.
		this.selection = selection;
	}
}
