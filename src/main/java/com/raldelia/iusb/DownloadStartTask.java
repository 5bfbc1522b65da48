package com.raldelia.iusb;

class DownloadStartTask implements Runnable {
    final Response owner;
    private final long length;
    private final String uri;

    DownloadStartTask(Response finalResponse, String finalUri, long finalLength) {
        this.owner = finalResponse;
        this.uri = finalUri;
        this.length = finalLength;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(2, this.uri, 0, this.length);
    }
}
