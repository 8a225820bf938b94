/*
 * Keeps an ordered list of menu handlers. It inflates them into a menu, refreshes the ones whose
 * items exist, and sends selections by item id.
 */
package com.evdarix.deskclock.menu;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 菜单控制器
 */
public final class MenuController {
    private final List<MenuItemHandler> items = new ArrayList<MenuItemHandler>();

    /**
     * 添加
     */
    public final MenuController add(MenuItemHandler... item) {
        // Appends in the given order, and returns this so calls can chain.
        Collections.addAll(items, item);
        return this;
    }

    /**
     * 绘制
     */
    public final void inflate(Menu menu) {
        for (MenuItemHandler item : items) {
            item.inflate(menu);
        }
    }

    /**
     * 更新
     */
    public final void updateMenu(Menu menu) {
        MenuItem item;
        for (MenuItemHandler handler : items) {
            item = menu.findItem(handler.getMenuItemId());
            // Handlers whose item is not in the current menu are skipped, so they never get a null
            // item.
            if (null != item) {
                handler.updateItem(item);
            }
        }
    }

    /**
     * 处理
     */
    public final boolean onItemSelected(MenuItem item) {
        final int id = item.getItemId();

        for (final MenuItemHandler handler : items) {
            // The first handler with a matching id that returns true wins. A handler returning
            // false, like search, lets the search continue.
            if (handler.getMenuItemId() == id && handler.onSelected()) {
                return true;
            }
        }

        return false;
    }
}
