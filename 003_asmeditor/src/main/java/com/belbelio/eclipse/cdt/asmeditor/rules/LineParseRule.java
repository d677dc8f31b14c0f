/*
 * Colours assembler source one token at a time. Each call to evaluate asks one shared line
 * tokenizer for the next token at the scanner's position, then maps that token's type to a styled
 * token built from the colour manager and preference store. The assembler mode comes from the
 * model when one is given and is unknown otherwise. The instruction set is always passed as
 * unknown. Only the single-argument evaluate does any work; both predicate-rule methods return
 * null.
 */
package com.belbelio.eclipse.cdt.asmeditor.rules;

import com.belbelio.eclipse.cdt.asmeditor.tokens.ARMAsmToken;
import com.belbelio.eclipse.cdt.asmeditor.tokens.LabelToken;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.AsmMode;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;
import com.belbelio.eclipse.cdt.asmlib.rules.AsmToken;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class LineParseRule implements IPredicateRule {

	 private IToken instructionToken;
	 private IToken commentToken;
	 private IToken registerToken;
	 private IToken literalToken;
	 private IToken directiveToken;
	 private IToken deprecated;
	 private IToken quotedStringToken;

	private LineTokenizer lineTokenizer=new LineTokenizer(false);
	private ColourManager colourManager;
	private IPreferenceStore  store;
	/**
	 * Null when the rule is built with the two-argument constructor; evaluate then passes the
	 * unknown mode.
	 */
	private AssemblerModel model;
	/**
	 * The model, when there is one, tells the assembler syntax (and so the comment characters).
	 */
	public LineParseRule(ColourManager colourManager,IPreferenceStore store,AssemblerModel model){
		this(colourManager,store);
		this.model=model;
	}
	/**
	 * Styled tokens are created once here, and the same instance is returned for every later match
	 * of its type.
	 */
	public LineParseRule(ColourManager colourManager,IPreferenceStore store){
		this.store=store;
		this.colourManager=colourManager;
		 instructionToken = new ARMAsmToken("Instruction",colourManager,store);
		 directiveToken= new ARMAsmToken("Directive",colourManager,store);
		 registerToken = new ARMAsmToken("Register",colourManager,store);
		 literalToken= new ARMAsmToken("Literal",colourManager,store);
		 commentToken = new ARMAsmToken("Comment",colourManager,store);
		 deprecated = new ARMAsmToken("Deprecated",colourManager,store);
		 quotedStringToken= new ARMAsmToken("Quoted",colourManager,store);



	}

	/**
	 * Resuming is not supported: this returns null without reading any characters.
	 */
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
	    AsmMode mode = model == null ? AsmMode.UNKNOWN : model.getAsmMode();
	    AsmToken asmToken = lineTokenizer.getNextToken(scanner, mode, InstSet.UNKNOWN);
	    // A token without a colour of its own still covers the characters it read; only the empty
	    // token (nothing read) is undefined.
	    IToken token=asmToken.getText().isEmpty() ? Token.UNDEFINED : new Token(null);

	    TokenType type = asmToken.getType();
		switch(type){
		case UNDEFINED: return token;
		case WHITESPACE: return Token.WHITESPACE;
		case INSTRUCTION:return instructionToken;
		case COMMENT: return commentToken;
		case REGISTER: return registerToken;
		case LITERAL : return literalToken;
		case DIRECTIVE : return directiveToken;
		case  DEPRECATED_INSTRUCTION: return deprecated;
		case  QUOTED_STRING: return quotedStringToken;
		// Labels get a new token on each match, unlike the other types, which reuse the instances
		// made in the constructor.
		case LABEL: return new LabelToken("Label", colourManager,store);
		default: return token;
		}

	    }catch(Exception e){
	    	e.printStackTrace();
	    	return Token.UNDEFINED;
	    }


	}

}
