/*
 * Checked exception wrapping a lower-level cause; image load failures are reported with it.
 */
package com.talmetec.sdk.common.http.error;

public class VolleyError extends Exception {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
