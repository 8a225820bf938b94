package com.evdarix.deskclock.menu;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Handles one menu item: its id, how to add it, how to refresh it, and what to do when it is
 * selected.
 */
public interface MenuItemHandler {
    /**
     * 返回ID，即{@link android.view.MenuItem#getItemId}
     */
    int getMenuItemId();

    /**
     * 绘制
     */
    void inflate(Menu menu);

    /**
     * 更新
     */
    void updateItem(MenuItem item);

    /**
     * 处理
     */
    boolean onSelected();
}
