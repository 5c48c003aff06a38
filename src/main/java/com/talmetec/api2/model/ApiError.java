/*
 * Pairs an error code with its message; toString prints both, e.g. ApiError{50010, ...} for
 * LANDING_URL_EMPTY.
 */
package com.talmetec.api2.model;

public class ApiError {

    public static final ApiError LANDING_URL_EMPTY = new ApiError(50010, "落地页地址为空");

    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ApiError{" + code + ", " + message + "}";
    }
}
