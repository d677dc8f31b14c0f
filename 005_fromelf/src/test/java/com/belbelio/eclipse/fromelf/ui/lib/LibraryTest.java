/*
 * Assembles a Thumb object and an AArch64 object, packs them into one archive with llvm-ar, and
 * checks the member names and sizes that LibContentProvider.readLibrary reports, in archive order.
 * A second test feeds the provider a plain text file through a proxy editor input.
 */
package com.belbelio.eclipse.fromelf.ui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.fromelf.TestImages;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The members of an archive and their sizes.
 */
public class LibraryTest {

	@TempDir
	File dir;

	@Test
	public void archiveMembersAreSized() throws Exception {
		File thumb = TestImages.assemble(dir, "thumb", "thumbv7m-none-eabi", TestImages.THUMB);
		// This member name is longer than the 16-byte name field of an ar member header. The -g
		// flag gives it the debug data that the last check measures.
		File a64 = TestImages.assemble(dir, "a64_with_a_long_member_name", "aarch64-none-elf", TestImages.AARCH64, "-g");
		File lib = new File(dir, "lib.a");
		TestImages.run("llvm-ar", "rcs", lib.getPath(), thumb.getPath(), a64.getPath());

		LibContentProvider.ObjectSizes[] objects = LibContentProvider.readLibrary(lib);
		assertEquals(2, objects.length);
		assertEquals("thumb.o", objects[0].name);
		assertEquals("24 0 4 64 0", sizes(objects[0]));
		assertEquals("a64_with_a_long_member_name.o", objects[1].name);
		// Only the first nine characters are compared: the code, ro, rw and zi sizes. The debug
		// size is checked on its own below.
		assertEquals("8 12 8 12", sizes(objects[1]).substring(0, 9));
		// The four sizes above sum to 8 + 12 + 8 + 12 = 40, so debug must be whatever getTotal
		// counts beyond them.
		assertEquals(objects[1].getTotal() - 40, objects[1].debug);
	}

	@Test
	public void fileThatIsNoArchiveIsReported() throws Exception {
		File bogus = new File(dir, "bogus.a");
		Files.writeString(bogus.toPath(), "just text\n");
		URI uri = bogus.toURI();
		// The proxy answers every method call with the file's URI, which covers getURI.
		IEditorInput input = (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IURIEditorInput.class }, (proxy, method, args) -> uri);

		LibContentProvider provider = new LibContentProvider();
		// The provider loads on input change; on bad input it keeps an error and offers no
		// elements instead of throwing.
		provider.inputChanged(null, null, input);
		assertEquals("bogus.a is not an ar archive", provider.getError());
		assertEquals(0, provider.getElements(input).length);
	}

	private static String sizes(LibContentProvider.ObjectSizes o) {
		return o.code + " " + o.ro + " " + o.rw + " " + o.zi + " " + o.debug;
	}
}
