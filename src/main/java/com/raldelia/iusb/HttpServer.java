/*
 * Base of a small HTTP server. start binds a ServerSocket and runs a ListenerLoop thread, which
 * reads the package-visible socket, TaskProvider and AsyncRunner fields to pass each connection to
 * a RequestHandler. Subclasses answer requests through serve. The constructor installs a default
 * provider and runner, which the setters can replace before start.
 */
package com.raldelia.iusb;

import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Map;

public abstract class HttpServer {
	public static MainActivity mainActivity;
	/**
	 * Created when the class loads and bound to that thread's Looper; loading the class on a
	 * thread without a Looper throws.
	 */
	public static Handler handler = new Handler();

	ServerSocket	serverSocket;
	
	private final String hostname;
	private int port;	
	private Thread listenerThread;

	TaskProvider	tempFileManagerFactory;
	AsyncRunner	asyncRunner;
	
	public HttpServer(MainActivity context, String host, int port) {
		mainActivity = context;

		this.hostname = host;
		this.port = port;

		setTempFileManagerFactory(new DefaultTempFileManagerFactory(this));
		setAsyncRunner(new ThreadAsyncRunner());
	}

	public abstract Response serve(String uri, HttpMethod method, Map headers, Map parms, Map files);

	protected String urlDecode(String str) {
		String ret = null;
		try {
			ret = URLDecoder.decode(str, "UTF8");
		} catch(UnsupportedEncodingException e) {}
		
		return ret;
	}
	
	public void start() throws IOException {
		serverSocket = new ServerSocket();
				
		// A null hostname binds the port on all local addresses.
		serverSocket.bind((hostname != null) ?
			new InetSocketAddress(hostname, port) : new InetSocketAddress(port));			

		listenerThread = new Thread(new ListenerLoop(this));

		listenerThread.setDaemon(true);
		listenerThread.setName("NanoHttpd Main Listener");
		listenerThread.start();			
	}

	public void stop() {
		try {
			// Closing the socket makes the blocked accept throw, so the listener loop sees
			// isClosed and exits, and join then returns.
			serverSocket.close();
			listenerThread.join();
		} catch(Exception e) {}
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public void setAsyncRunner(AsyncRunner asyncRunner) {
		this.asyncRunner = asyncRunner;
	}

	public void setTempFileManagerFactory(TaskProvider tempFileManagerFactory) {
		this.tempFileManagerFactory = tempFileManagerFactory;
	}	
}
