package com.belbelio.eclipse.cdt.asmlib.rules;

import com.belbelio.eclipse.cdt.asmlib.model.ARMInstructionInfo;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.AsmMode;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;
import com.belbelio.eclipse.cdt.asmlib.model.Directives;
import com.belbelio.eclipse.cdt.asmlib.model.Registers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;

/**
 * Takes a line of assembly code (possibly just containing spaces)
 * and parses it into a list of asm tokens.
 */
public class LineTokenizer {
    /**
     * Holds tokens lexed ahead of the scanner; getNextToken serves from here before reading a new
     * line.
     */
    private final PreviouslyParsedQueue parseCacheStack = new PreviouslyParsedQueue();
    private final boolean fromDisassembler;
    
    /**
     * Largest unsigned 64-bit value, 2^64-1 = 18446744073709551615; integer literals up to and
     * including it are accepted.
     */
    private static final BigInteger maxInt = new BigInteger("FFFFFFFFFFFFFFFF", 16);

    /**
     * fromDisassembler turns off label and preprocessor detection and lets an unknown first word
     * be tagged as an instruction.
     */
    public LineTokenizer(boolean fromDisassembler) {
        this.fromDisassembler = fromDisassembler;
    }
    
    private static final String MULTILINE_COMMENT_END = "*/";
    
    private static final char SEMI_COLON = ';';
    
    private static final String SEMICOLON_REGEX = ";+";
    private static final String WHITESPACE_REGEX = "\\s*";
    
    private static final Pattern ARM_LABEL_PATTERN = Pattern
            .compile("(([A-Za-z0-9_]+)|(\\|[^|;\n\r]+\\|)|(\\|\\|[^|;\n\r]+\\|\\|))");
    private static final Pattern GAS_LABEL_PATTERN = Pattern.compile("\\S+([:])");
    
    // This is the easy version. Implementations will choose to have more complex
    // patterns for this to support UNICODE like requirements etc.
    private static final Pattern PRE_PROC_ID_PATTERN = Pattern
            .compile("([A-Za-z\\$_])([A-Z0-9a-z\\$_]*)");
    
