/*
 * Routes posting, registering and unregistering through EventBus.getDefault(), so every caller
 * shares one bus instance.
 */
package com.evdarix.deskclock.events

import org.greenrobot.eventbus.EventBus

/**
 * The app's events go through EventBus's default bus.
 */
object EventBusHelper {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
