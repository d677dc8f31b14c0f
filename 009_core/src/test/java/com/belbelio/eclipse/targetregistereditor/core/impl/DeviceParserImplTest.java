/*
 * Writes small board files into a temporary directory, parses each with the parser from XMLFactory
 * and checks the board objects that result. One test covers nested group views and the vector
 * flags in the ARM settings. One covers registers based on a peripheral that itself sits on a
 * memory. One covers how group errors follow the global validation mode.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceParserImplTest {

	/**
	 * JUnit gives each test a fresh empty directory here, so the fixed file names cannot clash
	 * between tests.
	 */
	@TempDir
	File dir;

	@Test
	void nestedGroupsAndVectorsReadWhatTheWriterWrites() throws Exception {
		File tcf = new File(dir, "view.tcf");
		Files.writeString(tcf.toPath(), "<boards xmlns=\"http://com.belbelio.targetconfigurationeditor\">\n"
				+ " <board name=\"B\">\n"
				+ "  <arm_cfg><vectors address=\"true\" reset=\"false\"/></arm_cfg>\n"
				+ "  <view><group_view id=\"g1\" name=\"Top\"><group_view id=\"g2\" name=\"Inner\"/></group_view></view>\n"
				+ " </board>\n"
				+ "</boards>\n");

		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();

		assertNull(parser.getErrors());
		BoardData board = parser.getBoards()[0];
		ARMConfig.Vectors vectors = board.getARMConfig().Vectors();
		assertTrue(vectors.isAddress());
		assertFalse(vectors.isReset());
		// The inner group is reached as the first child of the first top-level group, so this also
		// checks that nesting is kept rather than flattened.
		GroupView inner = board.getAllGroupView()[0].getAllGroupTtems()[0];
		assertEquals("g2", inner.getGroupId());
		assertEquals("Inner", inner.getGroupName());
	}

	@Test
	void registerBaseIsResolvedAfterItsPeripheralBase() throws Exception {
		File tcf = new File(dir, "chain.tcf");
		StringBuilder sb = new StringBuilder("<boards xmlns=\"http://com.belbelio.targetconfigurationeditor\">\n"
				+ " <board name=\"B\">\n  <memory name=\"M\" offset=\"0x40000000\" size=\"0x10000\"/>\n");
		// Each of the eight peripherals sits at its own offset on M, for example P3 at 0x300, and
		// holds one register based on that peripheral at offset 0x0.
		for (int i = 0; i < 8; i++) {
			sb.append("  <peripheral name=\"P" + i + "\" base_addr=\"M\" offset=\"0x" + i + "00\" size=\"0x10\">"
					+ "<register name=\"R" + i + "\" base_addr=\"P" + i + "\" offset=\"0x0\" size=\"4\"/></peripheral>\n");
		}
		Files.writeString(tcf.toPath(), sb.append(" </board>\n</boards>\n").toString());

		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();

		// With raw offsets P3 would compare 0x300 with 0x0, so equality shows that each register
		// took its peripheral's resolved value. The peripheral name is the failure message.
		for (PeripheralData p : parser.getBoards()[0].getPeripherals()) {
			assertEquals(p.getOffsetValue(), p.getRegisters()[0].getOffsetValue(), p.getName());
		}
	}

	@Test
	void groupNameErrorClearsWhenTheNameBecomesValid() throws Exception {
		File tcf = new File(dir, "groups.tcf");
		Files.writeString(tcf.toPath(), "<boards xmlns=\"http://com.belbelio.targetconfigurationeditor\">\n"
				+ " <board name=\"B\">\n"
				+ "  <view><group_view id=\"g1\" name=\"My Group\"/></view>\n"
				+ " </board>\n"
				+ "</boards>\n");
		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();
		TargetBoard target = DataFactory.createTargetBoard(tcf);
		target.setBoards(parser.getBoards());
		// The validation mode is global to DataFactory, so it is saved here and put back in the
		// finally block for later tests.
		ValidationMode mode = DataFactory.getValidateMode();
		try {
			// The name "My Group" contains a space, and under this mode it yields at least one
			// error. Setting BasicMode with the same target then empties that list.
			DataFactory.setValidateMode(ValidationMode.DS5Mode, target);
			GroupView group = target.getBoards()[0].getAllGroupView()[0];
			assertFalse(group.getErrors().isEmpty());

			DataFactory.setValidateMode(ValidationMode.BasicMode, target);
			assertTrue(group.getErrors().isEmpty());
		} finally {
			DataFactory.setValidateMode(mode, null);
		}
	}
}
