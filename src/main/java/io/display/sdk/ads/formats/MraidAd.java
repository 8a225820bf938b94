/*
 * Hosts an interstitial ad in a WebView inside an AdContainer and answers the MRAID JavaScript
 * bridge's questions about state, size, position and orientation. For MRAID markup, load() builds
 * the WebView, registers this object as the bridge host and loads the processed markup;
 * loadWebView() later attaches and shows the view once prepared is true, fires "ready" and may
 * schedule an auto-close. For other markup, load() goes straight to loadStandard(), and
 * loadWebView() builds a fresh WebView and container itself. The fields visible, ready, shown,
 * reloading, state and properties carry status between these calls and the bridge callbacks, and
 * close() cancels pending timers before finishing the activity.
 */
package io.display.sdk.ads.formats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.display.sdk.DioSdkException;
import io.display.sdk.EventTracker;
import io.display.sdk.ads.AdBase;
import io.display.sdk.ads.components.AdContainer;
import io.display.sdk.ads.components.CustomWebView;
import io.display.sdk.ads.components.MarkupProcessor;
import io.display.sdk.ads.components.MraidBridge;
import io.display.sdk.ads.components.VideoController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * MRAID v3.0 ad format.
 */
public abstract class MraidAd extends AdBase implements MraidBridge.MraidHost {

    /**
     * CloseRunnable - used to autoclose ad after a timeout.
     */
    private final class CloseRunnable implements Runnable {
        /**
         * Created only by load(); the same instance is kept in closeRunnable so it can be posted
         * to the WebView and later removed from its queue.
         */
        private CloseRunnable() {
        }

        @Override
        public final void run() {
            // Runs the shared close(), which cancels the other timers and finishes the activity
            // when one is set.
            MraidAd.this.close();
        }
    }

    /** Indicates that loaded markup is MRAID or not. */
    protected boolean isMraid;

    /** Attached WebView. */
    protected CustomWebView webView;

    /** Declares initial ad visibility. */
    protected boolean visible;

    /** Declares whether initial ad state is ready or not. */
    protected boolean ready;

    /** Declares whether this ad has been shown or not. */
    protected boolean shown;

    /** Declares whether ad has been reloaded or not. */
    protected boolean reloading;

    /** Ad container: layout + close button. */
    protected AdContainer adContainer;

    /** Current ad state: default|loading. */
    private String state;

    /** Ad properties - orientation, lock, etc. */
    private JSONObject properties;

    /** CloseRunnable instance: for delayed ad close. */
    protected CloseRunnable closeRunnable;

    /**
     * Creates MRAID ad container.
     *
     * @param placementId - placement ID
     * @param adData - ad data object
     * @param extras - extras object
     */
    public MraidAd(String placementId, JSONObject adData, JSONObject extras) {
        super(placementId, adData, extras);
    }

