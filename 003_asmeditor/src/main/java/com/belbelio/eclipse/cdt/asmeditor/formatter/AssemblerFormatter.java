package com.belbelio.eclipse.cdt.asmeditor.formatter;

import com.belbelio.eclipse.cdt.asmlib.model.ARMInstructionSet;
import com.belbelio.eclipse.cdt.asmlib.model.NeonVFP;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Integrates the Assembler context-specific formatter into the main CDT formatting framework
 * 
 */
@SuppressWarnings("deprecation")
public class AssemblerFormatter implements IContentFormatter {
	
	/**
	 * The strategy for formatting individual lines in the document
	 */
	private IFormattingStrategy lineFormatStrategy;
	private final IPreferenceStore preferenceStore;
	
	/**
	 * Constructor for AssemblerFormatter.
	 */
	public AssemblerFormatter(IPreferenceStore preferenceStore) {
		this.preferenceStore=preferenceStore;

	}
	
	/**
	 * Function that, when passed a document and a region, applies the formatting rules 
	 * for assembler to the lines of that region. Then resets the document's content with
	 * the formatted text.
	 * 
	 * @param doc      The document to be formatted
	 * @param region   The region (of a document) to be formatted
	 */
	public void format(IDocument doc, IRegion region) {
		// Other IDocument implementations are left unformatted.
		if (!(doc instanceof Document)) return;
		Document document = (Document) doc;
		// We do not want to be changing the document as we go, as this affects the offsets. Therefore, a copy is created
		StringBuffer output = new StringBuffer();
		String newLineSymbol = document.getDefaultLineDelimiter();
		try {
			int lineOfOffset;
			int lineOfEnd;
			// A region spanning the whole document formats every line; otherwise the lines holding
			// the region's start and end, inclusive.
			if (region.getLength() == document.getLength()) {
				lineOfOffset=0;
				lineOfEnd=document.getNumberOfLines();
			} else {
				lineOfOffset=doc.getLineOfOffset(region.getOffset());
				lineOfEnd=doc.getLineOfOffset(region.getOffset()+region.getLength());
			}
			String[] lines=getLines(document);
			for (int i=0; i<lines.length; i++) {
				String s=lines[i];
				if ((i>=lineOfOffset)&&(i<=lineOfEnd))
					output.append(formatLine(s, output, newLineSymbol));
				else
					output.append(s);
			}
			document.set(output.toString());
		} catch (BadLocationException e) {}
	}
	/**
	 * Applies formatting to an individual line.
	 * 
	 * @param line The passed string of a specific logical assembler line to be formatted
	 * @return     The formatted string
	 */
	private String formatLine(String line, StringBuffer previouslyFormatted, String newLineSymbol) {
		int spacesPerTab = EditorsUI.getPreferenceStore().getInt("tabWidth");
		StringBuffer result=new StringBuffer();
		boolean tabsAllowed = preferenceStore.getBoolean("allowTabs");
		// Each tab becomes a full tabWidth of spaces whatever its column, unlike the column-aware
		// expansion in visualLine.
		if (! tabsAllowed) line=line.replaceAll("\t", StringBreeder(" ", spacesPerTab));
		List<String> tokens=LineTokenizer.tokeniseLine(line);
		boolean leaveRest=false; // Do not touch following tokens if non-instruction comment present
		for (int i=0; i<tokens.size(); i++) {
			String token=tokens.get(i);
			String logicalLine=visualLine(result, spacesPerTab);
			
			// Once a comment is seen, every later token on the line is copied as it is.
			if (token.startsWith(";")) {
				 // Comment token
				formatFromCommentToken(spacesPerTab, result, tokens, i, token);
				leaveRest=true;
			} else if ((token.indexOf('\n') != -1)||(token.indexOf('\r') != -1)) {
				// Newline token. Just insert to allow continuing logical lines
				result.append(token);
			} else if (leaveRest) {
				// Previous comment means we just append rest of line
				result.append(token);
			} else if (LineTokenizer.isTokenWhitespace(token)&&(i<=3)&&(i>=0)) {
				// Pre / Post instruction whitespace that is not after a comment
				adjustPreAndPostInstructionWhiteSpace(spacesPerTab, result, tokens, i,
						token, logicalLine);
			} else if ((i==0)&&(! LineTokenizer.isTokenWhitespace(token))) {
				// The first token (the label). Apply rules and rectification
				if (preferenceStore.getBoolean("NewLineBeforeLabel")) fixNewLineBeforeLabel(previouslyFormatted, newLineSymbol, result);
				if (preferenceStore.getBoolean("NewLineAfterLabel")) {
					result.append(token);
					boolean performAppend=true;
					// No line should be as short as {label, whitespace} !!
					if (tokens.size()>2) performAppend&=(ARMInstructionSet.isValidDirective(tokens.toArray(new String[0]), 2) <=0); // Directive may not follow label on the new line
					String restOfString = line.substring(token.length()); 
					performAppend&=(!restOfString.matches("(\\s)*")); // Only append a new line to the rest of the string, producing {label, newLine, rest} if the rest is not whitepsace anyway
					if (performAppend) {
						result.append(newLineSymbol);
						// Set to -1 so the loop increment restarts at token 0 on the tokens of the
						// remainder, which now begins a new physical line.
						i=-1;
						tokens=LineTokenizer.tokeniseLine(restOfString);
					}
				} else result.append(token);
			} else if (((i==1)||(i==2))&&(preferenceStore.getBoolean("forceRegisterCase"))&&(!LineTokenizer.isTokenWhitespace(token))
					&&(isValidInstructionMnemonic(token))) {
				if (preferenceStore.getBoolean("forceRegisterCaseCapitalised")) result.append(token.toUpperCase());
				else result.append(token.toLowerCase());		
			} else result.append(token);
		}
		return result.toString();
	}

