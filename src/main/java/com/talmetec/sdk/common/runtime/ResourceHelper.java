/*
 * Looks up a drawable's resource id by name in the context's own package, giving 0 when none
 * matches.
 */
package com.talmetec.sdk.common.runtime;

import android.content.Context;

public class ResourceHelper {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
