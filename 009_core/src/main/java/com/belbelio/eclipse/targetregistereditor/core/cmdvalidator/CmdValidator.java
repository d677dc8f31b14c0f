/*
 * Runs an interactive command-line check of a TCF file. start reads commands from standard input,
 * getArguments splits each line into tokens, and a well-formed "validate <path>" hands the file to
 * parseTCF. parseTCF loads the file through TCFReader, then reports either its syntax errors or
 * each board's validation errors, which addError formats from every element's ErrorType list.
 * Plain messages go to standard output and error reports to standard error, and the exit code is 1
 * when an error or exception was found, otherwise 0.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmdvalidator;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class CmdValidator {

	/**
	 * Exits the JVM with start's result: 1 after reported errors or an exception, otherwise 0.
	 */
	public static void main(String[] args) {
		int exitCode = 0; // return 0 if no error was detected

		CmdValidator validator = new CmdValidator();
		exitCode = validator.start();
		System.exit(exitCode);
	}

	/**
	 * Returns 0 when input ends or "quit" comes before any file is validated, since only parseTCF
	 * sets returnCode.
	 */
	public int start() {
		String input = "";
		int returnCode = 0;
		Scanner s = new Scanner(System.in);

		printInfo(Messages.getString("CmdValidator.Usage"));

		// Malformed commands just prompt again. Only a finished validation, "quit", end of input or
		// an exception ends the loop, so at most one file is checked per run.
		while ((s != null) && s.hasNextLine() && (input = s.nextLine()) != null) {
			if (input.trim().equalsIgnoreCase("quit")) {
				break;
			}
			ArrayList<String> arg = getArguments(input.trim());

			int size = arg.size();
			if (size == 0) {
				printInfo(Messages.getString("CmdValidator.WrongFormat"));
			} else if (arg.get(0).equalsIgnoreCase("validate")) {
				// A quoted path containing spaces still counts as one token, because getArguments
				// keeps whitespace inside quotes.
				if (arg.size() != 2) {
					if (arg.size() == 1) {
						printInfo(Messages.getString("CmdValidator.SpecifyTCFAgain"));
					} else {
						printInfo(Messages.getString("CmdValidator.MultiTCF"));
					}
					continue;
				}
				// getArguments keeps the quote characters in the token, so they are stripped here.
				// The extension test is case-insensitive and looks only at the last three letters,
				// so "a.TCF" passes.
				String fp = arg.get(1).replace("\"", "");
				String lowerFP = fp.toLowerCase();
				if (!lowerFP.endsWith("tcf")) {
					printInfo(Messages.getString("CmdValidator.NotTCF"));
					continue;
				}

				File tcf = new File(fp);
				if (tcf.exists()) {
					try {
						returnCode = parseTCF(tcf);
					} catch (Exception e) {
						printErrorInfo(Messages.getString("CmdValidator.Exception"));
						return 1;
					}
					break;
				} else {
					printInfo(Messages.getString("CmdValidator.NoFileFound"));
					continue;
				}
			} else {
				printInfo(Messages.getString("CmdValidator.WrongFormat"));
			}
		}
		return returnCode;

	}

	/**
	 * Splits on whitespace outside double quotes and keeps the quote characters. Each last
	 * character is appended before the flush test so the final token is emitted: "validate \"a
	 * b.tcf\"" yields [validate, "a b.tcf"]. Blank buffers are skipped, so runs of spaces add no
	 * empty tokens, and an empty line gives an empty list.
	 */
	private ArrayList<String> getArguments(String argString) {
		ArrayList<String> argList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();

		int len = argString.length();
		boolean inQuote = false;
		for (int i = 0; i < len; i++) {
			char c = argString.charAt(i);
			if (c == '\"') {
				inQuote = !inQuote;
			}
			if (i == len - 1) {
				sb.append(c);
			}
			if ((Character.isWhitespace(c) && !inQuote) || (i == len - 1)) {
				String s = sb.toString().trim();
				if (s.length() > 0) {
					argList.add(sb.toString());
				}
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}

		return argList;
	}

	/**
	 * Returns 1 if any error was reported, else 0. A non-null syntax error array skips board
	 * validation entirely. Otherwise the file's target board is taken from DataFactory and checked
	 * board by board. The total count is printed in both cases.
	 */
	private int parseTCF(File tcf) throws Exception {
		int errEncountered = 0;
		int counter = 0;
		printInfo(Messages.getString("CmdValidator.ParsingFile") + tcf.getName() + "...\n");

		TCFReader.readFile(tcf); // init data

		ConversionStatusMsg[] synErrs = TCFReader.getSyntaxErr();
		if (synErrs != null) {
			errEncountered = 1;
			counter = synErrs.length;
			printErrorInfo(Messages.getString("CmdValidator.SyntaxError"));
			for (ConversionStatusMsg e : synErrs) {
				printErrorInfo(e.toString());
			}
		} else {
			TargetBoard target = DataFactory.createTargetBoard(tcf);
			for (BoardData board : target.getBoards()) {
				String[] errs = getErrors(board);
				counter += errs.length;
				if (errs.length > 0) {
					errEncountered = 1;
				}

				printBoradErrs(board.getName(), errs);
			}
		}
		printErrorInfo(Messages.getString("CmdValidator.Total1") + counter + Messages.getString("CmdValidator.Total2"));

		return errEncountered;
	}

	private void printBoradErrs(String board, String[] errs) {
		if (errs.length > 0) {
			printErrorInfo("Board - " + board + ": "); //$NON-NLS-1$
		}
		for (String err : errs) {
			printErrorInfo(err);
		}
	}

	/**
	 * Messages follow a fixed order: the board itself, then memory, peripherals, registers, bit
	 * fields, enumerations, map rules, concatenated registers, and each power domain followed by
	 * its support rules.
	 */
	private String[] getErrors(BoardData board) {
		ArrayList<String> list = new ArrayList<String>();

		addError(list, board);

		for (TargetData data : board.getMemory()) {
			addError(list, data);
		}

		for (PeripheralData data : board.getPeripherals()) {
			addError(list, data);
		}

		for (RegisterData r : board.getRegisters()) {
			addError(list, r);
		}

		for (BitFieldData b : board.getBitFields()) {
			addError(list, b);
		}

		for (EnumerationData e : board.getEnumerations()) {
			addError(list, e);
		}

		for (MapRuleData mr : board.getMapRules()) {
			addError(list, mr);
		}

		for (ConcatRegData cr : board.getConcatReg()) {
			addError(list, cr);
		}

		for (PowerDomain pd : board.getPowerDomain()) {
			addError(list, pd);
			for (SupportRule sr : pd.getSupportRule()) {
				// Support rule errors are labelled with the power domain's name through the
				// three-argument overload.
				addError(list, sr, pd);
			}
		}

		return list.toArray(new String[0]);
	}

	/**
	 * Adds one line per ErrorType, formatted "- [ERROR] <message>: <name>"; a null element adds
	 * nothing.
	 */
	private void addError(ArrayList<String> list, TargetData d) {
		if (d == null) {
			return;
		}
		if (d.hasError()) {
			for (ErrorType type : d.getErrors()) {
				list.add("- [ERROR] " + ErrorMessages.getErrorMsg(type) + ": " + d.getName());
			}
		}
	}

	private void addError(ArrayList<String> list, TargetData d, PowerDomain pd) {
		if (d == null) {
			return;
		}
		if (d.hasError()) {
			for (ErrorType type : d.getErrors()) {
				list.add("- [ERROR] " + ErrorMessages.getErrorMsg(type) + ": " + pd.getName());
			}
		}
	}

	private void printInfo(String s) {
		System.out.println(s);
	}

	private void printErrorInfo(String e) {
		System.err.println(e);
	}

}
