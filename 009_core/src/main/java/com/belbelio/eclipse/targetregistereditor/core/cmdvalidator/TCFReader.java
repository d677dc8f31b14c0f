/*
 * Loads TCF files into target boards kept in static state that every caller shares. readFile
 * parses a file only when its board is not yet set, then validates the board and keeps it for
 * dispose. The last parser stays stored so getSyntaxErr can return its errors. For a file that was
 * already read, the earlier parser stays in place, so getSyntaxErr reflects the most recent parse.
 */
package com.belbelio.eclipse.targetregistereditor.core.cmdvalidator;

import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;

public class TCFReader {

	private static ArrayList<TargetBoard> initTargets = new ArrayList<TargetBoard>();
	private static XMLParser parser;

	public static void readFile(File file) throws Exception {
		TargetBoard target = DataFactory.createTargetBoard(file);
		if (target.isSet()) {
			// File file has been read before.
			return;
		}

		readInDataFromTCFFile(file, target);
		target.validateData();
		initTargets.add(target);
	}

	private static void readInDataFromTCFFile(File file, TargetBoard target) throws Exception {
		parser = XMLFactory.createXMLParser(file);
		// With no parser, the board gets no boards or include files, yet readFile still validates
		// it and keeps it.
		if (parser == null) {
			return;
		}
		parser.parse();
		target.setBoards(parser.getBoards());
		for (File f : parser.getIncludeFiles()) {
			target.addIncludeFile(f);
		}
	}

	public static void dispose() {
		for (TargetBoard target : initTargets) {
			target.dispose();
		}
		initTargets.clear();
		parser = null;
	}

	public static void stop() {
		if (parser != null) {
			parser.cancel();
			parser = null;
		}
	}

	/**
	 * Returns null after dispose or stop, or when XMLFactory gave no parser; CmdValidator then
	 * reads that as no syntax errors.
	 */
	static ConversionStatusMsg[] getSyntaxErr() {
		if (parser != null) {
			return parser.getErrors();
		}
		return null;
	}
}
