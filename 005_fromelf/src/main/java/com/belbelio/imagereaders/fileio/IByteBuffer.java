package com.belbelio.imagereaders.fileio;

import java.io.IOException;

/**
 * Read access to a block of bytes of an image in the image's byte order. Offsets are relative to
 * the start of the block; reading past its end raises an IOException.
 */
public interface IByteBuffer {

	/** @return the number of bytes in the block */
	long size();

	/** @return the unsigned byte at offset */
	int getByte(long offset) throws IOException;

	/** @return the unsigned 16 bit value at offset */
	int getHalf(long offset) throws IOException;

	/** @return the unsigned 32 bit value at offset */
	long getWord(long offset) throws IOException;

	/** @return the 64 bit value at offset */
	long getXword(long offset) throws IOException;

	/** @return the NUL terminated string (ISO-8859-1) starting at offset */
	String getString(long offset) throws IOException;
}
