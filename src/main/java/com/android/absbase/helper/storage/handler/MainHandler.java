package com.android.absbase.helper.storage.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The common main handler
 */
public class MainHandler {

    private static final String TAG = MainHandler.class.getName();

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty tag interface. CacheDirs holds an anonymous instance of it.
     */
    public interface Marker {}

}
