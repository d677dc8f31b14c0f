/*
 * Reads a binary P6 portable pixmap file into 24-bit SWT ImageData for JFace. The header tokens
 * are read with next, then the raster is read one row at a time into a reusable buffer and
 * unpacked pixel by pixel. A different magic word, a maximum sample value above 255, a file that
 * ends early or any exception yields null.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

public class PpmImageDescriptor extends ImageDescriptor {
    private final String mPath;

    public PpmImageDescriptor(String path) {
        mPath = path;
    }

    @Override
    @SuppressWarnings("resource") // for fileIn.
    public ImageData getImageData() {
        FileInputStream fileIn = null;
        try
        {
            fileIn = new FileInputStream(mPath);
            BufferedInputStream in = new BufferedInputStream(fileIn);

            // The magic word is read without skipping whitespace, so the file must start with it.
            String word = next(in, false);
            if (word.equals("P6")) //$NON-NLS-1$
            {
                int width = Integer.parseInt(next(in, true));
                int height = Integer.parseInt(next(in, true));
                int maxVal = Integer.parseInt(next(in, true));
                // Values above 255 use two bytes per sample, which this reader does not decode.
                if (maxVal > 255)
                    return null;

                // With red mask 0xff, green 0xff00 and blue 0xff0000, a pixel value holds red in
                // its low byte.
                ImageData data = new ImageData(width, height, 24, new PaletteData(0xff, 0xff00, 0xff0000));
                byte[] buffer = new byte[3 * width];
                for (int y = 0; y < height; y++)
                {
                    int count;
                    int remaining = buffer.length;

                    // read may return fewer bytes than asked, so the loop below keeps reading into
                    // the unfilled tail until the row is complete, e.g. a 4-pixel row needs 12
                    // bytes and a first read of 8 leaves 4 for the loop.
                    count = in.read(buffer);
                    if (count == -1)
                        return null;

                    remaining -= count;
                    while (remaining > 0)
                    {
                        count = in.read(buffer, buffer.length - remaining, remaining);
                        if (count == -1)
                            return null;

                        remaining -= count;
                    }

                    for (int x = 0; x < width; x++)
                    {
                        int r = buffer[x * 3 + 0] & 0xff;
                        int g = buffer[x * 3 + 1] & 0xff;
                        int b = buffer[x * 3 + 2] & 0xff;
                        // Packs the samples to match the palette above, e.g. r 0x12, g 0x34 and b
                        // 0x56 give 0x563412.
                        data.setPixel(x, y, (r << 0) | (g << 8) | (b << 16));
                    }
                }

                return data;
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
        return null;
    }

    /**
     * Reads one token up to a space, tab, CR, LF or the end of the stream. The whitespace
     * character that ends the token is consumed, so after the maximum value the next byte read is
     * the first raster byte.
     */
    private String next(BufferedInputStream in, boolean skipLeadingWhiteSpace) throws IOException {
        StringBuilder buffer = new StringBuilder();
        int ch = in.read();
        if (skipLeadingWhiteSpace) {
            while (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') {
                ch = in.read();
            }
        }
        while (ch != -1 && ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r') {
            buffer.append((char)ch);
            ch = in.read();
        }
        return buffer.toString();
    }
}
