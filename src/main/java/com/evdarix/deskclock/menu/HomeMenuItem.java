/*
 * Handles the action bar home button by finishing the activity. It adds no menu item because the
 * platform supplies android.R.id.home.
 */
package com.evdarix.deskclock.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * HOME键,默认是finish掉
 */
public final class HomeMenuItem implements MenuItemHandler {
    private final Activity activity;

    public HomeMenuItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getMenuItemId() {
        return android.R.id.home;
    }

    @Override
    public final void inflate(Menu menu) {
    }

    @Override
    public final void updateItem(MenuItem item) {
    }

    @Override
    public final boolean onSelected() {
        activity.finish();
        // Returning true marks the selection handled, so MenuController stops at this handler.
        return true;
    }
}
