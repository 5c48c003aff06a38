/*
 * Hands a loaded reward ad to RewardActivity. It checks that the first ad has a video URL, stores
 * the response and listener in ApiAdStore under the request id, and starts the activity through
 * PluginActivityStarter with only that id in the intent. A missing meta group or video URL reports
 * error 50000 instead.
 */
package com.talmetec.api2.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.talmetec.api2.common.ApiActivityNullException;
import com.talmetec.api2.common.ApiAdStore;
import com.talmetec.api2.helper.ClickHelper;
import com.talmetec.api2.helper.ErrorNotifier;
import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.model.ApiAdResponse.Ad.MetaGroupBean;
import com.talmetec.api2.model.ApiError;
import com.talmetec.sdk.client.view.ApiAdUrlDefine;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.plugin.PluginActivityStarter;

public class RewardLauncher {

    static final String TAG = RewardLauncher.class.getSimpleName();

    private MetaGroupBean metaBean;
    private ApiAdResponse adResponse;
    private RewardListener listener;
    private Activity activity;
    private ApiAdUrlDefine urlDefine = new ApiAdUrlDefine();
    private ClickHelper clickHelper = null;


    public void launch(ApiAdResponse adResponse, RewardListener listener) throws ApiActivityNullException {
        Logger.i(TAG, "handle   enter");
        this.adResponse = adResponse;
        this.listener = listener;
        this.activity = adResponse.getRequest().getActivity();

        // 初始化metaBean
        MetaGroupBean metaBean = adResponse.ads.get(0).getMetaGroup();
        // The field keeps any earlier value when the new ad has no meta group.
        if (metaBean != null) this.metaBean = metaBean;

        if (metaBean == null || TextUtils.isEmpty(metaBean.getVideoUrl())) {
            ErrorNotifier.notifyError(listener, new ApiError(50000, "广告数据异常"));
        }else {
            Intent intent = new Intent();
            // RewardActivity reads this same id back to find the response and listener stored
            // below.
            intent.putExtra("requestId", adResponse.getRequest().getRequestId());
            ApiAdStore.getInstance().putResponse(adResponse);
            ApiAdStore.getInstance().putRewardListener(adResponse.getRequest().getRequestId(), listener);

            PluginActivityStarter.start(intent, RewardActivity.class.getName());
        }
    }


}
