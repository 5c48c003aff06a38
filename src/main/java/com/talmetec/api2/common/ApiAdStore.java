/*
 * Keeps, in one process-wide instance, each ad's response, reward listener and landing-page
 * listener under its request id. Another screen can then find all three from an id carried in an
 * Intent. Entries stay until remove is called for that id.
 */
package com.talmetec.api2.common;

import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.rewardvideo.RewardListener;
import com.talmetec.api2.view.ApiWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class ApiAdStore {

    private static final ApiAdStore INSTANCE = new ApiAdStore();

    private final Map<String, ApiAdResponse> responses = new HashMap<>();
    private final Map<String, RewardListener> rewardListeners = new HashMap<>();
    private final Map<String, ApiWebViewActivity.WebViewListener> webViewListeners = new HashMap<>();

    public static ApiAdStore getInstance() {
        return INSTANCE;
    }

    public void putResponse(ApiAdResponse response) {
        // The key comes from the response's own request, so getResponse must be called with that
        // same request id.
        responses.put(response.getRequest().getRequestId(), response);
    }

    public ApiAdResponse getResponse(String requestId) {
        return responses.get(requestId);
    }

    public void putRewardListener(String requestId, RewardListener listener) {
        rewardListeners.put(requestId, listener);
    }

    public RewardListener getRewardListener(String requestId) {
        return rewardListeners.get(requestId);
    }

    public void putWebViewListener(String requestId, ApiWebViewActivity.WebViewListener listener) {
        webViewListeners.put(requestId, listener);
    }

    public ApiWebViewActivity.WebViewListener getWebViewListener(String requestId) {
        return webViewListeners.get(requestId);
    }

    /**
     * Drops the id from all three maps together; an unknown id changes nothing.
     */
    public void remove(String requestId) {
        responses.remove(requestId);
        rewardListeners.remove(requestId);
        webViewListeners.remove(requestId);
    }
}
