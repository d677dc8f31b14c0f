/*
 * Reads target files into TargetBoard objects and keeps each newly read board in a static list
 * until dispose releases them all. readFile gets the board from DataFactory. It parses the file
 * only when the board is not yet set, then validates it. The parser in use is held in a static
 * field so that stop can cancel it from elsewhere. readInDataFromTCFFile compares that field after
 * parsing to tell whether it was cancelled, and dispose clears it too.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;

public class TCFReader {

	private static ArrayList<TargetBoard> initTargets = new ArrayList<TargetBoard>();
	private static XMLParser parser = null;

	public static void readFile(File file) throws Exception {

		TargetBoard target = DataFactory.createTargetBoard(file);
		if (!target.isSet()) {
			// read in data
			readInDataFromTCFFile(file, target);
			target.validateData();
			initTargets.add(target);
		}
	}

	private static void readInDataFromTCFFile(File file, TargetBoard target) {

		XMLParser current = XMLFactory.createXMLParser(file);
		parser = current;

		if (current == null) {
			return;
		}

		// parse
		current.parse();
		// stop() clears the field; a stopped parse leaves the board unset.
		if (parser != current) {
			return;
		}

		target.setBoards(current.getBoards());
		File[] files = current.getIncludeFiles();
		// An include file that cannot be added is passed over, so the remaining ones still get
		// added.
		for (File f : files) {
			try {
				target.addIncludeFile(f);
			} catch (Exception e) {
			}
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

}
