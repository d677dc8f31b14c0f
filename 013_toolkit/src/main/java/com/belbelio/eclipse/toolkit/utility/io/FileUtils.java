/*
 * Provides static file helpers: a chunked channel copy, quiet closing, second-resolution
 * modification times, directory creation, recursive deletion and lookup of a .gz sibling of a
 * file. getFile, exists and openFile all go through getCompressedFile and use the compressed
 * sibling whenever it exists on disk. Callers can therefore pass the plain name and may end up
 * reading the .gz file.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

/**
 * File utilities.
 */
public class FileUtils {
    /**
     * Largest number of bytes asked of a single transferFrom call, 1 MiB (1024 * 1024).
     */
    private static final long TRANSFER_LIMIT = 1024 * 1024;
    private static final String COMPRESSED_EXTENSION = ".gz"; //$NON-NLS-1$

    /**
     * Copies src into dst in chunks of at most TRANSFER_LIMIT bytes, e.g. a 2.5 MiB file is asked
     * for as 1 MiB, 1 MiB and 0.5 MiB. Each chunk advances pos and lowers remaining by the bytes
     * actually moved. The first IOException raised by opening, copying or closing dst is kept and
     * rethrown only after both channels are closed; a failure closing src is ignored.
     */
    public static final void copyFile(File src, File dst) throws IOException {
        IOException ioe = null;
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        try {
            srcChannel = new FileInputStream(src).getChannel();
            // The source is opened first, so dst is not created or truncated when src cannot be
            // opened.
            dstChannel = new FileOutputStream(dst).getChannel();

            long remaining = srcChannel.size();
            long pos = 0;

            while (remaining > 0) {
                long transfer = remaining > TRANSFER_LIMIT ? TRANSFER_LIMIT : remaining;
                long amt = dstChannel.transferFrom(srcChannel, pos, transfer);
                remaining -= amt;
                pos += amt;
            }
        } catch (IOException e) {
            ioe = e;
        } finally {
            ignoredClose(srcChannel);
            if (dstChannel != null) {
                try {
                    dstChannel.close();
                } catch (IOException e) {
                    // A failure closing dst is reported only when nothing failed earlier, so it
                    // does not replace the first error.
                    if (ioe == null) {
                        ioe = e;
                    }
                }
            }
        }

        if (ioe != null) {
            throw ioe;
        }
    }

    /**
     * Closes the specified closeable and ignores any IOException. Does nothing if the specified
     * reference is <code>null</code>.
     * 
     * @param closeable the closeable to close
     */
    public static final void ignoredClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // ignore
            }
        }
    }

    public static int getModifiedTime(String path) {
        return getModifiedTime(new File(path));
    }

    public static int getModifiedTime(File file) {
        // lastModified is in milliseconds and is 0 when it cannot be read; dividing by 1000 gives
        // whole seconds, which are cast to int.
        return (int)(file.lastModified() / 1000l);
    }

    public static void makeDirectory(String pathname) throws IOException {
        makeDirectory(new File(pathname));
    }

    public static void makeDirectory(String path, String name) throws IOException {
        makeDirectory(new File(path, name));
    }

    public static void makeDirectory(File path) throws IOException {
        // mkdirs returns false when the directory already exists, so the isDirectory check lets an
        // existing directory pass. Only when neither holds is an IOException raised, with a
        // message formatted from FileUtils_LS.MKDIR_FAILED using the absolute path as its
        // argument.
        if (!path.mkdirs() && !path.isDirectory())
        {
            throw new IOException(MessageFormat.format(FileUtils_LS.MKDIR_FAILED, path.getAbsolutePath()));
        }
    }

    public static boolean deleteDirectory(String path) {
        return deleteDirectory(new File(path));
    }

    public static boolean deleteDirectory(File path) {
        // Deletes children depth-first, so each directory is empty by the time its own delete
        // runs; the result reports only whether path itself was deleted, not its children.
        if (path.exists() && path.isDirectory()) {
            File[] children = path.listFiles();
            for (File file : children) {
                deleteDirectory(file);
            }
        }
        return path.delete();
    }

    public static File getFile(File file) {
        // check for a compressed version of the file
        File compressed = getCompressedFile(file);
        if (compressed.exists()) {
            file = compressed;
        }

        return file;
    }

    public static final File getCompressedFile(File file) {
        // Appends .gz in the same parent directory unless FilePath.getExtension reports that the
        // name already ends in it, e.g. data.bin becomes data.bin.gz while a .gz file is returned
        // unchanged.
        if (!FilePath.getExtension(file.getName()).equals(COMPRESSED_EXTENSION)) {
            file = new File(file.getParentFile(), file.getName() + COMPRESSED_EXTENSION);
        }
        return file;
    }

    public static boolean exists(File file) {
        return getFile(file).exists();
    }

    /**
     * Opens the .gz sibling when it exists, otherwise the file as given; the stream returns raw
     * bytes and does no decompression here.
     */
    public static FileInputStream openFile(File file) throws IOException {
        // check for a compressed version of the file
        File compressed = getCompressedFile(file);
        if (compressed.exists()) {
            file = compressed;
        }

        // create the file input stream
        return new FileInputStream(file);
    }
}
