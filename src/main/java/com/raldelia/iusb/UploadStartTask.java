package com.raldelia.iusb;

class UploadStartTask implements Runnable {
    final RequestHandler owner;
    private final long fileSize;
    String fileName;

    UploadStartTask(RequestHandler finalRequestHandler, long finalSize) {
        this.owner = finalRequestHandler;
        this.fileSize = finalSize;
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
