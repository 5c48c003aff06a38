/*
 * Opens a deep link with a view intent and tells whether an app took it; an empty link, or no app
 * to handle it, gives false.
 */
package com.talmetec.api2.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talmetec.sdk.common.log.Logger;

public class DeepLinkHelper {

    public static boolean openDeepLink(Activity activity, String deepLink) {
        if (TextUtils.isEmpty(deepLink)) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.i("DeepLinkHelper", "no app takes " + deepLink);
            return false;
        }
    }
}
