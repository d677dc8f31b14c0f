/*
 * Decodes an image file whose header starts with GPU1 into SWT ImageData for JFace. After the
 * four-byte id, the header is read through LittleEndianDataInputStream. Any other id, a wrong
 * header size or any exception while reading gives null instead of an image.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class GPUImageDescriptor extends ImageDescriptor {
    private final String mPath;

    /**
     * Creates a new GPUImageDescriptor for the image at the given path.
     * 
     * @param path the path to the image
     */
    public GPUImageDescriptor(String path) {
        mPath = path;
    }

    @Override
    @SuppressWarnings("resource") // for fileIn.
    public ImageData getImageData() {
        FileInputStream fileIn = null;
        try {
            // open the appropriate file
            fileIn = new FileInputStream(mPath);

            LittleEndianDataInputStream in = new LittleEndianDataInputStream(
                    fileIn);

            // # fetch the data id
            String dataID = getDataID(in);

            // # what type of data is this?
            if (dataID.equals("GPU1")) //$NON-NLS-1$
            {
                int formatStructSize = in.readLEInt();
                // 24 matches the bytes that follow: two shorts for width and height (4), the
                // bit-depth int (4) and four mask ints (16).
                if (formatStructSize != 24)
                {
                    return null;
                }

                short width = in.readLEShort();
                short height = in.readLEShort();

                int bitsPerPixel = in.readLEInt();

                // The masks are read with DataInputStream's own readInt, which is big-endian,
                // unlike the fields before them.
                int maskRed = in.readInt();
                int maskGreen = in.readInt();
                int maskBlue = in.readInt();
                in.readInt(); // alpha mask, unused

                // Raw pixel bytes with no row padding, e.g. 32 bits per pixel at 64 by 32 gives 4
                // * 64 * 32 = 8192 bytes; readFully throws on a short file, which ends in null.
                int dataLength = (bitsPerPixel / 8) * width * height;

                byte[] imageBytes = new byte[dataLength];
                in.readFully(imageBytes);

                // A pad of 1 tells SWT that rows are packed back to back, matching the length
                // computed above.
                int scanlinePad = 1;
                return new ImageData(width, height, bitsPerPixel, new PaletteData(maskRed, maskGreen, maskBlue), scanlinePad, imageBytes);
            }
        } catch (Exception ignored) {
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ignored1) {
                }
            }
        }

        // something went wrong
        return null;
    }

    /**
     * Returns up to four characters, fewer when the stream ends first, so a short file never
     * equals GPU1.
     */
    private String getDataID(DataInputStream in) throws IOException {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int ch = in.read();
            if (ch == -1) {
                break;
            }
            buffer.append((char)ch);
        }
        return buffer.toString();
    }
}
