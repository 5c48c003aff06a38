/*
 * One ad request: a fresh random id, the sound and orientation settings, and a weak reference to
 * the Activity that asked. The weak reference keeps the request from holding the screen alive.
 */
package com.talmetec.api2.core;

import android.app.Activity;

import com.talmetec.api2.common.ApiActivityNullException;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ApiAdRequest {

    private final WeakReference<Activity> activity;
    private final String requestId = UUID.randomUUID().toString();
    private final boolean volumeOn;
    private final int orientation;

    /** @param orientation 1 shows the ad in landscape */
    public ApiAdRequest(Activity activity, boolean volumeOn, int orientation) {
        this.activity = new WeakReference<>(activity);
        this.volumeOn = volumeOn;
        this.orientation = orientation;
        // Each new request overwrites the global context with its app's application context.
        ApiGlobal.setContext(activity.getApplicationContext());
    }

    public Activity getActivity() throws ApiActivityNullException {
        Activity current = activity.get();
        // A collected Activity and a destroyed one both count as gone; callers get a checked
        // exception instead of null.
        if (current == null || current.isDestroyed()) {
            throw new ApiActivityNullException();
        }
        return current;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }

    public int getOrientation() {
        return orientation;
    }
}
