/*
 * Produces gzip-format output by hand: the constructor writes a fixed header, data collects in an
 * input buffer and goes to a raw deflater, and close appends the CRC-32 and input length as the
 * trailer. Writes accumulate until the buffer fills or flush is called, and the CRC is updated
 * with each buffer after it is deflated. close must run for the stream to be complete, and only
 * the first close does any work.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CompressedOutputStream extends OutputStream {
	private static final byte[] GZIP_HEADER = new byte[] {
		(byte) 0x1f, (byte) 0x8b, // Magic Number
		(byte) 0x08,              // Compression Method: Deflate
		(byte) 0x00,              // Bit Flags
		(byte) 0x00, (byte) 0x00, // Timestamp
		(byte) 0x00, (byte) 0x00,
		(byte) 0x00,              // Compression Flags
		(byte) 0x00               // Operating System
	};
	
	private OutputStream mOut;
	private CRC32 mCRC;
	private Deflater mDeflater;
	private int mInputCount;
	private byte[] mInputBuffer;
	private byte[] mOutputBuffer;
	
	public CompressedOutputStream(OutputStream stream) throws IOException {
		this(stream, Deflater.BEST_SPEED, 8192);
	}

	public CompressedOutputStream(OutputStream stream, int compressionLevel, int bufferSize) throws IOException {
		mOut = stream;
		mCRC = new CRC32();
		// true selects raw deflate output with no zlib wrapper, because the gzip header and
		// trailer are written separately.
		mDeflater = new Deflater(compressionLevel, true);
		mInputBuffer = new byte[bufferSize];
		mOutputBuffer = new byte[bufferSize];
		mOut.write(GZIP_HEADER);
		mCRC.reset();
	}
	
	public void write(int b) throws IOException {
		// A full buffer is flushed lazily, only when the next byte arrives.
		if (mInputCount >= mInputBuffer.length) {
			flushInputBuffer();
		}
		mInputBuffer[mInputCount++] = (byte) b;
	}
	
	public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
		if (length > 0) {
			int remaining = mInputBuffer.length - mInputCount;
			// Example with an 8192-byte buffer holding 8000 bytes: writing 500 copies 192,
			// deflates the full buffer, then stores the other 308. A write that exactly fills the
			// buffer also flushes it at once, because the test is >=.
			while (length >= remaining) {
				System.arraycopy(buffer, offset, mInputBuffer, mInputCount, remaining);
				mInputCount = mInputBuffer.length;
				flushInputBuffer();
				offset += remaining;
				length -= remaining;
				remaining = mInputBuffer.length;
			}

			if (length > 0) {
				System.arraycopy(buffer, offset, mInputBuffer, mInputCount, length);
				mInputCount += length;
			}
		}
	}
	
	public void flush() throws IOException {
		flushInputBuffer();
		mOut.flush();
	}
	
	private synchronized void flushInputBuffer() throws IOException {
		if (mInputCount > 0) {
			if ((mDeflater != null) && !mDeflater.finished()) {
				// Input goes to the deflater in slices no larger than the output buffer, and each
				// slice is drained until the deflater asks for more input; bytes the deflater
				// still holds internally come out only on later deflates or at close.
				for (int i = 0; i < mInputCount; i += mOutputBuffer.length) {
					mDeflater.setInput(
						mInputBuffer, 
						i, 
						Math.min(mOutputBuffer.length, mInputCount - i));
					
					while (!mDeflater.needsInput()) {
						int len = mDeflater.deflate(mOutputBuffer);
						if (len > 0) {
							mOut.write(mOutputBuffer, 0, len);
						}
					}
				}
				mCRC.update(mInputBuffer, 0, mInputCount);
			}
			
			mInputCount = 0;
		}
	}
	
	public void close() throws IOException {
		if (mDeflater != null) {
			try {
			if (!mDeflater.finished()) {
				flushInputBuffer();
				// finish followed by draining until finished emits the remaining compressed bytes
				// and the end of the deflate stream.
				mDeflater.finish();
				
				while (!mDeflater.finished()) {
				   int len = mDeflater.deflate(mOutputBuffer, 0, mOutputBuffer.length);
				   if (len > 0) {
					   mOut.write(mOutputBuffer, 0, len);
				   }
				}
				
				// The trailer reuses the output buffer, so bufferSize must be at least 8; both
				// fields are little-endian, the length taken from the deflater's total input
				// count.
				BufferUtils.writeLEInt(mOutputBuffer, 0, (int) mCRC.getValue());
				BufferUtils.writeLEInt(mOutputBuffer, 4, mDeflater.getTotalIn());
				mOut.write(mOutputBuffer, 0, 8);
			}
			} finally {
		    // The finally releases the deflater's native memory and closes the wrapped stream even
		    // when compression threw; setting null makes later calls to close do nothing.
		    mDeflater.end();
			mDeflater = null;
			mOut.close();
			}
		}
	}
}