	/**
	 * Walks the output backwards with s holding the tail reversed, so "\r\n" appears as "\n\r". A
	 * tail "a\nb\n" reaches "\nb\n", a non-blank previous line, and a delimiter is added; "a\n\n"
	 * reaches "\n\n", already a blank line, and nothing is added.
	 */
	private void fixNewLineBeforeLabel(StringBuffer previouslyFormatted, String newLineSymbol, StringBuffer result) {
		// If there's no new line at the end of the previous segment, then there shouldn't be a new line at the start
		int j = previouslyFormatted.length();
		String s="";
		while (j>0) {
			char c = previouslyFormatted.charAt(j-1);
			s=(s)+c;
			if (s.matches("\n(\r)?\\s*?\n(\r)?")) {
				break;
			} else {
				if (s.matches("\n(\r)?.*?\n(\r)?")) {
					//existing valid line implies need for new line
					result.append(newLineSymbol);
					break;
				}
			}
			j--;
		}
		if (j==0) {
			// Reached end of previously formatted without finding match
			if (s.equals(previouslyFormatted.reverse().toString())) {
				if (s.matches(".*?\n(\r)?"))
					result.append(newLineSymbol);
			}
			previouslyFormatted.reverse();
		}
	}

	private void adjustPreAndPostInstructionWhiteSpace(int spacesPerTab,
			StringBuffer result, List<String> tokens, int i, String token,
			String logicalLine) {
		// Tab pre and post whitespace on instructions
		int tokenToCheck=(i%2)+1;
		if (tokens.size()<tokenToCheck+1) result.append(token); // Cannot check for too short a line
		else if (isValidInstructionMnemonic(tokens.get(tokenToCheck))) {
		// Either an S mnemonic or a condition code has been inserted
		// There is whitespace preceding it currently
			int firstTab=preferenceStore.getInt("firstTabStop");
			int secondTab=preferenceStore.getInt("secondTabStop");
			String tabRectifiedWhiteSpace;
			if (i<2) tabRectifiedWhiteSpace=padLineToIndex(logicalLine, firstTab, spacesPerTab);
			else tabRectifiedWhiteSpace=padLineToIndex(logicalLine, secondTab, spacesPerTab);
			if (tabRectifiedWhiteSpace.length()!=0) result.append(tabRectifiedWhiteSpace);
			else result.append(token);
		} // Mnemonic was not an instruction - is a label - may not have whitespace before and after
		else result.append(token);
	}

	private void formatFromCommentToken(int spacesPerTab, StringBuffer result,
			List<String> tokens, int i, String token) {
		// Comment
		int instructionTokenIndex;
		if (LineTokenizer.isTokenWhitespace(tokens.get(0))) {
			if (i>=2) instructionTokenIndex=1;
			else instructionTokenIndex=-1;
		} else {
			if (i>=3) instructionTokenIndex=2;
			else instructionTokenIndex=-1;
		}
		if (instructionTokenIndex>0) { // a comment after instruction / directive!
			// Come up with a smarter way of rectifying white space
			if (preferenceStore.getBoolean("alignComments") && (isValidInstructionMnemonic(tokens.get(instructionTokenIndex))
					||(ARMInstructionSet.isValidDirective(tokens.toArray(new String[0]), instructionTokenIndex)!=-1))) {
				
				int column=preferenceStore.getInt("alignCommentsAt");
				int count=0;
				result.reverse();
				while (count>=0&&(result.charAt(count)=='\t'||(result.charAt(count)==' '))) count++; // strip extra whitespace
				result.delete(0, count);
				result.reverse();
				String logicalLine=visualLine(result, spacesPerTab);
				int lineLength=logicalLine.length();
				// Trailing blanks were stripped, so spaces put the ';' at column alignCommentsAt
				// counting from 1: column 40 after 20 visible characters adds 19 spaces. A line
				// already at or past that column gets none and the comment follows directly.
				int difference=column-lineLength-1;
				for (int k=0; k<difference; k++) {
					result.append(' ');
				}
			}
		}
		result.append(token); // just go with what it was before
	}
	
