// Stands in for the display.io SDK class io.display.sdk.ads.components.VideoController (the SDK isn't
// served): the video player of a template. It plays nothing: videoView is a plain black placeholder
// with the word "Ad"; load() starts "playback", which completes after the given duration; a tap skips
// once the "skippable" option is on. The formats use two sets of listener names; all are kept.
package io.display.sdk.ads.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import io.display.sdk.DioSdkException;

import java.util.HashMap;
import java.util.Map;

public class VideoController {
    public interface StartListener {
        void onStart();
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface CompletionListener {
        void onVideoCompleted();
    }

    /** The formats implement one of the two. */
    public interface SkipListener {
        default void onSkip() {
        }

        default void onVideoSkipped() {
        }
    }

    public interface ErrorListener {
        void onError(int what, int extra, String url);
    }

    public interface PlaybackErrorListener {
        void onVideoError(int what, int extra, String url);
    }

    public TextView videoView;
    private final Map<String, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            if (completeListener != null) completeListener.onComplete();
            if (completionListener != null) completionListener.onVideoCompleted();
        }
    };
    private StartListener startListener;
    private CompleteListener completeListener;
    private CompletionListener completionListener;
    private SkipListener skipListener;
    private ErrorListener errorListener;
    private PlaybackErrorListener playbackErrorListener;

    public void init(Context context) {
        videoView = new TextView(context);
        videoView.setText("Ad");
        videoView.setTextColor(Color.WHITE);
        videoView.setGravity(Gravity.CENTER);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Boolean.TRUE.equals(options.get("skippable"))) skip();
            }
        });
    }

    public void setFeature(String name, boolean value) {
        options.put(name, value);
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public void setAutoPlay(boolean autoPlay) {
        options.put("autoPlay", autoPlay);
    }

    public void setFlag(boolean flag) {
        options.put("autoPlay", flag);
    }

    public void setBackground(Drawable background) {
        if (videoView != null) videoView.setBackground(background);
    }

    public void setOnStartListener(StartListener listener) {
        startListener = listener;
    }

    public void setOnCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSkipListener(SkipListener listener) {
        skipListener = listener;
    }

    public void setSkipListener(SkipListener listener) {
        skipListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setErrorListener(PlaybackErrorListener listener) {
        playbackErrorListener = listener;
    }

    /** Plays the video of the given duration (seconds); a missing video reports an error. */
    public void load(Uri uri, double duration) throws DioSdkException {
        if (uri == null) {
            if (errorListener != null) errorListener.onError(1, 0, "null");
            if (playbackErrorListener != null) playbackErrorListener.onVideoError(1, 0, "null");
            return;
        }
        if (startListener != null) startListener.onStart();
        handler.postDelayed(complete, (long) (duration * 1000));
    }

    private void skip() {
        stop();
        if (skipListener != null) {
            skipListener.onSkip();
            skipListener.onVideoSkipped();
        }
    }

    public void stop() {
        handler.removeCallbacks(complete);
    }

    public void release() {
        stop();
    }

    public void destroy() {
        stop();
    }
}
