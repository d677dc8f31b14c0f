package com.belbelio.eclipse.licensemanager;

import com.belbelio.eclipse.licensemanager.ui.IAddLicenseDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/** A provider of Licenses from a directory. */
public class DirectoryProvider extends AbstractLicenseEntity implements ILicenseProvider, ILicenseWriter {

    /** The file extension of Licence files. */
    private static final String LIC_EXT = ".lic";

    /** The directory from which to source the licenses.*/
    private final String dir;

    /**
     * Creates a new directory provider for the specified directory.
     *
     * @param dir
     *            The path of a directory containing zero or more license files.
     * @param parent
     *            The parent provider.
     */
    public DirectoryProvider(final ILicenseProvider parent, final String dir) {
        super(parent);
        this.dir = dir;
    }

    /**
     * Returns a sorted array of all the files in the directory {@link #dir}
     * that have the {@link #LIC_EXT} extension.
     * 
     * @return A sorted array of all the files in the directory {@link #dir}
     *         that have the {@link #LIC_EXT} extension.
     */
    private File[] getLicenseFiles() {
        // The match is case-insensitive, so "SITE.LIC" is included.
        File[] files = new File(dir).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(final File file) {
                        return file.getName().toLowerCase().endsWith(LIC_EXT);
                    }
                });

        if (files == null) {
            // listFiles() returns null when dir is missing, is not a directory, or cannot be read.
            return new File[0]; // Invalid or removed directory
        }

        // Sort files into filename order
        Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(final File file1, final File file2) {
                        // The order matters: deleteLicense() indexes this array, so index n is the
                        // nth path in getLicensePaths().
                        return file1.compareTo(file2);
                    }
                });

        return files;
    }

    /**
     * Copies the specified source file to the specified destination file.
     *
     * @param source
     *            The file to copy.
     * @param dest
     *            The destination to copy the file to.
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    private void copyFile(final File source, final File dest) throws IOException {
        FileInputStream sourceInputStream = null;
        FileOutputStream destOutputStream = null;

        try {
            sourceInputStream = new FileInputStream(source);
            destOutputStream = new FileOutputStream(dest);

            // Same 16 KiB copy loop as CommunityLicense. Both streams are closed even on failure,
            // and close errors are ignored.
            byte[] buffer = new byte[16384];
            int n;

            do {
                n = sourceInputStream.read(buffer);

                if (n > 0) {
                    destOutputStream.write(buffer, 0, n);
                }
            } while (n > 0);
        } finally {
            try {
                if (destOutputStream != null) {
                    destOutputStream.close();
                }
            } catch (IOException ioe) { // NO_UCD
            }

            try {
                if (sourceInputStream != null) {
                    sourceInputStream.close();
                }
            } catch (IOException ioe) { // NO_UCD
            }
        }
    }

    @Override
    public String getLicensePaths() {
        StringBuilder paths = new StringBuilder();

        for (File file : getLicenseFiles()) {
            if (paths.length() != 0) {
                // The separator goes only between entries, for example "a.lic" + separator +
                // "b.lic". With no files the result is an empty string.
                paths.append(LicenseReader.getLicenseSeparator());
            }

            paths.append(file.getAbsolutePath());
        }

        return paths.toString();
    }

    @Override
    public Set<IAddLicenseDialog.LicenseType> getSupportedLicenseTypes() {
        // License files in directory
        // License servers configured via a new file
        // Named <PORT>_<HOST>.lic if a port is given
        // or <HOST>.lic if port == -1.

        return new HashSet<IAddLicenseDialog.LicenseType>(Arrays.asList(IAddLicenseDialog.LicenseType.File,
                IAddLicenseDialog.LicenseType.Server));
    }

    /**
     * Attempts to add a license file to the license directory.
     *
     * @param license
     *            The license file to add.
     * @throws LicenseProviderException
     *             thrown if the license is not valid or it already exists.
     */
    private void addLicenseFile(final ILicenseFile license) throws LicenseProviderException {
        // For a file license, the license string is the source file's path.
        File sourceFile = new File(license.getLicenseAsString());
        String name = sourceFile.getName();
        // Only the last extension is replaced: "site.dat" becomes "site.lic" and "a.b.txt" becomes
        // "a.b.lic". A name with no dot gets ".lic" appended.
        int dot = name.lastIndexOf('.');

        if (dot != -1) {
            name = name.substring(0, dot);
        }

        File destFile = new File(dir, name + LIC_EXT);

        // A file already in this directory under its final name is left alone. A different file
        // with the same target name is rejected rather than overwritten.
        if (!sourceFile.equals(destFile)) {
            if (destFile.isFile()) {
                throw new LicenseProviderException(Messages.format(
                                Messages.DirectoryProvider_LicenseAlreadyExists,
                        destFile.getAbsolutePath()));
            }

            try {
                copyFile(sourceFile, destFile);
            } catch (IOException ioe) {
                throw new LicenseProviderException(
                        Messages.format(
                                        Messages.DirectoryProvider_FailedToCopyLicense,
                                destFile.getPath()), ioe);
            }
        }
    }

    /**
     * Attempts to add a license server to the configuration file.
     *
     * @param license
     *            The license server to add.
     * @throws LicenseProviderException
     *             thrown if the license is not valid or it already exists.
     */
    private void addLicenseServer(final LicenseServer license) throws LicenseProviderException {
        int port;
        String hostname;

        try {
            hostname = license.getHostname();
            // A port of -1 means no port was given.
            port = license.getPort();
        } catch (InvalidLicenseException lpe) {
            throw new LicenseProviderException(
                    Messages.format(
                                    Messages.DirectoryProvider_FailedToParseServer,
                            license.getLicenseAsString()), lpe);
        }

        File licFile;

        // No port given
        if (port == -1) {
            // Host "lic1" gives "lic1.lic". With port 8224 it gives "8224_lic1.lic". An existing
            // server file of that name is overwritten.
            licFile = new File(dir, hostname + LIC_EXT);
        } else {
            licFile = new File(dir, port + "_" + hostname + LIC_EXT);
        }

        FileWriter licFileWriter = null;
        PrintWriter licFilePrinter = null;

        try {
            licFileWriter = new FileWriter(licFile);
            licFilePrinter = new PrintWriter(licFileWriter);
            // With a port, the output is "SERVER lic1 0 8224" followed by "USE_SERVER"; without a
            // port, the " 8224" is omitted.
            licFilePrinter.print("SERVER ");
            licFilePrinter.print(hostname);
            licFilePrinter.print(" 0");

            if (port != -1) {
                licFilePrinter.print(" ");
                licFilePrinter.print(port);
            }

            licFilePrinter.println();
            licFilePrinter.println("USE_SERVER");
        } catch (IOException ioe) {
            throw new LicenseProviderException(
                    Messages.format(
                                    Messages.DirectoryProvider_FailedToWriteLicense,
                            licFile.getAbsolutePath()), ioe);
        } finally {
            // Close failures are reported as a LicenseProviderException for the same file.
            try {
                if (licFilePrinter != null) {
                    licFilePrinter.close();
                }

                if (licFileWriter != null) {
                    licFileWriter.close();
                }
            } catch (IOException ioe) {
                throw new LicenseProviderException(
                        Messages.format(
                                        Messages.DirectoryProvider_FailedToWriteLicense,
                                licFile.getAbsolutePath()), ioe);
            }
        }
    }

    @Override
    public void addLicense(final ILicense license) throws LicenseProviderException {
        File destDir = new File(dir);

        // Check dir exists, create if needed
        if (!destDir.exists()) {
            // If the directory cannot be created, the whole add fails before any license is
            // written.
            if (!destDir.mkdirs()) {
                throw new LicenseProviderException(
                        Messages.format(
                                        Messages.DirectoryProvider_FailedToCreateDir,
                                destDir.getAbsolutePath()));
            }
        }

        // ILicenseFile is tested first, so a license that is both kinds is added as a file.
        if (license instanceof ILicenseFile) {
            addLicenseFile((ILicenseFile) license);
        } else if (license instanceof LicenseServer) {
            addLicenseServer((LicenseServer) license);
        } else {
            throw new LicenseProviderException(
                    Messages.format(
                                    Messages.DirectoryProvider_FailedToAddLicense,
                            license.getLicenseAsString()));
        }
    }

    @Override
    public void deleteLicense(final int entryNum) throws LicenseProviderException {
        File[] files = getLicenseFiles();

        // The index follows the sorted order of getLicenseFiles(). An out-of-range index raises
        // IllegalArgumentException, not LicenseProviderException.
        if (entryNum >= 0 && entryNum < files.length) {
            if (!files[entryNum].delete()) {
                throw new LicenseProviderException(
                        Messages.format(
                                        Messages.DirectoryProvider_FailedToDeleteLicense,
                                files[entryNum]));
            }
        } else {
            throw new IllegalArgumentException(
                    Messages.format(Messages.DirectoryProvider_LicenseDoesNotExist, entryNum));
        }
    }

    @Override
    public String getDescription() {
        return Messages.format(Messages.DirectoryProvider_Description, dir,
                getLicensePaths());
    }
}
