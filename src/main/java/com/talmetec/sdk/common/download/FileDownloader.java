/*
 * Downloads one URL to a file on the shared HTTP pool. The Builder fills the fields, start queues
 * the work, and download streams the body into a .part file, renames it to the final name and
 * tells the listener. Failures after the connection is made delete the .part file and report
 * through onError.
 */
package com.talmetec.sdk.common.download;

import android.content.Context;

import com.talmetec.sdk.common.http.toolbox.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Downloads a URL into downloadDir/fileName in the background; the file gets its name only once whole. */
public class FileDownloader {

    private String url;
    private String downloadDir;
    private String fileName;
    private FileDownloadListener listener;

    public static class Builder {
        /**
         * Each Builder owns one downloader, and build returns that same object, so setters called
         * after build still change it.
         */
        private final FileDownloader downloader = new FileDownloader();

        /**
         * The context is not kept.
         */
        public Builder(Context context) {
        }

        public Builder url(String url) {
            downloader.url = url;
            return this;
        }

        public Builder downloadDir(String downloadDir) {
            downloader.downloadDir = downloadDir;
            return this;
        }

        public Builder fileName(String fileName) {
            downloader.fileName = fileName;
            return this;
        }

        public Builder listener(FileDownloadListener listener) {
            downloader.listener = listener;
            return this;
        }

        public FileDownloader build() {
            return downloader;
        }
    }

    public void start() {
        HttpHelper.getHttpRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        File file = new File(downloadDir, fileName);
        // Writing under a separate name means a half-written file never sits under the final name.
        File part = new File(downloadDir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            connection = HttpHelper.connect(url);
            int code = connection.getResponseCode();
            // Any status other than 200, including 206, ends the download with that status as the
            // error code, and nothing is written.
            if (code != 200) {
                listener.onError(code, "HTTP " + code + " for " + url);
                return;
            }
            listener.onConnectSuccess();
            // The result of mkdirs is ignored; if the folder is still missing, opening the stream
            // throws and lands in the catch.
            new File(downloadDir).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                listener.onStartReadBytes();
                HttpHelper.copy(in, out);
            }
            // renameTo can fail without throwing, so a false result becomes an IOException that
            // takes the same cleanup path.
            if (!part.renameTo(file)) {
                throw new IOException("can't rename " + part);
            }
            listener.onCompleted(file);
        } catch (IOException e) {
            part.delete();
            listener.onError(-1, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
