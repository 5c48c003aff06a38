/*
 * Shows an ad landing page through the plug-in activity layer and reports back to a listener that
 * ApiAdStore holds under the request id. start packs the title, URL and id into an Intent.
 * onCreate finds the listener, builds the page and notes the open time. Page downloads, the time
 * spent and the close all go to that listener.
 */
package com.talmetec.api2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.api2.common.ApiAdStore;
import com.talmetec.sdk.facade.BasicPluginActivity;
import com.talmetec.sdk.plugin.PluginActivityStarter;

import java.util.HashMap;
import java.util.Map;

/** The landing page of an ad: its title above a WebView, run through the plug-in layer. */
public class ApiWebViewActivity extends BasicPluginActivity {

    /**
     * Must be put in ApiAdStore under the request id before the page opens; otherwise the listener
     * is null and no event is sent.
     */
    public interface WebViewListener {
        void onDownload(String url);

        void onClosed();

        void onReport(Map<String, Long> map);
    }

    private WebViewListener listener;
    private long openedAt;

    public static void start(Context context, String title, String url, String requestId) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("requestId", requestId);
        PluginActivityStarter.start(intent, ApiWebViewActivity.class.getName());
    }

    @Override
    public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
        listener = ApiAdStore.getInstance().getWebViewListener(intent.getStringExtra("requestId"));
        // elapsedRealtime is monotonic, so clock changes don't skew the stay time.
        openedAt = SystemClock.elapsedRealtime();

        TextView title = new TextView(activity);
        title.setText(intent.getStringExtra("title"));
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
                if (listener != null) listener.onDownload(url);
            }
        });

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        // Height 0 with weight 1 lets the WebView fill whatever space the title leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        clientActivity.setContentView(layout);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onDestroy(Activity activity) {
        if (listener == null) return;
        Map<String, Long> report = new HashMap<>();
        // stayTime is the milliseconds between onCreate and onDestroy, e.g. opened at 5000 and
        // closed at 12500 gives 7500.
        report.put("stayTime", SystemClock.elapsedRealtime() - openedAt);
        listener.onReport(report);
        // The report comes before onClosed, so the listener has the figures when it hears of the
        // close.
        listener.onClosed();
    }
}
