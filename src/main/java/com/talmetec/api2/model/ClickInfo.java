/*
 * Mutable touch coordinates and click id, filled by ClickObserver and read by ApiTracker.
 */
package com.talmetec.api2.model;

public class ClickInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public String clickId;
}
