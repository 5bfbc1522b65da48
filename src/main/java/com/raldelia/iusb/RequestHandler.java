/*
 * Reads one HTTP request from input, stores any body on disk, and writes the reply that
 * server.serve returns to output. run reads up to 8192 bytes until the header end, parses the
 * request line and headers, and checks the declared size against free space and the configured
 * limit. It then streams the body either into a multipart upload's destination file or into a task
 * file. Progress goes to HttpServer.handler as task objects, and the decoded maps plus saved paths
 * go to serve. Errors send a reply and then throw InterruptedException to abort, and every path
 * ends in taskQueue.finish().
 */
package com.raldelia.iusb;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Handles one session, i.e. parses the HTTP request and returns the response.
 */
public class RequestHandler implements Runnable {
    private final InputStream input;
    private final OutputStream output;
    /**
     * Supplies the names of the files that bodies are written to; finish() is called once at the
     * end of run, whatever the outcome.
     */
    private final TaskQueue taskQueue;
    /**
     * Used to URL-decode the request and to produce the Response.
     */
    final HttpServer server;

    public RequestHandler(HttpServer server, TaskQueue taskQueue, InputStream inputStream, OutputStream outputStream) {
        this.server = server;
        this.taskQueue = taskQueue;
        this.input = inputStream;
        this.output = outputStream;
    }

