/*
 * Builds a rewarded video ad from the ad data. loadAd reads the video, carousel images and icons,
 * counts them in componentCount and preloads each one, sending every success to onComponentLoaded
 * and every failure to onAdFailedToLoad. showAd needs the ad to be loaded with a video: it forces
 * landscape, wraps a VideoTemplateView in a full-screen AdContainer and wires up the video
 * controller. Completion or skip re-enables closing and reports the Reward through the
 * EventTracker listener, while a playback error falls back to the carousel when one exists.
 * release tears down the view, controller and overlay before the base release.
 */
package io.display.sdk.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;
import io.display.sdk.EventTracker;
import io.display.sdk.ads.AdBase;
import io.display.sdk.ads.components.AdComponent;
import io.display.sdk.ads.components.AdContainer;
import io.display.sdk.ads.components.VideoController;
import io.display.sdk.ads.components.templates.TemplateView;
import io.display.sdk.ads.components.templates.VideoTemplateView;
import io.display.sdk.ads.video.VideoComponent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedVideoAd extends AdBase implements MraidListener {

    /**
     * Set only when the creatives object has a "video" entry; showAd refuses to show the ad
     * without it.
     */
    private boolean hasVideo;
    /**
     * Read from the first video's "duration", or 0 when absent; it also limits the skip delay in
     * showAd.
     */
    private double videoDuration;
    /**
     * Taken from the first carousel creative only: wider than tall gives "landscape", otherwise
     * "portrait", so a square image is portrait; stays null when there is no carousel.
     */
    private String orientation;

    protected VideoComponent videoPlayer;
    protected VideoTemplateView videoAdView;
    protected VideoController videoController;
    protected AdContainer overlay;
    protected ArrayList<AdComponent> creatives = new ArrayList<>();
    protected AdComponent icon100 = new AdComponent();
    protected AdComponent icon200 = new AdComponent();

    /**
     * Built in showAd only when mediationParams is present, so listeners may receive null.
     */
    Reward reward;


    public RewardedVideoAd(String placement, JSONObject metadata, JSONObject mediationParams) {
        super(placement, metadata, mediationParams);
    }


    /**
     * Only the "in_app" and "in_app_horizontal" formats read creatives; for any other format only
     * the icons are counted and preloaded, and hasVideo stays false, so showAd will not play.
     */
    @Override
    public final void loadAd() throws DioSdkException {
        if ((format.equals("in_app") || format.equals("in_app_horizontal")) && adData.has("creatives")) {
            JSONObject creatives = adData.optJSONObject("creatives");
            if (creatives.has("video")) {
                hasVideo = true;
                JSONArray videos = creatives.optJSONArray("video");
                // Only the first entry of the video array is used.
                JSONObject video = videos.optJSONObject(0);
                videoPlayer = new VideoComponent(video.optString("creativeUrl"));
                videoDuration = video.optDouble("duration", 0);
            }

            if (creatives.has("carousel")) {
                JSONArray carousel = creatives.optJSONArray("carousel");
                for (int i = 0; i < carousel.length(); i++) {
                    JSONObject obj = carousel.optJSONObject(i);
                    AdComponent component = new AdComponent();
                    component.url = obj.optString("creativeUrl");

                    // The null check lets the first creative decide, e.g. 320x480 gives portrait
                    // even if later creatives are wide.
                    if (orientation == null) {
                        int width = obj.optInt("width"),
                                height = obj.optInt("height");
                        orientation = (width > height) ? "landscape" : "portrait";
                    }

                    this.creatives.add(component);
                }
            }
        }

        // one per carousel creative, icon and video
        componentCount = creatives.size();

        // The total is fixed before any preload starts, so every component that later reports
        // through onComponentLoaded is already counted; an icon counts only when its key holds a
        // non-null value, matching the checks that preload it.
        if (hasNonNullKey("icon100")) componentCount++;
        if (hasNonNullKey("icon200")) componentCount++;

        if (hasVideo) {
            componentCount++;
        }

        // A single failing creative fails the whole ad.
        for (AdComponent component : creatives) {
            component.errorListener = new AdComponent.ErrorListener() {
                @Override
                public void onError() {
                    onAdFailedToLoad();
                }
            };

            component.loadListener = new AdComponent.LoadListener() {
                @Override
                public void onLoaded() {
                    onComponentLoaded();
                }
            };

            component.preload();
        }

        if (hasNonNullKey("icon100")) {
            String icon100Url = adData.optString("icon100");

            if (!icon100Url.isEmpty() && !icon100Url.startsWith("http")) {
                icon100Url = "http:" + icon100Url;
            }

            icon100.url = icon100Url;
            icon100.errorListener = new AdComponent.ErrorListener() {
                @Override
                public void onError() {
                    onAdFailedToLoad();
                }
            };

            icon100.loadListener = new AdComponent.LoadListener() {
                @Override
                public void onLoaded() {
                    onComponentLoaded();
                }
            };

            icon100.preload();
        }

        if (hasNonNullKey("icon200")) {
            String icon200Url = adData.optString("icon200");

            // Same scheme rule as for icon100.
            if (!icon200Url.isEmpty() && !icon200Url.startsWith("http")) {
                icon200Url = "http:" + icon200Url;
            }

            icon200.url = icon200Url;

            icon200.errorListener = new AdComponent.ErrorListener() {
                @Override
                public void onError() {
                    onAdFailedToLoad();
                }
            };

            icon200.loadListener = new AdComponent.LoadListener() {
                @Override
                public void onLoaded() {
                    onComponentLoaded();
                }
            };

            icon200.preload();
        }

        // The video is preloaded last, with the same routing of success and failure as the other
        // components.
        if (hasVideo) {
            videoPlayer.listener = new VideoComponent.Listener() {
                @Override
                public void onLoaded() {
                    onComponentLoaded();
                }

                @Override
                public void onError() {
                    onAdFailedToLoad();
                }
            };

            videoPlayer.preload();
        }
    }

    /**
     * True only when the key exists and its value is not JSONObject.NULL, so a key sent as null is
     * neither counted nor preloaded.
     */
    private boolean hasNonNullKey(String key) {
        return adData.has(key) && !adData.opt(key).equals(JSONObject.NULL);
    }

    /**
     * The context is cast to DioGenericActivity and hosts the ad. If the ad is not loaded or has
     * no video, the activity is finished and nothing is shown.
     */
    @Override
    public final void showAd(Context context) throws DioSdkException {
        activity = (DioGenericActivity) context;
        contextRef = new WeakReference<>(context);
        if (isLoaded() && hasVideo) {
            activity.setOrientation("landscape");
            overlay = new AdContainer(context);
            // Full-screen container with a close button and no margins; the button is hidden after
            // render until the video completes or is skipped.
            overlay.setOption("closeButton", true);
            overlay.setOption("rotate", false);
            overlay.setOption("margins", 0);

            overlay.impressionListener = new AdContainer.ImpressionListener() {
                @Override
                public void onImpression() {
                    // shownAt records the impression time before the beacons fire.
                    shownAt = System.currentTimeMillis();
                    trackImpression();
                }
            };

            overlay.closeListener = new AdContainer.CloseListener() {
                @Override
                public void onClose() {
                    activity.finish();
                }
            };

            // in_app uses a vertical template and in_app_horizontal a horizontal one, and each
            // gets the carousel orientation.
            switch (format) {
                case "in_app":
                    videoAdView = new VideoTemplateView(activity, "vertical", orientation);
                    break;
                case "in_app_horizontal":
                    videoAdView = new VideoTemplateView(activity, "horizontal", orientation);
                    break;
                default:
                    break;
            }

            if (mediationParams != null) {
                String rewardName = mediationParams.optString("rewardName");
                int rewardAmount = mediationParams.optInt("rewardAmount");
                videoAdView.rewardName = rewardName;
                // The template shows the absolute amount, e.g. -5 appears as 5, while the Reward
                // keeps the signed value; optInt gives 0 when rewardAmount is absent.
                videoAdView.rewardAmount = Math.abs(rewardAmount);
                reward = new Reward(rewardName, rewardAmount);
            }

            // setup must run before fillVideoView, which pushes the carousel, icon, texts and
            // video into the template.
            videoAdView.setup();

            //we fill the template's view
            fillVideoView();

            videoAdView.setClickListener(new TemplateView.ClickListener() {
                @Override
                public void onClick() {
                    RewardedVideoAd.this.onClick();
                }
            });

            // Skips all wiring when fillVideoView has already finished the activity because a
            // creative was not local.
            if (!activity.isFinishing()) {
                videoController = videoAdView.getVideoController();
                if (videoController != null) {
                    // Skipping is enabled only when 0 < skippableIn < videoDuration. For example,
                    // 5 with a duration of 30 makes the video skippable after 5, while 30 or 0
                    // leaves it unskippable.
                    int skipAfter = adData.optInt("skippableIn", 0);
                    if (skipAfter > 0 && skipAfter < videoDuration) {
                        videoController.setOption("skippable", true);
                        videoController.setOption("skipAfter", skipAfter);
                    }
                    videoController.setOption("showTimer", true);
                    videoController.setOption("soundControl", true);
                    videoController.setOption("continuous", true);
                    videoController.setFlag(false);

                    // Completion and skip both unlock closing and send onRewardedVideoCompleted
                    // with the same reward, so a skip also grants it.
                    videoController.setCompletionListener(new VideoController.CompletionListener() {
                        @Override
                        public void onVideoCompleted() {
                            if (activity != null) activity.closeEnabled = true;

                            if (overlay.closeButton != null) overlay.closeButton.setVisibility(View.VISIBLE);

                            EventTracker.getInstance().callListener(
                                    "onRewardedVideoCompleted",
                                    placementId,
                                    reward);
                        }
                    });

                    videoController.setSkipListener(new VideoController.SkipListener() {
                        @Override
                        public void onVideoSkipped() {
                            if (activity != null) activity.closeEnabled = true;

                            if (overlay.closeButton != null) overlay.closeButton.setVisibility(View.VISIBLE);

                            EventTracker.getInstance().callListener(
                                    "onRewardedVideoCompleted",
                                    placementId,
                                    reward);

                            StringBuilder builder = new StringBuilder();
                            builder.append("Calling skip beacon for ad in placement ");
                            builder.append(placementId);
                            // The skip beacon is optional and fires only when present.
                            String skipBeacon = adData.optString("skipBeacon");
                            if (!skipBeacon.isEmpty()) {
                                callBeacon(skipBeacon);
                            }
                        }
                    });

                    videoController.setErrorListener(new VideoController.PlaybackErrorListener() {
                        @Override
                        public void onVideoError(int error, int extra, String url) {
                            // When the failing URL is a local path, the report also records
                            // whether the file is readable, its size and its modification time.
                            JSONObject dimensions = new JSONObject();
                            try {
                                dimensions.put("placement", placementId);
                                dimensions.put("demand", "house");
                                dimensions.put("rewardedVideo", true);
                                if (url.startsWith("/")) {
                                    File fcc = new File(url);
                                    dimensions.put("readable", fcc.canRead());
                                    dimensions.put("size", fcc.length());
                                    dimensions.put("ctime", fcc.lastModified());
                                }
                            } catch (JSONException e) {
                            }
                            EventTracker.getInstance().reportError(
                                    "video error no." + Integer.toString(error) + "-" + Integer.toString(extra) + " when loading url " + url,
                                    "",
                                    dimensions);
                            // With carousel creatives the ad falls back to showing them and allows
                            // closing. Otherwise the fail listener handles the error, or the
                            // activity is finished when no listener is set.
                            if (creatives.size() > 0) {
                                if (activity != null) activity.closeEnabled = true;
                                videoAdView.showCarousel();
                            } else {
                                if (failListener != null) failListener.onFailed();
                                else activity.finish();
                            }
                        }
                    });
                }
                // The overlay is rendered before the close button is hidden and closeEnabled is
                // cleared, so closing stays blocked until completion or skip.
                overlay.content = videoAdView.getContentView();
                overlay.view.setBackgroundColor(videoAdView.getBackgroundColor());
                overlay.render();

                if (overlay.closeButton != null) overlay.closeButton.setVisibility(View.INVISIBLE);

                activity.closeEnabled = false;
                activity.template = videoAdView;
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                activity.setContentView(overlay.view);
                // Playback starts last, after the content view is set, using the duration from the
                // ad data.
                videoAdView.start(videoDuration);
            }
        } else {

            StringBuilder builder = new StringBuilder();
            builder.append("RewardedVideo is not yet ready in placement ");
            builder.append(placementId);
            activity.finish();
        }
    }

    /**
     * Passes only local carousel URIs to the template. A creative with no URI, or one whose scheme
     * contains "http" (https too), finishes the activity and returns before anything is set; a
     * null scheme is accepted.
     */
    private void fillVideoView() {
        ArrayList<Uri> videos = new ArrayList<>(creatives.size());
        for (AdComponent component : creatives) {
            Uri videoUrl = component.getUri();
            if (videoUrl == null) {
                activity.finish();
                return;
            }
            final String scheme = videoUrl.getScheme();

            if (scheme != null && scheme.contains("http")) {

                StringBuilder builder = new StringBuilder();
                builder.append("RewardedVideo is not yet ready in placement ");
                builder.append(placementId);
                activity.finish();
                return;
            }
            videos.add(videoUrl);
        }

        videoAdView.setCarousel(videos);

        // icon200 is preferred whenever its key exists, checked with plain has rather than
        // hasNonNullKey.
        if (adData.has("icon200")) {
            videoAdView.setIcon(icon200.getUri());
        } else {
            videoAdView.setIcon(icon100.getUri());
        }

        videoAdView.setAppName(adData.optString("appName"));
        // optDouble yields NaN when rating is absent.
        videoAdView.setRating((float) adData.optDouble("rating"));
        videoAdView.setCallToAction(adData.optString("callToAction"));
        // videoPlayer is set here, because showAd only reaches this point when hasVideo is true.
        videoAdView.setVideo(videoPlayer.getUri());
    }

    /**
     * Fires the impression beacon and the optional extra impression beacon, each only when
     * non-empty, then notifies onAdShown with the ad info.
     */
    @Override
    protected final void trackImpression() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Calling impression beacon for ad in placement ");
        builder.append(placementId);
        String impressionBeacon = adData.optString("impressionBeacon");
        if (!impressionBeacon.isEmpty()) callBeacon(impressionBeacon);
        String extraImpBeacon = adData.optString("extraImpBeacon");
        if (!extraImpBeacon.isEmpty()) callBeacon(extraImpBeacon);
        EventTracker.getInstance().callListener("onAdShown", getAdInfo());
    }

    /**
     * A missing clickUrl makes getString throw; the exception is printed and nothing opens.
     */
    @Override
    protected final void onClick() {
        try {
            openUrl(adData.getString("clickUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always landscape, matching the orientation forced in showAd.
     */
    @Override
    public final String getOrientation() {
        return "landscape";
    }

    /**
     * Stops and destroys the template, releases the controller and overlay, and nulls each field
     * before the base release, so a repeated call skips the parts already cleared.
     */
    @Override
    public final void release() {
        if (videoAdView != null) {
            videoAdView.stop();
            videoAdView.destroy();
        }
        if (videoController != null) {
            videoController.release();
        }
        videoController = null;
        videoAdView = null;

        if (overlay != null) {
            overlay.release();
        }
        overlay = null;
        super.release();
    }


    /**
     * Immutable name and amount pair passed to the onRewardedVideoCompleted listener.
     */
    public final class Reward {

        private String name;
        private int amount;

        public Reward(String name, int amount) {
            this.name = name;
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }
    }
}
