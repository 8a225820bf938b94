// Stands in for the display.io SDK class io.display.sdk.ads.AdBase (the SDK isn't served): the base of
// the ad formats. The formats call it under two sets of names (load/loadAd, show/showAd,
// notifyLoaded/onAdLoaded, ...); both sets are kept, one handing on to the other. Loaded, failed,
// click and shown events go to EventTracker's listener call; beacons are kept, not sent.
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;
import io.display.sdk.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AdBase {
    public interface FailListener {
        void onFailed();
    }

    protected final String placement;
    protected final String placementId;
    protected final JSONObject adData;
    protected final JSONObject config;
    protected final JSONObject mediationParams;
    protected final String format;
    protected final String adId;

    protected DioGenericActivity activity;
    protected WeakReference<Context> contextRef;
    public FailListener failListener;

    /** Components still to load: counted down by countCompletion / onComponentLoaded. */
    protected int adCount;
    protected int componentCount;
    private int completed;
    private boolean loaded;
    protected boolean prepared;
    protected long shownTime;
    protected long shownAt;

    /** Beacon URLs fired so far (the stand-in sends none). */
    public final List<String> beacons = new ArrayList<>();

    public AdBase(String placement, JSONObject adData, JSONObject mediationParams) {
        this.placement = placement;
        this.placementId = placement;
        this.adData = adData;
        this.config = adData;
        this.mediationParams = mediationParams;
        this.format = adData.optString("format");
        this.adId = adData.optString("adId");
    }

    public void load() throws DioSdkException {
        completed = 0;
        loadAd();
    }

    public void loadAd() throws DioSdkException {
    }

    public void show(Context context) throws DioSdkException {
        showAd(context);
    }

    public void showAd(Context context) throws DioSdkException {
    }

    public boolean isReady() {
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void countCompletion() {
        if (++completed == adCount) notifyLoaded();
    }

    protected void onComponentLoaded() {
        if (++completed == componentCount) onAdLoaded();
    }

    protected void notifyLoaded() {
        loaded = true;
        EventTracker.getInstance().callListener("onAdReady", placement);
    }

    protected void onAdLoaded() {
        notifyLoaded();
    }

    protected void onFailed() {
        loaded = false;
        EventTracker.getInstance().callListener("onNoAds", placement);
        if (failListener != null) failListener.onFailed();
    }

    protected void onAdFailedToLoad() {
        onFailed();
    }

    /** A standard (non-MRAID) ad is ready once its markup is there. */
    protected void loadStandard() {
        prepared = true;
        notifyLoaded();
    }

    protected void onPageFinished() {
        shownTime = System.currentTimeMillis();
        onShown();
    }

    protected void onShown() {
        EventTracker.getInstance().callListener("onAdShown", placement);
    }

    protected void trackImpression() {
        onShown();
    }

    protected void onClick() {
    }

    protected void handleExternalUrl(String url) {
        openUrl(url);
    }

    protected void openUrl(String url) {
        EventTracker.getInstance().callListener("onAdClick", placement);
        Context context = activity != null ? activity : contextRef != null ? contextRef.get() : null;
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }

    protected void fireBeacon(String url) {
        beacons.add(url);
    }

    protected void callBeacon(String url) {
        fireBeacon(url);
    }

    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("placement", placement);
        } catch (JSONException ignored) {
        }
        return params;
    }

    protected JSONObject getAdInfo() {
        return getParams();
    }

    public String getOrientation() {
        return adData.optString("orientation", "none");
    }

    public int getAdWidth() {
        return adData.optInt("width", (Integer) EventTracker.getInstance().deviceInfo.values.get("w"));
    }

    public int getAdHeight() {
        return adData.optInt("height", EventTracker.getInstance().deviceInfo.getHeight());
    }

    public void release() {
        activity = null;
    }
}
