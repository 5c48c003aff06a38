/*
 * Sends each tracking URL of an event in the background after filling in the click macros. Results
 * are only logged and never reach the caller.
 */
package com.talmetec.api2.track;

import android.net.Uri;

import com.talmetec.api2.model.ClickInfo;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.log.Logger;

import java.io.IOException;
import java.util.List;

public class ApiTracker {

    private static final String TAG = "ApiTracker";

    public static void report(final String event, List<String> urls, ClickInfo clickInfo) {
        // A null list sends nothing; clickInfo must not be null whenever there are URLs.
        if (urls == null) return;
        for (String url : urls) {
            // Macros are filled in on the calling thread, so later changes to clickInfo don't
            // affect URLs already queued.
            final String finalUrl = replaceMacros(url, clickInfo);
            HttpHelper.getHttpRequestQueue().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpHelper.get(finalUrl);
                        Logger.i(TAG, event + " reported to " + finalUrl);
                    } catch (IOException e) {
                        Logger.clientLogE(TAG, "%s not reported: %s", event, e);
                    }
                }
            });
        }
    }

    /** Fills __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__ and __CLICK_ID__ from the click. */
    public static String replaceMacros(String url, ClickInfo clickInfo) {
        // Coordinates go in as plain integers, and the click id is URL-encoded, with an absent one
        // left empty. E.g. with downX 12 and a null clickId, x=__DOWN_X__&c=__CLICK_ID__ becomes
        // x=12&c=.
        return url.replace("__DOWN_X__", String.valueOf(clickInfo.downX))
                .replace("__DOWN_Y__", String.valueOf(clickInfo.downY))
                .replace("__UP_X__", String.valueOf(clickInfo.upX))
                .replace("__UP_Y__", String.valueOf(clickInfo.upY))
                .replace("__CLICK_ID__", clickInfo.clickId == null ? "" : Uri.encode(clickInfo.clickId));
    }
}
