// Stands in for the display.io SDK class io.display.sdk.ads.video.VideoComponent (the SDK isn't
// served): the video asset of an ad. Like the AdComponent stand-in it downloads nothing: a URL with a
// host fills (on the main thread) with a cache file named by the URL's hash, one without a host fails.
// The formats implement either onFailed or onError for a failure; both are called.
package io.display.sdk.ads.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.display.sdk.EventTracker;

import java.io.File;

public class VideoComponent {
    public interface Listener {
        void onLoaded();

        default void onFailed() {
        }

        default void onError() {
        }
    }

    public String url;
    public String cachePath;
    public Listener listener;
    private Uri uri;

    public VideoComponent() {
    }

    public VideoComponent(String url) {
        this.url = url;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String host = url == null ? null : Uri.parse(url).getHost();
                if (host == null || host.isEmpty()) {
                    if (listener != null) {
                        listener.onFailed();
                        listener.onError();
                    }
                    return;
                }
                if (cachePath == null) {
                    cachePath = new File(EventTracker.getInstance().appContext.getCacheDir(),
                            String.valueOf(url.hashCode())).getPath();
                }
                uri = Uri.fromFile(new File(cachePath));
                if (listener != null) listener.onLoaded();
            }
        });
    }

    public void preload() {
        load();
    }

    /** The cached file once loaded, else null. */
    public Uri getUri() {
        return uri;
    }
}
