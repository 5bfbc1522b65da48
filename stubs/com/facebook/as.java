// Stand-in for the Facebook SDK (sign-in is not rebuilt): told when a request has its response.
package com.facebook;

public interface as {
    void a(az response);
}
