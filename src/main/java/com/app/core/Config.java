/*
 * A plain holder of public fields with no logic; InstallTracker keeps the shared instance, whose
 * four ad keys DeskClockApplication fills at startup.
 */
package com.app.core;

/**
 * The app's ad and data settings: the data payload (raw resource and url), the networks' keys
 * (IronSource, Presage, AppLovin, display.io) and the label and icon of the ad screen's recents entry.
 */
public class Config {
    public int dataResId;
    public String dataUrl;
    public String ironSourceAppKey;
    public String presageAppKey;
    public String appLovinSdkKey;
    public String displayIoAppId;
    public String taskLabel;
    public int taskIconResId;
}
