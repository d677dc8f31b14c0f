package com.belbelio.eclipse.toolkit.utility.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian version of {@link DataInputStream}.
 */
public class LittleEndianDataInputStream extends DataInputStream {
    /**
     * Scratch buffer shared by every read, so an instance must not be read from several threads at
     * once. Inherited readInt and the like stay big-endian; only the LE methods swap byte order.
     */
    private byte[] mBuffer = new byte[8];

    /**
     * Creates a new LittleEndianDataInputStream that uses the specified input stream as
     * its underlying input stream.
     * 
     * @param in the underlying input stream
     */
    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns the next 8 bytes from the stream as a
     * little-endian 8-byte Java double.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final double readLEDouble() throws IOException {
        // readFully throws EOFException if fewer than 8 bytes remain, so nothing is decoded from a
        // partial read.
        readFully(mBuffer, 0, 8);
        return BufferUtils.readLEDouble(mBuffer, 0);
    }

    /**
     * Returns the next 8 bytes from the stream as a
     * little-endian 8-byte Java long.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final long readLELong() throws IOException {
        readFully(mBuffer, 0, 8);
        return BufferUtils.readLELong(mBuffer, 0);
    }

    /**
     * Returns the next 4 bytes from the stream as a
     * little-endian 4-byte Java float.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final float readLEFloat() throws IOException {
        readFully(mBuffer, 0, 4);
        return BufferUtils.readLEFloat(mBuffer, 0);
    }

    /**
     * Returns the next 4 bytes from the stream as a
     * little-endian 4-byte Java int.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final int readLEInt() throws IOException {
        readFully(mBuffer, 0, 4);
        return BufferUtils.readLEInt(mBuffer, 0);
    }

    /**
     * Returns the next 2 bytes from the stream as a
     * little-endian 2-byte Java short.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final short readLEShort() throws IOException {
        readFully(mBuffer, 0, 2);
        // For example, the bytes 0x34 0x12 give 0x1234. The result is signed, so values from
        // 0x8000 up are negative.
        return BufferUtils.readLEShort(mBuffer, 0);
    }

    /**
     * Returns the next 2 bytes from the stream as a little-endian unsigned short.
     * 
     * @return the next number in the stream
     * @throws IOException
     */
    public final int readLEUnsignedShort() throws IOException {
        // Returns 0 to 65535 in an int, unlike the signed readLEShort.
        readFully(mBuffer, 0, 2);
        return BufferUtils.readLEUnsignedShort(mBuffer, 0);
    }
}
