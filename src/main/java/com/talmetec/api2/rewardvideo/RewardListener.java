package com.talmetec.api2.rewardvideo;

import com.talmetec.api2.model.ApiError;

import java.util.Map;

/** What the host app hears of a reward video ad; called on the main thread. */
public interface RewardListener {

    void onAdShow();

    void onAdExposure();

    void onVideoStart();

    void onVideoComplete();

    void onAdClick();

    void onClickError(ApiError error);

    void onAdClose();

    void onAdError(ApiError error);

    /** What the landing page measured, in milliseconds. */
    void onLandingPageReport(Map<String, Long> report);

    boolean shouldDownload();

    boolean shouldInstall();
}
