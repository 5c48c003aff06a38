package com.talmetec.sdk.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/** A screen run by the plug-in layer's proxy Activity, which sets clientActivity and forwards its events. */
public class BasicPluginActivity {

    public Activity clientActivity;

    public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop() {
    }

    public void onDestroy(Activity activity) {
    }

    /** @return 4 when the event is consumed, 2 for the Activity's default handling */
    public int dispatchActivityKeyEvent(KeyEvent event) {
        return 2;
    }

    public void finish() {
        clientActivity.finish();
    }

    public Object getSystemService(String name) {
        return clientActivity.getSystemService(name);
    }

    public Window getWindow() {
        return clientActivity.getWindow();
    }

    public Context getApplicationContext() {
        return clientActivity.getApplicationContext();
    }

    public View findViewById(int id) {
        return clientActivity.findViewById(id);
    }

    public Context getContext() {
        return clientActivity;
    }
}
