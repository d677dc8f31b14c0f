package com.belbelio.eclipse.fromelf.ui.lib;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IElfSection;
import com.belbelio.eclipse.fromelf.ui.FileFactory;
import com.belbelio.eclipse.fromelf.ui.FileOutputGetter;
import com.belbelio.eclipse.fromelf.ui.tempfile.TempFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;

/**
 * Lists the object files of an ar library (.a) with the sizes of their code and data, read from
 * each member's ELF section headers.
 */
public class LibContentProvider implements IStructuredContentProvider {

	private static final String AR_MAGIC = "!<arch>\n"; //$NON-NLS-1$
	private static final int AR_HEADER_SIZE = 60;
	private static final long SHF_WRITE = 0x1;
	private static final long SHF_ALLOC = 0x2;
	private static final long SHF_EXECINSTR = 0x4;
	private static final long SHT_NOBITS = 8;

	/**
	 * The sizes of one member of the library.
	 */
	public static class ObjectSizes {
		public final String name;
		public long code;
		public long ro;
		public long rw;
		public long zi;
		public long debug;

		ObjectSizes(String name) {
			this.name = name;
		}

		public long getTotal() {
			return code + ro + rw + zi + debug;
		}
	}

	private ObjectSizes[] objects = new ObjectSizes[0];
	private String error;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		objects = new ObjectSizes[0];
		error = null;
		if (newInput instanceof IEditorInput) {
			try {
				objects = readLibrary(FileOutputGetter.getFile((IEditorInput) newInput));
			} catch (IOException | InterruptedException e) {
				error = e.getMessage();
			}
		}
	}

	/**
	 * @return why the input could not be read, or null
	 */
	public String getError() {
		return error;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return objects;
	}

	@Override
	public void dispose() {
		objects = new ObjectSizes[0];
	}

	/**
	 * Read the members of an ar archive: "!&lt;arch&gt;\n", then per member a 60 byte header (name,
	 * date, uid, gid, mode, decimal size, "`\n") and its data padded to an even length. The
	 * symbol table ("/" or "/SYM64/") is skipped; "//" holds the long names that "/offset" names
	 * refer to. Members that are not ELF files are left out.
	 */
	static ObjectSizes[] readLibrary(File library) throws IOException {
		byte[] data = Files.readAllBytes(library.toPath());
		if (data.length < AR_MAGIC.length()
				|| !new String(data, 0, AR_MAGIC.length(), StandardCharsets.ISO_8859_1).equals(AR_MAGIC)) {
			throw new IOException(library.getName() + " is not an ar archive"); //$NON-NLS-1$
		}
		List<ObjectSizes> result = new ArrayList<ObjectSizes>();
		String longNames = ""; //$NON-NLS-1$
		int at = AR_MAGIC.length();
		while (at + AR_HEADER_SIZE <= data.length) {
			String header = new String(data, at, AR_HEADER_SIZE, StandardCharsets.ISO_8859_1);
			String name = header.substring(0, 16).trim();
			long size = Long.parseLong(header.substring(48, 58).trim());
			int start = at + AR_HEADER_SIZE;
			if (start + size > data.length) {
				throw new IOException(library.getName() + " is truncated"); //$NON-NLS-1$
			}
			if (name.equals("//")) { //$NON-NLS-1$
				longNames = new String(data, start, (int) size, StandardCharsets.ISO_8859_1);
			} else if (!name.equals("/") && !name.equals("/SYM64/")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (name.startsWith("/")) { //$NON-NLS-1$
					int offset = Integer.parseInt(name.substring(1));
					int end = longNames.indexOf('\n', offset);
					name = longNames.substring(offset, end < 0 ? longNames.length() : end);
				}
				if (name.endsWith("/")) { //$NON-NLS-1$
					name = name.substring(0, name.length() - 1);
				}
				ObjectSizes sizes = readObject(name, data, start, (int) size);
				if (sizes != null) {
					result.add(sizes);
				}
			}
			at = start + (int) size + (int) (size & 1);
		}
		return result.toArray(new ObjectSizes[result.size()]);
	}

	/**
	 * Size the sections of one member: Code is allocated executable, RO allocated read-only data,
	 * RW allocated writable data, ZI allocated space without contents (NOBITS), Debug the
	 * .debug sections.
	 */
	private static ObjectSizes readObject(String name, byte[] data, int start, int size) throws IOException {
		File member = TempFileManager.getTempFile("member", ".o"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(member.toPath(), Arrays.copyOfRange(data, start, start + size));
			ELFFile elf;
			try {
				elf = FileFactory.createElfFile(member);
			} catch (DebugException e) {
				return null;
			}
			ObjectSizes sizes = new ObjectSizes(name);
			try {
			for (IElfSection section : elf.getSections()) {
				long flags = section.getFlags();
				if ((flags & SHF_ALLOC) != 0) {
					if (section.getType() == SHT_NOBITS) {
						sizes.zi += section.getSize();
					} else if ((flags & SHF_EXECINSTR) != 0) {
						sizes.code += section.getSize();
					} else if ((flags & SHF_WRITE) != 0) {
						sizes.rw += section.getSize();
					} else {
						sizes.ro += section.getSize();
					}
				} else {
					try {
						if (section.name().startsWith(".debug")) { //$NON-NLS-1$
							sizes.debug += section.getSize();
						}
					} catch (DebugException e) {
						// a section without a name is no debug section
					}
				}
			}
			} finally {
				elf.close();
			}
			return sizes;
		} finally {
			member.delete();
		}
	}
}
