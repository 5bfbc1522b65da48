/*
 * Runnable posted by RequestHandler when the declared body exceeds the configured maximum; it
 * reports rejection code 2.
 */
package com.raldelia.iusb;

class SizeLimitTask implements Runnable {
    final RequestHandler owner;

    SizeLimitTask(RequestHandler requestHandler) {
        this.owner = requestHandler;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.onUploadRejected(2);
    }
}
