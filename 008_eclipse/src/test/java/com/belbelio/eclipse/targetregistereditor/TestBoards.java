/*
 * Test helpers that copy the board.tcf resource into a temporary folder, load it through the
 * parser and DS5-mode validation, and write out the model tied to a file, so tests can save and
 * reopen a board.
 */
package com.belbelio.eclipse.targetregistereditor;

import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Loads and saves boards the way the editor does (TargetRegisterEditor.loadDataFromTCFFile and
 * the XML page's save).
 */
public final class TestBoards {

	private TestBoards() {
	}

	/** Copies the test resource board.tcf (two overlapping memory blocks, UART0, CTRL) into dir. */
	public static File copyBoard(Path dir, String name) throws Exception {
		// REPLACE_EXISTING lets a test copy over a file name it has already used.
		File f = dir.resolve(name).toFile();
		try (InputStream in = TestBoards.class.getResourceAsStream("/board.tcf")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	public static TargetBoard load(File f) {
		TargetBoard target = DataFactory.createTargetBoard(f, true);
		XMLParser parser = XMLFactory.createXMLParser(f);
		parser.parse();
		target.setBoards(parser.getBoards());
		// The mode is set before validateData, so the errors found are those of DS5 mode.
		DataFactory.setValidateMode(ValidationMode.DS5Mode, null);
		target.validateData();
		return target;
	}

	public static void save(File f) throws Exception {
		// FileOutputStream empties the file first, and only the file is handed to the writer, so
		// what gets written is the model created or loaded for that file.
		try (OutputStream out = new FileOutputStream(f)) {
			XMLFactory.createXMLWriter(f, out);
		}
	}
}
