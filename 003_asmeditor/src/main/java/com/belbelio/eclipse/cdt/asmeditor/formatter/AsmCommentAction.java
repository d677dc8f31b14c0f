package com.belbelio.eclipse.cdt.asmeditor.formatter;

import java.util.LinkedList;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Toggles ';' line comments on every line the selection touches, whole lines only.
 */
public class AsmCommentAction extends TextEditorAction {

	public AsmCommentAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	protected ITextSelection getCurrentSelection() {
		ITextEditor editor=getTextEditor();
		if (editor == null) return null;
		ISelectionProvider provider=editor.getSelectionProvider();
		if (provider == null) return null;
		ISelection selection = provider.getSelection();
		if (!(selection instanceof ITextSelection)) return null;
		return (ITextSelection) selection;
	}

	public void run() {
		if (!isEnabled()) return;
		ITextEditor editor= getTextEditor();
		if (editor == null || !editor.isEditable()) return;
		IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		ITextSelection selection = getCurrentSelection();
		int offset = selection.getOffset();
		int length = selection.getLength();
		try {
			int firstLineOffset = doc.getLineOffset(doc.getLineOfOffset(offset));
			int lastLineNumber;
			// A non-empty selection ending at a line start, such as a full line picked with its
			// delimiter, would otherwise pull in the next line; subtracting one keeps it out.
			if (length == 0) lastLineNumber=doc.getLineOfOffset(offset+length);
			else lastLineNumber=doc.getLineOfOffset(offset+length-1);
			int lastLineOffsetEnd=doc.getLineOffset(lastLineNumber)+doc.getLineLength(lastLineNumber);
			String region=doc.get(firstLineOffset, lastLineOffsetEnd-firstLineOffset);
			String newRegion=blockCommentSwitch(region);
			doc.replace(firstLineOffset, lastLineOffsetEnd-firstLineOffset, newRegion);
			int difference = (region.length()-newRegion.length());
			// A shorter region means ';' was removed, so the selection shifts one left unless it
			// starts at or before that ';'; otherwise it shifts one right.
			if (region.length() > newRegion.length()) {
				int newOffset = offset > firstLineOffset+region.indexOf(';') ? offset-1 : offset;
				editor.selectAndReveal(newOffset, Math.max(0, offset+length-difference-newOffset));
			}
			else editor.selectAndReveal(offset+1, length-difference-1);
		} catch (BadLocationException e) {}
		return;		
	}
	private String blockCommentSwitch(String region) {
		StringBuilder result= new StringBuilder();
		String[] lines = getLines(region);
		// The ';' goes at column zero, before any indentation.
		if (!region.contains(Character.toString(';'))) {
			// Lines with no comment present. Just apply to each line
			for (int i=0; i<lines.length; i++) {
				result.append(Character.toString(';').concat(lines[i]));
			}
			return result.toString();
		}
		// A blank line trims to "" and breaks homogeneity, so the region counts as mixed and gets
		// commented again.
		boolean homogenous = true;
		for (int i=0; i<lines.length; i++) {
			String line=lines[i];
			if (!line.trim().startsWith(Character.toString(';'))) {
				homogenous = false;
				break;
			}
		}
		if (homogenous) {
			// A homogeneously commented region. Just strip first comment char from each line
			for (int i=0; i<lines.length; i++) {
				// Removes only the first ';', even after indentation, so ";;x" becomes ";x".
				result.append(lines[i].replaceFirst(Character.toString(';'), ""));
			}
			return result.toString();
		}
		// A mixed or uncommented region. Just apply comment to each line
		for (int i=0; i<lines.length; i++) {
			result.append(Character.toString(';').concat(lines[i]));
		}
		return result.toString();
	}
	
	/**
	 * Splits after each \n, \r or \r\n and keeps the delimiter, so joining the pieces rebuilds the
	 * region; "a\r\nb\rc" gives "a\r\n", "b\r", "c".
	 */
	private String[] getLines(String region) {
		StringBuilder current = new StringBuilder();
		char[] characters = region.toCharArray();
		LinkedList<String> resultList = new LinkedList<String>();
		for (int i=0; i<characters.length; i++) {
			char c = characters[i];
			current.append(c);
			if (c=='\n') {
				// Add to list and reset current
				resultList.add(current.toString());
				current = new StringBuilder();
			}
			if (c=='\r') {
				if (i == characters.length-1) {
					// This CR is at end of file. Just add.
					resultList.add(current.toString());
					current = new StringBuilder();
					break;
				}
				char lookAhead = characters[i+1];
				if (lookAhead == '\n') {
					// CR is part of CRLF sequence. Consume.
					i++;
					current.append(lookAhead);
				}
				// Either way, it's time to move on
				resultList.add(current.toString());
				current = new StringBuilder();
			}
		}
		if (!current.toString().equals("")) resultList.add(current.toString());
		return resultList.toArray(new String[0]);
}

	private String literaliseString(String input) {
		return input.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

}
