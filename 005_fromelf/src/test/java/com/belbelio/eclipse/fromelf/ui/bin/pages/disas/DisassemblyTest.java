/*
 * Tests the disassembly listing and the search over it. DisasListing must write instruction lines
 * that the viewer's colouring pattern accepts, and each DisasSearch type must pick the expected
 * lines. BigFileModel.search must move the top offset from match to match, and stop or wrap as
 * asked. TempFileManager, started in another class loader, must keep a folder whose lock file is
 * held. The helper find runs one search and reads its result from the completion listener.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.fromelf.TestImages;
import com.belbelio.eclipse.fromelf.binding.BigFileModel;
import com.belbelio.eclipse.fromelf.ui.tempfile.TempFileManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The disassembly listing and finding lines in it.
 */
public class DisassemblyTest {

	/** The line form the viewer colours. */
	private static final Pattern COLOURED = Pattern.compile("^(\\s+0x[a-fA-F0-9]{8}:)(.*)$");

	@TempDir
	File dir;

	@Test
	public void listingIsColourableAndSearchable() throws Exception {
		File listing = new File(dir, "listing.txt");
		DisasListing.write(TestImages.thumbExecutable(dir), listing);
		List<String> lines = Files.readAllLines(listing.toPath());

		// The first coloured line is main's push at 0x8000, and the expected text fixes the column
		// spacing of the listing.
		String first = lines.stream().filter(l -> COLOURED.matcher(l).matches()).findFirst().get();
		assertEquals("    0x00008000:    push     {r7, lr}", first);

		// Each search type is checked once: a symbol heading, a hex address, and a string that
		// must ignore case, since MOVS has to find movs.
		DisasSearch symbol = new DisasSearch("helper", DisasSearch.Direction.forward, DisasSearch.Type.Symbol, false);
		DisasSearch address = new DisasSearch("0x8010", DisasSearch.Direction.forward, DisasSearch.Type.Address, false);
		DisasSearch string = new DisasSearch("MOVS", DisasSearch.Direction.forward, DisasSearch.Type.String, false);
		assertEquals(1, lines.stream().filter(symbol::matches).count());
		// 0x8010 is where helper starts, after main's 16 bytes, so both its heading and its first
		// instruction can match, and every match must contain 8010.
		assertTrue(lines.stream().filter(address::matches).allMatch(l -> l.contains("8010")));
		assertTrue(lines.stream().filter(string::matches).findFirst().get().contains("movs     r0, #42"));
	}

	@Test
	public void searchMovesOnAndWraps() throws Exception {
		File listing = new File(dir, "l.txt");
		// "a\n" takes 2 bytes and "match 1\n" takes 8, so the lines start at 0, 2, 10, 12 and 20,
		// and the matches start at 2 and 12.
		Files.writeString(listing.toPath(), "a\nmatch 1\nb\nmatch 2\nc\n");
		BigFileModel model = new BigFileModel();
		model.setFile(listing);
		Display display = Display.getDefault();

		// Each search starts past the current top line, so forward searches give 2, then 12, then
		// -1 without wrap, and the next one with wrap goes back to 2.
		assertEquals(2, find(model, display, DisasSearch.Direction.forward, false));
		assertEquals(12, find(model, display, DisasSearch.Direction.forward, false));
		assertEquals(-1, find(model, display, DisasSearch.Direction.forward, false));
		assertEquals(2, find(model, display, DisasSearch.Direction.forward, true));
		// Backward from 2 finds nothing above, so the search wraps to the end and lands on 12.
		assertEquals(12, find(model, display, DisasSearch.Direction.backward, true));
		// With the offset far past the end of the file, a forward wrap must still land on 2.
		model.setOffset(Integer.MAX_VALUE);
		assertEquals(2, find(model, display, DisasSearch.Direction.forward, true));
		model.dispose();
	}

	@Test
	public void backwardWrapFindsLastLineWithoutBreak() throws Exception {
		File listing = new File(dir, "w.txt");
		// The last line has no line break; it starts at offset 4, after "a\n" and "b\n", and a
		// backward wrap from offset 0 must still reach it.
		Files.writeString(listing.toPath(), "a\nb\nmatch");
		BigFileModel model = new BigFileModel();
		model.setFile(listing);
		assertEquals(4, find(model, Display.getDefault(), DisasSearch.Direction.backward, true));
		model.dispose();
	}

	/** Starting another instance keeps the listing folder whose lock file a running instance holds. */
	@Test
	public void heldTempFolderSurvivesAnotherInstanceStarting() throws Exception {
		File held = new File(dir, "tmp-man.fromelf1000##1.tmp");
		held.mkdir();
		String tmpdir = System.getProperty("java.io.tmpdir");
		// While the ".lock" file beside the folder is locked, another instance starting up must
		// not delete the folder.
		try (FileChannel channel = new RandomAccessFile(held.getPath() + ".lock", "rw").getChannel(); FileLock lock = channel.lock()) {
			// java.io.tmpdir points at the test folder only while the other class loads, and
			// finally restores it so later tests use the real temp folder.
			System.setProperty("java.io.tmpdir", dir.getPath());
			URL[] classes = { TempFileManager.class.getProtectionDomain().getCodeSource().getLocation(),
					com.belbelio.io.Files.class.getProtectionDomain().getCodeSource().getLocation() };
			// A new class loader over just the two code locations, with the platform loader as
			// parent, loads its own TempFileManager, so the class's static initialisation runs
			// again, as it would in another instance.
			try (URLClassLoader another = new URLClassLoader(classes, ClassLoader.getPlatformClassLoader())) {
				Class.forName(TempFileManager.class.getName(), true, another);
			}
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
		// This is checked after the lock is released: the folder must have lived through the other
		// instance's start-up.
		assertTrue(held.isDirectory());
	}

	/** @return the new top offset, or -1 if nothing was found */
	private static long find(BigFileModel model, Display display, DisasSearch.Direction direction, boolean wrap)
			throws Exception {
		DisasSearch search = new DisasSearch("match", direction, DisasSearch.Type.String, wrap);
		// Completion listeners get a Boolean in the event data that tells whether a match was
		// found, and the assert below requires model.search to have called them before it returns.
		AtomicReference<Boolean> found = new AtomicReference<>();
		search.addCompletionListener(e -> found.set((Boolean) e.data));
		model.search(search);
		assertFalse(found.get() == null);
		// After a match the model's offset is the start of the matched line.
		return found.get() ? model.getOffset() : -1;
	}
}
