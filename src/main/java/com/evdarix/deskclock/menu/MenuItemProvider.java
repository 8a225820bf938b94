package com.evdarix.deskclock.menu;

/**
 * Supplies a menu handler to the menu registry.
 */
public interface MenuItemProvider {
    /**
     * 返回单项菜单处理单元
     */
    MenuItemHandler getMenuItem();
}
