package com.raldelia.iusb;

class QuotaExceededTask implements Runnable {
    final RequestHandler owner;

    QuotaExceededTask(RequestHandler finalRequestHandler) {
        this.owner = finalRequestHandler;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.onUploadRejected(1);
    }
}