    /**
     * Returns the next token at the scanner position. A whole line, or more for an unclosed
     * multiline comment, is tokenised at once, the scanner is rewound, and tokens are served from
     * the cache. The result is never null.
     */
    public AsmToken getNextToken(ICharacterScanner scanner, AsmMode mode, InstSet instSet)
    {
        // Check to see if we have already parsed past this character, and hence there's already a
        // token
        AsmToken result = parseCacheStack.getTokenReadChars(scanner);
        if (result != null) {
            return result;
        }
        
        // Incomplete lines are lines that have an EOF immediately after a \, signifying to
        // the assembler that the line continues but there are no more
        // characters.
        int nextChar = scanner.read();
        // Peek: read then unread leaves the scanner position unchanged.
        scanner.unread();
        
        if (nextChar == -1) { // EOF Reached
            // Program to test this
            // (regits.s is a good sample file to test)
            //
            // multi.s <<<<
            // mov r1,\
            // <<<<
            //
            // regits.s <<<<
            // rfeia r0!, { r0-r4, r5-r10, r11, r12, r13-r15 }^
            // $ cat regits.s | tr -d "\n" > multi.s
            //
            // Or just adhoc test with this in a file:
            // number 1\
            result = new AsmToken("", TokenType.UNDEFINED);
        }

        
        // Get the line and then pass to lexer
        String line = LineReader.getLine(scanner);
        List<AsmToken> tokens = tokeniseLine(line, instSet, mode, fromDisassembler);
        
        // This specially handles the case, the token would have gotten it's line of text that has
        // the comment start inside, but is incomplete due to an EOF and hence does not have the
        // comment end. So mark it as a comment midway through, and spill over the spare token into
        // the parseCacheStack for a nice error message to the user and the behaviour they would
        // expect.
        AbstractCommentRecogniser csr = getCommentRecogniser(mode);
        
        // The last token opens a multiline comment that this line never closes, so the comment
        // continues onto the following lines. Only the last token needs checking, because lexLine
        // returns an unclosed comment start and everything after it as one final token.
        if (!tokens.isEmpty() && csr.isMultilineCommentStart(tokens.get(tokens.size() - 1).getText(), 0)
                && !csr.isMultilineComment(tokens.get(tokens.size() - 1).getText(), 0))
        {
            List<String> linesParsed = new ArrayList<String>();
            linesParsed.add(line);
            
            // The open comment token is removed here and re-added as one COMMENT or COMMENT_ERROR
            // token spanning every line read.
            AsmToken undefToken = tokens.remove(tokens.size() - 1);
            StringBuilder commentContents = new StringBuilder(undefToken.getText());
            
            boolean foundEndComment = false;
            // read() is a peek paired with the unread below; -1 means EOF, which leaves
            // foundEndComment false.
            while (!foundEndComment && scanner.read() != -1)
            {
                scanner.unread();
                
                line = LineReader.getLine(scanner);
                linesParsed.add(line);
                
                int endIndex = line.indexOf(MULTILINE_COMMENT_END);
                if (endIndex == -1)
                {
                    commentContents.append(line);
                    continue;
                }
                else
                {
                    /// Got the first instance of the end of a multiline comment, chop there
                    String remainder = line.substring(endIndex + MULTILINE_COMMENT_END.length(),
                            line.length());
                    
                    // Put the first part, till and including the comment end into the current
                    // comment token
                    commentContents.append(line.substring(0,
                            endIndex + MULTILINE_COMMENT_END.length()));
                    tokens.add(new AsmToken(commentContents.toString(), TokenType.COMMENT));
                    
                    // That newly multi-line comment at the end of the line probably also has more
                    // tokens (and comments) on the rest, so put those in the required tokens found
                    // in the rest of the line.
                    tokens.addAll(tokeniseLine(remainder, instSet, mode, fromDisassembler));
                    
                    foundEndComment = true;
                }
            }
            
            // We reached the end of the file and didn't get an end of comment, so mark up this
            // comment as an error
            if (!foundEndComment)
            {
                // EOF was reached with no comment end, so everything collected becomes one
                // COMMENT_ERROR token.
                tokens.add(new AsmToken(commentContents.toString(), TokenType.COMMENT_ERROR));
                // Step back over the EOF read by the loop condition.
                scanner.unread();
            }
            
            // Push over all run characters we consumed to get through the script. Note this is now
            // potentially whatever is after the end of the multiline comment.
            for (String l : linesParsed) {
                for (int i = 0; i < l.length(); i++) {
                    scanner.unread();
                }
            }
        }
        else
        {
            // Push over all run characters we consumed.
            // This just removes the opportunity for weird issues like not adding syntax colour
            // info on the tokens we haven't moved over yet
            for (int i = 0; i < line.length(); i++) {
                scanner.unread();
            }
        }
             
        // Feed the cache as much as possible
        for (int j = 0; j < tokens.size(); j++) {
            parseCacheStack.addTokenChars(tokens.get(j));
        }
        
        // Read the first token from the cache. It's possible even after this that the consumed line
        // of characters had no lexable tokens given the white space available. This just happens on
        // blank lines.
        result = parseCacheStack.getTokenReadChars(scanner);
        // Blank or empty lines produce no tokens; callers still get a non-null, empty UNDEFINED
        // token.
        if (result == null) {
            result = new AsmToken("", TokenType.UNDEFINED);
        }
        
        return result;
    }
    
    /// Return the comment start character for the format asked for.
    public static AbstractCommentRecogniser getCommentRecogniser(AsmMode asmFormat)
    {
        // Any mode other than GAS, null included, uses the non-GAS recogniser.
        if (AsmMode.GAS.equals(asmFormat)) {
            return GASCommentStartRecogniser.getInstance();
        } else {
            return CommentStartRecogniser.getInstance();
        }
    }

    /**
     * Return the tokens parsed out of the line provided, stopping at EOF or end of line, with
     * enough meta data to be able to colour highlight the classification of each token.
     * @param line to tokenize
     * @param instSet The instruction set
     * @param asmFormat Is this the syntax of gnu's assembler or arm's? You'd think the code would
     *            be nearly identical...
     * @param fromDisassembler Are we parsing a disassembly window line (no labels)?
     * @return None or more tokens parsed from the line
     */
    public static List<AsmToken> tokeniseLine(String line, InstSet instSet, AsmMode asmFormat, boolean fromDisassembler)
    {
        // Only GAS lines are first split on unquoted semicolons into separate statements; other
        // modes tokenise the whole line as one statement.
        if (AsmMode.GAS.equals(asmFormat))
        {
            return tokeniseMultiLine(line, getCommentRecogniser(asmFormat), instSet, asmFormat, fromDisassembler);
        }
        else
        {
            return tokeniseLine(line, getCommentRecogniser(asmFormat), instSet, asmFormat, fromDisassembler);
        }
    }
        
    /**
     * The texts of the tokens of one line, in order; together they are the whole line.
     */
    public static List<String> tokeniseLine(String line)
    {
        List<String> texts = new ArrayList<String>();
        for (AsmToken token : tokeniseLine(line, InstSet.UNKNOWN, AsmMode.UNKNOWN, false))
        {
            texts.add(token.getText());
        }
        return texts;
    }

