package com.raldelia.iusb;

class SizeLimitTask implements Runnable {
    final RequestHandler owner;

    SizeLimitTask(RequestHandler finalRequestHandler) {
        this.owner = finalRequestHandler;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.onUploadRejected(2);
    }
}