    /**
     * Returns the index just after the first CRLFCRLF in buf[0..rlen), or 0 if there is none; for
     * "GET / HTTP/1.0\r\n\r\n" (18 bytes) the match starts at 14 and 18 is returned.
     */
    private int findHeaderEnd(final byte[] buf, int rlen) {
        int splitbyte = 0;
        while (splitbyte + 3 < rlen) {
            if (buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' && buf[splitbyte + 3] == '\n') {
                return splitbyte + 4;
            }
            splitbyte++;
        }
        return 0;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first; the appended
     * separator keeps /data/store2 from matching base /data/store, and base itself does not count
     * as within.
     */
    private boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Returns Long.MAX_VALUE when the header is absent or not a number, and run treats that value
     * as an unknown length; the key is lowercase because parseRequest lowercases header names.
     */
    private long parseContentLength(Map headers) {
        long contentLength = Long.MAX_VALUE;
        String contentLengthString = (String) headers.get("content-length");
        if (contentLengthString != null)
            try {
                contentLength = Long.parseLong(contentLengthString);
            } catch (NumberFormatException ex) {}

        return contentLength;
    }

    /**
     * Opens a new task file read-write; any failure yields null.
     */
    private RandomAccessFile openUploadFile() {
        RandomAccessFile randomAccessFile = null;
        try {
            Task task = taskQueue.createTask();
            randomAccessFile = new RandomAccessFile(task.getName(), "rw");
        } catch (Exception e) {}

        return randomAccessFile;
    }

    /**
     * Writes len bytes of b, starting at offset, into a new task file and returns its name;
     * returns an empty string when len is 0 or less or when writing fails.
     */
    private String saveBuffer(ByteBuffer b, int offset, int len) {
        String temp = "";

        if (len > 0) {
            try {
                Task task = taskQueue.createTask();
                FileOutputStream fstream = new FileOutputStream(task.getName());
                FileChannel fc = fstream.getChannel();

                // A duplicate leaves the caller's position and limit untouched, and the slice then
                // covers exactly offset to offset + len.
                ByteBuffer bf = b.duplicate();
                bf.position(offset).limit(offset + len);
                fc.write(bf.slice());
                fstream.close();
                temp = task.getName();
            } catch (Exception e) {}
        }

        return temp;
    }

    /**
     * Puts the method and decoded uri into pre, query parameters into parms and headers into
     * headers. On a syntax or read error it sends the error reply first, then throws
     * InterruptedException so run aborts without a second response. An empty stream leaves pre
     * empty, and run then rejects the request because the method is null.
     */
    private void parseRequest(BufferedReader in, Map pre, Map parms, Map headers) throws InterruptedException {
        try {
            String inLine = in.readLine();
            if (inLine != null) {
                StringTokenizer st = new StringTokenizer(inLine);
                if (!st.hasMoreTokens()) {
                    Response.sendError(this.output, HttpStatus.BAD_REQUEST, "BAD REQUEST: Syntax error. Usage: GET /example/file.html");
                    throw new InterruptedException();
                }

                pre.put("method", st.nextToken());

                if (!st.hasMoreTokens()) {
                    Response.sendError(this.output, HttpStatus.BAD_REQUEST, "BAD REQUEST: Missing URI. Usage: GET /example/file.html");
                    throw new InterruptedException();
                }

                String uri = st.nextToken();

                // Decode parameters from the URI
                int qmi = uri.indexOf('?');
                // The split happens on the raw text before decoding, so an encoded %3F stays part
                // of the path instead of starting a query.
                if (qmi >= 0) {
                    decodeParams(uri.substring(qmi + 1), parms);
                    uri = server.urlDecode(uri.substring(0, qmi));
                } else {
                    uri = server.urlDecode(uri);
                }

                // If there's another token, it's protocol version,
                // followed by HTTP headers. Ignore version but parse headers.
                if (st.hasMoreTokens()) {
                    // Headers are read only when a protocol token follows the URI, and they end at
                    // the first blank line or at end of input.
                    String line = in.readLine();
                    while (line != null && line.trim().length() > 0) {
                        int pos = line.indexOf(':');
                        if (pos >= 0) {
                            // Names are trimmed and lowercased and values trimmed; a repeated
                            // header keeps its last value, and lines without a colon are dropped.
                            headers.put(line.substring(0, pos).trim().toLowerCase(), line.substring(pos + 1).trim());
                        }
                        line = in.readLine();
                    }
                }

                pre.put("uri", uri);
            }
        } catch (IOException ioe) {
            Response.sendError(this.output, HttpStatus.INTERNAL_ERROR, "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            throw new InterruptedException();
        }
    }

    /**
     * Splits on '&' and then at the first '=', decoding both sides and trimming the name, so
     * "a=1&b" gives a=1 and b="". A repeated name keeps its last value, and the undecoded string
     * is also stored under NanoHttpd.QUERY_STRING.
     */
    private void decodeParams(String params, Map parms) {
        if (params == null) {
            parms.put("NanoHttpd.QUERY_STRING", "");
            return;
        }

        parms.put("NanoHttpd.QUERY_STRING", params);
        StringTokenizer st = new StringTokenizer(params, "&");
        while (st.hasMoreTokens()) {
            String e = st.nextToken();
            int sep = e.indexOf('=');
            if (sep >= 0) {
                parms.put(server.urlDecode(e.substring(0, sep)).trim(), server.urlDecode(e.substring(sep + 1)));
            } else {
                parms.put(server.urlDecode(e).trim(), "");
            }
        }
    }
    /**
     * Handles one session, i.e. parses the HTTP request
     * and returns the response.
     */
    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        MappedByteBuffer mapped = null;
        BufferedReader bis = null;
        int rlen;

        try {
            if (this.input == null) return;

            byte[] buf = new byte[8192];
            int splitbyte = 0;
            rlen = 0;
            {
                // Reads until the header terminator is in buf or the stream ends; once buf is
                // full, the zero-length read returns 0 and the loop stops with splitbyte 0. Any
                // bytes after splitbyte are the start of the body.
                int read = this.input.read(buf, 0, 8192);
                while (read > 0) {
                    rlen += read;
                    splitbyte = findHeaderEnd(buf, rlen);
                    if (splitbyte > 0)
                        break;
                    read = this.input.read(buf, rlen, 8192 - rlen);
                }
            }

            // Parses only the bytes read so far; body bytes in this range lie past the blank line,
            // so parseRequest never reads them.
            BufferedReader hin = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf, 0, rlen)));
            Map pre = new HashMap();
            Map parms = new HashMap();
            Map headers = new HashMap();
            // Receives saved paths: "file" for a multipart destination and "content" for a PUT
            // body.
            Map files = new HashMap();