    /**
     * The type of each of the given tokens of one line, as tokeniseLine(String) gave them.
     */
    public static TokenType[] getLineTokenTypes(String[] lineTokens)
    {
        StringBuilder line = new StringBuilder();
        for (String token : lineTokens)
        {
            line.append(token);
        }
        // The type at each character of the line, so that every given token takes the type of
        // the token that starts where it starts.
        TokenType[] charTypes = new TokenType[line.length()];
        int position = 0;
        for (AsmToken token : tokeniseLine(line.toString(), InstSet.UNKNOWN, AsmMode.UNKNOWN, false))
        {
            for (int i = 0; i < token.getText().length() && position < charTypes.length; i++)
            {
                charTypes[position++] = token.getType();
            }
        }
        TokenType[] types = new TokenType[lineTokens.length];
        position = 0;
        for (int i = 0; i < lineTokens.length; i++)
        {
            types[i] = position < charTypes.length && charTypes[position] != null
                    ? charTypes[position] : TokenType.UNDEFINED;
            position += lineTokens[i].length();
        }
        return types;
    }

    /**
     * Parses a line or multiline comments into tokens
     * 
     * @param recogniser The comment recogniser to use
     * @return None or more tokens parsed out of the string
     */
    private static List<AsmToken> tokeniseLine(String line,
            AbstractCommentRecogniser recogniser,
            InstSet instSet,
            AsmMode asmFormat,
            boolean fromDisassembler)
    {
        // Null or empty input gives an empty list, not null.
        if (line == null || line.equals(""))
        {
            return new ArrayList<AsmToken>();
        }
        List<String> lexed = lexLine(line, recogniser);
        List<AsmToken> tokens = new ArrayList<AsmToken>(lexed.size());

        if (lexed.isEmpty())
        {
            return tokens;
        }
        boolean restComments = false;
        int tokenIndex = 0;
        
        // The first part of the line could be a label. It's only a label if 
        // there are no leading white spaces in front of it.
        String firstToken = lexed.get(tokenIndex);
        
        // The start of the line - See if there's leading whitespace, and any comments that
        // occur, before anything else.
        while (tokenIndex < lexed.size()) {
            if (recogniser.isComment(firstToken, 0)) {                
                tokens.add(new AsmToken(firstToken, TokenType.COMMENT));
                
                if (recogniser.isMultilineComment(firstToken, 0)) {
                    // It's possible that this comment is an open comment (i.e. errors in joining
                    // the multi lines), consume it and move on.
                    
                } else {
                    // Starts a comment, it's past the end of the line, so do no more meaningful
                    // processing
                    restComments = true;
                }
            } else if (isTokenWhitespace(firstToken)) {
                tokens.add(new AsmToken(firstToken, TokenType.WHITESPACE));
            } else {
                break;
            }
            
            tokenIndex++;
            // firstToken is only refreshed while in range, so after the loop it may be stale;
            // every later use is guarded by tokenIndex < lexed.size().
            if (tokenIndex < lexed.size()) {
                firstToken = lexed.get(tokenIndex);
            }
        }
        
        // The front of the line could be a label, pre proc token, or just whitespace. Figure out
        // which depending on the format the provide asm is. 
        //
        // Note that if the line is from the disassembler, there will not be any labels
        if (!fromDisassembler && !restComments && tokenIndex < lexed.size()) {
            // tokenIndex == 0 means nothing preceded the token, i.e. it starts in column one.
            // ARMASM accepts a bare name, |name| or ||name||; GAS needs a trailing ':'.
            if (tokenIndex == 0 && isFirstColumnLabel(firstToken, asmFormat)) {
                //  Only matters if from the first column for ARM
                tokens.add(new AsmToken(firstToken, TokenType.LABEL));
                tokenIndex++;
            } else if (tokenIndex > 0 && isSubsequentColumnLabel(firstToken, asmFormat)) {
                // Not just ARM to check with
                tokens.add(new AsmToken(firstToken, TokenType.LABEL));
                tokenIndex++;
            } else if (isPreProcDirective(firstToken, asmFormat)) {
                // preproc
                tokens.add(new AsmToken(firstToken, TokenType.PRE_PROC));
                tokenIndex++;
                
                // A lone '#' separated from its name, e.g. '# define', yields '#', ' ', 'define',
                // and both words become PRE_PROC. '#define' is already one token from lexLine.
                if ((firstToken.equals("#")) && (tokenIndex+1 < lexed.size()))
                {
                    String la1 = lexed.get(tokenIndex);
                    String la2 = lexed.get(tokenIndex+1);
                    if (isTokenWhitespace(la1) && isPreProcIdentifier(la2)) {
                        // whitespace
                        tokens.add(new AsmToken(la1, TokenType.WHITESPACE));

                        // the id
                        tokens.add(new AsmToken(la2, TokenType.PRE_PROC));
                        tokenIndex += 2;
                    }
                }

                // After a preprocessor word, whitespace then a token starting with '<' opens an
                // include-style quote, e.g. '#include <a b>' lexes to '<a', ' ', 'b>', and all
                // three are marked QUOTED_STRING.
                if (tokenIndex+1 < lexed.size()) {
                    String la1 = lexed.get(tokenIndex);
                    String la2 = lexed.get(tokenIndex+1);

                    if (isTokenWhitespace(la1) && la2.startsWith("<"))
                    {
                        // Groups tokens that are in quotes together as one big token
                        // as per styling requirements. Quotes start with a "<"
                        // character and we stop at the next '>' or ';' or comment
                        // to see the end of the quote.
                        
                        // whitespace
                        tokens.add(new AsmToken(la1, TokenType.WHITESPACE));
                        
                        // quote start that's not on it's own
                        tokens.add(new AsmToken(la2, TokenType.QUOTED_STRING));
                        tokenIndex += 2;
                        
                        // parse till comment, ';' or '>' for rest of line
                        for (; tokenIndex < lexed.size(); tokenIndex++) {
                            String token = lexed.get(tokenIndex);
                        
                            if (!recogniser.isComment(token, 0) && !isTokenSemiColon(token))
                            {
                                int firstIndex = token.indexOf('>');
                                if (firstIndex > 0)
                                {
                                    String headerEnd;
                                    if (firstIndex == token.length() - 1)
                                    {
                                        headerEnd = token;
                                    }
                                    else
                                    {
                                        // Split off the chars after the > char and treat as a
                                        // normally tokenised string
                                        headerEnd = token.substring(0, firstIndex + 1);
                                        lexed.add(tokenIndex + 1, token.substring(firstIndex + 1, token.length()));
                                    }

                                    tokens.add(new AsmToken(headerEnd, TokenType.QUOTED_STRING));
                                    // Step past the closing token by hand, since break skips the
                                    // for-loop increment.
                                    tokenIndex++;
                                    break;
                                } else {
                                    tokens.add(new AsmToken(token, TokenType.QUOTED_STRING));
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Whitespace between the start of the line and the instruction.
        if (!fromDisassembler && !restComments && tokenIndex < lexed.size()) {
            // At most one whitespace token is taken; lexLine groups whitespace runs, so one token
            // covers the whole gap.
            String token = lexed.get(tokenIndex);
            if (isTokenWhitespace(token)) {
                tokens.add(new AsmToken(token, TokenType.WHITESPACE));
                tokenIndex++;
            }
        }
       
        // See if this line starts with an instruction code.
        // Multiline comments can spill across multiple lines. Collect what we have and move on
        // gracefully.
        if (!restComments && tokenIndex < lexed.size()) {
            String token = lexed.get(tokenIndex);
            if (recogniser.isComment(token, 0)) {
                // It's possible that this comment is an open comment, collect what you can and
                // move on.
                if (recogniser.isMultilineComment(token, 0)) {
                    
                } else {
                    restComments = true;
                }
            } else {
                // A mnemonic counts only when followed by whitespace, a comment or the line end.
                // lexLine splits ',' into its own token, so in 'mov,r1' the 'mov' is not matched.
                if (matchInstructionCode(token, instSet)
                        && nextIsWhiteSpaceOrComment(lexed, tokenIndex, recogniser)) {
                    tokens.add(new AsmToken(token, TokenType.INSTRUCTION));
                    tokenIndex++;
                } else if (matchDepracatedInstructionCode(token)
                        && nextIsWhiteSpaceOrComment(lexed, tokenIndex, recogniser)) {
                    tokens.add(new AsmToken(token, TokenType.DEPRECATED_INSTRUCTION));
                    tokenIndex++;
                } else {
                    int gobbleTokens = Directives.isValidDirective(lexed, tokenIndex, asmFormat);
                    
                    // gobbleTokens counts directive words and the whitespace between them, so the
                    // token checked is the last one gobbled. Counting down, odd values are words:
                    // with 3 the tokens go DIRECTIVE, WHITESPACE, DIRECTIVE.
                    if (gobbleTokens > 0
                            && nextIsWhiteSpaceOrComment(lexed, tokenIndex + gobbleTokens - 1,
                                    recogniser)) {
                        // The directive spans gobbleTokens tokens: odd positions are directive
                        // words, even positions the whitespace between them.
                        for (; gobbleTokens > 0; gobbleTokens--) {
                            if (gobbleTokens % 2 != 0) {
                                tokens.add(new AsmToken(lexed.get(tokenIndex), TokenType.DIRECTIVE));
                                tokenIndex++;
                            } else {
                                tokens.add(new AsmToken(lexed.get(tokenIndex),
                                        TokenType.WHITESPACE));
                                tokenIndex++;
                            }
                        }
                    } else {
                        // If this line was selected in the disassembler window, there's a chance
                        // that the first part of this line *is* indeed an instruction. Tag it as an
                        // instruction so that we get colour sytnax highlighting.
                        //
                        // No point doing this however, if the next character isn't whitespace or a
                        // comment, given there is no padding afterwards, or chance this is an
                        // instruction otherwise
                        if (fromDisassembler
                                && nextIsWhiteSpaceOrComment(lexed, tokenIndex, recogniser)) {
                            tokens.add(new AsmToken(token, TokenType.INSTRUCTION));
                            tokenIndex++;
                        }
                    }
                }
            }
            
            // Continue with the operands (registers, literals etc.)
        }

        // Continue to tokenize the rest of the line until the end or a single line comment.
        while (!restComments && lexed.size() > tokenIndex) {

            // Continue consuming one by one the tokens remaining on the line until we reach the
            // end, or find a comment
            String token = lexed.get(tokenIndex);

            TokenType tokenType;
            // A complete multiline comment mid-line is one COMMENT and the loop continues; a
            // single-line comment stops here and is emitted by the loop further down.
            if (recogniser.isComment(token, 0)) {                
                // A complete multiline comment is just eaten as a comment token; anything else
                // runs to the end of the line.
                if (recogniser.isMultilineComment(token, 0)) {
                    tokenType = TokenType.COMMENT;
                } else {
                    restComments = true;
                    break;
                }
            } else if (Registers.isValidRegister(token, instSet)
                    || Registers.isValidRegisterRange(token, instSet)) {
                tokenType = TokenType.REGISTER;
            } else if (token.startsWith("#") || token.startsWith("=")) {
                // Remove hash char
                if (token.length() > 1 && isValidIntLiteral(token.substring(1)))
                {
                    tokenType = TokenType.LITERAL;
                }
                else if (isValidFloatConstant(token.substring(1))) 
                {
                    tokenType = TokenType.LITERAL;
                }
                else 
                {
                    tokenType = TokenType.UNDEFINED;
                }
            } else if (isTokenWhitespace(token)) {
                tokenType = TokenType.WHITESPACE;
            } else if(token.startsWith("\"")) {
                tokenType = TokenType.QUOTED_STRING;
            } else {
                tokenType = TokenType.UNDEFINED;
            }

            tokens.add(new AsmToken(token, tokenType));
            tokenIndex++;
        }

        // The rest of this line is comments...for incomplete lines at the EOF...just add what we
        // can
        for (int i = tokenIndex; restComments && i < lexed.size(); i++) {
            String token = lexed.get(i);
            if (isTokenWhitespace(token)) {
                tokens.add(new AsmToken(token, TokenType.WHITESPACE));
            } else {
                tokens.add(new AsmToken(token, TokenType.COMMENT));

            }
        }

        return tokens;
    }
    
    /**
     * Parses a line or multiline comments into tokens given they 
     * might have semi colons (i.e. it's GAS assembly)
     * 
     * @param recogniser The comment recogniser to use
     * @return None or more tokens parsed out of the string
     */
    private static List<AsmToken> tokeniseMultiLine(String line,
                                              AbstractCommentRecogniser recogniser,
                                              InstSet instSet,
                                              AsmMode asmFormat,
                                              boolean fromDisassembler)
    {
        // Each part is tokenised as a fresh line, so a label at the very start of a part counts as
        // first-column: 'a: ;b: nop' gives 'a: ;' and 'b: nop', and 'b:' is a label.
        List<String> splitLines = splitOnSemiColons(line);
        List<AsmToken> ret = new ArrayList<AsmToken>();
        
        for (String splitLine : splitLines)
        {
            ret.addAll(tokeniseLine(splitLine, recogniser, instSet, asmFormat, fromDisassembler));
        }
        
        return ret;
    }
    

    private static boolean isPreProcDirective(String token, AsmMode format) {
        return token.startsWith("#");
    }

    /**
     * True at the end of the list, so a token that ends the line passes. An unclosed multiline
     * comment start also counts.
     */
    private static boolean nextIsWhiteSpaceOrComment(List<String> tokens,
            int tokenIndex,
            AbstractCommentRecogniser commentRecogniser) {
        if (tokenIndex + 1 < tokens.size()) {
            String nextToken = tokens.get(tokenIndex + 1);
            return (isTokenWhitespace(nextToken) || commentRecogniser.isComment(nextToken, 0) || commentRecogniser
                    .isMultilineCommentStart(nextToken, 0));
        } else {
            return true;
        }
    }

    
    /**
     * Return if the token could be a first column label per the syntax of input asm.
     * 
     * @param token possible label.
     * @param format The syntax of the assembly language code
     * @return true if the token is a label
     */
    private static boolean isFirstColumnLabel(String token, AsmMode format) {
        // Any other mode accepts either label form.
        switch (format) {
            case GAS : return GAS_LABEL_PATTERN.matcher(token).matches();
            case ARMASM: return ARM_LABEL_PATTERN.matcher(token).matches();
            default:
                if (ARM_LABEL_PATTERN.matcher(token).matches()) return true;
                else if (GAS_LABEL_PATTERN.matcher(token).matches()) return true;
                else return false;
        }
    }

    /**
     * Return if the token could be a token of label not in the first column, per the syntax of input asm.
     * 
     * @param token possible label.
     * @param format The syntax of the assembly language code
     * @return true if the token is a label
     */
    private static boolean isSubsequentColumnLabel(String token, AsmMode format) {
        switch (format) {
        case GAS: return GAS_LABEL_PATTERN.matcher(token).matches();
        case ARMASM: return false;
        default:
            return GAS_LABEL_PATTERN.matcher(token).matches();
        }
    }

    private static final boolean isPreProcIdentifier(String token) {
        return PRE_PROC_ID_PATTERN.matcher(token).matches();
    }

    /**
     * Tests if a string represents an integer constant that fits in 64 bits.
     *
     * Supported formats:
     * <ul>
     *     <li>decimal</li>
     *     <li>hexadecimal: 0xdeadbeef, &deadbeef</li>
     *     <li>base 2 to 9: n_digits, e.g. 2_10101010</li>
     * </ul>
     *
     * In addition, an optional leading minus sign is supported.
     */
    private static boolean isValidIntLiteral(String literalString) {
        // One leading '-' is stripped, so the 64-bit bound below applies to the magnitude.
        try {
            if (literalString.startsWith("-")) {
                literalString = literalString.substring(1);
            }
            
            int base;
            final String number;
            // The length guards stop '&' or '0x' alone from becoming an empty hex number; they
            // fall through to base 10 and fail to parse.
            if (literalString.length() > 1 && literalString.startsWith("&")) {
                base = 16;
                number = literalString.substring(1);
            } else if (literalString.length() > 2 && literalString.startsWith("0x")) {
                base = 16;
                number = literalString.substring(2);
            } else if (literalString.length() > 2 && literalString.charAt(1) == '_') {
                // A non-digit before '_' makes parseInt throw, caught below as not a literal.
                // Digits outside the base, e.g. '2_102', make BigInteger throw the same way.
                // '2_10101010' is 170.
                base = Integer.parseInt(Character.toString(literalString.charAt(0)));
                if (base < 2 || base > 9) {
                    // Not actually a number
                    return false;
                } else {
                    number = literalString.substring(2);
                }
            } else {
                base = 10;
                number = literalString;
            }
            
            BigInteger bigValue = new BigInteger(number, base);
            
            // compareTo != -1 means the value is at most 2^64-1: 0xFFFFFFFFFFFFFFFF passes,
            // 0x10000000000000000 fails.
            if (maxInt.compareTo(bigValue) != -1) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    private static boolean isValidFloatConstant(String candidateConstant)
    {
        char[] chars = candidateConstant.toCharArray();

        // Under 3 characters is never a float; the guard also keeps chars[1] and chars[2] in
        // range.
        if (chars.length < 3)
            return false;

        if (chars[0] == '&')
        {
            String rest = candidateConstant.substring(1);
            if (rest.matches("[0-9A-Fa-f]+"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        if (chars[0] == '0' && chars[1] == 'x' && chars[2] == '_')
        {
            String rest = candidateConstant.substring(3);
            if (rest.matches("[0-9A-Fa-f]+"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // '0f_' needs exactly 8 hex digits, e.g. '0f_3F800000'.
        if (chars[0] == '0' && chars[1] == 'f' && chars[2] == '_')
        {
            String rest = candidateConstant.substring(3);
            if (rest.matches("[0-9A-Fa-f]{8}"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        if (chars[0] == '0' && chars[1] == 'd')
        {
            String rest = candidateConstant.substring(3);
            if (rest.matches("[0-9A-Fa-f]{16}"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        // The decimal form needs a fraction, an exponent or both: '1.5', '2E10' and '-1.5E-3'
        // match; '12', '.5', '1.' and '1e5' do not.
        Pattern pattern = Pattern.compile("[-]?[0-9]+(?:\\.[0-9]+(E[-]?[0-9]+)?|E[-]?[0-9]+)");
        return pattern.matcher(candidateConstant).matches();
    }

    private static boolean matchInstructionCode(String token, InstSet instSet) {

        // With UNKNOWN, a token counts if it is an instruction in either AArch32 or AArch64.
        if (InstSet.UNKNOWN.equals(instSet)) {
            if (ARMInstructionInfo.getInstInfo(token, InstSet.AARCH32).isPresent()
                    || ARMInstructionInfo.getInstInfo(token, InstSet.AARCH64).isPresent()) {
                return true;
            } else {
                return false;
            }
        }
        else
        {
            return ARMInstructionInfo.getInstInfo(token, instSet).isPresent();
        }
    }
    
    private static boolean matchDepracatedInstructionCode(String token) {
        return ARMInstructionInfo.isDeprecatedInstruction(token);
    }

    /**
     * Breaks down/splits a complete line into its constituent tokens.
     *
     * <ul>
     *   <li>Preserves whitespace gaps exactly</li>
     *   <li>Tokens are separated into whitespace syntax groupings</li>
     *   <li>Stops looking at the line if there are any comments</li>
     * </ul>
     *
     * @param line line of assembly source code
     * @param recogniser recogniser for comments
     *
     * @return The list of tokens in the line.
     */
    private static List<String> lexLine(String line,
            AbstractCommentRecogniser recogniser) {
        LinkedList<String> list = new LinkedList<String>();
        
        StringBuilder current = new StringBuilder();
        
        boolean sawWhiteLast = false;
        boolean sawSemiColonLast = false;
        boolean inLiteral = false;
        
        int i;
        
        // The first loop collects the first word, splitting only at whitespace, ';' or a comment
        // start. Punctuation and quotes are not split here, so 'a,b' in column one stays one
        // token.
        for (i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            
            if (recogniser.isComment(line, i) || recogniser.isMultilineCommentStart(line, i))
            {
                // Everything to the end of the comment is the comment,
                // so we can just take the entire rest of the string
                if (current.length() > 0)
                {
                    list.add(current.toString());
                    current.setLength(0);
                }
                
                if (recogniser.isMultilineComment(line, i))
                {
                    // Extract a multiline comment
                    // This should always succeed because by definition of a multiline
                    // comment then the comment start characters must also include the comment end
                    list.add(line.substring(i, line.indexOf(MULTILINE_COMMENT_END, i) + MULTILINE_COMMENT_END.length()));

                    // Continue lexing at the first character after the comment end
                    i = line.indexOf(MULTILINE_COMMENT_END, i) + MULTILINE_COMMENT_END.length();
                }                    
                else
                {
                    list.add(line.substring(i));
                    return list;
                }
                // i now points at the first character after the comment end; break skips the loop
                // increment, so the second loop resumes exactly there.
                break;
            }
            else if (Character.isWhitespace(c) || c == SEMI_COLON)
            {
                if (current.length() != 0)
                {
                    list.add(current.toString());
                    current.setLength(0);
                }
                // i is left on the whitespace or ';' so the second loop handles it as the start of
                // a run.
                break;
            }
            else
            {
                current.append(c);
            }
        }
        
        for(;i < line.length(); i++)
        {
            char c = line.charAt(i);
            
            if (c == '"')
            {
                if (inLiteral)
                {
                    // current always holds at least the opening quote here, so the index is valid.
                    // A quote preceded by a backslash stays inside the string.
                    if (current.charAt(current.length() - 1) == '\\')
                    {
                        // Then this is "\" so it's escaped
                        current.append(c);
                    }
                    else
                    {
                        current.append(c);
                        list.add(current.toString());
                        inLiteral = false;
                        current.setLength(0);
                        sawWhiteLast = false;
                        sawSemiColonLast = false;
                    }
                }
                else
                {
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                        current.setLength(0);
                    }
                    current.append(c);
                    inLiteral = true;
                }
            }
            else if (inLiteral)
            {
                current.append(c);
            }
            else if (Character.isWhitespace(c))
            {
                // Whitespace we group
                if (sawWhiteLast)
                {
                    current.append(c);
                }
                else
                {
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                    }
                    current.setLength(0);
                    current.append(c);
                    sawWhiteLast = true;
                    sawSemiColonLast = false;
                }
            }
            else if (!recogniser.isComment(line, i) && c == SEMI_COLON)
            {
                // Single semi colon is treated the same as end of line so we just split it out
                // but then group subsequent characters
                if (sawSemiColonLast)
                {
                    // Back to back semi colons are grouped into one token
                    current.append(c);
                }
                else
                {
                    if (current.length() > 0)
                    {      
                        list.add(current.toString());
                    }
                    current.setLength(0);
                    current.append(c);
                    sawSemiColonLast = true;
                    sawWhiteLast = false;
                }
            }
            else
            {
                // Character chunks: We group whitespace and semi colons together, however
                // address groupers and separators (e.g. [, ], +, !, ',', {, }, *) are all always
                // tokens on their own, even though there is no whitespace around them.
                if (sawWhiteLast || sawSemiColonLast)
                {                    
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                    }
                    current.setLength(0);
                    sawWhiteLast = false;
                    sawSemiColonLast = false;
                }
 
                // These characters are always single tokens, e.g. '[r0,#4]!' lexes to '[', 'r0',
                // ',', '#4', ']', '!'.
                if (!recogniser.isComment(line, i)
                        && !recogniser.isMultilineCommentStart(line, i)
                        && (c == '[' || c == ']' || c == '+' || c == '!' || c == ','
                            || c == '{' || c == '}' || c == '*'))
                {
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                    }
                    list.add(Character.toString(c));
                    current.setLength(0);
                }
                else if (c == '#'
                        && !recogniser.isComment(line, i)
                        && !recogniser.isMultilineCommentStart(line, i))
                {
                    // This code special handles pre proc tokens
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                    }
                    current.setLength(0);
                    current.append(c);
                }
                else if (recogniser.isComment(line, i) || recogniser.isMultilineCommentStart(line, i))
                {
                    // Or if we are at the start of a comment prematurely end the current token and
                    // handle the rest of the string as the comment, i.e. skip all other special
                    // handling
                    if (current.length() > 0)
                    {
                        list.add(current.toString());
                    }
                    current.setLength(0);
                    
                    if (recogniser.isMultilineComment(line, i))
                    {                        
                        // Extract a multiline comment
                        // This should always succeed because by definition of a multiline
                        // comment then the comment start characters must also include the comment end
                        list.add(line.substring(i, line.indexOf(MULTILINE_COMMENT_END, i) + MULTILINE_COMMENT_END.length()));
                        
                        // Point at the last character of the comment end; the loop increment
                        // moves on to the character after it.
                        i = line.indexOf(MULTILINE_COMMENT_END, i) + 1;
                    }
                    else
                    {
                        list.add(line.substring(i));
                        return list;
                    }
                }
                else
                {
                    current.append(c);
                }
            } 
        }
        
        // End of the line. Was there anything left?
        if (current.length() >= 1)
        {
            list.add(current.toString());
        }
        
        return list;
    }
    
    public static boolean isTokenWhitespace(String token) {
        // The pattern also matches the empty string, so an empty token counts as whitespace.
        return token.matches(WHITESPACE_REGEX);
    }
    
    private static boolean isTokenSemiColon(String token) {
        // Matches one or more semicolons and nothing else, the same grouping lexLine gives ';'
        // runs.
        return token.matches(SEMICOLON_REGEX);
    }
    
    /**
     * Pre-processes a line and splits it into constituent parts after semicolons
     * that are not inside quotes.
     * <ul>
     * <li>Semicolons stay at the end of the part they terminate; a semicolon inside quotes
     * does not split the line.</li>
     * <li>If the line has a comment, the comment and everything after it is appended to the
     * current part and processing stops.</li>
     * </ul>
     *
     * @param token to pre-process
     * 
     */
    private static List<String> splitOnSemiColons(String token) {
        List<String> ret = new ArrayList<String>();
        StringBuilder curStr = new StringBuilder();

        boolean insideQuotes = false;
        boolean sawSemiColonLast = false;
        
        GASCommentStartRecogniser csr = GASCommentStartRecogniser.getInstance();

        // A part ends after the last ';' of a run: 'a;; b' gives 'a;;' and ' b'. A ';' inside
        // quotes does not end a part.
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            
            // Only reached from the GAS path, so the GAS recogniser is used directly. A comment
            // and everything after it stay on the current part, so a ';' inside the comment does
            // not split.
            if (csr.isComment(token, i) || csr.isMultilineCommentStart(token, i))
            {
                // In a comment, put everything up to the end of the line on to the last
                // part and stop
                curStr.append(token.substring(i));
                break;
            }
            
            if (c == ';') {
                if (insideQuotes) {
                    
                } else {
                    sawSemiColonLast = true;
                }
                curStr.append(c);
            } else {
                if (sawSemiColonLast) {
                    ret.add(curStr.toString());
                    curStr.setLength(0);
                }
                sawSemiColonLast = false;
                curStr.append(c);
            }
            
            // Toggled after appending, so the quote character itself belongs to the current part.
            // Single and double quotes share one flag.
            if (c == '\'' || c == '"') {
                insideQuotes = !insideQuotes;
            }
        }
        
        // A line without ';' yields one part; an empty line yields none.
        if (curStr.length() != 0) {
            ret.add(curStr.toString());
        }
        
        return ret;
    }
    
}
