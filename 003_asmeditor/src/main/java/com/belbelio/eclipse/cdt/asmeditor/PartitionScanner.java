package com.belbelio.eclipse.cdt.asmeditor;

import com.belbelio.eclipse.cdt.asmeditor.rules.PartitionLineRule;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Splits a document into logical assembly lines (a backslash continues a line).
 */
public class PartitionScanner extends RuleBasedPartitionScanner {

	public PartitionScanner() {
		setPredicateRules(new IPredicateRule[] { new PartitionLineRule() });
	}
}
