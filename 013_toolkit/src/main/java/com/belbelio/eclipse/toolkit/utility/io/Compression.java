/*
 * Encodes signed longs as variable-length bytes, seven value bits per byte with the high bit
 * marking that more bytes follow, and decodes them one at a time or from a whole array until its
 * end.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import gnu.trove.TLongArrayList;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Compression {

	public static int packInt(long value, OutputStream out) throws IOException {
		int packedBytes = 0;
		boolean more = true;
		
		while(more) { 
			byte b = (byte)(value & 0x7F); 
			value >>= 7;
			   
			// Stops once the remaining bits are pure sign extension agreeing with bit 6 of the
			// last byte. Example: 64 gives C0 00 because bit 6 of its first group is set, while -1
			// gives the single byte 7F.
			if ((value == 0 && (b & 0x40) == 0) ||
					(value == -1 && (b & 0x40) != 0)) {
				more = false;   
			} 
			else {
				b |= 0x80;   
			}
			   
			out.write(b);
			packedBytes++;
		}
		
		return packedBytes;
	}

	public static long unpackInt(InputStream in) throws IOException {
		long l = 0;
		long shift = 0;
		byte b = (byte) 0xFF;
		
		while ((b & 0x80) != 0) {
			int ch = in.read();
			if (ch == -1) {
				throw new EOFException();
			}
			b = (byte)ch;

			l = l |= ((long)(b & 0x7F) << shift);   
			shift += 7;
		}

		// Bit 6 of the last byte is the sign and is extended into all bits above those read, so 7F
		// decodes to -1.
		if ((shift < 64) && ((b & 0x40) != 0)) {
			l |= (-1L) << shift;   
		}
		
		return l;
	}
	
	public static long[] unpackInts(byte[] data) throws IOException {
		if (data == null) {
			return null;
		}
		
		TLongArrayList values = new TLongArrayList();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		
		// Reading ends at the first EOFException, so bytes of an unfinished final value are
		// ignored.
		while (true) {
			try {
				values.add(unpackInt(in));
			} 
			catch (EOFException e) {
				break;
			}
		}
		
		return values.toNativeArray();
	}
}
