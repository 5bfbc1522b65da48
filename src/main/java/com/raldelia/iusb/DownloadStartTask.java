/*
 * Runnable posted by Response.send before a GET body is written; it reports code 2 with offset 0
 * and the full length to send.
 */
package com.raldelia.iusb;

class DownloadStartTask implements Runnable {
    final Response owner;
    private final long length;
    private final String uri;

    DownloadStartTask(Response response, String uri, long length) {
        this.owner = response;
        this.uri = uri;
        this.length = length;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(2, this.uri, 0, this.length);
    }
}
