/*
 * Turns a parsed ELF header into an ordered list of label and text pairs for a header page,
 * decoding each raw field into a readable string. getElements asks the inherited model for the
 * header, getElfHeaderInfo fills a LinkedHashMap with one entry per field through the private
 * decoders, and the map's insertion order becomes the row order. The entry point and flags rows
 * depend on both the file type and the machine number, so the machine switch can overwrite rows
 * written just before it. The only shared state is the static objectFlags table, which is
 * read-only after class initialisation.
 */
package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.AddressARM32Virtual;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.AddressARM64Virtual;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Content provider for an ELF file Header page.
 * <p>
 * This provides the basic information from the ELF file Header such as the
 * various sizes.
 *
 */
public class ElfHeaderContentProvider extends BinContentProvider {

	/**
	 * OS ABI codes given their own labels in getOSAbi; 64 also marks where getOSAbi stops calling
	 * an unknown code generic and starts calling it architecture specific.
	 */
	private static final int ELFOSABI_ARM_AEABI = 64;
	private static final int ELFOSABI_GCCARM = 97;
	/**
	 * Single-bit ARM e_flags values; their names are printed in the Flags row when set.
	 */
	private static final int EF_ARM_RELEXEC = 0x00000001;
	private static final int EF_ARM_HASENTRY = 0x00000002;
	private static final int EF_ARM_SYMSARESORTED = 0x00000004;
	private static final int EF_ARM_DYNSYMSUSESEGIDX = 0x00000008;
	private static final int EF_ARM_MAPSYMSFIRST = 0x00000010;
	private static final int EF_ARM_LE8 = 0x00400000;
	private static final int EF_ARM_BE8 = 0x00800000;
	/**
	 * Top byte of e_flags; a non-zero value here means an EABI version is present. As an int this
	 * constant is negative, so in the long AND below it sign-extends and also covers bits 32 to 63
	 * of flags.
	 */
	private static final int EF_ARM_EABIMASK = 0xFF000000;

	/**
	 * Ordered bit to name pairs; the order they are added decides the order of names in the joined
	 * Flags text.
	 */
	private static final TupleList<Integer, String> objectFlags;

	static {
		objectFlags = new TupleList<Integer, String>();
		objectFlags.add(EF_ARM_RELEXEC, "EF_ARM_RELEXEC");
		objectFlags.add(EF_ARM_HASENTRY, "EF_ARM_HASENTRY");
		objectFlags.add(EF_ARM_SYMSARESORTED, "EF_ARM_SYMSARESORTED");
		objectFlags.add(EF_ARM_DYNSYMSUSESEGIDX, "EF_ARM_DYNSYMSUSESEGIDX");
		objectFlags.add(EF_ARM_MAPSYMSFIRST, "EF_ARM_MAPSYMSFIRST");
		objectFlags.add(EF_ARM_LE8, "EF_ARM_LE8");
		objectFlags.add(EF_ARM_BE8, "EF_ARM_BE8");
	}