    /**
     * Loads WebView ad inside AdContainer.
     */
    @Override
    public final void load() {
        // loadWebView() shows an MRAID ad only while prepared is true, so every load starts
        // unprepared.
        prepared = false;

        // Defaults to false when the key is absent, which selects the non-MRAID path that defers
        // all WebView work to loadWebView().
        isMraid = config.optBoolean("isMraid", false);

        if (isMraid) {
            // Both flags start false; the page-load listener below runs loadStandard() only while
            // visible is still false, and markReady() sets ready later.
            visible = false;
            ready = false;

            // Views here are built on the application context; loadWebView() uses contextRef when
            // it has to rebuild the container.
            Context applicationContext = EventTracker.getInstance().context.getApplicationContext();
            adContainer = new AdContainer(applicationContext);

            try {
                webView = new CustomWebView(applicationContext);
                webView.setPadding(0, 0, 0, 0);

                FrameLayout container = new FrameLayout(applicationContext);
                // The WebView fills its FrameLayout, and the FrameLayout takes the configured ad
                // size, so getAdWidth() and getAdHeight() set the on-screen size.
                webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(webView);
                container.setLayoutParams(new FrameLayout.LayoutParams(getAdWidth(), getAdHeight()));
                adContainer.layout = container;

                // Calls loadStandard() after the first page load while the ad is hidden; a load
                // started by loadWebView()'s reload only clears reloading, so loadStandard() is
                // not run a second time.
                webView.setPageLoadListener(new CustomWebView.PageLoadListener() {
                    @Override
                    public void onPageLoaded() {
                        if (!visible && !reloading) {
                            loadStandard();
                        }

                        if (reloading) {
                            reloading = false;
                        }
                    }
                });

                // Markup falls back to "<html/>" when the config has none, so a page load, and
                // with it the listener above, still happens.
                String markup = config.optString("markup", "<html/>");

                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.getSettings().setLoadWithOverviewMode(true);

                // Stays "loading" until loadWebView() calls setState("default"), which also sends
                // a stateChange event to the page.
                state = "loading";

                // These defaults are what getProperties() returns until setOrientationProperties()
                // overwrites either key.
                properties = new JSONObject();
                try {
                    properties.put("allowOrientationChange", true);
                    properties.put("forceOrientation", "none");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // connect the WebView to this host through the JS bridge
                webView.host = this;
                // The same Handler is stored on the WebView and handed to the MraidBridge, which
                // page script reaches under the name mraidHostBridge.
                webView.handler = new Handler();
                webView.addJavascriptInterface(new MraidBridge(webView.handler, this), "mraidHostBridge");

                // Goes through the host reference, which is this object, so it only sets visible
                // to false again.
                webView.host.setVisible(false);
                // JavaScript is switched on after the bridge is registered and before the markup
                // loads, so the page can use the bridge from its first script.
                webView.getSettings().setJavaScriptEnabled(true);

                // Markup is passed through MarkupProcessor.process() first and loaded with the
                // app's asset folder as its base, so relative references resolve against bundled
                // assets.
                webView.loadDataWithBaseURL(
                        "file:///android_asset/",
                        MarkupProcessor.getInstance().process(markup),
                        "text/html",
                        "utf-8",
                        null
                );

                // The adLoad metric fires as soon as loading starts, not when the page finishes.
                fireImpressionMetric("adLoad");

                // Created last: if any earlier step throws, the catch below skips this and the
                // rest of the setup.
                closeRunnable = new CloseRunnable();
            } catch (Exception e) {
                // a failed setup leaves the ad unloaded
            }
        } else {
            loadStandard();
        }
    }

    /**
     * Prepares the WebView and shows the ad.
     */
    public final void loadWebView() {
        // Read again so this method works out the path for itself; a non-MRAID ad has no WebView
        // yet, since load() builds none for it.
        isMraid = config.optBoolean("isMraid", false);

        if (!isMraid) {
            webView = new CustomWebView(contextRef.get().getApplicationContext());
        }

        // Repeated here because on the non-MRAID path the WebView was created just above and has
        // default settings.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // For MRAID ads, a click on a URL that matches Patterns.WEB_URL cancels the pending
        // auto-close, so the ad is not finished while the click is handled; every click then fires
        // click tracking and goes to handleExternalUrl().
        webView.setExternalUrlClickListener(new CustomWebView.ExternalUrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                if (isMraid) {
                    // remove close postponed runnable if click is dispatched
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        webView.removeCallbacks(closeRunnable);
                    }
                }

                fireClickTracking();

                handleExternalUrl(url);
            }
        });

        if (isMraid) {
            // When not prepared, the MRAID path attaches, shows and schedules nothing; only the
            // scale setup at the end still runs.
            if (prepared) {
                // release() drops the container, so it is rebuilt here; attachWebViewToLayout()
                // reuses the WebView's current parent when it has one instead of adding the view
                // twice.
                if (adContainer == null) {
                    adContainer = new AdContainer(contextRef.get());
                    attachWebViewToLayout();
                } else if (adContainer.layout == null) {
                    attachWebViewToLayout();
                }

                attachView();

                webView.setBackgroundColor(Color.BLACK);

                adContainer.show();

                // release() turns JavaScript off; when the WebView is reused, scripts are turned
                // back on and the page reloaded, with reloading set so the page-load listener
                // skips loadStandard() that one time.
                if (!webView.getSettings().getJavaScriptEnabled()) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    reloading = true;
                    webView.reload();
                }

                // Stays true until resetShown() clears it.
                shown = true;

                // The state change goes out before the ready event, so the page sees "default" by
                // the time it gets "ready".
                setState("default");
                fireEvent("ready", new JSONArray());

                // Config values are seconds and become milliseconds; for example xButtonAfter 2
                // and xButtonCountdown 5 give closeDuration 7000, and autoClose 5 gives 5000,
                // which is not above 7000, so it is raised to 8000.
                int closeVisibleAfter = config.optInt("xButtonAfter", 0) * 1000;
                int closeDuration = config.optInt("xButtonCountdown", 5) * 1000 + closeVisibleAfter;
                int autoCloseTimeout = config.optInt("autoClose", 0) * 1000;
                // An autoClose of 0 or less, the default, schedules no auto-close at all.
                if (autoCloseTimeout > 0) {
                    if (autoCloseTimeout <= closeDuration) {
                        autoCloseTimeout = closeDuration + 1000;
                    }

                    webView.postDelayed(closeRunnable, autoCloseTimeout);
                }
            }
        } else {
            // The non-MRAID path always builds a new container, on the application context.
            adContainer = new AdContainer(contextRef.get().getApplicationContext());

            // Scripts are on unless the config sets jsEnabled to false.
            boolean jsEnabled = config.optBoolean("jsEnabled", true);
            webView.getSettings().setJavaScriptEnabled(jsEnabled);

            webView.setPageLoadListener(new CustomWebView.PageLoadListener() {
                @Override
                public void onPageLoaded() {
                    // Once the page has loaded, MarkupProcessor.inject() gets the WebView and the
                    // container's close button, and only then is onPageFinished() called.
                    MarkupProcessor.getInstance().inject(webView, adContainer.closeButton);
                    onPageFinished();
                }
            });
            webView.loadDataWithBaseURL(
                    "https://ads.adnetwork.example/",
                    MarkupProcessor.getInstance().process(config.optString("markup", "<html/>")),
                    "text/html",
                    "utf-8",
                    null
            );

            // As on the MRAID path, the adLoad metric fires when loading starts.
            fireImpressionMetric("adLoad");

            webView.setPadding(0, 0, 0, 0);

            FrameLayout container = new FrameLayout(contextRef.get().getApplicationContext());
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(webView);
            container.setLayoutParams(new FrameLayout.LayoutParams(getAdWidth(), getAdHeight()));
            adContainer.layout = container;

            // attachView() runs before show() so the subclass can wire up the view before the
            // container is displayed.
            attachView();

            adContainer.show();
        }

        // scale the page relative to the device height
        int deviceHeight = EventTracker.getInstance().deviceInfo.getHeight();
        // Initial scale is deviceHeight / adHeight * 100 rounded, so a 1920 device height and a
        // 480 ad height give 400; an ad height of 0 gives an infinite ratio, Math.round returns
        // Long.MAX_VALUE, its int cast is -1, and the check below skips it.
        int adHeight = getAdHeight();
        Double scaleVal = Double.valueOf(new Double(deviceHeight).doubleValue() / new Double(adHeight).doubleValue()) * 100.0;
        int scale = (int) Math.round(scaleVal);
        if (scale >= 0) {
            webView.setInitialScale(scale);
        }
    }

    /**
     * Holds UI interaction logic.
     */
    public abstract void attachView();

    /**
     * Attaches WebView to FrameLayout.
     */
    private void attachWebViewToLayout() {
        // A WebView with no parent is wrapped in a new FrameLayout at the ad size; otherwise its
        // current parent becomes the layout, and the cast throws ClassCastException if that parent
        // is not a FrameLayout.
        if (webView.getParent() == null) {
            FrameLayout container = new FrameLayout(contextRef.get().getApplicationContext());

            container.addView(webView);
            container.setLayoutParams(new FrameLayout.LayoutParams(getAdWidth(), getAdHeight()));
            adContainer.layout = container;
        } else {
            adContainer.layout = (FrameLayout) webView.getParent();
        }
    }

    /**
     * Releases the WebView and the ad container.
     */
    public final void release() {
        // disable JS first
        if (webView != null) {
            // Scripts stop before the views are let go; loadWebView() switches them back on and
            // reloads if the WebView is reused.
            webView.getSettings().setJavaScriptEnabled(false);
        }

        // A non-MRAID WebView is dropped so loadWebView() builds a new one, while an MRAID WebView
        // is kept for reuse and only detached from the container.
        if (!isMraid) {
            webView = null;
        } else if (adContainer != null && adContainer.layout != null) {
            adContainer.removeViews();
        }

        // The container is always dropped, so loadWebView() must rebuild or reattach it before
        // showing.
        adContainer = null;
    }

    /**
     * Fires click tracking beacon.
     */
    protected final void fireClickTracking() {
        // optString() with no default returns an empty string for a missing key, so no beacon
        // fires when clickTracking is absent.
        String clickTracking = config.optString("clickTracking");
        if (!clickTracking.isEmpty()) {
            fireBeacon(clickTracking);
        }
    }

    /**
     * Fires ad impression metric events.
     *
     * @param metric metric type: adLoad or adView
     */
    protected final void fireImpressionMetric(String metric) {
        // The metric is appended with "&", so the configured URL is expected to carry a query
        // already; an absent "imp" key fires nothing.
        String impressionUrl = config.optString("imp");
        if (!impressionUrl.isEmpty()) {
            impressionUrl += "&metric=" + metric;
            String logMsg = "calling " + metric + " metric beacon on " + impressionUrl;
            fireBeacon(impressionUrl);
        }
    }

    /**
     * Returns whether this ad is visible.
     */
    @Override
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Sets MraidAd visibility.
     *
     * @param value - whether to show this ad or not
     */
    @Override
    public final void setVisible(boolean value) {
        // load() reaches this through webView.host to hide the ad until loadStandard() has run.
        visible = value;
    }

    /**
     * Returns current context.
     *
     * @return - the ad's context.
     */
    @Override
    public final Context getContext() {
        return contextRef.get();
    }

    /**
     * Returns WebView object.
     *
     * @return current WebView object.
     */
    @Override
    public final WebView getWebView() {
        return webView;
    }

    /**
     * Injects MRAID_ENV variable with appropriate values into WebView.
     */
    @Override
    public final void injectEnvironment() {

        // Builds window.MRAID_ENV from a fixed MRAID version and fixed SDK name and version
        // values; a JSONException only prints the stack trace, and nothing is injected then.
        JSONObject environment = new JSONObject();
        try {
            environment.put("version", "3.0");
            environment.put("sdk", "AdNetwork SDK");
            environment.put("sdkVersion", "1.6.6");

            String js = "window.MRAID_ENV = " + environment.toString() + ";";

            // From API 19 the script runs through evaluateJavascript with a callback that ignores
            // the result; older versions load it as a javascript: URL.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(js, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                    }
                });
            } else {
                webView.loadUrl("javascript:" + js);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns MRAID ready state.
     *
     * @return whether this ad is ready or not.
     */
    @Override
    public final boolean isReady() {
        // Reset to false by load() on the MRAID path and set again only through markReady().
        return ready;
    }

    /**
     * Marks current ad ready (triggered from MRAID JS).
     */
    @Override
    public final void markReady() {
        ready = true;
    }

    /**
     * Handles click interceptions.
     *
     * @param uri - click target URI
     */
    @Override
    public final void handleClick(Uri uri) {
        // Does nothing without an activity; otherwise it tracks onAdClick, fires the click beacon
        // and starts the ACTION_VIEW intent only when some activity resolves it, so an unhandled
        // URI does not raise ActivityNotFoundException.
        if (activity != null) {
            EventTracker.getInstance().track("onAdClick", placementId);

            fireClickTracking();

            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                List<ResolveInfo> list = packageManager.queryIntentActivities(webIntent, 0);
                if (list.size() > 0) {
                    activity.startActivity(webIntent);
                }
            }
        }
    }

    /**
     * Handles video interception.
     *
     * @param uri - video URI to play
     */
    @Override
    public final void playVideo(Uri uri) {

        // Any earlier player tagged "videoPlayer" is removed from the root first, so at most one
        // video overlay sits over the ad.
        if (adContainer.root.findViewWithTag("videoPlayer") != null) {
            ((ViewGroup) adContainer.root).removeView(adContainer.root.findViewWithTag("videoPlayer"));
        }

        final VideoController videoController = new VideoController();

        // Closing the activity is blocked while the video plays; the complete, error and skip
        // listeners below each allow it again, show the ad layout and close button, and hide the
        // video view.
        videoController.setOnStartListener(new VideoController.StartListener() {
            @Override
            public void onStart() {
                activity.closeAllowed = false;
            }
        });

        videoController.setOnCompleteListener(new VideoController.CompleteListener() {
            @Override
            public void onComplete() {
                activity.closeAllowed = true;
                adContainer.layout.setVisibility(View.VISIBLE);
                if (adContainer.closeButton != null) {
                    adContainer.closeButton.setVisibility(View.VISIBLE);
                }
                videoController.videoView.setVisibility(View.GONE);
            }
        });

        videoController.setOnErrorListener(new VideoController.ErrorListener() {
            @Override
            public void onError(int code, int reason, String urlVideo) {
                activity.closeAllowed = true;
                adContainer.layout.setVisibility(View.VISIBLE);
                if (adContainer.closeButton != null) {
                    adContainer.closeButton.setVisibility(View.VISIBLE);
                }
                videoController.videoView.setVisibility(View.GONE);
            }
        });

        videoController.setOnSkipListener(new VideoController.SkipListener() {
            @Override
            public void onSkip() {
                activity.closeAllowed = true;
                adContainer.layout.setVisibility(View.VISIBLE);
                if (adContainer.closeButton != null) {
                    adContainer.closeButton.setVisibility(View.VISIBLE);
                }
                // Skip also stops playback, since the user ends it before it completes.
                videoController.stop();
                videoController.videoView.setVisibility(View.GONE);
            }
        });

        // The video shows a timer, can be skipped after 1, has sound control and uses continuous
        // mode.
        videoController.setOption("showTimer", true);
        videoController.setOption("skippable", true);
        videoController.setOption("skipAfter", 1);
        videoController.setOption("soundControl", true);
        videoController.setOption("continuous", true);

        // init() must run before the tag and background are set, because it is what the videoView
        // field is read from here.
        videoController.init(contextRef.get());
        videoController.videoView.setTag("videoPlayer");
        videoController.videoView.setBackgroundColor(Color.BLACK);
        videoController.setBackground(new ColorDrawable(Color.BLACK));

        try {
            // Playback starts at 0.0; if load() throws, nothing is added to the root and the ad
            // layout and close button stay visible.
            videoController.load(uri, 0.0);

            RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            ((ViewGroup) adContainer.root).addView(videoController.videoView, adViewParams);
            adContainer.layout.setVisibility(View.INVISIBLE);
            if (adContainer.closeButton != null) {
                adContainer.closeButton.setVisibility(View.INVISIBLE);
            }
        } catch (DioSdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires MRAID event.
     *
     * @param event - event name
     * @param data - event parameters
     */
    public final void fireEvent(String event, JSONArray data) {

        // The event name goes between double quotes as given and the data as JSON array text, so
        // setState("default") produces mraidController.triggerEvent("stateChange",["default"]);
        String js = "mraidController.triggerEvent(\"" + event + "\"," + data.toString() + ");";

        // Same dispatch as injectEnvironment(): evaluateJavascript from API 19, a javascript: URL
        // before that.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(js, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                }
            });
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Clears the "shown" status of this ad.
     */
    @Override
    public final void resetShown() {
        // loadWebView() sets this flag when it shows an MRAID ad; this is the only place it is
        // cleared.
        shown = false;
    }

    /**
     * Returns current "shown" status.
     *
     * @return - whether current ad has been shown or not.
     */
    @Override
    public final boolean isShown() {
        return shown;
    }

    /**
     * MRAID states setter.
     *
     * @param state - current state
     */
    @Override
    public final void setState(String state) {
        // The new state is stored before the event fires, so a getState() call made while the page
        // handles stateChange returns the new value.
        this.state = state;

        JSONArray arr = new JSONArray();
        arr.put(this.state);

        fireEvent("stateChange", arr);
    }

    /**
     * MRAID states getter.
     *
     * @return - current state
     */
    @Override
    public final String getState() {
        return this.state;
    }

    /**
     * Gets ad's default size: in case of interstitial it's the device sizes.
     *
     * @return - ad default size
     */
    @Override
    public final String getDefaultSize() {
        // Returns "{}" when there is no container; otherwise the device width, parsed from the
        // text of deviceInfo.values "w", and the device height, both converted with toDp().
        JSONObject defaultSize = new JSONObject();

        if (adContainer != null) {
            int width = adContainer.toDp(Integer.valueOf(EventTracker.getInstance().deviceInfo.values.get("w").toString()));
            int height = adContainer.toDp(EventTracker.getInstance().deviceInfo.getHeight());

            try {
                defaultSize.put("width", width);
                defaultSize.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultSize.toString();
    }

    /**
     * Gets ad's current size.
     *
     * @return - view size
     */
    @Override
    public final String getViewSize() {
        // Reports the root view's size in dp, or "{}" when the container or root is missing.
        JSONObject viewSize = new JSONObject();
        try {
            if (adContainer != null && adContainer.root != null) {
                int width = adContainer.toDp(adContainer.root.getWidth());
                int height = adContainer.toDp(adContainer.root.getHeight());

                viewSize.put("width", width);
                viewSize.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return viewSize.toString();
    }

    /**
     * Gets container position inside a parent Activity.
     *
     * @return container's position
     */
    @Override
    public final String getContainerPosition() {
        // getLeft() and getTop() are relative to the layout's parent, so x and y are the layout's
        // offset inside it, in dp; "{}" when there is no layout.
        JSONObject containerPosition = new JSONObject();
        try {
            if (adContainer != null && adContainer.layout != null) {
                int left = adContainer.toDp(adContainer.layout.getLeft());
                int top = adContainer.toDp(adContainer.layout.getTop());

                containerPosition.put("x", left);
                containerPosition.put("y", top);

                int width = adContainer.toDp(adContainer.layout.getWidth());
                int height = adContainer.toDp(adContainer.layout.getHeight());

                containerPosition.put("width", width);
                containerPosition.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return containerPosition.toString();
    }

    /**
     * Gets Webview position inside a parent container.
     *
     * @return WebView's position
     */
    @Override
    public final String getWebViewPosition() {
        // Measures adContainer.root rather than the WebView itself, returning "{}" when the root
        // is missing.
        JSONObject webViewPosition = new JSONObject();

        try {
            if (adContainer != null && adContainer.root != null) {
                int left = adContainer.toDp(adContainer.root.getLeft());
                int top = adContainer.toDp(adContainer.root.getTop());

                webViewPosition.put("x", left);
                webViewPosition.put("y", top);

                int width = adContainer.toDp(adContainer.root.getWidth());
                int height = adContainer.toDp(adContainer.root.getHeight());

                webViewPosition.put("width", width);
                webViewPosition.put("height", height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webViewPosition.toString();
    }

    /**
     * {@link io.display.sdk.ads.components.MraidBridge.MraidHost
     * MraidHost.getExpandProperties()} implementation.
     */
    @Override
    public final String getExpandProperties() {
        // Width and height come from the root view in dp, while useCustomClose is always false and
        // isModal always true; "{}" when there is no root.
        JSONObject expandProps = new JSONObject();
        try {
            if (adContainer != null && adContainer.root != null) {
                int px = adContainer.toDp(adContainer.root.getWidth());
                int py = adContainer.toDp(adContainer.root.getHeight());

                expandProps.put("width", px);
                expandProps.put("height", py);

                expandProps.put("useCustomClose", false);
                expandProps.put("isModal", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return expandProps.toString();
    }

    /**
     * MRAID placementType getter.
     *
     * @return - "interstitial" | "inline"
     */
    @Override
    public final String getPlacementType() {
        // Always "interstitial", whatever the placement.
        return "interstitial";
    }

    /**
     * MRAID orientationProperties getter.
     *
     * @return - json-compatible string of properties - "landscape" | "portrait" | "none"
     */
    @Override
    public final String getOrientationProperties() {
        JSONObject info = new JSONObject();
        String orientation = null;
        boolean locked = false;

        // A value of 1 maps to portrait and 2 to landscape; anything else leaves orientation null,
        // and JSONObject.put() with a null value leaves the key out of the result.
        switch (activity.getOrientation()) {
            case 1:
                orientation = "portrait";
                break;

            case 2:
                orientation = "landscape";
                break;

            default:
                break;
        }

        // MRAID device orientation lock state
        // user-defined
        locked = activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        // locked is true for any requested orientation other than unspecified or sensor, for
        // example the nosensor value set when allowOrientationChange is false.
        try {
            info.put("orientation", orientation);
            info.put("locked", locked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    /**
     * MRAID orientationProperties setter.
     *
     * @param properties - json-compatible string of the following properties:
     *  - allowOrientationChange (bool)
     *  - forceOrientation (string) ("portrait", "landscape", "none")
     */
    @Override
    public final void setOrientationProperties(String properties) {

        // A malformed string or a wrongly typed value goes to the outer catch, which leaves the
        // activity's orientation as it was.
        try {
            JSONObject props = new JSONObject(properties);

            if (props.has("allowOrientationChange")) {
                boolean allowOrient = props.getBoolean("allowOrientationChange");
                try {
                    this.properties.put("allowOrientationChange", allowOrient);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // false pins the orientation with NOSENSOR, and true releases it to UNSPECIFIED.
                if (!allowOrient) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            // Applied after allowOrientationChange, so it wins when both are given:
            // {"allowOrientationChange":false,"forceOrientation":"landscape"} ends at
            // SENSOR_LANDSCAPE.
            if (props.has("forceOrientation")) {
                String forceOrient = props.getString("forceOrientation");
                try {
                    this.properties.put("forceOrientation", forceOrient);
                    switch (forceOrient) {
                        case "portrait":
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                        case "landscape":
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        // Any value other than "portrait" or "landscape", "none" included,
                        // releases the orientation to UNSPECIFIED.
                        default:
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MRAID orientation properties getter.
     *
     * @return JSON expressed properties
     */
    @Override
    public final String getProperties() {
        // null until load() has run the MRAID path, which is where properties is created.
        return (properties != null) ? properties.toString() : null;
    }

    /**
     * Common close method for both MRAID and standard ads.
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void close() {
        // Without an activity nothing is cancelled or finished; otherwise the auto-close post, the
        // countdown timer and the root's timeout callback are removed before the activity
        // finishes, so none of them fires afterwards.
        if (activity != null) {
            // for MRAID ads
            if (webView != null && closeRunnable != null) {
                webView.removeCallbacks(closeRunnable);
                // Nulled after removal, so a second close() skips this block.
                closeRunnable = null;
            }

            // clearup common
            if (adContainer != null) {
                if (adContainer.countDownTimer != null) {
                    adContainer.countDownTimer.cancel();
                    adContainer.countDownTimer = null;
                }

                if (adContainer.root != null) {
                    adContainer.root.removeCallbacks(adContainer.timeoutRunnable);
                }
            }

            activity.finish();
        }
    }

    /**
     * Sends SSL error report to the backend.
     *
     * @param sslError - SSL error as a string
     * @param url - error-bound URL
     */
    @Override
    public final void reportSslError(String sslError, String url) {
        // The SSL error text becomes part of the event name, while the URL, placement and ad IDs
        // travel as event data; a JSONException only prints, and the event is still tracked.
        JSONObject eventData = new JSONObject();

        try {
            eventData.put("url", url);
            eventData.put("placementId", placementId);
            eventData.put("adId", adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventTracker.getInstance().track("SslError: " + sslError, "", eventData);
    }
}
