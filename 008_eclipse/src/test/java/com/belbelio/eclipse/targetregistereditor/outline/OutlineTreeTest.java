/*
 * Checks the outline's ContentProvider on a loaded board, from the file to the board, the page
 * nodes, their data and the bit fields, and on a target whose only children are include files.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.TestBoards;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutlineTreeTest {

	@TempDir
	Path dir;

	/**
	 * Every element is cast to TargetData, so use this only on children that are data items, not
	 * on page nodes or files.
	 */
	private static String[] names(Object[] datas) {
		return Arrays.stream(datas).map(d -> ((TargetData) d).getName()).toArray(String[]::new);
	}

	/** The outline shows file > board > Memory/Peripheral/Register... > data > bit fields. */
	@Test
	void outlineShowsBoardMemoryPeripheralsRegistersAndBitFields() throws Exception {
		File f = TestBoards.copyBoard(dir, "board.tcf");
		TargetBoard target = TestBoards.load(f);
		ContentProvider cp = new ContentProvider();
		cp.inputChanged(null, null, f);

		// assertSame: the provider hands back the same TargetBoard instance that load built for
		// this file.
		assertSame(target, cp.getElements(f)[0]);
		BoardData board = (BoardData) cp.getChildren(target)[0];
		assertEquals("MyBoard", board.getName());

		Object[] nodes = cp.getChildren(board);
		// The page nodes come in a fixed order, with memory at 0, peripherals at 1 and registers
		// at 2, and the lines below rely on it.
		assertEquals(TargetPageType.Memory, ((NodeData) nodes[0]).getPageType());
		assertArrayEquals(new String[] {"RAM0", "RAM1"}, names(cp.getChildren(nodes[0])));
		assertArrayEquals(new String[] {"UART0"}, names(cp.getChildren(nodes[1])));
		Object[] regs = cp.getChildren(nodes[2]);
		assertArrayEquals(new String[] {"CTRL"}, names(regs));
		assertArrayEquals(new String[] {"EN", "MODE"}, names(cp.getChildren(regs[0])));
	}

	/** A target holding only include files can be expanded to show them. */
	@Test
	void targetWithOnlyIncludeFilesHasChildren() throws Exception {
		File inc = TestBoards.copyBoard(dir, "inc.tcf");
		// main.tcf is never written to disk, so this target exists only in memory and holds just
		// the include.
		TargetBoard target = DataFactory.createTargetBoard(dir.resolve("main.tcf").toFile(), true);
		target.addIncludeFile(inc);
		ContentProvider cp = new ContentProvider();

		// The child is the include File itself, not a board parsed from it, and no input was set
		// first.
		assertArrayEquals(new Object[] {inc}, cp.getChildren(target));
		assertTrue(cp.hasChildren(target));
	}
}
