// Stands in for the display.io SDK class io.display.sdk.ads.components.AdComponent (the SDK isn't
// served): one image asset of an ad. The stand-in downloads nothing: a load of a URL with a host
// fills at once (reported on the main thread, as a download would be) with a file in the cache dir
// named by the URL's hash; a URL without a host fails. The formats use two sets of names
// (load/loadedListener/failedListener and preload/loadListener/errorListener); both are kept.
package io.display.sdk.ads.components;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.display.sdk.EventTracker;

import java.io.File;

public class AdComponent {
    public interface LoadedListener {
        void onLoaded();
    }

    public interface FailedListener {
        void onFailed();
    }

    public interface LoadListener {
        void onLoaded();
    }

    public interface ErrorListener {
        void onError();
    }

    public String url;
    public LoadedListener loadedListener;
    public FailedListener failedListener;
    public LoadListener loadListener;
    public ErrorListener errorListener;
    private Uri uri;

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String host = url == null ? null : Uri.parse(url).getHost();
                if (host == null || host.isEmpty()) {
                    if (failedListener != null) failedListener.onFailed();
                    if (errorListener != null) errorListener.onError();
                    return;
                }
                uri = Uri.fromFile(new File(EventTracker.getInstance().appContext.getCacheDir(),
                        String.valueOf(url.hashCode())));
                if (loadedListener != null) loadedListener.onLoaded();
                if (loadListener != null) loadListener.onLoaded();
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
