/*
 * Gives a new DefaultTempFileManager on each call; ListenerLoop asks for one per accepted
 * connection.
 */
package com.raldelia.iusb;

class DefaultTempFileManagerFactory implements TaskProvider {
	final HttpServer server;

	DefaultTempFileManagerFactory(HttpServer server) {
		this.server = server;
	}

	@Override
	public TaskQueue createQueue() {
		return new DefaultTempFileManager();
	}
}
