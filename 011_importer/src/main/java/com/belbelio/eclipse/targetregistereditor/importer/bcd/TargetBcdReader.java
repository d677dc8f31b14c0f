/*
 * Parses one BCD file with BcdLexer and BcdParser into a BcdFile, then walks the raw token list a
 * second time to collect extra per-board details into side maps. These details are the board type,
 * category, sw_bkpts value, inherited board name, ARM_config key/value pairs, and cross-trigger
 * and monitor settings. All of this work happens in the constructor, so the public getters only
 * read maps keyed by the BcdBoard objects that getBcdBoard returns. Parse failures and malformed
 * input are reported through ProblemConsole rather than thrown.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.bcdutils.data.BcdBoard;
import com.belbelio.bcdutils.data.BcdFile;
import com.belbelio.bcdutils.reader.BcdFileConstructor;
import com.belbelio.bcdutils.reader.BcdLexer;
import com.belbelio.bcdutils.reader.BcdParser;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;

public class TargetBcdReader implements BcdConstants {

	private final String errNotBoardDefined = Messages
			.getString("TargetBcdReader.NoBoardDefined"); //$NON-NLS-1$

	private BcdFile bcdFile;
	private File file;
	/**
	 * Collects parse problems for this file and is handed to the BcdFile that the parser fills.
	 */
	private ErrorReporter bcdResults;
	/**
	 * These side tables are filled during the token walk. Each is keyed by the board whose
	 * bracketed header was matched most recently.
	 */
	private HashMap<BcdBoard, HashMap<String, String>> armConfigMap;
	/**
	 * Holds the cross-trigger lists and the monitor values together, in one name-keyed map per
	 * board.
	 */
	private HashMap<BcdBoard, HashMap<String, ArrayList<String>>> othersMap;
	private HashMap<BcdBoard, String> inheritsMap;
	private HashMap<BcdBoard, String> typeMap;
	private HashMap<BcdBoard, String> categoryMap;
	private HashMap<BcdBoard, String> sw_btpksMap;
	/**
	 * Stays null when reading or parsing throws, and the constructor then returns before the token
	 * walk.
	 */
	private List<?> tokenList;
	/**
	 * Only these exact, case-sensitive spellings become a board type in parseBoard.
	 */
	private final String[] boardType={"BOARD", "CHIP", "COMPONENT"};
	
	public TargetBcdReader(File file) {
		String filename = file.getName();
		this.file = file;
		bcdResults = new ErrorReporter(file);
		bcdFile = new BcdFile(bcdResults);
		armConfigMap = new HashMap<BcdBoard, HashMap<String, String>>();
		inheritsMap = new HashMap<BcdBoard, String>();
		othersMap = new HashMap<BcdBoard, HashMap<String, ArrayList<String>>>();
		typeMap = new HashMap<BcdBoard, String>();
		categoryMap = new HashMap<BcdBoard, String>();
		sw_btpksMap = new HashMap<BcdBoard, String>();
		try {
			InputStream input = new FileInputStream(file);
			ANTLRInputStream bcdInput;
			try {
				// The ANTLR stream buffers the whole input when it is constructed, so the file can
				// be closed in finally before lexing starts.
				bcdInput = new ANTLRInputStream(input);
			} finally {
				input.close();
			}
			// The constructor object receives the parser's callbacks and populates bcdFile; the
			// constructor, lexer and parser are all given the file name.
			BcdFileConstructor bcdFileConstructor = new BcdFileConstructor(
					bcdFile);
			bcdFileConstructor.setFilename(filename);
			BcdLexer lexer = new BcdLexer(bcdInput);
			lexer.setFilename(filename);
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			BcdParser parser = new BcdParser(bcdFileConstructor, tokens);
			parser.setFilename(filename);
			parser.bcd_file();
			// This is read after bcd_file has consumed the input, so the buffered stream now holds
			// the tokens the lexer produced.
			tokenList = tokens.getTokens();
		} catch (Exception e) {
			ProblemConsole.printMessage(
					ProblemConsole.typeError,
					"Error: " + file.getName() + ", " + Messages.getString("TargetBcdReader.CouldNotParse") + file, null, 0);
		}
		// The boards built by the parser are later matched by name against the token that follows
		// each bracketed header.
		BcdBoard[] bcds = getBcdBoard();
		BcdBoard currentBcd = null;
		if (tokenList == null)
			return;
		Iterator<?> it = tokenList.iterator();
		// iterate through the BCD token list
		while (it.hasNext()) {
			CommonToken tk = (CommonToken) it.next();
			int type = tk.getType();

			// Get Board type and name
			if (type == typeLBRACKET) {
				// currentBcd becomes null when the header is malformed or names no parsed board.
				// The keyword handlers below then see no current board.
				currentBcd = parseBoard(it, bcds);
			}

			// Only typeID tokens are compared with the keywords below, and the comparison ignores
			// case.
			if (type != typeID)
				continue;

			String s = tk.getText();
			
			// Get Board Category
			if(s.equalsIgnoreCase("Advanced_Information")){
				// If one of these keywords appears before any board has been matched, the walk
				// stops. This happens through return here and through break in the later handlers,
				// and the effect is the same because nothing follows the loop.
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning,
							"Warning: " + file.getName() + ", " +errNotBoardDefined, null, 0);
					return;
				}
				// Skips the token after the keyword and takes the next token's text as the value.
				// For example, Advanced_Information = X stores X as the category.
				it.next();
				tk = (CommonToken) it.next();
				categoryMap.put(currentBcd, tk.getText());
			}
			
			// Get sw_btpks
			if(s.equalsIgnoreCase("sw_bkpts")){
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning,
							"Warning: " + file.getName() + ", " +errNotBoardDefined, null, 0);
					return;
				}
				// The value is taken the same way as the category: one token is skipped and the
				// following token's text is stored.
				it.next();
				tk = (CommonToken) it.next();
				sw_btpksMap.put(currentBcd, tk.getText());
			}

			// Get ARM_Config information
			if (s.equalsIgnoreCase("ARM_config")) {
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning,
							"Warning: " + file.getName() + ", " +errNotBoardDefined, null, 0);
					break;
				}
	
				// parseARMConfig consumes tokens through the closing brace, so the outer walk
				// resumes after the block. A null result means nothing is stored for this board.
				HashMap<String, String> mapConfig = parseARMConfig(it);
				if (mapConfig != null)
					armConfigMap.put(currentBcd, mapConfig);
				
				continue;
			}

			// Get Inherits Board name
			if (s.equalsIgnoreCase("boardChip_name")) {
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning,
							"Warning: " + file.getName() + ", " +errNotBoardDefined, null, 0);
					break;
				}
	
				it.next();
				tk = (CommonToken) it.next();
				// A repeated boardChip_name for the same board overwrites the earlier name.
				inheritsMap.put(currentBcd, tk.getText());
				continue;
			}

			// Get cross trigger information
			if (s.equalsIgnoreCase("Cross_trigger")) {
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning, "Warning: " +
							file.getName() + ", " +errNotBoardDefined, null, 0);
					break;
				}
	
				parseCrsTrig(it, currentBcd);
				continue;
			}
			
			//Get Monitor information
			if(s.equalsIgnoreCase("Monitor")){
				if (currentBcd == null) {
					ProblemConsole.printMessage(ProblemConsole.typeWarning, "Warning: " +
							file.getName() + ", " +errNotBoardDefined, null, 0);
					break;
				}

				parseMonitor(it, currentBcd);
				continue;
			}
		}
	}


	/**
	 * Skips one token, takes the next as the name, skips one more and takes the next as the value.
	 * Only the four trig_in/out_ena/dis names are kept, and each value is appended to that name's
	 * list. For example, two trig_in_ena lines with 1 and then 3 give the list [1, 3]. The
	 * matching ignores case, but the key keeps the file's spelling, so different spellings land
	 * under separate keys.
	 */
	private void parseCrsTrig(Iterator<?> it, BcdBoard board) {
		if (board == null)
			return;
		HashMap<String, ArrayList<String>> map = othersMap.get(board);
		if (map == null) {
			map = new HashMap<String, ArrayList<String>>();
			othersMap.put(board, map);
		}

		it.next();
		CommonToken tk = (CommonToken) it.next();
		String name = tk.getText();
		it.next();
		tk = (CommonToken) it.next();
		String value = tk.getText();

		if (name.equalsIgnoreCase("trig_in_ena")) {
			ArrayList<String> list = map.get(name);
			if (list == null){
				list = new ArrayList<String>();
				map.put(name, list);
			}
			list.add(value);
		} else if (name.equalsIgnoreCase("trig_in_dis")) {
			ArrayList<String> list = map.get(name);
			if (list == null){
				list = new ArrayList<String>();
				map.put(name, list);
			}
			list.add(value);
		} else if (name.equalsIgnoreCase("trig_out_dis")) {
			ArrayList<String> list = map.get(name);
			if (list == null){
				list = new ArrayList<String>();
				map.put(name, list);
			}
			list.add(value);
		} else if (name.equalsIgnoreCase("trig_out_ena")) {
			ArrayList<String> list = map.get(name);
			if (list == null){
				list = new ArrayList<String>();
				map.put(name, list);
			}
			list.add(value);
		}
	}

	/**
	 * Reads tokens in the same shape as parseCrsTrig but accepts any name. It replaces that name's
	 * list with a fresh one-element list, so a later monitor entry with the same name overwrites
	 * the earlier value instead of appending to it.
	 */
	private void parseMonitor(Iterator<?> it, BcdBoard board){
		if (board == null)
			return;
		HashMap<String, ArrayList<String>> map = othersMap.get(board);
		if (map == null) {
			map = new HashMap<String, ArrayList<String>>();
			othersMap.put(board, map);
		}

		ArrayList<String> list = new ArrayList<String>();
		
		it.next();
		CommonToken tk = (CommonToken) it.next();
		String name = tk.getText();
		it.next();
		tk = (CommonToken) it.next();
		String value = tk.getText();
		
		list.add(value);
		map.put(name, list);
	}

	
	/**
	 * Expects a typeID token, then a typeEQUALS token, then the board name. The first token sets the
	 * type only on an exact, case-sensitive BOARD, CHIP or COMPONENT; otherwise the type stays
	 * null.
	 */
	private BcdBoard parseBoard(Iterator<?> it, BcdBoard[] bcds) {
		String tp = null;
		// If the iterator is already exhausted, the type check is skipped and nextEquals reports
		// the unexpected end.
		if (it.hasNext()) {
			CommonToken tk = (CommonToken) it.next();
			if (tk.getType() != typeID) {
				String msg = "Warning: " + file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorExpectID");
				ProblemConsole.printMessage(ProblemConsole.typeWarning, msg, null, 0);
				return null;
			}
			//get the board type
			for(int i = 0; i < boardType.length; i++){
				String s = tk.getText();
				if(s.equals(boardType[i]))
					tp = boardType[i];
			}
			
		}
		// Passing null text means only the token type can match.
		if (nextEquals(it, null, typeEQUALS) == false) {
			String msg = "Warning: " + file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorExpectEqual");
			ProblemConsole.printMessage(ProblemConsole.typeWarning, msg, null, 0);
			return null;
		}
		if (it.hasNext()) {
			CommonToken tk = (CommonToken) it.next();
			String s = tk.getText();
			// The first board whose name exactly equals the token text wins. Its type is recorded
			// even when it is null, and if no board matches the method returns null.
			for (BcdBoard bcd : bcds) {
				if (bcd.getName().equals(s)) {
					typeMap.put(bcd, tp);
					return bcd;
				}
			}
		}
		return null;
	}


	private HashMap<String, String> parseARMConfig(Iterator<?> it) {
		// Passes on either an EQUALS token or any token whose text is "=".
		if (nextEquals(it, "=", typeEQUALS) == false) {
			ProblemConsole.printMessage(
					ProblemConsole.typeWarning,
					"Warning: " + file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorARMCfgMissing") + " '='",
					null, 0);
			return null;
		}
		// Type 0 is ANTLR's invalid token type, so this check effectively rests on the "{" text.
		if (nextEquals(it, "{", 0) == false) {
			ProblemConsole.printMessage(
					ProblemConsole.typeWarning,
					"Warning: " + file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorARMCfgMissing") + " '{'",
					null, 0);
			return null;
		}
		// Inside the braces, typeLINE_CONTINUATION tokens are skipped. A typeEQUALS token turns the buffer into the
		// current key, and typeCOLON stores the buffer under that key. Trimmed pieces are joined
		// without spaces, so "10" then "MHz" is stored as "10MHz".
		HashMap<String, String> armConfigs = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();

		String key = null;
		while (it.hasNext()) {
			CommonToken tk = (CommonToken) it.next();
			int type = tk.getType();

			if (type == typeLINE_CONTINUATION)
				continue;

			if (type == typeCOLON) {
				// A colon stores the current buffer as a value. If no "=" has appeared yet, the
				// key is null, which HashMap accepts.
				armConfigs.put(key, sb.toString());
				sb.delete(0, sb.length());
				continue;
			}
			if (type == typeEQUALS) {
				key = sb.toString();
				sb.delete(0, sb.length());
				continue;
			}

			String v = tk.getText().trim();
			if (v.length() == 0)
				continue;
			sb.append(v);

			// At the closing brace the "}" has already been appended. For example, a buffer of
			// "10MHz}" becomes "10MHz" and is stored under the current key. A buffer of just "}"
			// means the last value was already stored by a colon, so nothing is added.
			if (type == typeRBRACE) {
				// drop the closing token text appended above
				if (sb.toString().trim().length() > 1) {
					sb.delete(sb.length() - 1, sb.length()); 
					armConfigs.put(key, sb.toString());
				}

				// Returns a shallow copy of the collected pairs, or null when the block held none.
				if (armConfigs.isEmpty() == false){
					HashMap<String, String> map = new HashMap<String, String>();
					for (Map.Entry<String, String> entry : armConfigs.entrySet()){
						map.put(entry.getKey(), entry.getValue());
					}
					return map;
				}

				return null;
			}
		}

		// Running out of tokens before a typeRBRACE token warns and yields null.
		ProblemConsole.printMessage(ProblemConsole.typeWarning, "Warning: " +
				file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorPrematureEnd"), null, 0); 

		return null;
	}

	/**
	 * Consumes exactly one token whenever one is available, whether or not it matches. A match is
	 * checked on token type first, then on exact text when s is given. At the end of input it
	 * warns and returns false.
	 */
	private boolean nextEquals(Iterator<?> it, String s, int type) {
		if (it.hasNext()) {
			CommonToken tk = (CommonToken) it.next();
			if (tk.getType() == type)
				return true;
			if (s == null)
				return false;
			if (tk.getText().equals(s))
				return true;
			return false;
		}
		ProblemConsole.printMessage(ProblemConsole.typeWarning,
				"Warning: " +  file.getName() + ", " + Messages.getString("TargetBcdReader.ErrorUnexpectedEnd"), //$NON-NLS-1$
				null, 0);
		return false;
	}

	/**
	 * The array order follows the iteration order of the BcdFile's board set.
	 */
	public BcdBoard[] getBcdBoard() {
		Set<?> set = bcdFile.getBcdBoardSet();
		BcdBoard[] bcdBoards = set.toArray(new BcdBoard[0]);
		return bcdBoards;
	}

	/**
	 * Wraps each parsed board in a new TargetBcdBoard. The side maps remain keyed by the raw
	 * BcdBoard objects, which callers pass to the getters below.
	 */
	public TargetBcdBoard[] getTargetBcdBoard() {
		Set<?> set = bcdFile.getBcdBoardSet();
		BcdBoard[] bcdBoards = set.toArray(new BcdBoard[0]);
		TargetBcdBoard[] targetBcdBoards = new TargetBcdBoard[bcdBoards.length];
		for (int i=0; i<bcdBoards.length; i++){
			BcdBoard board = bcdBoards[i];
			targetBcdBoards[i] = new TargetBcdBoard(board);
		}
		return targetBcdBoards;
	}

	/**
	 * Each of these getters returns null for a board that got no entry during the token walk.
	 */
	public HashMap<String, String> getArmConfigs(BcdBoard bcd) {
		return armConfigMap.get(bcd);
	}

	public HashMap<String, ArrayList<String>> getOthers(BcdBoard bcd) {
		return othersMap.get(bcd);
	}

	public String getInheritsBoardName(BcdBoard bcdBoard){
		return inheritsMap.get(bcdBoard);
	}


	public String getCategory(BcdBoard bcdBoard){
		return categoryMap.get(bcdBoard);
	}

	/**
	 * Also returns null for a board that was matched but whose header type was not one of the
	 * listed spellings.
	 */
	public String getType(BcdBoard bcdBoard){
		return typeMap.get(bcdBoard);
	}
	
	public String getSw_btpksMap(BcdBoard bcdBoard){
		return sw_btpksMap.get(bcdBoard);
	}
}
