/*
 * Downloads an APK into the app's apk folder, starts the system installer and waits for the
 * package to appear, reporting each stage to a DownloadCallback. FileDownloader runs the transfer
 * in the background, and its completion and error are posted to the main handler. Later stages
 * reuse the id handed out when the download began.
 */
package com.talmetec.api2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.talmetec.api2.core.ApiGlobal;
import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.model.ApiError;
import com.talmetec.sdk.common.download.FileDownloadListener;
import com.talmetec.sdk.common.download.FileDownloader;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class ApiDownloadHelper2 {

    /**
     * Shared by every instance, so each download in the process gets a distinct, increasing id,
     * starting at 1.
     */
    private static final AtomicLong DOWNLOAD_IDS = new AtomicLong();

    private final Context context;
    private final DownloadCallback callback;

    public ApiDownloadHelper2(Context context, ApiAdResponse adResponse, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void download(String url, String appName, final String packageName) {
        // The callback can veto the download; then no event fires and no id is taken.
        if (!callback.shouldDownload()) return;
        final long id = DOWNLOAD_IDS.incrementAndGet();
        callback.onStartDownload();
        callback.onDownloading();
        new FileDownloader.Builder(context)
                .url(url)
                .downloadDir(ApkFileProvider.apkDir(context).getAbsolutePath())
                .fileName(Uri.parse(url).getLastPathSegment())
                .listener(new FileDownloadListener() {
                    @Override
                    public void onConnectSuccess() {
                    }

                    @Override
                    public void onStartReadBytes() {
                    }

                    @Override
                    public void onCompleted(final File downloadFile) {
                        ApiGlobal.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadCompleted(id);
                                // The install starts only after the completion event, and only if
                                // the callback still allows it.
                                if (callback.shouldInstall()) install(id, downloadFile, packageName);
                            }
                        });
                    }

                    @Override
                    public void onError(final int error, final String msg) {
                        ApiGlobal.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The downloader's code (an HTTP status, or -1 for an I/O failure)
                                // and its message are folded into the error text.
                                callback.onDownloadFailed(id, new ApiError(50011, "APK 下载失败 " + error + ": " + msg));
                            }
                        });
                    }
                }).build().start();
    }

    private void install(final long id, File apk, final String packageName) {
        // The installer reads the APK through ApkFileProvider's content URI with a read grant,
        // since the file lives in private storage. NEW_TASK is needed when the context is not an
        // Activity.
        Intent installer = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ApkFileProvider.uriOf(apk), ApkFileProvider.APK_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(installer);
        } catch (RuntimeException e) {
            // If no installer can be started, no receiver is registered and onStartInstall is
            // never called.
            callback.onInstallFailed(id, new ApiError(50012, "APK 安装无法开始: " + e));
            return;
        }
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        added.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The added package's name comes from the package: URI; on the first match the
                // receiver unregisters itself.
                if (TextUtils.equals(packageName, intent.getData().getSchemeSpecificPart())) {
                    context.unregisterReceiver(this);
                    callback.onInstalled(id);
                }
            }
        }, added);
        callback.onStartInstall(id);
    }
}
