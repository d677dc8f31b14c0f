/*
 * Reads and writes fixed-width primitives at an offset in a byte array, in big-endian order (plain
 * names) or little-endian order (LE names). Floating-point values travel as their raw bit patterns
 * and reuse the integer readers and writers. Each fixed-width method first checks that the value
 * fits before the array end and throws an IOException with no message otherwise, so on that path
 * nothing is read or written.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.IOException;

public class BufferUtils {
	public static final double readDouble(byte[] buffer, int offset) throws IOException {
		// The eight bytes are reinterpreted, not converted, so writeDouble then readDouble at the
		// same offset gives back an equal value for any non-NaN input.
		return Double.longBitsToDouble(readLong(buffer, offset));
	}

	public static final double readLEDouble(byte[] buffer, int offset) throws IOException {
		return Double.longBitsToDouble(readLELong(buffer, offset));
	}

	public static final long readLong(byte[] buffer, int offset) throws IOException {
		// Example: offset 4 in a 12-byte array passes since 4 + 8 = 12, while offset 5 throws.
		if (offset + 8 > buffer.length) {
			throw new IOException();
		}
		// Each byte is masked with 0xFFL before shifting, otherwise a negative byte such as 0x80
		// would sign-extend into a long with all high bits set and wipe out the bytes ORed above
		// it. Example: bytes 00 00 00 00 00 00 01 02 give 258.
		return ((buffer[offset + 0] & 0xFFL) << 56) |
			   ((buffer[offset + 1] & 0xFFL) << 48) |
			   ((buffer[offset + 2] & 0xFFL) << 40) |
			   ((buffer[offset + 3] & 0xFFL) << 32) |
			   ((buffer[offset + 4] & 0xFFL) << 24) |
			   ((buffer[offset + 5] & 0xFFL) << 16) |
			   ((buffer[offset + 6] & 0xFFL) << 8) |
			   ((buffer[offset + 7] & 0xFFL) << 0);
	}
			
	public static final long readLELong(byte[] buffer, int offset) throws IOException {
		if (offset + 8 > buffer.length) {
			throw new IOException();
		}
		// Same assembly with the shifts reversed: the byte at offset is least significant, so 02
		// 01 00 00 00 00 00 00 gives 258.
		return ((buffer[offset + 0] & 0xFFL) << 0) |
			   ((buffer[offset + 1] & 0xFFL) << 8) |
			   ((buffer[offset + 2] & 0xFFL) << 16) |
			   ((buffer[offset + 3] & 0xFFL) << 24) |
			   ((buffer[offset + 4] & 0xFFL) << 32) |
			   ((buffer[offset + 5] & 0xFFL) << 40) |
			   ((buffer[offset + 6] & 0xFFL) << 48) |
			   ((buffer[offset + 7] & 0xFFL) << 56);
	}
	
	public static final float readFloat(byte[] buffer, int offset) throws IOException {
		return Float.intBitsToFloat(readInt(buffer, offset));
	}

	public static final float readLEFloat(byte[] buffer, int offset) throws IOException {
		return Float.intBitsToFloat(readLEInt(buffer, offset));
	}
	
	public static final int readInt(byte[] buffer, int offset) throws IOException {
		if (offset + 4 > buffer.length) {
			throw new IOException();
		}
		// The int mask 0xFF is enough because all four shifted bytes fit in 32 bits; the first
		// byte shifted by 24 supplies the sign.
		return ((buffer[offset + 0] & 0xFF) << 24) |
			   ((buffer[offset + 1] & 0xFF) << 16) |
			   ((buffer[offset + 2] & 0xFF) << 8) |
			   ((buffer[offset + 3] & 0xFF) << 0);
	}

	public static final int readLEInt(byte[] buffer, int offset) throws IOException {
		if (offset + 4 > buffer.length) {
			throw new IOException();
		}
		return ((buffer[offset + 0] & 0xFF) << 0) |
			   ((buffer[offset + 1] & 0xFF) << 8) |
			   ((buffer[offset + 2] & 0xFF) << 16) |
			   ((buffer[offset + 3] & 0xFF) << 24);
	}
	
	public static final short readShort(byte[] buffer, int offset) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		// The cast keeps the low 16 bits, so bytes FF FE read as -2, while readUnsignedShort
		// returns the same bits without sign as 65534.
		return (short) (((buffer[offset + 0] & 0xFF) << 8) |
				  	    ((buffer[offset + 1] & 0xFF) << 0));
	}

	public static final short readLEShort(byte[] buffer, int offset) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		return (short) (((buffer[offset + 0] & 0xFF) << 0) |
				       ((buffer[offset + 1] & 0xFF) << 8));
	}

	public static final int readUnsignedShort(byte[] buffer, int offset) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		// The result lies in 0 to 65535.
		return ((buffer[offset + 0] & 0xFF) << 8) |
			   ((buffer[offset + 1] & 0xFF) << 0);
	}
	
	public static final int readLEUnsignedShort(byte[] buffer, int offset) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		return ((buffer[offset + 0] & 0xFF) << 0) |
			   ((buffer[offset + 1] & 0xFF) << 8);
	}

	public static final void writeDouble(byte[] buffer, int offset, double v) throws IOException {
		writeLong(buffer, offset, Double.doubleToLongBits(v));
	}

	public static final void writeLEDouble(byte[] buffer, int offset, double v) throws IOException {
		writeLELong(buffer, offset, Double.doubleToLongBits(v));
	}

	public static final void writeLong(byte[] buffer, int offset, long v) throws IOException {
		if (offset + 8 > buffer.length) {
			throw new IOException();
		}
		// Each step shifts with >>> and masks with 0xFF to take one byte, most significant first;
		// the byte cast keeps those eight bits.
		buffer[offset + 0] = (byte) ((v >>> 56) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 48) & 0xFF);
		buffer[offset + 2] = (byte) ((v >>> 40) & 0xFF);
		buffer[offset + 3] = (byte) ((v >>> 32) & 0xFF);
		buffer[offset + 4] = (byte) ((v >>> 24) & 0xFF);
		buffer[offset + 5] = (byte) ((v >>> 16) & 0xFF);
		buffer[offset + 6] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 7] = (byte) ((v >>> 0) & 0xFF);
	}
	
	public static final void writeLELong(byte[] buffer, int offset, long v) throws IOException {
		if (offset + 8 > buffer.length) {
			throw new IOException();
		}
		// Mirror of writeLong: the least significant byte goes to offset.
		buffer[offset + 0] = (byte) ((v >>> 0) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 2] = (byte) ((v >>> 16) & 0xFF);
		buffer[offset + 3] = (byte) ((v >>> 24) & 0xFF);
		buffer[offset + 4] = (byte) ((v >>> 32) & 0xFF);
		buffer[offset + 5] = (byte) ((v >>> 40) & 0xFF);
		buffer[offset + 6] = (byte) ((v >>> 48) & 0xFF);
		buffer[offset + 7] = (byte) ((v >>> 56) & 0xFF);
	}
	
	public static final void writeFloat(byte[] buffer, int offset, float v) throws IOException {
		writeInt(buffer, offset, Float.floatToIntBits(v));
	}

	public static final void writeLEFloat(byte[] buffer, int offset, float v) throws IOException {
		writeLEInt(buffer, offset, Float.floatToIntBits(v));
	}
	
	public static final void writeInt(byte[] buffer, int offset, int v) throws IOException {
		if (offset + 4 > buffer.length) {
			throw new IOException();
		}
		buffer[offset + 0] = (byte) ((v >>> 24) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 16) & 0xFF);
		buffer[offset + 2] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 3] = (byte) ((v >>> 0) & 0xFF);
	}

	public static final void writeLEInt(byte[] buffer, int offset, int v) throws IOException {
		if (offset + 4 > buffer.length) {
			throw new IOException();
		}
		buffer[offset + 0] = (byte) ((v >>> 0) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 2] = (byte) ((v >>> 16) & 0xFF);
		buffer[offset + 3] = (byte) ((v >>> 24) & 0xFF);
	}
	
	public static final void writeShort(byte[] buffer, int offset, int v) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		// Only the low 16 bits of v are stored, e.g. 0x12345 writes 23 45 and the bit 0x10000 is
		// dropped.
		buffer[offset + 0] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 0) & 0xFF);
	}

	public static final void writeLEShort(byte[] buffer, int offset, int v) throws IOException {
		if (offset + 2 > buffer.length) {
			throw new IOException();
		}
		buffer[offset + 0] = (byte) ((v >>> 0) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 8) & 0xFF);
	}
	
	public static final boolean equals(byte[] b1, byte[] b2) {
		// The same reference, including both null, counts as equal; a single null or differing
		// lengths does not.
		if (b1 == b2) {
			return true;
		}
		if ((b1 == null) || (b2 == null) || (b1.length != b2.length)) {
			return false;
		}
		
		// Compares byte by byte and stops at the first difference.
		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}
}
