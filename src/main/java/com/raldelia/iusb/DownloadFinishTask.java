/*
 * Runnable posted by Response.send once a GET body has been written; it reports state code 3 for
 * the name, then signals that the transfer finished.
 */
package com.raldelia.iusb;

class DownloadFinishTask implements Runnable {
    final Response owner;
    private final String uri;

    DownloadFinishTask(Response response, String uri) {
        this.owner = response;
        this.uri = uri;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(3, this.uri, 0, 0);
        HttpServer.mainActivity.onTransferFinished();
    }
}
