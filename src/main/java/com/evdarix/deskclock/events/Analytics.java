/*
 * Sends timer, stopwatch and generic events to every listener registered on the app's event model.
 */
package com.evdarix.deskclock.events;

import com.evdarix.deskclock.R;
import com.evdarix.deskclock.data.AppRoot;

/**
 * 统计事件
 */
public final class Analytics {
    public static void logTimerEvent(int eventLabelId, int timerId) {
        logEvent(R.string.category_timer, eventLabelId, timerId);
    }

    public static void logStopwatchEvent(int eventLabelId, int swId) {
        logEvent(R.string.category_stopwatch, eventLabelId, swId);
    }

    /**
     * 记录事件
     */
    public static void logEvent(int categoryId, int actionId, int value) {
        // Listeners are called synchronously in list order on the caller's thread. A value of 0
        // means no value for EventLogger.
        for (final EventListener listener : AppRoot.getInstance().eventModel.listeners) {
            listener.onEvent(categoryId, actionId, value);
        }
    }
}
