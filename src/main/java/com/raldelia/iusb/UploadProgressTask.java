package com.raldelia.iusb;

class UploadProgressTask implements Runnable {
    final RequestHandler owner;
    private final long offset;
    private final long total;

    UploadProgressTask(RequestHandler finalRequestHandler,
            long finalOffset,
            long finalTotal) {
        this.owner = finalRequestHandler;
        this.offset = finalOffset;
        this.total = finalTotal;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateUploadProgress(this.offset, this.total);
    }
}