	/**
	 * Removes hard tab characters from a string, and replaces them with an
	 * equivalent quantity of space characters, so that, when displayed, they
	 * should appear in the same place.
	 * 
	 * @param input        The StringBuffer containing the current line
	 * @param spacesPerTab The number of space characters per tab stop
	 * @return             The input line with all \t characters replaced with spaces
	 */
	private static String visualLine(StringBuffer input, int spacesPerTab) {
		// Only text after the last \r or \n counts, so columns are measured on the current
		// physical line.
		int lineStart=Math.max(input.lastIndexOf(Character.toString('\r')),input.lastIndexOf(Character.toString('\n')))+1;
		String logicalLine = input.substring(lineStart);
		StringBuilder tabFilteredLine= new StringBuilder();
		int count=0;
		for (int i=0; i<logicalLine.length(); i++) {
			char c=logicalLine.charAt(i);
			if (c=='\t') {
				// Advances to the next multiple of spacesPerTab; with 4, "ab\tc" becomes "ab  c".
				// spacesPerTab must be positive, as it is divided by here and in padLineToIndex.
				int spaces=spacesPerTab-(count%spacesPerTab);
				String tabReplacement=StringBreeder(" ", spaces);
				tabFilteredLine.append(tabReplacement);
				count+=spaces;
			}
			else {
				tabFilteredLine.append(c);
				count++;
			}
		}
		return tabFilteredLine.toString();
	}
	
	private static String StringBreeder(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i=0; i<n; i++) {
			b.append(s);
		}
		return b.toString();
	}
	
	/**
	 * Pads a line (string) to the specified tab stop. If the line is already past
	 * (one pos of) that stop, it moves up the next one. Filling with spaces and 
	 * horizontal tabs is supported.
	 * 
	 * @param inputLine The string to have the right-padding applied onto
	 * @param padToStop The number of the stop which the string will end one position 
	 * before. 1 for the first position after the inputLine's first.
	 * @param spacesPerTab The number of spaces that can be in a single horizontal tab.
	 * @return The padding to append to the line
	 */
	private String padLineToIndex(String inputLine, int padToStop, int spacesPerTab) {
		StringBuilder result= new StringBuilder();
		String tabToken="";
		boolean tabsAllowed = preferenceStore.getBoolean("allowTabs");
		if (tabsAllowed) 
			tabToken+='\t';
		else tabToken=StringBreeder(" ", spacesPerTab);
		// Java integer division truncates. With stop 2 and 4 spaces per tab, a line of 5 gives 0
		// tabs and 3 spaces, or one tab when tabs are allowed. A line of 10 leaves a remainder of
		// -2: one tab when tabs are allowed, otherwise empty padding.
		int tabsRequired = (((padToStop*spacesPerTab)-inputLine.length())/spacesPerTab);
		int spacesRequired=(((padToStop*spacesPerTab)-inputLine.length())%spacesPerTab);
		for (int i=0; i<tabsRequired; i++) result.append(tabToken); // Horizontal tabs
		if (!tabsAllowed) {
			for (int j=0; j<spacesRequired; j++) result.append(' '); // Spaces
		} else if (!(spacesRequired==0)) result.append(tabToken); 
		return result.toString();
	}
	
	/**
	 * getLineLength includes the delimiter, so joining the array rebuilds the document exactly;
	 * lines outside the range pass through unchanged.
	 */
	private static String[] getLines(IDocument document) throws BadLocationException {
		int numberOfLines=document.getNumberOfLines();
		String[] lines= new String[numberOfLines];
		for (int i=0; i<numberOfLines; i++) {
			int lineOffset=document.getLineOffset(i);
			int lineLength=document.getLineLength(i);
			lines[i]=document.get(lineOffset, lineLength);
		}
		return lines;
	}
	
	/**
	 * Returns the formatting strategy to use on a specified content type.
	 * 
	 * @param contentType The string content to be tested to determine if this object is
	 *                    able to format it.
	 * @return            The formatting strategy to apply to the content type.
	 */
	public IFormattingStrategy getFormattingStrategy(String contentType) {
		if (contentType.equals("__LOGICAL_ASSEMBLY_LINE")) {
			return lineFormatStrategy;
		}
		return null;
	}
	private boolean isValidInstructionMnemonic(String token) {
		// Checks if token is a valid mnemonic of an ARM instruction.
		String mnemonic = token;
		if (ARMInstructionSet.isValidInstruction(mnemonic))
			return true;
		if (ARMInstructionSet.isDeprecatedInstruction(mnemonic))
			return true;
		if (NeonVFP.isValidNeonVFPInstruction(mnemonic))
			return true;
		return false;
	}
	private static String literaliseString(String input) {
		return input.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace(" ", "\\s");
	}
}
