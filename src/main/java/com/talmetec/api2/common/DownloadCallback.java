/*
 * Base download hooks whose defaults allow both download and install and ignore every event;
 * subclasses override what they need.
 */
package com.talmetec.api2.common;

import com.talmetec.api2.model.ApiError;

/** Called on the main thread; id names the download. */
public class DownloadCallback {

    /**
     * Returning false makes download return before any event fires.
     */
    public boolean shouldDownload() {
        return true;
    }

    public void onStartDownload() {
    }

    public void onDownloading() {
    }

    public void onDownloadCompleted(long id) {
    }

    public void onDownloadFailed(long id, ApiError e) {
    }

    public boolean shouldInstall() {
        return true;
    }

    public void onStartInstall(long id) {
    }

    public void onInstallFailed(long id, ApiError e) {
    }

    public void onInstalled(long id) {
    }
}
