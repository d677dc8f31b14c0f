/*
 * Parses an integer expression from a token stream and computes its value as it goes, while also
 * building a syntax tree through a replaceable TreeAdaptor. expr is the entry point: it calls
 * cond_expr and then requires EOF. Each rule calls the rule that binds one step tighter: '?' ':',
 * then LogOR, LogAND, OR, XOR, AND, Comparator, SHFT_LEFT/SHFT_RIGHT, PLUS/MINUS, TIMES/DIVIDE,
 * and finally atom_expr. Each rule folds its operands left to right into a long val on its return
 * scope. Logical operators treat a value above zero as true and produce -1 for false. Syntax
 * errors pass through reportError, which records a message and clears the flag that callers read
 * with succeed() and getError() after expr returns.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

import com.belbelio.eclipse.targetregistereditor.importer.share.Tools;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * An instance holds the error state of one parse (succeed, errMsg) as well as the tree adaptor.
 * That state is never reset, so a parser built for one token stream reports on every rule call
 * made through it.
 */
public class ExpressionParser extends Parser {
    /**
     * Indexed by token type, so each entry's position must match the int constants below. The
     * entries at 27 and 28 are the literal '?' and ':' tokens that cond_expr matches by number.
     * reportError passes this array to getErrorMessage so that messages name tokens instead of
     * printing their numbers.
     */
    private static final String[] TOKEN_NAMES = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "LogOR", "LogAND", "OR", "XOR", "AND", "Comparator", "SHFT_LEFT", "SHFT_RIGHT", "PLUS", "MINUS", "TIMES", "DIVIDE", "NOT", "LogNot", "Number", "LPAREN", "RPAREN", "Hex", "Dec", "Oct", "SYMBOL", "WS", "IllegalSymbol", "'?'", "':'"
    };
    /**
     * Token type numbers shared with the lexer that fills the TokenStream. T__27 and T__28 are the
     * '?' and ':' literals, and EOF is the runtime's end-of-input type that expr matches last.
     */
    public static final int XOR=7;
    public static final int T__28=28;
    public static final int T__27=27;
    public static final int SYMBOL=24;
    public static final int Comparator=9;
    public static final int NOT=16;
    public static final int MINUS=13;
    public static final int AND=8;
    public static final int EOF=-1;
    public static final int Dec=22;
    public static final int LogAND=5;
    public static final int LPAREN=19;
    public static final int SHFT_LEFT=10;
    public static final int RPAREN=20;
    public static final int WS=25;
    public static final int Number=18;
    public static final int Oct=23;
    public static final int IllegalSymbol=26;
    public static final int OR=6;
    public static final int SHFT_RIGHT=11;
    public static final int Hex=21;
    public static final int PLUS=12;
    public static final int LogNot=17;
    public static final int TIMES=14;
    public static final int LogOR=4;
    public static final int DIVIDE=15;


        /**
         * The stream is handed to the runtime Parser, which keeps it as the input field that every
         * rule reads with LA and LT.
         */
        public ExpressionParser(TokenStream input) {
            super(input);
        }

    /**
     * Each rule reads this field whenever it creates nodes. Replacing it through setTreeAdaptor
     * before calling expr changes the node type of the whole tree, while val is computed the same
     * way.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }
    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    /**
     * Returns a copy, so a caller that edits the array cannot change the names that reportError
     * uses in later messages.
     */
    public String[] getTokenNames() { return (String[]) TOKEN_NAMES.clone(); }

    /**
     * A fixed name that the runtime may report as the grammar source. Nothing in this class reads
     * it.
     */
    public String getGrammarFileName() { return "D:\\Eclipse plugins\\Expression.g"; }


    /**
     * Starts true and is only ever set to false, by reportError. Since nothing sets it back, a
     * single error marks the whole parse as failed.
     */
    private boolean succeed = true;

    /**
     * Stays null until the first error. Each later error overwrites it, so only the most recent
     * message is kept.
     */
    private String errMsg;

    // Yields the left operand when the comparison holds, otherwise -1
    private long evaluateCondition(shift_expr_return l, shift_expr_return r, Token t)
    {
    	// A missing right operand leaves the left value unchanged, the same as having no
    	// comparison at all.
    	if (r == null) return l.val;

    	// The operands are read from the shift_expr results, so both sides have already had their
    	// shifts, additions and multiplications folded in.
    	long vl = l.val, vr = r.val;
    	String condOP = t.getText();
    	boolean b = false;

    	// The operator is told apart by its token text and not its type, because every relational
    	// operator shares the single Comparator type. A text that matches none of the six keeps b
    	// false and gives -1.
    	if (condOP.equals(">")) b = vl > vr;
    	if (condOP.equals(">=")) b = vl >= vr;
    	if (condOP.equals("<")) b = vl < vr;
    	if (condOP.equals("<=")) b = vl <= vr;
    	if (condOP.equals("==")) b = vl == vr;
    	if (condOP.equals("!=")) b = vl != vr;

    	// A true comparison yields the left value rather than 1. For example, 5 >= 3 gives 5 and 2
    	// > 3 gives -1. The logical rules then judge truth by whether that value is above zero.
    	return b ? vl : -1;
    }

    /**
     * Replaces the runtime's default reporting. The message goes into errMsg instead of being
     * printed, and succeed is cleared so the caller can tell that the result is unreliable.
     */
    public void reportError(RecognitionException e)
    {
        errMsg = this.getErrorMessage(e, TOKEN_NAMES);
        succeed = false;
    }

    /**
     * Read this after expr returns. True means that no rule in this parse reported a recognition
     * error.
     */
    public boolean succeed()
    {
        return succeed;
    }

    /**
     * Returns the last recorded message, or null if no error has occurred.
     */
    public String getError()
    {
        return errMsg;
    }


    /**
     * Every rule below has a return scope of this same shape. val carries the computed number up
     * to the calling rule, and tree holds the node built for that rule. start and stop come from
     * ParserRuleReturnScope.
     */
    public static class expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Entry point. It parses one conditional expression and then demands end of input, so trailing
     * tokens count as an error and are not silently ignored.
     */
    public final ExpressionParser.expr_return expr() throws RecognitionException {
        ExpressionParser.expr_return result = new ExpressionParser.expr_return();
        // The first lookahead token is recorded as the start boundary before anything is consumed,
        // so that setTokenBoundaries can later span the whole rule.
        result.start = input.LT(1);

        Object root = null;

        Token EOF1=null;
        ExpressionParser.cond_expr_return v = null;


        Object EOF1_tree=null;

        try {
            // A nil root collects the children of this rule. rulePostProcessing later reduces it
            // to a single node when there is only one child.
            root = (Object)adaptor.nil();
            {
            // pushFollow tells the runtime which tokens may follow the sub-rule, for use in
            // recovery. The _fsp-- after each call pops that entry again, so the two must always
            // stay paired.
            pushFollow(FOLLOW_cond_expr_in_expr70);
            v=cond_expr();

            _fsp--;
            // failed is only set while backtracking is above zero, by match or by atom_expr. In
            // that mode the rule returns at once, without running actions or building the tree.
            if (failed) return result;
            // Tree building and value actions both run only when backtracking is zero, so a
            // speculative parse would leave val and tree untouched.
            if ( backtracking==0 ) adaptor.addChild(root, v.getTree());
            if ( backtracking==0 ) {
              result.val = v.val;
            }
            EOF1=input.LT(1);
            // Requiring EOF makes input such as "1 2" fail. cond_expr stops before the 2, the EOF
            // match does not succeed, and reportError clears succeed while result.val still holds
            // the 1 set just above.
            match(input,EOF,FOLLOW_EOF_in_expr75); if (failed) return result;
            if ( backtracking==0 ) {
            // The EOF token is added as a child of the root, so the final tree has the expression
            // followed by an EOF node.
            EOF1_tree = (Object)adaptor.create(EOF1);
            adaptor.addChild(root, EOF1_tree);
            }

            }

            // LT(-1) is the last token consumed, which closes the span that setTokenBoundaries
            // records on the tree.
            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            // After the error is recorded, recover skips input until it reaches a token in the
            // current follow set. The rule then returns whatever val it had, which may be the
            // default 0, so callers must check succeed() rather than trust the number.
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class cond_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses a log_or_expr, optionally followed by '?' cond_expr ':' cond_expr. Both branches are
     * full cond_expr calls, so "a ? b : c ? d : e" groups to the right as a ? b : (c ? d : e).
     */
    public final ExpressionParser.cond_expr_return cond_expr() throws RecognitionException {
        ExpressionParser.cond_expr_return result = new ExpressionParser.cond_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token char_literal2=null;
        Token char_literal3=null;
        ExpressionParser.log_or_expr_return b = null;

        ExpressionParser.cond_expr_return l = null;

        ExpressionParser.cond_expr_return r = null;


        Object char_literal2_tree=null;
        Object char_literal3_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_log_or_expr_in_cond_expr105);
            b=log_or_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, b.getTree());
            if ( backtracking==0 ) {
              // Without a '?', the rule's value is just the log_or_expr value.
              result.val = b.val;
            }
            // A single token of lookahead decides it: type 27, the '?' literal, selects the
            // conditional form, and anything else ends the rule after the condition.
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==27) ) {
                alt1=1;
            }
            switch (alt1) {
                case 1 :
                    {
                    char_literal2=input.LT(1);
                    match(input,27,FOLLOW_27_in_cond_expr111); if (failed) return result;
                    if ( backtracking==0 ) {
                    char_literal2_tree = (Object)adaptor.create(char_literal2);
                    adaptor.addChild(root, char_literal2_tree);
                    }
                    pushFollow(FOLLOW_cond_expr_in_cond_expr115);
                    // The branch between '?' and ':' recurses into cond_expr, so parentheses are
                    // not needed for a nested conditional there.
                    l=cond_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
                    char_literal3=input.LT(1);
                    // Type 28 is the ':' literal. Its absence after the true branch raises a
                    // recognition error that the catch below records.
                    match(input,28,FOLLOW_28_in_cond_expr117); if (failed) return result;
                    if ( backtracking==0 ) {
                    char_literal3_tree = (Object)adaptor.create(char_literal3);
                    adaptor.addChild(root, char_literal3_tree);
                    }
                    pushFollow(FOLLOW_cond_expr_in_cond_expr121);
                    r=cond_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
                    if ( backtracking==0 ) {
                      // Both branches are always parsed and evaluated, and the choice is made only
                      // afterwards from the condition. For example, 3 ? 7 : 9 gives 7, while 0 ? 7
                      // : 9 and -1 ? 7 : 9 both give 9, because only values above zero count as
                      // true.
                      result.val = b.val > 0 ? l.val : r.val;
                    }

                    }
                    break;

            }

            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class log_or_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of log_and_expr operands joined by LogOR tokens. The loop runs once for
     * each LogOR seen, and each right operand is evaluated even when the left side is already
     * true.
     */
    public final ExpressionParser.log_or_expr_return log_or_expr() throws RecognitionException {
        ExpressionParser.log_or_expr_return result = new ExpressionParser.log_or_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token LogOR4=null;
        ExpressionParser.log_and_expr_return l = null;

        ExpressionParser.log_and_expr_return r = null;


        Object LogOR4_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_log_and_expr_in_log_or_expr145);
            l=log_and_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop keeps consuming "LogOR operand" pairs while the next token is LogOR. Any
            // other token ends the rule without consuming it, leaving it for the caller.
            loop2:
            do {
                int alt2=2;
                int LA2_0 = input.LA(1);

                if ( (LA2_0==LogOR) ) {
                    alt2=1;
                }


                switch (alt2) {
            	case 1 :
            	    {
            	    LogOR4=input.LT(1);
            	    match(input,LogOR,FOLLOW_LogOR_in_log_or_expr152); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    LogOR4_tree = (Object)adaptor.create(LogOR4);
            	    adaptor.addChild(root, LogOR4_tree);
            	    }
            	    pushFollow(FOLLOW_log_and_expr_in_log_or_expr156);
            	    r=log_and_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Keeps the first true value seen, otherwise the right one if it is true,
            	      // otherwise -1. For example, 3 LogOR 5 gives 3, 0 LogOR 5 gives 5, and 0
            	      // LogOR 0 gives -1.
            	      result.val = result.val > 0 ? result.val : r.val > 0 ? r.val : -1;
            	    }

            	    }
            	    break;

            	default :
            	    break loop2;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class log_and_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of or_expr operands joined by LogAND tokens. Every operand is parsed and
     * evaluated, with no early stop once a false value appears.
     */
    public final ExpressionParser.log_and_expr_return log_and_expr() throws RecognitionException {
        ExpressionParser.log_and_expr_return result = new ExpressionParser.log_and_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token LogAND5=null;
        ExpressionParser.or_expr_return l = null;

        ExpressionParser.or_expr_return r = null;


        Object LogAND5_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_or_expr_in_log_and_expr179);
            l=or_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop repeats while the lookahead is LogAND. Each pass folds one more operand
            // into result.val.
            loop3:
            do {
                int alt3=2;
                int LA3_0 = input.LA(1);

                if ( (LA3_0==LogAND) ) {
                    alt3=1;
                }


                switch (alt3) {
            	case 1 :
            	    {
            	    LogAND5=input.LT(1);
            	    match(input,LogAND,FOLLOW_LogAND_in_log_and_expr186); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    LogAND5_tree = (Object)adaptor.create(LogAND5);
            	    adaptor.addChild(root, LogAND5_tree);
            	    }
            	    pushFollow(FOLLOW_or_expr_in_log_and_expr190);
            	    r=or_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // The result is the left value if both sides are above zero, otherwise -1.
            	      // For example, 2 LogAND 4 gives 2 and 2 LogAND 0 gives -1. A chain such as 2
            	      // LogAND 4 LogAND 6 therefore keeps returning 2.
            	      result.val = result.val > 0 && r.val > 0 ? result.val : -1;
            	    }

            	    }
            	    break;

            	default :
            	    break loop3;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class or_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of xor_expr operands joined by OR tokens, combined as a bitwise or on the
     * running long.
     */
    public final ExpressionParser.or_expr_return or_expr() throws RecognitionException {
        ExpressionParser.or_expr_return result = new ExpressionParser.or_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token OR6=null;
        ExpressionParser.xor_expr_return l = null;

        ExpressionParser.xor_expr_return r = null;


        Object OR6_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_xor_expr_in_or_expr211);
            l=xor_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop continues while the lookahead is OR. A single operand passes its value
            // through unchanged.
            loop4:
            do {
                int alt4=2;
                int LA4_0 = input.LA(1);

                if ( (LA4_0==OR) ) {
                    alt4=1;
                }


                switch (alt4) {
            	case 1 :
            	    {
            	    OR6=input.LT(1);
            	    match(input,OR,FOLLOW_OR_in_or_expr218); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    OR6_tree = (Object)adaptor.create(OR6);
            	    adaptor.addChild(root, OR6_tree);
            	    }
            	    pushFollow(FOLLOW_xor_expr_in_or_expr222);
            	    r=xor_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Bitwise or. For example, 5 OR 2 gives 7. A -1 from a false logical result
            	      // has every bit set, so it makes the whole result -1.
            	      result.val |= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop4;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class xor_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of and_expr operands joined by XOR tokens. It binds tighter than OR and
     * looser than AND.
     */
    public final ExpressionParser.xor_expr_return xor_expr() throws RecognitionException {
        ExpressionParser.xor_expr_return result = new ExpressionParser.xor_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token XOR7=null;
        ExpressionParser.and_expr_return l = null;

        ExpressionParser.and_expr_return r = null;


        Object XOR7_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_and_expr_in_xor_expr246);
            l=and_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop continues while the lookahead is XOR, folding each right operand into the
            // running value.
            loop5:
            do {
                int alt5=2;
                int LA5_0 = input.LA(1);

                if ( (LA5_0==XOR) ) {
                    alt5=1;
                }


                switch (alt5) {
            	case 1 :
            	    {
            	    XOR7=input.LT(1);
            	    match(input,XOR,FOLLOW_XOR_in_xor_expr253); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    XOR7_tree = (Object)adaptor.create(XOR7);
            	    adaptor.addChild(root, XOR7_tree);
            	    }
            	    pushFollow(FOLLOW_and_expr_in_xor_expr257);
            	    r=and_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Bitwise exclusive or. For example, 6 XOR 3 gives 5.
            	      result.val ^= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop5;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class and_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of compare_expr operands joined by AND tokens. Because comparisons bind
     * tighter, "a < b AND c" combines the comparison's value with c.
     */
    public final ExpressionParser.and_expr_return and_expr() throws RecognitionException {
        ExpressionParser.and_expr_return result = new ExpressionParser.and_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token t=null;
        ExpressionParser.compare_expr_return l = null;

        ExpressionParser.compare_expr_return r = null;


        Object t_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_compare_expr_in_and_expr284);
            l=compare_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop continues while the lookahead is AND. The matched token is kept in t only
            // to build its tree node.
            loop6:
            do {
                int alt6=2;
                int LA6_0 = input.LA(1);

                if ( (LA6_0==AND) ) {
                    alt6=1;
                }


                switch (alt6) {
            	case 1 :
            	    {
            	    t=input.LT(1);
            	    match(input,AND,FOLLOW_AND_in_and_expr292); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    t_tree = (Object)adaptor.create(t);
            	    adaptor.addChild(root, t_tree);
            	    }
            	    pushFollow(FOLLOW_compare_expr_in_and_expr296);
            	    r=compare_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Bitwise and. For example, 6 AND 3 gives 2. A -1 from a false comparison
            	      // leaves the other operand unchanged, because -1 has every bit set.
            	      result.val &= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop6;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class compare_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Parses shift_expr operands joined by Comparator tokens. Each comparison is evaluated by
     * evaluateCondition, which reads the operator from the token text.
     */
    public final ExpressionParser.compare_expr_return compare_expr() throws RecognitionException {
        ExpressionParser.compare_expr_return result = new ExpressionParser.compare_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token Comparator8=null;
        ExpressionParser.shift_expr_return l = null;

        ExpressionParser.shift_expr_return r = null;


        Object Comparator8_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_shift_expr_in_compare_expr318);
            l=shift_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop continues while the lookahead is Comparator, so several comparisons in a
            // row are accepted without parentheses.
            loop7:
            do {
                int alt7=2;
                int LA7_0 = input.LA(1);

                if ( (LA7_0==Comparator) ) {
                    alt7=1;
                }


                switch (alt7) {
            	case 1 :
            	    {
            	    Comparator8=input.LT(1);
            	    match(input,Comparator,FOLLOW_Comparator_in_compare_expr324); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    Comparator8_tree = (Object)adaptor.create(Comparator8);
            	    adaptor.addChild(root, Comparator8_tree);
            	    }
            	    pushFollow(FOLLOW_shift_expr_in_compare_expr328);
            	    r=shift_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // evaluateCondition always receives l, the first operand, rather than the
            	      // running result. For example, 1 < 2 < 0 compares 1 with 2 and then 1 with
            	      // 0, giving -1.
            	      result.val = evaluateCondition(l, r, Comparator8);
            	    }

            	    }
            	    break;

            	default :
            	    break loop7;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class shift_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of line_expr operands joined by SHFT_LEFT or SHFT_RIGHT. Because it binds
     * looser than PLUS and MINUS, "1 << 2 + 1" shifts by 3.
     */
    public final ExpressionParser.shift_expr_return shift_expr() throws RecognitionException {
        ExpressionParser.shift_expr_return result = new ExpressionParser.shift_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token SHFT_LEFT9=null;
        Token SHFT_RIGHT10=null;
        ExpressionParser.line_expr_return l = null;

        ExpressionParser.line_expr_return r = null;


        Object SHFT_LEFT9_tree=null;
        Object SHFT_RIGHT10_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_line_expr_in_shift_expr349);
            l=line_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // Three-way lookahead: SHFT_LEFT selects case 1, SHFT_RIGHT selects case 2, and any
            // other token leaves the default alternative 3, which ends the loop.
            loop8:
            do {
                int alt8=3;
                int LA8_0 = input.LA(1);

                if ( (LA8_0==SHFT_LEFT) ) {
                    alt8=1;
                }
                else if ( (LA8_0==SHFT_RIGHT) ) {
                    alt8=2;
                }


                switch (alt8) {
            	case 1 :
            	    {
            	    SHFT_LEFT9=input.LT(1);
            	    match(input,SHFT_LEFT,FOLLOW_SHFT_LEFT_in_shift_expr356); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    SHFT_LEFT9_tree = (Object)adaptor.create(SHFT_LEFT9);
            	    adaptor.addChild(root, SHFT_LEFT9_tree);
            	    }
            	    pushFollow(FOLLOW_line_expr_in_shift_expr360);
            	    r=line_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // A Java long shift uses only the low six bits of the distance. So 1 << 4
            	      // gives 16, while 1 << 64 gives 1.
            	      result.val <<= r.val;
            	    }

            	    }
            	    break;
            	case 2 :
            	    {
            	    SHFT_RIGHT10=input.LT(1);
            	    match(input,SHFT_RIGHT,FOLLOW_SHFT_RIGHT_in_shift_expr369); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    SHFT_RIGHT10_tree = (Object)adaptor.create(SHFT_RIGHT10);
            	    adaptor.addChild(root, SHFT_RIGHT10_tree);
            	    }
            	    pushFollow(FOLLOW_line_expr_in_shift_expr373);
            	    r=line_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // This is an arithmetic shift that copies the sign bit. So -8 >> 1 gives -4,
            	      // and 16 >> 2 gives 4.
            	      result.val >>= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop8;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class line_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of mul_expr operands joined by PLUS or MINUS. Folding left to right makes
     * 10 - 3 - 2 equal 5, not 9.
     */
    public final ExpressionParser.line_expr_return line_expr() throws RecognitionException {
        ExpressionParser.line_expr_return result = new ExpressionParser.line_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token PLUS11=null;
        Token MINUS12=null;
        ExpressionParser.mul_expr_return l = null;

        ExpressionParser.mul_expr_return r = null;


        Object PLUS11_tree=null;
        Object MINUS12_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_mul_expr_in_line_expr398);
            l=mul_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // Three-way lookahead as in shift_expr: PLUS is case 1, MINUS is case 2, anything else
            // ends the loop. A MINUS reached here is binary, because a leading one is taken by
            // atom_expr as sign_expr.
            loop9:
            do {
                int alt9=3;
                int LA9_0 = input.LA(1);

                if ( (LA9_0==PLUS) ) {
                    alt9=1;
                }
                else if ( (LA9_0==MINUS) ) {
                    alt9=2;
                }


                switch (alt9) {
            	case 1 :
            	    {
            	    PLUS11=input.LT(1);
            	    match(input,PLUS,FOLLOW_PLUS_in_line_expr409); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    PLUS11_tree = (Object)adaptor.create(PLUS11);
            	    adaptor.addChild(root, PLUS11_tree);
            	    }
            	    pushFollow(FOLLOW_mul_expr_in_line_expr413);
            	    r=mul_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Long addition, which wraps around on overflow with no error reported.
            	      result.val += r.val;
            	    }

            	    }
            	    break;
            	case 2 :
            	    {
            	    MINUS12=input.LT(1);
            	    match(input,MINUS,FOLLOW_MINUS_in_line_expr424); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    MINUS12_tree = (Object)adaptor.create(MINUS12);
            	    adaptor.addChild(root, MINUS12_tree);
            	    }
            	    pushFollow(FOLLOW_mul_expr_in_line_expr428);
            	    r=mul_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Subtracts the next mul_expr from the running value. For example, 2 - 5
            	      // gives -3.
            	      result.val -= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop9;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class mul_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Left-assoc chain of atom_expr operands joined by TIMES or DIVIDE. This is the tightest
     * binary level, so the unary operators handled in atom_expr bind even tighter.
     */
    public final ExpressionParser.mul_expr_return mul_expr() throws RecognitionException {
        ExpressionParser.mul_expr_return result = new ExpressionParser.mul_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token TIMES13=null;
        Token DIVIDE14=null;
        ExpressionParser.atom_expr_return l = null;

        ExpressionParser.atom_expr_return r = null;


        Object TIMES13_tree=null;
        Object DIVIDE14_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            pushFollow(FOLLOW_atom_expr_in_mul_expr452);
            l=atom_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
            if ( backtracking==0 ) {
              result.val = l.val;
            }
            // The loop continues while the lookahead is TIMES or DIVIDE, choosing the case by
            // token type.
            loop10:
            do {
                int alt10=3;
                int LA10_0 = input.LA(1);

                if ( (LA10_0==TIMES) ) {
                    alt10=1;
                }
                else if ( (LA10_0==DIVIDE) ) {
                    alt10=2;
                }


                switch (alt10) {
            	case 1 :
            	    {
            	    TIMES13=input.LT(1);
            	    match(input,TIMES,FOLLOW_TIMES_in_mul_expr463); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    TIMES13_tree = (Object)adaptor.create(TIMES13);
            	    adaptor.addChild(root, TIMES13_tree);
            	    }
            	    pushFollow(FOLLOW_atom_expr_in_mul_expr467);
            	    r=atom_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Long multiplication, which wraps around on overflow. For example, 6 TIMES
            	      // 7 gives 42.
            	      result.val *= r.val;
            	    }

            	    }
            	    break;
            	case 2 :
            	    {
            	    DIVIDE14=input.LT(1);
            	    match(input,DIVIDE,FOLLOW_DIVIDE_in_mul_expr478); if (failed) return result;
            	    if ( backtracking==0 ) {
            	    DIVIDE14_tree = (Object)adaptor.create(DIVIDE14);
            	    adaptor.addChild(root, DIVIDE14_tree);
            	    }
            	    pushFollow(FOLLOW_atom_expr_in_mul_expr482);
            	    r=atom_expr();

            	    _fsp--;
            	    if (failed) return result;
            	    if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            	    if ( backtracking==0 ) {
            	      // Integer division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3.
            	      // A zero divisor throws ArithmeticException, which is not a
            	      // RecognitionException, so it escapes expr instead of being recorded through
            	      // reportError.
            	      result.val /= r.val;
            	    }

            	    }
            	    break;

            	default :
            	    break loop10;
                }
            } while (true);


            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class sign_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Unary minus applied to a single atom_expr. So -2 TIMES 3 is (-2) TIMES 3, and a doubled
     * minus works because atom_expr can itself be another sign_expr.
     */
    public final ExpressionParser.sign_expr_return sign_expr() throws RecognitionException {
        ExpressionParser.sign_expr_return result = new ExpressionParser.sign_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token MINUS15=null;
        ExpressionParser.atom_expr_return r = null;


        Object MINUS15_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            MINUS15=input.LT(1);
            // atom_expr only reaches this rule after seeing MINUS, so this match consumes the
            // token that was already inspected there.
            match(input,MINUS,FOLLOW_MINUS_in_sign_expr506); if (failed) return result;
            if ( backtracking==0 ) {
            MINUS15_tree = (Object)adaptor.create(MINUS15);
            adaptor.addChild(root, MINUS15_tree);
            }
            pushFollow(FOLLOW_atom_expr_in_sign_expr510);
            r=atom_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            if ( backtracking==0 ) {
              // Negates the operand. For example, the operand 5 gives -5, while Long.MIN_VALUE
              // stays the same because of wraparound.
              result.val = -r.val;
            }

            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class not_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Bitwise complement of a single atom_expr, entered from atom_expr when the lookahead is NOT.
     */
    public final ExpressionParser.not_expr_return not_expr() throws RecognitionException {
        ExpressionParser.not_expr_return result = new ExpressionParser.not_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token NOT16=null;
        ExpressionParser.atom_expr_return r = null;


        Object NOT16_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            NOT16=input.LT(1);
            match(input,NOT,FOLLOW_NOT_in_not_expr529); if (failed) return result;
            if ( backtracking==0 ) {
            NOT16_tree = (Object)adaptor.create(NOT16);
            adaptor.addChild(root, NOT16_tree);
            }
            pushFollow(FOLLOW_atom_expr_in_not_expr533);
            r=atom_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            if ( backtracking==0 ) {
              // Flips every bit of the operand. For example, 5 gives -6 and 0 gives -1.
              result.val = ~r.val;
            }

            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class log_not_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Logical negation of a single atom_expr, using the same convention that a value above zero is
     * true.
     */
    public final ExpressionParser.log_not_expr_return log_not_expr() throws RecognitionException {
        ExpressionParser.log_not_expr_return result = new ExpressionParser.log_not_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token LogNot17=null;
        ExpressionParser.atom_expr_return r = null;


        Object LogNot17_tree=null;

        try {
            root = (Object)adaptor.nil();
            {
            LogNot17=input.LT(1);
            match(input,LogNot,FOLLOW_LogNot_in_log_not_expr550); if (failed) return result;
            if ( backtracking==0 ) {
            LogNot17_tree = (Object)adaptor.create(LogNot17);
            adaptor.addChild(root, LogNot17_tree);
            }
            pushFollow(FOLLOW_atom_expr_in_log_not_expr554);
            r=atom_expr();

            _fsp--;
            if (failed) return result;
            if ( backtracking==0 ) adaptor.addChild(root, r.getTree());
            if ( backtracking==0 ) {
              // A true operand gives -1 and any other value gives 1. For example, 3 gives -1,
              // while 0 and -1 both give 1, so negating twice gives 1 for any value that started
              // out false.
              result.val = r.val > 0 ? -1 : 1;
            }

            }

            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }

    public static class atom_expr_return extends ParserRuleReturnScope {
        public long val;
        Object tree;
        public Object getTree() { return tree; }
    };

    /**
     * Picks one of five alternatives from a single lookahead token: a Number, a parenthesised
     * cond_expr, or a MINUS, NOT or LogNot prefix. This is the bottom of the chain, and every
     * operand in the rules above is parsed here.
     */
    public final ExpressionParser.atom_expr_return atom_expr() throws RecognitionException {
        ExpressionParser.atom_expr_return result = new ExpressionParser.atom_expr_return();
        result.start = input.LT(1);

        Object root = null;

        Token Number18=null;
        ExpressionParser.cond_expr_return l = null;

        ExpressionParser.sign_expr_return s = null;

        ExpressionParser.not_expr_return n = null;

        ExpressionParser.log_not_expr_return b = null;


        Object Number18_tree=null;

        try {
            // alt11 starts at 5, but every path out of the first switch either sets it explicitly
            // or leaves the method.
            int alt11=5;
            switch ( input.LA(1) ) {
            case Number:
                {
                alt11=1;
                }
                break;
            case LPAREN:
                {
                alt11=2;
                }
                break;
            case MINUS:
                {
                alt11=3;
                }
                break;
            case NOT:
                {
                alt11=4;
                }
                break;
            case LogNot:
                {
                alt11=5;
                }
                break;
            // Any other lookahead, including EOF on empty input, matches no alternative. Outside
            // backtracking, this raises NoViableAltException, which the catch below records
            // through reportError.
            default:
                if (backtracking>0) {failed=true; return result;}
                NoViableAltException nvae =
                    new NoViableAltException("", 11, 0, input);

                throw nvae;
            }

            switch (alt11) {
                case 1 :
                    {
                    root = (Object)adaptor.nil();
                    Number18=input.LT(1);
                    match(input,Number,FOLLOW_Number_in_atom_expr578); if (failed) return result;
                    if ( backtracking==0 ) {
                    Number18_tree = (Object)adaptor.create(Number18);
                    adaptor.addChild(root, Number18_tree);
                    }
                    if ( backtracking==0 ) {
                      // The token text is passed through Tools.getRegularExpression and then to
                      // Long.decode. Long.decode reads a leading 0x, 0X or # as hex, a leading 0
                      // as octal, and anything else as decimal. A NumberFormatException is not a
                      // RecognitionException, so it leaves expr without changing succeed.
                      result.val = Long.decode(Tools.getRegularExpression(Number18.getText()));
                    }

                    }
                    break;
                case 2 :
                    {
                    root = (Object)adaptor.nil();
                    // The parentheses are matched but never added to the tree, so only the inner
                    // expression's node becomes the child of the root.
                    match(input,LPAREN,FOLLOW_LPAREN_in_atom_expr589); if (failed) return result;
                    pushFollow(FOLLOW_cond_expr_in_atom_expr594);
                    // The inner expression restarts at cond_expr, which is the lowest precedence,
                    // so any operator, including '?' ':', may appear inside parentheses.
                    l=cond_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, l.getTree());
                    // A missing RPAREN raises a recognition error here, after the inner value has
                    // already been computed but before it is copied into result.val.
                    match(input,RPAREN,FOLLOW_RPAREN_in_atom_expr596); if (failed) return result;
                    if ( backtracking==0 ) {
                      result.val = l.val;
                    }

                    }
                    break;
                case 3 :
                    {
                    root = (Object)adaptor.nil();
                    pushFollow(FOLLOW_sign_expr_in_atom_expr614);
                    // Each of the three prefix cases copies the sub-rule's val up unchanged. The
                    // operator itself is applied inside sign_expr, not_expr or log_not_expr.
                    s=sign_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, s.getTree());
                    if ( backtracking==0 ) {
                      result.val = s.val;
                    }

                    }
                    break;
                case 4 :
                    {
                    root = (Object)adaptor.nil();
                    pushFollow(FOLLOW_not_expr_in_atom_expr628);
                    n=not_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, n.getTree());
                    if ( backtracking==0 ) {
                      result.val = n.val;
                    }

                    }
                    break;
                case 5 :
                    {
                    root = (Object)adaptor.nil();
                    pushFollow(FOLLOW_log_not_expr_in_atom_expr642);
                    b=log_not_expr();

                    _fsp--;
                    if (failed) return result;
                    if ( backtracking==0 ) adaptor.addChild(root, b.getTree());
                    if ( backtracking==0 ) {
                      result.val = b.val;
                    }

                    }
                    break;

            }
            // Reached only by a path through the second switch, so stop always marks the end of
            // whichever alternative was taken.
            result.stop = input.LT(-1);

            if ( backtracking==0 ) {
              result.tree = (Object)adaptor.rulePostProcessing(root);
              adaptor.setTokenBoundaries(result.tree, result.start, result.stop);
            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }


     
    /**
     * These follow sets are the token-type sets that pushFollow and match pass to the runtime. For
     * each point in a rule, they say which tokens may come next, so that recover knows where to
     * resume. They must stay consistent with the rule structure above whenever the grammar
     * changes.
     */
    public static final BitSet FOLLOW_cond_expr_in_expr70 = new BitSet(new long[]{0x0000000000000000L});
    public static final BitSet FOLLOW_EOF_in_expr75 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_log_or_expr_in_cond_expr105 = new BitSet(new long[]{0x0000000008000002L});
    public static final BitSet FOLLOW_27_in_cond_expr111 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_cond_expr_in_cond_expr115 = new BitSet(new long[]{0x0000000010000000L});
    public static final BitSet FOLLOW_28_in_cond_expr117 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_cond_expr_in_cond_expr121 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_log_and_expr_in_log_or_expr145 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_LogOR_in_log_or_expr152 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_log_and_expr_in_log_or_expr156 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_or_expr_in_log_and_expr179 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_LogAND_in_log_and_expr186 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_or_expr_in_log_and_expr190 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_xor_expr_in_or_expr211 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_OR_in_or_expr218 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_xor_expr_in_or_expr222 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_and_expr_in_xor_expr246 = new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_XOR_in_xor_expr253 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_and_expr_in_xor_expr257 = new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_compare_expr_in_and_expr284 = new BitSet(new long[]{0x0000000000000102L});
    public static final BitSet FOLLOW_AND_in_and_expr292 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_compare_expr_in_and_expr296 = new BitSet(new long[]{0x0000000000000102L});
    public static final BitSet FOLLOW_shift_expr_in_compare_expr318 = new BitSet(new long[]{0x0000000000000202L});
    public static final BitSet FOLLOW_Comparator_in_compare_expr324 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_shift_expr_in_compare_expr328 = new BitSet(new long[]{0x0000000000000202L});
    public static final BitSet FOLLOW_line_expr_in_shift_expr349 = new BitSet(new long[]{0x0000000000000C02L});
    public static final BitSet FOLLOW_SHFT_LEFT_in_shift_expr356 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_line_expr_in_shift_expr360 = new BitSet(new long[]{0x0000000000000C02L});
    public static final BitSet FOLLOW_SHFT_RIGHT_in_shift_expr369 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_line_expr_in_shift_expr373 = new BitSet(new long[]{0x0000000000000C02L});
    public static final BitSet FOLLOW_mul_expr_in_line_expr398 = new BitSet(new long[]{0x0000000000003002L});
    public static final BitSet FOLLOW_PLUS_in_line_expr409 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_mul_expr_in_line_expr413 = new BitSet(new long[]{0x0000000000003002L});
    public static final BitSet FOLLOW_MINUS_in_line_expr424 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_mul_expr_in_line_expr428 = new BitSet(new long[]{0x0000000000003002L});
    public static final BitSet FOLLOW_atom_expr_in_mul_expr452 = new BitSet(new long[]{0x000000000000C002L});
    public static final BitSet FOLLOW_TIMES_in_mul_expr463 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_atom_expr_in_mul_expr467 = new BitSet(new long[]{0x000000000000C002L});
    public static final BitSet FOLLOW_DIVIDE_in_mul_expr478 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_atom_expr_in_mul_expr482 = new BitSet(new long[]{0x000000000000C002L});
    public static final BitSet FOLLOW_MINUS_in_sign_expr506 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_atom_expr_in_sign_expr510 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_NOT_in_not_expr529 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_atom_expr_in_not_expr533 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LogNot_in_log_not_expr550 = new BitSet(new long[]{0x00000000000F2000L});
    public static final BitSet FOLLOW_atom_expr_in_log_not_expr554 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_Number_in_atom_expr578 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_atom_expr589 = new BitSet(new long[]{0x00000000000F2000L});
    /**
     * This set is used while parsing the inner expression of a parenthesised atom, so recovery
     * inside parentheses can stop at the closing RPAREN.
     */
    public static final BitSet FOLLOW_cond_expr_in_atom_expr594 = new BitSet(new long[]{0x0000000000100000L});
    public static final BitSet FOLLOW_RPAREN_in_atom_expr596 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_sign_expr_in_atom_expr614 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_not_expr_in_atom_expr628 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_log_not_expr_in_atom_expr642 = new BitSet(new long[]{0x0000000000000002L});

}
