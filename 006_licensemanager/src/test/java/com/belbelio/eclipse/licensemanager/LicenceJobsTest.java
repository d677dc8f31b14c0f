/*
 * Exercises the licence plug-in against real files, sockets and a local web API stub. It covers
 * licence file validation, listing, adding and deleting through a .flexlmrc provider, a port scan
 * for a server given without a port, MAC host ID formatting, refused licence requests and the
 * installation type. The tests read and set JVM-wide system properties and bind local ports, so
 * results depend on the machine.
 */
package com.belbelio.eclipse.licensemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.InstallationType;
import com.belbelio.eclipse.licensemanager.remote.LicenseService;
import com.belbelio.eclipse.users.User;
import com.belbelio.eclipse.users.remote.UserService;
import com.belbelio.stubs.webapi.WebApiServer;
import com.belbelio.webapis.client.Client;
import com.belbelio.webapis.client.RemoteAPIException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceJobsTest {
    @TempDir
    Path dir;

    /**
     * Writes the text into this test's temporary directory and returns it as a File.
     */
    private File write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** An expired licence file shows as invalid, with its reason. */
    @Test
    void expiredLicenceFileIsInvalid() throws Exception {
        // The FEATURE line carries an expiry that has already passed, so validation must fail with
        // the expired message.
        File lic = write("expired.lic", "FEATURE demo belbelio 1.0 01-jan-2020 1 SIGN=0000\n");
        InvalidLicenseException e = assertThrows(InvalidLicenseException.class, () -> new LicenseFile(null, lic.getPath()).validateAll());
        assertEquals(Messages.LicenseFile_Expired, e.getMessage());

        // A file holding only a comment line has no FEATURE line at all.
        File empty = write("empty.lic", "# nothing here\n");
        e = assertThrows(InvalidLicenseException.class, () -> new LicenseFile(null, empty.getPath()).validateAll());
        assertEquals(Messages.LicenseFile_NoFeatures, e.getMessage());
    }

    /** Nothing configured means no licences; add and delete go to .flexlmrc. */
    @Test
    void flexlmrcLicencesAreListedAddedAndDeleted() throws Exception {
        File flexlmrc = dir.resolve(".flexlmrc").toFile();
        LicenseReader reader = new LicenseReader();
        // The .flexlmrc file does not exist yet, so the reader starts with no licences.
        reader.addProvider(new FlexlmrcLicenseProvider(null, flexlmrc, "ARMLMD_LICENSE_FILE"));
        assertTrue(reader.readLicenses().isEmpty());

        File lic = write("expired.lic", "FEATURE demo belbelio 1.0 01-jan-2020 1 SIGN=0000\n");
        reader.addLicense(new LicenseFile(null, lic.getPath()));
        reader.addLicense(new LicenseServer(null, "27999@127.0.0.1"));
        // Licences come back in the order they were added.
        List<ILicense> licences = reader.readLicenses();
        assertInstanceOf(LicenseFile.class, licences.get(0));
        assertInstanceOf(LicenseServer.class, licences.get(1));

        // Deleting index 1 drops the server, leaving the single variable line that names the
        // licence file.
        reader.deleteLicense(1);
        assertEquals(List.of("ARMLMD_LICENSE_FILE=" + lic.getPath()), Files.readAllLines(flexlmrc.toPath()));
    }

    /** A server given without a port is looked for on every default port, 27000 to 27009. */
    @Test
    void serverWithoutPortIsFoundOnLastDefaultPort() throws Exception {
        ServerSocket listener;
        try {
            // Listens on 27009, the last default port, so the lookup succeeds only if it tries the
            // whole range.
            listener = new ServerSocket(27009, 1, InetAddress.getLoopbackAddress());
        } catch (IOException busy) {
            // A busy port skips the test instead of failing it. The return is there only so the
            // compiler sees listener as assigned.
            assumeTrue(false, "port 27009 is in use");
            return;
        }
        try (listener) {
            new LicenseServer(null, "@127.0.0.1").validateAll();
        }
    }

    /** On the website and host ID pages, host IDs are 12 lower-case hex digits of a MAC address. */
    @Test
    void hostIdsAreMacAddressesInHex() {
        // (byte) 0xfc is -4; masking with 0xff gives 252, printed as fc.
        assertEquals("02fc0000000a", HostID.toHex(new byte[] { 0x02, (byte) 0xfc, 0, 0, 0, 0x0a }));
        // This checks the machine's real interfaces; when none qualify, the loop is empty.
        for (HostID hostId : HostID.getHostIDs()) {
            assertTrue(hostId.getValue().matches("[0-9a-f]{12}"), hostId.getValue());
        }
    }

    /** On the evaluation and serial routes, the licence service refuses, and the wizard gets its reason. */
    @Test
    void licenceRequestIsRefused() throws Exception {
        WebApiServer server = new WebApiServer(0);
        System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            UserService users = new UserService();
            // Registers a user on the stub so the licence calls below carry valid credentials.
            users.createUser("dana@example.com", "Dana", "Dev", "Example Ltd", users.listCountries()[0], users.listStates()[0],
                            "Secret123", "en", "0123", false, "Other", List.of(), List.of());
            User user = new User("dana@example.com", "Secret123");
            RemoteAPIException e = assertThrows(RemoteAPIException.class,
                            () -> new LicenseService().createLicenseByPart(user, LicenseService.EVAL_PART_ID, "02fc0000000a"));
            assertEquals("This service issues no licences: the request is refused.", e.getMessage());
            // The serial-code route must be refused too; its message is not checked.
            assertThrows(RemoteAPIException.class, () -> new LicenseService().createLicenseByCode(user, "SN-1", "02fc0000000a"));
        } finally {
            server.stop();
        }
    }

    /** The installation type decides the start dialog and is shown by About. */
    @Test
    void installationTypeFollowsTheInstallation() throws Exception {
        // This expects the JVM to start without osgi.dev and without a p2 directory in its install
        // area.
        assertEquals(InstallationType.PRODUCT, DSPlugin.getInstance().getDistributionInformation().getInstallationType());
        Files.createDirectory(dir.resolve("p2"));
        // A directory URI is a file: URL, so the type check finds the p2 directory just created
        // inside it.
        System.setProperty("osgi.install.area", dir.toUri().toString());
        try {
            assertEquals(InstallationType.UPDATE_SITE, DSPlugin.getInstance().getDistributionInformation().getInstallationType());
        } finally {
            // Cleared in finally so later tests see no install area.
            System.clearProperty("osgi.install.area");
        }
    }
}
