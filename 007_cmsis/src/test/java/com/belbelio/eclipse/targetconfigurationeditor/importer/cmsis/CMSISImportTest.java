/*
 * Reads SVD test resources from the classpath root through the CMSIS browser and transferrer, then
 * checks the peripherals, registers and bit fields of the resulting board. It also writes a board
 * back out as SVD and checks the line reported for a malformed file.
 */
package com.belbelio.eclipse.targetconfigurationeditor.importer.cmsis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.cmsis.CMSISXMLWriter;
import com.belbelio.eclipse.targetregistereditor.core.convert.CMSISTransferrer;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;

import java.io.File;

import org.junit.jupiter.api.Test;

class CMSISImportTest {

	/**
	 * Turns the resource URL into a File, which works only while the resources sit in a directory
	 * rather than a jar.
	 */
	private static File resource(String name) throws Exception {
		return new File(CMSISImportTest.class.getResource("/" + name).toURI());
	}

	@Test
	void svdBecomesBoardWithDerivedPeripheral() throws Exception {
		CMSISFileBrowser browser = new CMSISFileBrowser();
		// Browses the directory holding mcu.svd, with null as the second argument, and expects two
		// files there.
		browser.browseFiles(resource("mcu.svd").getParentFile(), null);
		assertEquals(2, browser.getFiles().length);

		BoardData board = new CMSISTransferrer(resource("mcu.svd")).getBoard();
		PeripheralData[] pers = board.getPeripherals();
		assertEquals("TIMER0", pers[0].getName());
		assertEquals("TIMER1", pers[1].getName());
		RegisterData ctrl = pers[0].getRegisters()[0];
		assertEquals("MODE", ctrl.getBitFields()[1].getName());
		assertTrue(ctrl.getBitFields()[1].getEnumeration().getValue().contains("Periodic"));
		// the derived peripheral copies the registers of TIMER0
		assertEquals(pers[0].getRegisters().length, pers[1].getRegisters().length);
	}

	@Test
	void lessThanInTextStaysEscapedInTheWrittenSvd() throws Exception {
		BoardData board = new CMSISTransferrer(resource("mcu.svd")).getBoard();
		// The description is changed in memory before writing, so the written text comes from the
		// model and not from the input file.
		board.getPeripherals()[0].setDescription("counts while CNT < LOAD");

		String svd = new CMSISXMLWriter(board, null).getContents();

		assertTrue(svd.contains("<description>counts while CNT &lt; LOAD</description>"), svd);
	}

	@Test
	void malformedSvdReportsItsLine() throws Exception {
		ConversionStatusMsg[] errors = new CMSISTransferrer(resource("broken.svd")).getErrors();
		assertTrue(errors.length > 0);
		assertEquals(8, errors[0].getLine());
	}
}
