package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ISymbolParser;
import com.belbelio.debug.core.interfaces.image.elf.IELFBuffer;
import com.belbelio.debug.core.interfaces.image.elf.IElfFile;
import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;
import com.belbelio.debug.core.interfaces.image.elf.IElfSection;
import com.belbelio.debug.core.interfaces.image.elf.IElfSegment;
import com.belbelio.imagereaders.elf.Elf_Phdr;
import com.belbelio.imagereaders.elf.Elf_Shdr;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * An ELF file of one class (32 or 64 bit), in either byte order. The header and the section and
 * program header tables are read when the file is opened; section contents are read on demand.
 */
public class ELFFile implements IElfFile {
	/** EI_CLASS of 32 bit files */
	public static final int ELFCLASS32 = 1;
	/** EI_CLASS of 64 bit files */
	public static final int ELFCLASS64 = 2;
	/** sh_type of the static symbol table */
	private static final long SHT_SYMTAB = 2;
	/** sh_type of a section with no contents in the file */
	private static final long SHT_NOBITS = 8;

	private final File file;
	private final IAddress zeroAddress;
	private final ISymbolParser symbolParser;
	private final boolean is64;
	private final ByteOrder order;
	private final ELFHeader header;
	private final ELFSection[] sections;
	private final ELFSegment[] segments;
	private RandomAccessFile input;

	/**
	 * @param file
	 *            the file to read
	 * @param zeroAddress
	 *            the zero address of the address space the file's addresses belong to
	 * @param symbolParser
	 *            reads the file's symbol table entries
	 * @param elfClass
	 *            the only ELF class accepted, {@link #ELFCLASS32} or {@link #ELFCLASS64}
	 * @throws DebugException
	 *             the file is not an ELF file of that class
	 */
	protected ELFFile(File file, IAddress zeroAddress, ISymbolParser symbolParser, int elfClass)
			throws IOException, DebugException {
		this.file = file;
		this.zeroAddress = zeroAddress;
		this.symbolParser = symbolParser;
		this.is64 = (elfClass == ELFCLASS64);

		try (RandomAccessFile in = new RandomAccessFile(file, "r")) { //$NON-NLS-1$
			byte[] ident = new byte[ELFHeader.EI_NIDENT];
			if (in.length() < ident.length) {
				throw new DebugException(file.getName() + " is not an ELF file"); //$NON-NLS-1$
			}
			in.readFully(ident);
			if (ident[0] != 0x7F || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F') {
				throw new DebugException(file.getName() + " is not an ELF file"); //$NON-NLS-1$
			}
			if (ident[4] != elfClass) {
				throw new DebugException(file.getName() + " is not a " + (is64 ? "64" : "32") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " bit ELF file"); //$NON-NLS-1$
			}
			if (ident[5] == 1) {
				order = ByteOrder.LITTLE_ENDIAN;
			} else if (ident[5] == 2) {
				order = ByteOrder.BIG_ENDIAN;
			} else {
				throw new DebugException(file.getName() + " has an invalid data encoding " + ident[5]); //$NON-NLS-1$
			}
			input = in;
			try {
				header = new ELFHeader(read(0, is64 ? 64 : 52));

				int shentsize = is64 ? 64 : 40;
				ELFBuffer sectionTable = read(header.getOffsetToSectionHeaderTable(),
						(long) header.getNumberOfSectionHeaders() * shentsize);
				Elf_Shdr[] shdrs = new Elf_Shdr[header.getNumberOfSectionHeaders()];
				for (int i = 0; i < shdrs.length; i++) {
					shdrs[i] = Elf_Shdr.read(sectionTable, (long) i * shentsize, is64);
				}
				ELFBuffer names = null;
				int shstrndx = header.getSectionStringTableIndex();
				if (shstrndx > 0 && shstrndx < shdrs.length) {
					names = read(shdrs[shstrndx].sh_offset, shdrs[shstrndx].sh_size);
				}
				sections = new ELFSection[shdrs.length];
				for (int i = 0; i < shdrs.length; i++) {
					sections[i] = new ELFSection(i, shdrs[i], names, is64);
				}

				int phentsize = is64 ? 56 : 32;
				ELFBuffer segmentTable = read(header.getOffsetToSegmentHeaderTable(),
						(long) header.getNumberOfSegmentHeaders() * phentsize);
				segments = new ELFSegment[header.getNumberOfSegmentHeaders()];
				for (int i = 0; i < segments.length; i++) {
					segments[i] = new ELFSegment(i, Elf_Phdr.read(segmentTable, (long) i * phentsize, is64), is64);
				}
			} catch (EOFException e) {
				throw new DebugException(file.getName() + " is truncated or corrupt", e); //$NON-NLS-1$
			} finally {
				input = null;
			}
		}
	}

	@Override
	public IElfHeader getELFHeader() {
		return header;
	}

	/**
	 * @return every section, the null section at index 0 included
	 */
	public IElfSection[] getSections() {
		return sections.clone();
	}

	/**
	 * @return every segment
	 */
	public IElfSegment[] getSegments() {
		return segments.clone();
	}

	/**
	 * @return the static symbol table section (.symtab)
	 * @throws DebugException
	 *             the file has none
	 */
	public IElfSection getSymbolTableSection() throws DebugException {
		for (ELFSection section : sections) {
			if (section.getType() == SHT_SYMTAB) {
				return section;
			}
		}
		throw new DebugException(file.getName() + " has no symbol table"); //$NON-NLS-1$
	}

	/**
	 * @param index
	 *            the index of a string table section
	 * @return its contents
	 */
	public IELFBuffer readStringTable(int index) throws IOException {
		if (index <= 0 || index >= sections.length) {
			throw new IOException("No section " + index + " in " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return readSection(sections[index].getHeader());
	}

	/**
	 * @return a reader of the file's tables
	 */
	public ELFReader getReader() {
		return new ELFReader(this, symbolParser, is64);
	}

	/**
	 * The contents of a section; empty for a section that occupies no space in the file.
	 */
	ELFBuffer readSection(Elf_Shdr section) throws IOException {
		if (section.sh_type == SHT_NOBITS) {
			return new ELFBuffer(new byte[0], order);
		}
		return read(section.sh_offset, section.sh_size);
	}

	/**
	 * Read size bytes at offset. The file stays open for later reads until {@link #close()}.
	 */
	synchronized ELFBuffer read(long offset, long size) throws IOException {
		if (input == null) {
			input = new RandomAccessFile(file, "r"); //$NON-NLS-1$
		}
		if (offset < 0 || size < 0 || size > Integer.MAX_VALUE || offset + size > input.length()) {
			throw new EOFException("Cannot read " + size + " bytes at " + offset + " of " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		byte[] data = new byte[(int) size];
		input.seek(offset);
		input.readFully(data);
		return new ELFBuffer(data, order);
	}

	/**
	 * Release the file. Later reads open it again.
	 */
	public synchronized void close() throws IOException {
		if (input != null) {
			input.close();
			input = null;
		}
	}
}
