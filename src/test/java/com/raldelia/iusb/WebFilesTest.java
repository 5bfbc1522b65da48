/*
 * Exercises the file server with real HTTP requests against the phone and card folders. It covers
 * the listing page, escaping of names in markup, downloads with ranges, ETags, missing files and
 * paths above the root, a file over 2 GB, uploads against the size limit and free space, rename
 * and delete kept inside the root, and switching the root to the other volume. Files are made on
 * disk before start() so the first listing already holds them. idle() comes before each check of
 * the screen or a toast, so that work posted to the main looper has run.
 */
package com.raldelia.iusb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class WebFilesTest extends AppCase {
	/**
	 * Writes the text as UTF-8, replacing any file of that name, and returns the file so tests can
	 * check it later.
	 */
	private File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void listingShowsFoldersFilesSpaceRootsAndUploadForm() throws Exception {
		write(phone, "a.txt", "hello");
		write(phone, ".secret", "x");
		new File(phone, "sub").mkdir();
		start();
		String page = get("/");
		assertTrue(page.startsWith("HTTP/1.0 200 OK"));
		// Folders are listed with a trailing slash. "a.txt" holds 5 bytes, so its size reads "5
		// Bytes".
		assertTrue(page.contains("sub/</span>"));
		assertTrue(page.contains("a.txt</u>") && page.contains("5 Bytes"));
		// The rename link carries the absolute path; "/+" allows one or more slashes between the
		// root path and the name.
		assertTrue(Pattern.compile("actionRename\\('" + phone.getPath() + "/+a.txt'\\)").matcher(page).find());
		// Dot files and the app's own iUSB folder must not appear in the listing.
		assertFalse(page.contains(".secret") || page.contains("iUSB/</span>"));
		assertTrue(page.contains("enctype='multipart/form-data'"));
		assertTrue(page.contains("actionChangeRootDirectory('" + card.getPath() + "')"));
		// Free and total space must show as two sizes with a K, M, G or T unit, separated by " /
		// ".
		assertTrue(Pattern.compile("[0-9.]+ ?[KMGT]B / [0-9.]+ ?[KMGT]B").matcher(page).find());
		// The page images are written under iUSB/.iUSB_images in the root and served from there as
		// PNG.
		assertTrue(new File(phone, "iUSB/.iUSB_images/btn_upload.png").isFile());
		assertTrue(get("/iUSB/.iUSB_images/logo.png").contains("Content-Type: image/png"));
		// A folder asked for without its trailing slash is redirected to the slash form.
		assertTrue(get("/sub").contains("Location: /sub/"));
	}

	@Test
	public void listingShowsMarkupInNamesAsText() throws Exception {
		// The ampersand and angle brackets must come out as entities in the folder heading, in the
		// listing and inside the rename link. The raw text must not appear anywhere in the page.
		write(phone, "Tom & Jerry <2>.txt", "x");
		new File(phone, "<draft>").mkdir();
		start();
		String page = get("/<draft>/");
		assertTrue(page.contains(": /&lt;draft&gt;/</b>") && !page.contains("<draft>"));
		page = get("/");
		assertTrue(page.contains("&lt;draft&gt;/</span>") && page.contains("Tom &amp; Jerry &lt;2&gt;.txt</u>"));
		assertTrue(page.contains("/Tom &amp; Jerry &lt;2&gt;.txt')\"><img"));
		assertFalse(page.contains("<draft>") || page.contains("<2>"));
	}

	@Test
	public void downloadSendsTheFileAndShowsTheTransferWithSoundIfOn() throws Exception {
		write(phone, "a.txt", "hello world");
		// Registering media info for the default notification sound lets the shadow player prepare
		// it. A nonzero ring volume keeps the sound audible, and the create listener records each
		// player, so the list size counts the sounds played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		start();
		String response = get("/a.txt");
		assertTrue(response.startsWith("HTTP/1.0 200 OK"));
		// "hello world" is 11 bytes, and it must follow the blank line that ends the headers.
		assertTrue(response.contains("Content-Length: 11") && response.endsWith("\r\n\r\nhello world"));
		idle();
		assertEquals("a.txt", text(R.id.text_transfer_file));
		assertEquals(context.getString(R.string.transfer_done), text(R.id.text_transfer_state));
		assertTrue(sounds.size() == 1 && sounds.get(0).isPlaying());

		AppUtils.setSound(context, 0);
		get("/a.txt");
		idle();
		// With sound set to 0, a second download creates no new player.
		assertEquals(1, sounds.size());
	}

	@Test
	public void downloadAnswersRangesEtagsMissingFilesAndParentPaths() throws Exception {
		write(phone, "a.txt", "hello world");
		start();
		// Ranges are inclusive: bytes 6 to 10 of the 11-byte file are the 5 bytes "world". An end
		// past the file, such as 99, is cut to 10, giving the same range and a length of 5.
		String range = get("/a.txt", "Range: bytes=6-10\r\n");
		assertTrue(range.startsWith("HTTP/1.0 206 Partial Content"));
		assertTrue(range.contains("Content-Range: bytes 6-10/11") && range.endsWith("\r\n\r\nworld"));
		range = get("/a.txt", "Range: bytes=6-99\r\n");
		assertTrue(range.contains("Content-Range: bytes 6-10/11") && range.contains("Content-Length: 5\r\n"));
		// The ETag of a full download, sent back in If-None-Match, must give 304.
		String etag = get("/a.txt").replaceAll("(?s).*ETag: ([0-9a-f]+).*", "$1");
		assertTrue(get("/a.txt", "If-None-Match: " + etag + "\r\n").startsWith("HTTP/1.0 304"));
		assertTrue(get("/missing.txt").startsWith("HTTP/1.0 404"));
		assertTrue(get("/..").startsWith("HTTP/1.0 403"));
		// A path that climbs above the root gets 403, even when it passes through a folder that
		// does not exist.
		assertTrue(get("/sub/../..").startsWith("HTTP/1.0 403"));
	}

	@Test
	public void downloadOfAFileOver2GbSendsItsBody() throws Exception {
		try (RandomAccessFile huge = new RandomAccessFile(new File(phone, "huge.bin"), "rw")) {
			// 2^31 + 10 = 2147483658 bytes, just past the largest int, so the length must be
			// handled as a long.
			huge.setLength((1L << 31) + 10);
		}
		start();
		// A raw socket reads only the head and one body byte instead of the whole 2 GB. The head
		// is read one byte at a time until the blank line, so the body stays unread in the stream.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write("GET /huge.bin HTTP/1.1\r\nRange: bytes=0-\r\n\r\n".getBytes("ISO-8859-1"));
			InputStream in = socket.getInputStream();
			String head = "";
			while (!head.endsWith("\r\n\r\n")) head += (char) in.read();
			assertTrue(head.contains("Content-Length: 2147483658\r\n"));
			assertEquals(0, in.read());
		}
	}

	@Test
	public void uploadStoresTheSentBytesAndRedirectsToTheFolder() throws Exception {
		new File(phone, "sub").mkdir();
		start();
		byte[] data = new byte[300];
		// The fixed seed makes the 300 bytes the same on every run.
		new Random(1).nextBytes(data);
		assertTrue(upload("/sub/", "small.bin", data, false).contains("Location: /sub/"));
		assertArrayEquals(data, Files.readAllBytes(new File(phone, "sub/small.bin").toPath()));
		idle();
		assertEquals("small.bin", text(R.id.text_transfer_file));
		assertEquals(context.getString(R.string.transfer_done), text(R.id.text_transfer_state));
	}

	@Test
	public void uploadBodyAfterTheHeadersIsStoredWhole() throws Exception {
		// Item 9999 is set both locally and on the API server so that the 3 MB + 17 byte upload is
		// not refused. In the limit test, item 1 refuses 1.5 MB.
		AppUtils.setItem(context, 9999);
		new ApiClient().setItem(DEVICE_ID, context.getPackageName(), 9999, "", "", "");
		start();
		byte[] small = "a few bytes".getBytes("UTF-8");
		upload("/", "later.txt", small, true);
		assertArrayEquals(small, Files.readAllBytes(new File(phone, "later.txt").toPath()));
		byte[] large = new byte[3 * 1024 * 1024 + 17];
		new Random(2).nextBytes(large);
		upload("/", "large.bin", large, true);
		assertArrayEquals(large, Files.readAllBytes(new File(phone, "large.bin").toPath()));
	}

	@Test
	public void uploadOverTheLimitOrTheFreeSpaceIsRefused() throws Exception {
		File keep = write(phone, "keep.txt", "keep me");
		AppUtils.setItem(context, 1);
		start();
		// 1536 KB is over the limit that item 1 gives. The first upload reuses keep.txt's name,
		// and its old content must still be there at the end.
		upload("/", "keep.txt", new byte[1536 * 1024], false);
		upload("/", "big.bin", new byte[1536 * 1024], false);
		idle();
		assertEquals(context.getString(R.string.upload_over_limit), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(phone, "big.bin").exists());

		// The phone volume is reported as 100 blocks with only 1 free and available, so an 8 KB
		// upload no longer fits.
		ShadowStatFs.registerStats(phone, 100, 1, 1);
		upload("/", "keep.txt", new byte[8 * 1024], false);
		upload("/", "full.bin", new byte[8 * 1024], false);
		idle();
		assertEquals(context.getString(R.string.upload_no_space), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(phone, "full.bin").exists());
		for (String method : new String[] {"POST", "PUT"}) {
			// A POST or PUT that declares 2,000,000 bytes but sends no body must still get 200,
			// and nothing may be written over keep.txt.
			assertTrue(http(method + " / HTTP/1.1\r\nContent-Length: 2000000\r\n\r\n", null).startsWith("HTTP/1.0 200 OK"));
		}
		assertEquals("keep me", new String(Files.readAllBytes(keep.toPath()), "UTF-8"));
	}

	@Test
	public void renameMovesAFileInsideTheRoot() throws Exception {
		File a = write(phone, "a.txt", "hello");
		start();
		// from and to are absolute paths, both inside the phone root.
		String response = post("/", "action=rename&from=" + a.getPath() + "&to=" + phone.getPath() + "/c.txt");
		assertTrue(response.contains("Location: /"));
		assertFalse(a.exists());
		assertEquals("hello", new String(Files.readAllBytes(new File(phone, "c.txt").toPath()), "UTF-8"));
	}

	@Test
	public void deleteRemovesAFileInsideTheRoot() throws Exception {
		File b = write(phone, "b.txt", "bye");
		start();
		assertTrue(post("/", "action=delete&fileName=" + b.getPath()).contains("Location: /"));
		assertFalse(b.exists());
	}

	@Test
	public void renameAndDeleteLeaveFilesOutsideTheRoot() throws Exception {
		File outside = write(temp.getRoot(), "outside.txt", "keep");
		File a = write(phone, "a.txt", "hello");
		start();
		// Three requests must do nothing: a delete of a file outside the root, a rename whose
		// target is outside it, and a rename to an empty target.
		post("/", "action=delete&fileName=" + outside.getPath());
		post("/", "action=rename&from=" + a.getPath() + "&to=" + temp.getRoot().getPath() + "/moved.txt");
		post("/", "action=rename&from=" + a.getPath() + "&to=");
		assertTrue(outside.exists() && a.exists());
		assertFalse(new File(temp.getRoot(), "moved.txt").exists());

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("action", "delete");
		parms.put("fileName", a.getPath());
		// A FileServer built directly with false as its last argument must leave the file in place
		// on a delete action, even inside its root.
		new FileServer(activity, null, 0, phone, false).serve("/", HttpMethod.POST, new HashMap(), parms, new HashMap());
		assertTrue(a.exists());
	}

	@Test
	public void changeRootServesTheOtherVolume() throws Exception {
		write(card, "card.txt", "sd");
		start();
		// Switching the root to the card changes the static storage path and the saved root
		// directory. After that, listing, uploads and the page images all go to the card.
		assertTrue(post("/", "action=change_root_directory&root_directory=" + card.getPath()).contains("Location: /"));
		assertEquals(card.getPath(), MainActivity.storagePath);
		assertEquals(card.getPath(), AppUtils.getRootDirectory(context));
		assertTrue(get("/").contains("card.txt</u>"));
		upload("/", "up.txt", "up".getBytes("UTF-8"), false);
		assertTrue(new File(card, "up.txt").isFile());
		assertTrue(new File(card, "iUSB/.iUSB_images/logo.png").isFile());
	}

	@Test
	public void changeRootRefusesAFolderThatIsNoVolume() throws Exception {
		start();
		// A plain folder that is not one of the volumes is refused, so the phone stays the root
		// both in memory and in the saved setting.
		post("/", "action=change_root_directory&root_directory=" + temp.getRoot().getPath());
		assertEquals(phone.getPath(), MainActivity.storagePath);
		assertEquals(phone.getPath(), AppUtils.getRootDirectory(context));
	}
}
