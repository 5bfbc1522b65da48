package com.raldelia.iusb;

class DownloadProgressTask implements Runnable {
    final Response owner;
    private final long size;
    private final long offset;
    private final String uri;

    DownloadProgressTask(Response finalResponse,
            String finalUri,
            long offset, long size) {
        this.owner = finalResponse;
        this.uri = finalUri;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(2, this.uri, this.offset, this.size);
    }
}
