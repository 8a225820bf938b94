// Stands in for the display.io SDK class io.display.sdk.ads.components.templates.TemplateView (the SDK
// isn't served): the layout of an interstitial template. The stand-in lays out a solid placeholder
// with the word "Ad", the app name and the call-to-action; a tap on the call-to-action completes the
// template and counts as its click.
package io.display.sdk.ads.components.templates;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.display.sdk.ads.components.VideoController;

import java.util.ArrayList;

public class TemplateView {
    public interface CompleteListener {
        void onComplete();
    }

    public interface ClickListener {
        void onClick();
    }

    protected final Context context;
    protected final LinearLayout root;
    protected final TextView appName;
    protected final TextView callToAction;
    protected VideoController videoController;
    protected ArrayList<Uri> images;
    protected Uri icon;
    protected Uri video;
    protected float rating;
    protected double videoDuration;
    private CompleteListener completeListener;
    private ClickListener clickListener;

    public TemplateView(Context context, String layout, String orientation) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation("horizontal".equals(layout) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        root.addView(placeholder, fill());
        appName = new TextView(context);
        appName.setTextColor(Color.WHITE);
        root.addView(appName);
        callToAction = new TextView(context);
        callToAction.setTextColor(Color.WHITE);
        callToAction.setBackgroundColor(Color.BLUE);
        callToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeListener != null) completeListener.onComplete();
                if (clickListener != null) clickListener.onClick();
            }
        });
        root.addView(callToAction);
    }

    /** Layout params of a part that takes an equal share of the space left. */
    protected static LinearLayout.LayoutParams fill() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public View getTemplateData() {
        return root;
    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }

    public void setImages(ArrayList<Uri> images) {
        this.images = images;
    }

    public void setIcon(Uri icon) {
        this.icon = icon;
    }

    public void setAppName(String name) {
        appName.setText(name);
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setCallToAction(String text) {
        callToAction.setText(text);
    }

    public void setVideo(Uri video) {
        this.video = video;
    }

    public void setVideoDuration(double duration) {
        videoDuration = duration;
    }

    public void pause() {
        if (videoController != null) videoController.stop();
    }

    public void destroy() {
        pause();
        root.removeAllViews();
    }
}
