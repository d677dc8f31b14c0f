package com.belbelio.eclipse.cdt.asmeditor.rules;

import com.belbelio.eclipse.cdt.asmeditor.tokens.ARMAsmToken;
import com.belbelio.eclipse.cdt.asmeditor.tokens.LabelToken;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Maps each TokenType from the LineTokenizer to a colour token. Only the single-argument evaluate
 * does any matching.
 */
public class LineParseRule implements IPredicateRule {

	 private IToken instructionToken;
	 private IToken commentToken;
	 private IToken registerToken;
	 private IToken literalToken;
	 private IToken directiveToken;
	 private IToken deprecated;
	 private IToken quotedStringToken;

	private LineTokenizer lineTokenizer=new LineTokenizer();
	private ColourManager colourManager;
	private IPreferenceStore  store;
	public LineParseRule(ColourManager colourManager,IPreferenceStore store){
		this.store=store;
		this.colourManager=colourManager;
		 // Each of these tokens is built once here and the same instance is returned on every
		 // match of its type.
		 instructionToken = new ARMAsmToken("Instruction",colourManager,store);
		 directiveToken= new ARMAsmToken("Directive",colourManager,store);
		 registerToken = new ARMAsmToken("Register",colourManager,store);
		 literalToken= new ARMAsmToken("Literal",colourManager,store);
		 commentToken = new ARMAsmToken("Comment",colourManager,store);
		 deprecated = new ARMAsmToken("Deprecated",colourManager,store);
		 quotedStringToken= new ARMAsmToken("Quoted",colourManager,store);



	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return null;
	}

	@Override
	public IToken getSuccessToken() {
		return null;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
	    try{
	    IToken token=Token.UNDEFINED ;

	    TokenType type = lineTokenizer.getNextToken(scanner);
		switch(type){
		case undefined: return Token.UNDEFINED;
		case whitespace: return Token.WHITESPACE;
		case instructionToken:return instructionToken;
		case commentToken: return commentToken;
		case registerToken: return registerToken;
		case literalToken : return literalToken;
		case dir : return directiveToken;
		case  deprecated: return deprecated;
		case  quotedStringToken: return quotedStringToken;
		// Labels are the only type that gets a fresh token on every match.
		case labelToken: return new LabelToken("Label", colourManager,store);
		default: return token;
		}

	    }catch(Exception e){
	    	e.printStackTrace();
	    	return Token.UNDEFINED;
	    }


	}

}
