/*
 * Runs each Runnable on its own new daemon thread, named with a running request count that starts
 * at 1.
 */
package com.raldelia.iusb;

public class ThreadAsyncRunner implements AsyncRunner {
	private long requestCount;

	@Override
	public void execute(Runnable code) {
		requestCount++;

		Thread t = new Thread(code);

		t.setDaemon(true);
		t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");

		t.start();
	}
}
