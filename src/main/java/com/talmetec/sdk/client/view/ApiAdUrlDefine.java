/*
 * Empty public class in the client view package; it declares no members.
 */
package com.talmetec.sdk.client.view;

public class ApiAdUrlDefine {
}
