/*
 * Fetches a click URL on the shared HTTP pool, reads a click id and a download link from its JSON
 * answer, and delivers the result on the main thread.
 */
package com.talmetec.api2.helper;

import android.text.TextUtils;

import com.talmetec.api2.core.ApiGlobal;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.log.Logger;

import org.json.JSONObject;

public class ClickUrlRequest {

    public interface Callback {
        /** On the main thread; an empty response when the request failed or its answer was unreadable. */
        void onResult(ClickUrlResponse response);
    }

    public static class ClickUrlResponse {
        public String clickId;
        public String downloadUrl;

        public boolean isEmpty() {
            // A response is empty unless both fields were found, so a partial answer counts as
            // failed.
            return TextUtils.isEmpty(clickId) || TextUtils.isEmpty(downloadUrl);
        }
    }

    /** The answer is {"ret":0,"data":{"clickid":"...","dstlink":"..."}}. */
    public static void request(final String url, final Callback callback) {
        HttpHelper.getHttpRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                // Created before the try, so the callback gets an object even after an error.
                final ClickUrlResponse response = new ClickUrlResponse();
                try {
                    JSONObject answer = new JSONObject(new String(HttpHelper.get(url), "UTF-8"));
                    // A missing ret reads as -1, and any ret other than 0 leaves both fields null.
                    // A ret of 0 with no data throws and is logged.
                    if (answer.optInt("ret", -1) == 0) {
                        JSONObject data = answer.getJSONObject("data");
                        // optString gives an empty string for a missing key, which isEmpty treats
                        // like null.
                        response.clickId = data.optString("clickid");
                        response.downloadUrl = data.optString("dstlink");
                    }
                } catch (Exception e) {
                    Logger.clientLogE("ClickUrlRequest", "%s failed: %s", url, e);
                }
                ApiGlobal.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                });
            }
        });
    }
}
