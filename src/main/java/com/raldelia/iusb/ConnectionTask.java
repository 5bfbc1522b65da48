/*
 * Runs one RequestHandler session to its end on the calling thread, then closes the client socket.
 */
package com.raldelia.iusb;

import java.io.IOException;
import java.net.Socket;

class ConnectionTask implements Runnable {
	final ListenerLoop runner;
	
	private final RequestHandler session;
	private final Socket socket;

	ConnectionTask(ListenerLoop runner, RequestHandler session, Socket socket) {
		this.runner	= runner;

		this.session = session;
		this.socket = socket;
	}

	public void run() {
		session.run();

		try {
			// The socket is closed only after run returns, so the streams stay open for the whole
			// session; an error while closing is dropped.
			socket.close();
		} catch (IOException e) {}
	}
}
