/*
 * Contract for running a Runnable asynchronously; the HTTP server passes each accepted connection
 * to one.
 */
package com.raldelia.iusb;

public interface AsyncRunner {
	public abstract void execute(Runnable code);
}
