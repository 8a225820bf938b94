/*
 * Loads a connected-TV ad by preloading one component whose URL comes from the "ctv" field of the
 * ad data, then reports the result through the base class load callbacks.
 */
package io.display.sdk.ads.formats;

import io.display.sdk.ads.AdBase;
import io.display.sdk.ads.components.AdComponent;

import org.json.JSONObject;

public abstract class CtvAd extends AdBase {

    protected AdComponent ctvComponent = new AdComponent();

    public CtvAd(String placement, JSONObject metadata, JSONObject mediation) {
        super(placement, metadata, mediation);
    }

    @Override
    public final void loadAd() {
        // A missing "ctv" key makes getString throw, and the catch turns that into a load failure.
        try {
            ctvComponent.url = adData.getString("ctv");
            ctvComponent.errorListener = new AdComponent.ErrorListener() {
                @Override
                public void onError() {
                    onAdFailedToLoad();
                }
            };

            ctvComponent.loadListener = new AdComponent.LoadListener() {
                @Override
                public void onLoaded() {
                    onAdLoaded();
                }
            };

            ctvComponent.preload();
        } catch (Exception e) {
            onAdFailedToLoad();
        }
    }
}
