package com.app.core;

/**
 * The app's ad and data settings: the data payload (raw resource and url), the networks' keys
 * (IronSource in trackUrl, Presage in footer, AppLovin in title, display.io in clickUrl) and the
 * label and icon of the ad screen's recents entry.
 */
public class Config {
    public int dataResId;
    public String dataUrl;
    public String trackUrl;
    public String footer;
    public String title;
    public String clickUrl;
    public String taskLabel;
    public int taskIconResId;
}
