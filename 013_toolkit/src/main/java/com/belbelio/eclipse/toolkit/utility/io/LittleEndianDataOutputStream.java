package com.belbelio.eclipse.toolkit.utility.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Little-endian version of {@link DataOutputStream}.
 */
public class LittleEndianDataOutputStream extends DataOutputStream {
    /**
     * Scratch buffer reused by every write, so writes must not overlap across threads. Inherited
     * writeInt and the like remain big-endian.
     */
    private byte[] mBuffer = new byte[8];

    /**
     * Creates a new LittleEndianDataOutputStream that uses the specified output stream as
     * its underlying output stream.
     * 
     * @param out the underlying output stream.
     */
    public LittleEndianDataOutputStream(OutputStream out) {
        super(out);
    }

    public final void writeLEDouble(double v) throws IOException {
        BufferUtils.writeLEDouble(mBuffer, 0, v);
        write(mBuffer, 0, 8);
    }

    public final void writeLELong(long v) throws IOException {
        BufferUtils.writeLELong(mBuffer, 0, v);
        write(mBuffer, 0, 8);
    }

    public final void writeLEFloat(float v) throws IOException {
        BufferUtils.writeLEFloat(mBuffer, 0, v);
        write(mBuffer, 0, 4);
    }

    public final void writeLEInt(int v) throws IOException {
        BufferUtils.writeLEInt(mBuffer, 0, v);
        write(mBuffer, 0, 4);
    }

    /**
     * Accepts an int but writes only two bytes, like writeShort.
     */
    public final void writeLEShort(int v) throws IOException {
        BufferUtils.writeLEShort(mBuffer, 0, v);
        write(mBuffer, 0, 2);
    }
}
