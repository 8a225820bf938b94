/*
 * Tells the system launcher which app shortcuts were used. It reacts only to events whose category
 * and action match one of five shortcut ids. It uses ShortcutManager, so instances should only be
 * created on API 25 or later.
 */
package com.evdarix.deskclock.events;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.util.ArraySet;

import com.evdarix.deskclock.R;
import com.evdarix.deskclock.uidata.UiDataModel;

import java.util.Set;

/**
 * 上报快捷方式的使用情况
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
public final class ShortcutReporter implements EventListener {
    private final ShortcutManager shortcutManager;
    /**
     * Sized for the five shortcut ids added in the constructor.
     */
    private final Set<String> shortcutKeys = new ArraySet<String>(5);

    public ShortcutReporter(Context context) {
        shortcutManager = context.getSystemService(ShortcutManager.class);

        final UiDataModel uiDataModel = UiDataModel.getInstance();
        // Ids come from the same UiDataModel mapping used in onEvent, so a built key and an event
        // key match exactly.
        shortcutKeys.add(uiDataModel.getShortcutId(R.string.category_alarm, R.string.action_create));
        shortcutKeys.add(uiDataModel.getShortcutId(R.string.category_timer, R.string.action_create));
        shortcutKeys.add(uiDataModel.getShortcutId(R.string.category_stopwatch, R.string.action_pause));
        shortcutKeys.add(uiDataModel.getShortcutId(R.string.category_stopwatch, R.string.action_start));
        shortcutKeys.add(uiDataModel.getShortcutId(R.string.category_screensaver, R.string.action_show));
    }

    @Override
    public final void onEvent(int categoryId, int actionId, int value) {
        final String shortcutId = UiDataModel.getInstance().getShortcutId(categoryId, actionId);
        // Events for other pairs, such as a stopwatch reset, are ignored and never reported.
        if (shortcutKeys.contains(shortcutId)) {
            shortcutManager.reportShortcutUsed(shortcutId);
        }
    }
}
