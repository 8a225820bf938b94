/*
 * Process-wide singleton that gathers menu handlers from registered providers.
 */
package com.evdarix.deskclock.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单注册器
 */
public final class MenuRegistry {
    /**
     * 全局单例
     */
    private static final MenuRegistry instance = new MenuRegistry();

    /**
     * @return 获取全局单例
     */
    public static MenuRegistry getInstance() {
        return instance;
    }

    private final List<MenuItemProvider> providers = new ArrayList<MenuItemProvider>();

    private MenuRegistry() {
    }

    /**
     * @return 获取当前菜单列表
     */
    public final MenuItemHandler[] getMenuItems() {
        // Builds a new array on every call, asking each provider in list order, so handlers
        // reflect the providers' current answers.
        final MenuItemHandler[] handlers = new MenuItemHandler[providers.size()];

        int i = 0;
        for (MenuItemProvider provider : providers) {
            handlers[i++] = provider.getMenuItem();
        }

        return handlers;
    }
}
