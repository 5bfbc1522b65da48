// Stand-in for the Facebook SDK (sign-in is not rebuilt): the state of a session.
package com.facebook;

public enum bt {
    CREATED,
    OPENED,
    CLOSED
}
