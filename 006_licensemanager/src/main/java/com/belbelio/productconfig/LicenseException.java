package com.belbelio.productconfig;

/**
 * The licensing system failed or refused a request.
 */
public class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
