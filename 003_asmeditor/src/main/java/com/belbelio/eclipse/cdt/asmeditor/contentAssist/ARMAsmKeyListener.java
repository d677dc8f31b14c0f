/*
 * Handles two editor keys for ARM assembly. Ctrl+Space opens content-assist proposals. F3 on a
 * branch line tokenises the line, takes the mnemonic and its target operand, and selects the
 * matching label using offsets held by the AssemblerModel.
 */
package com.belbelio.eclipse.cdt.asmeditor.contentAssist;

import com.belbelio.eclipse.cdt.asmlib.model.ARMInstructionSet;
import com.belbelio.eclipse.cdt.asmlib.model.AsmLabel;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.ui.texteditor.ITextEditor;

public class ARMAsmKeyListener implements VerifyKeyListener {

	private SourceViewer sourceViewer;

	private ITextEditor editor;

	private AssemblerModel model;

	public ARMAsmKeyListener(SourceViewer sourceViewer, ITextEditor editor,
			AssemblerModel model) {
		this.sourceViewer = sourceViewer;
		this.editor = editor;
		this.model = model;
	}

	public void verifyKey(VerifyEvent event) {
		// stateMask must equal CONTROL exactly, so Ctrl+Shift+Space passes through. Setting doit
		// to false keeps the space out of the document.
		if ((event.stateMask == SWT.CONTROL) && (event.character == ' ')) {
			if (sourceViewer.canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS)) {
				sourceViewer.doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
			}
			event.doit = false;
		} else if (event.keyCode == SWT.F3) {
			int offset = sourceViewer.getSelectedRange().x;
			IDocument doc = sourceViewer.getDocument();
			try {
				int lineNumber = doc.getLineOfOffset(offset);
				int lineLength = doc.getLineLength(lineNumber);
				String line = doc
						.get(doc.getLineOffset(lineNumber), lineLength);
				List<String> tokenisedLine = LineTokenizer.tokeniseLine(line);
				int labelOffset = 0;
				// A first token that is not whitespace is taken as a label, which shifts the
				// mnemonic and target one token to the right.
				if (!tokenisedLine.isEmpty() && !LineTokenizer.isTokenWhitespace(tokenisedLine.get(0))) {
					labelOffset++;
				}
				// Without a label, tokens 1 and 3 hold the mnemonic and target, so at least four
				// tokens are needed. With a label, both indices and the minimum rise by one.
				if (tokenisedLine.size() > labelOffset + 3) {
					String token = (String) tokenisedLine
							.get(1 + labelOffset);
					String labelTarget = tokenisedLine.get(3 + labelOffset);
					if (labelTarget != null
							&& token.toUpperCase().startsWith("B")) { //$NON-NLS-1$
						if (ARMInstructionSet.isValidInstruction(token)) {
							for (AsmLabel label : model.getLabels()) {
								String labelText = label.getSourceTriggerToken();
								// Every label whose text matches exactly is selected in turn, so
								// when several match, the last one stays selected.
								if (labelText.equals(labelTarget)) {
									editor.selectAndReveal(label.getOffset(), labelText.length());
								}
							}
						}
					}
				}
			} catch (BadLocationException e) {
			}
		}
	}
}
