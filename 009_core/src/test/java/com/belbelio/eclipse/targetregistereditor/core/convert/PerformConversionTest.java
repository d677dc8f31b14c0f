/*
 * Converts a small SVD device description into a .tcf and checks what comes back.
 * svdBecomesTcfThatParsesBack runs PerformConversion, parses the output again with XMLParser and
 * validates it through a TargetBoard. missingSourceReturnsFatalMessage covers an absent input. The
 * last test writes a board whose external file is an SVD cache through the write helper twice.
 */
package com.belbelio.eclipse.targetregistereditor.core.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerformConversionTest {

	/**
	 * TIMER1 is derived from TIMER0 and CTRL2 from CTRL, so both the peripheral and the register
	 * inherit settings they do not state.
	 */
	static final String SVD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<device schemaVersion=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
			+ " <name>DEMO</name><version>1.0</version><description>Demo</description>\n"
			+ " <addressUnitBits>8</addressUnitBits><width>32</width><size>32</size><access>read-write</access>\n"
			+ " <peripherals>\n"
			+ "  <peripheral><name>TIMER0</name><description>Timer</description><baseAddress>0x40000000</baseAddress>\n"
			+ "   <addressBlock><offset>0</offset><size>0x100</size><usage>registers</usage></addressBlock>\n"
			+ "   <interrupt><name>TIMER0_IRQ</name><value>5</value></interrupt>\n"
			+ "   <registers>\n"
			+ "    <register><name>CTRL</name><description>Control</description><addressOffset>0x0</addressOffset><resetValue>0x5</resetValue><resetMask>0xF</resetMask>\n"
			+ "     <fields>\n"
			+ "      <field><name>EN</name><description>Enable</description><bitOffset>0</bitOffset><bitWidth>1</bitWidth></field>\n"
			+ "      <field><name>MODE</name><description>Mode</description><bitOffset>1</bitOffset><bitWidth>2</bitWidth>\n"
			+ "       <enumeratedValues><name>MODE_E</name>\n"
			+ "        <enumeratedValue><name>ONESHOT</name><description>One shot</description><value>0</value></enumeratedValue>\n"
			+ "        <enumeratedValue><name>PERIODIC</name><description>Periodic</description><value>1</value></enumeratedValue>\n"
			+ "       </enumeratedValues></field>\n"
			+ "     </fields></register>\n"
			+ "    <register><name>COUNT</name><description>Count</description><addressOffset>0x4</addressOffset><access>read-only</access></register>\n"
			+ "    <register derivedFrom=\"CTRL\"><name>CTRL2</name><addressOffset>0x8</addressOffset></register>\n"
			+ "   </registers></peripheral>\n"
			+ "  <peripheral derivedFrom=\"TIMER0\"><name>TIMER1</name><baseAddress>0x40001000</baseAddress></peripheral>\n"
			+ " </peripherals>\n"
			+ "</device>\n";

	@TempDir
	File dir;

	@Test
	void svdBecomesTcfThatParsesBack() throws Exception {
		File svd = new File(dir, "demo.svd");
		Files.writeString(svd.toPath(), SVD);
		File tcf = new File(dir, "demo.tcf");

		// A null message array marks a conversion with nothing to report.
		assertNull(new PerformConversion().convertDataSource(svd, tcf, IGenerateTCF.DataType.SVD, true));

		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();
		assertNull(parser.getErrors());
		BoardData board = parser.getBoards()[0];
		assertEquals("DEMO", board.getName());
		PeripheralData[] pers = board.getPeripherals();
		assertEquals(2, pers.length);
		assertEquals("TIMER1", pers[1].getName());
		// TIMER1 keeps its own baseAddress as offset but takes its registers from TIMER0, each
		// name prefixed with the peripheral, as in TIMER1_CTRL.
		assertEquals("0x40001000", pers[1].getOffset());
		RegisterData[] regs = pers[1].getRegisters();
		assertEquals("TIMER1_CTRL", regs[0].getName());
		assertEquals("0x5", regs[0].getResetValue());
		// COUNT's read-only becomes the display text Read Only.
		assertEquals("Read Only", regs[1].getAccess());
		// CTRL2 states only a name and an offset, so the reset value 0x5 and the mask 0xF come
		// from CTRL.
		assertEquals("0x5", regs[2].getResetValue());
		assertEquals("0xF", regs[2].getResetMask());
		BitFieldData mode = regs[0].getBitFields()[1];
		// MODE has bitOffset 1 and bitWidth 2, giving low bit 1 and high bit 1 + 2 - 1 = 2. Its
		// enumerated values fold into one name=value list.
		assertEquals("1", mode.getLowBit());
		assertEquals("2", mode.getHighBit());
		assertEquals("MODE_E", mode.getEnumeration().getName());
		assertEquals("ONESHOT=0,PERIODIC=1", mode.getEnumeration().getValue());

		TargetBoard target = DataFactory.createTargetBoard(tcf, true);
		target.setBoards(parser.getBoards());
		// After validation, no peripheral or register of the converted board may carry an error.
		target.validateData();
		for (PeripheralData p : pers) {
			assertFalse(p.hasError(), p.getName());
			for (RegisterData r : p.getRegisters()) {
				assertFalse(r.hasError(), r.getName());
			}
		}
	}

	@Test
	void missingSourceReturnsFatalMessage() throws Exception {
		ConversionStatusMsg[] errors = new PerformConversion().convertDataSource(new File(dir, "nosuch.svd"),
				new File(dir, "demo.tcf"), IGenerateTCF.DataType.SVD, true);
		// A source file that does not exist yields Fatal as the first message's severity, not an
		// exception.
		assertEquals(ConversionStatusMsg.Severity.Fatal, errors[0].getSeverity());
	}

	@Test
	void svdCacheOfTheTcfKeepsTheInterruptWhenSavedAgain() throws Exception {
		File svd = new File(dir, "demo.svd");
		Files.writeString(svd.toPath(), SVD);
		File tcf = new File(dir, "demo.tcf");
		File cache = new File(dir, ".demo.svd");
		// The board is read straight from the SVD and told to use .demo.svd as its external file
		// before the first write.
		BoardData board = new CMSISTransferrer(svd).getBoard();
		board.setExternalFile(cache);
		write(tcf, board);

		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();
		// Deleting the cache before the second write means the file checked afterwards is the one
		// that write produced.
		Files.delete(cache.toPath());
		write(tcf, parser.getBoards()[0]);

		assertTrue(Files.readString(cache.toPath()).contains("<name>TIMER0_IRQ</name>"));
	}

	/**
	 * Makes the board the only one of a Device-type target and lets createXMLWriter fill tcf.
	 * Try-with-resources closes the stream right after.
	 */
	private static void write(File tcf, BoardData board) throws Exception {
		TargetBoard target = DataFactory.createTargetBoard(tcf, true);
		target.setType(TargetType.Device);
		target.setBoards(new BoardData[] { board });
		try (OutputStream out = new FileOutputStream(tcf)) {
			XMLFactory.createXMLWriter(tcf, out);
		}
	}
}
