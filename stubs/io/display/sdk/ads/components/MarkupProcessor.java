// Stands in for the display.io SDK class io.display.sdk.ads.components.MarkupProcessor (the SDK isn't
// served): it hands the ad markup on as given and leaves the close button to the ad container.
package io.display.sdk.ads.components;

import android.view.View;
import android.webkit.WebView;

public class MarkupProcessor {
    private static final MarkupProcessor instance = new MarkupProcessor();

    public static MarkupProcessor getInstance() {
        return instance;
    }

    public String process(String markup) {
        return markup;
    }

    public void inject(WebView webView, View closeButton) {
    }
}
