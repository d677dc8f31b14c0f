/*
 * Runs UserService and UserManager against a local WebApiServer that all tests share.
 * Client.URL_PROPERTY is pointed at that server before any test runs. Accounts created in one test
 * stay on the server, so each test uses its own email. UserManager is a single shared instance, so
 * a test that signs in also signs out.
 */
package com.belbelio.eclipse.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.eclipse.users.remote.RemoteCountry;
import com.belbelio.eclipse.users.remote.RemoteState;
import com.belbelio.eclipse.users.remote.UserService;
import com.belbelio.stubs.webapi.WebApiServer;
import com.belbelio.webapis.client.Client;
import com.belbelio.webapis.client.RemoteAPIException;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserManagerTest {
    private static WebApiServer server;

    @BeforeAll
    static void startService() throws Exception {
        // The port actually used is read back from getPort rather than taken from the 0 passed in.
        server = new WebApiServer(0);
        // Client reads this property on every call, so it must be set before the first service
        // call. It can also be changed within a test, as clientMapsErrors does.
        System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @AfterAll
    static void stopService() {
        server.stop();
    }

    /**
     * Takes the first entry of the service's country and state lists, so both lists must be
     * non-empty.
     */
    private static void createAccount(UserService service, String email, String password) throws Exception {
        RemoteCountry country = service.listCountries()[0];
        RemoteState state = service.listStates()[0];
        service.createUser(email, "Dana", "Dev", "Example Ltd", country, state, password, "en", "0123", false, "Other", List.of(), List.of());
    }

    /** The account wizard's request creates an account the service then accepts. */
    @Test
    void createdAccountIsVerified() throws Exception {
        UserService service = new UserService();
        createAccount(service, "new@example.com", "Secret123");
        assertTrue(service.verifyUser("new@example.com", "Secret123"));
    }

    /** Logon signs the account in; a wrong password is refused with the page's message. */
    @Test
    void logonSignsInAndRefusesWrongPassword() throws Exception {
        // A second createAccount with this email would throw, as clientMapsErrors shows.
        createAccount(new UserService(), "dana@example.com", "Secret123");
        UserManager manager = UserManager.getInstance();

        // The wrong password is tried while no one is signed in, and the refusal carries the
        // UserManager_UNABLE_AUTH text.
        LoginException refused = assertThrows(LoginException.class, () -> manager.logon("dana@example.com", "Wrong1234"));
        assertEquals(Messages.UserManager_UNABLE_AUTH, refused.getMessage());

        manager.logon("dana@example.com", "Secret123");
        assertEquals("dana@example.com", manager.getCurrentUser().getEmail());
        // Signing out leaves the shared UserManager with no current user for later tests.
        manager.logoff();
        assertNull(manager.getCurrentUser());
    }

    /** The service's first error reaches the user; an unreachable service gives a RemoteAPIException. */
    @Test
    void clientMapsErrors() throws Exception {
        UserService service = new UserService();
        createAccount(service, "twice@example.com", "Secret123");
        // The second request with the same email is refused, and the service's error text becomes
        // the exception's message.
        RemoteAPIException duplicate = assertThrows(RemoteAPIException.class, () -> createAccount(service, "twice@example.com", "Secret123"));
        assertEquals("An account already exists for twice@example.com.", duplicate.getMessage());

        String url = System.getProperty(Client.URL_PROPERTY);
        // An address expected to refuse connections, so Client.send turns the IOException into a
        // RemoteAPIException.
        System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:1");
        try {
            assertThrows(RemoteAPIException.class, () -> service.verifyUser("twice@example.com", "Secret123"));
        } finally {
            // Restored in finally so that tests running later still reach the local server even if
            // the assertion fails.
            System.setProperty(Client.URL_PROPERTY, url);
        }
    }
}
