/*
 * Builds an HTTP/1.0 response from a status, MIME type and body stream, and send writes it to an
 * output stream. RequestHandler sets the request method before send. send then omits the body for
 * HEAD and, for GET transfers, posts DownloadStartTask, one DownloadProgressTask per chunk and
 * DownloadFinishTask to HttpServer.handler. Headers from addHeader are written as given, and a
 * Content-Length header also fixes how many body bytes are copied.
 */
package com.raldelia.iusb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * HTTP response. Return one of these from serve().
 */
public class Response {
    /**
     * Default constructor: response = HTTP_OK, mime = MIME_HTML and your
     * supplied message
     */
    public Response(String textHtml) {
        this(HttpStatus.OK, "text/html", textHtml);
    }

    /**
     * Sends an error message as a plain-text HTTP response.
     */
    public static void sendError(final OutputStream stream, final HttpStatus status, final String message) {
        // No request method is set here, so the GET-only download events never fire for error
        // replies.
        new Response(status, "text/plain", message).send(stream, "/", "/");
    }

    private HttpStatus status;
    private String mimeType;
    private InputStream data;
    private HttpMethod method;
    /**
     * Keys are case-sensitive: only the exact names "Date" and "Content-Length" change what send
     * does.
     */
    private Map headers = new HashMap();

    /**
     * Constructor for a response whose body is read from the given stream.
     */
    public Response(final HttpStatus status, final String mimeType, final InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    /**
     * Basic constructor.
     */
    public Response(final HttpStatus status, final String mimeType, final String text) {
        this.status = status;
        this.mimeType = mimeType;
        try {
            // Null text leaves data null, so send writes the headers only.
            this.data = text != null ? new ByteArrayInputStream(text.getBytes("UTF-8")) : null;
        } catch (UnsupportedEncodingException uee) {
        }
    }

    /**
     * Sends given response to the socket.
     */
    void send(final OutputStream outputStream, final String filename, final String uri) {
        String mime = this.mimeType;
        SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            if (this.status == null) {
                // Error is not an Exception, so it escapes the catch below, and the finally block
                // still closes data.
                throw new Error("sendResponse(): Status can't be null.");
            }

            PrintWriter pw = new PrintWriter(outputStream);
            pw.print("HTTP/1.0 " + this.status.getDescription() + " \r\n");

            if (mime != null) {
                pw.print("Content-Type: " + mime + "\r\n");
            }

            // A Date header added through addHeader replaces the generated one.
            if (headers == null || headers.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }

            if (headers != null) {
                Iterator keys = headers.keySet().iterator();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = (String) headers.get(key);
                    pw.print(key + ": " + value + "\r\n");
                }
            }

            // The blank line ends the headers; the writer is flushed before the body because body
            // bytes go straight to outputStream and bypass the writer's buffer.
            pw.print("\r\n");
            pw.flush();

            if (this.method != HttpMethod.HEAD && this.data != null) {
                int read = 0;
                byte[] buff = new byte[16384];
                // available() is an int, so a file's length comes from its Content-Length
                String contentLength = (String) headers.get("Content-Length");
                long size = contentLength != null ? Long.parseLong(contentLength) : this.data.available();
                long remaining = size;
                boolean isTransfer = HttpServer.mainActivity.isTransfer(filename, uri);

                if (this.method == HttpMethod.GET && isTransfer) {
                    HttpServer.handler.post(new DownloadStartTask(this, filename, remaining));
                }

                while (remaining > 0) {
                    // Each read asks for at most min(remaining, 16384) bytes, so for size 40000
                    // the offsets reported are 16384, 32768 and 40000; a short stream ends the
                    // loop early.
                    read = this.data.read(buff, 0, remaining > buff.length ? buff.length : (int) remaining);
                    if (read <= 0) {
                        break;
                    }

                    outputStream.write(buff, 0, read);

                    remaining -= read;
                    long offset = size - remaining;
                    if (this.method == HttpMethod.GET && isTransfer) HttpServer.handler.post(new DownloadProgressTask(this, filename, offset, size));
                }

                // Posted even when the loop stopped early at end of stream.
                if (this.method == HttpMethod.GET && isTransfer) {
                    HttpServer.handler.post(new DownloadFinishTask(this, filename));
                }
            }

            outputStream.flush();
            // Any exception is swallowed, and output is closed only when writing succeeded.
            outputStream.close();
        } catch (Exception ioe) {
        } finally {
            try {
                if (this.data != null) {
                    this.data.close();
                }
            } catch (IOException e) {}
        }
    }

    public void setRequestMethod(HttpMethod method) {
        // Must be called before send; null counts as a non-HEAD method, so the body is written
        // without download events.
        this.method = method;
    }

    /**
     * Adds given line to the header.
     */
    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }
}
