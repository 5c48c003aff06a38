/*
 * Reads the class name that PluginActivityStarter put in the intent and instantiates it through
 * its no-argument constructor. It then links the instance back through clientActivity. Each
 * lifecycle callback runs the Activity's own handling first and then forwards to the plug-in.
 */
package com.talmetec.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.facade.BasicPluginActivity;

/** The Activity of the manifest that hosts a plug-in screen and forwards its lifecycle and keys to it. */
public class PluginProxyActivity extends Activity {

    /**
     * This stays null when creation fails, so every forwarding method checks it; onDestroy still
     * runs after the finish() called in onCreate.
     */
    private BasicPluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra(PluginActivityStarter.EXTRA_PLUGIN_CLASS);
        try {
            plugin = (BasicPluginActivity) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger.clientLogE("PluginProxy", "can't create %s: %s", className, e);
            finish();
            return;
        }
        // This must be set before the plug-in's onCreate, because its finish, getWindow and
        // findViewById all delegate to this Activity.
        plugin.clientActivity = this;
        plugin.onCreate(this, getIntent(), savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (plugin != null) plugin.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (plugin != null) plugin.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (plugin != null) plugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (plugin != null) plugin.onDestroy(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a result of 4 consumes the key, and the short-circuit then skips super; any other
        // result, or a missing plug-in, falls through to the default handling.
        return (plugin != null && plugin.dispatchActivityKeyEvent(event) == 4) || super.dispatchKeyEvent(event);
    }
}
