/*
 * Runs a full-screen interactive ad built from a carousel of images, an optional video and app
 * icons, laid out by a carousel or video template. The constructor turns the creatives object of
 * the ad data into components and fixes the orientation. load fetches each component, routing each
 * success to countCompletion and any failure to onFailed, and sets adCount to the number of assets
 * it starts. show must be given a DioGenericActivity: it wraps the chosen template in an
 * AdContainer overlay, fills it from the downloaded files in prepareTemplate, and wires video
 * controls and close, back and completion handling. Showing fires impression beacons, completing
 * the template opens the click URL, and release tears the views down.
 */
package io.display.sdk.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;
import io.display.sdk.EventTracker;
import io.display.sdk.ads.AdBase;
import io.display.sdk.ads.components.AdComponent;
import io.display.sdk.ads.components.AdContainer;
import io.display.sdk.ads.components.VideoController;
import io.display.sdk.ads.components.templates.CarouselTemplate;
import io.display.sdk.ads.components.templates.TemplateView;
import io.display.sdk.ads.components.templates.VideoTemplate;
import io.display.sdk.ads.video.VideoComponent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InteractiveAd extends AdBase implements MraidListener {
    protected ArrayList<AdComponent> carouselItems = new ArrayList<>();
    protected AdComponent icon100Component;
    protected AdComponent icon200Component;
    protected VideoComponent videoComponent;

    /**
     * Set only when the creatives object has a video array; later steps use it to decide whether
     * the video component and video controls are used.
     */
    boolean hasVideo;
    /**
     * Taken from the first video entry, 0 when absent; it bounds the skip offset and is handed to
     * the template.
     */
    private double videoDuration;
    /**
     * Stays null unless a carousel exists; only the first carousel item sets it.
     */
    private String orientation;

    protected AdContainer overlay;                  /*     Overlay with the close button */
    protected TemplateView templateView;
    protected VideoController videoControls;       /*   Video controller of the template */

    public InteractiveAd(String placement, JSONObject demands, JSONObject cfg) {
        super(placement, demands, cfg);
        if (demands.has("creatives")) {
            JSONObject assets = demands.optJSONObject("creatives");
            if (assets.has("video")) {
                hasVideo = true;
                // Only the first entry of creatives.video is used.
                JSONObject videoData = assets.optJSONArray("video").optJSONObject(0);
                videoComponent = new VideoComponent(videoData.optString("creativeUrl"));
                videoDuration = videoData.optDouble("duration", 0);
            }
            if (assets.has("carousel")) {
                JSONArray array = assets.optJSONArray("carousel");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject carouselItem = array.optJSONObject(i);
                    AdComponent component = new AdComponent();
                    component.url = carouselItem.optString("creativeUrl");
                    // Decided by the first item: 800x600 gives landscape, while 600x800 or a
                    // square 600x600 gives portrait.
                    if (orientation == null)
                        orientation = carouselItem.optInt("width") > carouselItem.optInt("height") ? "landscape" : "portrait";
                    carouselItems.add(component);
                }
            }
        }
        // Icon components are always created, but load only configures and fetches those whose key
        // holds a non-null value.
        icon100Component = new AdComponent();
        icon200Component = new AdComponent();
    }

    @Override
    public void load() throws DioSdkException {
        // adCount equals the number of downloads this method starts: 3 carousel images, only
        // icon100 and a video give 3 + 1 + 1 = 5.
        int carouselCount = carouselItems.size();
        if (hasAsset("icon100")) carouselCount++;
        if (hasAsset("icon200")) carouselCount++;
        adCount = hasVideo ? carouselCount + 1 : carouselCount;

        // Carousel URLs are used exactly as read in the constructor, without the http: prefix rule
        // applied to icons.
        for (AdComponent component : carouselItems) {
            component.loadedListener = new AdComponent.LoadedListener() {
                @Override
                public void onLoaded() {
                    countCompletion();
                }
            };
            // A failed asset is not counted; it reports failure for the whole ad through onFailed.
            component.failedListener = new AdComponent.FailedListener() {
                @Override
                public void onFailed() {
                    InteractiveAd.this.onFailed();
                }
            };
            component.load();
        }

        if (hasAsset("icon100")) {
            String url = adData.optString("icon100");
            // A value beginning with "//" gets "http:" in front; empty values and values already
            // starting with http are kept.
            url = (url.isEmpty() || url.startsWith("http")) ? url : "http:" + url;
            icon100Component.url = url;
            icon100Component.loadedListener = new AdComponent.LoadedListener() {
                @Override
                public void onLoaded() {
                    countCompletion();
                }
            };
            icon100Component.failedListener = new AdComponent.FailedListener() {
                @Override
                public void onFailed() {
                    InteractiveAd.this.onFailed();
                }
            };
            icon100Component.load();
        }

        if (hasAsset("icon200")) {
            String url = adData.optString("icon200");
            url = (url.isEmpty() || url.startsWith("http")) ? url : "http:" + url;
            icon200Component.url = url;
            icon200Component.loadedListener = new AdComponent.LoadedListener() {
                @Override
                public void onLoaded() {
                    countCompletion();
                }
            };
            icon200Component.failedListener = new AdComponent.FailedListener() {
                @Override
                public void onFailed() {
                    InteractiveAd.this.onFailed();
                }
            };
            icon200Component.load();
        }

        // Video success counts like any other asset, and its failure also goes to onFailed.
        if (hasVideo) {
            videoComponent.listener = new VideoComponent.Listener() {
                @Override
                public void onLoaded() {
                    countCompletion();
                }

                @Override
                public void onFailed() {
                    InteractiveAd.this.onFailed();
                }
            };
            videoComponent.load();
        }
    }

    /**
     * Whether we have the given asset or not
     * @param key asset key
     */
    private boolean hasAsset(String key) {
        JSONObject demands = adData;
        return demands.has(key) && !demands.opt(key).equals(JSONObject.NULL);
    }

    /**
     * Displays the ad
     */
    @Override
    public void show(Context ctx) throws DioSdkException {
        // The context is cast, so anything other than a DioGenericActivity throws
        // ClassCastException; the weak reference holds the context without keeping it reachable.
        activity = (DioGenericActivity) ctx;
        contextRef = new WeakReference<>(ctx);
        // An ad that is not ready closes the hosting activity instead of showing.
        if (!isReady()) {
            new StringBuilder("Interactive Ad is not yet ready in placement ").append(placement);
            activity.finish();
            return;
        }

        /*
         * Prepare the container
         */
        overlay = new AdContainer(ctx);
        overlay.setFeature("closeButton", true);
        overlay.setOption("closeButtonDelay", 5000);
        overlay.setFeature("rotate", false);
        overlay.setOption("margins", 0);
        overlay.shownListener = new AdContainer.ShownListener() {
            @Override
            public void onShown() {
                // shownTime is stamped before the impression beacons fire in onShown.
                shownTime = System.currentTimeMillis();
                InteractiveAd.this.onShown();
            }
        };
        overlay.closeListener = new AdContainer.CloseListener() {
            @Override
            public void onClose() {
                // Closing the overlay ends the hosting activity.
                activity.finish();
            }
        };
        overlay.backListener = new AdContainer.BackListener() {
            @Override
            public void onBack() {
                // Back presses are disabled at the end of show and become allowed again only once
                // this listener runs.
                if (activity != null)
                    activity.backAllowed = true;
            }
        };

        /*
         * Prepare the template view
         */
        switch (adData.optString("template")) {
            // The template string picks the class and the direction; any other value, including a
            // missing one (optString gives ""), closes the activity and aborts show.
            case "carousel":
                templateView = new CarouselTemplate(activity, "vertical", orientation);
                break;
            case "carousel_horizontal":
                templateView = new CarouselTemplate(activity, "horizontal", orientation);
                break;
            case "video":
                templateView = new VideoTemplate(activity, "vertical", orientation);
                break;
            case "video_horizontal":
                templateView = new VideoTemplate(activity, "horizontal", orientation);
                break;
            default:
                activity.finish();
                return;
        }

        // Fills images, icon, app details and video before any listener or video control is
        // attached.
        prepareTemplate();

        /*
          Handle the template's completion
         */
        templateView.setCompleteListener(new TemplateView.CompleteListener() {
            @Override
            public void onComplete() {
                // The video is paused before onClick so playback stops while the click URL opens.
                if (hasVideo) {
                    templateView.pause();
                }
                onClick();
            }
        });
        // prepareTemplate finishes the activity when an image is not available locally, and show
        // stops here in that case.
        if (activity.isFinishing()) return;

        if (hasVideo) {
            // Get the video controller
            videoControls = templateView.getVideoController();
            // When the template returns no controller, none of the options or listeners below are
            // set.
            if (videoControls != null) {
                // Set the video controls options
                int skippableIn = adData.optInt("skippableIn", 0);
                // Skipping is offered only if the offset lies strictly inside the video:
                // skippableIn 5 with duration 30 allows a skip after 5, while 30 or more, 0, or a
                // duration of 0 leave the video unskippable.
                if (skippableIn > 0 && skippableIn < videoDuration) {
                    videoControls.setFeature("skippable", true);
                    videoControls.setOption("skipAfter", skippableIn);
                }
                videoControls.setFeature("showTimer", true);
                videoControls.setFeature("soundControl", true);
                videoControls.setFeature("continuous", true);
                videoControls.setAutoPlay(false);

                // Set the video controls listeners
                videoControls.setErrorListener(new VideoController.ErrorListener() {
                    @Override
                    public void onError(int what, int extra, String url) {
                        // Playback is paused first, then an error event carrying the placement
                        // details is sent.
                        templateView.pause();
                        JSONObject params = new JSONObject();
                        try {
                            params.put("placement", placement);
                            params.put("demand", "house");
                            params.put("interstitial", true);
                            // A URL starting with "/" is a local file, so its readability, length
                            // and last-modified time are attached to the report.
                            if (url.startsWith("/")) {
                                File file = new File(url);
                                params.put("readable", file.canRead());
                                params.put("size", file.length());
                                params.put("ctime", file.lastModified());
                            }
                        } catch (JSONException ignored) {
                        }
                        EventTracker.getInstance().trackError("video error no." + Integer.toString(what) + "-" + Integer.toString(extra) + " when loading url " + url, "", params);
                    }
                });
                videoControls.setSkipListener(new VideoController.SkipListener() {
                    @Override
                    public void onSkip() {
                        new StringBuilder("Calling skip beacon for ad in placement ").append(placement);
                        // The skip beacon fires only when the ad data has a non-empty skipBeacon.
                        String skipBeacon = adData.optString("skipBeacon");
                        if (!skipBeacon.isEmpty()) {
                            fireBeacon(skipBeacon);
                        }
                    }
                });
            }
        }

        /*
          Add the template to the overlay then add the overlay to the activity
         */
        overlay.templateData = templateView.getTemplateData();
        overlay.view.setBackgroundColor(templateView.getBackgroundColor());
        overlay.build();
        // Back presses stay blocked from here until the overlay's back listener allows them.
        activity.backAllowed = false;
        activity.template = templateView;
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        activity.setContentView(overlay.view);
        templateView.setVideoDuration(videoDuration);


    }

    /**
     * Prepares the template with provided ad data
     */
    private void prepareTemplate() {
        // Each carousel image must already resolve to a local Uri; a null Uri or a scheme
        // containing "http" finishes the activity and returns before images, icon or details are
        // set.
        ArrayList<Uri> images = new ArrayList<>(carouselItems.size());
        for (AdComponent component : carouselItems) {
            Uri imageUri = component.getUri();
            if (imageUri == null) {
                activity.finish();
                return;
            }
            String scheme = imageUri.getScheme();
            if (scheme != null && scheme.contains("http")) {
                new StringBuilder("Interactive Ad is not yet ready in placement ").append(placement);
                activity.finish();
                return;
            }
            images.add(imageUri);
        }
        templateView.setImages(images);

        // Checks only that the icon200 key exists, not its value as hasAsset does, and otherwise
        // falls back to the 100 icon.
        if (adData.has("icon200")) {
            templateView.setIcon(icon200Component.getUri());
        } else {
            templateView.setIcon(icon100Component.getUri());
        }

        templateView.setAppName(adData.optString("appName"));
        // optDouble yields NaN when rating is missing, and that NaN is passed on as a float.
        templateView.setRating((float) adData.optDouble("rating"));
        templateView.setCallToAction(adData.optString("callToAction"));

        if (hasVideo) templateView.setVideo(videoComponent.getUri());
    }

    @Override
    protected void onShown() {
        // Fires the main and extra impression beacons, each only when non-empty, then records an
        // onAdShown event with getParams.
        new StringBuilder("Calling impression beacon for ad in placement ").append(placement);
        String impBeacon = adData.optString("impressionBeacon");
        if (!impBeacon.isEmpty()) fireBeacon(impBeacon);
        String extraImpBeacon = adData.optString("extraImpBeacon");
        if (!extraImpBeacon.isEmpty()) fireBeacon(extraImpBeacon);
        EventTracker.getInstance().trackEvent("onAdShown", getParams());
    }

    @Override
    protected void onClick() {
        try {
            // getString throws when clickUrl is missing; the exception is caught and printed, so
            // no URL opens and nothing propagates to the template.
            openUrl(adData.getString("clickUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The template is paused before it is destroyed, and the controls are destroyed
        // separately. The fields are then cleared so a second release skips them, and the base
        // class releases its part last.
        if (templateView != null) {
            templateView.pause();
            templateView.destroy();
        }
        if (videoControls != null) {
            videoControls.destroy();
        }
        videoControls = null;
        templateView = null;
        if (overlay != null) overlay.destroy();
        overlay = null;
        super.release();
    }
}
