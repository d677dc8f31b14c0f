package com.belbelio.webapis.client;

/**
 * HTTP methods the web service API is called with.
 */
public enum HTTPMethod {
    GET,
    POST
}
