package com.belbelio.eclipse.targetregistereditor.xml;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Splits text into tokens for coloring: strings in double or single quotes, each on one line with
 * backslash escapes, take the string color from the color manager, and whitespace runs form their
 * own token.
 */
public class XMLTagScanner extends RuleBasedScanner {

	public XMLTagScanner(ColorManager manager) {
		IToken string = new Token(new TextAttribute(
				manager.getColor(IXMLColorConstants.STRING)));
		// Rules are tried in array order at each position; text that matches none returns the
		// scanner's default token.
		IRule[] rules = new IRule[3];
		// Add rule for double quotes
		rules[0] = new SingleLineRule("\"", "\"", string, '\\');
		// Add a rule for single quotes
		rules[1] = new SingleLineRule("'", "'", string, '\\');
		// Add generic whitespace rule.
		rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());
		setRules(rules);
	}
}
