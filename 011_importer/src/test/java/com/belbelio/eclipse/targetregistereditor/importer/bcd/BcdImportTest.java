/*
 * Checks the BCD import path at three levels. TargetBcdReader is run on classpath files under
 * /bcd. BcdParser and BcdFileConstructor are driven directly with a reporter that records errors.
 * DataTransformer builds target boards from a board file and its included chip file. The
 * transformer test clears the static TransformerManager before and after, so targets from other
 * runs do not change its counts.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.bcdutils.data.BcdBoard;
import com.belbelio.bcdutils.data.BcdFile;
import com.belbelio.bcdutils.data.BcdPosition;
import com.belbelio.bcdutils.reader.BcdFileConstructor;
import com.belbelio.bcdutils.reader.BcdLexer;
import com.belbelio.bcdutils.reader.BcdParser;
import com.belbelio.bcdutils.results.BaseReporter;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BcdImportTest {

	/**
	 * Resolves a file under /bcd on the test classpath into a File; a missing name gives a null
	 * URL and so a NullPointerException.
	 */
	private static File resource(String name) throws Exception {
		return new File(BcdImportTest.class.getResource("/bcd/" + name).toURI());
	}

	@Test
	void readerFindsBoardsAndWalkedSettings() throws Exception {
		TargetBcdReader reader = new TargetBcdReader(resource("board.bcd"));
		BcdBoard[] boards = reader.getBcdBoard();
		assertEquals(1, boards.length);
		BcdBoard b = boards[0];
		assertEquals("TestBoard", b.getName());
		assertEquals("Test board with one chip", b.getDescription());
		assertEquals("BOARD", reader.getType(b));
		assertEquals("Default", reader.getCategory(b));
		assertEquals("TestChip", reader.getInheritsBoardName(b));
		assertEquals("0x20008000", reader.getArmConfigs(b).get("top_memory"));
		// the block is continued over two lines
		assertEquals("0x400", reader.getArmConfigs(b).get("Stack_Heap.stack_size"));
		assertEquals(2, b.getBcdPeripheralSet().iterator().next().getRegisters().size());
	}

	@Test
	void armConfigKeepsLastValueBeforeTrailingSeparator(@TempDir Path dir) throws Exception {
		File bcd = dir.resolve("b.bcd").toFile();
		// The ARM_config block ends with ':' before '}'; the assertion checks that the pair before
		// that separator is still kept.
		java.nio.file.Files.writeString(bcd.toPath(), "[BOARD=B]\n"
				+ "Advanced_Information.Default.ARM_config={top_memory=0x20008000:}\n");
		TargetBcdReader reader = new TargetBcdReader(bcd);
		assertEquals("0x20008000", reader.getArmConfigs(reader.getBcdBoard()[0]).get("top_memory"));
	}

	@Test
	void syntaxErrorIsReportedAtItsLine() {
		final List<String> errors = new ArrayList<String>();
		// Only reportError is recorded, as "<line> <message>"; the print methods are empty, so
		// warnings are discarded.
		BcdFile file = new BcdFile(new BaseReporter() {
			protected void printWarning(String message) {}
			protected void printError(String message) {}
			protected void printException(Exception exc) {}
			public void reportError(BcdPosition position, String message) {
				errors.add(position.getLine() + " " + message);
			}
		});
		String text = "[BOARD=B]\nAdvanced_Information.X.Memory_block.M.start 0x10\n"
				+ "Advanced_Information.X.Memory_block.M.length=0x10\n";
		BcdParser parser = new BcdParser(new BcdFileConstructor(file),
				new CommonTokenStream(new BcdLexer(new ANTLRStringStream(text))));
		parser.bcd_file();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("2 Syntax error: expected '='"), errors.get(0));
		// the next line is still read
		assertEquals(16, file.getBcdBoardSet().iterator().next().getBcdMemorySet().iterator().next().getLength());
	}

	@Test
	void transformerBuildsBoardInheritingIncludedChip(@TempDir Path dir) throws Exception {
		File bcd = resource("board.bcd");
		IncludeFileMapper mapper = new IncludeFileMapper(bcd);
		mapper.addIncludeFile(resource("chip.bcd"));
		TransformerManager.clear();
		new DataTransformer(bcd, dir.resolve("board.tcf").toFile(), mapper);

		TargetBoard[] targets = TransformerManager.getAllTargets();
		// Expects one target for the chip and one for the board, with the board's target second.
		assertEquals(2, targets.length);
		BoardData board = TransformerManager.getBoards(targets[1])[0];
		assertEquals("TestBoard", board.getName());
		assertEquals("TestChip", board.getInheritsBoard().getName());
		assertEquals("little", board.getEndianess());
		assertEquals("0x20008000", board.getARMConfig().getTopMemory());

		MemoryData sram = board.getMemory()[0];
		assertEquals("SRAM", sram.getName());
		assertEquals("BOOT", sram.getMapRule().getName());
		assertEquals("REMAP", sram.getMapRule().getRegister().getName());

		PeripheralData uart = board.getPeripherals()[0];
		assertEquals("UART0", uart.getName());
		RegisterData ctrl = uart.getRegisters()[0];
		assertEquals("CTRL", ctrl.getName());
		// The assertion expects the high bit of the second bit field to be the text "7".
		assertEquals("7", ctrl.getBitFields()[1].getHighBit());
		assertEquals("Off=0,On=1", ctrl.getBitFields()[0].getEnumeration().getValue());
		assertEquals("Read Only", uart.getRegisters()[1].getAccess());
		TransformerManager.clear();
	}
}
