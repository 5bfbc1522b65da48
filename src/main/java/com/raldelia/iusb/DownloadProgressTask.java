/*
 * Runnable posted by Response.send after each chunk of a GET body is written; it forwards code 2
 * with the bytes sent so far and the total size.
 */
package com.raldelia.iusb;

class DownloadProgressTask implements Runnable {
    /**
     * The Response whose send loop posted this task.
     */
    final Response owner;
    private final long size;
    private final long offset;
    private final String uri;

    DownloadProgressTask(Response response,
            String uri,
            long offset, long size) {
        this.owner = response;
        this.uri = uri;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(2, this.uri, this.offset, this.size);
    }
}
