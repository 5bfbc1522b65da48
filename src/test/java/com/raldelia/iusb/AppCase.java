package com.raldelia.iusb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Callable;

/**
 * A device with Wi-Fi on, a phone storage and an SD card, the API replacement, and the app's
 * server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final String DEVICE_ID = "0123456789abcdef";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	File phone;
	File card;
	Context context;
	int port;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUpDevice() throws Exception {
		phone = temp.newFolder("phone");
		card = temp.newFolder("card");
		context = Device.setUp(DEVICE_ID, phone, card);
		port = freePort();
		AppUtils.setPort(context, port);
	}

	@After
	public void tearDownDevice() {
		if (controller != null) controller.pause().stop().destroy();
		LoadingDialog.dismiss();
		Device.tearDown();
	}

	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return activity = controller.get();
	}

	/** Starts once the upload-limit loader has stored its item, so that the store answers after it. */
	MainActivity startAfterLoader() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).create();
		for (int i = 0; i < 500 && AppUtils.getItem(context) == 0; i++) Thread.sleep(20);
		controller.start().postCreate(null).resume().visible();
		idle();
		return activity = controller.get();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the main screen's menu entry and builds the screen it opens. */
	<T extends android.app.Activity> T openMenu(int itemId, Class<T> screen) {
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static View row(android.app.Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview_application);
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		return row;
	}

	/** Sends a raw request in two writes, head then body, and reads the whole response. */
	String http(String head, byte[] body) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		try {
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes("ISO-8859-1"));
			out.flush();
			if (body != null) {
				Thread.sleep(50);
				out.write(body);
				out.flush();
			}
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; ) response.write(buf, 0, n);
		} catch (SocketException e) {
			// A refused upload is answered and closed before its body is read.
		}
		socket.close();
		return response.toString("ISO-8859-1");
	}

	String get(String path, String... headers) throws Exception {
		return http("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + String.join("", headers) + "\r\n", null);
	}

	String post(String path, String form) throws Exception {
		return http("POST " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: " + form.length() + "\r\n\r\n" + form + "\r\n", null);
	}

	/** The page's upload form; split sends the body in a later write, as after Expect: 100-continue. */
	String upload(String folder, String name, byte[] data, boolean split) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		String head = "POST " + folder + "?file=" + name + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
				+ "Content-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: " + body.size() + "\r\n\r\n";
		if (split) return http(head, body.toByteArray());
		byte[] whole = new byte[head.length() + body.size()];
		System.arraycopy(head.getBytes("ISO-8859-1"), 0, whole, 0, head.length());
		System.arraycopy(body.toByteArray(), 0, whole, head.length(), body.size());
		return http(new String(whole, "ISO-8859-1"), null);
	}
}
