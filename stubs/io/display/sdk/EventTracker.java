// Stands in for the display.io SDK class io.display.sdk.EventTracker (the SDK isn't served): it keeps
// the events, errors and listener calls it is given in memory and sends nothing.
package io.display.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.absbase.AppContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {
    private static EventTracker instance;

    public final Context context;
    public final Context appContext;
    public final DeviceInfo deviceInfo;
    /** Each entry: the event name, then its arguments. */
    public final List<Object[]> events = new ArrayList<>();

    private EventTracker(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.deviceInfo = new DeviceInfo(context.getResources().getDisplayMetrics());
    }

    /** Made for the app's context; a new one when the app is started again (as under test). */
    public static synchronized EventTracker getInstance() {
        Context context = AppContext.getContext();
        if (instance == null || instance.context != context) instance = new EventTracker(context);
        return instance;
    }

    /** The stand-in's placements hold the ad data their formats are given, so they count as loaded. */
    public boolean isPlacementLoaded(String placement) {
        return true;
    }

    /** Calls the app's listener for the event: here, records it. */
    public void callListener(String event, Object... args) {
        record(event, args);
    }

    public void trackEvent(String event, JSONObject params) {
        record(event, params);
    }

    public void track(String event, String placement) {
        record(event, placement);
    }

    public void track(String event, String message, JSONObject params) {
        record(event, message, params);
    }

    public void trackError(String error, String trace, JSONObject params) {
        record("error", error, trace, params);
    }

    public void reportError(String error, String trace, JSONObject params) {
        trackError(error, trace, params);
    }

    private synchronized void record(String event, Object... args) {
        Object[] entry = new Object[args.length + 1];
        entry[0] = event;
        System.arraycopy(args, 0, entry, 1, args.length);
        events.add(entry);
    }

    /** Screen size in pixels: values "w" and "h". */
    public static final class DeviceInfo {
        public final Map<String, Object> values = new HashMap<>();

        DeviceInfo(DisplayMetrics metrics) {
            values.put("w", metrics.widthPixels);
            values.put("h", metrics.heightPixels);
        }

        public int getHeight() {
            return (Integer) values.get("h");
        }
    }
}
