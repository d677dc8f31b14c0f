package com.belbelio.webapis.client;

/**
 * The web service answered a call with a status other than 2xx.
 */
public class ResponseError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final String errorMessage;
    private final String url;
    private final String query;

    public ResponseError(int code, String errorMessage, String url, String query) {
        super("HTTP " + code + ": " + errorMessage); //$NON-NLS-1$ //$NON-NLS-2$
        this.code = code;
        this.errorMessage = errorMessage;
        this.url = url;
        this.query = query;
    }

    /**
     * @return the HTTP status code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the body of the error response, e.g. {"errors":["..."]}
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the parameters sent with the call
     */
    public String getQuery() {
        return query;
    }
}