            parseRequest(hin, pre, parms, headers);

            HttpMethod method = HttpMethod.fromString((String) pre.get("method"));

            if (method == null) {
                Response.sendError(this.output, HttpStatus.BAD_REQUEST,
                        "BAD REQUEST: Syntax error.");
                throw new InterruptedException();
            }

            String uri = (String) pre.get("uri");
            long size;

            String boundary = "";
            String allPath = "";

            String filename = "";

            FileOutputStream fos = null;

            if (HttpMethod.POST.equals(method)) {
                if (parms.get("file") != null) {
                    filename = (String) parms.get("file");
                    String contentType = (String) headers.get("content-type");
                    String boundaryExp = "boundary=";
                    // For "multipart/form-data; boundary=\"xyz\"; x=1" the value runs from after
                    // "boundary=" to the next ';', and the surrounding quotes are removed, giving
                    // xyz.
                    int start = contentType.indexOf(boundaryExp) + boundaryExp.length();
                    int end = contentType.indexOf(';', start);
                    if (end < 0) end = contentType.length();
                    boundary = contentType.substring(start, end);
                    if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }

                    Iterator itr = parms.keySet().iterator();

                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        if ("file".equals(key)) {
                            // The destination is storagePath, then the decoded URI, then the file
                            // parameter as given; storage /s, uri /docs/ and file a.txt give
                            // /s/docs/a.txt.
                            allPath = MainActivity.storagePath + uri + parms.get(key);
                            break;
                        }
                    }

