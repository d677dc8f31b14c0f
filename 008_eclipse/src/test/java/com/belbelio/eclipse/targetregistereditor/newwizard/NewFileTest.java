package com.belbelio.eclipse.targetregistereditor.newwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.targetregistereditor.TestBoards;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewFileTest {

	@TempDir
	Path dir;

	/**
	 * The wizard writes an empty model of the chosen type (TCFNewWizard.doFinish); the editor opens
	 * a .tcf only as a Device and a .pcf only as a peripheral library (TargetRegisterEditor.init).
	 */
	@Test
	void newFilesHaveTheTypeTheEditorOpens() throws Exception {
		File tcf = dir.resolve("board.tcf").toFile();
		DataFactory.createTargetBoard(tcf).setType(TargetType.Device);
		TestBoards.save(tcf);
		File pcf = dir.resolve("lib.pcf").toFile();
		DataFactory.createTargetBoard(pcf).setType(TargetType.PeripheralLib);
		TestBoards.save(pcf);

		assertEquals(TargetType.Device, XMLFactory.checkXMLType(tcf));
		assertEquals(TargetType.PeripheralLib, XMLFactory.checkXMLType(pcf));
	}
}
