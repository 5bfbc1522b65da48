// Stand-in for the Facebook SDK (sign-in is not rebuilt): told when a session's state changes.
package com.facebook;

public interface bo {
    void a(ba session, bt state, Exception exception);
}
