/*
 * Wraps one section header with its index and the section header string table buffer, which
 * ELFFile shares among all sections. Each accessor returns a raw sh_* field, and only name() uses
 * the shared table, looking it up again on every call.
 */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IElfSection;
import com.belbelio.imagereaders.elf.Elf_Shdr;
import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * A section of an ELF file. Its name is looked up in the section header string table when asked
 * for.
 */
public class ELFSection implements IElfSection {

	private final int number;
	private final Elf_Shdr header;
	private final IByteBuffer names;
	private final boolean is64;

	/**
	 * names is null when the file's e_shstrndx is 0 or out of range, and name() then fails.
	 */
	ELFSection(int number, Elf_Shdr header, IByteBuffer names, boolean is64) {
		this.number = number;
		this.header = header;
		this.names = names;
		this.is64 = is64;
	}

	/**
	 * @return the raw section header
	 */
	public Elf_Shdr getHeader() {
		return header;
	}

	@Override
	public long getNumber() {
		return number;
	}

	@Override
	public String name() throws DebugException {
		if (names == null) {
			throw new DebugException("The file has no section header string table"); //$NON-NLS-1$
		}
		try {
			// sh_name is the byte offset into the string table at which this section's name
			// starts.
			return names.getString(header.sh_name);
		} catch (IOException e) {
			// A failed read, such as an offset past the end of the table, is reported with the
			// section index.
			throw new DebugException("Cannot read the name of section " + number, e); //$NON-NLS-1$
		}
	}

	@Override
	public long getType() {
		return header.sh_type;
	}

	@Override
	public long getFlags() {
		return header.sh_flags;
	}

	@Override
	public long getAddress() {
		return header.sh_addr;
	}

	@Override
	public long getOffset() {
		return header.sh_offset;
	}

	@Override
	public long getSize() {
		return header.sh_size;
	}

	@Override
	public long getLink() {
		return header.sh_link;
	}

	@Override
	public long getEntrySize() {
		return header.sh_entsize;
	}

	/**
	 * This is the class of the file, not a property of the section; ELFFile passes the same flag
	 * to every section.
	 */
	@Override
	public boolean is64Bit() {
		return is64;
	}
}
