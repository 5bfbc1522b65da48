/*
 * Wraps HttpServer.start() so callers check an int result instead of handling IOException.
 */
package com.raldelia.iusb;

import java.io.IOException;

/**
 * This class implements a SafeExecutor class that manages actions of HttpServer, safely.
 * 
 */
public class SafeExecutor {
    /**
     * This method runs HTTP server given as parameter.
     * @param server an instance of HttpServer
     * @return 1 for no error state, 0 for IOException thrown while server.start().
     */
    public static int runAction(HttpServer server) {
        // Starts at 0, so an IOException leaves it unchanged; unchecked exceptions from start()
        // are not caught and reach the caller.
        int result = 0;
        try {
             server.start();
             result = 1;
        } catch (IOException e) {
             /* cannot do much */
        }
        return result;
    }
}
