package com.belbelio.imagereaders.elf;

import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.IOException;

/**
 * One ELF symbol table entry (Elf32_Sym or Elf64_Sym).
 */
public class Elf_Sym {
	/** Size of an Elf32_Sym entry */
	public static final int SIZE32 = 16;
	/** Size of an Elf64_Sym entry */
	public static final int SIZE64 = 24;

	public long st_name;
	public long st_value;
	public long st_size;
	public int st_info;
	public int st_other;
	public int st_shndx;

	/**
	 * Read the entry at offset, in the layout of the given ELF class.
	 */
	public static Elf_Sym read(IByteBuffer buffer, long offset, boolean is64) throws IOException {
		Elf_Sym sym = new Elf_Sym();
		sym.st_name = buffer.getWord(offset);
		if (is64) {
			sym.st_info = buffer.getByte(offset + 4);
			sym.st_other = buffer.getByte(offset + 5);
			sym.st_shndx = buffer.getHalf(offset + 6);
			sym.st_value = buffer.getXword(offset + 8);
			sym.st_size = buffer.getXword(offset + 16);
		} else {
			sym.st_value = buffer.getWord(offset + 4);
			sym.st_size = buffer.getWord(offset + 8);
			sym.st_info = buffer.getByte(offset + 12);
			sym.st_other = buffer.getByte(offset + 13);
			sym.st_shndx = buffer.getHalf(offset + 14);
		}
		return sym;
	}

	/**
	 * @return the name from the given string table, or null for an entry without a name
	 */
	public String getName(IByteBuffer stringTable) throws IOException {
		if (st_name == 0) {
			return null;
		}
		return stringTable.getString(st_name);
	}

	public String getBindString() {
		int bind = st_info >> 4;
		switch (bind) {
		case 0:
			return "LOCAL"; //$NON-NLS-1$
		case 1:
			return "GLOBAL"; //$NON-NLS-1$
		case 2:
			return "WEAK"; //$NON-NLS-1$
		case 10:
			return "GNU_UNIQUE"; //$NON-NLS-1$
		default:
			return Integer.toString(bind);
		}
	}

	public String getTypeString() {
		int type = st_info & 0xF;
		switch (type) {
		case 0:
			return "NOTYPE"; //$NON-NLS-1$
		case 1:
			return "OBJECT"; //$NON-NLS-1$
		case 2:
			return "FUNC"; //$NON-NLS-1$
		case 3:
			return "SECTION"; //$NON-NLS-1$
		case 4:
			return "FILE"; //$NON-NLS-1$
		case 5:
			return "COMMON"; //$NON-NLS-1$
		case 6:
			return "TLS"; //$NON-NLS-1$
		case 10:
			return "IFUNC"; //$NON-NLS-1$
		default:
			return Integer.toString(type);
		}
	}

	public String getVisibilityString() {
		switch (st_other & 0x3) {
		case 0:
			return "DEFAULT"; //$NON-NLS-1$
		case 1:
			return "INTERNAL"; //$NON-NLS-1$
		case 2:
			return "HIDDEN"; //$NON-NLS-1$
		default:
			return "PROTECTED"; //$NON-NLS-1$
		}
	}
}
