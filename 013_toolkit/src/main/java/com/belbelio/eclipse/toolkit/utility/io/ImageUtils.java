package com.belbelio.eclipse.toolkit.utility.io;

import com.belbelio.eclipse.toolkit.utility.Platform;

import java.io.RandomAccessFile;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Image utilities.
 */
public class ImageUtils {
    public static final String BMP = ".bmp"; //$NON-NLS-1$
    public static final String GIF = ".gif"; //$NON-NLS-1$
    public static final String JPEG = ".jpg"; //$NON-NLS-1$
    public static final String PNG = ".png"; //$NON-NLS-1$
    public static final String PPM = ".ppm"; //$NON-NLS-1$
    public static final String TIFF = ".tif"; //$NON-NLS-1$
    public static final String GPU_RGBA = ".gpu"; //$NON-NLS-1$

    /** File extension for Gzip'd bitmaps. */
    public static final String GZIP = ".bmp.gz"; //$NON-NLS-1$

    /**
     * Returns an appropriate extension for the data based on
     * the 1st few bytes of the buffer.
     * 
     * @param data
     * @return extension (with period).
     */
    public static final String getImageDataExtension(byte[] data) {
        return getImageDataExtension(data, BMP);
    }

    /**
     * Returns an appropriate extension for the data based on
     * the 1st few bytes of the buffer.
     * 
     * @param data
     * @param defaultExtension
     * @return extension (with period).
     */
    public static final String getImageDataExtension(byte[] data, String defaultExtension) {
        // At least 11 bytes are needed because the JFIF check reads up to data[10]. Shorter
        // buffers always get the default.
        if (data.length > 10) {
            if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                return GIF;
            }

            // check for a PNG image
            final int pngMarker = 0xff & data[0]; // leading byte 0x89 => -119 as a signed value
            // Full 8-byte PNG signature; the first byte is masked because Java bytes are signed.
            if (pngMarker == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' && data[4] == 0x0d && data[5] == 0x0a && data[6] == 0x1a && data[7] == 0x0a) {
                return PNG;
            }

            // check for a JPEG image
            final int jfifMarkerMSB = 0xff & data[0]; // 0xff = -1 as a signed value
            final int jfifMarkerLSB = 0xff & data[1]; // 0xd8 = -40 as a signed value
            if (jfifMarkerMSB == 0xff && jfifMarkerLSB == 0xd8) {
                // data[4] is the MSB of the segment length; don't care
                // data[5] is the LSB of the segment length; don't care
                final int jfifMarkerMSB2 = 0xff & data[2]; // 0xff = -1 as a signed value
                final int jfifMarkerLSB2 = 0xff & data[3]; // 0xe0 = -32 as a signed value
                if (jfifMarkerMSB2 == 0xff && jfifMarkerLSB2 == 0xe0) {
                    if (data[6] == 'J' && data[7] == 'F' && data[8] == 'I' && data[9] == 'F' && data[10] == 0x00) {
                        return JPEG;
                    }
                }
            }

            // check for a TIFF image
            // Little endian
            if (data[0] == 'I' && data[1] == 'I' && data[2] == '*' && data[3] == 0) {
                return TIFF;
            }
            // Big endian
            if (data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == '*') {
                return TIFF;
            }

            // check for a BMP image
            if (data[0] == 'B' && data[1] == 'M') {
                return BMP;
            }

            // check for a PPM image
            if (data[0] == 'P' && data[1] == '6') {
                return PPM;
            }

            // check for a gpu image
            if (data[0] == 'G' && data[1] == 'P' && data[2] == 'U' && data[3] == '1') {
                return GPU_RGBA;
            }

            // check for a Gzip'd bitmap
            if (data[0] == 31 && data[1] == (byte)-117 && data[2] == 8) {
                return GZIP;
            }
        }

        // unknown/unsupported image type, return the default
        return defaultExtension;
    }

    /**
     * Loads an image from a file path.
     * 
     * @param path
     * @return the constructed image.
     */
    public static final Image load(String path) {
        return load(null, path);
    }

    /**
     * Loads an image from a file path.
     * 
     * @param device the display device to construct it on
     * @param path the path to the image
     * @return the constructed image
     */
    public static final Image load(Device device, String path) {
        Image result = null;
        RandomAccessFile raf = null;
        try
        {
            // The file is opened only to sniff its header. The image itself is decoded again from
            // the path.
            raf = new RandomAccessFile(path, "r"); //$NON-NLS-1$
            // 11 bytes covers every signature test. readFully throws on shorter files, so load
            // returns null for them.
            byte[] buffer = new byte[11];
            raf.readFully(buffer);

            String type = getImageDataExtension(buffer);
            if (PPM.equals(type))
            {
                result = new PpmImageDescriptor(path).createImage(device);
            }
            else if (GPU_RGBA.equals(type))
            {
                result = new GPUImageDescriptor(path).createImage(device);
            }
            else if (Platform.isMacintosh() && BMP.equals(type))
            {
                try
                {
                    result = new Image(device, new ImageData(path));
                }
                catch (Exception xc)
                {
                    result = new Image(device, path);
                }
            }
            else
            {
                result = new Image(device, path);
            }
        }
        catch (Exception ignored)
        {
            // Any exception while sniffing or decoding gives null instead of propagating.
            return null;
        }
        finally
        {
            FileUtils.ignoredClose(raf);
        }

        return result;
    }
}
