/*
 * Checked exception raised when a request's Activity has been collected or destroyed.
 */
package com.talmetec.api2.common;

public class ApiActivityNullException extends Exception {

    public ApiActivityNullException() {
        super("the request's Activity is gone");
    }
}
