/*
 * Holds one console hyperlink: the printed message, the link's offset and length within it, and a
 * file with a target line. When clicked, it opens that file in the default text editor and selects
 * the whole target line.
 */
package com.belbelio.eclipse.targetregistereditor.importer.share;

import java.io.File;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class HyperLinkData implements IHyperlink {
	private String message;
	private int start;
	private int length;
	private File file;
	private int line;

	public HyperLinkData(String message, int start,int length,File file, int line) {
		this.message=message;
		this.start=start;
		this.length=length;
		this.file=file;
		// Callers pass a 1-based line, which is stored 0-based for IDocument: for example, 12
		// becomes 11, while 0 or a negative value maps to the first line.
		if (line>0) {
			this.line=line-1;
		} else {
			this.line = 0;
		}
	}	
	
	public void linkActivated() {
		// Any failure is logged rather than thrown, such as getLineOffset rejecting a line past
		// the end of the document.
		try {
			IWorkbenchPage page =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart lEditorPart = IDE.openEditor(page, file.toURI(),"org.eclipse.ui.DefaultTextEditor",true); //$NON-NLS-1$
			 
			if (lEditorPart instanceof ITextEditor){
			   // select and reveal the linked line in the editor
			    ITextEditor editor = (ITextEditor) lEditorPart;
			    IDocument doc= editor.getDocumentProvider().getDocument(lEditorPart.getEditorInput()); 
			    int start=doc.getLineOffset(line);
		        editor.selectAndReveal(start, doc.getLineLength(line));
			}
		} catch (Exception e) {
			Log.error("Error open file",e);
		}
	}

	public void linkEntered() {
	}

	public void linkExited() {
	}

	public String getMessage() {
		return message;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public File getFile() {
		return file;
	}	

}
