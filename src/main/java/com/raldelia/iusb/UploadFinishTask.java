/*
 * Runnable posted by RequestHandler after a multipart upload is written and truncated;
 * withFileName sets the name first, then run reports code 3 and signals that the transfer
 * finished.
 */
package com.raldelia.iusb;

class UploadFinishTask implements Runnable {
    final RequestHandler owner;
    String fileName;

    UploadFinishTask(RequestHandler requestHandler) {
        this.owner = requestHandler;
    }

    public Runnable withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(3, this.fileName, 0, 0);
        HttpServer.mainActivity.onTransferFinished();
    }
}
