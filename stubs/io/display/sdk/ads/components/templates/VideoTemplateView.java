// Stands in for the display.io SDK class io.display.sdk.ads.components.templates.VideoTemplateView (the
// SDK isn't served): the rewarded video template. start() plays the video; a video error can fall back
// to the carousel.
package io.display.sdk.ads.components.templates;

import android.content.Context;
import android.net.Uri;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import io.display.sdk.DioSdkException;
import io.display.sdk.ads.components.VideoController;

import java.util.ArrayList;

public class VideoTemplateView extends TemplateView {
    public String rewardName;
    public int rewardAmount;

    public VideoTemplateView(Context context, String layout, String orientation) {
        super(context, layout, orientation);
    }

    /** Adds the player, with the reward in the call-to-action line. */
    public void setup() {
        videoController = new VideoController();
        videoController.init(context);
        root.addView(videoController.videoView, 0, fill());
        if (rewardName != null) {
            TextView reward = new TextView(context);
            reward.setText(rewardAmount + " " + rewardName);
            reward.setTextColor(Color.WHITE);
            root.addView(reward);
        }
    }

    public void setCarousel(ArrayList<Uri> images) {
        setImages(images);
    }

    public View getContentView() {
        return root;
    }

    public void start(double duration) {
        try {
            videoController.load(video, duration);
        } catch (DioSdkException ignored) {
        }
    }

    public void showCarousel() {
        videoController.videoView.setVisibility(View.GONE);
    }

    public void stop() {
        pause();
    }
}
