/*
 * Splits a document into partitions of one line each. Evaluate moves the scanner past the current
 * line and returns a new line token, or returns undefined at end of input. The resume form ignores
 * its flag.
 */
package com.belbelio.eclipse.cdt.asmeditor.rules;

import com.belbelio.eclipse.cdt.asmeditor.tokens.LineToken;
import com.belbelio.eclipse.cdt.asmlib.rules.LineReader;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class PartitionLineRule implements IPredicateRule {


	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return evaluate(scanner);
	}

	@Override
	public IToken getSuccessToken() {
		return  new LineToken();
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
	    // Reads one character and pushes it back, so the end-of-input test leaves the scanner
	    // where it was.
	    int read = scanner.read();
	    scanner.unread();
		if(read == ICharacterScanner.EOF) return Token.UNDEFINED;
	    LineReader.getLine(scanner); //this will move us to the next line
	 return  getSuccessToken();
	}

}
