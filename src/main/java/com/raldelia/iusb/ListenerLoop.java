/*
 * Accept loop run on the server's listener thread. For each incoming socket it makes a temp-file
 * queue and a RequestHandler over the socket's streams, wraps them in a ConnectionTask and passes
 * that to the server's AsyncRunner.
 */
package com.raldelia.iusb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ListenerLoop implements Runnable {
	final HttpServer server;

	ListenerLoop(HttpServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		// The body runs at least once; an IOException, including the one stop causes, is dropped,
		// and the loop ends only once the socket is closed.
		do {
			try {
				final Socket socket = server.serverSocket.accept();
				final InputStream inputStream = socket.getInputStream();
				final OutputStream outputStream	= socket.getOutputStream();

				final TaskQueue taskQueue = server.tempFileManagerFactory.createQueue();
				final RequestHandler session = new RequestHandler(server, taskQueue, inputStream, outputStream);

				server.asyncRunner.execute(new ConnectionTask(this, session, socket));
			} catch(IOException e) {}
		} while(!server.serverSocket.isClosed());
	}
}
