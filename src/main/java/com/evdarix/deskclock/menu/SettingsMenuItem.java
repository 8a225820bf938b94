/*
 * Adds a Settings entry to the overflow menu and opens SettingsActivity when it is picked.
 */
package com.evdarix.deskclock.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evdarix.deskclock.R;
import com.evdarix.deskclock.settings.SettingsActivity;

public final class SettingsMenuItem implements MenuItemHandler {
    private final Activity activity;

    public SettingsMenuItem(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getMenuItemId() {
        return R.id.menu_item_settings;
    }

    @Override
    public final void inflate(Menu menu) {
        // Order 0 places it after items added with Menu.FIRST, such as search.
        final MenuItem settings =
            menu.add(Menu.NONE, R.id.menu_item_settings, 0, R.string.menu_item_settings);

        // Never shown as an action, so it always stays in the overflow menu.
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public final void updateItem(MenuItem item) {
    }

    @Override
    public final boolean onSelected() {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        // The result comes back to this activity's onActivityResult with request code 1.
        activity.startActivityForResult(intent, 1);
        return true;
    }
}
