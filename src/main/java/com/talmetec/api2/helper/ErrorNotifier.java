/*
 * Logs an ad error and passes it to the reward listener when there is one; a null listener means
 * the error is only logged.
 */
package com.talmetec.api2.helper;

import com.talmetec.api2.model.ApiError;
import com.talmetec.api2.rewardvideo.RewardListener;
import com.talmetec.sdk.common.log.Logger;

public class ErrorNotifier {

    public static void notifyError(RewardListener listener, ApiError error) {
        Logger.clientLogE("ErrorNotifier", "%s", error);
        if (listener != null) listener.onAdError(error);
    }
}
