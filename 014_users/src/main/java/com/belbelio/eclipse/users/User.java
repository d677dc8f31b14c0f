package com.belbelio.eclipse.users;

/**
 * A developer account: the email it signs in with and its password.
 */
public class User {
    private final String email;
    private final String password;

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
