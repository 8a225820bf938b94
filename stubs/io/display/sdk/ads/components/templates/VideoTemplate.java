// Stands in for the display.io SDK class io.display.sdk.ads.components.templates.VideoTemplate (the SDK
// isn't served): the template with a video player above the app's name and call-to-action.
package io.display.sdk.ads.components.templates;

import android.content.Context;

import io.display.sdk.ads.components.VideoController;

public class VideoTemplate extends TemplateView {
    public VideoTemplate(Context context, String layout, String orientation) {
        super(context, layout, orientation);
        videoController = new VideoController();
        videoController.init(context);
        root.addView(videoController.videoView, 0, fill());
    }
}
