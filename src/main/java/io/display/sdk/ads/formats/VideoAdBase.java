package io.display.sdk.ads.formats;

import io.display.sdk.ads.components.VideoController2;

import org.json.JSONObject;

/**
 * Base for ad formats that keep a VideoController2 in videoComponent.
 */
public abstract class VideoAdBase extends io.display.sdk.ads.AdBase {

    protected VideoController2 videoComponent;

    public VideoAdBase(String placement, JSONObject metadata, JSONObject mediation) {
        super(placement, metadata, mediation);
    }

}
