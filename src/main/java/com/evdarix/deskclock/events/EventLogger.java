/*
 * Writes each event to the "Events" log, turning its ids into string resource text.
 */
package com.evdarix.deskclock.events;

import android.content.Context;

import com.evdarix.deskclock.LogUtils;

/**
 * 所有事件都在这里进行记录
 */
public final class EventLogger implements EventListener {
    private static final LogUtils.Logger logger = new LogUtils.Logger("Events");

    private final Context context;

    public EventLogger(Context context) {
        this.context = context;
    }

    @Override
    public final void onEvent(int categoryId, int actionId, int value) {
        // A value of 0 means no value, so only category and action are logged. Any other value is
        // looked up as a string resource id.
        if (0 == value) {
            logger.log("[%s] [%s]", resolveString(categoryId), resolveString(actionId));
        } else {
            logger.log("[%s] [%s] [%s]",
                resolveString(categoryId),
                resolveString(actionId),
                resolveString(value));
        }
    }

    private String resolveString(int id) {
        // Id 0 maps to null instead of calling getString, which would fail for an invalid resource
        // id.
        return id == 0 ? null : context.getString(id);
    }
}
