package com.raldelia.iusb;

class DownloadFinishTask implements Runnable {
    final Response owner;
    private final String uri;

    DownloadFinishTask(Response finalResponse, String finalUri) {
        this.owner = finalResponse;
        this.uri = finalUri;
    }

    @Override
    public void run() {
        HttpServer.mainActivity.updateTransfer(3, this.uri, 0, 0);
        HttpServer.mainActivity.onTransferFinished();
    }
}
