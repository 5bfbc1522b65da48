/*
 * Runnable posted by RequestHandler before it reads the rest of an upload body; withFileName must
 * be called before posting, because run reports code 1 with fileName, offset 0 and the declared
 * size.
 */
package com.raldelia.iusb;

class UploadStartTask implements Runnable {
    final RequestHandler owner;
    private final long fileSize;
    String fileName;

    UploadStartTask(RequestHandler requestHandler, long fileSize) {
        this.owner = requestHandler;
        this.fileSize = fileSize;
    }

    public Runnable withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(1, this.fileName, 0, this.fileSize);
    }
}
