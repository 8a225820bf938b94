/*
 * Process-wide holder created eagerly when the class loads. Its event model's listener list is
 * copy-on-write, so it can be iterated while listeners are added or removed.
 */
package com.evdarix.deskclock.data;

import com.evdarix.deskclock.events.EventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared models; eventModel holds the listeners that Analytics hands every event to.
 */
public final class AppRoot {
    private static final AppRoot INSTANCE = new AppRoot();

    public final EventModel eventModel = new EventModel();

    public static AppRoot getInstance() {
        return INSTANCE;
    }

    public static final class EventModel {
        public final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    }
}
