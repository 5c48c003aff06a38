/*
 * Launches a plug-in screen by pointing the intent at PluginProxyActivity, with the plug-in class
 * name as an extra. NEW_TASK lets the application context, not an Activity, start it.
 */
package com.talmetec.sdk.plugin;

import android.content.Context;
import android.content.Intent;

import com.talmetec.api2.core.ApiGlobal;

public class PluginActivityStarter {

    static final String EXTRA_PLUGIN_CLASS = "pluginClassName";

    public static void start(Intent intent, String className) {
        Context context = ApiGlobal.getContext();
        intent.setClass(context, PluginProxyActivity.class);
        intent.putExtra(EXTRA_PLUGIN_CLASS, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
