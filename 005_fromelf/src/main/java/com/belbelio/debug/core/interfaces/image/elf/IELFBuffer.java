package com.belbelio.debug.core.interfaces.image.elf;

import com.belbelio.imagereaders.fileio.IByteBuffer;

/**
 * The contents of a part of an ELF file (a section, a table), read in the file's byte order.
 */
public interface IELFBuffer extends IByteBuffer {
}
