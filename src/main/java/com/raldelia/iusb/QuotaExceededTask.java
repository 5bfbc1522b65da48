/*
 * Runnable posted by RequestHandler when the declared body exceeds free space; it reports
 * rejection code 1.
 */
package com.raldelia.iusb;

class QuotaExceededTask implements Runnable {
    final RequestHandler owner;

    QuotaExceededTask(RequestHandler requestHandler) {
        this.owner = requestHandler;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.onUploadRejected(1);
    }
}