                    final File destination = new File(allPath);
                    // Refuses a destination that canonicalises outside storagePath, such as a file
                    // parameter of ../x.
                    if (!isWithin(new File(String.valueOf(MainActivity.storagePath)), destination)) {
                        Response.sendError(this.output, HttpStatus.BAD_REQUEST, "BAD REQUEST: Invalid file path.");
                        throw new InterruptedException();
                    }
                }
            } else if (HttpMethod.GET.equals(method)) {
                // The name used for transfer events is the last path segment: /docs/a.txt gives
                // a.txt, and a path ending in / gives an empty name.
                int lastIndex = uri.lastIndexOf("/");

                if (lastIndex > -1) filename = uri.substring(lastIndex + 1);
                else filename = uri;
            }

            size = parseContentLength(headers);

            long totalSize;
            // An unknown length becomes 0, which also skips both size checks below.
            if (size == 0x7FFFFFFFFFFFFFFFl) totalSize = 0;
            else totalSize = size;
            long available = AppUtils.getAvailableSpace(AppUtils.getRootDirectory(HttpServer.mainActivity));
            // A stored item of 9999 turns the limit off. Otherwise item 100 gives max 102400, and
            // since the size is compared in 1024-byte units, a body over 102400 * 1024 bytes is
            // refused.
            long max = AppUtils.getItem(AppUtils.appContext) == 9999 ? -1 : AppUtils.getItem(AppUtils.appContext) * 1024;
            boolean uploadable = true;

            if (totalSize > 0) {
                // The size is compared with available in whole 1024-byte units.
                if (totalSize / 1024 > available) {
                    HttpServer.handler.post(new QuotaExceededTask(this));
                    uploadable = false;
                } else if (max > 0 && totalSize / 1024 > max) {
                    HttpServer.handler.post(new SizeLimitTask(this));
                    uploadable = false;
                }
            }

            // A rejected upload skips reading the body but is still served
            if (uploadable) {
                long extraBytes = 0;
                if (allPath.length() > 0) {
                    fos = new FileOutputStream(allPath);
                    // After Expect: 100-continue or a split write, the part headers come in later reads
                    while (rlen < buf.length && !new String(buf, splitbyte, rlen - splitbyte, "ISO-8859-1").contains("\r\n\r\n")) {
                        int read = this.input.read(buf, rlen, buf.length - rlen);
                        if (read <= 0) break;
                        rlen += read;
                    }
                    int sequence = splitbyte;
                    int bodyStartOffset = 0;

                    // Finds the blank line that ends the part headers and sets bodyStartOffset to
                    // the index just after it.
                    while (sequence < rlen - 3) {
                        if (buf[sequence++] != '\r') continue;
                        if (buf[sequence++] != '\n') continue;
                        if (buf[sequence++] != '\r') continue;
                        if (buf[sequence++] != '\n') continue;
                        bodyStartOffset = sequence;
                        break;
                    }

                    // Everything after the part headers is written, including any closing boundary
                    // already read, and it is cut off later by truncating to totalSize -
                    // extraBytes. With part headers from 200 to 300, boundary abc and
                    // Content-Length 1111, extraBytes is 100 + 3 + 8 = 111 and the file keeps 1000
                    // bytes; the 8 counts the CRLF and two dashes before the boundary and the two
                    // dashes and CRLF after it.
                    fos.write(buf, bodyStartOffset, rlen - bodyStartOffset);

                    // Bytes that are not file content: the part headers and the closing boundary line
                    extraBytes = bodyStartOffset - splitbyte + boundary.length() + 8;
                } else {
                    // With no multipart destination, the whole body goes into a task file,
                    // starting with the bytes already in buf.
                    randomAccessFile = openUploadFile();
                    if (splitbyte < rlen) {
                        randomAccessFile.write(buf, splitbyte, rlen - splitbyte);
                    }
                }

                // rlen includes the bytes read by the part-header loop, so all of them count as
                // consumed: Content-Length 5000 with splitbyte 300 and rlen 1300 leaves 4000 to
                // read. With no body buffered, a missing header end or unknown length means
                // nothing more is read. With body buffered and an unknown length, size stays near
                // Long.MAX_VALUE, and the loop reads until end of stream.
                if (splitbyte < rlen) {
                    size -= rlen - splitbyte;
                } else if (splitbyte == 0 || size == 0x7FFFFFFFFFFFFFFFl) {
                    size = 0;
                }

                boolean isTransfer = HttpServer.mainActivity.isTransfer(filename, uri);

                // The start event is posted only when more body remains and mainActivity treats
                // this name and URI as a transfer.
                if (size > 0 && isTransfer) {
                    HttpServer.handler.post(new UploadStartTask(this, totalSize).withFileName(filename));
                }

                final int bufsize = 8192;
                // A fresh buffer is used; rlen now counts only the latest read, and -1 ends the
                // loop.
                buf = new byte[bufsize];
                rlen = 0;
                int uploadCount = 0;

                while (rlen >= 0 && size > 0) {
                    rlen = this.input.read(buf, 0, bufsize);
                    if (rlen > 0) {
                        if (allPath.length() > 0) {
                            fos.write(buf, 0, rlen);
                        } else {
                            randomAccessFile.write(buf, 0, rlen);
                        }
                    }

                    size -= rlen;
                    if (size < 0) {
                        size = 0;
                    }

                    // Bytes received so far, measured against the declared total.
                    long offset = totalSize - size;
                    // Re-reads the task file from its start, reading lines up to the first blank
                    // one and taking the name from a line containing filename="; it then seeks
                    // back to the end so later writes append.
                    if (filename.equals("/")) {
                        mapped = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, randomAccessFile.length());
                        randomAccessFile.seek(0);
                        FileInputStream mfin = new FileInputStream(randomAccessFile.getFD());
                        bis = new BufferedReader(new InputStreamReader(mfin));
                        String line = null;
                        while (true) {
                            line = bis.readLine().trim();
                            if (line.indexOf("filename=\"") != -1) {
                                int closingQuote = line.lastIndexOf("\"");
                                if (closingQuote == -1) {
                                    closingQuote = line.length() - 1;
                                }

                                // 10 is the length of filename="; for filename="a.txt" the name
                                // runs up to the last quote, giving a.txt.
                                filename = line.substring(line.indexOf("filename=\"") + 10, closingQuote);
                                break;
                            }
                            if (line.length() == 0) {
                                break;
                            }
                        }
                        randomAccessFile.seek(randomAccessFile.length());
                        mfin.close();
                        bis.close();
                    }

                    // uploadCount cycles from 0 to 4, so progress is posted on the first read and
                    // on every fifth one after it.
                    if (isTransfer && uploadCount == 0) {
                        HttpServer.handler.post(new UploadProgressTask(this, offset, totalSize));
                    }

                    uploadCount++;
                    if (uploadCount > 4) uploadCount = 0;
                }

                if (allPath.length() > 0) {
                    final FileChannel outChannel = fos.getChannel();
                    // Removes the part headers and closing boundary counted in extraBytes, so only
                    // the file content remains.
                    outChannel.truncate(totalSize - extraBytes);
                    fos.close();
                    files.put("file", allPath);
                    // Posted whether or not the upload counted as a transfer.
                    HttpServer.handler.post(new UploadFinishTask(this).withFileName(filename));
                } else {
                    // The task file is mapped for the PUT branch and reopened from its start as
                    // bis for reading a form body.
                    mapped = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, randomAccessFile.length());
                    randomAccessFile.seek(0);
                    FileInputStream mfin = new FileInputStream(randomAccessFile.getFD());
                    bis = new BufferedReader(new InputStreamReader(mfin));
                }
            }

            if (HttpMethod.POST.equals(method)) {
                String contentType = "";
                String contentTypeHeader = (String) headers.get("content-type");

                StringTokenizer st = null;
                if (contentTypeHeader != null) {
                    // Only the first token, the media type, is compared; the tokenizer is kept so
                    // that the next token can be checked for the boundary.
                    st = new StringTokenizer(contentTypeHeader, ",; ");
                    if (st.hasMoreTokens()) {
                        contentType = st.nextToken();
                    }
                }

                if ("multipart/form-data".equalsIgnoreCase(contentType)) {
                    // Handle multipart/form-data
                    if (!st.hasMoreTokens()) {
                        // A multipart body needs a parameter after the media type, and without one
                        // the request is refused, even though its body has already been stored.
                        Response.sendError(this.output, HttpStatus.BAD_REQUEST,
                                "BAD REQUEST: Content type is multipart/form-data but boundary missing. Usage: GET /example/file.html");
                        throw new InterruptedException();
                    }
                } else if (bis != null) {
                    // Handle application/x-www-form-urlencoded
                    String postLine = "";
                    char pbuf[] = new char[512];
                    int read = bis.read(pbuf);
                    // Reads 512-char chunks until end of stream or until the text ends with CRLF;
                    // the trimmed result is decoded like a query string, so its names overwrite
                    // query parameters of the same name.
                    while (read >= 0 && !postLine.endsWith("\r\n")) {
                        postLine += String.valueOf(pbuf, 0, read);
                        read = bis.read(pbuf);
                    }
                    postLine = postLine.trim();
                    decodeParams(postLine, parms);
                }
            } else if (HttpMethod.PUT.equals(method) && mapped != null) {
                // Copies the whole task file into another task file and passes that name under
                // content; an empty body gives an empty string.
                files.put("content", saveBuffer(mapped, 0, mapped.limit()));
            }

            // Ok, now do the serve()

            Response r = server.serve(uri, method, headers, parms, files);
            if (r == null) {
                Response.sendError(this.output, HttpStatus.INTERNAL_ERROR, "SERVER INTERNAL ERROR: Serve() returned a null response.");
                throw new InterruptedException();
            } else {
                // The method must be set before send, so that HEAD omits the body and GET
                // transfers post download events.
                r.setRequestMethod(method);
                r.send(this.output, filename, uri);
            }

            if (bis != null)
                bis.close();

            this.input.close();
        } catch (IOException ioe) {
        } catch (InterruptedException ie) {
        } catch (Exception e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }

            // Sits in finally, so it runs once per request, even after the early return for null
            // input or a swallowed exception.
            taskQueue.finish();
        }
    }
}
