/*
 * Runnable posted by RequestHandler on every fifth body read of an upload; it forwards the bytes
 * received so far and the declared total, which is 0 when Content-Length was missing.
 */
package com.raldelia.iusb;

class UploadProgressTask implements Runnable {
    final RequestHandler owner;
    private final long offset;
    private final long total;

    UploadProgressTask(RequestHandler requestHandler,
            long offset,
            long total) {
        this.owner = requestHandler;
        this.offset = offset;
        this.total = total;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateUploadProgress(this.offset, this.total);
    }
}
