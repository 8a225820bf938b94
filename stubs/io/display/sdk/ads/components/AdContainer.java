// Stands in for the display.io SDK class io.display.sdk.ads.components.AdContainer (the SDK isn't
// served): the frame an ad renders into, with a close button. view (also root) is what the activity
// shows; build() puts templateData in it, render() content, show() layout. The shown / impression
// listener runs once the view is on screen.
package io.display.sdk.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdContainer {
    public interface ShownListener {
        void onShown();
    }

    public interface ImpressionListener {
        void onImpression();
    }

    public interface CloseListener {
        void onClose();
    }

    public interface BackListener {
        void onBack();
    }

    public ShownListener shownListener;
    public ImpressionListener impressionListener;
    public CloseListener closeListener;
    public BackListener backListener;

    public final RelativeLayout view;
    public final RelativeLayout root;
    public final TextView closeButton;
    public View templateData;
    public View content;
    public FrameLayout layout;
    public CountDownTimer countDownTimer;
    public Runnable timeoutRunnable;
    private final Map<String, Object> options = new HashMap<>();

    public AdContainer(Context context) {
        view = new RelativeLayout(context);
        root = view;
        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.onClose();
            }
        });
    }

    public void setFeature(String name, boolean value) {
        options.put(name, value);
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public void build() {
        attach(templateData);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (shownListener != null) shownListener.onShown();
            }
        });
    }

    public void render() {
        attach(content);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (impressionListener != null) impressionListener.onImpression();
            }
        });
    }

    public void show() {
        attach(layout);
    }

    private void attach(View child) {
        view.removeAllViews();
        if (child != null) {
            view.addView(child, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.addView(closeButton, params);
    }

    public int toDp(int px) {
        return Math.round(px / view.getResources().getDisplayMetrics().density);
    }

    public void removeViews() {
        view.removeAllViews();
    }

    public void release() {
        removeViews();
    }

    public void destroy() {
        removeViews();
    }
}
