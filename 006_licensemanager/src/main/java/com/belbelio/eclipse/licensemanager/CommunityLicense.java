package com.belbelio.eclipse.licensemanager;

import com.belbelio.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * The Community License manager class.
 */
public class CommunityLicense extends AbstractLicenseEntity implements ILicenseFile, IInstallableLicense {

    /** The directory where the license will be installed. */
    private static final File LICENSE_DIR = Activator.getLicenseDirectory();
    /** The name of the community license file that will be installed. */
    private static final String LICENSE_FILENAME = "community.lic";
    /** The complete file reference of the community license file that will be used. */
    private static final File LICENSE_FILE = new File(LICENSE_DIR, LICENSE_FILENAME);

    /**
     * Returns a {@link java.io.InputStream} return by reading the enclosed
     * License file.
     * 
     * @return A {@link java.io.InputStream} return by reading the enclosed
     *         License file.
     */
    private static InputStream getLicenseFileInputStream() {
        // The relative name resolves in this class's package inside the bundle. The result is null
        // if the resource is absent.
        return CommunityLicense.class.getResourceAsStream(LICENSE_FILENAME);
    }

    /**
     * Updates the existing community license if the version in plugin jar has
     * changed.
     *
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    public static void updateIfNewer() throws IOException {
        // Only an already installed copy is refreshed. A missing file is left for
        // installLicense().
        if (LICENSE_FILE.exists()) {
            long installed = Files.checksum(LICENSE_FILE);
            // A second stream is opened for the copy because the first one has been read by the
            // checksum.
            long enclosed = Files.checksum(getLicenseFileInputStream());

            if (installed != enclosed) {
                copyFile(getLicenseFileInputStream(), LICENSE_FILE);
            }
        }
    }

    /** The license file. */
    private LicenseFile licFile = null;

    /**
     * Constructor.
     *
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    public CommunityLicense() throws IOException {
        // A community license belongs to no provider, so its parent is null.
        super(null);
    }

    @Override
    public void installLicense() throws IOException, LicenseProviderException {
        //
        // Create the licence directory.
        //
        if (!LICENSE_DIR.exists()) {
            // mkdirs() can fail because someone else created the directory first. It is an error
            // only if the directory is still missing.
            if (!LICENSE_DIR.mkdirs() && !LICENSE_DIR.exists()) { // Check for created by other thread.
                throw new IOException(MessageFormat.format(
                                Messages.CommunityLicense_UNABLE_CREATE_LIC_DIR,
                        LICENSE_DIR.getAbsolutePath()));
            }
        }
        //
        // Delete any existing community license file.
        //
        if (!LICENSE_FILE.delete() && LICENSE_FILE.exists()) {
            // Reached only when delete failed and the file is still present. A file that never
            // existed is not an error.
            throw new IOException(MessageFormat.format(
                            Messages.CommunityLicense_UNABLE_DELETE_FILE,
                    LICENSE_FILE.getAbsolutePath()));
        }
        //
        // Copy Community Edition License.
        //
        copyFile(getLicenseFileInputStream(), LICENSE_FILE);
        // The ILicenseFile methods below delegate to licFile. They must be called only after
        // installLicense() has succeeded.
        licFile = new LicenseFile(getParentProvider(), LICENSE_FILE.getAbsolutePath());
        //
        // Register the community license with the flexlmrc provider, if the
        // default reader has one.
        //
        LicenseReader reader = LicenseReaderFactory.getDefaultReader();
        FlexlmrcLicenseProvider flexlmrcProvider = null;
        // Only the first flexlmrc provider is updated. Without one, the license exists only as a
        // file in the license directory.
        for (ILicenseProvider licProvider : reader.getProviders()) {
            if (licProvider instanceof FlexlmrcLicenseProvider) {
                flexlmrcProvider = (FlexlmrcLicenseProvider) licProvider;
                break;
            }
        }

        if (flexlmrcProvider != null) {
            flexlmrcProvider.addLicense(this);
        }
    }

    /**
     * Copies the specified source file to the specified destination file.
     *
     * @param is
     *            The {@link InputStream} containing the contents to copy.
     * @param dest
     *            The destination to write the {@link InputStream}.
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    private static void copyFile(final InputStream is,
                                 final File dest) throws IOException {

        FileOutputStream destOutputStream = null;

        try {
            destOutputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[16384];
            int n;

            do {
                n = is.read(buffer);

                // read() returns -1 at end of stream and never 0 for a non-empty buffer, so the
                // loop ends only at end of stream.
                if (n > 0) {
                    destOutputStream.write(buffer, 0, n);
                }
            } while (n > 0);
        } finally {
            // Close errors are ignored. Both streams are closed even if the copy throws, including
            // the caller's input stream.
            try {
                if (destOutputStream != null) {
                    destOutputStream.close();
                }
            } catch (IOException ioe) { // NO_UCD
            }

            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) { // NO_UCD
            }
        }
    }

    @Override
    public String getLicenseAsString() {
        return licFile.getLicenseAsString();
    }

    @Override
    public void validateSyntax() throws InvalidLicenseException {
        licFile.validateSyntax();
    }

    @Override
    public void validateAll() throws InvalidLicenseException {
        licFile.validateAll();
    }

    @Override
    public String getDescription() {
        return Messages.CommunityLicense_TITLE;
    }
}
