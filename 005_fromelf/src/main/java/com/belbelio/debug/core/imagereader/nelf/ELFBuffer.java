/*
 * Wraps a byte array as an ELF data block and reads values at absolute offsets in the given byte
 * order. Bytes, halfwords and words come back unsigned, 64-bit xwords signed, and strings end at a
 * NUL byte. Every read goes through at, which checks bounds and throws EOFException instead of an
 * index exception.
 */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.image.elf.IELFBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Bytes read from an ELF file, decoded in the file's byte order.
 */
public class ELFBuffer implements IELFBuffer {

	private final ByteBuffer bytes;

	public ELFBuffer(byte[] data, ByteOrder order) {
		bytes = ByteBuffer.wrap(data).order(order);
	}

	@Override
	public long size() {
		return bytes.capacity();
	}

	/**
	 * All length bytes must fit inside the block: in a 16-byte block, getWord(12) passes and
	 * getWord(13) throws. After the check the offset is below capacity, so the int cast keeps its
	 * value.
	 */
	private int at(long offset, int length) throws IOException {
		if (offset < 0 || offset + length > bytes.capacity()) {
			throw new EOFException("Offset " + offset + " is outside a block of " + bytes.capacity() + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return (int) offset;
	}

	@Override
	public int getByte(long offset) throws IOException {
		return bytes.get(at(offset, 1)) & 0xFF;
	}

	@Override
	public int getHalf(long offset) throws IOException {
		// The mask widens the result to an unsigned value, so bytes FF FF give 65535 rather than
		// -1.
		return bytes.getShort(at(offset, 2)) & 0xFFFF;
	}

	@Override
	public long getWord(long offset) throws IOException {
		return bytes.getInt(at(offset, 4)) & 0xFFFFFFFFL;
	}

	@Override
	public long getXword(long offset) throws IOException {
		// Not masked: a value above Long.MAX_VALUE comes back negative.
		return bytes.getLong(at(offset, 8));
	}

	@Override
	public String getString(long offset) throws IOException {
		int start = at(offset, 1);
		int end = start;
		// Stops at the first NUL or at the end of the block, so an unterminated string runs to the
		// end. Each byte is decoded as one ISO-8859-1 character.
		while (end < bytes.capacity() && bytes.get(end) != 0) {
			end++;
		}
		return new String(bytes.array(), start, end - start, StandardCharsets.ISO_8859_1);
	}
}
