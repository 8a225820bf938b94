/*
 * Receives an event as category, action and value ids.
 */
package com.evdarix.deskclock.events;

/**
 * 事件监听器
 */
public interface EventListener {
    void onEvent(int categoryId, int actionId, int value);
}
