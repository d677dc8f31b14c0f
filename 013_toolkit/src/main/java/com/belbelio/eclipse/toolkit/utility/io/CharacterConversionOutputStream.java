/*
 * Filter stream that replaces each occurrence of one character's encoded bytes with another
 * character's encoded bytes, both encoded with the platform default charset. Multi-byte sequences
 * are matched one byte at a time, holding back the matched prefix until it completes or breaks.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CharacterConversionOutputStream extends FilterOutputStream {
	
	private byte[] mOldChar;
	private byte[] mNewChar;
	private int mPos;
	
	public CharacterConversionOutputStream(OutputStream stream, char oldChar, char newChar) {
		super(stream);
		StringBuilder buffer = new StringBuilder(2);
		buffer.append(oldChar);		
		mOldChar = buffer.toString().getBytes();
		buffer.setLength(0);
		buffer.append(newChar);
		mNewChar = buffer.toString().getBytes();
	}
	
	public void write(int b) throws IOException {
		// mPos counts how many leading bytes of the old character have been matched so far.
		if (b == mOldChar[mPos]) {
			mPos++;
			if (mPos >= mOldChar.length) {
				for (byte element : mNewChar) {
					super.write(element);
				}
				mPos = 0;
			}
		}
		else {
			// On a mismatch the held-back partial match is released unchanged before the current
			// byte.
			for (int i = 0; i < mPos; i++) {
				super.write(mOldChar[i]);
			}
			mPos = 0;
			super.write(b);
		}
	}
	
	public void flush() throws IOException {
		// Pending partial-match bytes are written out before the wrapped stream is flushed.
		for (int i = 0; i < mPos; i++) {
			super.write(mOldChar[i]);
		}
		super.flush();
	}
}
