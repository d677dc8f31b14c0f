/*
 * Tests the PER import end to end on a file from the test classpath, and ExpressionTree on its
 * own. The parse helper runs a PERParser and returns its board. The result helper evaluates one
 * expression and fails the test when that expression does not parse.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PERParserTest {

	private static BoardData parse(String name) throws Exception {
		// getResource returns null when the file is absent from the test classpath, so a missing
		// resource fails here with an exception rather than an assertion.
		File per = new File(PERParserTest.class.getResource("/" + name).toURI());
		PERParser parser = new PERParser(per, new File("unused.tcf"));
		parser.run();
		assertTrue(parser.isDone());
		return parser.getBoard();
	}

	@Test
	void importsTreesLinesAndBitFields() throws Exception {
		BoardData board = parse("timer.per");
		assertEquals("timer", board.getName());
		assertEquals("little", board.getEndianess());
		assertEquals("[TIMER0, UART0]", Arrays.stream(board.getPeripherals()).map(PeripheralData::getName)
				.collect(Collectors.toList()).toString());

		PeripheralData timer = board.getPeripherals()[0];
		// (0x4000+0x10)*2 = 0x8020
		assertEquals("0x00008020", timer.getOffset());
		RegisterData ctrl = timer.getRegisters()[0];
		assertEquals("TIMER0_CTRL", ctrl.getName());
		// The first register sits at the peripheral's own offset; the second, at 0x8024, is four
		// bytes further on.
		assertEquals("0x00008020", ctrl.getOffset());
		BitFieldData mode = ctrl.getBitFields()[1];
		assertEquals("MODE", mode.getName());
		// MODE spans bits 1 to 2, that is two bits, which matches the four names in its
		// enumeration.
		assertEquals("1", mode.getLowBit());
		assertEquals("2", mode.getHighBit());
		assertEquals("Stop,OneShot,Periodic,Free", mode.getEnumeration().getValue());
		assertEquals("0x00008024", timer.getRegisters()[1].getOffset());

		RegisterData stat = board.getPeripherals()[1].getRegisters()[1];
		assertEquals("UART0_STAT", stat.getName());
		assertTrue(stat.isConditional());
	}

	@Test
	void expressionsFollowPrecedenceAndRejectBadInput() {
		assertEquals(0x8020, result("(0x4000+0x10)*2"));
		assertEquals(0x4000 + 0x10 * 2, result("0x4000+0x10*2"));
		// &1F is read as hexadecimal here, so the expected value is 0x1F & 0x3 = 3.
		assertEquals(0x1F & 0x3, result("&1F & 3"));
		assertEquals(1 << 4 | 1, result("1<<4|1"));
		// The conditional picks its middle operand when the condition is non-zero: 2>1 and !0 both
		// give 7.
		assertEquals(7, result("2>1 ? 7 : 9"));
		assertEquals(7, result("!0 ? 7 : 9"));
		// These three fail for different reasons: a missing operand, text left over after a
		// complete expression, and empty input.
		assertFalse(new ExpressionTree("(0x100+)").succeed());
		assertFalse(new ExpressionTree("4 FOO").succeed());
		assertFalse(new ExpressionTree("").succeed());
	}

	private static long result(String text) {
		ExpressionTree t = new ExpressionTree(text);
		// The text is passed as the assertion message so that a failing case names its expression.
		assertTrue(t.succeed(), text);
		return t.getResult();
	}
}
