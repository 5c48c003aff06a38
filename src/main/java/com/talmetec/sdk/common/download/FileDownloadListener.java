package com.talmetec.sdk.common.download;

import java.io.File;

/** Called on the download's thread, in this order; onError ends a download at any step. */
public interface FileDownloadListener {

    void onConnectSuccess();

    void onStartReadBytes();

    void onCompleted(File downloadFile);

    void onError(int error, String msg);
}
