/*
 * Copies a sample board file, builds its target and exports the first board as C header text
 * twice, once as register defines and once as typedef structures. It then checks for chosen lines
 * in each output.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CHeadExporterTest {

	@Test
	void exportsDefinesAndStructsOfParsedBoard(@TempDir Path dir) throws Exception {
		File tcf = dir.resolve("timer.tcf").toFile();
		// The sample is copied out of the classpath so that reading and exporting work on a real
		// file path.
		Files.copy(CHeadExporterTest.class.getResourceAsStream("/timer.tcf"), tcf.toPath());
		TCFReader.readFile(tcf);
		TargetBoard target = DataFactory.createTargetBoard(tcf);
		BoardData board = target.getBoards()[0];

		// These flags produce one define per register, with field masks and enum value lines; the
		// second exporter's flags produce structures instead.
		CHeadExporter defines = new CHeadExporter(new File(dir.toFile(), "timer.h"), board,
				Tools.getAllExportedData(board), true, false, false);
		defines.doExport();
		String h = defines.getContents();
		assertTrue(h.contains("#define TIMER0_CTRL  (*((volatile unsigned long *) 0x40008020))"), h);
		// The mask 0x00000006 selects bits 1 and 2, which are the bits of the MODE field.
		assertTrue(h.contains("TIMER0_CTRL_MODE_Mask = 0x00000006"), h);
		assertTrue(h.contains("//        <2 => Periodic"), h);

		CHeadExporter structs = new CHeadExporter(new File(dir.toFile(), "timer.h"), board,
				Tools.getAllExportedData(board), false, false, true);
		structs.doExport();
		String s = structs.getContents();
		assertTrue(s.contains("volatile unsigned long TIMER0_COUNT;") && s.contains("} TIMER0_TypeDef;"), s);
		assertTrue(s.contains("#define UART0      ((UART0_TypeDef *) 0x40000100)"), s);
	}
}
