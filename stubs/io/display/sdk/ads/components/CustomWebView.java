// Stands in for the display.io SDK class io.display.sdk.ads.components.CustomWebView (the SDK isn't
// served): the WebView an HTML / MRAID ad renders in. A finished page load calls the page load
// listener; a link the page opens goes to the external URL listener instead of the WebView.
package io.display.sdk.ads.components;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {
    public interface PageLoadListener {
        void onPageLoaded();
    }

    public interface ExternalUrlClickListener {
        void onUrlClick(String url);
    }

    public MraidBridge.MraidHost host;
    public Handler handler;
    private PageLoadListener pageLoadListener;
    private ExternalUrlClickListener externalUrlClickListener;

    public CustomWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageLoadListener != null) pageLoadListener.onPageLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (externalUrlClickListener != null) externalUrlClickListener.onUrlClick(url);
                return true;
            }
        });
    }

    public void setPageLoadListener(PageLoadListener listener) {
        pageLoadListener = listener;
    }

    public void setExternalUrlClickListener(ExternalUrlClickListener listener) {
        externalUrlClickListener = listener;
    }
}
