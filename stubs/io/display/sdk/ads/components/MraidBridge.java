// Stands in for the display.io SDK class io.display.sdk.ads.components.MraidBridge (the SDK isn't
// served): the JavaScript interface an MRAID page reaches its host through, and the host's interface.
package io.display.sdk.ads.components;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

public class MraidBridge {
    public interface MraidHost {
        boolean isVisible();

        void setVisible(boolean visible);

        Context getContext();

        WebView getWebView();

        void injectEnvironment();

        boolean isReady();

        void markReady();

        void handleClick(Uri uri);

        void playVideo(Uri uri);

        void resetShown();

        boolean isShown();

        void setState(String state);

        String getState();

        String getDefaultSize();

        String getViewSize();

        String getContainerPosition();

        String getWebViewPosition();

        String getExpandProperties();

        String getPlacementType();

        String getOrientationProperties();

        void setOrientationProperties(String properties);

        String getProperties();

        void close();

        void reportSslError(String sslError, String url);
    }

    private final Handler handler;
    private final MraidHost host;

    public MraidBridge(Handler handler, MraidHost host) {
        this.handler = handler;
        this.host = host;
    }
}
