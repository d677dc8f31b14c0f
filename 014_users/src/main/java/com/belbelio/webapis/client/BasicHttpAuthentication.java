package com.belbelio.webapis.client;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * User name and password sent with a call as an HTTP Basic authorization header.
 */
public class BasicHttpAuthentication {
    private final String user;
    private final String password;

    public BasicHttpAuthentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * @return the value of the Authorization header, "Basic " and the Base64 of "user:password"
     */
    public String getHeaderValue() {
        String token = user + ':' + password;
        return "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
    }
}
