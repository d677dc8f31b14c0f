/*
 * Edits a loaded board and checks the results: a group view survives save and reopen, a save with
 * an external SVD file that cannot be written throws, and the overlap error and every other error
 * type have marker text.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.TestBoards;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoardEditingTest {

	@TempDir
	Path dir;

	/** A group holding a peripheral, made as the Group View page makes it, survives save and reopen. */
	@Test
	void groupViewWithPeripheralIsSavedAndReopened() throws Exception {
		File f = TestBoards.copyBoard(dir, "board.tcf");
		BoardData board = TestBoards.load(f).getActiveBoard();
		// Both texts are "Comms", and setGroupName below sets the name again once the group has
		// joined the board.
		GroupView group = DataFactory.createGroupView(GroupView.ViewType.GROUP, "Comms", "Comms", null);
		board.addGroupView(group);
		group.setGroupName("Comms");
		// The item points at the board's first peripheral, which in board.tcf is UART0.
		group.addGroupItem(DataFactory.createGroupView(GroupView.ViewType.GROUPITEM, null, null, board.getAllPeripherals()[0]));
		TestBoards.save(f);

		BoardData reopened = TestBoards.load(f).getActiveBoard();
		GroupView[] groups = reopened.getAllGroupView();
		assertEquals(1, groups.length);
		assertEquals("Comms", groups[0].getGroupName());
		assertEquals("UART0", groups[0].getAllGroupTtems()[0].getPeripheralData().getName());
		// Both memory blocks are still present, so writing the group did not drop the other
		// content.
		assertEquals(2, reopened.getAllMemory().length);
	}

	/** A save whose external SVD file cannot be written fails instead of passing as done. */
	@Test
	void saveFailsWhenTheExternalFileCannotBeWritten() throws Exception {
		File f = TestBoards.copyBoard(dir, "board.tcf");
		// The external file lies in a folder that does not exist in the temp dir.
		TestBoards.load(f).getActiveBoard().setExternalFile(dir.resolve("missing/board.svd").toFile());

		// The output goes to a byte buffer rather than to board.tcf.
		assertThrows(RuntimeException.class, () -> XMLFactory.createXMLWriter(f, new ByteArrayOutputStream()));
	}

	/** The overlapping memory block carries the error whose text the problem marker shows. */
	@Test
	void overlappingMemoryGivesMarkerText() throws Exception {
		File f = TestBoards.copyBoard(dir, "board.tcf");
		// Index 1 is RAM1, the second of the two overlapping blocks, and load has already run
		// validateData.
		MemoryData ram1 = TestBoards.load(f).getActiveBoard().getAllMemory()[1];
		assertTrue(Arrays.asList(ram1.getErrors()).contains(ErrorType.Offset_Overlap));
		assertEquals("The offset overlaps another item.", ErrorMessages.getErrorMsg(ErrorType.Offset_Overlap));
	}

	/** Every error a marker can report has a text in the tabs bundle. */
	@Test
	void everyErrorTypeHasMarkerText() {
		for (ErrorType type : ErrorType.values()) {
			String msg = ErrorMessages.getErrorMsg(type);
			// type.name() is the failure message, so a failing assert names the error type.
			assertNotNull(msg, type.name());
			// A leading '!' matches the '!key!' text that Messages.getString returns for a missing
			// key.
			assertFalse(msg.startsWith("!"), type.name());
		}
	}
}
