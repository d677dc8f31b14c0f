/*
 * Exercises the C header model end to end: header text is written to a temporary directory, parsed
 * into a resource tree, checked element by element, and often written back through CHeadWriter.
 * The helper parse calls createResouce with true, runs a CHeadParser, then returns what
 * createResouce gives with false. Warnings, errors and exceptions go to report, which records each
 * as a prefix letter, the line number and the message in reported. Most tests assert that this
 * list is empty or exactly as expected. outline flattens a tree into indented type-and-name
 * strings so that two trees can be compared as lists.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CHeaderModelTest {

	/**
	 * Board header with an include guard, a base macro, a typedef, an enum, a struct and one
	 * peripheral group. UART0 sits at PERIPH_BASE + 0x1000, which is 0x40001000 and matches the
	 * UART0 offset in TCF.
	 */
	static final String HEADER = "#ifndef __DEMO_H\n"
			+ " #define __DEMO_H\n"
			+ " #define PERIPH_BASE      0x40000000\n"
			+ "typedef volatile unsigned long reg32_t;\n"
			+ "typedef enum\n{\n    MODE_OFF = 0,\n    MODE_ON = 1\n} mode_t;\n"
			+ "typedef struct\n{\n"
			+ " reg32_t CR; /* control */\n"
			+ " volatile unsigned short SR;\n"
			+ " mode_t MODE;\n"
			+ "} UART_TypeDef;\n\n"
			+ "// <g> UART0\n"
			+ " #define UART0      ((UART_TypeDef *) (PERIPH_BASE + 0x1000))\n"
			+ "// </g>\n\n"
			+ " extern UART_TypeDef    *UART_PTR;\n"
			+ " void uart_init (int baud);\n"
			+ "#endif\n";

	/**
	 * Board file whose external_data names demo.h; its two registers lie at offsets 0x0 and 0x4,
	 * where CR and SR sit inside UART_TypeDef.
	 */
	static final String TCF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<boards xmlns=\"http://com.belbelio.targetconfigurationeditor\">\n"
			+ " <board name=\"Demo\" external_data=\"demo.h\">\n"
			+ "  <peripheral name=\"UART0\" offset=\"0x40001000\" size=\"0x100\">\n"
			+ "   <register name=\"UART0_CR\" base_addr=\"UART0\" offset=\"0x0\" size=\"4\"/>\n"
			+ "   <register name=\"UART0_SR\" base_addr=\"UART0\" offset=\"0x4\" size=\"2\"/>\n"
			+ "  </peripheral>\n"
			+ " </board>\n"
			+ "</boards>\n";

	@TempDir
	File dir;

	private final List<String> reported = new ArrayList<String>();

	/**
	 * Entries read like "E3 message": W, E or X for the kind of report, then the line, then the
	 * text, kept in arrival order.
	 */
	private final IErrorReport report = new IErrorReport() {
		public void printWarning(String message, File file, int line) {
			reported.add("W" + line + " " + message);
		}

		public void printError(String message, File file, int line) {
			reported.add("E" + line + " " + message);
		}

		public void printException(String message, File file, int line) {
			reported.add("X" + line + " " + message);
		}
	};

	/**
	 * Depth-first walk in which each element adds one line and the children of a block get one
	 * more leading space, e.g. " Variable CR" under "Struct UART_TypeDef".
	 */
	private static void outline(IBlock block, String indent, List<String> out) {
		for (ICElement e : block.getChildren()) {
			out.add(indent + e.getElementType() + " " + e.getName());
			if (e instanceof IBlock)
				outline((IBlock) e, indent + " ", out);
		}
	}

	/**
	 * Returns the first direct child with that name. Nested blocks are not searched, and a miss
	 * fails the test.
	 */
	private static ICElement child(IBlock block, String name) {
		for (ICElement e : block.getChildren()) {
			if (name.equals(e.getName()))
				return e;
		}
		throw new AssertionError(name + " not found");
	}

	private IResource parse(File header) throws Exception {
		ModelFactory.createResouce(header, true);
		ModelFactory.createCHeadParser(report, header, header).parse();
		return ModelFactory.createResouce(header, false);
	}

	@Test
	void boardHeaderIsModelledAndWrittenBackEquivalent() throws Exception {
		Files.writeString(new File(dir, "demo.h").toPath(), HEADER);
		File tcf = new File(dir, "demo.tcf");
		Files.writeString(tcf.toPath(), TCF);

		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();
		BoardData board = parser.getBoards()[0];
		File header = board.getExternalFile();
		IResource resource = ModelFactory.createResouce(header, false);

		// The first top-level child is the include guard; its start string and name join back into
		// the original #ifndef line.
		IBlock guard = (IBlock) resource.getChildren()[0];
		assertEquals("#ifndef __DEMO_H", guard.getStartString() + guard.getName());
		ICStruct struct = (ICStruct) child(guard, "UART_TypeDef");
		ICVariable cr = (ICVariable) child(struct, "CR");
		assertEquals("reg32_t", cr.getType().getName());
		// CR is the first struct member and UART0_CR the first register, both at offset 0x0. The
		// model must link them to the very same RegisterData instance.
		assertSame(board.getPeripherals()[0].getRegisters()[0], cr.getRelatedData(null));
		IBlock sfr = (IBlock) child(guard, "UART0");
		assertEquals(ElementType.SFRPeripheral, sfr.getElementType());
		// The macro inside the group points at the struct, keeps PERIPH_BASE as its base, and
		// holds only the added offset 0x1000 as its value.
		ICMacro uart0 = (ICMacro) sfr.getChildren()[0];
		assertSame(struct, uart0.getPointer());
		assertEquals("PERIPH_BASE", ((ICMacro) uart0.getBase()).getName());
		assertEquals("0x1000", uart0.getValue());
		assertEquals(ElementType.Enum, child(guard, "mode_t").getElementType());

		// Round trip: the written copy is parsed again, and its outline must equal the original's,
		// with nothing reported.
		File back = new File(dir, "back.h");
		Files.writeString(back.toPath(), new CHeadWriter(header, false).getContent());
		List<String> before = new ArrayList<String>();
		outline(resource, "", before);
		List<String> after = new ArrayList<String>();
		outline(parse(back), "", after);
		assertEquals(before, after);
		assertTrue(reported.isEmpty(), reported.toString());
	}

	@Test
	void unterminatedDeclarationIsReportedWithItsLine() throws Exception {
		File header = new File(dir, "bad.h");
		Files.writeString(header.toPath(), "#define A 1\n#pragma once\nvolatile unsigned long X\n");

		IResource resource = parse(header);

		assertEquals(List.of("W2 Preprocessor directive not kept: #pragma once",
				"E3 Declaration not terminated by ';'"), reported);
		assertEquals("A", resource.getChildren()[0].getName());
	}

	@Test
	void declarationWithoutSemicolonIsKeptAndWrittenBackWithIt() throws Exception {
		File header = new File(dir, "k3.h");
		Files.writeString(header.toPath(), "#ifndef K3_H\n#define K3_H\n"
				+ "typedef struct\n{\n volatile unsigned long CR;\n volatile unsigned long SR;\n} TIM_TypeDef;\n"
				+ "typedef struct\n{\n volatile unsigned long DR;\n} ADC_TypeDef\n"
				+ "#define TIM0 ((TIM_TypeDef *) 0x40000000)\n#define ADC0 ((ADC_TypeDef *) 0x40001000)\n#endif\n");

		parse(header);
		String written = new CHeadWriter(header, false).getContent();

		assertEquals(List.of("E8 Declaration not terminated by ';'"), reported);
		// Everything after the broken declaration must survive, and the written text must show the
		// semicolon after ADC_TypeDef.
		for (String kept : new String[] { "SR;", "} TIM_TypeDef;", "DR;", "} ADC_TypeDef;", "#define TIM0", "#define ADC0", "#endif" })
			assertTrue(written.contains(kept), written);
	}

	@Test
	void headerWithCppLinkageBlockKeepsItsBody() throws Exception {
		File header = new File(dir, "cpp.h");
		// The extern "C" brace opens in one #ifdef __cplusplus section and closes in another; the
		// struct and macro between them must be written back.
		Files.writeString(header.toPath(), "#ifndef CPP_H\n#define CPP_H\n#ifdef __cplusplus\nextern \"C\" {\n#endif\n"
				+ "typedef struct\n{\n volatile unsigned long CR;\n} TIM_TypeDef;\n"
				+ "#define TIM0 ((TIM_TypeDef *) 0x40000000)\n#ifdef __cplusplus\n}\n#endif\n#endif\n");

		parse(header);
		String written = new CHeadWriter(header, false).getContent();

		assertTrue(reported.isEmpty(), reported.toString());
		assertTrue(written.contains("} TIM_TypeDef;") && written.contains("#define TIM0"), written);
	}

	@Test
	void peripheralTakesThePlaceOfAnExternBeforeItsMacro() throws Exception {
		File header = new File(dir, "ext.h");
		Files.writeString(header.toPath(), "#define PERIPH_BASE 0x40000000\n"
				+ "typedef struct\n{\n volatile unsigned long CR;\n} UART_TypeDef;\n"
				+ "// <g> UART0\n extern UART_TypeDef *UART_PTR;\n #define UART0 ((UART_TypeDef *) (PERIPH_BASE + 0x1000))\n// </g>\n"
				+ "void uart_init (int baud);\n");

		List<String> names = new ArrayList<String>();
		outline(parse(header), "", names);

		assertTrue(reported.isEmpty(), reported.toString());
		// In the source the extern comes before the macro, yet inside the peripheral the macro is
		// listed first. A struct named Additional_TypeDef, absent from the text, appears between
		// the struct and the group.
		assertEquals(List.of("Macro PERIPH_BASE", "Struct UART_TypeDef", " Variable CR", "Struct Additional_TypeDef",
				"SFRPeripheral UART0", " Macro UART0", " Extern UART_PTR", "Function uart_init"), names);
	}

	@Test
	void headersIncludingEachOtherAreParsed() throws Exception {
		File header = new File(dir, "a.h");
		Files.writeString(header.toPath(), "#include \"b.h\"\n#define TIM0 ((TIM_TypeDef *) 0x40000000)\n");
		// Two more headers in the directory, .b.h and .a.h, include b.h and a.h in a loop. The
		// parse must still return, with TIM0 second at top level behind the include line.
		Files.writeString(new File(dir, ".b.h").toPath(), "#include \"a.h\"\n#define B 1\n");
		Files.writeString(new File(dir, ".a.h").toPath(), "#include \"b.h\"\n#define A 1\n");

		IResource resource = parse(header);

		assertEquals("TIM0", resource.getChildren()[1].getName());
	}

	@Test
	void boardRegisterIsWrittenIntoAdditionalStructUntilDeleted() throws Exception {
		Files.writeString(new File(dir, "demo.h").toPath(), HEADER);
		File tcf = new File(dir, "demo.tcf");
		Files.writeString(tcf.toPath(), TCF);
		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();
		BoardData board = parser.getBoards()[0];
		// The board is added to a target for the file before BOARD_CR, a register outside any
		// peripheral, is added and then removed.
		DataFactory.createTargetBoard(tcf, true).addBoard(board);
		RegisterData reg = DataFactory.createRegisterData();
		reg.setName("BOARD_CR");

		board.addRegister(reg);
		String written = new CHeadWriter(board.getExternalFile(), false).getContent();
		board.removeRegister(reg);
		String afterDelete = new CHeadWriter(board.getExternalFile(), false).getContent();

		// While BOARD_CR exists, the writer emits a struct named Additional_TypeDef holding it as
		// reg32_t, with CRLF line ends. Once it is removed, the struct is gone.
		assertTrue(written.contains("typedef struct\r\n{\r\n\r\n reg32_t BOARD_CR;"), written);
		assertTrue(written.contains("} Additional_TypeDef;"), written);
		assertFalse(afterDelete.contains("Additional_TypeDef"), afterDelete);
	}

	@Test
	void structSharedWithMacroOfNoPeripheralIsKept() throws Exception {
		Files.writeString(new File(dir, "demo.h").toPath(),
				HEADER.replace(" extern", " #define UART9      ((UART_TypeDef *) 0x40009000)\n extern"));
		File tcf = new File(dir, "demo.tcf");
		Files.writeString(tcf.toPath(), TCF);
		XMLParser parser = XMLFactory.createXMLParser(tcf);
		parser.parse();

		String written = new CHeadWriter(parser.getBoards()[0].getExternalFile(), false).getContent();

		assertTrue(written.contains("} UART_TypeDef;"), written);
	}
}
