package com.belbelio.eclipse.targetregistereditor.importer.per;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;

/**
 * Evaluates an integer expression of a PER file, such as "(0x4000+0x10)*2", with ExpressionLexer
 * and ExpressionParser.
 */
public class ExpressionTree {
	private long result;
	private boolean succeed;

	public ExpressionTree(String text) {
		try {
			ExpressionLexer lexer = new ExpressionLexer(new ANTLRStringStream(text));
			ExpressionParser parser = new ExpressionParser(new CommonTokenStream(lexer));
			ExpressionParser.expr_return r = parser.expr();
			result = r.val;
			succeed = parser.succeed();
		} catch (Exception e) {
			// Numbers Long.decode rejects throw past the parser.
			succeed = false;
		}
	}

	/**
	 * @return true when the whole text was one valid expression
	 */
	public boolean succeed() {
		return succeed;
	}

	public long getResult() {
		return result;
	}
}
