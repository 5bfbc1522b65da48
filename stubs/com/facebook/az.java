// Stand-in for the Facebook SDK (sign-in is not rebuilt): the response to a request.
package com.facebook;

public class az {
    private final Exception error;

    public az(Exception error) {
        this.error = error;
    }

    /**
     * The request's error, null when it succeeded.
     */
    public Exception a() {
        return error;
    }
}
