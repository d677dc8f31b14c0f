/*
 * Writes a TVF view file for one board. The root element is a view element whose link attribute is
 * the TCF path, followed by the board's group views. The board and the TCF path are taken from the
 * static fields of TargetViewFileImpl at the time the root is built.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;

import java.io.File;
import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * The implemenation for write TVF xml file.
 *
 */
public class TargetViewFileWriterImpl extends XMLWriterImpl {
	private File tcfFilePath;
	private BoardData currentBoard;
	
	public TargetViewFileWriterImpl(File tgvFile, OutputStream out){
		super(tgvFile, out);	
	}
	
	public Element createRootElement(File handlingFile){
		// The handlingFile argument is not used; the static fields must have been set by a
		// TargetViewFileImpl constructor beforehand.
		tcfFilePath = TargetViewFileImpl.tcfFilePath;
		currentBoard = TargetViewFileImpl.currentBoard;
		Element root = doc.createElement("view");
		setAttribute(root,"link", tcfFilePath.toString());
		GroupView[] groups = currentBoard.getAllGroupView();
		File id = null;
		addGroupView(root, groups, 1, true, id);
		return root;
	}
	
}
