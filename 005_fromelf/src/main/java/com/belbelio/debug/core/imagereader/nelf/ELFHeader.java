/*
 * Decodes the ELF file header from a buffer that starts at file offset 0, choosing the 32 or 64
 * bit field layout from the buffer's own EI_CLASS byte rather than from the caller. ELFFile passes
 * it 52 or 64 bytes, then uses the table offsets, the counts and e_shstrndx to find the section
 * and program header tables. Every field is read once in the constructor, and the getters only
 * return it.
 */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;
import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * The ELF file header, read from the start of the file in the layout of its class.
 */
public class ELFHeader implements IElfHeader {
	/** Size of the e_ident bytes */
	static final int EI_NIDENT = 16;

	private int eiClass;
	private int eiData;
	private int eiOSAbi;
	private int eiAbiVersion;
	private int type;
	private int machine;
	private long version;
	private long entry;
	private long phoff;
	private long shoff;
	private long flags;
	private int ehsize;
	private int phentsize;
	private int phnum;
	private int shentsize;
	private int shnum;
	private int shstrndx;

	/**
	 * Fields up to e_version sit at the same offsets in both classes; from e_entry on, a 64 bit
	 * header uses 8 byte addresses and offsets, which moves every later field.
	 */
	ELFHeader(IByteBuffer b) throws IOException {
		eiClass = b.getByte(4);
		eiData = b.getByte(5);
		eiOSAbi = b.getByte(7);
		eiAbiVersion = b.getByte(8);
		type = b.getHalf(16);
		machine = b.getHalf(18);
		version = b.getWord(20);
		int at;
		// Any EI_CLASS other than 2 falls through to the 32 bit layout.
		if (eiClass == 2) {
			entry = b.getXword(24);
			phoff = b.getXword(32);
			shoff = b.getXword(40);
			// e_flags follows three 8 byte fields, so it sits at 24 + 3 * 8 = 48.
			at = 48;
		} else {
			entry = b.getWord(24);
			phoff = b.getWord(28);
			shoff = b.getWord(32);
			// e_flags follows three 4 byte fields, so it sits at 24 + 3 * 4 = 36.
			at = 36;
		}
		// The six half-word fields follow e_flags in both layouts, so e_shstrndx is at 36 + 14 =
		// 50 in a 32 bit header and at 48 + 14 = 62 in a 64 bit one.
		flags = b.getWord(at);
		ehsize = b.getHalf(at + 4);
		phentsize = b.getHalf(at + 6);
		phnum = b.getHalf(at + 8);
		shentsize = b.getHalf(at + 10);
		shnum = b.getHalf(at + 12);
		shstrndx = b.getHalf(at + 14);
	}

	@Override
	public int getEIClass() {
		return eiClass;
	}

	@Override
	public int getEIData() {
		return eiData;
	}

	@Override
	public int getEIOSAbi() {
		return eiOSAbi;
	}

	@Override
	public int getEIAbiVersion() {
		return eiAbiVersion;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getMachine() {
		return machine;
	}

	@Override
	public long getVersion() {
		return version;
	}

	@Override
	public long getEntry() {
		return entry;
	}

	@Override
	public long getOffsetToSegmentHeaderTable() {
		return phoff;
	}

	@Override
	public long getOffsetToSectionHeaderTable() {
		return shoff;
	}

	@Override
	public long getFlags() {
		return flags;
	}

	@Override
	public int getEhsize() {
		return ehsize;
	}

	@Override
	public int getSegmentHeaderEntrySize() {
		return phentsize;
	}

	@Override
	public int getNumberOfSegmentHeaders() {
		return phnum;
	}

	@Override
	public int getSectionHeaderEntrySize() {
		return shentsize;
	}

	@Override
	public int getNumberOfSectionHeaders() {
		return shnum;
	}

	@Override
	public int getSectionStringTableIndex() {
		return shstrndx;
	}
}
