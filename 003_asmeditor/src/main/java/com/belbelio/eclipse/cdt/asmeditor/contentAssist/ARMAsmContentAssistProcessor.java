/*
 * Offers label-name completions on ARM assembly lines whose instruction token begins with B,
 * drawing labels from the AssemblerModel given to the constructor. computeCompletionProposals
 * returns nothing while text is selected. Otherwise precededByBranchInstruction checks the caret's
 * line, getQualifier reads the partly typed word before the caret, and computeStructureProposals
 * makes one proposal per matching label that replaces that word. No context information or
 * auto-activation is offered.
 */
package com.belbelio.eclipse.cdt.asmeditor.contentAssist;

import com.belbelio.eclipse.cdt.asmlib.model.AsmModelComponent;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Point;

public class ARMAsmContentAssistProcessor implements IContentAssistProcessor {

	private AssemblerModel model;

	public ARMAsmContentAssistProcessor(AssemblerModel model) {
		this.model = model;
	}

	/**
	 * gets auto completion suggestions based on the current line
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer,
	 *      int)
	 */
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer viewer, int offset) {
		final IDocument doc = viewer.getDocument();
		final Point selectedRange = viewer.getSelectedRange();
		final List<ICompletionProposal> proposalList = new ArrayList<ICompletionProposal>();

		// y is the selection length, so any selected text yields an empty proposal array.
		if (selectedRange.y > 0) {
			return new ICompletionProposal[0];
		}

		// only offer label completions after a branch instruction
		if (precededByBranchInstruction(doc, offset)) {
			// work out the partially typed label
			final String qualifier = getQualifier(doc, offset);
			// create proposals for any model labels that match
			computeStructureProposals(qualifier, offset, proposalList, model.getLabels());
			
			final ICompletionProposal[] result = new ICompletionProposal[proposalList.size()];  

			int i = 0;  
			for (Iterator iter = proposalList.iterator(); iter.hasNext();) {  
				ICompletionProposal element = (ICompletionProposal) iter.next();  
				result[i] = element;  
				i++;  
			}  

			return result; 
		} else {
			return new ICompletionProposal[0];
		}
	}

	/**
	 * determines if we are preceded by a branch instruction
	 */
	private boolean precededByBranchInstruction(final IDocument doc,
			final int offset) {
		try {
			// The whole line containing the offset is tokenised, so text after the caret also
			// counts toward the check.
			int lineNumber = doc.getLineOfOffset(offset);
			// get the line, split it up and test it
			String line = doc.get(doc.getLineOffset(lineNumber), doc
					.getLineLength(lineNumber));
			List<String> tokens = LineTokenizer.tokeniseLine(line);
			// The mnemonic is the second token when the line starts with whitespace, or the third
			// when a label token is followed by whitespace. Any other shape, including fewer than
			// two tokens, gives false. The B prefix test ignores case, so "bne" and "BL" both
			// qualify.
			if (tokens.size() > 1) {
				String firstToken = tokens.get(0);
				String secondToken = tokens.get(1);
				// check if the line starts with whitespace
				if (LineTokenizer.isTokenWhitespace(firstToken)) {
					// no label: the instruction is the second token
					return secondToken.toUpperCase().startsWith("B");
				} else {
					if (tokens.size() < 3) {
						return false;
					} else {
						String thirdToken = tokens.get(2);
						if (LineTokenizer.isTokenWhitespace(secondToken)) {
							// label, whitespace, then the instruction
							return thirdToken.toUpperCase().startsWith("B");
						}
					}
				}
			}
		} catch (BadLocationException e) {
			return false;
		}
		return false;
	}

	/**
	 * retrieve the partially typed label
	 */
	private String getQualifier(IDocument doc, int documentOffset) {
		// Example: with "  B lo" before the caret, the loop reads 'o', then 'l', stops at the
		// space and reverses the buffer to "lo".
		StringBuffer buf = new StringBuffer();
		boolean keepRunning = true;
		while (keepRunning) {
			try {
				// Decrementing before reading skips the character at the caret. Stepping below
				// offset 0 throws BadLocationException, which ends the scan at the document start.
				documentOffset--;
				char c = doc.getChar(documentOffset);
				if (Character.isWhitespace(c)) {
					keepRunning = false;
					break;
				} else if (c == '\\') {
					// A backslash is dropped from the qualifier rather than ending it.
					continue;
				}
				buf.append(c);
			} catch (final BadLocationException e) {
				keepRunning = false;
			}
		}
		return buf.reverse().toString();
	}

	/**
	 * for each label matching the current qualifier string, add a completion
	 * proposal to the list
	 */
	private void computeStructureProposals(final String qualifier,
			final int offset, final List<ICompletionProposal> proposalList, final AsmModelComponent[] labels) {
		for (int i = 0; i < labels.length; i++) {
			final String label = labels[i].getSourceTriggerToken();
			// An empty qualifier matches every label, so a caret right after whitespace lists them
			// all.
			if (label.startsWith(qualifier)) {
				// Example: qualifier "lo" at offset 10 with label "loop" gives replacement offset
				// 8 and length 2. Cursor 4 is relative to the replacement start, so the caret ends
				// after the inserted "loop".
				int cursor = label.length();
				final CompletionProposal proposal = new CompletionProposal(
						label, offset - qualifier.length(), qualifier.length(),
						cursor);
				proposalList.add(proposal);
			}
		}
	}

	public IContextInformationValidator getContextInformationValidator() {
		return new ContextInformationValidator(this);
	}

	public IContextInformation[] computeContextInformation(
			ITextViewer viewer, int offset) {
		return new IContextInformation[0];
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}
}
