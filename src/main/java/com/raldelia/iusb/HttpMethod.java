/*
 * Request methods the server accepts; fromString maps a request-line token to one of them,
 * ignoring case.
 */
package com.raldelia.iusb;

/**
 * HTTP method codes.
 */
public enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD;

    /**
     * Returns null when no constant matches, including for null input, since
     * equalsIgnoreCase(null) is false; run() answers that with 400.
     */
    static HttpMethod fromString(final String method) {
        HttpMethod m = null;

        for (HttpMethod value : HttpMethod.values()) {
            if (value.toString().equalsIgnoreCase(method)) {
                m = value;
                break;
            }
        }

        return m;
    }
}