	/**
	 * This method is a {@link IStructuredContentProvider} method.
	 *
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The header comes from the inherited model, not from inputElement, so the argument is
		// ignored.
		IElfHeader header = model.getELFHeader();
		Map<String, String> info = getElfHeaderInfo(header);

		Set<String> keySet = info.keySet();

		// Copies each map entry into a Tuple in insertion order; index tracks the next free slot,
		// so the array is exactly the map's size with no gaps.
		Tuple[] result = new Tuple[keySet.size()];
		int index = 0;

		for (String s : keySet) {
			result[index] = new Tuple(s, info.get(s));
			index++;
		}

		return result;
	}

	/**
	 * Get a LinkedHashMap of Key,Value pairs for the header data of the
	 * provided {@link IElfHeader}.
	 *
	 * @param header the IElfHeader for the binary file.
	 * @return a LinkedHashMap of Key,Value pairs for the header data
	 */
	public LinkedHashMap<String, String> getElfHeaderInfo(IElfHeader header) {
		// LinkedHashMap keeps rows in insertion order; a later put on an existing key replaces the
		// value but leaves the row where it first appeared.
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();

			info.put("Machine class", getElfClass(header)); //$NON-NLS-1$
			info.put("Data encoding", getDateEncoding(header)); //$NON-NLS-1$
			info.put("Header version", getHeaderVersion(header)); //$NON-NLS-1$
			info.put("Operating System ABI", getOSAbi(header)); //$NON-NLS-1$
			// Printed as a plain decimal number without decoding.
			info.put("ABI version", Integer.toString(header.getEIAbiVersion())); //$NON-NLS-1$
			info.put("File type", getFileType(header)); //$NON-NLS-1$
			info.put("Machine", getEMachine(header)); //$NON-NLS-1$

			long flags = header.getFlags();

			// Type 1 is ET_REL (see getFileType). EF_ARM_HASENTRY is used only by files before the
			// EABI (no version in the top byte).
			if (header.getType() == 1) {
				info.put("Entry offset (in SHF_ENTRYSECT section)", "0x" + Long.toHexString(header.getEntry())); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ((flags & EF_ARM_HASENTRY) == 0 && (flags & EF_ARM_EABIMASK) == 0){
				info.put("Image entry point", "Not specified"); //$NON-NLS-1$
			} else {
				info.put("Image entry point", entryAddress(header.getEntry(), false)); //$NON-NLS-1$
			}

			// Machine 40 is EM_ARM and 183 is EM_AARCH64 per getEMachine. Each branch writes its
			// own entry and Flags rows, replacing any entry row written above under the same key.
			switch (header.getMachine()) {
			case 40: {
				if (header.getType() == 1) {
					info.put("Entry offset (in SHF_ENTRYSECT section)", //$NON-NLS-1$
							"0x" + Long.toHexString(header.getEntry())); //$NON-NLS-1$
				} else if ((flags & EF_ARM_HASENTRY) == 0 && (flags & EF_ARM_EABIMASK) == 0){
					info.put("Image entry point", "Not specified"); //$NON-NLS-1$
				} else {
					info.put("Image entry point", entryAddress(header.getEntry(), false)); //$NON-NLS-1$

				}

				// Only the low 24 bits are tested, so flags 0x05000000, which carries just an EABI
				// version, still shows "None".
				if ((flags & 0xFFFFFF) == 0) {
					info.put("Flags", "None"); //$NON-NLS-1$
				} else {
					StringBuilder flagsString = new StringBuilder();
					String p = ""; //$NON-NLS-1$

					// Joins the names of set bits with " + " in table order; p is empty before the
					// first match so no separator leads. Example: flags 0x00800011 gives
					// "EF_ARM_RELEXEC + EF_ARM_MAPSYMSFIRST + EF_ARM_BE8". Set bits not in the
					// table add nothing, so the result can be empty.
					for (Tuple<Integer, String> entry : objectFlags) {
						if ((flags & entry.ta) != 0) {
							flagsString.append(p);
							flagsString.append(entry.tb);
							p = " + "; //$NON-NLS-1$
						}
					}

					info.put("Flags", flagsString.toString()); //$NON-NLS-1$
				}

				break;
			}
			case 183:{
				if (header.getType() == 1) {
					info.put("Entry offset (in SHF_ENTRYSECT section)", //$NON-NLS-1$
							"0x" + Long.toHexString(header.getEntry())); //$NON-NLS-1$
				} else {
					// For AArch64 the entry is always formatted, without the HASENTRY or EABI
					// checks used for ARM.
					String entryText = entryAddress(header.getEntry(), true);
					info.put("Image entry point", entryText); //$NON-NLS-1$
				}
				// Outside ARM the flags are shown raw in hex, since the bit names in objectFlags
				// are ARM specific.
				info.put("Flags", "0x" + Long.toHexString(flags)); //$NON-NLS-1$
				break;
			}
			default: {
				if (header.getType() == 1) {
					info.put("Entry offset (in SHF_ENTRYSECT section)", //$NON-NLS-1$
							"0x" + Long.toHexString(header.getEntry())); //$NON-NLS-1$
				} else {
					info.put("Image entry point", entryAddress(header.getEntry(), false)); //$NON-NLS-1$
				}
				info.put("Flags", "0x" + Long.toHexString(flags)); //$NON-NLS-1$
			}
			}

			// Sizes are shown in decimal and hex, e.g. 52 gives "52 bytes (0x34)".
			int hSize = header.getEhsize();
			info.put("Header Size", hSize + " bytes (0x" + Integer.toHexString(hSize) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

			int phSize = header.getSegmentHeaderEntrySize();
			info.put("Segment header entry size", phSize + " bytes (0x" + Integer.toHexString(phSize) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

			int shSize = header.getSectionHeaderEntrySize();
			info.put("Section header entry size", shSize + " bytes (0x" + Integer.toHexString(shSize) + ")"); //$NON-NLS-1$ //$NON-NLS-2$

			info.put("Program header entries", Integer.toString(header.getNumberOfSegmentHeaders())); //$NON-NLS-1$
			info.put("Section header entries", Integer.toString(header.getNumberOfSectionHeaders())); //$NON-NLS-1$
			// Offsets and the string table index are shown in decimal only.
			info.put("Program header offset", Long.toString(header.getOffsetToSegmentHeaderTable())); //$NON-NLS-1$
			info.put("Section header offset", Long.toString(header.getOffsetToSectionHeaderTable())); //$NON-NLS-1$
			info.put("Section header string table index", Long.toString(header.getSectionStringTableIndex())); //$NON-NLS-1$

		return info;

	}

	/**
	 * Formats an entry value through the address type matching the architecture; a value the
	 * address type rejects is shown in hex instead, e.g. 0x8000 gives "0x8000 (invalid address)".
	 */
	private String entryAddress(long entry, boolean arm64) {
		try {
			if (arm64) {
				// substring(2) drops the first two characters of the 64-bit address text; the
				// string must be at least two characters or this throws.
				return new AddressARM64Virtual(entry).toString().substring(2);
			}
			return new AddressARM32Virtual(entry).toString();
		} catch (AddressFormatException x) {
			return "0x" + Long.toHexString(entry) + " (invalid address)"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Decodes the data encoding byte; any value above 2 falls to the generic unknown text.
	 */
	private String getDateEncoding(IElfHeader header) {
		switch (header.getEIData()) {
		case 0: {
			return "ELFDATANONE (Invalid data encoding)"; //$NON-NLS-1$
		}
		case 1: {
			return "ELFDATA2LSB (Little endian)"; //$NON-NLS-1$
		}
		case 2: {
			return "ELFDATA2MSB (Big endian)"; //$NON-NLS-1$
		}
		default:
			return "Unknown data encoding"; //$NON-NLS-1$
		}
	}

	private String getHeaderVersion(IElfHeader header) {
		// Only version 1 counts as current; 0 and every other value, such as 2, are reported as
		// EV_NONE.
		switch ((int) header.getVersion()) {
		case 1: {
			return "EV_CURRENT (Current version)"; //$NON-NLS-1$
		}
		case 0:
		default:
			return "EV_NONE (Invalid version)"; //$NON-NLS-1$
		}
	}

	/**
	 * Values the switch does not return for fall through to the range checks below. Example: 5
	 * gives "Unrecognised generic OS ABI 5".
	 */
	private String getOSAbi(IElfHeader header) {
		int osAbi = header.getEIOSAbi();

		switch (osAbi) {
		case 0:
			return "none"; //$NON-NLS-1$
		case 12:
			return "OPEN BSD"; //$NON-NLS-1$
		case 7:
			return "AIX"; //$NON-NLS-1$
		case 2:
			return "NetBSD"; //$NON-NLS-1$
		case 3:
			return "Linux"; //$NON-NLS-1$
		case 6:
			return "Sun Solaris"; //$NON-NLS-1$
		case 8:
			return "IRIX"; //$NON-NLS-1$
		case 9:
			return "FreeBSD"; //$NON-NLS-1$
		case 10:
			return "Compaq TRU64 UNIX"; //$NON-NLS-1$
		case 11:
			return "Novell Modesto"; //$NON-NLS-1$
		case 1:
			return "Hewlett-Packard HP-UX"; //$NON-NLS-1$
		case ELFOSABI_ARM_AEABI:
			return "ARM BPABI with Symbol Versioning"; //$NON-NLS-1$
		// Only labelled for machine 40. For any other machine this case has no return, so control
		// leaves the switch, and since 97 is not below 64 the result is "Unrecognised architecture
		// specific OS ABI (97)".
		case ELFOSABI_GCCARM:
			if (header.getMachine() == 40) {
				return "GNU unknown ARM ABI"; //$NON-NLS-1$
			}
		}

		if (osAbi < ELFOSABI_ARM_AEABI) {
			return "Unrecognised generic OS ABI " + osAbi; //$NON-NLS-1$
		}

		return "Unrecognised architecture specific OS ABI (" + osAbi + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Lookup of e_machine to constant name and description. Cases are matched by value, so their
	 * order is irrelevant.
	 */
	private String getEMachine(IElfHeader header) {
		switch (header.getMachine()) {
		case 0:
			return "EM_NONE (No machine)"; //$NON-NLS-1$
		case 1:
			return "EM_M32 (AT&T WE 32100)"; //$NON-NLS-1$
		case 3:
			return "EM_386 (Intel 80386)"; //$NON-NLS-1$
		case 7:
			return "EM_860 (Intel 80860)"; //$NON-NLS-1$
		case 19:
			return "EM_960 (Intel 80960)"; //$NON-NLS-1$
		case 4:
			return "EM_68K (Motorola 68000)"; //$NON-NLS-1$
		case 5:
			return "EM_88K (Motorola 88000)"; //$NON-NLS-1$
		case 8:
			return "EM_MIPS (MIPS I Architecture)"; //$NON-NLS-1$
		case 9:
			return "EM_S370 (IBM System/370 Processor)"; //$NON-NLS-1$
		case 10:
			return "EM_MIPS_RS3_LE (MIPS RS3000 Little-endian)"; //$NON-NLS-1$
		case 15:
			return "EM_PARISC (Hewlett-Packard PA-RISC)"; //$NON-NLS-1$
		case 17:
			return "EM_VPP550 (Fujitsu VPP500)"; //$NON-NLS-1$
		case 2:
			return "EM_SPARC (SPARC)"; //$NON-NLS-1$
		case 18:
			return "EM_SPARC32PLUS (Enhanced Instruction set SPARC)"; //$NON-NLS-1$
		case 20:
			return "EM_PPC (PowerPC)"; //$NON-NLS-1$
		case 21:
			return "EM_PPC64 (64-bit PowerPC)"; //$NON-NLS-1$
		case 22:
			return "EM_S390 (IBM System/390 Processor)"; //$NON-NLS-1$
		case 36:
			return "EM_V800 (NEC V800)"; //$NON-NLS-1$
		case 37:
			return "EM_FR20 (Fujitsu FR20)"; //$NON-NLS-1$
		case 38:
			return "EM_RH32 (TRW RH-32)"; //$NON-NLS-1$
		case 39:
			return "EM_RCE (Motorola RCE)"; //$NON-NLS-1$
		case 40:
			return "EM_ARM (Advanced RISC Machines ARM)"; //$NON-NLS-1$
		case 41:
			return "EM_ALPHA (Digital Alpha)"; //$NON-NLS-1$
		case 42:
			return "EM_SH (Hitachi SH)"; //$NON-NLS-1$
		case 43:
			return "EM_SPARCV9 (SPARC Version 9)"; //$NON-NLS-1$
		case 44:
			return "EM_TRICORE (Siemens TriCore embedded processor)"; //$NON-NLS-1$
		case 45:
			return "EM_ARC (Argonaut RISC Core, Argonaut Technologies Inc.)"; //$NON-NLS-1$
		case 46:
			return "EM_H8_300 (Hitachi H8/300)"; //$NON-NLS-1$
		case 47:
			return "EM_H8_300H (Hitachi H8/300H)"; //$NON-NLS-1$
		case 48:
			return "EM_H8S (Hitachi H8S)"; //$NON-NLS-1$
		case 49:
			return "EM_H8_500 (Hitachi H5/500)"; //$NON-NLS-1$
		case 50:
			return "EM_IA_64 (Intel IA-64 processor architecture)"; //$NON-NLS-1$
		case 51:
			return "EM_MIPS_X (Stanford MIPS-X)"; //$NON-NLS-1$
		case 52:
			return "EM_COLDFIRE (Motorola ColdFire)"; //$NON-NLS-1$
		case 53:
			return "EM_68HC12 (Motorola M68HC12)"; //$NON-NLS-1$
		case 54:
			return "EM_MMA (Fujitsu MMA Multimedia Accelerator)"; //$NON-NLS-1$
		case 55:
			return "EM_PCP (Siemens PCP)"; //$NON-NLS-1$
		case 56:
			return "EM_NCPU (Sony nCPU embedded RISC processor)"; //$NON-NLS-1$
		case 57:
			return "EM_NDR1 (Denso NDR1 microprocessor)"; //$NON-NLS-1$
		case 58:
			return "EM_STARCORE (Motorola Star*Core processor)"; //$NON-NLS-1$
		case 59:
			return "EM_NE16 (Toyota ME16 processor)"; //$NON-NLS-1$
		case 60:
			return "EM_ST100 (STMicroelectronics ST100 processor)"; //$NON-NLS-1$
		case 61:
			return "EM_TINYJ (Advanced Logic Corp. TinyJ mbedded processor family)"; //$NON-NLS-1$
		case 62:
			return "EM_X86_64 (AMD x86-64 architecture)"; //$NON-NLS-1$
		case 63:
			return "EM_PDSP (Sony DSP processor)"; //$NON-NLS-1$
		case 64:
			return "EM_PDP10 (Digital Equipment Corp. PDP-10)"; //$NON-NLS-1$
		case 65:
			return "EM_PDP11 (Digital Equipment Corp. PDP-11)"; //$NON-NLS-1$
		case 66:
			return "EM_FX66 (Siemens FX66 microcontroller)"; //$NON-NLS-1$
		case 67:
			return "EM_ST9PLUS (STMicroelectronics ST9+ 8/16 bit controller)"; //$NON-NLS-1$
		case 68:
			return "EM_ST7 (STMicroelectronics ST7 8-bit controller)"; //$NON-NLS-1$
		case 69:
			return "EM_68HC16 (Motorola MC68HC16 Microcontroller)"; //$NON-NLS-1$
		case 70:
			return "EM_68HC11 (Motorola MC68HC11 Microcontroller)"; //$NON-NLS-1$
		case 71:
			return "EM_68HC08 (Motorola MC68HC08 Microcontroller)"; //$NON-NLS-1$
		case 72:
			return "EM_68HC05 (Motorola MC68HC05 Microcontroller)"; //$NON-NLS-1$
		case 73:
			return "EM_SVX (Silicon Graphics SVx)"; //$NON-NLS-1$
		case 74:
			return "EM_ST19 (STMicroelectronics ST19 8-bit microcontroller)"; //$NON-NLS-1$
		case 75:
			return "EM_VAX (Digital VAX)"; //$NON-NLS-1$
		case 76:
			return "EM_CRIS (Axis Communications 32-bit embedded processor)"; //$NON-NLS-1$
		case 77:
			return "EM_JAVELIN (Infineon Technologies 32-bit embedded processor)"; //$NON-NLS-1$
		case 78:
			return "EM_FIREPATH (Element 14 64-bit DSP processor)"; //$NON-NLS-1$
		case 79:
			return "EM_ZSP (LSI Logic 16-it DSP processor)"; //$NON-NLS-1$
		case 80:
			return "EM_MMIX (Donald Knuth's educational 64-bit processor)"; //$NON-NLS-1$
		case 81:
			return "EM_HUANY (Harvard University machine-independent object files)"; //$NON-NLS-1$
		case 82:
			return "EM_PRISM (SiTera Prism)"; //$NON-NLS-1$
		case 83:
			return "EM_AVR (Atmel AVR 8-bit microcontroller)"; //$NON-NLS-1$
		case 84:
			return "EM_FR30 (Fujitsu FR30)"; //$NON-NLS-1$
		case 85:
			return "EM_D10V (Mitsubishi D10V)"; //$NON-NLS-1$
		case 86:
			return "EM_D30V (Mitsubishi D30V)"; //$NON-NLS-1$
		case 87:
			return "EM_V850 (NEC v850)"; //$NON-NLS-1$
		case 88:
			return "EM_M32R (Mitsubishi M32R)"; //$NON-NLS-1$
		case 89:
			return "EM_MN10300 (Matsushita MN10300)"; //$NON-NLS-1$
		case 90:
			return "EM_MN10200 (Matsishita MN10200)"; //$NON-NLS-1$
		case 91:
			return "EM_PJ (picoJava)"; //$NON-NLS-1$
		case 92:
			return "EM_OPENRISC (OpenRISC 32-bit embedded processor)"; //$NON-NLS-1$
		case 93:
			return "EM_ARC_A5 (ARC Cores Tangent-A5)"; //$NON-NLS-1$
		case 94:
			return "EM_XTENSA (Tensilica Xtensa Architecture)"; //$NON-NLS-1$
		case 95:
			return "EM_VIDEOCORE (Alphamosaic VideoCore processor)"; //$NON-NLS-1$
		case 96:
			return "EM_TMM_GPP (Thompson Multimedia General Purpose Processor)"; //$NON-NLS-1$
		case 97:
			return "EM_NS32K (National Semiconductor 32000 series)"; //$NON-NLS-1$
		case 98:
			return "EM_TPC (Tenor Network TPC processor)"; //$NON-NLS-1$
		case 99:
			return "EM_SNP1K (Trebia SNP 1000 processor)"; //$NON-NLS-1$
		case 100:
			return "EM_ST200 (STMicroelectronics ST200 microcontroller)"; //$NON-NLS-1$
		case 101:
			return "EM_IP2K (Ubicom IP2xxx microcontroller family)"; //$NON-NLS-1$
		case 102:
			return "EM_MAX (MAX Processor)"; //$NON-NLS-1$
		case 103:
			return "EM_CR (National Semiconductor CompactRISC microprocessor)"; //$NON-NLS-1$
		case 104:
			return "EM_F2MC16 (Fujitsu F2MC16)"; //$NON-NLS-1$
		case 105:
			return "EM_MSP430 (Texas Instruments embedded microcontroller msp430)"; //$NON-NLS-1$
		case 106:
			return "EM_BLACKFIN (Analog Devices Blackfin (DSP) processor)"; //$NON-NLS-1$
		case 107:
			return "EM_SE_C33 (S1C33 Family of Seiko Epson processor)"; //$NON-NLS-1$
		case 108:
			return "EM_SEP (Sharp embedded microprocessor)"; //$NON-NLS-1$
		case 109:
			return "EM_ARCA (Arca RISC microprocessor)"; //$NON-NLS-1$
		case 183:
			return "EM_AARCH64 (ARM 64-bit architecture (AARCH64))"; //$NON-NLS-1$
		case 110:
			return "EM_UNICORE (Microprocessor series from PKU-Unity Ltd and MPRC of Peking University)"; //$NON-NLS-1$
		default:
			// No space is inserted, so machine 999 gives "999(Unknown)".
			return header.getMachine() + "(Unknown)"; //$NON-NLS-1$
		}
	}

	/**
	 * Values 0 to 4 have fixed names. Others are put in the reserved OS or processor ranges, or
	 * else reported as unknown, always with the decimal value. Example: 0xfe10 gives "OS Specific
	 * (65040)".
	 */
	private String getFileType(IElfHeader header) {
		int type = header.getType();

		switch (type) {
		case 0:
			return "ET_NONE (None) (0)"; //$NON-NLS-1$
		case 1:
			return "ET_REL (Relocatable file) (1)"; //$NON-NLS-1$
		case 2:
			return "ET_EXEC (Executable file) (2)"; //$NON-NLS-1$
		case 3:
			return "ET_DYN (Shared object file) (3)"; //$NON-NLS-1$
		case 4:
			return "ET_CORE (Core file) (4)"; //$NON-NLS-1$
		default:
			if (type >= 0xfe00 && type <= 0xfeff) {
				return "OS Specific (" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (type >= 0xff00 && type <= 0xffff) {
				return "Processor Specific (" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return "Unknown (" + type + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Decodes the class byte, 1 for 32-bit and 2 for 64-bit; any other value other than 0 gives
	 * "Unknown class".
	 */
	private String getElfClass(IElfHeader header) {
		switch (header.getEIClass()) {
		case 0:
			return "ELFCLASSNONE (Invalid class)"; //$NON-NLS-1$
		case 1:
			return "ELFCLASS32 (32-bit)"; //$NON-NLS-1$
		case 2:
			return "ELFCLASS64 (64-bit)"; //$NON-NLS-1$
		default:
			return "Unknown class"; //$NON-NLS-1$
		}
	}

}
