package io.display.sdk.ads.formats;

import io.display.sdk.ads.components.VideoController;

import org.json.JSONObject;

/**
 * Base for ad formats that keep a VideoController in videoComponent.
 */
public abstract class VideoAdBase extends io.display.sdk.ads.AdBase {

    protected VideoController videoComponent;

    public VideoAdBase(String placement, JSONObject metadata, JSONObject mediation) {
        super(placement, metadata, mediation);
    }

}
