/*
 * Empty public class in the helper package; it declares no members.
 */
package com.talmetec.api2.helper;

public class ClickHelper {
}
